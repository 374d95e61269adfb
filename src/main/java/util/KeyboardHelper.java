package util;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarato.R;

import androidx.core.text.HtmlCompat;

import i9.AppLocale;
import se.bratato.api.models.response.SimpleAd;
import tracking.Analytics;
import tracking.EventTracker;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keyboard, web page and number helpers.
 */
public final class KeyboardHelper {
    /** The web site; its pages live under /{language}. */
    private static final String WEB_BASE_URL = "https://marketplace.example/";

    private static final Pattern NUMBER = Pattern.compile("\\d[\\d,]*(\\.\\d+)?");

    private KeyboardHelper() {
    }

    /** Hides the soft keyboard shown for the activity's focused view, if any. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The page's address on the web site, in the app language: buildUrl("/membership"). */
    public static String buildUrl(String path) {
        return WEB_BASE_URL + AppLocale.INSTANCE.getLocale().getLanguage() + path;
    }

    public static String shopUrl(String slug) {
        return buildUrl("/shops/" + slug);
    }

    public static String getTermsUrl() {
        return buildUrl("/terms-and-conditions");
    }

    /** The page where vouchers are merged; it ends on an address holding vcode=... */
    public static String mergeVoucherUrl() {
        return buildUrl("/vouchers/merge");
    }

    public static String voucherTermsUrl() {
        return buildUrl("/vouchers/terms");
    }

    /** A number written with grouping commas, for example "1,500" gives 1500. */
    public static double parseNumber(String number) throws ParseException {
        return NumberFormat.getNumberInstance(Locale.US).parse(number).doubleValue();
    }

    /** The amount with grouping and at most two decimals, for example 1700.5 gives "1,700.5". */
    public static String formatAmount(double amount) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setMaximumFractionDigits(2);
        return format.format(amount);
    }

    /** The price text with its number regrouped, for example "Rs 150000" gives "Rs 150,000". */
    public static String formatPrice(String price) {
        Matcher matcher = NUMBER.matcher(price);
        if (!matcher.find()) {
            return price;
        }
        try {
            String number = formatAmount(parseNumber(matcher.group()));
            return price.substring(0, matcher.start()) + number + price.substring(matcher.end());
        } catch (ParseException e) {
            return price;
        }
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** The ad's price as a number (after any discount), 0 when it has none. */
    public static double getTotalPrice(SimpleAd ad) {
        try {
            return parseNumber(ad.getPriceInNumber());
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Shows a long text collapsed to maxLines lines and at most maxChars characters, with a
     * "see more" link under a divider when that cuts it; the link toggles the whole text, and
     * collapsing scrolls back to the container. Each tap is tracked as the screen's action plus
     * "SeeMore" or "SeeLess".
     */
    public static void setupExpandableText(final ScrollView scrollView, final View container, final TextView textView,
                                           final View divider, final TextView seeMore, final String text,
                                           final int maxLines, final int maxChars, final String screen, final String action) {
        final String collapsed = text != null && text.length() > maxChars ? text.substring(0, maxChars) + "\u2026" : text;
        textView.setText(collapsed);
        textView.setMaxLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        seeMore.setText(R.string.ad_detail_see_more);
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                boolean cut = !TextUtils.equals(collapsed, text) || textView.getLineCount() > maxLines
                        || (layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0);
                divider.setVisibility(cut ? View.VISIBLE : View.GONE);
                seeMore.setVisibility(cut ? View.VISIBLE : View.GONE);
            }
        });
        seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = textView.getMaxLines() == maxLines;
                Analytics.trackEvent(screen, expand ? action + "SeeMore" : action + "SeeLess");
                EventTracker.trackEvent(screen, expand ? action + "SeeMore" : action + "SeeLess");
                textView.setMaxLines(expand ? Integer.MAX_VALUE : maxLines);
                textView.setText(expand ? text : collapsed);
                seeMore.setText(expand ? R.string.ad_detail_see_less : R.string.ad_detail_see_more);
                if (!expand) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, container.getTop());
                        }
                    });
                }
            }
        });
    }
}
