/*
 * Models a sub-shop as it appears in listings: identifiers, type, owning shop id, location and
 * optional page information. Information holds a project's prices as Price values, counts, date
 * strings, images and facilities, and most of its has-methods let a caller test a value before
 * reading it. Facility maps each JSON key to a string resource for its label.
 */
package se.bratato.api.models.response;

import com.drarato.R;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import se.bratato.api.models.Location;

/**
 * A sub-shop (e.g. a property project of a developer's shop) as listed with its ads.
 */
public class SimpleSubShop {

    /**
     * Gson reads a type name not listed here as null, so only "property" yields a value.
     */
    public enum SubShopType {
        @SerializedName("property")
        PROPERTY
    }

    private String id;
    private String slug;
    private String name;
    private SubShopType type;
    private String shopId;
    private Location location;
    private Information information;

    public String getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }

    public SubShopType getType() {
        return type;
    }

    public String getShopId() {
        return shopId;
    }

    public Location getLocation() {
        return location;
    }

    public Information getInformation() {
        return information;
    }

    /**
     * Test this before calling getInformation, which returns null when the listing has none.
     */
    public boolean hasInformation() {
        return information != null;
    }

    /**
     * A facility of a property project (JSON: its key); a key the app does not know reads as null.
     */
    public enum Facility {
        /**
         * Each constant pairs its JSON key, set by SerializedName, with the string resource that
         * labels it.
         */
        @SerializedName("swimming_pool")
        SWIMMING_POOL(R.string.shop_property_facility_swimming_pool),
        @SerializedName("gym")
        GYM(R.string.shop_property_facility_gym),
        @SerializedName("parking")
        PARKING(R.string.shop_property_facility_parking),
        @SerializedName("security")
        SECURITY(R.string.shop_property_facility_security),
        @SerializedName("elevator")
        ELEVATOR(R.string.shop_property_facility_elevator),
        @SerializedName("garden")
        GARDEN(R.string.shop_property_facility_garden),
        @SerializedName("play_area")
        PLAY_AREA(R.string.shop_property_facility_play_area),
        @SerializedName("power_backup")
        POWER_BACKUP(R.string.shop_property_facility_power_backup),
        @SerializedName("club_house")
        CLUB_HOUSE(R.string.shop_property_facility_club_house),
        @SerializedName("water_supply")
        WATER_SUPPLY(R.string.shop_property_facility_water_supply);

        private final int resId;

        Facility(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }

    /**
     * What a property project page shows: prices, size, dates, pictures and the developer's
     * figures.
     */
    public static class Information {

        private String about;
        /**
         * Either price can be missing; read it only after hasBasePrice or hasUnitPrice.
         */
        private Price basePrice;
        private Price unitPrice;
        /**
         * Floors, units and totalProjects are boxed and have no has-method, so a caller must check
         * them for null itself.
         */
        private Integer floors;
        private Integer units;
        /**
         * Both dates stay as the raw response strings; nothing here parses them.
         */
        private String possessionDate;
        private String establishmentDate;
        private Integer totalProjects;
        private Images images;
        private List<Facility> facilities;

        public String getAbout() {
            return about;
        }

        public boolean hasAbout() {
            // An empty about text counts as absent, the same as null.
            return about != null && !about.isEmpty();
        }

        public Price getBasePrice() {
            return basePrice;
        }

        public boolean hasBasePrice() {
            return basePrice != null;
        }

        public Price getUnitPrice() {
            return unitPrice;
        }

        public boolean hasUnitPrice() {
            return unitPrice != null;
        }

        public Integer getFloors() {
            return floors;
        }

        public Integer getUnits() {
            return units;
        }

        public String getPossessionDate() {
            return possessionDate;
        }

        public boolean hasPossessionDate() {
            // Only null counts as absent; an empty date string still reads as present, unlike
            // about.
            return possessionDate != null;
        }

        public String getEstablishmentDate() {
            return establishmentDate;
        }

        public boolean hasEstablishmentDate() {
            return establishmentDate != null;
        }

        public Integer getTotalProjects() {
            return totalProjects;
        }

        public Images getImages() {
            return images;
        }

        public boolean hasImages() {
            // Images.size() is 0 when the id list is null, so an images object with no ids counts
            // as absent.
            return images != null && images.size() > 0;
        }

        public List<Facility> getFacilities() {
            return facilities;
        }

        public boolean hasFacilities() {
            // True for any non-empty list; the entries themselves are not checked.
            return facilities != null && !facilities.isEmpty();
        }
    }

    /**
     * An amount of money, optionally per unit (e.g. per sq ft).
     */
    public static class Price {

        private String currency;
        /**
         * A primitive, so a price sent without an amount reads 0.0 rather than null.
         */
        private double amount;
        private String unit;

        public String getCurrency() {
            return currency;
        }

        public double getAmount() {
            return amount;
        }

        public String getUnit() {
            return unit;
        }
    }
}
