package se.bratato.models;

import java.util.List;

/**
 * One page of the places buy-now delivers to, and the URL of the next page when there is one.
 */
public class GetBuyNowLocations {

    private List<BuyNowLocation> locations;
    private String nextPageUrl;

    public List<BuyNowLocation> getLocations() {
        return locations;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }
}
