package i9;

import android.content.Context;
import android.content.SharedPreferences;

import aa.LocaleHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The app's language and the user's display settings, kept in the default shared preferences.
 * The context is attached by LocaleHelper.wrapContext, which the application calls first of all
 * in attachBaseContext. Until a locale is stored, the device locale is used.
 */
public final class AppLocale {
    public static final AppLocale INSTANCE = new AppLocale();

    private static final String KEY_LOCALE = "locale";
    private static final String KEY_DATA_SAVER = "data_saver";
    private static final String KEY_CHAT_NOTIFICATIONS = "chat_notifications";
    private static final String KEY_PRODUCT_NOTIFICATIONS = "product_notifications";

    /** The languages the app offers, in picker order. */
    private static final List<Locale> LOCALES =
            Collections.unmodifiableList(Arrays.asList(new Locale("en"), new Locale("si")));

    /** TRUE while setLocale applies a new locale, FALSE once it is applied. */
    private final BehaviorSubject<Boolean> changing = BehaviorSubject.createDefault(false);

    private Context context;

    private AppLocale() {
    }

    /** Keeps the first context given; later calls do nothing. */
    public void attach(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Context getContext() {
        return context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public Locale getLocale() {
        String tag = context == null ? null : preferences().getString(KEY_LOCALE, null);
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    public List<Locale> getLocales() {
        return LOCALES;
    }

    public void setLocale(String locale) {
        setLocale(Locale.forLanguageTag(locale));
    }

    /**
     * Stores the locale and applies it to the application's resources. Observers of
     * observeChanging see TRUE before and FALSE after; setting the current locale again does
     * nothing.
     */
    public void setLocale(Locale locale) {
        if (locale.equals(getLocale()) && preferences().contains(KEY_LOCALE)) {
            return;
        }
        changing.onNext(true);
        preferences().edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
        LocaleHelper.applyLocale(context, locale);
        changing.onNext(false);
    }

    public boolean isChanging() {
        return changing.getValue();
    }

    /** Emits the current state first, then each change. */
    public Observable<Boolean> observeChanging() {
        return changing;
    }

    /** The data saver: while it is on, no ad or shop images are loaded. */
    public boolean isImageLoadingDisabled() {
        return preferences().getBoolean(KEY_DATA_SAVER, false);
    }

    /** The gallery layout shows large images, so it is offered only while images load. */
    public boolean isGalleryLayoutDisabled() {
        return isImageLoadingDisabled();
    }

    public boolean isChatNotificationEnabled() {
        return preferences().getBoolean(KEY_CHAT_NOTIFICATIONS, true);
    }

    public boolean isProductNotificationEnabled() {
        return preferences().getBoolean(KEY_PRODUCT_NOTIFICATIONS, true);
    }
}
