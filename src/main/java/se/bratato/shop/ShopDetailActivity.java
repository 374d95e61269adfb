/*
 * Shows one shop's detail screen, reached either with a summary shop, which is bound at once while
 * the full shop is fetched, or with a full shop from a deep link, which is bound without a
 * request. Binding fills the header, contact actions, logo, banner, business hours, address,
 * website link and member-since line. setupTabs then builds the ads tab and, after a sub-shop
 * request, possibly a projects tab. The simpleShop field starts as the summary and is replaced by
 * the full shop once bindShop runs; the share menu, contact listeners and screen tracking read it
 * when used. onCreate assigns the views, the adapter and, where needed, shopDetails before any
 * binding, because setupTabs needs all of them.
 */
package se.bratato.shop;

import util.KeyboardHelper;
import aa.ShareHelper;
import util.ViewUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.drarato.R;

import images.ImageSize;
import images.ImageUrlBuilder;

import i9.AppLocale;

import tracking.Analytics;
import analytics.AnalyticsParam;
import tracking.EventTracker;
import tracking.TrackingEvents;

import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;

import se.bratato.activity.BaseActivity;
import se.bratato.activity.ImageZoomActivity;
import se.bratato.activity.addetail.ChooserDialog;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.GetShop;
import se.bratato.api.models.response.GetSubShopSerp;
import se.bratato.api.models.response.PhoneNumber;
import se.bratato.api.models.response.Shop;
import se.bratato.api.models.response.SimpleShop;
import se.bratato.json.JsonMapper;

import toast.Toast2;

import w9.AdsFragments;
import w9.InactiveFragments;
import w9.ShopPagerAdapter;
import w9.ShopProjects;

import localization.LocalizedText;

import z9.DateFormatter;
import z9.DateParser;

/**
 * Views are found once in onCreate. The bind methods may run twice for one screen, first with the
 * summary and then with the full shop, and each run replaces the texts and click listeners set by
 * the previous one.
 */
public class ShopDetailActivity extends BaseActivity {

    /**
     * Placed with a space on each side between the opening and closing time, giving for example
     * "09:00 - 17:00".
     */
    private static final Character SEPARATOR = '-';
    private View rootView;
    /**
     * Set by bindSimpleShop. It holds the summary until the full Shop is bound and then holds that
     * Shop, so listeners that read it at click time see the latest one.
     */
    private SimpleShop simpleShop;
    /**
     * Null until the fetched or deep-linked shop is stored; setupTabs returns early while it is
     * null.
     */
    private GetShop shopDetails;
    /**
     * Created in onCreate before any binding; page 0 is the ads fragment and page 1, when added,
     * is the projects fragment.
     */
    private ShopPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Carries a complete shop as JSON under its own key, so onCreate can bind it without a
     * request. CLEAR_TOP clears the activities above an existing instance of this activity in the
     * task.
     */
    public static Intent newDeepLinkIntent(Context context, GetShop shop) {
        return new Intent(context, ShopDetailActivity.class)
                .putExtra("ShopDetailActivityExtrasDeepLinking", JsonMapper.toJson(shop, GetShop.class))
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Carries a summary shop as JSON under "EXTRA", the key onCreate reads first; the full shop is
     * then fetched by its id.
     */
    public static Intent newIntent(Context context, SimpleShop shop) {
        return new Intent(context, ShopDetailActivity.class).putExtra("EXTRA", JsonMapper.toJson(shop, SimpleShop.class));
    }

    /**
     * Builds a geo URI centred on the coordinates, with the encoded address as its label. For
     * example, lat 59.3, lon 18.0 and address "Main St 1" give
     * "geo:0,0?q=59.3,18.0(Main+St+1)&z=13". The only caller is the map link, which is set up only
     * when the shop has coordinates.
     */
    private void openMap(final Shop shop, final View view) {
        String label = "";
        try {
            // URLEncoder turns spaces into "+" and escapes parentheses and commas, so the label
            // cannot break the query; a null address yields an empty label.
            label = URLEncoder.encode(shop.getAddress() == null ? "" : shop.getAddress(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String uriBegin = "geo:0,0";
        String query = String.format("%s,%s(%s)&z=13", shop.getCoordinates().getLatitude(), shop.getCoordinates().getLongitude(), label);

        final Uri uri = Uri.parse(String.format("%s?q=%s", uriBegin, query));
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        // Because the intent is restricted to this package, resolveActivity returns null when that
        // app is not installed and nothing starts; the events below are tracked either way.
        intent.setPackage("com.google.android.apps.maps");

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }

        Analytics.trackEvent("ShopDetail", "ViewMap");
        EventTracker.trackEvent("ShopDetail", "ViewMap");
    }

    private void setupBanner(final SimpleShop.Banner banner) {
        final ImageView bannerView = rootView.findViewById(R.id.shop_detail_banner);

        // The green background with a pattern is what shows when images are disabled or the banner
        // is null, and until a load succeeds.
        bannerView.setBackgroundColor(getResources().getColor(R.color.primary_green));
        bannerView.setImageResource(R.drawable.background_pattern_icon);

        if (!AppLocale.INSTANCE.isImageLoadingDisabled() && banner != null) {
            // Only reached with a banner; the URL is built at BANNER size.
            final String url = ImageUrlBuilder.of(banner.getBaseUri(), banner.getId()).build(ImageSize.BANNER);

            Glide.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().fitCenter())
                    .listener(new RequestListener<Drawable>() {
                        // Returning false from both callbacks leaves Glide to put the result into
                        // the view itself; on success only the background behind the fitted image
                        // changes.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            bannerView.setBackgroundColor(getResources().getColor(R.color.snow_slush));
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(bannerView);

            // The zoom listener is attached only when a banner load was started.
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageZoom(banner.getBaseUri(), banner.getId());
                }
            });
        }
    }

    /**
     * contactCard must be non-null. The call and email buttons are each either shown with a
     * listener or hidden, so a second bind with other contact data updates both.
     */
    private void setupContact(final SimpleShop.ContactCard contactCard, final String shopId, final String shopName) {
        final View callNumber = rootView.findViewById(R.id.shop_detail_contact_call);
        final View email = rootView.findViewById(R.id.shop_detail_contact_email);

        if (contactCard.hasPhoneNumbers()) {
            ViewUtils.setVisible(callNumber, true);
            // The numbers are copied into a list once, at bind time, and the dialog shows this
            // list rather than the card's later state.
            final List<String> phoneNumbers = new ArrayList<>();
            for (PhoneNumber phoneNumber : contactCard.getPhoneNumbers()) {
                phoneNumbers.add(phoneNumber.getNumber());
            }

            callNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackEvent("ShopDetail", "Call");
                    // Tracking reads the simpleShop field at click time, which is the full shop if
                    // it has been bound by then.
                    EventTracker.trackEvent("ShopDetail", "Call", "Shop Id",
                            simpleShop.getId());

                    TrackingEvents.trackShop(TrackingEvents.EventType.SHOP_REPLIES, simpleShop,
                            Arrays.asList(new TrackingEvents.EventAction[]{TrackingEvents.EventAction.EVENT_ACTION_CALL}));

                    // Opens a chooser, titled with the shop name, over the collected numbers.
                    ChooserDialog.newInstance(
                            LocalizedText.format(R.string.shop_detail_call_title, "name", shopName), phoneNumbers)
                            .show(getSupportFragmentManager(), "chooser_dialog");
                }
            });
        } else {
            ViewUtils.setVisible(callNumber, false);
        }

        if (contactCard.hasEmail()) {
            email.setVisibility(View.VISIBLE);
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackEvent("ShopDetail", "Email");
                    EventTracker.trackEvent("ShopDetail", "Email", "Shop Id",
                            simpleShop.getId());
                    TrackingEvents.trackShop(TrackingEvents.EventType.SHOP_REPLIES, simpleShop,
                            Arrays.asList(new TrackingEvents.EventAction[]{TrackingEvents.EventAction.EVENT_ACTION_EMAIL}));
                    // Opens the contact screen with the id and name passed to this method.
                    ContactShopActivity.start(ShopDetailActivity.this, shopId, shopName);
                }
            });
        } else {
            email.setVisibility(View.GONE);
        }
    }

    /**
     * Builds page 0 through bindAdsTab, makes tabs and pager follow each other, and then asks for
     * sub-shops to decide on the projects tab. It is meant to run once after shopDetails is set,
     * because each call inserts another ads tab and adds more listeners.
     */
    private void setupTabs() {
        final GetShop shop = shopDetails;

        if (shop == null) {
            return;
        }

        bindAdsTab(shop);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting or reselecting a tab moves the pager to the same index, which relies
                // on tab and page indexes matching.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moves the tab indicator to the swiped page with no offset.
                viewPager.setCurrentItem(position);
                tabLayout.setScrollPosition(position, 0, false);
            }
        });

        // Keyed by the simpleShop id, which by now is the full shop's id.
        ApiWrapper.getSubShopByShopId(simpleShop.getId())
                .subscribe(new Consumer<GetSubShopSerp>() {
                    @Override
                    public void accept(GetSubShopSerp getSubShopSerpResponse) {
                        // An empty result removes every tab, including the ads tab, and hides the
                        // strip; the pager keeps its pages.
                        if (getSubShopSerpResponse.getSerp().getResults().isEmpty()) {
                            tabLayout.removeAllTabs();
                            ViewUtils.setVisible(tabLayout, false);
                        } else if (shop.hasMembership()) {
                            // The tab index must match the adapter: the projects fragment becomes
                            // page 1 after the ads page at 0. A shop without a membership has no
                            // pages, so its tabs stay hidden.
                            tabLayout.addTab(tabLayout.newTab().setText(R.string.shop_detail_projects_tab), 1);
                            adapter.addFragment(ShopProjects.newInstance(simpleShop));
                            // The projects page is shown as soon as it is added, and the indicator
                            // is moved to match it.
                            viewPager.setCurrentItem(1);
                            tabLayout.setScrollPosition(1, 0, false);
                            ViewUtils.setVisible(tabLayout, true);
                        }
                    }
                }, new ErrorHandler());
    }

    /**
     * The logo frame is hidden when images are disabled or no logo is given. Otherwise a cropped
     * LIST-size image is loaded, and tapping it opens the zoom screen with the same base URI and
     * id.
     */
    private void setupLogo(final SimpleShop.Logo logo) {
        final ImageView logoView = rootView.findViewById(R.id.shop_detail_logo);
        final View frameView = rootView.findViewById(R.id.shop_detail_logo_frame);
        if (AppLocale.INSTANCE.isImageLoadingDisabled() || logo == null) {
            frameView.setVisibility(View.GONE);
        } else {
            frameView.setVisibility(View.VISIBLE);
            final String imageUrl = ImageUrlBuilder.of(logo.getBaseUri(), logo.getId()).setCropped(true).build(ImageSize.LIST);
            Glide.with(getContext())
                    .load(imageUrl)
                    .apply(new RequestOptions().fitCenter())
                    .into(logoView);

            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageZoom(logo.getBaseUri(), logo.getId());
                }
            });
        }
    }

    private void setupMemberSince(GetShop shopDetails) {
        TextView memberSince = rootView.findViewById(R.id.shop_detail_member_since);
        if (shopDetails.hasMemberSince()) {
            ViewUtils.setVisible(memberSince, true);
            // Calendar.MONTH is zero-based, so March arrives as 2 and is passed on unchanged. For
            // March 2015 the text gets the month name for 2 and the year "2015"; the day is not
            // shown.
            GregorianCalendar memberSinceDate = DateParser.parse(shopDetails.getPaidMemberSince());
            memberSince.setText(LocalizedText.format(
                    R.string.ad_detail_member_since,
                    "month",
                    DateFormatter.getMonthName(memberSinceDate.get(Calendar.MONTH)),
                    "year",
                    Integer.toString(memberSinceDate.get(Calendar.YEAR))));
        } else {
            ViewUtils.setVisible(memberSince, false);
        }
    }

    /**
     * Binds the full shop over whatever the summary set, then hides the progress view and adds the
     * member-since line. It is called from the fetch callback, or directly from onCreate for a
     * deep link.
     */
    private void bindShop(GetShop shopDetails) {

        final Shop shop = shopDetails.getShop();

        // Rebinds name, tagline, contact and logo from the full shop and makes it the simpleShop
        // field.
        bindSimpleShop(shop);

        setupBanner(shop.getBanner());

        // Hours are skipped for job pages. The open container is only made visible here, so
        // without parsed hours it keeps its layout visibility.
        if (shop.hasBusinessHours() && !shop.isJobPage()) {

            SortedSet<BusinessHour> businessHours = BusinessHours.parse(shop.getBusinessHours());

            if (!businessHours.isEmpty()) {

                View openContainer = rootView.findViewById(R.id.shop_detail_open_container);
                openContainer.setVisibility(View.VISIBLE);

                TextView open = findViewById(R.id.shop_detail_open_status);
                TextView title = findViewById(R.id.shop_detail_open_next_title);

                // The first entry of the sorted set decides the status, the title and the time
                // range.
                BusinessHour first = businessHours.first();
                if (first.isToday()) {
                    // With a membership, today reads as open in green. Without one, the status
                    // says the shop has no ads on the market, in red, whatever the day.
                    open.setText(shopDetails.hasMembership() ? getString(R.string.shop_detail_open) : LocalizedText.format(R.string.shop_no_ads_on_market, "market", getString(R.string.market)));
                    open.setTextColor(shopDetails.hasMembership() ? ContextCompat.getColor(this, R.color.primary_green) : ContextCompat.getColor(this, R.color.danger_danger));
                    title.setText(R.string.shop_detail_open_today);
                } else {
                    open.setText(shopDetails.hasMembership() ? getString(R.string.shop_detail_closed) : LocalizedText.format(R.string.shop_no_ads_on_market, "market", getString(R.string.market)));
                    open.setTextColor(ContextCompat.getColor(this, R.color.danger_danger));

                    // The title names today, tomorrow or the weekday of the first entry.
                    if (first.isTomorrow()) {
                        title.setText(R.string.shop_detail_open_tomorrow);
                    } else {
                        title.setText(LocalizedText.format(R.string.shop_detail_open_weekday,
                                "weekday", getString(first.getWeekdayResId())));
                    }
                }

                final Locale locale = AppLocale.INSTANCE.getLocale();
                // Both times use the localized time pattern and the app locale; a pattern printing
                // hours and minutes gives "09:00 - 17:00".
                String begin = first.getStart().format(LocalizedText.get(R.string.dtf_time_format), locale);
                String separator = String.valueOf(SEPARATOR);
                String end = first.getEnd().format(LocalizedText.get(R.string.dtf_time_format), locale);

                TextView hours = findViewById(R.id.shop_detail_open_next_time);
                hours.setText(begin + " " + separator + " " + end);
            }
        }

        final View addressContainer = rootView.findViewById(R.id.shop_address_container);
        // The container is hidden only when both address and coordinates are missing; with only
        // coordinates, a generic text stands in for the address.
        if (!shop.hasAddress() && !shop.hasCoordinates()) {
            addressContainer.setVisibility(View.GONE);
        } else {

            addressContainer.setVisibility(View.VISIBLE);

            TextView address = addressContainer.findViewById(R.id.shop_detail_address);
            address.setText(shop.hasAddress() ? shop.getAddress() : getResources().getString(R.string.view_shop_details));

            final TextView viewOnMap = addressContainer.findViewById(R.id.shop_detail_show_on_map);

            if (shop.hasCoordinates()) {
                viewOnMap.setVisibility(View.VISIBLE);
                // The map link appears only with coordinates, which openMap reads without a check.
                viewOnMap.setOnClickListener(view -> openMap(shop, view));
            } else {
                viewOnMap.setVisibility(View.GONE);
            }
        }

        final TextView jobProvider = findViewById(R.id.shop_information_website);

        // The website link is used only for job pages that have a website; otherwise it is hidden.
        if (shop.isJobPage() && shop.hasWebsite()) {
            final String website = shop.getWebsite();
            jobProvider.setText(website);
            jobProvider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The website text is parsed exactly as stored, with no scheme added.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
                    } catch (ActivityNotFoundException e) {
                        // A website without a scheme (a plain domain), or no app for links: nothing opens.
                    }
                }
            });
        } else {
            jobProvider.setVisibility(View.GONE);
        }

        final TextView moreDetails = findViewById(R.id.shop_detail_more_details);
        moreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the information screen with the full shop captured at bind time.
                startActivity(ShopInformationActivity.newIntent(ShopDetailActivity.this, shop));
            }
        });

        if (shop.isJobPage()) {
            moreDetails.setText(R.string.shop_detail_more_details_job_page);
        }

        // The progress view is hidden only once the full details are bound, not after the summary.
        rootView.findViewById(R.id.shop_detail_progress).setVisibility(View.GONE);

        setupMemberSince(shopDetails);
    }

    /**
     * Always inserts the ads tab at index 0 so it lines up with page 0. With a membership the ads
     * fragment becomes the adapter's first page and the adapter is attached, but the strip stays
     * hidden until the sub-shop response shows it. Without one, a fragment for inactive shops
     * fills its container, and tabs and pager are hidden.
     */
    private void bindAdsTab(final GetShop shopDetails) {
        final boolean isPremiumMember = shopDetails.isPremiumMember();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.shop_detail_ads_tab), 0);

        if (shopDetails.hasMembership()) {
            adapter.addFragment(AdsFragments.newInstance(shopDetails.getShop(), isPremiumMember));
            viewPager.setAdapter(adapter);

            ViewUtils.setVisible(tabLayout, false);
        } else {
            // commitAllowingStateLoss lets the replacement go through even after the activity
            // state was saved, which can happen because the shop arrives asynchronously.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.inactive_fragment_container, InactiveFragments.newInstance(shopDetails))
                    .commitAllowingStateLoss();

            ViewUtils.setVisibility(View.GONE, tabLayout, viewPager);
        }
    }

    /**
     * Stores the shop in the field before binding, so the listeners set below read it. The
     * job-page title replaces the default title set in onCreate.
     */
    private void bindSimpleShop(final SimpleShop simpleShop) {
        this.simpleShop = simpleShop;

        if (simpleShop.isJobPage()) {
            setTitle(getString(R.string.shop_detail_actionbar_title_job_page));
        }

        ((TextView) rootView.findViewById(R.id.shop_detail_name)).setText(simpleShop.getName());
        ((TextView) rootView.findViewById(R.id.shop_detail_tag_line)).setText(simpleShop.getTagline());

        setupContact(
                simpleShop.getContactCard(),
                simpleShop.getId(),
                simpleShop.getName());

        setupLogo(simpleShop.getLogo());
    }

    private void openImageZoom(final String baseUrl, final String imageKey) {
        startActivity(ImageZoomActivity.createIntent(this, baseUrl, imageKey));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default title, which bindSimpleShop may replace for job pages.
        setTitle(getString(R.string.shop_detail_actionbar_title));

        // The layout must be set before the view lookups below, and these fields must be set
        // before any bind call uses them.
        setContentView(R.layout.activity_shop_detail);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.toolbar_title);

        rootView = findViewById(R.id.collapsing_shop_layout_view);
        tabLayout = findViewById(R.id.shop_detail_tabs);
        viewPager = findViewById(R.id.pager);

        // Bundle.getString returns null when the key is absent, as it is for a deep-link intent.
        final String json = getIntent().getExtras().getString("EXTRA");
        SimpleShop summaryShop = JsonMapper.fromJson(json, SimpleShop.class);

        // Created before binding, because bindAdsTab and setupTabs add fragments to it.
        adapter = new ShopPagerAdapter(getSupportFragmentManager());

        if (summaryShop != null) {
            // The summary is bound at once, so the header shows while the full shop loads.
            bindSimpleShop(summaryShop);

            ApiWrapper.getShop(summaryShop.getId())
                    .subscribe(new Consumer<GetShop>() {
                        @Override
                        public void accept(GetShop shop) {
                            // The response may arrive after the activity has been closed
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())
                                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isFinishing())) {
                                return;
                            }

                            // Stored first because setupTabs reads shopDetails.
                            shopDetails = shop;
                            bindShop(shopDetails);
                            setupTabs();
                        }
                    }, new ErrorHandler() {
                        @Override
                        protected void onCode(int code) {
                            super.onCode(code);
                            // An error code from the request closes the screen after the default
                            // handling.
                            finish();
                        }
                    });

            // The viewed event is tracked only in the summary path, with no actions.
            TrackingEvents.trackShop(TrackingEvents.EventType.SHOP_VIEWED, summaryShop, null);
        } else {

            final String jsonDeepLinking = getIntent().getExtras().getString(
                    "ShopDetailActivityExtrasDeepLinking");
            // Deep-link path: the intent already holds a full shop, so it is bound without a
            // request.
            shopDetails = JsonMapper.fromJson(jsonDeepLinking, GetShop.class);

            if (shopDetails == null || shopDetails.getShop() == null) {
                // Missing or unreadable data, or a response without a shop, shows a message and
                // closes the screen; the return keeps bindShop from running on null.
                new Toast2(this).show(R.string.default_notification_incorrect_information);
                finish();
                return;
            }

            bindShop(shopDetails);
            setupTabs();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fragment_shop_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                Analytics.trackEvent("ShopDetail", "Share");
                EventTracker.trackEvent("ShopDetail", "Share");
                // Shares a URL built from "/shops/" plus the slug; for example, slug "acme-bikes"
                // gives "/shops/acme-bikes", which is passed to KeyboardHelper.buildUrl.
                ShareHelper.share(
                        this,
                        KeyboardHelper.buildUrl(MessageFormat.format("/shops/{0}", simpleShop.getSlug())),
                        LocalizedText.get(R.string.menu_shop_detail_share));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads simpleShop, which onCreate sets in both paths that continue, from the summary or
        // from the deep-linked shop.
        Analytics.trackScreen("ShopDetail",
                AnalyticsParam.slug(simpleShop.getSlug()));
        EventTracker.trackScreen("ShopDetail",
                "Shop Id",
                simpleShop.getId());
        TrackingEvents.trackScreen("ShopDetail");
    }

}
