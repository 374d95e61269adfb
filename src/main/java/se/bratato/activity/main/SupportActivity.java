/*
 * Shows the support FAQ page in a WebView and catches two kinds of link from it. Any URL
 * containing the contact-help path opens the in-app contact screen. Mailto links are handed to an
 * e-mail app through a send intent, and all other URLs load in the WebView as usual. Each time the
 * screen resumes, a view is recorded with both trackers.
 */
package se.bratato.activity.main;

import util.KeyboardHelper;
import aa.WebViewSetup;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bugsnag.android.Bugsnag;
import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;

import se.bratato.activity.BaseActivity;
import se.bratato.activity.ContactSupportActivity;

public class SupportActivity extends BaseActivity {

    /**
     * Returns an intent that starts the support activity.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SupportActivity.class);
    }

    // Contact links open the contact screen, mailto links open an e-mail app.
    private WebViewClient createWebViewClient() {
        // Both overloads apply the same two rules. The String version is the older callback, and
        // the WebResourceRequest version is the one the framework calls on API 24 and later.
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverride = false;

                // This is a substring match, so the contact path anywhere in the URL, even in a
                // query string, opens the native screen instead of the page.
                if (url.contains("help/contact")) {
                    startActivity(ContactSupportActivity.createIntent(getContext()));
                    shouldOverride = true;
                } else if (url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    // The message/rfc822 type narrows the chooser to e-mail apps. Only the
                    // recipient from the mailto link is passed on, so any subject or body in it is
                    // not carried over.
                    Intent intent = new Intent(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()})
                        .setType("message/rfc822");
                    startActivity(intent);
                    shouldOverride = true;
                }

                // Returning false lets the WebView load the URL itself.
                return shouldOverride;
            }

            // The annotation only marks the API level for lint. Older devices call the String
            // overload instead.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.contains("help/contact")) {
                    startActivity(ContactSupportActivity.createIntent(getContext()));
                    return true;
                } else if (url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()})
                        .setType("message/rfc822");
                    startActivity(intent);
                    return true;
                }
                // The default lets the WebView load the page normally.
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        Bugsnag.setContext("Support");

        setTitle(getString(R.string.support_actionbar_title));

        final WebView webView = findViewById(R.id.support_webview);
        WebViewSetup.configure(getContext(), webView);
        // The client is set before loadUrl, so links on the first page are already intercepted.
        webView.setWebViewClient(createWebViewClient());
        webView.loadUrl(KeyboardHelper.buildUrl("/android/faq"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from the contact screen or the mail app counts
        // as another view.
        Analytics.trackScreen("Support");
        EventTracker.trackScreen("Support");
    }
}
