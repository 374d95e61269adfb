/*
 * Holds the SimpleAd that DeepLinkSource takes from the fetched GetAd for an ads/{id}/edit link,
 * and reports EDIT_AD.
 */
package deeplink;

import se.bratato.api.models.response.SimpleAd;

/**
 * Editing one of the user's ads.
 */
public class EditAdDeepLink implements DeepLink {

    private SimpleAd ad;

    public EditAdDeepLink(SimpleAd ad) {
        this.ad = ad;
    }

    public SimpleAd getAd() {
        return ad;
    }

    @Override
    public DeepLinkType getType() {
        return DeepLinkType.EDIT_AD;
    }
}
