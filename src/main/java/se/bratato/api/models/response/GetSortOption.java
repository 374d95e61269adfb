package se.bratato.api.models.response;

import com.drarato.R;

/**
 * The sort choices the search offers: a SortOption with its order, and the label shown.
 */
public enum GetSortOption {
    DATE_DESC(SortOption.DATE, SortOrder.DESC, R.string.sort_date_desc),
    DATE_ASC(SortOption.DATE, SortOrder.ASC, R.string.sort_date_asc),
    PRICE_ASC(SortOption.PRICE, SortOrder.ASC, R.string.sort_price_asc),
    PRICE_DESC(SortOption.PRICE, SortOrder.DESC, R.string.sort_price_desc),
    RELEVANCE(SortOption.RELEVANCE, SortOrder.DESC, R.string.sort_relevance);

    private final SortOption sortOption;
    private final SortOrder order;
    private final int labelResourceId;

    GetSortOption(SortOption sortOption, SortOrder order, int labelResourceId) {
        this.sortOption = sortOption;
        this.order = order;
        this.labelResourceId = labelResourceId;
    }

    public String getName() {
        return name();
    }

    public SortOption getSortOption() {
        return sortOption;
    }

    public SortOrder getOrder() {
        return order;
    }

    public int getLabelResourceId() {
        return labelResourceId;
    }

    /**
     * The choice for an option and order, or null. A null order matches the option's first choice.
     */
    public static GetSortOption getGetSortOption(SortOption sortOption, SortOrder order) {
        for (GetSortOption option : values()) {
            if (option.sortOption == sortOption && (order == null || option.order == order)) {
                return option;
            }
        }
        return null;
    }

    /**
     * The choice with this name, or null.
     */
    public static GetSortOption getGetSortOption(String name) {
        for (GetSortOption option : values()) {
            if (option.name().equals(name)) {
                return option;
            }
        }
        return null;
    }
}
