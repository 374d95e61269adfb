package deeplink;

import se.bratato.api.models.response.GetAd;

/**
 * An ad's detail screen, with the ad as fetched.
 */
public class AdDetailViewDeepLink implements DeepLink {

    private GetAd ad;

    public AdDetailViewDeepLink(GetAd ad) {
        this.ad = ad;
    }

    public GetAd getAd() {
        return ad;
    }

    @Override
    public DeepLinkType getType() {
        return DeepLinkType.AD_DETAIL_VIEW;
    }
}
