/*
 * Shows a centered text for a shop without membership: the shop name on one line, then a localized
 * message whose "market" placeholder is filled with the market string. Only the name goes into the
 * arguments, which is all the view needs when the fragment is recreated.
 */
package w9;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drarato.R;

import localization.LocalizedText;
import se.bratato.api.models.response.GetShop;

/**
 * Stands in for the shop's ads when the shop has no membership: it says the shop has no ads here.
 */
public class InactiveFragments extends Fragment {

    public static InactiveFragments newInstance(GetShop shop) {
        Bundle args = new Bundle();
        args.putString("shop_name", shop.getShop().getName());
        InactiveFragments fragment = new InactiveFragments();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int gap = getResources().getDimensionPixelSize(R.dimen.gap_16);
        TextView text = new TextView(requireContext());
        text.setGravity(Gravity.CENTER);
        text.setPadding(gap, gap, gap, gap);
        text.setText(requireArguments().getString("shop_name") + "\n"
                + LocalizedText.format(R.string.shop_no_ads_on_market, "market", getString(R.string.market)));
        return text;
    }
}
