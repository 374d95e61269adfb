package se.bratato.api.models.response;

import java.util.List;

import se.bratato.api.models.Coordinates;

/**
 * A sub-shop's page: the listing fields plus its shop, address, map point, and the ad property
 * (e.g. bedrooms) its available units are grouped by.
 */
public class SubShop extends SimpleSubShop {

    private SimpleShop shop;
    private String address;
    private Coordinates coordinates;
    private List<String> adFilterableProperties;

    public SimpleShop getShop() {
        return shop;
    }

    public String getAddress() {
        return address;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public List<String> getAdFilterableProperties() {
        return adFilterableProperties;
    }

    public boolean hasAdFilterableProperty() {
        return adFilterableProperties != null && !adFilterableProperties.isEmpty();
    }
}
