/*
 * Turns a form field of kind money or measurement into an AmountView: a number input plus a unit
 * or currency choice, pre-filled from the ad's saved data. getValue builds the map that is sent to
 * the server, with keys chosen by the money flag. validate checks the amount against the stored
 * bounds before deferring to the base checks. A null amount, from empty or non-numeric input,
 * sends nothing and is never out of range.
 */
package ea;

import android.content.Context;

import com.drarato.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import localization.LocalizedText;

import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdFormFieldMeasurement;
import se.bratato.api.models.response.AdFormFieldMoney;

import validation.ValidationError;

/**
 * An amount with a unit: a price (MONEY, sent as {"amount", "currency", "unit"}; the currency is
 * chosen, the price unit such as "per day" is the ad's or else the form's first) or a measurement
 * (MEASUREMENT, sent as {"value", "unit"}). An amount outside the form's bounds is an error.
 */
public class AmountField extends FormField<AmountView> {

    /**
     * Chooses the map keys in getValue: "amount"/"currency" for money, "value"/"unit" for
     * measurements.
     */
    private final boolean money;
    /**
     * The price unit sent under "unit" for money; it is always null for measurements.
     */
    private final String moneyUnit;
    /**
     * A null bound is no bound.
     */
    private final Double minimum;
    private final Double maximum;

    public AmountField(Context context, AdFormFieldMoney field, FieldContext fieldContext) {
        super(field, new AmountView(context, fieldContext.isProperties()));
        money = true;
        // The money minimum is always set, so a minimum of 0 makes any negative amount out of
        // range.
        minimum = (double) field.getMinimum();
        // A maximum of 0 is an unset bound.
        maximum = field.getMaximum() > 0 ? (double) field.getMaximum() : null;
        showLabel(context);
        for (AdFormFieldMoney.Currency currency : field.getCurrencies()) {
            view.addUnit(currency.getKey(), currency.getLabel());
        }
        final AdFormFieldMoney.Data data = field.getData();
        // The ad's saved price unit wins. Otherwise the form's first unit is used, and with no
        // units the key "unit" is left out of the value.
        if (data != null && data.getUnit() != null) {
            moneyUnit = data.getUnit();
        } else {
            moneyUnit = field.getUnits() != null && field.getUnits().length > 0 ? field.getUnits()[0].getKey() : null;
        }
        if (data != null) {
            view.setAmount(data.getAmount());
            view.setUnit(data.getCurrency());
        }
    }

    public AmountField(Context context, AdFormFieldMeasurement field, FieldContext fieldContext) {
        // Decimals are allowed on property forms, or when the measurement declares one or more
        // decimal places.
        super(field, new AmountView(context, fieldContext.isProperties()
                || field.getDecimalPlaces() != null && field.getDecimalPlaces() > 0));
        money = false;
        moneyUnit = null;
        // Both measurement bounds may be null, which gives an open range on that side.
        minimum = field.getMinimum();
        maximum = field.getMaximum();
        showLabel(context);
        for (AdFormFieldMeasurement.Unit unit : field.getUnits()) {
            view.addUnit(unit.getKey(), unit.getLabel());
        }
        if (field.getData() != null) {
            view.setAmount(field.getData().getValue());
            view.setUnit(field.getData().getUnit());
        }
    }

    private void showLabel(Context context) {
        view.getAmountLayout().setHint(label(context, field, field.getLabel()));
        view.getAmountLayout().setHelperText(field.getTooltip());
    }

    @Override
    public Property getValue() {
        // Empty or unparsable input yields no property, so the field is left out of the request.
        final Double amount = view.getAmount();
        if (amount == null) {
            return null;
        }
        final Map<String, Object> value = new HashMap<>();
        value.put(money ? "amount" : "value", amount);
        // For money this puts the chosen currency, then "unit" is added from moneyUnit, giving
        // {"amount": 120.0, "currency": chosen key, "unit": "day"}. moneyUnit is null for
        // measurements, so their "unit" from the view stays.
        value.put(money ? "currency" : "unit", view.getUnit());
        if (moneyUnit != null) {
            value.put("unit", moneyUnit);
        }
        return new Property(getKey(), value);
    }

    @Override
    public void validate(Queue<ValidationError> errors) {
        final Double amount = view.getAmount();
        // Out of range, only this error is reported and super.validate is skipped. With a minimum
        // of 10 and a maximum of 0, which is stored as null, the amount 5 gives min "10" and max
        // "".
        if (amount != null && (minimum != null && amount < minimum || maximum != null && amount > maximum)) {
            final String message = LocalizedText.format(R.string.post_edit_ad_form_amount_out_of_range,
                    "min", format(minimum), "max", maximum == null ? "" : format(maximum));
            showError(message);
            errors.add(new ValidationError(view, message));
        } else {
            super.validate(errors);
        }
    }

    private static String format(Double number) {
        // 10.0 becomes "10", 2.5 stays "2.5", and null becomes "0".
        return number == null ? "0" : number % 1 == 0 ? String.valueOf(number.longValue()) : String.valueOf(number);
    }

    @Override
    protected void showError(CharSequence error) {
        view.getAmountLayout().setError(error);
    }
}
