package ea;

import android.content.Context;
import android.text.InputType;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import se.bratato.widget.multiview.MultiView;

import util.ViewUtils;

/**
 * An amount with its unit (or currency) beside it, and below them a discount in percent that
 * shows only while the amount is discounted. The unit choice shows only when there is more than
 * one unit.
 */
public class AmountView extends LinearLayout {

    private final TextInputLayout amountLayout;
    private final MultiView unitView;
    private final TextInputLayout discountLayout;
    private boolean discounted;

    public AmountView(Context context, boolean decimals) {
        super(context);
        setOrientation(VERTICAL);
        final LinearLayout row = new LinearLayout(context);
        amountLayout = input(context, InputType.TYPE_CLASS_NUMBER | (decimals ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
        row.addView(amountLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        unitView = new MultiView(context, true);
        unitView.setRequiredSelection(true);
        ViewUtils.setVisible(unitView, false);
        row.addView(unitView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row);
        discountLayout = input(context, InputType.TYPE_CLASS_NUMBER);
        ViewUtils.setVisible(discountLayout, false);
        addView(discountLayout);
    }

    private static TextInputLayout input(Context context, int inputType) {
        final TextInputLayout layout = new TextInputLayout(context);
        final TextInputEditText editText = new TextInputEditText(layout.getContext());
        editText.setInputType(inputType);
        layout.addView(editText);
        return layout;
    }

    public TextInputLayout getAmountLayout() {
        return amountLayout;
    }

    public TextInputLayout getDiscountLayout() {
        return discountLayout;
    }

    public void addUnit(String key, String label) {
        unitView.addItem(key, label);
        ViewUtils.setVisible(unitView, unitView.getCount() > 1);
    }

    /**
     * The chosen unit's key; the first unit until one is chosen.
     */
    public String getUnit() {
        return unitView.getCount() == 0 ? null : unitView.getSelectedKey();
    }

    public void setUnit(String key) {
        unitView.setSelectedFromKey(key);
    }

    /**
     * The amount entered; null when empty or not a number.
     */
    public Double getAmount() {
        return number(amountLayout);
    }

    public void setAmount(Double amount) {
        // Whole amounts without ".0", so that 45.0 shows as 45.
        amountLayout.getEditText().setText(amount == null ? null
                : amount % 1 == 0 ? String.valueOf(amount.longValue()) : String.valueOf(amount));
    }

    public Double getDiscount() {
        return number(discountLayout);
    }

    private static Double number(TextInputLayout layout) {
        try {
            return Double.valueOf(layout.getEditText().getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isDiscounted() {
        return discounted;
    }

    public void setDiscounted(boolean discounted) {
        this.discounted = discounted;
        ViewUtils.setVisible(discountLayout, discounted);
    }
}
