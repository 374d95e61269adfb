/*
 * Opens a URL in an embedded WebView and, when navigation reaches one of the caller's callback
 * URLs, finishes with RESULT_OK and a result intent naming the outcome reached. Every static
 * factory ends in buildIntent, whose extras onCreate reads back into fields. The WebViewClient
 * then checks those fields on each intercepted navigation, in a fixed order: the locale ads link,
 * success, fail, cancelled, then a vcode parameter. Back presses step through page history before
 * the activity closes.
 */
package se.bratato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.drarato.R;

import i9.AppLocale;

import se.bratato.activity.main.MainActivity;
import se.bratato.activity.main.Section;

import org.apache.commons.lang3.StringUtils;

public class WebViewActivity extends BaseActivity {

    private View progressBar;
    private WebView webView;
    /**
     * Success, fail and cancelled URLs are matched as substrings with contains; a null or empty
     * value turns that check off.
     */
    private String successUrl;
    private String failUrl;
    private String cancelledUrl;
    /**
     * Applies only to the success and fail checks; cancelled URLs match without the origin marker.
     */
    private boolean checkOrigin;
    /**
     * Read from the intent and echoed back only in the cancel result.
     */
    private boolean listingWithPromotion;

    /**
     * Shows the toolbar and sets no callback URLs, so the page closes only by back press or one of
     * the other interceptions.
     */
    public static Intent newIntent(Context context, String title, String url) {
        return newIntentWithToolbar(context, title, url, true);
    }

    public static Intent newIntentWithToolbar(Context context, String title, String url, boolean showToolbar) {

        return buildIntent(context, title, url, showToolbar, null, null, false);
    }

    public static Intent newIntentWithUrls(Context context, String title, String url,
                                           boolean showToolbar, String successUrl, String failUrl) {

        return buildIntent(context, title, url, showToolbar, successUrl, failUrl, false);
    }

    /**
     * Adds cancelledUrl and checkOrigin on top of the buildIntent extras; this method and
     * newIntentWithPromotion are the only ones that set them.
     */
    public static Intent newIntentWithCallbacks(Context context, String title, String url,
                                                boolean showToolbar, String successUrl,
                                                String failUrl, String cancelledUrl,
                                                boolean checkOrigin) {

        Intent intent = WebViewActivity.buildIntent(context, title, url, showToolbar,
                successUrl, failUrl, false);
        intent.putExtra("cancelledUrl", cancelledUrl);
        intent.putExtra("checkOrigin", checkOrigin);
        return intent;
    }

    public static Intent newIntentWithPromotion(Context context, String title, String url,
                                                boolean showToolbar, String successUrl,
                                                String failUrl, String cancelledUrl,
                                                boolean checkOrigin, boolean listingWithPromotion) {

        Intent intent = WebViewActivity.newIntentWithCallbacks(context, title, url, showToolbar,
                successUrl, failUrl, cancelledUrl, checkOrigin);
        intent.putExtra("ListingWithPromotion", listingWithPromotion);
        return intent;
    }

    /**
     * Only newIntentForJobs passes true for isJobsVertical, which onCreate uses to recolour the
     * toolbar.
     */
    private static Intent buildIntent(Context context, String title, String url,
                                      boolean showToolbar, String successUrl, String failUrl,
                                      boolean isJobsVertical) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("webUrl", url);
        intent.putExtra("showToolbar", showToolbar);
        intent.putExtra("successUrl", successUrl);
        intent.putExtra("failUrl", failUrl);
        intent.putExtra("jobsVertical", isJobsVertical);
        return intent;
    }

    public static Intent newIntentForJobs(Context context, String title, String url,
                                          boolean showToolbar, boolean jobsVertical) {

        return buildIntent(context, title, url, showToolbar, null, null, jobsVertical);
    }

    @Override
    public void onBackPressed() {

        // Back navigates inside the WebView first, so leaving takes as many presses as there are
        // history entries plus one.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("webUrl");
        // A missing extra defaults the toolbar to shown and jobsVertical to false.
        boolean showToolbar = getIntent().getBooleanExtra("showToolbar", true);
        boolean jobsVertical = getIntent().getBooleanExtra("jobsVertical", false);

        this.successUrl = getIntent().getStringExtra("successUrl");
        this.failUrl = getIntent().getStringExtra("failUrl");
        this.cancelledUrl = getIntent().getStringExtra("cancelledUrl");
        this.checkOrigin = getIntent().getBooleanExtra("checkOrigin", false);
        this.listingWithPromotion = getIntent().getBooleanExtra("ListingWithPromotion", false);

        // A null, empty or whitespace-only URL closes the activity before any layout is set, and
        // no result is set, so the caller gets the default RESULT_CANCELED.
        if (url == null || url.trim().isEmpty()) {

            finish();
            return;
        }

        // The layout must be set before the toolbar and WebView can be found.
        setContentView(R.layout.activity_web_view);

        if (showToolbar) {
            // A null title falls back to the market string.
            setTitle(title == null ? getString(R.string.market) : title);
            if (jobsVertical) {
                Toolbar toolbar = findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            }
        } else {
            // The toolbar may be missing from the layout, so hiding it is guarded.
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }

        // The progress bar is hidden when a page finishes and shown again when a navigation is
        // allowed through.
        progressBar = findViewById(R.id.web_view_progressBar);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.setClickable(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A link to the marketplace ads page in the current locale's language opens the
                // main screen's SERP section instead; for language "sv" the URL must contain
                // ".../sv/ads". Returning true stops the WebView from loading it.
                if (url.contains("https://marketplace.example/" + AppLocale.INSTANCE.getLocale().getLanguage() + "/ads")) {

                    startActivity(MainActivity.createTargetIntent(getActivity(), Section.SERP));
                    return true;
                }

                // When origin checking is on, only URLs tagged with the app origin count as callbacks
                if (!StringUtils.isEmpty(successUrl) && url.contains(successUrl) && !(checkOrigin && !url.contains("origin=appmaker-android"))) {

                    // The boolean "extras" is true for success and false for failure, so callers
                    // can read either it or returnUrlType.
                    Intent intent = new Intent().putExtra("returnUrlType", ReturnUrlType.SUCCESS);
                    intent.putExtra("extras", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return true;

                } else if (!StringUtils.isEmpty(failUrl) && url.contains(failUrl) && !(checkOrigin && !url.contains("origin=appmaker-android"))) {

                    Intent intent = new Intent().putExtra("returnUrlType", ReturnUrlType.FAILURE);
                    intent.putExtra("extras", false);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return true;
                } else if (!StringUtils.isEmpty(cancelledUrl) && url.contains(cancelledUrl)) {

                    // The cancel result carries the promotion flag from the intent in place of the
                    // boolean extra.
                    Intent intent = new Intent().putExtra("returnUrlType", ReturnUrlType.CANCEL);
                    intent.putExtra("ListingWithPromotion", listingWithPromotion);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return true;
                }

                if (url.contains("vcode")) {

                    // The code is the vcode parameter's value; a URL without one loads as any other.
                    String code = Uri.parse(url).getQueryParameter("vcode");
                    if (code != null) {
                        // The parameter value itself, parsed as a Uri, becomes the result data.
                        setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(code)));
                        finish();
                        return true;
                    }
                }

                // Any URL not intercepted above is loaded here with the spinner shown;
                // onPageFinished hides it again.
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return false;
            }
        });

        // The first page load happens only after the client is installed, so it is covered by the
        // same interception.
        webView.loadUrl(url);
    }

    /**
     * Sent as the Serializable extra "returnUrlType" in every callback result.
     */
    public enum ReturnUrlType {
        SUCCESS,
        FAILURE,
        CANCEL
    }
}
