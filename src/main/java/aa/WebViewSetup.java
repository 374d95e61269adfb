package aa;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import i9.AppLocale;

/**
 * Settings of the app's web pages (help and FAQ): JavaScript and DOM storage on, zoom allowed,
 * and, while the data saver is on, no images loaded.
 */
public final class WebViewSetup {

    private WebViewSetup() {
    }

    public static void configure(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(!AppLocale.INSTANCE.isImageLoadingDisabled());
        webView.setWebChromeClient(new WebChromeClient());
    }
}
