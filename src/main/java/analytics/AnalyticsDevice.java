package analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import i9.AppLocale;

import se.bratato.api.models.AdType;

/** What the analytics parameters say about the device, the app and its language. */
public final class AnalyticsDevice {
    private AnalyticsDevice() {
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The installed app's version name, "" before the app's context is attached. */
    public static String getAppVersion() {
        Context context = AppLocale.INSTANCE.getContext();
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app language's code, such as "en". */
    public static String getLanguage() {
        return AppLocale.INSTANCE.getLocale().getLanguage();
    }

    /** The ad type's API key, such as "for_sale"; "" for an ad without a type. */
    public static String getAdTypeName(AdType type) {
        return type == null ? "" : type.getKey();
    }
}
