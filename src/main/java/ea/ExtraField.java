/*
 * Builds a vertical list with a label and one check box per form value. Boxes are checked when
 * their key is among the ad's saved keys. Each box carries its key as a tag, which getValue reads
 * back to collect the checked keys in form order.
 */
package ea;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdFormFieldMulti;

/**
 * The extras an item has (MULTI, e.g. a car's GPS and air conditioning): a full-width list of
 * check boxes with its own padding, sent as the checked keys.
 */
public class ExtraField extends FormField<LinearLayout> {

    private final TextView title;
    /**
     * In the form's value order, which getValue keeps when collecting keys.
     */
    private final List<CheckBox> boxes = new ArrayList<>();

    public ExtraField(Context context, AdFormFieldMulti field) {
        super(field, new LinearLayout(context));
        view.setOrientation(LinearLayout.VERTICAL);
        final int gap = context.getResources().getDimensionPixelSize(R.dimen.gap_16);
        view.setPadding(gap, 0, gap, 0);
        title = new TextView(context);
        title.setText(label(context, field, field.getLabel()));
        view.addView(title);
        // With no saved data the list is empty, so every box starts unchecked.
        final List<String> checked = field.getData() != null && field.getData().getValue() != null
                ? Arrays.asList(field.getData().getValue()) : new ArrayList<>();
        for (AdFormFieldMulti.Value value : field.getValues()) {
            final CheckBox box = new CheckBox(context);
            box.setText(value.getLabel());
            // The key lives on the box itself; getValue casts the tag back to String.
            box.setTag(value.getKey());
            box.setChecked(checked.contains(value.getKey()));
            boxes.add(box);
            view.addView(box);
        }
    }

    @Override
    public Property getValue() {
        final List<String> keys = new ArrayList<>();
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                keys.add((String) box.getTag());
            }
        }
        // No checked box sends no property rather than an empty list.
        return keys.isEmpty() ? null : new Property(getKey(), keys);
    }

    @Override
    protected void showError(CharSequence error) {
        // The error is shown on the title, because the check boxes have no field of their own to
        // carry it.
        title.setError(error);
    }
}
