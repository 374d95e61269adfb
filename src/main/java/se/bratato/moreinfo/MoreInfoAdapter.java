/*
 * Backs a fixed list of twelve rows. Row i takes its title from TITLES[i] and, when tapped, opens
 * the screen that intentFor(i) returns. getView reuses or inflates a one-line text row, sets its
 * formatted title and attaches a click listener that starts the row's activity from the adapter's
 * own context. The two tables are kept apart, so they must stay in the same order.
 */
package se.bratato.moreinfo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarato.R;

import localization.LocalizedText;

import se.bratato.activity.BannerActivity;
import se.bratato.activity.BuyNowActivity;
import se.bratato.activity.ContactSupportActivity;
import se.bratato.activity.DebugInfoActivity;
import se.bratato.activity.LicensesActivity;
import se.bratato.activity.MarketActivity;
import se.bratato.activity.MembershipActivity;
import se.bratato.activity.PrivacyPolicyActivity;
import se.bratato.activity.SellFastActivity;
import se.bratato.activity.StaySafeActivity;
import se.bratato.activity.main.SettingsActivity;
import se.bratato.activity.main.SupportActivity;

/**
 * The rows of More info, one screen each: help, contact, the information pages, the settings and
 * the debug information. A tap opens the row's screen.
 */
class MoreInfoAdapter extends BaseAdapter {

    /**
     * Index i here must match case i in intentFor. Adding or moving a row means changing both,
     * otherwise a title opens another row's screen.
     */
    private static final int[] TITLES = {
            R.string.support_actionbar_title,
            R.string.contact_support_action_bar_title,
            R.string.stay_safe_actionbar_title,
            R.string.sell_fast_title,
            R.string.membership_actionbar_title,
            R.string.buy_now_actionbar_title,
            R.string.banner_title,
            R.string.market_title,
            R.string.privacy_policy_actionbar_title,
            R.string.licenses_actionbar_title,
            R.string.settings_actionbar_title,
            R.string.debug_info_text,
    };

    /**
     * Used to inflate rows, to read the market string and to start each row's activity.
     */
    private final Context context;

    MoreInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Positions 0 to 10 map one to one onto TITLES. Every other position falls to the default and
     * opens the debug information screen, which in practice means position 11.
     */
    private Intent intentFor(int position) {
        switch (position) {
            case 0: return SupportActivity.newIntent(context);
            case 1: return ContactSupportActivity.createIntent(context);
            case 2: return StaySafeActivity.createIntent(context);
            case 3: return SellFastActivity.createIntent(context);
            case 4: return MembershipActivity.createIntent(context);
            case 5: return BuyNowActivity.createIntent(context);
            case 6: return BannerActivity.createIntent(context);
            case 7: return MarketActivity.createIntent(context);
            case 8: return PrivacyPolicyActivity.createIntent(context);
            case 9: return LicensesActivity.createIntent(context);
            case 10: return SettingsActivity.createIntent(context);
            default: return DebugInfoActivity.createIntent(context);
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public String getItem(int position) {
        // Each title is formatted with the market name passed under the key "market". For example,
        // position 7 gets market_title filled with R.string.market.
        return LocalizedText.format(TITLES[position], "market", context.getString(R.string.market));
    }

    @Override
    public long getItemId(int position) {
        // The rows never change, so the position serves as a stable id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Every row comes from simple_list_item_1, whose root
        // is a TextView, which is why the cast holds.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(getItem(position));
        // The listener is replaced on every bind, so a recycled row opens the screen for its
        // current position and not the one it first showed.
        row.setOnClickListener(v -> context.startActivity(intentFor(position)));
        return row;
    }
}
