/*
 * Adds a from field and a to field under the label, in that order, because numberField adds each
 * one to the layout when it is called. It reports the two parsed numbers as a minimum/maximum
 * request filter.
 */
package c8;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.drarato.R;

import se.bratato.api.models.response.Filter;

/**
 * A from-to filter on a number or an amount (numeric and money filters): two number fields, either
 * may stay empty (or hold no number).
 */
public class RangeFilterView extends FilterView {

    private final EditText from;
    private final EditText to;

    public RangeFilterView(Context context, Filter filter) {
        super(context, filter);
        from = numberField(context, R.string.filter_range_from);
        to = numberField(context, R.string.filter_range_to);
    }

    private EditText numberField(Context context, int hint) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(field);
        return field;
    }

    /**
     * Trims the text before parsing; empty or unparsable text throws NumberFormatException, which
     * becomes null, meaning no bound.
     */
    private static Double number(EditText field) {
        try {
            return Double.valueOf(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public se.bratato.api.models.request.Filter getValue() {
        Double minimum = number(from);
        Double maximum = number(to);
        // Returns null only when both bounds are missing; e.g. from "10" and to empty gives a
        // filter with minimum 10.0 and no maximum.
        return minimum == null && maximum == null ? null
                : new se.bratato.api.models.request.Filter(getKey(), minimum, maximum);
    }

    @Override
    protected void setValue(se.bratato.api.models.request.Filter value) {
        // A missing bound clears its field, so a field cannot keep text from an earlier value.
        from.setText(value.getMinimum() != null ? String.valueOf(value.getMinimum()) : "");
        to.setText(value.getMaximum() != null ? String.valueOf(value.getMaximum()) : "");
    }
}
