package u0;

import android.content.Context;

import i9.AppLocale;

import session.SessionManager;

/**
 * What must be in place before anything else of the app runs. The application calls init once
 * its base context is attached, before onCreate.
 */
public final class AppInitializer {
    public static final AppInitializer INSTANCE = new AppInitializer();

    private AppInitializer() {
    }

    /**
     * The app state classes keep their data in the preferences of the context AppLocale holds
     * (LocaleHelper.wrapContext attaches it first; otherwise this one). The saved session is read
     * back, so the first request already carries its token.
     */
    public static void init(Context context) {
        AppLocale.INSTANCE.attach(context);
        SessionManager.INSTANCE.restore();
    }
}
