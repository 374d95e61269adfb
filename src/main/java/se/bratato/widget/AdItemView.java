/*
 * Renders one ad as a list row. init inflates the layout and caches every child view, then bind or
 * bindAd sets text, colors, visibility, padding and background from a SimpleAd according to the
 * caller's display flags. Each branch in bindAd sets its views to both visible and hidden states,
 * and the price color, padding and background are reset at the start of their sections, so binding
 * a second ad to the same view keeps nothing from the first. Statistics are bound last because
 * they can hide the row divider that the promotion section has just set.
 */
package se.bratato.widget;

import aa.CategoryChecks;
import util.KeyboardHelper;
import util.MemberBadge;
import util.ViewUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarato.R;

import i9.AppLocale;
import org.apache.commons.lang3.StringUtils;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import localization.LocalizedText;
import z9.DateFormatter;
import z9.DateParser;

import images.ImageSize;
import images.ImageUrlBuilder;
import com.bumptech.glide.request.RequestOptions;

import se.bratato.api.models.response.SimpleAd;

public class AdItemView extends RelativeLayout {

    private TextView price;
    private TextView discount;
    private TextView time;
    private TextView locationCategory;
    private TextView title;
    private TextView companyName;
    private TextView authorized;
    private TextView verified;
    private TextView freeDelivery;
    /**
     * Holds the price text colors as inflated from the layout, so bindAd can restore them after a
     * job ad has turned the price blue.
     */
    private ColorStateList priceColors;
    private ImageView featuredAd;
    private ImageView photo;
    private ImageView member;
    private View topAd;
    private View featuredBadge;
    private View divider;
    private View doorStep;

    public AdItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public AdItemView(final Context context) {
        super(context);

        init(context);
    }

    /**
     * Both constructors call this. The 12/8 gap padding set here is the default that bindAd
     * restores on each bind.
     */
    private void init(final Context context) {
        inflate(context, R.layout.ad_item_view, this);

        final Resources res = getResources();
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pure_white));
        setPadding(res.getDimensionPixelOffset(R.dimen.gap_12), res.getDimensionPixelOffset(R.dimen.gap_8), res.getDimensionPixelOffset(R.dimen.gap_12),
                res.getDimensionPixelOffset(R.dimen.gap_8));

        photo = (ImageView)findViewById(R.id.list_item_photo);
        price = (TextView)findViewById(R.id.list_item_price);
        discount = (TextView)findViewById(R.id.list_item_discount);
        time = (TextView)findViewById(R.id.list_item_time);
        title = (TextView)findViewById(R.id.list_item_title);
        divider = findViewById(R.id.list_item_divider);
        doorStep = findViewById(R.id.list_item_door_step);
        locationCategory = (TextView)findViewById(R.id.list_item_location_category);
        featuredAd = (ImageView)findViewById(R.id.list_item_featured_ad);
        member = (ImageView)findViewById(R.id.list_item_member);
        authorized = (TextView)findViewById(R.id.list_item_authorized);
        featuredBadge = findViewById(R.id.list_item_featured_badge);
        verified = (TextView)findViewById(R.id.list_item_verified);
        topAd = findViewById(R.id.list_item_top_ad);
        companyName = (TextView)findViewById(R.id.list_item_company_name);
        freeDelivery = (TextView)findViewById(R.id.list_item_free_delivery);
        // Captured right after inflation, so it holds the layout's own colors and none set later.
        priceColors = price.getTextColors();
    }

    /**
     * Shows the leads count as a pluralized HTML string and returns whether it was shown. A null,
     * zero or negative count hides the view and returns false.
     */
    private boolean setLeadsStatistics(final Integer leads) {
        final TextView leadsTextView = (TextView)findViewById(R.id.list_item_statistics_ad_leads);

        if (leads != null && leads > 0) {
            ViewUtils.setVisible(leadsTextView, true);
            leadsTextView.setText(KeyboardHelper.fromHtml(LocalizedText.getQuantityString(R.plurals.list_item_statistics_leads, leads)));
        } else {
            ViewUtils.setVisible(leadsTextView, false);
            return false;
        }

        return true;
    }

    /**
     * Applies the same rules as setLeadsStatistics to the views count.
     */
    private boolean setViewsStatistics(final Integer views) {
        final TextView viewsTextView = (TextView)findViewById(R.id.list_item_statistics_ad_views);

        if (views != null && views > 0) {
            ViewUtils.setVisible(viewsTextView, true);
            viewsTextView.setText(KeyboardHelper.fromHtml(LocalizedText.getQuantityString(R.plurals.list_item_statistics_views, views)));
        } else {
            ViewUtils.setVisible(viewsTextView, false);
            return false;
        }

        return true;
    }

    /**
     * The divider between the two counts appears only when both are shown, and with neither the
     * whole statistics block and its title are hidden. For example, views 12 and leads 0 show the
     * block with the views count and no inner divider, and the row divider is hidden.
     */
    private void bindStatistics(final SimpleAd.Statistics statistics) {
        final boolean hasViews = setViewsStatistics(statistics.getViews());
        final boolean hasLeads = setLeadsStatistics(statistics.getLeads());

        ViewUtils.setVisible(findViewById(R.id.list_item_statistics_divider), hasViews && hasLeads);

        if (!hasViews && !hasLeads) {
            ViewUtils.setVisible(findViewById(R.id.serpAdLeadsStatisticTitle), false);
            ViewUtils.setVisible(findViewById(R.id.list_item_statistics_layout), false);
        } else {
            ViewUtils.setVisible(findViewById(R.id.list_item_statistics_layout), true);
            ViewUtils.setVisible(findViewById(R.id.serpAdLeadsStatisticTitle), true);
            ViewUtils.setVisible(divider, false);
        }
    }

    /**
     * Populates the view with Ad-data
     *
     * @param ad              the Ad object
     * @param compact         should a simpler version be shown?
     * @param topAdHighlight  should Top Ads get highlighted?
     * @param bumpUpHighlight should Bump Ups get highlighted?
     */
    public void bind(SimpleAd ad, final boolean compact, final boolean topAdHighlight, final boolean bumpUpHighlight, final boolean showFeatured,
            final boolean showStatistics) {
        // Passes showLocation as false, so this form shows area and category and may show the
        // posting time.
        bindAd(ad, compact, topAdHighlight, bumpUpHighlight, showFeatured, showStatistics, false);
    }

    public void bindAd(SimpleAd ad, final boolean compact, final boolean topAdHighlight, final boolean bumpUpHighlight, final boolean showFeatured,
            final boolean showStatistics, final boolean showLocation) {
        // A null ad leaves every field of the view unchanged.
        if (title != null && ad != null) {
            title.setText(ad.getTitle());

            if (ad.hasBuyNowOptions()) {
                // Free delivery shows only for an ad with buy-now options that deliver for free.
                freeDelivery.setVisibility(ad.getBuyNowOptions().isFreeDelivery() ? VISIBLE : GONE);
            } else {
                freeDelivery.setVisibility(GONE);
            }

            // Reset first, because the job branch below can turn the price blue, and a later
            // non-job ad must not keep that color.
            price.setTextColor(priceColors);
            // Show company name if it is a job ad or company locations.
            if (ad.isJob() || showLocation) {
                companyName.setVisibility(View.VISIBLE);
                // The ad's details are joined with ", ", so details ["A", "B"] read "A, B".
                companyName.setText(TextUtils.join(", ", ad.getDetails()));

                // Only ads whose category maps to JOBS get a blue name and price. Other ads shown
                // here through showLocation get a green name and keep the restored price color.
                if (CategoryChecks.CategoryType.JOBS == CategoryChecks.getCategoryType(ad.getCategory().getId())) {
                    companyName.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                    price.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                } else {
                    companyName.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_green));
                }
            } else {
                companyName.setVisibility(View.GONE);
            }

            // Set main text color depending on top ad
            int mainTextColor =
                    ContextCompat.getColor(getContext(), ad.getPromotions().isTopAd() && topAdHighlight ? R.color.primary_grey : R.color.olive_soap);

            // Highlighted top ads use grey for the location line, and all other ads use
            // olive_soap.
            locationCategory.setTextColor(mainTextColor);

            // A badge resource of 0 means the ad has no member badge, and compact rows hide the
            // badge as well. The authorized label can only appear alongside a badge.
            if (compact || MemberBadge.getBadgeResource(ad) == 0) {
                ViewUtils.setVisible(member, false);
                ViewUtils.setVisible(authorized, false);
            } else {
                ViewUtils.setVisible(member, true);
                member.setImageDrawable(getContext().getResources().getDrawable(MemberBadge.getBadgeResource(ad)));
                ViewUtils.setVisible(this.authorized, ad.isByAuthorizedDealer());
            }

            // The verified label reads as employer for jobs and as seller for other ads.
            if (ad.isVerified()) {
                verified.setVisibility(VISIBLE);
                if (ad.isJob()) {
                    this.verified.setText(getContext().getString(R.string.verified_employer_capital));
                } else {
                    this.verified.setText(getContext().getString(R.string.verified_seller_capital));
                }
            } else {
                verified.setVisibility(GONE);
            }

            ViewUtils.setVisible(featuredBadge, ad.isByFeaturedMember());

            // With showLocation the line reads "location, area", otherwise "area, category".
            if (showLocation) {
                locationCategory.setText(String.format("%s, %s", ad.getLocation().getName(), ad.getArea().getName()));
            } else {
                locationCategory.setText(String.format("%s, %s", ad.getArea().getName(), ad.getCategory().getName()));
            }

            // The strikethrough covers the first mrp.length() characters, and the red color runs
            // from one character past them to the end. This relies on the localized pattern
            // starting with the MRP followed by one separator. For an MRP of "500" and the text
            // "500 20%", characters 0 to 3 are struck and 4 to 7 are red.
            if (ad.isDiscountedAd()) {
                String mrp = ad.getDiscountInfo().getMRP();
                String pattern = LocalizedText.format(R.string.ad_detail_discount, "mrp", mrp, "discount", ad.getDiscountInfo().getDiscount());
                SpannableStringBuilder spanText = new SpannableStringBuilder(pattern);
                StrikethroughSpan strikeThroughSpan = new StrikethroughSpan();
                final ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.nineties_red));
                spanText.setSpan(strikeThroughSpan, 0, mrp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(foregroundSpan, mrp.length() + 1, pattern.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                discount.setText(spanText);
                price.setText(ad.getDiscountInfo().getPrice());
                ViewUtils.setVisibility(View.VISIBLE, discount, price);
            } else {
                // Without a discount, an empty info string hides both price views. Otherwise only
                // the plain price is shown.
                if (StringUtils.isEmpty(ad.getInfo())) {
                    ViewUtils.setVisibility(View.GONE, price, discount);
                } else {
                    ViewUtils.setVisible(discount, false);
                    price.setVisibility(View.VISIBLE);
                    price.setText(ad.getInfo());
                }
            }

            // Top-ad and bump-up highlighting apply only when the caller asks for them.
            final boolean isTopAd = ad.getPromotions().isTopAd() && topAdHighlight;
            final boolean isBumpUp = ad.getPromotions().isBumpUp() && bumpUpHighlight;
            final boolean isUrgentAd = ad.getPromotions().isUrgentAd();

            // Padding returns to the 12/8 default before the branches, because only the top-ad
            // branch widens the sides to 16.
            setPadding(getResources().getDimensionPixelOffset(R.dimen.gap_12), getResources().getDimensionPixelOffset(R.dimen.gap_8),
                    getResources().getDimensionPixelOffset(R.dimen.gap_12), getResources().getDimensionPixelOffset(R.dimen.gap_8));
            // There are four cases. Both highlights show both markers on white. A top ad alone
            // gets the top-ad background and wider padding. A bump-up alone shows the featured
            // marker. With neither, the posting time can show, and this last case is the only one
            // that ever shows it, and only outside compact and location rows.
            if (isBumpUp && isTopAd) {
                topAd.setVisibility(View.VISIBLE);
                featuredAd.setVisibility(View.VISIBLE);
                time.setVisibility(View.GONE);
                divider.setVisibility(ad.isJob() ? View.GONE : View.VISIBLE);
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pure_white));
            } else if (isTopAd) {
                topAd.setVisibility(View.VISIBLE);
                divider.setVisibility(ad.isJob() ? View.GONE : View.VISIBLE);
                setBackgroundResource(R.drawable.background_top_ad);
                final Resources res = getResources();
                setPadding(res.getDimensionPixelOffset(R.dimen.gap_16), res.getDimensionPixelOffset(R.dimen.gap_8), res.getDimensionPixelOffset(R.dimen.gap_16),
                        res.getDimensionPixelOffset(R.dimen.gap_8));
                ViewUtils.setVisibility(View.GONE, featuredAd, time);
            } else if (isBumpUp) {
                featuredAd.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                ViewUtils.setVisibility(View.GONE, topAd, time);
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pure_white));
            } else {
                // A missing date becomes empty text. Otherwise the date string is parsed and
                // reformatted for the app locale.
                time.setText(ad.getDate() != null ? DateFormatter.format(DateParser.parse(ad.getDate()), AppLocale.INSTANCE.getLocale()) : "");
                ViewUtils.setVisible(time, !compact && !showLocation);
                ViewUtils.setVisibility(View.GONE, topAd, featuredAd, divider);
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pure_white));
            }

            // The buy-now marker shows only on full-size rows.
            this.doorStep.setVisibility(!compact && ad.getFeatures().isBuyNow() ? View.VISIBLE : View.GONE);

            // When image loading is disabled for the whole app, the photo is cleared so no earlier
            // image or placeholder remains.
            if (!AppLocale.INSTANCE.isImageLoadingDisabled()) {
                if (ad.hasImages()) {
                    // The background and tint left by the placeholder branch are cleared before
                    // Glide loads the first image at list size, center-cropped.
                    this.photo.setBackgroundResource(0);
                    this.photo.setColorFilter(null);
                    Glide.with(this.getContext())
                            .load(ImageUrlBuilder.of(ad.getImages().getBaseUri(), ad.getImages().getFirstId()).forJob(ad.isJob()).build(ImageSize.LIST))
                            .apply(new RequestOptions().centerCrop()).into(this.photo);
                } else {
                    // A highlighted top ad without images shows an empty photo, while other ads
                    // get the tinted category placeholder.
                    if (ad.getPromotions().isTopAd() && topAdHighlight) {
                        this.photo.setBackgroundResource(0);
                        this.photo.setImageDrawable(null);
                    } else {
                        this.photo.setBackgroundResource(R.drawable.bg_missing_image);
                        this.photo.setImageResource(R.drawable.icon_category_general);
                        photo.setColorFilter(ContextCompat.getColor(getContext(), R.color.tint_general_icon));
                    }
                }
            } else {
                this.photo.setBackgroundResource(0);
                this.photo.setImageDrawable(null);
            }

            // Statistics are hidden when the caller turns them off or the ad has none. Otherwise
            // bindStatistics runs after the promotion section and may hide the row divider set
            // there.
            if (!showStatistics || ad.getStatistics() == null) {
                ViewUtils.setVisible(findViewById(R.id.serpAdLeadsStatisticTitle), false);
                ViewUtils.setVisible(findViewById(R.id.list_item_statistics_layout), false);
            } else {
                bindStatistics(ad.getStatistics());
            }
        }
    }
}
