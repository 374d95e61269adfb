package se.bratato.api.models;

/**
 * A country a phone number can be from: its calling code (44), region code ("GB") and name in the
 * app's language.
 */
public class Country {

    private final int countryCode;
    private final String regionCode;
    private final String displayName;

    public Country(int countryCode, String regionCode, String displayName) {
        this.countryCode = countryCode;
        this.regionCode = regionCode;
        this.displayName = displayName;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getDisplayName() {
        return displayName;
    }
}
