package se.bratato.api.models.response;

import java.util.List;

/**
 * Response of GET /ads/{id}: the ad, similar ads and the safety tips for its category.
 */
public class GetAd {

    private Ad ad;
    private List<SimpleAd> similarAds;
    private List<String> safetyTips;

    public Ad getAd() {
        return ad;
    }

    public List<SimpleAd> getSimilarAds() {
        return similarAds;
    }

    public List<String> getSafetyTips() {
        return safetyTips;
    }

    public boolean hasSafetyTips() {
        return safetyTips != null && !safetyTips.isEmpty();
    }
}
