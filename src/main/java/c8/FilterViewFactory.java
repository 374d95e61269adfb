package c8;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import se.bratato.api.models.response.EnumFilter;
import se.bratato.api.models.response.Filter;
import se.bratato.api.models.response.MoneyFilter;
import se.bratato.api.models.response.NumericFilter;
import se.bratato.api.models.response.TreeFilter;

/**
 * Builds the view of each search filter by its type, showing the value chosen before when the
 * request filters hold one with the same key. Filters of a type it does not know get no view.
 */
public final class FilterViewFactory {

    private FilterViewFactory() {
    }

    public static List<FilterView> create(Context context, List<Filter> filters,
                                          List<se.bratato.api.models.request.Filter> requestFilters) {
        List<FilterView> views = new ArrayList<>();
        if (filters == null) {
            return views;
        }
        for (Filter filter : filters) {
            FilterView view;
            if (filter instanceof TreeFilter) {
                view = new TreeFilterView(context, (TreeFilter) filter);
            } else if (filter instanceof EnumFilter) {
                view = new EnumFilterView(context, (EnumFilter) filter);
            } else if (filter instanceof NumericFilter || filter instanceof MoneyFilter) {
                view = new RangeFilterView(context, filter);
            } else {
                continue;
            }
            if (requestFilters != null) {
                for (se.bratato.api.models.request.Filter requestFilter : requestFilters) {
                    if (filter.getKey().equals(requestFilter.getKey())) {
                        view.setValue(requestFilter);
                    }
                }
            }
            views.add(view);
        }
        return views;
    }
}
