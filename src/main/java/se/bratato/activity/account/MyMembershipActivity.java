/*
 * Builds the account membership screen by loading the user's shop, monthly statistics and
 * subscriptions together, then choosing which panels to show. initViews inflates the layout and
 * adds one list header, stores the views in fields, and starts loadAccountData. That method
 * combines the three API streams with combineLatest, and the combiner calls onAccountLoaded.
 * onAccountLoaded routes to either the membership panels or the become-member panel, fills
 * SubscriptionAdapter and sets tracking properties. Every bind method reads the view fields, so
 * initViews must run before any load result arrives. A session change calls initViews again, which
 * rebuilds the views and reloads.
 */
package se.bratato.activity.account;

import util.DateFormats;
import util.KeyboardHelper;
import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;

import java.text.DecimalFormat;
import java.util.List;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import se.bratato.activity.BaseActivity;
import se.bratato.activity.ContactSupportActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.GetAccountShop;
import se.bratato.api.models.response.GetAccountStats;
import se.bratato.api.models.response.GetAccountSubscriptions;
import se.bratato.api.models.response.Session;
import se.bratato.api.models.response.SimpleShop;
import se.bratato.shop.ShopDetailActivity;

import androidx.core.content.ContextCompat;

import localization.LocalizedText;

public class MyMembershipActivity extends BaseActivity {

    /**
     * Holds the subscription rows below one header view, which initViews adds. SubscriptionAdapter
     * relies on there being exactly one header to map positions.
     */
    private ListView subscriptionList;
    private ProgressBar progressBar;

    /**
     * shopAndStatisticsLayout and expiredLayout live inside the list header. becomeMemberLayout
     * lives in the activity layout, so it shows even when the list stays hidden.
     */
    private View shopAndStatisticsLayout;
    private View becomeMemberLayout;
    private View expiredLayout;

    public static Intent newIntent(Context context) {
        return new Intent(context, MyMembershipActivity.class);
    }

    /**
     * Is false for null, for the void placeholder response and for an empty list. A true result
     * means getSubscriptions() has at least one element, which onAccountLoaded and
     * allSubscriptionsExpired rely on.
     */
    private boolean hasSubscriptions(GetAccountSubscriptions accountSubscriptions) {
        return accountSubscriptions != null
                && !(accountSubscriptions instanceof GetAccountSubscriptions.AccountSubscriptionVoid)
            && !accountSubscriptions.getSubscriptions().isEmpty()
                && accountSubscriptions.getSubscriptions().size() > 0;
    }

    /**
     * Returns false at the first subscription whose status is not EXPIRED. For example, [EXPIRED,
     * EXPIRING_SOON] gives false. An empty list would give true, but callers only reach this after
     * hasSubscriptions has passed.
     */
    private boolean allSubscriptionsExpired(GetAccountSubscriptions accountSubscriptions) {
        for (GetAccountSubscriptions.Subscription sub : accountSubscriptions.getSubscriptions()) {
            if (!sub.getStatus().equals(GetAccountSubscriptions.Subscription.Status.EXPIRED)) {
                return false;
            }
        }

        return true;
    }

    private void loadAccountData() {
        // combineLatest emits only after each of the three sources has emitted at least once. If
        // any source emits again, it re-runs the combiner with the latest values, so
        // onAccountLoaded can run more than once.
        Observable.combineLatest(
                ApiWrapper.getAccountShop(),
                ApiWrapper.getAccountStatistics(),
                ApiWrapper.getAccountSubscriptions(),
                new Function3<GetAccountShop, GetAccountStats, GetAccountSubscriptions, Object>() {
                    // All UI work happens here in the combiner. The returned object only exists to
                    // satisfy the Function3 type and is ignored downstream.
                    @Override
                    public Object apply(GetAccountShop accountShop, GetAccountStats accountStats, GetAccountSubscriptions accountSubscriptions) {
                        onAccountLoaded(accountShop, accountStats, accountSubscriptions);
                        return new Object();
                    }
                }
        ).subscribe(
                new Consumer<Object>() {
                    @Override
                    public void accept(Object result) {
                        // Processed in Function3
                    }
                },
                new ErrorHandler() {
                    // Lets the base handler process the error code first, then hides the spinner.
                    // Without this, the spinner would stay visible, because onAccountLoaded never
                    // runs on failure.
                    @Override
                    protected void onCode(int code) {
                        super.onCode(code);
                        ViewUtils.setVisible(progressBar, false);
                    }
                }
        );
    }

    /**
     * Renders the count with grouping separators on the first line and the quantity-matched plural
     * label on the second. In an English locale, 12345 becomes "12,345" followed by the plural
     * text for 12345. The medium link style spans only the digits, from index 0 to the formatted
     * length.
     */
    private void setStatText(final TextView statText, final int textId, int statCount) {
        String statCountFormatted = (new DecimalFormat("#,###")).format(statCount);
        final Spannable span = new SpannableString(
                statCountFormatted + "\n" + getContext().getResources().getQuantityString(textId, statCount)
        );
        span.setSpan(
                new TextAppearanceSpan(getContext(), R.style.NewText_Paragraph_Link_Medium_TextMedium),
                0,
                statCountFormatted.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        statText.setText(span);
    }

    /**
     * Shows each of the three monthly counts only when it is non-null and above zero. It returns
     * true when at least one count is shown, and false for a null or void response or when every
     * count is zero or missing.
     */
    private boolean bindStatistics(final GetAccountStats accountStats) {
        if (accountStats != null && !(accountStats instanceof GetAccountStats.AccountStatsVoid)) {
            boolean hasStatistics = false;
            GetAccountStats.AdViews adViews = accountStats.getAdViews();
            TextView viewCountView = shopAndStatisticsLayout.findViewById(R.id.my_subscriptions_views_current_month_count);
            TextView leadCountView = shopAndStatisticsLayout.findViewById(R.id.my_subscriptions_leads_current_month_count);
            TextView shopVisitsCountView = shopAndStatisticsLayout.findViewById(R.id.my_subscriptions_shop_visits_current_month_count);

            if (adViews != null && adViews.getCurrentMonthViews() != null && adViews.getCurrentMonthViews() > 0) {
                hasStatistics = true;
                ViewUtils.setVisible(viewCountView, true);
                setStatText(viewCountView, R.plurals.my_subscriptions_views, adViews.getCurrentMonthViews());
            }

            GetAccountStats.Leads leads = accountStats.getLeads();

            if (leads != null && leads.getCurrentMonthViews() != null && leads.getCurrentMonthViews() > 0) {
                hasStatistics = true;
                ViewUtils.setVisible(leadCountView, true);
                setStatText(leadCountView, R.plurals.my_subscriptions_leads, leads.getCurrentMonthViews());
            }

            GetAccountStats.ShopVisits shopVisits = accountStats.getShopVisits();

            if (shopVisits != null && shopVisits.getCurrentMonthViews() != null && shopVisits.getCurrentMonthViews() > 0) {
                hasStatistics = true;
                ViewUtils.setVisible(shopVisitsCountView, true);
                setStatText(shopVisitsCountView, R.plurals.my_subscriptions_shop_visits, shopVisits.getCurrentMonthViews());
            }

            // The updated-at label needs a non-empty timestamp. The timestamp is reformatted from
            // the server pattern to a day/month/year, 12-hour clock display.
            if (hasStatistics) {
                // Only show the statistics section if at least one count is present.
                ViewUtils.setVisibility(
                        View.VISIBLE,
                        shopAndStatisticsLayout,
                        shopAndStatisticsLayout.findViewById(R.id.my_subscriptions_statistics_monthly_activity),
                        shopAndStatisticsLayout.findViewById(R.id.my_subscriptions_statistics_layout)
                );
                if (accountStats.getUpdatedAt() != null && !accountStats.getUpdatedAt().isEmpty()) {
                    // Show when stats were last updated.
                    TextView updatedAt = (TextView)shopAndStatisticsLayout.findViewById(R.id.my_subscriptions_statistics_updated_at);
                    updatedAt.setText(
                        getContext().getResources().getString(
                            R.string.my_subscriptions_last_updated,
                            DateFormats.convert(
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd/MM/yyyy, hh:mm a",
                                accountStats.getUpdatedAt()
                            )
                        )
                    );
                    ViewUtils.setVisible(updatedAt, true);
                }
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Needs a non-void response with a shop whose name is non-empty. The name is read without a
     * null check, so it must be non-null here. It shows the name and a shop link that opens the
     * shop detail screen, and returns whether the shop was bound.
     */
    private boolean bindShop(GetAccountShop accountShop) {
        if (accountShop != null && !(accountShop instanceof GetAccountShop.ShopVoid)
                && accountShop.getShop() != null && !(accountShop.getShop().getName().isEmpty())) {
            final SimpleShop shop = accountShop.getShop();
            TextView name = shopAndStatisticsLayout.findViewById(R.id.my_subscriptions_shop_name);
            TextView url = shopAndStatisticsLayout.findViewById(R.id.my_subscriptions_shop_url);
            ViewUtils.setVisibility(
                    View.VISIBLE,
                    shopAndStatisticsLayout,
                    name,
                    url
            );
            name.setText(shop.getName());
            url.setText(KeyboardHelper.shopUrl(shop.getSlug()));
            url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(ShopDetailActivity.newIntent(MyMembershipActivity.this, shop));
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Binds the shop first and then the statistics, and keeps both results so the divider can
     * depend on them. Both bind methods run regardless of each other's outcome.
     */
    private void showShopAndStatistics(GetAccountShop accountShop, GetAccountStats accountStats) {
        ViewUtils.setVisible(subscriptionList, true);

        boolean hasShop = bindShop(accountShop);
        boolean hasStatistics = bindStatistics(accountStats);

        if (hasShop && hasStatistics) {
            // Only show the divider if both element is shown.
            ViewUtils.setVisible(
                    shopAndStatisticsLayout.findViewById(R.id.my_subscriptions_shop_and_statistics_divider),
                    true
            );
        }
    }

    /**
     * Shows the expired notice and the list. The contact link opens the support screen.
     */
    private void showContactUs() {
        ViewUtils.setVisibility(
                View.VISIBLE,
                expiredLayout,
                subscriptionList
        );

        final TextView contactUs = (TextView) expiredLayout.findViewById(R.id.my_subscriptions_contact_us);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ContactSupportActivity.createIntent(getContext()));
            }
        });
    }

    /**
     * Only used for non-members. It leaves the subscription list hidden and links to the
     * membership page built from the relative path.
     */
    private void showBecomeMember() {
        ViewUtils.setVisible(becomeMemberLayout, true);
        becomeMemberLayout.findViewById(R.id.my_subscriptions_become_member_learn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KeyboardHelper.buildUrl("/membership"))));
            }
        });
    }

    /**
     * When every subscription has expired, the shop and statistics panels are skipped in favour of
     * the contact-us notice. The plan list is filled in both cases.
     */
    private void showMembership(GetAccountShop accountShop, GetAccountStats accountStats,
                                           GetAccountSubscriptions accountSubscriptions) {
        if (allSubscriptionsExpired(accountSubscriptions)) {
            showContactUs();
        } else {
            showShopAndStatistics(accountShop, accountStats);
        }

        showSubscriptionList(accountSubscriptions);
    }

    /**
     * Sets a fresh adapter on each call, so a repeated combineLatest emission replaces the rows
     * instead of appending to them.
     */
    private void showSubscriptionList(GetAccountSubscriptions accountSubscriptions) {
        SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter(accountSubscriptions.getSubscriptions());
        subscriptionList.setAdapter(subscriptionAdapter);
    }

    /**
     * Hides the spinner before branching, so it disappears for members and non-members alike.
     */
    private void onAccountLoaded(GetAccountShop accountShop, GetAccountStats accountStats,
                                 GetAccountSubscriptions accountSubscriptions) {

        ViewUtils.setVisible(progressBar, false);

        if (hasSubscriptions(accountSubscriptions)) {
            showMembership(accountShop, accountStats, accountSubscriptions);
            List<GetAccountSubscriptions.Subscription> subs = accountSubscriptions.getSubscriptions();

            if (subs.size() > 0) {
                // Treats the last subscription in the server's list as the active one for
                // tracking. With three subscriptions, index 2 supplies the status, package level
                // and membership category.
                int activeSubIndex = subs.size() - 1;
                GetAccountSubscriptions.Subscription sub = subs.get(activeSubIndex);

                if (sub != null) {
                    TrackingEvents.setProperty(TrackingEvents.Key.MEMBERSHIP_STATUS,
                            sub.getStatus().getStatus());
                    TrackingEvents.setProperty(TrackingEvents.Key.MEMBERSHIP_PACKAGE,
                            sub.getLevel());
                    TrackingEvents.setProperty(TrackingEvents.Key.MEMBERSHIP_CATEGORY,
                            sub.getMembership().getKey());
                }
            }
        } else {
            // Non-members get a fixed status value and no package or category properties.
            TrackingEvents.setProperty(TrackingEvents.Key.MEMBERSHIP_STATUS,
                    "non-member");
            showBecomeMember();
        }

    }

    /**
     * Rebuilds the whole screen for the new session. The old views are replaced by setContentView,
     * and all three requests are issued again.
     */
    @Override
    protected void onSessionChanged(Session oldSession, Session newSession) {
        initViews();
    }

    /**
     * The header is added before any adapter is set, which older ListView versions require. The
     * spinner is shown before loading starts and is hidden in either the success or the error
     * path.
     */
    public void initViews() {
        setTitle(LocalizedText.get(R.string.my_subscriptions_actionbar_title));
        setContentView(R.layout.activity_my_subscriptions);

        subscriptionList = findViewById(R.id.my_subscriptions_list);
        progressBar = (ProgressBar) findViewById(R.id.my_subscriptions_progress_bar);
        becomeMemberLayout = findViewById(R.id.my_subscriptions_become_member_layout);

        View headerView = getLayoutInflater().inflate(R.layout.my_subscriptions_header, subscriptionList, false);
        subscriptionList.addHeaderView(headerView);

        shopAndStatisticsLayout = headerView.findViewById(R.id.my_subscriptions_shop_and_statistics);
        expiredLayout = headerView.findViewById(R.id.my_subscriptions_expired_layout);

        ViewUtils.setVisible(progressBar, true);
        loadAccountData();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the crash-report context to this screen's name before the views are built.
        com.bugsnag.android.Bugsnag.setContext("AccountMyMembership");
        initViews();
    }

    /**
     * Reports the screen view to all three trackers on every resume, not just on first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("AccountMyMembership");
        EventTracker.trackScreen("AccountMyMembership");
        TrackingEvents.trackScreen("AccountMyMembership");
    }

    /**
     * Lays out rows as a section header at position 0, one row per subscription, and a footer at
     * the last position. The count is therefore the subscription count plus two.
     */
    class SubscriptionAdapter extends BaseAdapter {

        private final List<GetAccountSubscriptions.Subscription> subscriptions;

        SubscriptionAdapter(List<GetAccountSubscriptions.Subscription> subscriptions) {
            super();
            this.subscriptions = subscriptions;
        }

        /**
         * Both dates are converted from the server timestamp format to day/month/year. The start
         * date is used only by the starting-soon text.
         */
        private void bindStatus(GetAccountSubscriptions.Subscription subscription, TextView statusText) {
            String subExpireDate = DateFormats.convert(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "dd/MM/yyyy",
                    subscription.getExpireAt()
            );

            String subStartDate = DateFormats.convert(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "dd/MM/yyyy",
                    subscription.getStartsAt()
            );

            // The default branch covers every status other than the three named below and shows
            // the current-plan text with its expiry date. Only EXPIRING_SOON switches to the
            // danger colour.
            switch (subscription.getStatus()) {
                default:
                    statusText.setText(getContext().getResources().getString(R.string.my_subscriptions_current, subExpireDate));
                    statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_grey));
                    break;
                case STARTING_SOON:
                    statusText.setText(getContext().getResources().getString(R.string.my_subscriptions_starting_soon, subStartDate, subExpireDate));
                    statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_grey));
                    break;
                case EXPIRING_SOON:
                    statusText.setText(getContext().getResources().getString(R.string.my_subscriptions_expiring_soon, subExpireDate));
                    statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.danger_danger));
                    break;
                case EXPIRED:
                    statusText.setText(getContext().getResources().getString(R.string.my_subscriptions_expired, subExpireDate));
                    statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_grey));
                    break;
            }
        }

        /**
         * Three types stop ListView from recycling a header or footer view as an item row, or the
         * reverse.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the section header. For two subscriptions, the count is 4:
            // positions 1 and 2 are items (type 2) and position 3 is the footer (type 1). With an
            // empty list, the count is 2, so position 1 becomes the footer.
            if (position == 0) {
                return 0;
            } else if (position == this.getCount() - 1) {
                return 1;
            }
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Header and footer views are built only when no recycled view is given. A recycled
            // view of the same type already carries the same content, so it is returned unchanged.
            if (getItemViewType(position) == 0 && convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_section_header,
                        parent,
                        false
                );
                TextView header = (TextView) convertView;
                header.setText(LocalizedText.get(R.string.my_subscriptions_member_plans));

            } else if (getItemViewType(position) == 1 && convertView == null) {
                // Footer
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.fragment_user_ads_footer,
                        parent,
                        false
                );
            } else if (getItemViewType(position) == 2) {
                // Subscription item

                ViewHolder holder;
                // Caches the two text views in a tag, so recycled item rows skip the view lookups.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.my_subscription_list_item,
                            parent,
                            false
                    );

                    holder = new ViewHolder();
                    holder.nameText = convertView.findViewById(R.id.my_subscription_name);
                    holder.expiresText = convertView.findViewById(R.id.my_subscription_expires_at);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Subtracts the header view count, which is 1 because initViews adds exactly one
                // header. This maps item positions 1 to n onto list indexes 0 to n-1, matching
                // getItem.
                GetAccountSubscriptions.Subscription sub = subscriptions.get(position - subscriptionList.getHeaderViewsCount());
                holder.nameText.setText(String.format("%s %s", sub.getMembership().getName(), sub.getLevel()));

                bindStatus(sub, holder.expiresText);

                // Each branch sets the colour, icon, background and weight that the other branch
                // changes. This keeps a recycled row from carrying over the style of a row with a
                // different status, for example bold text on an expired plan.
                if (sub.getStatus().equals(GetAccountSubscriptions.Subscription.Status.EXPIRED)) {
                    holder.nameText.setTextColor(getContext().getResources().getColor(R.color.primary_grey));
                    holder.expiresText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_flat_clock_olivesoap, 0, 0, 0);
                    convertView.setBackgroundColor(getContext().getResources().getColor(R.color.snow_slush));
                    holder.nameText.setTypeface(Typeface.create(holder.nameText.getTypeface(), Typeface.NORMAL));
                } else {
                    holder.nameText.setTextColor(getContext().getResources().getColor(R.color.primary_dark));
                    holder.expiresText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_flat_clock_green, 0, 0, 0);
                    convertView.setBackgroundColor(getContext().getResources().getColor(R.color.pure_white));
                    holder.nameText.setTypeface(holder.nameText.getTypeface(), Typeface.BOLD);
                }
            }
            return convertView;
        }

        /**
         * The count is the subscription count plus two.
         */
        @Override
        public int getCount() {
            // Plus 2 for the header and footer
            return subscriptions.size() + 2;
        }

        /**
         * Uses the same one-position shift as getView. The header and footer positions return
         * null.
         */
        @Override
        public Object getItem(int position) {
            // Only item rows hold a subscription; the header at 0 shifts them by one.
            return getItemViewType(position) == 2 ? subscriptions.get(position - 1) : null;
        }

        /**
         * Uses the position itself as the id, so ids are not stable across data changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the name and expiry views of one item row, stored as that row's tag.
         */
        class ViewHolder {

            TextView nameText;
            TextView expiresText;
        }

    }
}
