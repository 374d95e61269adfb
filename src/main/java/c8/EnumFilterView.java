/*
 * Adds one checkbox per filter value, in the filter's order, below the label FilterView created.
 * It reports the keys of the checked boxes as a multi-value request filter.
 */
package c8;

import android.content.Context;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import se.bratato.api.models.response.EnumFilter;

/**
 * A filter with a fixed list of values: one checkbox per value, any number checked.
 */
public class EnumFilterView extends FilterView {

    /**
     * Parallel to keys: box i belongs to value key i, because the constructor appends to both
     * lists in the same step.
     */
    private final List<CheckBox> boxes = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();

    public EnumFilterView(Context context, EnumFilter filter) {
        super(context, filter);
        for (EnumFilter.Value value : filter.getValues()) {
            CheckBox box = new CheckBox(context);
            box.setText(value.getLabel());
            layout.addView(box);
            boxes.add(box);
            keys.add(value.getKey());
        }
    }

    @Override
    public se.bratato.api.models.request.Filter getValue() {
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                checked.add(keys.get(i));
            }
        }
        // Returns null when nothing is checked, so the search leaves this filter out; otherwise
        // the keys are listed in box order, not in the order they were ticked.
        return checked.isEmpty() ? null : new se.bratato.api.models.request.Filter(getKey(), checked);
    }

    @Override
    protected void setValue(se.bratato.api.models.request.Filter value) {
        for (int i = 0; i < boxes.size(); i++) {
            // Checks exactly the boxes whose keys appear in the value; a value with no list
            // unchecks every box.
            boxes.get(i).setChecked(value.getValues() != null && value.getValues().contains(keys.get(i)));
        }
    }
}
