package deeplink;

import se.bratato.api.models.response.SimpleAd;

/**
 * Deleting one of the user's ads, from its detail screen.
 */
public class DeleteAdDeepLink implements DeepLink {

    private SimpleAd ad;

    public DeleteAdDeepLink(SimpleAd ad) {
        this.ad = ad;
    }

    public SimpleAd getAd() {
        return ad;
    }

    @Override
    public DeepLinkType getType() {
        return DeepLinkType.DELETE_AD;
    }
}
