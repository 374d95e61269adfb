package se.bratato.api.models.response;

import java.util.List;

/**
 * Response of GET /ads (an account's ads by state, or its favourites): one page, and the URL of
 * the next page when there is one.
 */
public class GetAds {

    private List<SimpleAd> ads;
    private String nextPageUrl;

    public List<SimpleAd> getAds() {
        return ads;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }
}
