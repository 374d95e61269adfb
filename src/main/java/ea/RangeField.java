/*
 * Builds two side-by-side number inputs for a range and turns what is typed into a map Property.
 * The constructor creates the floor and ceiling inputs through input(), fills them from the
 * field's saved data and fixes the currency and unit once. getValue() reads both inputs again on
 * each call, and the inherited validate() reports a missing required range on the floor input
 * through showError().
 */
package ea;

import android.content.Context;
import android.text.InputType;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdFormFieldMoneyRange;

/**
 * An amount range (MONEY_RANGE, e.g. a job's salary from and to), in the ad's currency and unit
 * or else the form's first. Sent as {"floor", "ceiling", "currency", "unit"}, either bound may be
 * left out.
 */
public class RangeField extends FormField<LinearLayout> {

    private final TextInputLayout floor;
    private final TextInputLayout ceiling;
    private final String currency;
    private final String unit;

    public RangeField(Context context, AdFormFieldMoneyRange field) {
        super(field, new LinearLayout(context));
        // Only the floor's hint carries the "(optional)" suffix and the tooltip, so the pair reads
        // as one labelled control.
        floor = input(context, label(context, field, field.getFloorLabel()));
        ceiling = input(context, field.getCeilingLabel());
        floor.setHelperText(field.getTooltip());
        final AdFormFieldMoneyRange.Data data = field.getData();
        if (data != null) {
            floor.getEditText().setText(data.getFloor() == null ? null : String.valueOf(data.getFloor()));
            ceiling.getEditText().setText(data.getCeiling() == null ? null : String.valueOf(data.getCeiling()));
        }
        // Saved currency wins, else the first offered one: with no saved data and currencies [SEK,
        // EUR] this is "SEK"; with neither it stays null and is sent as null.
        currency = data != null && data.getCurrency() != null ? data.getCurrency()
                : field.getCurrencies() != null && field.getCurrencies().length > 0 ? field.getCurrencies()[0].getKey() : null;
        unit = data != null && data.getUnit() != null ? data.getUnit()
                : field.getUnits() != null && field.getUnits().length > 0 ? field.getUnits()[0].getKey() : null;
    }

    private TextInputLayout input(Context context, CharSequence hint) {
        final TextInputLayout layout = new TextInputLayout(context);
        final TextInputEditText editText = new TextInputEditText(layout.getContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(editText);
        layout.setHint(hint);
        // Width 0 with weight 1 gives each input an equal share of the row, and the order of the
        // input() calls puts the floor first.
        view.addView(layout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return layout;
    }

    /**
     * Null for an empty box, for text that is not a whole number and for a number beyond int range
     * such as 99999999999, since Integer.valueOf throws NumberFormatException on each.
     */
    private static Integer number(TextInputLayout layout) {
        try {
            return Integer.valueOf(layout.getEditText().getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public Property getValue() {
        final Integer from = number(floor);
        final Integer to = number(ceiling);
        if (from == null && to == null) {
            return null;
        }
        final Map<String, Object> value = new HashMap<>();
        value.put("floor", from);
        value.put("ceiling", to);
        value.put("currency", currency);
        value.put("unit", unit);
        return new Property(getKey(), value);
    }

    @Override
    protected void showError(CharSequence error) {
        floor.setError(error);
    }
}
