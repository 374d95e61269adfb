package ea;

import android.content.Context;

import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdFormFieldMoney;

import java.util.Map;

/**
 * The price of an ad that may be sold through buy now: besides the amount, a special offer
 * discount in percent, asked for only while the seller opts in to buy now and chooses to give a
 * discount. Sent as the price with "discount" added.
 */
public class BuyNowField extends AmountField {

    private boolean optIn;
    private boolean discounted;

    public BuyNowField(Context context, AdFormFieldMoney field, FieldContext fieldContext) {
        super(context, field, fieldContext);
        if (field.getDiscount() != null) {
            view.getDiscountLayout().setHint(field.getDiscount().getLabel());
            view.getDiscountLayout().setHelperText(field.getDiscount().getTooltip());
        }
        // An ad that already has a discount starts discounted.
        if (field.getData() != null && field.getData().getDiscount() != null) {
            discounted = true;
            view.getDiscountLayout().getEditText().setText(String.valueOf(field.getData().getDiscount()));
        }
    }

    public void setOptIn(boolean optIn) {
        this.optIn = optIn;
        view.setDiscounted(optIn && discounted);
    }

    public void setDiscounted(boolean discounted) {
        this.discounted = discounted;
        view.setDiscounted(optIn && discounted);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Property getValue() {
        final Property price = super.getValue();
        final Double discount = view.getDiscount();
        if (price != null && view.isDiscounted() && discount != null) {
            ((Map<String, Object>) price.getValue()).put("discount", discount.intValue());
        }
        return price;
    }
}
