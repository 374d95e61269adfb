package localization;

import android.content.res.Resources;
import android.text.TextUtils;

import aa.LocaleHelper;

import i9.AppLocale;

import java.util.Locale;

/**
 * Strings in the app locale, read through the application context whatever the caller's context
 * is. Placeholders are written {key}: format(R.string.x, "name", "Ann") puts "Ann" in place of
 * each {name}.
 */
public final class LocalizedText {
    private static Resources resources;
    private static Locale resourcesLocale;

    private LocalizedText() {
    }

    private static synchronized Resources resources() {
        Locale locale = AppLocale.INSTANCE.getLocale();
        if (resources == null || !locale.equals(resourcesLocale)) {
            resources = LocaleHelper.wrapContext(AppLocale.INSTANCE.getContext()).getResources();
            resourcesLocale = locale;
        }
        return resources;
    }

    private static String fill(String text, Object... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            text = text.replace("{" + keysAndValues[i] + "}", value == null ? "" : value.toString());
        }
        return text;
    }

    public static String get(int resId) {
        return resources().getString(resId);
    }

    public static String format(int resId, Object... keysAndValues) {
        return fill(get(resId), keysAndValues);
    }

    /** The plural form for the quantity, with the quantity in place of %d. */
    public static String getQuantityString(int pluralsId, int quantity) {
        return resources().getQuantityString(pluralsId, quantity, quantity);
    }

    /** The plural form for the quantity, with {key} placeholders filled as in format. */
    public static String formatPlural(int pluralsId, int quantity, Object... keysAndValues) {
        return fill(resources().getQuantityString(pluralsId, quantity), keysAndValues);
    }

    /** The texts one per line. */
    public static String join(Iterable<?> texts) {
        return TextUtils.join("\n", texts);
    }

    /** The text followed by a space and the suffix, for example "Photos (optional)". */
    public static String withSuffix(int resId, int suffixResId) {
        return get(resId) + " " + get(suffixResId);
    }
}
