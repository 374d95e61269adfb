package deeplink;

import se.bratato.api.models.response.GetAd;

/**
 * The promotions for one of the user's ads, with the ad as fetched.
 */
public class PromoteAdDeepLink implements DeepLink {

    private GetAd ad;

    public PromoteAdDeepLink(GetAd ad) {
        this.ad = ad;
    }

    public GetAd getAd() {
        return ad;
    }

    @Override
    public DeepLinkType getType() {
        return DeepLinkType.PROMOTE_AD;
    }
}
