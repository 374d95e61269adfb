package se.bratato.api.models.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of sub-shops found, with the filters and sort options that apply to them.
 */
public class SubShopSerp {

    private ArrayList<Filter> filters;
    private List<SortOption> sortOptions;
    private SortOption sortOption;
    private SortOrder sortOrder;
    private List<SimpleSubShop> results;

    public ArrayList<Filter> getFilters() {
        return filters;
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

    public List<SimpleSubShop> getResults() {
        return results;
    }
}
