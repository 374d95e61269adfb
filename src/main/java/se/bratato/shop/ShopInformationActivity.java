/*
 * Shows a shop's details screen from a Shop passed as JSON in the "EXTRA" intent extra, which
 * newIntent writes. onCreate parses it, closes the screen if parsing yields null, stores the shop
 * id, and then fills the opening-hours, address, description, website and contact panels, hiding a
 * panel whose data is absent. Click listeners set up in onCreate open the map app, a phone-number
 * chooser, the contact screen or the suggest-changes screen, and they report the shop id kept in
 * the field.
 */
package se.bratato.shop;

import util.ViewUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.drarato.R;

import i9.AppLocale;
import analytics.AnalyticsParam;
import tracking.Analytics;
import tracking.EventTracker;
import se.bratato.activity.BaseActivity;
import se.bratato.activity.addetail.ChooserDialog;
import se.bratato.json.JsonMapper;
import toast.Toast2;
import localization.LocalizedText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;

import se.bratato.api.models.response.PhoneNumber;
import se.bratato.api.models.response.Shop;
import se.bratato.api.models.response.SimpleShop;
import se.bratato.widget.OpeningHours;

public class ShopInformationActivity extends BaseActivity {

    /**
     * Set in onCreate once the shop parses. Click handlers read it for tracking, and
     * openSuggestChanges shows an error toast instead of navigating while it is still null.
     */
    private String shopId;

    /**
     * The shop travels as JSON under the "EXTRA" key, and onCreate reads it back with the same
     * mapper.
     */
    public static Intent newIntent(Context context, Shop shop) {
        return new Intent(context, ShopInformationActivity.class).putExtra("EXTRA", JsonMapper.toJson(shop));
    }

    private void openMap(final Shop shop, final View view) {
        String encodedShopAddress = "";
        try {
            // A missing address becomes an empty label. Encoding stops spaces and commas in the
            // address from breaking the query string.
            encodedShopAddress = URLEncoder.encode(shop.getAddress() == null ? "" : shop.getAddress(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The geo URI centres on 0,0 and searches for the coordinates. The encoded address in
        // parentheses is the pin label and z=13 is the zoom level, so 59.33,18.06 gives
        // q=59.33,18.06(label).
        final Uri gmmIntentUri = Uri
                .parse(String.format("geo:0,0?q=%s,%s(%s)&z=13", shop.getCoordinates().getLatitude(), shop.getCoordinates().getLongitude(), encodedShopAddress));
        final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricting the intent to the Google Maps package makes resolveActivity return null when
        // that app is absent, so the click then opens nothing rather than throwing. The event is
        // tracked in both cases.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
        }
        Analytics.trackEvent("ShopInformation", "ViewMap");
        EventTracker.trackEvent("ShopInformation", "ViewMap");
    }

    private void openSuggestChanges(final View v) {
        if (shopId != null) {
            final Intent intent = new Intent(this, ShopSuggestChangesActivity.class);
            intent.putExtra("extra_shop_id", shopId);
            startActivity(intent);
        } else {
            new Toast2(this).show(getString(R.string.error_unknown_error));
        }
    }

    private void setupContactCard(final Shop shop) {
        final View contactCallLayout = findViewById(R.id.shop_information_contact_call);
        final View contactEmailLayout = findViewById(R.id.shop_information_contact_email);

        final SimpleShop.ContactCard contactCard = shop.getContactCard();

        // The numbers are copied into plain strings once, here, and the click listener captures
        // them to offer in a chooser titled with the shop name.
        if (contactCard.hasPhoneNumbers()) {
            ViewUtils.setVisible(contactCallLayout, true);
            List<String> phones = new ArrayList<>();
            for (PhoneNumber phoneNumber : contactCard.getPhoneNumbers()) {
                phones.add(phoneNumber.getNumber());
            }

            contactCallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackEvent("ShopInformation", "Call");
                    EventTracker.trackEvent("ShopInformation", "Call", "Shop Id", shopId);

                    ChooserDialog.newInstance(LocalizedText.format(R.string.shop_detail_call_title, "name", shop.getName()), phones)
                            .show(getSupportFragmentManager(), "chooser_dialog");
                }
            });
        } else {
            ViewUtils.setVisible(contactCallLayout, false);
        }

        // The email row opens the in-app contact screen with the shop's id and name, not an email
        // app.
        if (contactCard.hasEmail()) {
            contactEmailLayout.setVisibility(View.VISIBLE);
            contactEmailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackEvent("ShopInformation", "Email");
                    EventTracker.trackEvent("ShopInformation", "Email", "Shop Id", shopId);
                    ContactShopActivity.start(ShopInformationActivity.this, shop.getId(), shop.getName());
                }
            });
        } else {
            contactEmailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_information);

        setTitle(getString(R.string.shop_information_actionbar_title));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.toolbar_title);

        // This reads back the JSON that newIntent wrote. A null result from the mapper ends the
        // activity before any view is filled or shopId is set.
        final String shopJson = getIntent().getExtras().getString("EXTRA");
        final Shop shop = JsonMapper.fromJson(shopJson, Shop.class);

        if (shop == null) {
            finish();
            return;
        }
        shopId = shop.getId();

        Analytics.trackScreen("ShopInformation", AnalyticsParam.slug(shop.getSlug()));
        EventTracker.trackScreen("ShopInformation", "Shop Id", shop.getId());

        // Set opening hours
        if (!shop.hasBusinessHours() || shop.isJobPage()) {
            findViewById(R.id.shop_information_opening_hours_panel).setVisibility(View.GONE);
        } else {
            final OpeningHours openingHours = findViewById(R.id.shop_information_opening_hours);
            // The parsed hours can still be empty, so the panel is hidden in that case too, as it
            // is for job pages and shops without hours.
            final SortedSet<BusinessHour> businessHours = BusinessHours.parse(shop.getBusinessHours());

            if (businessHours.isEmpty()) {
                findViewById(R.id.shop_information_opening_hours_panel).setVisibility(View.GONE);
            } else {
                Locale locale = AppLocale.INSTANCE.getLocale();
                openingHours.setLocale(locale);
                for (BusinessHour each : businessHours) {
                    String formattedStartTime = each.getStart().format(LocalizedText.get(R.string.dtf_time_format), locale);
                    String formattedEndTime = each.getEnd().format(LocalizedText.get(R.string.dtf_time_format), locale);
                    // Calendar numbers days from 1 (Sunday) to 7 (Saturday), so subtracting one
                    // gives indexes 0 to 6 into Day.values(). Monday, 2, maps to index 1, which
                    // requires Day to be declared Sunday first.
                    OpeningHours.Day day = OpeningHours.Day.values()[each.getStart().get(Calendar.DAY_OF_WEEK) - 1];
                    openingHours.setHours(day, formattedStartTime, formattedEndTime, each.isToday());
                }
            }
        }

        // Set address panel
        if (shop.hasAddress() || shop.hasCoordinates()) {
            // The panel shows when either field exists, and each row inside it is then shown or
            // hidden separately. A shop with only coordinates therefore gets the map link without
            // an address line.
            findViewById(R.id.shop_information_address_panel).setVisibility(View.VISIBLE);
            if (shop.hasAddress()) {
                ((TextView)findViewById(R.id.shop_information_address)).setText(shop.getAddress());
            } else {
                findViewById(R.id.shop_information_address).setVisibility(View.GONE);
            }

            final TextView showOnMapView = findViewById(R.id.shop_information_show_on_map);
            if (shop.hasCoordinates()) {
                showOnMapView.setVisibility(View.VISIBLE);
                showOnMapView.setOnClickListener(v -> openMap(shop, v));
            } else {
                showOnMapView.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.shop_information_address_panel).setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.shop_information_description)).setText(shop.getDescription());

        if (shop.hasWebsite()) {
            final TextView websiteTextView = findViewById(R.id.shop_information_website);
            // The raw website string is used both as the displayed text and as the link target.
            final String website = shop.getWebsite();
            websiteTextView.setText(website);
            websiteTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
                    } catch (ActivityNotFoundException e) {
                        // A website without a scheme (a plain domain), or no app for links: nothing opens.
                    }
                }
            });
        } else {
            findViewById(R.id.shop_information_website_panel).setVisibility(View.GONE);
        }

        // Job pages get their own title and no contact panel, so setupContactCard is never called
        // for them.
        if (shop.isJobPage()) {
            setTitle(getString(R.string.shop_information_actionbar_title_job_page));
            findViewById(R.id.shop_information_contact_panel).setVisibility(View.GONE);
        } else {
            setupContactCard(shop);
        }

        // The suggest-changes link is set up for every page type.
        findViewById(R.id.shop_information_suggest_changes).setOnClickListener(v -> openSuggestChanges(v));
    }
}
