package filters;

import java.util.Objects;

import aa.CategoryChecks;

import location.LocationItem;
import location.LocationRepository;

/**
 * What LocationActivity gets and returns as JSON under "extras": the chosen location (null for
 * none) and how the screen offers the locations. Equal filters mean no change.
 */
public class LocationFilter {

    private Integer locationId;
    private String title;
    private boolean allOptionHidden;
    private boolean allAdsRowHidden;
    private CategoryChecks.CategoryType categoryType;
    private boolean flat;
    private boolean levelDown = true;

    public boolean hasLocationId() {
        return locationId != null;
    }

    public Integer getLocationId() {
        return locationId;
    }

    /**
     * The chosen location's node, null for none or an unknown id.
     */
    public LocationItem.LocationNode getLocation() {
        return locationId == null ? null : LocationRepository.INSTANCE.getLocation(locationId);
    }

    /**
     * The screen's title; null for the default.
     */
    public String getTitle() {
        return title;
    }

    /**
     * The "All locations" choice is offered.
     */
    public boolean showsAllLocations() {
        return !allOptionHidden;
    }

    /**
     * No "All ads in" row lets a whole region be chosen.
     */
    public boolean isAllAdsRowHidden() {
        return allAdsRowHidden;
    }

    /**
     * Whether the stack is flat (its root row not shown).
     */
    public boolean getExtras() {
        return flat;
    }

    /**
     * Places below the city level are offered.
     */
    public boolean allowsLevelDown() {
        return levelDown;
    }

    /**
     * The category the location is chosen for, which themes the screen; null for none.
     */
    public CategoryChecks.CategoryType getCategoryType() {
        return categoryType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationFilter)) return false;
        LocationFilter that = (LocationFilter) o;
        return allOptionHidden == that.allOptionHidden && allAdsRowHidden == that.allAdsRowHidden && flat == that.flat
                && levelDown == that.levelDown && Objects.equals(locationId, that.locationId)
                && Objects.equals(title, that.title) && categoryType == that.categoryType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(locationId, title, allOptionHidden, allAdsRowHidden, categoryType, flat, levelDown);
    }

    public static class Builder {

        private final LocationFilter filter = new LocationFilter();

        public Builder(Integer locationId) {
            filter.locationId = locationId;
        }

        public Builder setTitle(String title) {
            filter.title = title;
            return this;
        }

        /**
         * Only a place can be chosen, not the region it is in ("All ads in" rows are left out).
         */
        public Builder hideCurrentLocation() {
            filter.allAdsRowHidden = true;
            return this;
        }

        public Builder hideAllOption() {
            filter.allOptionHidden = true;
            return this;
        }

        public Builder setCategoryType(CategoryChecks.CategoryType categoryType) {
            filter.categoryType = categoryType;
            return this;
        }

        public LocationFilter build() {
            return filter;
        }
    }
}
