/*
 * Builds the User-Agent string from fixed app name and version values, Android release and SDK
 * level, device maker and model, screen size and density, and the URL-encoded network operator
 * name.
 */
package se.bratato.api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import se.bratato.BratatoApplication;

public final class UserAgent {

    /**
     * Built once when the class loads, so BratatoApplication.appContext must already be set.
     */
    public static final String USER_AGENT =
        create(BratatoApplication.appContext.getResources().getDisplayMetrics(),
            (TelephonyManager) BratatoApplication.appContext
                .getSystemService(Context.TELEPHONY_SERVICE));

    /**
     * Arguments fill the format in order. defaultString turns a null operator name into an empty
     * string before encoding, and capitalize turns "drarato" into "Drarato" and "release" into
     * "Release".
     */
    private static String create(final DisplayMetrics displayMetrics,
                                 final TelephonyManager manager) {
        // Yields, for example, "Drarato 1.2.22/222 (Android 13/33; Maker/Model; 1080x2400/420;
        // Operator) Release". Locale.US keeps the numbers in ASCII digits.
        final String format = "%s %s/%d (Android %s/%d; %s/%s; %dx%d/%d; %s) %s";
        return String.format(Locale.US, format, StringUtils.capitalize("drarato"), "1.2.22",
            222, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build
                .MANUFACTURER, Build.MODEL, displayMetrics.widthPixels, displayMetrics
                .heightPixels, displayMetrics.densityDpi, getUrlEncodedText(
                StringUtils.defaultString(manager.getNetworkOperatorName())),
            StringUtils.capitalize("release"));
    }

    /**
     * URLEncoder form-encodes the value, so spaces become "+" and reserved or non-ASCII characters
     * become percent-escaped UTF-8 bytes. This means a semicolon or parenthesis in an operator
     * name cannot split the bracketed fields. The checked exception path returns "UNKNOWN".
     */
    private static String getUrlEncodedText(final String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "UNKNOWN";
        }
    }
}
