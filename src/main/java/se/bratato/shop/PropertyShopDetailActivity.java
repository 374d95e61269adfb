/*
 * Shows the detail screen of a property development sub shop: header, image pager, facilities,
 * about text, developer stats and description, a location map, and available units grouped by the
 * numeric value of the sub shop's first filterable ad property. onCreate takes one of two paths. A
 * JSON ShopContext under "extras" holds a summary sub shop and its shop; the header is bound at
 * once, then the full sub shop and the shop are requested. Failing that, a deep-link bundle
 * holding a full sub shop response is bound at once, and only the shop is requested. bindSubShop
 * then requests the sub shop's ads for the units section. The fields subShop, fullSubShop and shop
 * are filled at different times, and the contact buttons, sharing and screen tracking read them
 * later.
 */
package se.bratato.shop;

import a9.LocationMapFragment;

import util.DateFormats;
import util.KeyboardHelper;
import util.ImageGallery;
import aa.ShareHelper;
import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.drarato.R;

import images.ImageSize;
import images.ImageUrlBuilder;

import location.LocationItem;
import location.LocationRepository;

import i9.AppLocale;

import tracking.Analytics;
import analytics.AnalyticsClient;
import analytics.AnalyticsParam;
import tracking.EventTracker;
import tracking.TrackingEvents;

import org.apache.commons.lang3.StringUtils;

import dialogs.SubShopCallDialog;

import w9.ShopContext;

import localization.LocalizedText;

import z9.DateFormatter;
import z9.DateParser;

import io.reactivex.functions.Consumer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import se.bratato.BratatoApplication;
import se.bratato.activity.BaseActivity;
import se.bratato.activity.ImageZoomActivity;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.activity.addetail.ImagePagerAdapter;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.Coordinates;
import se.bratato.api.models.response.GetSerp;
import se.bratato.api.models.response.GetShop;
import se.bratato.api.models.response.GetSubShop;
import se.bratato.api.models.response.PhoneNumber;
import se.bratato.api.models.response.Serp;
import se.bratato.api.models.response.Shop;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.api.models.response.SimpleShop;
import se.bratato.api.models.response.SimpleSubShop;
import se.bratato.api.models.response.SubShop;
import se.bratato.json.JsonMapper;
import se.bratato.widget.AdItemView;

/**
 * Bound views are kept in fields so that network callbacks running after onCreate has returned can
 * still fill them.
 */
public class PropertyShopDetailActivity extends BaseActivity {
    private View headerView;
    private TextView imageCounter;
    private TextView requestPriceView;
    private View imagesPagerContainer;
    private ViewPager imagesPager;
    private View contactContainer;
    private LinearLayout featureList;
    private ScrollView scrollView;
    private LinearLayout availableUnitContainer;
    private LinearLayout moreFeatureContainer;
    private View featureContainerView;
    private View aboutContainer;
    private View informationContainer;
    private View developerAboutContainer;

    /**
     * Full sub shop data. On the extras path it is set only when the sub shop request succeeds; on
     * the deep-link path it is set before anything is bound. bindAvailableUnits reads its
     * filterable properties.
     */
    private SubShop fullSubShop;
    /**
     * Summary sub shop, which supplies the id and slug for tracking, sharing and the call dialog.
     * On the deep-link path it is the same object as fullSubShop.
     */
    private SimpleSubShop subShop;
    /**
     * Null until loadShop succeeds; the contact handlers check for null before reading the email.
     */
    private Shop shop;
    /**
     * Built in bindSubShop from the full sub shop's images, and left null when there are none.
     */
    private ImageGallery imageSet;

    /**
     * Builds the deep-link intent. The response is stored as a bundle under the key that onCreate
     * falls back to when no extras JSON parses.
     */
    public static Intent createSubShopIntent(Context context, GetSubShop deeplinkingData) {
        return new Intent(context, PropertyShopDetailActivity.class)
                .putExtra("PropertyShopDetailActivityExtrasDeepLinking", JsonMapper.toBundle(deeplinkingData));
    }

    /**
     * Builds the normal intent. The context is serialized to JSON under "extras", which onCreate
     * reads first.
     */
    public static Intent createExtrasIntent(Context context, ShopContext extras) {
        return new Intent(context, PropertyShopDetailActivity.class)
                .putExtra("extras", JsonMapper.toJson(extras));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.shop_property_title);
        setContentView(R.layout.activity_property_shop_detail);

        // Every view is looked up before either path binds data, because each bind method,
        // including those run later from network callbacks, uses these fields.
        contactContainer = findViewById(R.id.shop_property_contact_container);
        scrollView = findViewById(R.id.shop_property_scroll_view);
        headerView = findViewById(R.id.shop_property_header_view);
        requestPriceView = findViewById(R.id.shop_property_request_price);
        imagesPagerContainer = findViewById(R.id.shop_property_images_pager_container);
        imagesPager = findViewById(R.id.shop_property_images_pager);
        imageCounter = findViewById(R.id.shop_property_image_counter);
        informationContainer = findViewById(R.id.shop_property_information_container);
        featureContainerView = findViewById(R.id.shop_property_feature_container_view);
        featureList = findViewById(R.id.shop_property_feature_container);
        moreFeatureContainer = findViewById(R.id.shop_property_more_feature_container);
        aboutContainer = findViewById(R.id.shop_property_about_container);
        availableUnitContainer = findViewById(R.id.shop_property_available_unit_container);
        developerAboutContainer = findViewById(R.id.shop_property_about_developer_container);

        // getExtras() is dereferenced here, so the intent needs an extras bundle on both paths. A
        // null parse result sends control to the deep-link branch.
        ShopContext extras = JsonMapper.fromJson(getIntent().getExtras().getString("extras"), ShopContext.class);
        if (extras != null) {
            subShop = extras.getSubShop();
            // Only the header is bound from the summary. Images, features, about text, stats,
            // location and units wait for the full sub shop.
            bindSubShopInfo(subShop);
            bindDeveloperName(extras.getShop());
            bindContactButtons(extras.getShop());
            if (extras.getShop().hasLogo()) {
                bindLogo(extras.getShop().getLogo());
            }

            // The callback assigns fullSubShop before calling bindSubShop. This order matters
            // because bindAvailableUnits, reached later from the ads request, reads fullSubShop.
            ApiWrapper.getSubShop(subShop.getId()).subscribe(new Consumer<GetSubShop>() {
                @Override
                public void accept(GetSubShop subShopResponse) {
                    fullSubShop = subShopResponse.getSubShop();
                    bindSubShop(fullSubShop);
                }
            }, new ErrorHandler());

            // The shop is assigned only in this request's callback. The developer description and
            // the email passed by both contact buttons read it from there; until then, or if the
            // request fails, the buttons pass no email.
            loadShop(subShop.getShopId());

        } else {
            Bundle deepLinkingBundle = getIntent().getBundleExtra("PropertyShopDetailActivityExtrasDeepLinking");
            GetSubShop deeplinkingResponse = JsonMapper.fromBundle(deepLinkingBundle, GetSubShop.class);
            // When neither the extras nor the deep-link data parse, nothing is bound and no
            // request is made.
            if (deeplinkingResponse != null) {
                fullSubShop = deeplinkingResponse.getSubShop();
                // subShop must be set on both paths, because onResume, startDeveloperCall and share
                // read its id and slug. Here the full sub shop serves as both.
                subShop = fullSubShop;
                // The deep-link data already carries the full sub shop and its shop, so every
                // section is bound immediately and only the shop's description needs a request.
                bindContactButtons(fullSubShop.getShop());
                if (fullSubShop.getShop().hasLogo()) {
                    bindLogo(fullSubShop.getShop().getLogo());
                }
                bindSubShop(fullSubShop);
                bindDeveloperName(fullSubShop.getShop());
                loadShop(fullSubShop.getShopId());

            }
        }
    }

    /**
     * Requests the full shop. On success it stores the shop in the shared field, where later
     * clicks on the contact buttons look for the email, and then fills the developer description.
     */
    private void loadShop(String shopId) {
        ApiWrapper.getShop(shopId).subscribe(new Consumer<GetShop>() {
            @Override
            public void accept(GetShop shopResponse) {
                shop = shopResponse.getShop();
                bindDeveloperDescription(shop);
            }
        }, new ErrorHandler());

    }

    /**
     * Same call as callDeveloperFromCall; this is the entry point for the request-price button.
     */
    private void callDeveloperFromRequest(List<String> phoneNumbers, View view) {
        startDeveloperCall(phoneNumbers, shop == null ? null : shop.getContactCard().getEmail());
    }

    /**
     * The shop field is read when the button is clicked, not when it is bound, so a shop loaded
     * after binding still supplies its contact email. The view argument is not used.
     */
    private void callDeveloperFromCall(List<String> phoneNumbers, View view) {
        startDeveloperCall(phoneNumbers, shop == null ? null : shop.getContactCard().getEmail());
    }

    /**
     * Fills the project count and, when an establishment date exists, the years of experience.
     * Each span runs from 0 to the length of the inserted value. For example, a count of 12 bolds
     * and enlarges the first two characters, so the emphasis lands on the number when the
     * localized template begins with it.
     */
    private void bindDeveloperStats(SimpleSubShop.Information information) {
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan largerSize = new RelativeSizeSpan(1.33f);

        String subText = LocalizedText.format(R.string.shop_property_total_projects, "total_projects", information.getTotalProjects().toString());
        SpannableStringBuilder span = new SpannableStringBuilder(subText);
        span.setSpan(bold, 0, information.getTotalProjects().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(largerSize, 0, information.getTotalProjects().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) developerAboutContainer.findViewById(R.id.shop_property_about_developer_projects)).setText(span);
        TextView establishedTextView = developerAboutContainer.findViewById(R.id.shop_property_about_developer_experience);
        // Without an establishment date the experience line is hidden rather than shown with
        // placeholder text.
        if (information.hasEstablishmentDate()) {
            // The parsed date becomes an elapsed-years string, which is both inserted into the
            // template and used as the span length.
            String dateString = DateFormatter.formatElapsedYears(DateParser.parse(information.getEstablishmentDate()));
            subText = LocalizedText.format(R.string.shop_property_total_experience, "total_years", dateString);
            span = new SpannableStringBuilder(subText);
            span.setSpan(bold, 0, dateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(largerSize, 0, dateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            establishedTextView.setText(span);
        } else {
            ViewUtils.setVisible(establishedTextView, false);
        }
    }

    /**
     * Hands the about text to the shared expandable-text helper, along with the scroll view, the
     * container, the text, divider and see-more views, and fixed settings and labels.
     */
    private void bindAboutText(String aboutText) {
        TextView aboutTextView = aboutContainer.findViewById(R.id.shop_property_description);
        View seeMoreDividerView = aboutContainer.findViewById(R.id.shop_property_about_see_more_divider);
        TextView seeMoreTextView = aboutContainer.findViewById(R.id.shop_property_about_see_more);

        KeyboardHelper.setupExpandableText(this.scrollView, this.aboutContainer, aboutTextView, seeMoreDividerView,
                seeMoreTextView, aboutText, 6,
                1500, "PropertyShopDetail", "PropertyShopAbout");
    }

    /* groups the ads by the value of the sub shop's first filterable property (beds), sorted ascending */
    private void bindAvailableUnits(final Serp serp) {
        // A TreeMap keeps its keys in ascending order, so sections are added from the lowest value
        // up. Ads with values 3, 1 and 2 produce sections 1, 2, 3.
        final Map<Integer, List<SimpleAd>> adsMap = new TreeMap<>();

        // Without a filterable property there is no key to group by, so the units section is left
        // as the layout set it.
        if (!fullSubShop.hasAdFilterableProperty()) {
            return;
        }

        for (SimpleAd ad : serp.getResults()) {
            for (SimpleAd.PropertyItem item : ad.getProperties()) {
                // Only the first filterable property is compared. An ad with several matching
                // property items is added once per match.
                if (item.hasKey() && item.getKey().equals(fullSubShop.getAdFilterableProperties().get(0))) {
                    // A plus sign is stripped before parsing, so "4+" and "4" fall into the same
                    // group, 4.
                    Integer bedroomKey = Integer.parseInt(item.getValue().replace("+", ""));

                    if (adsMap.containsKey(bedroomKey)) {
                        adsMap.get(bedroomKey).add(ad);
                    } else {
                        List<SimpleAd> list = new ArrayList<>();
                        list.add(ad);
                        adsMap.put(bedroomKey, list);
                    }
                }
            }
        }

        // When no ad carries the property, the map is empty and the whole section is hidden.
        if (!adsMap.isEmpty()) {
            ViewUtils.setVisible(availableUnitContainer, true);
            LayoutInflater inflater = LayoutInflater.from(this);

            for (final Integer bedroomKey : adsMap.keySet()) {
                final List<SimpleAd> ads = adsMap.get(bedroomKey);
                final LinearLayout adLayoutContainer = (LinearLayout) inflater.inflate(R.layout.property_ads_container,
                        availableUnitContainer, false);

                // The group key also serves as the plural quantity, which selects the matching
                // title form.
                final String adTitle = LocalizedText.getQuantityString(R.plurals.shop_property_ad_beds, bedroomKey);
                final TextView adTitleView = adLayoutContainer.findViewById(R.id.property_ad_title);
                adTitleView.setText(adTitle);

                availableUnitContainer.addView(adLayoutContainer);

                // At most three ads are shown inline per group. For example, five ads show three
                // rows plus a see-more button that opens all five.
                boolean moreAds = ads.size() > 3;
                int adsCount = moreAds ? 3 : ads.size();

                for (int i = 0; i < adsCount; i++) {
                    final View separator = inflater.inflate(R.layout.view_separator, adLayoutContainer, false);
                    final AdItemView adLayout = new AdItemView(this);
                    final SimpleAd ad = ads.get(i);
                    // The loop index is copied into a final local so that the click listener can
                    // capture it.
                    final int finalIndex = i;

                    adLayout.bindAd(ad, false, false, false, false, false, true);
                    adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The detail screen receives the whole group list and this row's
                            // index, so it opens on this ad within its group.
                            startActivity(AdDetailActivity.createIntent(PropertyShopDetailActivity.this, ads, finalIndex));
                            Analytics.trackEvent("PropertyShopDetail", "PropertyShopViewAd");
                            EventTracker.trackEvent("PropertyShopDetail", "PropertyShopViewAd");
                        }

                    });

                    // A separator is added before each row, and another after the loop, so every
                    // inline ad sits between two separators.
                    adLayoutContainer.addView(separator);
                    adLayoutContainer.addView(adLayout);
                }

                // separator below the listed ads
                adLayoutContainer.addView(inflater.inflate(R.layout.view_separator, adLayoutContainer, false));

                if (moreAds) {
                    final View seeMoreButton = inflater.inflate(R.layout.see_more, adLayoutContainer, false);
                    seeMoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The list screen receives every ad in the group, not only the three
                            // shown, together with the group title.
                            startActivity(PropertyShopAdsActivity.createIntent(PropertyShopDetailActivity.this, fullSubShop, ads, adTitle));
                            Analytics.trackEvent("PropertyShopDetail", "PropertyShopMoreAds");
                            EventTracker.trackEvent("PropertyShopDetail", "PropertyShopMoreAds");
                        }

                    });
                    View seeMoreSeparator = inflater.inflate(R.layout.view_separator, adLayoutContainer, false);

                    adLayoutContainer.addView(seeMoreButton);
                    adLayoutContainer.addView(seeMoreSeparator);
                }
            }

        } else {
            ViewUtils.setVisible(availableUnitContainer, false);
        }
    }

    /**
     * Both contact buttons end here. The call is logged through three trackers, then the dialog
     * opens for the current sub shop with only the first phone number, or null when the contact
     * card has none, and the email, which may be null.
     */
    private void startDeveloperCall(List<String> phoneNumbers, String email) {
        Analytics.trackEvent("PropertyShopDetail", "Call");

        EventTracker.trackEvent("PropertyShopDetail", "Contact Developer",
                "Sub Shop Id", subShop.getId()
        );
        new AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.NEW_DEVELOPMENT_CALL);

        new SubShopCallDialog(getActivity()).show(subShop, phoneNumbers.isEmpty() ? null : phoneNumbers.get(0), email);
    }

    /**
     * Every phone number on the contact card goes into one list, built once at bind time, which
     * both click listeners share.
     */
    private void bindContactButtons(SimpleShop shop) {
        View callSubShopView = contactContainer.findViewById(R.id.shop_property_contact_call);
        // The call button is made visible even when the contact card lists no numbers; in that
        // case the dialog receives a null number.
        ViewUtils.setVisible(callSubShopView, true);
        final List<String> phones = new ArrayList<>();

        for (PhoneNumber phoneNumber : shop.getContactCard().getPhoneNumbers()) {
            phones.add(phoneNumber.getNumber());
        }

        callSubShopView.setOnClickListener(view -> callDeveloperFromCall(phones, view));

        // the request price button starts the same developer call
        requestPriceView.setOnClickListener(view -> callDeveloperFromRequest(phones, view));
    }

    /**
     * Shows up to seven facilities directly and moves the rest into a collapsible container behind
     * a see-more toggle.
     */
    private void bindFeatures(List<SimpleSubShop.Facility> facilities) {
        if (facilities == null || facilities.isEmpty()) {
            ViewUtils.setVisible(featureContainerView, false);
            return;
        }

        final View divider = featureContainerView.findViewById(R.id.shop_property_feature_see_more_divider);
        final TextView textView = featureContainerView.findViewById(R.id.shop_property_feature_see_more);
        int index = 0;

        for (SimpleSubShop.Facility item : facilities) {
            // Null entries are skipped before counting, so they take none of the seven visible
            // slots.
            if (item == null)
                continue;
            // After this increment index is one-based. Entries 1 to 7 go to the visible list; with
            // 10 facilities, entries 8 to 10 go to the hidden container.
            index++;

            TextView text = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_feature, featureList, false);
            // getResId returns a string resource id, so the label is resolved from resources.
            text.setText(item.getResId());

            if (index <= 7) {
                featureList.addView(text);
            } else {
                moreFeatureContainer.addView(text);
            }
        }

        // Show "see more" and dividers only when more than 7 features are available.
        if (index > 7) {
            // This branch is taken only when the hidden container holds at least one feature.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle works from the container's current visibility: GONE means expand,
                    // and any other state means collapse.
                    boolean expand = moreFeatureContainer.getVisibility() == View.GONE;

                    ViewUtils.setVisible(moreFeatureContainer, expand);

                    textView.setText(LocalizedText.get(expand
                                    ? R.string.ad_detail_see_less
                                    : R.string.ad_detail_see_more)
                    );

                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0,
                            expand
                                    ? R.drawable.icon_arrow_up_green
                                    : R.drawable.icon_arrow_down_green,
                            0);

                    // Scroll to start of feature list if the gone from expanded state to collapsed state.
                    if (!expand) {
                        // Posting delays the scroll until after the collapse has been laid out, so
                        // the target top is measured on the new layout.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, featureContainerView.getTop());
                            }
                        });
                    } else {
                        Analytics.trackEvent("PropertyShopDetail", "PropertyShopFeatures");
                        EventTracker.trackEvent("PropertyShopDetail", "PropertyShopFeatures");
                    }
                }
            });
        } else {
            // With seven or fewer features, the extra container, its divider and the toggle are
            // all hidden.
            ViewUtils.setVisibility(View.GONE, moreFeatureContainer, divider, textView);
        }
    }

    private void bindImages(final ImageGallery imageGallery) {
        // A null gallery, or one without images, hides the whole pager container.
        if (imageGallery == null || !imageGallery.hasImages()) {
            ViewUtils.setVisible(imagesPagerContainer, false);
            return;
        }

        // The app locale formats the counter so that its digits match the app language.
        final Locale locale = AppLocale.INSTANCE.getLocale();

        // Two pages on each side of the current page are kept alive.
        imagesPager.setOffscreenPageLimit(2);

        ImagePagerAdapter adapter = new ImagePagerAdapter(
                getSupportFragmentManager(),
                imageGallery.getImageIds(),
                imageGallery.getBaseUri());
        imagesPager.setAdapter(adapter);
        // The counter appears only when there is more than one image.
        ViewUtils.setVisible(imageCounter, imageGallery.getImageIds().size() > 1);

        if (imageGallery.getImageIds().size() > 1) {
            // The first text uses the pager's current item plus one; with five images the counter
            // starts at "1 / 5".
            imageCounter.setText(String.format(locale, "%d / %d", imagesPager.getCurrentItem() + 1,
                    imageGallery.getImageIds().size()));

            imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // not implemented.
                }

                @Override
                public void onPageSelected(int position) {
                    // position is zero-based, so selecting the third page shows "3 / 5".
                    imageCounter.setText(String.format(locale, "%d / %d", position + 1, imageGallery.getImageIds().size()));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // not implemented.
                }

            });
        }

    }

    private void bindLocation(String shopName, String address, Coordinates coordinates) {
        // There are three outcomes. No address and no coordinates hide the whole location panel.
        // An address without coordinates shows the text and hides the map. Coordinates also add a
        // map fragment.
        if (StringUtils.isEmpty(address) && coordinates == null) {
            ViewUtils.setVisible(scrollView.findViewById(R.id.shop_property_location_panel), false);
            return;
        }

        TextView addressView = scrollView.findViewById(R.id.shop_property_address);
        addressView.setText(address);

        if (coordinates == null) {
            ViewUtils.setVisible(scrollView.findViewById(R.id.shop_property_map), false);
            return;
        }
        // Map.
        Fragment map = LocationMapFragment.newInstance(coordinates, shopName, true);
        // This can run from the sub shop network callback after the activity has saved its state.
        // commitAllowingStateLoss avoids the exception a plain commit throws in that case.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.shop_property_map, map)
                .commitAllowingStateLoss();
    }

    private void bindLogo(final SimpleShop.Logo logo) {
        // The view is looked up before the null check, but a null logo leaves it without an image
        // or click listener.
        final ImageView logoView = headerView.findViewById(R.id.shop_property_logo);
        if (logo == null) {
            return;
        }

        // The URL is built from the logo's base URI and id as a cropped list-size image, then
        // scaled with fitCenter inside the view.
        Glide.with(getContext()).load(ImageUrlBuilder.of(logo.getBaseUri(), logo.getId())
                .setCropped(true)
                .build(ImageSize.LIST))
                .apply(new RequestOptions().fitCenter())
                .into(logoView);

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the logo opens the zoom screen with the same base URI and id used for
                // loading.
                startActivity(ImageZoomActivity.createIntent(PropertyShopDetailActivity.this, logo.getBaseUri(), logo.getId()));
            }
        });
    }

    /**
     * Called only from loadShop's success callback. It uses the same expandable-text setup as the
     * about text, applied to the shop's description.
     */
    private void bindDeveloperDescription(Shop shop) {
        final TextView description = developerAboutContainer.findViewById(R.id.shop_property_developer_description);
        final View divider = developerAboutContainer.findViewById(R.id.shop_property_developer_description_divider);
        final TextView seeMore = developerAboutContainer.findViewById(R.id.shop_property_developer_description_see_more);

        KeyboardHelper.setupExpandableText(this.scrollView, this.developerAboutContainer, description, divider, seeMore,
                shop.getDescription(), 6, 1500,
                "PropertyShopDetail", "PropertyShopDeveloperInfo");
    }

    private void bindDeveloperName(SimpleShop shop) {
        if (shop == null) {
            return;
        }

        // The span range comes from where the name occurs in the formatted sentence; a four-letter
        // name at index 3 gives 3 to 7. Bold and the dark primary color therefore follow the name
        // wherever the translation places it.
        final String description = LocalizedText.format(R.string.shop_property_by_developer, "property_developer", shop.getName());
        final int start = description.indexOf(shop.getName());
        final int end = start + shop.getName().length();
        final SpannableString text = new SpannableString(description);

        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_dark)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView developerName = headerView.findViewById(R.id.shop_property_by_developer);

        developerName.setText(text);
    }

    /**
     * Fills the header and the information block. On the extras path it runs first with the
     * summary and again from bindSubShop with the full sub shop, so the second call overwrites the
     * first.
     */
    private void bindSubShopInfo(SimpleSubShop subShopData) {
        final TextView name = headerView.findViewById(R.id.shop_property_name_title_text);
        final TextView location = headerView.findViewById(R.id.shop_property_location_text);
        name.setText(subShopData.getName());

        if (subShopData.getLocation() != null) {
            // The location id is resolved through the repository. The text is the node's name,
            // followed by a comma and its parent's name when a parent exists.
            LocationItem.LocationNode node = LocationRepository.INSTANCE.getLocation(subShopData.getLocation().getId());
            String text = node.getName() + (node.getParent() != null ? ", " + node.getParent().getName() : "");
            location.setText(text);
        }

        // Without information, the price, floors, units and possession views keep whatever the
        // layout or an earlier call set.
        if (subShopData.hasInformation()) {
            SimpleSubShop.Information information = subShopData.getInformation();

            final Locale locale = AppLocale.INSTANCE.getLocale();
            final StyleSpan bold = new StyleSpan(Typeface.BOLD);
            final RelativeSizeSpan largerSize = new RelativeSizeSpan(1.33f);
            final TextView price = headerView.findViewById(R.id.shop_property_price);
            // With a base price, the price line is shown and the request-price button hidden.
            // Without one, the button is shown and the price hidden.
            if (information.hasBasePrice()) {
                // The amount is grouped by the app locale; 2500000 becomes 2,500,000 in an English
                // locale, prefixed by the currency and a space. Only this value is bolded inside
                // the "onwards" sentence.
                String priceValue = information.getBasePrice().getCurrency()
                        + " " + NumberFormat.getNumberInstance(locale).format(information.getBasePrice().getAmount());

                String finalValue = LocalizedText.format(R.string.shop_property_price_onwards, "price", priceValue);
                SpannableStringBuilder builder = new SpannableStringBuilder(finalValue);
                builder.setSpan(bold, 0, priceValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setText(builder);
                ViewUtils.setVisible(requestPriceView, false);
                ViewUtils.setVisible(price, true);
            } else {
                ViewUtils.setVisible(requestPriceView, true);
                ViewUtils.setVisible(price, false);
            }

            final TextView floor = informationContainer.findViewById(R.id.shop_property_flr_number);
            // Floors and units both bold and enlarge the inserted value inside their localized
            // sentences, with span lengths equal to that value's length.
            String floorValue = String.format(locale, "%s", information.getFloors().toString());
            SpannableStringBuilder span = new SpannableStringBuilder(LocalizedText.format(R.string.shop_property_floors, "number", floorValue));
            span.setSpan(bold, 0, floorValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(largerSize, 0, floorValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            floor.setText(span);

            final TextView unitPriceTextView = informationContainer.findViewById(R.id.shop_property_minimum_unit_price);
            if (information.hasUnitPrice()) {
                String unitPriceValue = information.getUnitPrice().getCurrency() + " " + NumberFormat.getNumberInstance(locale).format(information.getUnitPrice().getAmount());
                // When the unit is empty the text is just the price; otherwise the price and unit
                // go into the per-unit template. In both cases the spans cover only the price
                // part.
                String unitPriceText = StringUtils.isEmpty(information.getUnitPrice().getUnit())
                        ? unitPriceValue
                        : LocalizedText.format(R.string.shop_property_minimum_per_unit, "price", unitPriceValue, "per_unit", information.getUnitPrice().getUnit());

                span = new SpannableStringBuilder(unitPriceText);
                span.setSpan(bold, 0, unitPriceValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(largerSize, 0, unitPriceValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                unitPriceTextView.setText(span);
            } else {
                ViewUtils.setVisible(unitPriceTextView, false);
            }


            final TextView unitTextView = informationContainer.findViewById(R.id.shop_property_units);
            String unitValue = String.format(locale, "%s", information.getUnits());
            span = new SpannableStringBuilder(LocalizedText.format(R.string.shop_property_units, "number", unitValue));
            span.setSpan(bold, 0, unitValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(largerSize, 0, unitValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            unitTextView.setText(span);

            final TextView dateTextView = informationContainer.findViewById(R.id.shop_property_possession_date);
            if (information.hasPossessionDate()) {
                // The stored year-month-day date is reformatted to abbreviated month and year
                // before insertion.
                String possessionValue = DateFormats.convert("yyyy-MM-dd", "MMM yyyy", information.getPossessionDate());

                span = new SpannableStringBuilder(LocalizedText.format(R.string.shop_property_possession, "date", possessionValue));
                span.setSpan(bold, 0, possessionValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(largerSize, 0, possessionValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                dateTextView.setText(span);
            } else {
                // A missing possession date still shows the sentence, with a dash placeholder in
                // place of the date.
                dateTextView.setText(LocalizedText.format(R.string.shop_property_possession, "date", "- -"));
            }
        }
    }

    /**
     * Binds every section that needs the full sub shop, then requests its ads for the units
     * section. Both callers assign fullSubShop before calling this, and bindAvailableUnits depends
     * on that.
     */
    private void bindSubShop(SubShop subShop) {
        bindSubShopInfo(subShop);
        SimpleSubShop.Information information = subShop.getInformation();

        // Without images, imageSet stays unset and the pager keeps its layout state.
        if (information.hasImages()) {
            imageSet = new ImageGallery(information.getImages().getIds(), subShop.getInformation().getImages().getBaseUri());
            bindImages(imageSet);
        }

        if (information.hasFacilities()) {
            bindFeatures(information.getFacilities());
        } else {
            ViewUtils.setVisible(featureContainerView, false);
        }

        if (information.hasAbout()) {
            bindAboutText(information.getAbout());
        } else {
            ViewUtils.setVisible(aboutContainer, false);
        }

        bindDeveloperStats(information);
        bindLocation(subShop.getName(), subShop.getAddress(), subShop.getCoordinates());

        ApiWrapper.getSubShopAds(subShop.getId()).subscribe(new Consumer<GetSerp>() {
            @Override
            public void accept(GetSerp serpResponse) {
                // The ads can arrive after the user has left. The callback checks isDestroyed on
                // API 17 and later, where that method exists, or isFinishing on older versions,
                // and skips binding in either case.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isFinishing())) {
                    return;
                }
                bindAvailableUnits(serpResponse.getSerp());
            }
        }, new ErrorHandler());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the shop-details menu, which contains the share action handled below.
        getMenuInflater().inflate(R.menu.menu_fragment_shop_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Analytics.trackEvent("PropertyShopDetail", "Share");
            EventTracker.trackEvent("PropertyShopDetail", "Share");
            // subShop is set on both paths before any request returns (on the extras path
            // fullSubShop only once the sub shop request succeeds), so the slug comes from it.
            String shareUrl = KeyboardHelper.buildUrl("/new_projects/" + subShop.getSlug());
            ShareHelper.share(this, shareUrl, LocalizedText.get(R.string.menu_shop_detail_share));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen tracking reads the slug and id from subShop, so it relies on onCreate having set
        // that field on one of its two paths.
        Analytics.trackScreen("PropertyShopDetail", AnalyticsParam.slug(subShop.getSlug()));
        EventTracker.trackScreen("PropertyShopDetail", "Sub Shop ID", subShop.getId());
        TrackingEvents.trackScreen("PropertyShopDetail");
    }
}
