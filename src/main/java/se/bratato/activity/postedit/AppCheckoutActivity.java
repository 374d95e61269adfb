/*
 * Runs a checkout screen for an ad's listing fee and optional promotions, with the flow chosen by
 * a value read from the launching intent. onCreate reads the ad, products and selection indexes
 * from intent extras and picks a CheckoutMode through setupPromoteNowMode or setupUpSellMode.
 * configurePaymentSection and renderListingFeeItems then draw the rows and the total, and
 * calculateTotal also stores the sum in totalAmount, paidTotal and promotionsJson. The continue
 * button sends the selection to a voucher flow, a direct online checkout or proceedToPayment, and
 * each of these hands off to another activity. onActivityResult routes request codes 2018, 2019
 * and 2020 to a confirmation screen or to a review of chosen promotions, and a static token set
 * blocks a second launch for a token already in use.
 */
package se.bratato.activity.postedit;

import aa.CategoryChecks;
import util.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Severity;
import com.drarato.R;

import i9.AppLocale;
import session.SessionManager;
import tracking.Analytics;
import analytics.AnalyticsParam;
import tracking.EventTracker;
import tracking.TrackingEvents;
import io.reactivex.functions.Consumer;
import toast.Toast2;
import localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.bratato.Feature;
import se.bratato.BratatoApplication;
import se.bratato.activity.BaseActivity;
import se.bratato.activity.PromotionActivity;
import se.bratato.activity.VoucherPaymentActivity;
import se.bratato.activity.WebViewActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.PaymentCheckoutParams;
import se.bratato.api.models.request.PaymentStatus;
import se.bratato.api.models.response.AdProducts;
import se.bratato.api.models.response.CheckoutParamsV2;
import se.bratato.api.models.response.PaymentRedirectInfo;
import se.bratato.api.models.response.Products;
import se.bratato.api.models.response.Promotion;
import se.bratato.api.models.response.PromotionType;
import se.bratato.api.models.response.Promotion.Variant;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import se.bratato.models.ProductFlow;
import se.bratato.widget.AdItemView;
import se.bratato.widget.LoadingButton;

/**
 * State lives in mode and the five selection index fields, and every render and payment method
 * reads them. Whenever they change, configurePaymentSection and renderListingFeeItems must run
 * again, as onActivityResult and onBackPressed do, or the shown rows and totals go stale.
 */
public class AppCheckoutActivity extends BaseActivity {

    /**
     * setupUpSellMode sets DEFAULT or UP_SELL, depending on whether the products offer promotions.
     * The PROMOTION flow sets PROMOTE_NOW, and a non-empty selection returned from
     * PromotionActivity sets REVIEW. Only onBackPressed leads out of REVIEW.
     */
    private enum CheckoutMode {
        DEFAULT, UP_SELL, REVIEW, PROMOTE_NOW
    }

    /**
     * Static, so it is shared by every instance in the process. start and startPromotion return
     * without launching when their token is already here, onCreate adds the token, and onDestroy
     * removes it. For example, two quick start calls with the same token open one screen.
     */
    private static final Set<String> activeTokens = new HashSet<>();

    /**
     * Stays DEFAULT unless setupUpSellMode finds promotions, or the intent carries the PROMOTION
     * flow.
     */
    private CheckoutMode mode = CheckoutMode.DEFAULT;
    private AdProducts products;
    private AdItemView adItemView;
    private ProductFlow productFlow;
    private SimpleAd ad;
    private LayoutInflater inflater;
    private View paymentOptionsView;
    private LinearLayout promotionContainer;
    private LoadingButton continueButton;
    private TextView paymentText;
    private TextView paymentRequiredText;
    private TextView addPromotionTitle;
    private View addPromotionView;
    /**
     * Each of the five index fields is a position in the matching promotion's variant list, or -1
     * when that promotion is not selected. The values come from intent extras in PROMOTE_NOW, or
     * from PromotionActivity's result for request 2020.
     */
    private int topAdIndex = -1;
    private int bumpUpIndex = -1;
    private int urgentAdIndex = -1;
    private int spotlightIndex = -1;
    private int urgentBundleIndex = -1;
    private TextView totalTitleView;
    private TextView priceView;
    /**
     * Set from the redirect info in the success callbacks of payWithVoucher and payOnline. For
     * request 2019 it is passed on to the confirmation screen.
     */
    private String paymentCode;
    /**
     * Assigned only in calculateTotal, which replaces it with a new array on every call. It holds
     * one single-key object for each selected promotion found, and is null before calculateTotal
     * has run.
     */
    private JSONArray promotionsJson;
    /**
     * Sum computed by calculateTotal. In PROMOTE_NOW it leaves out the listing fee, and
     * payWithVoucher hands it to VoucherPaymentActivity.
     */
    private double totalAmount;
    /**
     * Copy of totalAmount taken at the end of calculateTotal. The confirmation screens receive
     * this value.
     */
    private double paidTotal;
    /**
     * Assigned only while rendering PROMOTE_NOW rows. Each row overwrites it, so the currency of
     * the last rendered row wins, and payWithVoucher reads it.
     */
    private String currency;
    private AppCompatRadioButton onlineRadio, voucherRadio;
    private View onlineInfoView;
    private ImageView voucherImage;
    /**
     * Read from the intent in onCreate. It is null when the launcher did not pass it, and together
     * with hasCheckoutApi it decides isFreeCheckout.
     */
    private String paymentUrl;
    /**
     * Set to true by renderListingFeeItems when only the fee is shown, or by calculateTotal when
     * the fee is added to the sum outside PROMOTE_NOW. It is passed along to the confirmation
     * screens.
     */
    private boolean hasListingFee;
    /**
     * Read by getTheme. It stays false until onCreate has read the ad's category.
     */
    private boolean isJobs;

    /**
     * Shows or hides the add-promotion entry and the payment options, and sets the heading text,
     * for the current mode. REVIEW hides both views, so only the order summary and the continue
     * button remain.
     */
    private void configurePaymentSection() {
        int listingFeeText = R.string.post_edit_ad_listing_fee_pay_now_title;
        switch (mode) {
            case DEFAULT:
                addPromotionView.setVisibility(View.GONE);
                paymentOptionsView.setVisibility(View.VISIBLE);
                // The MY_AD_LISTING flow gets the pay-now title. Every other flow gets the
                // payment-required text.
                paymentRequiredText.setText(productFlow == ProductFlow.MY_AD_LISTING ? listingFeeText : R.string.post_edit_ad_listing_fee_payment_required);
                break;
            case REVIEW:
                addPromotionView.setVisibility(View.GONE);
                paymentOptionsView.setVisibility(View.GONE);
                paymentRequiredText.setText(R.string.promotion_review_order);
                break;
            case PROMOTE_NOW:
                addPromotionView.setVisibility(View.GONE);
                paymentOptionsView.setVisibility(View.VISIBLE);
                paymentRequiredText.setText(R.string.promote_ad_checkout_payment_required);
                // Only this mode changes gravity and hides paymentText. Switching to another mode
                // later would not restore either.
                paymentRequiredText.setGravity(Gravity.LEFT);
                ViewUtils.setVisible(paymentText, false);
                break;
            case UP_SELL:
                addPromotionView.setVisibility(View.VISIBLE);
                paymentOptionsView.setVisibility(View.VISIBLE);
                paymentRequiredText.setText(productFlow == ProductFlow.MY_AD_LISTING ? listingFeeText : R.string.post_edit_ad_listing_fee_payment_required);
                break;
        }
    }

    /**
     * Empties promotionContainer, refills it from the selection indexes, and writes the total into
     * priceView. PROMOTE_NOW lists only promotions and totals them through calculateTotal. Other
     * modes show the bare listing fee when nothing is selected, or else a listing-fee row followed
     * by the selected promotions. It depends on mode and the indexes already being set. When the
     * listing fee is missing, showPriceError runs, and it can run several times in one pass.
     */
    private void renderListingFeeItems() {
        promotionContainer.removeAllViews();
        // This local shadows the field of the same name. Only the no-promotion branch below, and
        // calculateTotal, set the field.
        boolean hasListingFee = products != null && products.getProducts() != null && products.getProducts().hasListing();
        // Resets the heading on each render, since showPriceError blanks it and a later render
        // would otherwise keep it empty.
        totalTitleView.setText(getString(R.string.promotion_total));
        if (mode == CheckoutMode.PROMOTE_NOW) {
            promotionContainer.setVisibility(View.VISIBLE);
            // In this mode the rows appear in the order bundle, bump up, top ad, urgent,
            // spotlight. A selection whose promotion kind is not offered adds no row.
            if (urgentBundleIndex != -1) {
                Promotion promotion = findPromotion(products.getProducts(), PromotionType.URGENT_BUNDLE);
                if (promotion != null) {
                    View view = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                    TextView titleView = view.findViewById(R.id.listing_fee_item_name);
                    titleView.setText(R.string.promotion_urgent_bundle_bundle);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_urgent_bundle,
                            0, 0, 0);
                    titleView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.gap_5));
                    // Overwritten by each later row, so with several selections the currency of
                    // the last rendered row is the one kept.
                    currency = promotion.getVariants().get(urgentBundleIndex).getCurrency();
                    ((TextView) view.findViewById(R.id.listing_fee_item_price))
                            .setText(promotion.getVariants().get(urgentBundleIndex).getCurrency() + " " +
                                    promotion.getVariants().get(urgentBundleIndex).getTranslatedAmount());
                    promotionContainer.addView(view);
                }
            }
            if (bumpUpIndex != -1) {
                Promotion promotion = findPromotion(products.getProducts(), PromotionType.BUMP_UP);
                if (promotion != null) {
                    View view = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                    TextView titleView = view.findViewById(R.id.listing_fee_item_name);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bump_up_promote, 0, 0, 0);
                    // The bump-up label uses the variant's count, while the other promotions
                    // derive days from their duration.
                    titleView.setText(LocalizedText.format(R.string.promotion_bump_up_for_days, "days", String.valueOf(promotion.getVariants().get(bumpUpIndex).getCount())));
                    currency = promotion.getVariants().get(bumpUpIndex).getCurrency();
                    ((TextView) view.findViewById(R.id.listing_fee_item_price))
                            .setText(promotion.getVariants().get(bumpUpIndex).getCurrency() + " " +
                                    promotion.getVariants().get(bumpUpIndex).getTranslatedAmount());
                    promotionContainer.addView(view);
                }
            }
            if (topAdIndex != -1) {
                Promotion promotion = findPromotion(products.getProducts(), PromotionType.TOP_AD);
                if (promotion != null) {
                    View view = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                    TextView titleView = view.findViewById(R.id.listing_fee_item_name);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_top_ad_promote, 0, 0, 0);
                    // The day count is duration / 24 with integer division. For example, 168 shows
                    // 7 and 36 shows 1.
                    titleView.setText(LocalizedText.format(R.string.promotion_top_ad_for_days, "days", String.valueOf(promotion.getVariants().get(topAdIndex).getDuration() / 24)));
                    currency = promotion.getVariants().get(topAdIndex).getCurrency();
                    ((TextView) view.findViewById(R.id.listing_fee_item_price))
                            .setText(promotion.getVariants().get(topAdIndex).getCurrency() + " " +
                                    promotion.getVariants().get(topAdIndex).getTranslatedAmount());
                    promotionContainer.addView(view);
                }

            }
            if (urgentAdIndex != -1) {
                Promotion promotion = findPromotion(products.getProducts(), PromotionType.URGENT_AD);
                if (promotion != null) {
                    View view = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                    TextView titleView = view.findViewById(R.id.listing_fee_item_name);
                    titleView.setText(LocalizedText.format(R.string.promotion_urgent_ads_for_days, "days", String.valueOf(promotion.getVariants().get(urgentAdIndex).getDuration() / 24)));
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_urgent, 0, 0, 0);
                    currency = promotion.getVariants().get(urgentAdIndex).getCurrency();
                    ((TextView) view.findViewById(R.id.listing_fee_item_price))
                            .setText(promotion.getVariants().get(urgentAdIndex).getCurrency() + " " +
                                    promotion.getVariants().get(urgentAdIndex).getTranslatedAmount());
                    promotionContainer.addView(view);
                }
            }
            if (spotlightIndex != -1) {
                Promotion promotion = findPromotion(products.getProducts(), PromotionType.SPOTLIGHT);
                if (promotion != null) {
                    View view = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                    TextView titleView = view.findViewById(R.id.listing_fee_item_name);
                    titleView.setText(LocalizedText.format(R.string.promotion_spotlight_for_days, "days", String.valueOf(promotion.getVariants().get(spotlightIndex).getDuration() / 24)));
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_spotlight_promotion, 0, 0, 0);
                    currency = promotion.getVariants().get(spotlightIndex).getCurrency();
                    ((TextView) view.findViewById(R.id.listing_fee_item_price))
                            .setText(promotion.getVariants().get(spotlightIndex).getCurrency() + " " +
                                    promotion.getVariants().get(spotlightIndex).getTranslatedAmount());
                    promotionContainer.addView(view);
                }
            }

            // The currency shown comes from the first variant of the first offered promotion. The
            // amount comes from calculateTotal, which leaves out the listing fee in this mode.
            priceView.setText(products.getProducts().getPromotions().get(0).getVariants().get(0).getCurrency() + " " +
                    calculateTotal(products.getProducts()));
        } else {
            // No promotion is selected, so only the listing fee is shown, under the listing-fee
            // heading instead of the total heading.
            if (topAdIndex == -1 && bumpUpIndex == -1 && urgentAdIndex == -1 && spotlightIndex == -1 && urgentBundleIndex == -1) {
                promotionContainer.setVisibility(View.GONE);
                totalTitleView.setText(getString(R.string.post_edit_ad_listing_fee));
                if (hasListingFee) {
                    priceView.setText(products.getProducts().getListingFee().getCurrency() + " " +
                            products.getProducts().getListingFee().getTranslatedAmount());
                    this.hasListingFee = true;
                } else {
                    showPriceError();
                }
            } else {
                // With promotions, the rows appear in the order listing fee, top ad, bump up,
                // urgent, spotlight, bundle.
                promotionContainer.setVisibility(View.VISIBLE);
                Products offeredProducts = products.getProducts();
                // The listing-fee row is inflated every time, but it is added only when the fee
                // exists.
                View listingFeeRow = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                ((TextView) listingFeeRow.findViewById(R.id.listing_fee_item_name)).setText(R.string.post_edit_ad_listing_fee);
                if (hasListingFee) {
                    ((TextView) listingFeeRow.findViewById(R.id.listing_fee_item_price))
                            .setText(products.getProducts().getListingFee().getCurrency() + " " + products.getProducts().getListingFee().getTranslatedAmount());
                    promotionContainer.addView(listingFeeRow);
                } else {
                    showPriceError();
                }
                if (topAdIndex != -1) {
                    Promotion promotion = findPromotion(offeredProducts, PromotionType.TOP_AD);
                    if (promotion != null) {
                        View view = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                        TextView titleView = view.findViewById(R.id.listing_fee_item_name);
                        titleView.setText(LocalizedText.format(R.string.promotion_top_ad_for_days, "days", String.valueOf(promotion.getVariants().get(topAdIndex).getDuration() / 24)));
                        ((TextView) view.findViewById(R.id.listing_fee_item_price))
                                .setText(promotion.getVariants().get(topAdIndex).getCurrency() + " " +
                                        promotion.getVariants().get(topAdIndex).getTranslatedAmount());
                        promotionContainer.addView(view);
                    }

                }
                if (bumpUpIndex != -1) {
                    Promotion promotion = findPromotion(offeredProducts, PromotionType.BUMP_UP);
                    if (promotion != null) {
                        View view = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                        TextView titleView = view.findViewById(R.id.listing_fee_item_name);
                        titleView.setText(LocalizedText.format(R.string.promotion_bump_up_for_days, "days", String.valueOf(promotion.getVariants().get(bumpUpIndex).getCount())));
                        ((TextView) view.findViewById(R.id.listing_fee_item_price))
                                .setText(promotion.getVariants().get(bumpUpIndex).getCurrency() + " " +
                                        promotion.getVariants().get(bumpUpIndex).getTranslatedAmount());
                        promotionContainer.addView(view);
                    }
                }
                if (urgentAdIndex != -1) {
                    Promotion promotion = findPromotion(offeredProducts, PromotionType.URGENT_AD);
                    if (promotion != null) {
                        View view = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                        TextView titleView = view.findViewById(R.id.listing_fee_item_name);
                        titleView.setText(LocalizedText.format(R.string.promotion_urgent_ads_for_days, "days", String.valueOf(promotion.getVariants().get(urgentAdIndex).getDuration() / 24)));
                        ((TextView) view.findViewById(R.id.listing_fee_item_price))
                                .setText(promotion.getVariants().get(urgentAdIndex).getCurrency() + " " +
                                        promotion.getVariants().get(urgentAdIndex).getTranslatedAmount());
                        promotionContainer.addView(view);
                    }
                }
                if (spotlightIndex != -1) {
                    Promotion promotion = findPromotion(offeredProducts, PromotionType.SPOTLIGHT);
                    if (promotion != null) {
                        View view = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                        TextView titleView = view.findViewById(R.id.listing_fee_item_name);
                        titleView.setText(LocalizedText.format(R.string.promotion_spotlight_for_days, "days", String.valueOf(promotion.getVariants().get(spotlightIndex).getDuration() / 24)));
                        // The spotlight row has an extra condition: it is added only when a
                        // listing fee exists, and otherwise showPriceError runs instead.
                        if (hasListingFee) {
                            ((TextView) view.findViewById(R.id.listing_fee_item_price))
                                    .setText(promotion.getVariants().get(spotlightIndex).getCurrency() + " " +
                                            promotion.getVariants().get(spotlightIndex).getTranslatedAmount());
                            promotionContainer.addView(view);
                        } else {
                            showPriceError();
                        }
                    }
                }
                if (urgentBundleIndex != -1) {
                    Promotion promotion = findPromotion(offeredProducts, PromotionType.URGENT_BUNDLE);
                    if (promotion != null) {
                        View view = inflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
                        ((TextView) view.findViewById(R.id.listing_fee_item_name)).setText(R.string.promotion_urgent_bundle_bundle);
                        ((TextView) view.findViewById(R.id.listing_fee_item_price))
                                .setText(promotion.getVariants().get(urgentBundleIndex).getCurrency() + " " +
                                        promotion.getVariants().get(urgentBundleIndex).getTranslatedAmount());
                        promotionContainer.addView(view);
                    }
                }
                // The total uses the listing fee's currency, and calculateTotal adds the fee to
                // the sum here because the mode is not PROMOTE_NOW.
                if (hasListingFee) {
                    priceView.setText(products.getProducts().getListingFee().getCurrency() + " " + calculateTotal(offeredProducts));
                } else {
                    showPriceError();
                }
            }
        }
    }

    /**
     * Prepares the promote-an-existing-ad screen. It sets the title and up navigation, marks the
     * ad preview with the selected promotions, hides the add-promotion entry, and shows one radio
     * button for each payment processor the products offer.
     */
    private void setupPromoteNowMode() {
        setTitle(R.string.promote_ad_payment_required);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView checkoutTitle = findViewById(R.id.listing_fee_payment_options_container)
                .findViewById(R.id.payment_methods);
        checkoutTitle.setText(getString(R.string.select_payment_method));
        // The jobs category gets the blue toolbar and button styling.
        if (CategoryChecks.CategoryType.JOBS == CategoryChecks.getCategoryType(ad.getCategory().getId())) {
            applyJobsTheme();
        }
        onlineInfoView.setVisibility(View.GONE);
        // An urgent bundle also counts as urgent for the ad preview badge.
        boolean adHasTopAd = topAdIndex > -1 ? true : false;
        boolean adHasBumpUp = bumpUpIndex > -1 ? true : false;
        boolean adHasUrgentAd = (urgentAdIndex > -1 || urgentBundleIndex > -1) ? true : false;
        adItemView.bindAd(ad, true, adHasTopAd, adHasBumpUp, adHasUrgentAd, false, false);
        addPromotionTitle.setVisibility(View.GONE);
        addPromotionView.setVisibility(View.GONE);
        // onCreate disabled the continue button before this runs. An ONLINE processor re-enables
        // it and checks the online radio. If only a VOUCHER processor is offered, the button stays
        // disabled until the voucher radio is checked.
        for (CheckoutParamsV2.Processor processor : products.getCheckoutParamsV2().getProcessors()) {
            if (processor.getType() == CheckoutParamsV2.ProcessorType.ONLINE) {
                onlineRadio.setVisibility(View.VISIBLE);
                onlineRadio.setChecked(true);
                continueButton.setEnabled(true);
            } else if (processor.getType() == CheckoutParamsV2.ProcessorType.VOUCHER) {
                showVoucherOption();
            }
        }
    }

    /**
     * Makes the voucher option visible and wires its selection logic.
     */
    private void showVoucherOption() {
        voucherRadio.setVisibility(View.VISIBLE);
        voucherImage.setVisibility(View.VISIBLE);
        // Together with the online radio listener set up in onCreate, this makes the two radio
        // buttons exclude each other. The online side does this only in PROMOTE_NOW.
        voucherRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    onlineRadio.setChecked(false);
                    continueButton.setEnabled(true);
                }
            }
        });

        // Behind a feature flag, an info view opens a web page about vouchers in the current
        // locale's language.
        if (Feature.DISCOUNT_VIEW.isEnabled()) {
            View voucherInfoView = findViewById(R.id.voucher_info_view);
            voucherInfoView.setVisibility(View.VISIBLE);
            voucherInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(WebViewActivity.newIntent(AppCheckoutActivity.this, "",
                            "https://classifieds.example/" + AppLocale.INSTANCE.getLocale().getLanguage() + "/buy-voucher-information"));
                }
            });
        }
    }

    /**
     * Prepares the listing-fee checkout. It uses a close icon instead of the back arrow, shows the
     * ad preview without promotion badges, and sets up the optional add-promotion entry.
     */
    private void setupUpSellMode() {
        // The MY_AD_LISTING flow hides the explanatory payment text.
        ViewUtils.setVisible(paymentText, productFlow != ProductFlow.MY_AD_LISTING);
        setTitle(R.string.post_edit_ad_listing_fee_payment_required);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_white);
        if (CategoryChecks.CategoryType.JOBS == CategoryChecks.getCategoryType(ad.getCategory().getId())) {
            applyJobsTheme();
        }
        adItemView.bindAd(ad, true, false, false, false, false, false);
        addPromotionTitle.setText(buildAddPromotionTitle());
        addPromotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PromotionActivity returns its selection under request code 2020, which
                // onActivityResult handles.
                startActivityForResult(PromotionActivity.createIntent(AppCheckoutActivity.this, ad, products, true), 2020);
            }
        });

        // When no promotions are offered, mode stays DEFAULT, and configurePaymentSection then
        // hides the add-promotion entry.
        if (products != null && products.getProducts() != null && products.getProducts().getPromotions() != null) {
            mode = CheckoutMode.UP_SELL;
        }
    }

    /**
     * Handles continue outside the PROMOTE_NOW radio paths. A free checkout goes straight to
     * confirmation. With a checkout API, it fetches a redirect URL and opens it in a web view.
     * Otherwise it opens paymentUrl directly. Both web views report back under request 2018.
     */
    private void proceedToPayment() {
        // The string lists every offered promotion, not just the selected ones, and it is empty
        // when none are offered. EventTracker gets the same value, built a second time.
        String key = buildPromotionsJson();
        Analytics.trackEvent("Post Ad", "Continue to Pay", key, AnalyticsParam.slug(ad.getSlug()));
        EventTracker.trackEvent("Post Ad", "Select Promotion", buildPromotionsJson(), ad.getId());

        // With no checkout API and no payment URL, confirmation opens with SUCCESS and this screen
        // closes, so no payment screen is shown.
        if (isFreeCheckout()) {
            AppCheckoutConfirmationActivity.startWithToken(getActivity(), ad, true,
                    PaymentStatus.SUCCESS, ad.getId(), false, promotionsJson, paidTotal, hasListingFee);
            finish();
        } else if (products.hasCheckoutApi()) {
            continueButton.setLoading(true);
            PaymentCheckoutParams params = buildPaymentParams();

            // Tells the web view whether any promotion was selected.
            boolean promoted = topAdIndex != -1 || bumpUpIndex != -1 || urgentAdIndex != -1 || spotlightIndex != -1 || urgentBundleIndex != -1;

            ApiWrapper.getPaymentRedirectInfo(products.getCheckoutApi(), params).subscribe(new Consumer<PaymentRedirectInfo>() {
                @Override
                public void accept(PaymentRedirectInfo paymentRedirectInfo) {
                    continueButton.setLoading(false);
                    startActivityForResult(WebViewActivity.newIntentWithPromotion(getActivity(), LocalizedText.get(R.string.post_edit_ad_listing_fee_payment_title),
                            paymentRedirectInfo.getRedirectUrl(), true,
                            LocalizedText.get(R.string.listing_fee_payment_success), LocalizedText.get(R.string.listing_fee_payment_fail),
                            LocalizedText.get(R.string.listing_fee_payment_cancelled), true, promoted), 2018);
                }
            }, new ErrorHandler() {
                @Override
                protected void onCode(int code) {
                    continueButton.setLoading(false);
                    // Status 500 shows a toast with the code. Every other code goes to
                    // ErrorHandler's default handling. Either way, the loading state is cleared
                    // first.
                    if (code == 500) {
                        String errorMessage = LocalizedText.format(R.string.default_notification_error_code, "code", String.valueOf(code));
                        new Toast2(BratatoApplication.appContext).show(errorMessage);
                    } else {
                        super.onCode(code);
                    }
                }
            });
        } else {
            // Launch the payment webView
            startActivityForResult(WebViewActivity.newIntentWithCallbacks(getActivity(), LocalizedText.get(R.string.post_edit_ad_listing_fee_payment_title), paymentUrl,
                    true, LocalizedText.get(R.string.listing_fee_payment_success), LocalizedText.get(R.string.listing_fee_payment_fail),
                    null, true), 2018);
        }
    }

    /**
     * Builds the online checkout request from the online processor key and the slug. An entry for
     * the listing fee comes first when the products have one, followed by the selected promotions
     * in the order top ad, bump up, urgent, spotlight, bundle. For example, a listing fee plus
     * top-ad index 1 gives two entries, the second using variant 1's identifier.
     */
    private PaymentCheckoutParams buildPaymentParams() {
        PaymentCheckoutParams params = new PaymentCheckoutParams();
        params.setProcessorKey(products.getCheckoutParamsV2().getOnlineProcessor().getKey());
        params.setSlug(products.getCheckoutParamsV2().getSlug());
        List<PaymentCheckoutParams.ProductVariant> productVariants = new ArrayList<>();
        if (products.getProducts().hasListing()) {
            productVariants.add(new PaymentCheckoutParams.ProductVariant("listing_fee",
                    products.getProducts().getListingFee().getVariantIdentifier()));
        }
        if (topAdIndex != -1) {
            Promotion promotion = findPromotion(products.getProducts(), PromotionType.TOP_AD);
            if (promotion != null) {
                productVariants.add(new PaymentCheckoutParams.ProductVariant(promotion.getKind().getName(),
                        promotion.getVariants().get(topAdIndex).getVariantIdentifier()));
            }
        }

        if (bumpUpIndex != -1) {
            Promotion promotion = findPromotion(products.getProducts(), PromotionType.BUMP_UP);
            if (promotion != null) {
                productVariants.add(new PaymentCheckoutParams.ProductVariant(promotion.getKind().getName(),
                        promotion.getVariants().get(bumpUpIndex).getVariantIdentifier()));
            }
        }
        if (urgentAdIndex != -1) {
            Promotion promotion = findPromotion(products.getProducts(), PromotionType.URGENT_AD);
            if (promotion != null) {
                productVariants.add(new PaymentCheckoutParams.ProductVariant(promotion.getKind().getName(),
                        promotion.getVariants().get(urgentAdIndex).getVariantIdentifier()));
            }
        }

        if (spotlightIndex != -1) {
            Promotion promotion = findPromotion(products.getProducts(), PromotionType.SPOTLIGHT);
            if (promotion != null) {
                productVariants.add(new PaymentCheckoutParams.ProductVariant(promotion.getKind().getName(),
                        promotion.getVariants().get(spotlightIndex).getVariantIdentifier()));
            }
        }

        if (urgentBundleIndex != -1) {
            Promotion promotion = findPromotion(products.getProducts(), PromotionType.URGENT_BUNDLE);
            if (promotion != null) {
                productVariants.add(new PaymentCheckoutParams.ProductVariant(promotion.getKind().getName(),
                        promotion.getVariants().get(urgentBundleIndex).getVariantIdentifier()));
            }
        }
        params.setProducts(productVariants);
        return params;
    }

    /**
     * Styles the optional part of the add-promotion title. From the first "(" to the end, the text
     * gets normal weight, 0.85 size and grey colour. For example, in a title like "Add promotion
     * (optional)" only "(optional)" is restyled. The resource text must contain "(", because
     * indexOf returns -1 otherwise and setSpan rejects a negative start.
     */
    private SpannableString buildAddPromotionTitle() {
        int spanStart, spanEnd;
        String title = getString(R.string.listing_fee_add_promotion_title_optional);
        spanStart = title.indexOf("(");
        spanEnd = title.length();

        SpannableString spanString = new SpannableString(title);
        spanString.setSpan(new StyleSpan(Typeface.NORMAL), spanStart, spanEnd, 0);
        spanString.setSpan(new RelativeSizeSpan(0.85f), spanStart,
                spanString.length(), 0);
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary_grey)),
                spanStart, spanEnd, 0);
        return spanString;
    }

    /**
     * Maps each offered promotion's kind name to the duration of its first variant, for analytics.
     * It returns "" when there are no promotions or when the JSON cannot be built. JSONObject.put
     * replaces an existing key, so a repeated kind keeps the last duration.
     */
    private String buildPromotionsJson() {
        if (products == null || products.getProducts() == null || products.getProducts().getPromotions() == null) {
            return "";
        }

        JSONObject object;
        try {
            object = new JSONObject();
            for (Promotion promotion : products.getProducts().getPromotions()) {
                object.put(promotion.getKind().getName(), promotion.getVariants().get(0).getDuration());
            }
            return object.toString();
        } catch (JSONException e) {
            return "";

        }
    }

    /**
     * Returns the first offered promotion whose kind matches the given PromotionType, or null if
     * none matches. The generic parameters are cast unchecked, so callers must pass a Products and
     * a PromotionType. Both mode branches run the same scan.
     */
    private <T, U, Y> Y findPromotion(T products, U promotionType) {
        if (mode == CheckoutMode.PROMOTE_NOW) {
            for (Promotion promotion : ((Products) products).getPromotions()) {
                if (promotion.getKind() == (PromotionType) promotionType) {
                    return (Y) promotion;
                }
            }
        } else {
            for (Promotion promotion : ((Products) products).getPromotions()) {
                if (promotion.getKind() == (PromotionType) promotionType) {
                    return (Y) promotion;
                }
            }
        }
        return null;
    }

    /**
     * Resets totalAmount and promotionsJson, then adds the listing fee (except in PROMOTE_NOW) and
     * each selected variant's amount. It records each selection in promotionsJson, copies the sum
     * into paidTotal, and returns it formatted. For example, a 50.0 listing fee plus a 120.0
     * top-ad variant gives 170.0, or just 120.0 in PROMOTE_NOW.
     */
    private <T> String calculateTotal(T products) {
        totalAmount = 0;
        promotionsJson = new JSONArray();
        Products products1 = (Products) products;
        if (mode != CheckoutMode.PROMOTE_NOW && products1.hasListing()) {
            totalAmount += products1.getListingFee().getAmount();
            hasListingFee = true;
        }
        if (topAdIndex != -1) {
            Promotion promotion = findPromotion(products1, PromotionType.TOP_AD);
            if (promotion != null) {
                totalAmount += promotion.getVariants().get(topAdIndex).getAmount();
                try {
                    // Each entry is one object keyed by the promotion, with the day count as a
                    // string. For example, duration 168 is stored as {"top_ad":"7"}.
                    promotionsJson.put(new JSONObject().put("top_ad", String.valueOf(promotion.getVariants().get(topAdIndex).getDuration() / 24)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bumpUpIndex != -1) {
            Promotion promotion = findPromotion(products1, PromotionType.BUMP_UP);
            if (promotion != null) {
                totalAmount += promotion.getVariants().get(bumpUpIndex).getAmount();
            }
            try {
                // Bump up records its variant count, not a day count.
                promotionsJson.put(new JSONObject().put("bump_up", String.valueOf(promotion.getVariants().get(bumpUpIndex).getCount())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (urgentAdIndex != -1) {
            Promotion promotion = findPromotion(products1, PromotionType.URGENT_AD);
            if (promotion != null) {
                totalAmount += promotion.getVariants().get(urgentAdIndex).getAmount();
                try {
                    promotionsJson.put(new JSONObject().put("urgent_ad", String.valueOf(promotion.getVariants().get(urgentAdIndex).getDuration() / 24)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (spotlightIndex != -1) {
            Promotion promotion = findPromotion(products1, PromotionType.SPOTLIGHT);
            if (promotion != null) {
                totalAmount += promotion.getVariants().get(spotlightIndex).getAmount();
                try {
                    promotionsJson.put(new JSONObject().put("spotlight", String.valueOf(promotion.getVariants().get(spotlightIndex).getDuration() / 24)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (urgentBundleIndex != -1) {
            Promotion promotion = findPromotion(products1, PromotionType.URGENT_BUNDLE);
            if (promotion != null) {
                totalAmount += promotion.getVariants().get(urgentBundleIndex).getAmount();
                try {
                    // The bundle entry records only "true", with no duration.
                    promotionsJson.put(new JSONObject().put("urgent_bundle", "true"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        paidTotal = totalAmount;

        // Formatted with two decimals and the grouping separators of the app locale. For example,
        // 1234.5 becomes "1,234.50" in an English locale.
        return String.format(AppLocale.INSTANCE.getLocale(), "%1$,.2f", totalAmount);
    }

    /**
     * Replaces the price with a red error text, clears the total heading, and reports an error to
     * Bugsnag that includes the account id and the ad id.
     */
    private void showPriceError() {
        priceView.setText(getString(R.string.error_unknown_error));
        priceView.setTextColor(getResources().getColor(R.color.nineties_red));
        totalTitleView.setText("");
        Bugsnag.notify(new Exception(getString(R.string.error_post_edit_ad_failure)
                + "User ID : " + SessionManager.INSTANCE.getAccountId() + " - Ad ID : " + ad.getId()), Severity.ERROR);
    }

    /**
     * Starts a voucher checkout. Unlike buildPaymentParams, it uses the voucher processor key and
     * adds no listing-fee entry, only the selected promotions in the same order. On success it
     * stores the payment code and opens VoucherPaymentActivity with the currency, totalAmount and
     * promotionsJson left by the last render.
     */
    private String payWithVoucher() {
        continueButton.setLoading(true);
        PaymentCheckoutParams params = new PaymentCheckoutParams();
        params.setProcessorKey(products.getCheckoutParamsV2().getVoucherProcessor().getKey());
        params.setSlug(products.getCheckoutParamsV2().getSlug());
        List<PaymentCheckoutParams.ProductVariant> productVariants = new ArrayList<>();
        if (topAdIndex != -1) {
            Promotion promotion = findPromotion(products.getProducts(), PromotionType.TOP_AD);
            if (promotion != null) {
                productVariants.add(new PaymentCheckoutParams.ProductVariant(promotion.getKind().getName(),
                        promotion.getVariants().get(topAdIndex).getVariantIdentifier()));
            }
        }
        if (bumpUpIndex != -1) {
            Promotion promotion = findPromotion(products.getProducts(), PromotionType.BUMP_UP);
            if (promotion != null) {
                productVariants.add(new PaymentCheckoutParams.ProductVariant(promotion.getKind().getName(),
                        promotion.getVariants().get(bumpUpIndex).getVariantIdentifier()));
            }
        }
        if (urgentAdIndex != -1) {
            Promotion promotion = findPromotion(products.getProducts(), PromotionType.URGENT_AD);
            if (promotion != null) {
                productVariants.add(new PaymentCheckoutParams.ProductVariant(promotion.getKind().getName(),
                        promotion.getVariants().get(urgentAdIndex).getVariantIdentifier()));
            }
        }
        if (spotlightIndex != -1) {
            Promotion promotion = findPromotion(products.getProducts(), PromotionType.SPOTLIGHT);
            if (promotion != null) {
                productVariants.add(new PaymentCheckoutParams.ProductVariant(promotion.getKind().getName(),
                        promotion.getVariants().get(spotlightIndex).getVariantIdentifier()));
            }
        }
        if (urgentBundleIndex != -1) {
            Promotion promotion = findPromotion(products.getProducts(), PromotionType.URGENT_BUNDLE);
            if (promotion != null) {
                productVariants.add(new PaymentCheckoutParams.ProductVariant(promotion.getKind().getName(),
                        promotion.getVariants().get(urgentBundleIndex).getVariantIdentifier()));
            }
        }
        params.setProducts(productVariants);

        ApiWrapper.getPaymentRedirectInfo(products.getCheckoutApi(), params).subscribe(new Consumer<PaymentRedirectInfo>() {
            @Override
            public void accept(PaymentRedirectInfo paymentRedirectInfo) {
                continueButton.setLoading(false);
                paymentCode = paymentRedirectInfo.getPaymentCode();
                // The jobs flag is recomputed from the ad's category and passed along.
                VoucherPaymentActivity.start(AppCheckoutActivity.this, ad, currency, totalAmount, paymentCode,
                        CategoryChecks.CategoryType.JOBS == CategoryChecks.getCategoryType(ad.getCategory().getId()), promotionsJson);

            }
        }, new ErrorHandler() {
            @Override
            protected void onCode(int code) {
                continueButton.setLoading(false);

                if (code == 500) {
                    String errorMessage = LocalizedText.format(R.string.default_notification_error_code, "code", String.valueOf(code));
                    new Toast2(BratatoApplication.appContext).show(errorMessage);
                } else {
                    super.onCode(code);
                }
            }
        });
        return paymentCode;
    }

    /**
     * Starts an online checkout with the same request as buildPaymentParams. The resulting web
     * view reports back under request 2019, which onActivityResult handles apart from 2018.
     */
    private void payOnline() {
        continueButton.setLoading(true);

        PaymentCheckoutParams params = buildPaymentParams();

        ApiWrapper.getPaymentRedirectInfo(products.getCheckoutApi(), params).subscribe(new Consumer<PaymentRedirectInfo>() {
            @Override
            public void accept(PaymentRedirectInfo paymentRedirectInfo) {
                continueButton.setLoading(false);
                paymentCode = paymentRedirectInfo.getPaymentCode();
                startActivityForResult(WebViewActivity.newIntentWithCallbacks(getActivity(), LocalizedText.get(R.string.post_edit_ad_listing_fee_payment_title),
                        paymentRedirectInfo.getRedirectUrl(), true,
                        LocalizedText.get(R.string.listing_fee_payment_success), LocalizedText.get(R.string.listing_fee_payment_fail),
                        LocalizedText.get(R.string.listing_fee_payment_cancelled), true), 2019);
            }
        }, new ErrorHandler() {
            @Override
            protected void onCode(int code) {
                continueButton.setLoading(false);
                if (code == 500) {
                    String errorMessage = LocalizedText.format(R.string.default_notification_error_code, "code", String.valueOf(code));
                    new Toast2(BratatoApplication.appContext).show(errorMessage);
                } else {
                    super.onCode(code);
                }
            }
        });
    }

    /**
     * Recolours the toolbar and the continue button blue. Both setup methods call it for
     * jobs-category ads, and it needs the views found in onCreate.
     */
    private void applyJobsTheme() {
        ((Toolbar) findViewById(R.id.toolbar)).setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
        continueButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_button_blue));
    }

    /**
     * Launches ListingFeeCheckoutExtendedActivity rather than this class, with a payment URL and
     * no selection indexes. It does nothing when the token is already active.
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance that is already on top instead of stacking a new
     * one.
     */
    public static void start(Context context, String token,
                             SimpleAd simpleAd, AdProducts products, String paymentUrl, ProductFlow productFlow) {
        if (activeTokens.contains(token)) {
            return;
        }
        activeTokens.add(token);
        Intent intent = new Intent(context, ListingFeeCheckoutExtendedActivity.class);
        intent.putExtra("EXTRA_TOKEN", token)
                .putExtra("EXTRAS_PRODUCT_FLOW", JsonMapper.toBundle(productFlow))
                .putExtra("EXTRA_SIMPLE_AD", JsonMapper.toBundle(simpleAd))
                .putExtra("EXTRAS_AD_PRODUCTS", JsonMapper.toBundle(products))
                .putExtra("EXTRAS_PAYMENT_URL", paymentUrl)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Launches this activity in the PROMOTION flow, so onCreate enters PROMOTE_NOW and reads the
     * five indexes, where -1 means not selected. No payment URL is passed, so paymentUrl will be
     * null.
     */
    public static void startPromotion(Context context, SimpleAd simpleAd,
                                      String token, int topAd, int bumpUp, int urgentAd, int spotlight, int urgentBundle, AdProducts products) {
        if (activeTokens.contains(token)) {
            return;
        }
        activeTokens.add(token);
        Intent intent = new Intent(context, AppCheckoutActivity.class);
        intent.putExtra("EXTRA_TOKEN", token)
                .putExtra("EXTRAS_PRODUCT_FLOW", JsonMapper.toBundle(ProductFlow.PROMOTION))
                .putExtra("EXTRA_SIMPLE_AD", JsonMapper.toBundle(simpleAd))
                .putExtra("EXTRAS_TOP_AD_INDEX", topAd)
                .putExtra("EXTRAS_BUMP_UP_AD_INDEX", bumpUp)
                .putExtra("EXTRAS_URGENT_AD_INDEX", urgentAd)
                .putExtra("EXTRAS_SPOTLIGHT_INDEX", spotlight)
                .putExtra("EXTRAS_URGENT_BUNDLE_INDEX", urgentBundle)
                .putExtra("EXTRAS_AD_PRODUCTS", JsonMapper.toBundle(products));
        context.startActivity(intent);
    }

    /**
     * Applies the jobs or default style over the base theme each time the theme is requested. The
     * second argument to applyStyle, true, forces it to override existing attributes.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        theme.applyStyle(CategoryChecks.getThemeStyle(isJobs ? CategoryChecks.CategoryType.JOBS : CategoryChecks.CategoryType.DEFAULT), true);
        return theme;
    }

    /**
     * Handles three request codes. 2020 is the promotion picker, 2018 is the web views from
     * proceedToPayment, and 2019 is payOnline's web view. super is always called last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK the picker is expected to return an Intent that carries the five indexes.
        // A missing extra reads as -1.
        if (resultCode == RESULT_OK && requestCode == 2020) {
            topAdIndex = data.getIntExtra("EXTRAS_TOP_AD_INDEX", -1);
            bumpUpIndex = data.getIntExtra("EXTRAS_BUMP_UP_AD_INDEX", -1);
            urgentAdIndex = data.getIntExtra("EXTRAS_URGENT_AD_INDEX", -1);
            spotlightIndex = data.getIntExtra("EXTRAS_SPOTLIGHT_INDEX", -1);
            urgentBundleIndex = data.getIntExtra("EXTRAS_URGENT_BUNDLE_INDEX", -1);

            // An empty selection skips the review step and goes straight to payment.
            if (topAdIndex == -1 && bumpUpIndex == -1 && urgentAdIndex == -1 &&
                    spotlightIndex == -1 && urgentBundleIndex == -1) {
                // proceed without a promotion
                proceedToPayment();
            } else {
                // A non-empty selection switches to REVIEW, which hides the payment options and
                // lists the chosen rows with their total.
                mode = CheckoutMode.REVIEW;
                configurePaymentSection();
                renderListingFeeItems();
            }
        } else if (((requestCode == 2019 || requestCode == 2018)) && resultCode == RESULT_OK) {
            // Any return type other than SUCCESS or FAILURE, including a missing extra, counts as
            // CANCEL.
            WebViewActivity.ReturnUrlType returnUrlType = (WebViewActivity.ReturnUrlType) data.getSerializableExtra("returnUrlType");
            PaymentStatus status;
            if (returnUrlType == WebViewActivity.ReturnUrlType.SUCCESS) {
                status = PaymentStatus.SUCCESS;
            } else if (returnUrlType == WebViewActivity.ReturnUrlType.FAILURE) {
                status = PaymentStatus.FAILURE;
            } else {
                status = PaymentStatus.CANCEL;
            }
            boolean addedPromotion = data.getBooleanExtra("ListingWithPromotion", false);
            // For request 2018, the confirmation opens through startWithToken and this screen
            // always finishes.
            if ((requestCode == 2018)) {
                AppCheckoutConfirmationActivity.startWithToken(getActivity(), ad, status == PaymentStatus.CANCEL,
                        status, ad.getId(), addedPromotion, promotionsJson, paidTotal, hasListingFee);
                Analytics.trackEvent("ListingFeeCheckout", "ListingPayment" + status.getName());
                EventTracker.trackEvent("ListingFeeCheckout", "ContinueOnlinePayment" + status.getName());
                finish();
            } else {
                // For request 2019, the confirmation gets the stored paymentCode. This screen
                // finishes only on SUCCESS or CANCEL, so after FAILURE it stays open behind the
                // confirmation.
                AppCheckoutConfirmationActivity.start(getActivity(), true, paymentCode, ad,
                        CheckoutParamsV2.ProcessorType.ONLINE, status == PaymentStatus.SUCCESS
                                || status == PaymentStatus.CANCEL, status == PaymentStatus.CANCEL, promotionsJson, paidTotal, hasListingFee);
                if (status == PaymentStatus.SUCCESS || status == PaymentStatus.CANCEL) {
                    finish();
                }
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 2018) {
            Analytics.trackEvent("ListingFeeCheckout", "ListingPaymentCancel");
            EventTracker.trackEvent("ListingFeeCheckout", "ContinueOnlinePaymentCancel");
            Analytics.trackEvent("Payment Status", "Payment cancelled", null, AnalyticsParam.slug(ad.getSlug()));
            EventTracker.trackEvent("Payment Status", "payment cancelled", null, ad.getId());
        } else if (requestCode == 2019 && resultCode == RESULT_CANCELED) {
            new Toast2(this).show(getString(R.string.error_unknown_error));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * In REVIEW, back clears the selection and returns to UP_SELL or DEFAULT instead of leaving.
     * PROMOTE_NOW leaves right away. Every other mode asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        if (mode == CheckoutMode.REVIEW) {
            topAdIndex = -1;
            bumpUpIndex = -1;
            urgentAdIndex = -1;
            spotlightIndex = -1;
            urgentBundleIndex = -1;
            // This check reads the ad's promotions, while setupUpSellMode checks the promotions in
            // the products.
            if (products != null && ad.getPromotions() != null) {
                mode = CheckoutMode.UP_SELL;
            } else {
                mode = CheckoutMode.DEFAULT;
            }
            configurePaymentSection();
            renderListingFeeItems();
        } else if (mode == CheckoutMode.PROMOTE_NOW) {
            super.onBackPressed();
        } else {
            // The negative button only dismisses the dialog.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.post_edit_ad_listing_fee_payment_want_to_cancel)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Outside MY_AD_LISTING, leaving opens the confirmation with INITIATED
                            // status. MY_AD_LISTING just closes.
                            if (productFlow != ProductFlow.MY_AD_LISTING) {
                                AppCheckoutConfirmationActivity.startWithToken(getActivity(), ad, true,
                                        PaymentStatus.INITIATED, ad.getId(), false, promotionsJson, paidTotal, hasListingFee);
                            }
                            finish();
                        }
                    })
                    .create();
            // The colours are set when the dialog is shown, because AlertDialog.getButton returns
            // the buttons only after the dialog has been created and shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (CategoryChecks.CategoryType.JOBS == CategoryChecks.getCategoryType(ad.getCategory().getId())) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppCheckoutActivity.this.getContext().getResources().getColor(R.color.primary_blue));
                    }
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AppCheckoutActivity.this.getContext().getResources().getColor(R.color.primary_grey));
                }
            });
            dialog.show();
        }
    }

    /**
     * The order of steps matters. Intent data and views are loaded before the setup methods that
     * use them, mode is set by those setup methods, and only then do configurePaymentSection and
     * renderListingFeeItems draw according to the mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra("EXTRA_TOKEN");
        // Marks this token as active even when the activity was started some other way, so start
        // or startPromotion calls with it are ignored while this instance exists.
        activeTokens.add(token);
        ad = JsonMapper.fromBundle(getIntent().getBundleExtra("EXTRA_SIMPLE_AD"), SimpleAd.class);
        if (ad != null) {
            // isJobs is set here, so getTheme calls from this point on pick the jobs style.
            isJobs = CategoryChecks.CategoryType.JOBS == CategoryChecks.getCategoryType(ad.getCategory().getId());
        }
        products = JsonMapper.fromBundle(getIntent().getBundleExtra("EXTRAS_AD_PRODUCTS"), AdProducts.class);
        paymentUrl = getIntent().getStringExtra("EXTRAS_PAYMENT_URL");
        setContentView(R.layout.activity_listing_fee_checkout);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        paymentOptionsView = findViewById(R.id.listing_fee_payment_options_container);
        promotionContainer = findViewById(R.id.listing_fee_promotion_container);
        continueButton = findViewById(R.id.listing_fee_checkout_continue);
        adItemView = findViewById(R.id.listing_fee_checkout_ad_item);
        onlineRadio = findViewById(R.id.checkout_radio_online);
        voucherRadio = findViewById(R.id.checkout_radio_voucher);
        voucherImage = findViewById(R.id.img_voucher);
        onlineInfoView = findViewById(R.id.online_info);

        priceView = findViewById(R.id.listing_fee_price);
        totalTitleView = findViewById(R.id.listing_fee_total_title);
        paymentRequiredText = findViewById(R.id.post_edit_ad_listing_fee_payment_required_text);
        paymentText = findViewById(R.id.post_edit_ad_listing_fee_payment_text);
        addPromotionTitle = findViewById(R.id.add_promotion_title);
        addPromotionView = findViewById(R.id.add_promotion);
        productFlow = JsonMapper.fromBundle(getIntent().getBundleExtra("EXTRAS_PRODUCT_FLOW"), ProductFlow.class);
        // Only the PROMOTION flow reads the selection indexes from the intent. Other flows start
        // with none selected.
        if (productFlow == ProductFlow.PROMOTION) {
            mode = CheckoutMode.PROMOTE_NOW;
            bumpUpIndex = getIntent().getIntExtra("EXTRAS_BUMP_UP_AD_INDEX", -1);
            topAdIndex = getIntent().getIntExtra("EXTRAS_TOP_AD_INDEX", -1);
            urgentAdIndex = getIntent().getIntExtra("EXTRAS_URGENT_AD_INDEX", -1);
            spotlightIndex = getIntent().getIntExtra("EXTRAS_SPOTLIGHT_INDEX", -1);
            urgentBundleIndex = getIntent().getIntExtra("EXTRAS_URGENT_BUNDLE_INDEX", -1);
            // Disabled until setupPromoteNowMode or a radio listener enables it.
            continueButton.setEnabled(false);
            setupPromoteNowMode();
        } else {
            setupUpSellMode();
        }

        // Only in PROMOTE_NOW does checking online uncheck the voucher radio and enable continue.
        onlineRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked && mode == CheckoutMode.PROMOTE_NOW) {
                    voucherRadio.setChecked(false);
                    continueButton.setEnabled(true);
                }
            }
        });

        // In PROMOTE_NOW, the checked radio picks voucher or online payment. If neither is
        // checked, and in every other mode, it falls through to proceedToPayment.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckoutMode.PROMOTE_NOW == mode && voucherRadio.isChecked()) {
                    payWithVoucher();
                } else if (CheckoutMode.PROMOTE_NOW == mode && onlineRadio.isChecked()) {
                    payOnline();
                } else {
                    proceedToPayment();
                }
            }
        });
        configurePaymentSection();
        renderListingFeeItems();


    }

    /**
     * Frees the token so the same token can launch a checkout again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        String token = getIntent().getStringExtra("EXTRA_TOKEN");
        activeTokens.remove(token);
    }

    /**
     * The EventTracker screen event includes the ad id and is skipped in PROMOTE_NOW. The other
     * two trackers always record the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("ListingFeeCheckout");
        if (mode != CheckoutMode.PROMOTE_NOW) {
            EventTracker.trackScreen("ListingFeeCheckout", "Ad Id", ad.getId());
        }
        TrackingEvents.trackScreen("ListingFeeCheckout");
    }

    /**
     * True only when the products offer no checkout API and no payment URL was passed. It requires
     * products to be non-null.
     */
    protected Boolean isFreeCheckout() {
        return !products.hasCheckoutApi() && paymentUrl == null;
    }
}
