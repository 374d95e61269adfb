/*
 * Carries the search filter screen's settings in final fields and compares them field by field, so
 * two states built from the same choices are equal. Filters and their definitions are kept as JSON
 * strings, so equality compares the text itself: the same filters written in a different order
 * count as a change. Enum fields are compared with ==, and nullable fields with Objects.equals, so
 * null matches null and nothing else.
 */
package y8;

import java.util.List;
import java.util.Objects;

import se.bratato.api.models.AdType;
import se.bratato.api.models.response.LayoutType;
import se.bratato.api.models.response.SortOption;
import se.bratato.api.models.response.SortOrder;

/**
 * What the search filter screen starts from and returns (as JSON under "extras"): sort, layout,
 * seller, category, ad type, the chosen filters (JSON of request filters), the filter definitions
 * they were chosen from (JSON, with the ad type they belong to) and the flags.
 */
public class SearchFilterState {

    private final List<SortOption> sortOptions;
    private final SortOption sortOption;
    private final SortOrder sortOrder;
    private final LayoutType layoutType;
    private final Boolean member;
    private final boolean authorizedDealer;
    private final boolean featured;
    /**
     * Null means no category is chosen; hasCategoryId reports exactly that.
     */
    private final Integer categoryId;
    private final AdType adType;
    private final String requestFilters;
    private final String filterDefinitions;
    private final AdType filtersAdType;
    private final boolean urgent;
    /**
     * A nullable wrapper, so null stays distinct from false both here and in equals.
     */
    private final Boolean dsd;

    public SearchFilterState(List<SortOption> sortOptions, SortOption sortOption, SortOrder sortOrder,
                             LayoutType layoutType, Boolean member, boolean authorizedDealer, boolean featured,
                             Integer categoryId, AdType adType, String requestFilters, String filterDefinitions,
                             AdType filtersAdType, boolean urgent, Boolean dsd) {
        this.sortOptions = sortOptions;
        this.sortOption = sortOption;
        this.sortOrder = sortOrder;
        this.layoutType = layoutType;
        this.member = member;
        this.authorizedDealer = authorizedDealer;
        this.featured = featured;
        this.categoryId = categoryId;
        this.adType = adType;
        this.requestFilters = requestFilters;
        this.filterDefinitions = filterDefinitions;
        this.filtersAdType = filtersAdType;
        this.urgent = urgent;
        this.dsd = dsd;
    }

    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    public SortOption getSortOption() {
        return sortOption;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * True: members only; false: non-members only; null: either.
     */
    public Boolean getMember() {
        return member;
    }

    public boolean isAuthorizedDealer() {
        return authorizedDealer;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean hasCategoryId() {
        return categoryId != null;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public boolean hasAdType() {
        return adType != null;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getRequestFilters() {
        return requestFilters;
    }

    public String getFilterDefinitions() {
        return filterDefinitions;
    }

    public AdType getFiltersAdType() {
        return filtersAdType;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public Boolean getDsd() {
        return dsd;
    }

    @Override
    public boolean equals(Object o) {
        // Also returns false for null, since instanceof is false for it.
        if (!(o instanceof SearchFilterState)) {
            return false;
        }
        SearchFilterState that = (SearchFilterState) o;
        // All fourteen fields take part; sortOptions matches only when both lists hold equal
        // options in the same order.
        return authorizedDealer == that.authorizedDealer && featured == that.featured && urgent == that.urgent
                && Objects.equals(sortOptions, that.sortOptions) && sortOption == that.sortOption
                && sortOrder == that.sortOrder && layoutType == that.layoutType && Objects.equals(member, that.member)
                && Objects.equals(categoryId, that.categoryId) && adType == that.adType
                && Objects.equals(requestFilters, that.requestFilters)
                && Objects.equals(filterDefinitions, that.filterDefinitions) && filtersAdType == that.filtersAdType
                && Objects.equals(dsd, that.dsd);
    }

    @Override
    public int hashCode() {
        // Hashes the same fourteen fields that equals compares, so equal states get equal hashes;
        // the primitive flags are boxed for the call.
        return Objects.hash(sortOptions, sortOption, sortOrder, layoutType, member, authorizedDealer, featured,
                categoryId, adType, requestFilters, filterDefinitions, filtersAdType, urgent, dsd);
    }
}
