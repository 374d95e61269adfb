package deeplink;

import se.bratato.api.models.response.SimpleAd;

/**
 * Why one of the user's ads was rejected.
 */
public class AdRejectedDeepLink implements DeepLink {

    private SimpleAd ad;

    public AdRejectedDeepLink(SimpleAd ad) {
        this.ad = ad;
    }

    public SimpleAd getAd() {
        return ad;
    }

    @Override
    public DeepLinkType getType() {
        return DeepLinkType.AD_REJECTED;
    }
}
