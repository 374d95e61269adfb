/*
 * Shows the order's price, delivery charge and total from an ad and a charge passed in the
 * arguments. The step counts as valid only when cash on delivery is chosen. The ad is stored as
 * JSON so it fits in the Bundle, and it is parsed back when the view is built.
 */
package se.bratato.activity.addetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarato.R;

import localization.LocalizedText;
import se.bratato.api.models.response.Ad;
import se.bratato.json.JsonMapper;
import util.KeyboardHelper;

/**
 * Checkout step 2: the price, the delivery charge and the total, and how to pay. isValid() is true
 * for cash on delivery and false for paying online. Back from here tells the cancel listener.
 */
public class ChargesFragment extends BuyNowStepFragment {

    public interface CancelListener {
        void onCancel();
    }

    private CancelListener cancelListener;
    private RadioButton cashOnDelivery;

    public static ChargesFragment newInstance(Ad ad, double deliveryCharge) {
        Bundle args = new Bundle();
        args.putString("ad", JsonMapper.toJson(ad));
        args.putDouble("delivery_charge", deliveryCharge);
        ChargesFragment fragment = new ChargesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_now_charges, container, false);
        Ad ad = JsonMapper.fromJson(requireArguments().getString("ad"), Ad.class);
        double deliveryCharge = requireArguments().getDouble("delivery_charge");
        // Below, a charge of zero or less shows the free-delivery text instead of an amount. The
        // total adds the charge to KeyboardHelper.getTotalPrice(ad), for example 1500 plus 250
        // gives 1750, formatted with the ad's currency. The price line shows the ad's amount
        // string as it comes.
        String currency = ad.getCurrency();
        ((TextView) view.findViewById(R.id.buy_now_charges_price)).setText(ad.getMoney().getAmount());
        ((TextView) view.findViewById(R.id.buy_now_charges_delivery)).setText(deliveryCharge > 0
                ? LocalizedText.format(R.string.currency_amount, "currency", currency, "amount",
                KeyboardHelper.formatAmount(deliveryCharge))
                : getString(R.string.buy_now_checkout_delivery_free));
        ((TextView) view.findViewById(R.id.buy_now_charges_total)).setText(LocalizedText.format(R.string.currency_amount,
                "currency", currency, "amount", KeyboardHelper.formatAmount(KeyboardHelper.getTotalPrice(ad) + deliveryCharge)));
        cashOnDelivery = view.findViewById(R.id.buy_now_charges_cod);
        return view;
    }

    @Override
    public boolean isValid() {
        // Reads the radio button each time it is asked, so the result follows the current choice.
        return cashOnDelivery.isChecked();
    }

    @Override
    public boolean handleBackPress() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
        // Returns false even after telling the listener, so the checkout still carries out its own
        // Back handling.
        return false;
    }
}
