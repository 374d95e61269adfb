package aa;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import i9.AppLocale;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Applies the app locale (AppLocale) to contexts and resources.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /**
     * A context whose resources use the app locale. The application calls this first in
     * attachBaseContext; the first context given is attached to AppLocale.
     */
    public static Context wrapContext(Context base) {
        AppLocale.INSTANCE.attach(base);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(AppLocale.INSTANCE.getLocale());
        return base.createConfigurationContext(configuration);
    }

    /**
     * Makes the locale the default and updates the context's resources in place, so views
     * created afterwards use it.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The language alone: for example en_US gives en. */
    public static Locale normalizeLocale(Locale locale) {
        return new Locale(locale.getLanguage());
    }

    /** The offered locale with the same language, or else the first one offered. */
    public static Locale toSupportedLocale(Locale locale) {
        List<Locale> locales = AppLocale.INSTANCE.getLocales();
        for (Locale supported : locales) {
            if (supported.getLanguage().equals(locale.getLanguage())) {
                return supported;
            }
        }
        return locales.get(0);
    }

    /**
     * Picker entries in the given order: the language tag, as AppLocale.setLocale takes it, to
     * the language's own name, for example "si" to "සිංහල".
     */
    public static Map<String, CharSequence> toMap(List<Locale> locales) {
        Map<String, CharSequence> map = new LinkedHashMap<>();
        for (Locale locale : locales) {
            String name = locale.getDisplayLanguage(locale);
            map.put(locale.toLanguageTag(), name.substring(0, 1).toUpperCase(locale) + name.substring(1));
        }
        return map;
    }
}
