/*
 * Parses a search link's query parameters once, in the constructor, into nullable fields. Each
 * field has a has-check that is true when its parameter was present and, for the numeric ids and
 * the type, could be parsed.
 */
package deeplink;

import android.net.Uri;

import se.bratato.api.models.AdType;

/**
 * A search: each part is optional and taken from the link's query parameters (category,
 * location, type, query, buy_now, filters, response_filter).
 */
public class SerpDeepLink implements DeepLink {

    private Integer categoryId;
    private Integer locationId;
    private AdType adType;
    private String query;
    private String buyNowFilter;
    private String filters;
    private String responseFilter;

    public SerpDeepLink(Uri uri) {
        // category=12 gives 12; category=abc, or no category parameter, gives null, so hasCategory
        // is false.
        categoryId = toInteger(uri.getQueryParameter("category"));
        locationId = toInteger(uri.getQueryParameter("location"));
        // A present type is passed to AdType.getAdType, and whether it returns null for an unknown
        // string decides hasType.
        adType = uri.getQueryParameter("type") == null ? null : AdType.getAdType(uri.getQueryParameter("type"));
        // The string parameters are kept as Uri decodes them, with no further checks.
        query = uri.getQueryParameter("query");
        buyNowFilter = uri.getQueryParameter("buy_now");
        filters = uri.getQueryParameter("filters");
        responseFilter = uri.getQueryParameter("response_filter");
    }

    /**
     * Null for a missing or non-numeric id.
     */
    private static Integer toInteger(String value) {
        try {
            // Integer.valueOf also rejects values beyond the int range, which land in the catch
            // and become null.
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean hasCategory() {
        return categoryId != null;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public boolean hasLocation() {
        return locationId != null;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public boolean hasType() {
        return adType != null;
    }

    public AdType getAdType() {
        return adType;
    }

    public boolean hasQuery() {
        return query != null;
    }

    public String getQuery() {
        return query;
    }

    public boolean hasBuyNowFilter() {
        return buyNowFilter != null;
    }

    public String getBuyNowFilter() {
        return buyNowFilter;
    }

    public boolean hasFilters() {
        return filters != null;
    }

    public String getFilters() {
        return filters;
    }

    public boolean hasResponseFilter() {
        return responseFilter != null;
    }

    public String getResponseFilter() {
        return responseFilter;
    }

    @Override
    public DeepLinkType getType() {
        return DeepLinkType.SERP;
    }
}
