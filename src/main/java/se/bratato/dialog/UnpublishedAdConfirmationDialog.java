package se.bratato.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.drarato.R;

import deeplink.AdProductsDeepLink;

import localization.LocalizedText;

import se.bratato.activity.main.MainActivity;
import se.bratato.api.models.response.PostAd;

/**
 * Shown when the products of a just posted or edited ad could not be loaded: the ad is saved but
 * not published yet. Try again opens the ad's products (listing fee or promotions) the way the
 * ad-products link does; Later leaves the ad as it is (it waits in My ads).
 */
public final class UnpublishedAdConfirmationDialog {

    private UnpublishedAdConfirmationDialog() {
    }

    public static void show(final Activity activity, final String adId, PostAd postAd) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.unpublished_ad_title)
                .setMessage(LocalizedText.format(R.string.unpublished_ad_text, "title", postAd.getAd().getTitle()))
                .setPositiveButton(R.string.retry, (dialog, which) -> activity.startActivity(
                        MainActivity.createDeeplinkIntent(activity, new AdProductsDeepLink(adId))))
                .setNegativeButton(R.string.new_version_later, null)
                .show();
    }
}
