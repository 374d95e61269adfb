package se.bratato.api.models.response;

import java.util.List;
import java.util.Map;

import se.bratato.api.models.Coordinates;

/**
 * A shop's page: the listing fields plus where it is and when it is open.
 */
public class Shop extends SimpleShop {

    private String description;
    private String address;
    private Coordinates coordinates;
    private String website;
    /**
     * Opening hours by day ("monday" ... "sunday"), each a list of "HH:mm-HH:mm" ranges.
     */
    private Map<String, List<String>> businessHours;

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public boolean hasAddress() {
        return address != null && !address.isEmpty();
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public boolean hasCoordinates() {
        return coordinates != null;
    }

    public String getWebsite() {
        return website;
    }

    public boolean hasWebsite() {
        return website != null && !website.isEmpty();
    }

    public Map<String, List<String>> getBusinessHours() {
        return businessHours;
    }

    public boolean hasBusinessHours() {
        return businessHours != null && !businessHours.isEmpty();
    }
}
