/*
 * Shows the outcome of a listing fee or promotion checkout and reports that outcome to several
 * tracking clients. The static start and startWithToken methods pack the ad, payment details and
 * tracking data into Intent extras, and onCreate reads them back and branches on the is_promotion
 * flag. The promotion branch shows one of three things: a failure, a cash-on-delivery thank-you,
 * or the payment fetched by loadPayment, whose success path fills the promotion list in
 * showPaymentSuccess. The other branch chooses its texts from the PaymentStatus extra. Each button
 * opens another screen, and three of the four handlers always finish this one.
 */
package se.bratato.activity.postedit;

import aa.CategoryChecks;
import util.MemberBadge;
import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.drarato.R;

import tracking.Analytics;
import analytics.AnalyticsClient;
import analytics.AnalyticsParam;
import tracking.EventTracker;
import tracking.TrackingEvents;

import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import se.bratato.activity.BaseActivity;
import se.bratato.activity.main.MainActivity;
import se.bratato.activity.main.Section;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.request.PaymentStatus;
import se.bratato.api.models.response.CheckoutParamsV2;
import se.bratato.api.models.response.PaymentCompletePromotion;
import se.bratato.api.models.response.PromotionType;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import se.bratato.widget.AdItemView;
import se.bratato.widget.LoadingButton;

import deeplink.MyAdsDeepLink;

import androidx.core.content.ContextCompat;

import localization.LocalizedText;

public class AppCheckoutConfirmationActivity extends BaseActivity {
  /**
   * Holds the tokens whose confirmation screen has been launched and not yet destroyed.
   * startWithToken adds a token before launching and ignores any token already present, onCreate
   * adds the token from its Intent, and onDestroy removes it. A second launch for the same token
   * is therefore dropped until the first screen is gone. The set is static, so every instance
   * shares it.
   */
  private static final Set<String> activeTokens = new HashSet<>();
  private SimpleAd ad;
  /**
   * Set only in the promotion branch of onCreate. The non-promotion branch passes this field to
   * the tracking calls while it still holds its initial value.
   */
  private String paymentCode;
  /**
   * Processor type string taken from EXTRA_PROCESSOR and compared with ProcessorType values. It is
   * read only on the promotion path.
   */
  private String processor;
  /**
   * Assigned from the getPayment response in loadPayment. showPaymentSuccess dereferences it, so
   * showPaymentSuccess must only run after that assignment.
   */
  private PaymentCompletePromotion promotion;
  private View anchorView;
  private LayoutInflater layoutInflater;
  private ProgressBar progressBar;
  private ImageView iconView;
  private View failedTitle;
  private TextView successTitle;
  private TextView reviewText;
  private View promotionsContainer;
  private LinearLayout promotionContainer;
  /**
   * Parsed in onCreate from the EXTRA_TRACK_PRODUCTS string. A string that is not a valid JSON
   * array falls back to an empty array.
   */
  private JSONArray trackProducts;
  /**
   * Read from EXTRA_TRACK_LISTING. start stores listingAndPromotion under that key and
   * startWithToken stores listingWithoutPromotion. The value is passed to tracking and also
   * decides whether back navigation opens the search results.
   */
  private boolean trackListing;
  private double trackRevenue;

  /**
   * Appends a row with only a bold label to the payment summary. The voucher summary passes an
   * empty label to get a blank spacer row.
   */
  private void addFeeItem(final String name) {
    final View view = layoutInflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
    final TextView itemName = view.findViewById(R.id.listing_fee_item_name);
    itemName.setText(name);
    itemName.setTypeface(null, Typeface.BOLD);
    promotionContainer.addView(view);
  }

  /**
   * Appends a label and value row, inflated from the same item layout as addFeeItem, with the
   * label left in normal weight.
   */
  private void addFeeRow(final String name, final String price) {
    final View view = layoutInflater.inflate(R.layout.listing_fee_promotion_item, promotionContainer, false);
    final TextView itemName = view.findViewById(R.id.listing_fee_item_name);
    final TextView itemPrice = view.findViewById(R.id.listing_fee_item_price);
    itemName.setText(name);
    itemPrice.setText(price);
    promotionContainer.addView(view);
  }

  /**
   * Fills the success view from promotion, so promotion must already hold the loaded payment. Each
   * promotion kind that the payment contains turns on its own text line.
   */
  private void showPaymentSuccess() {
    anchorView.setVisibility(View.VISIBLE);
    promotionsContainer.setVisibility(View.VISIBLE);
    promotionContainer.setVisibility(View.VISIBLE);
    reviewText.setText(getString(R.string.ad_approved));
    successTitle.setText(getString(R.string.purchase_success));
    // Each lookup returns the first product of that kind, or null. A null leaves that kind's text
    // view untouched.
    final PaymentCompletePromotion.Promotion topAd =
      findPromotion(promotion.getPayment().getProducts(), PromotionType.TOP_AD);
    final PaymentCompletePromotion.Promotion bumpUp =
      findPromotion(promotion.getPayment().getProducts(), PromotionType.BUMP_UP);
    final PaymentCompletePromotion.Promotion urgentAd =
      findPromotion(promotion.getPayment().getProducts(), PromotionType.URGENT_AD);
    final PaymentCompletePromotion.Promotion spotlight =
      findPromotion(promotion.getPayment().getProducts(), PromotionType.SPOTLIGHT);
    PaymentCompletePromotion.Promotion urgentBundle =
      findPromotion(promotion.getPayment().getProducts(), PromotionType.URGENT_BUNDLE);
    if (urgentBundle != null) {
      ViewUtils.setVisible(findViewById(R.id.urgent_bundle_text), true);
    }
    if (topAd != null) {
      final TextView topAdTextView = findViewById(R.id.top_ad_text);
      topAdTextView.setVisibility(View.VISIBLE);
      // The duration is divided by 24 with integer division before it fills the days placeholder,
      // so 72 gives 3 and 30 gives 1.
      topAdTextView.setText(
        LocalizedText.format(R.string.promotion_top_ad_for_days, "days",
          String.valueOf(topAd.getVariant().getDuration().intValue() / 24)));
    }
    if (bumpUp != null) {
      final TextView bumpUpTextView = findViewById(R.id.bump_up_text);
      bumpUpTextView.setVisibility(View.VISIBLE);
      // Bump up shows the variant's count rather than a duration divided by 24.
      bumpUpTextView.setText(
        LocalizedText.format(R.string.promotion_bump_up_for_days, "days",
          String.valueOf(bumpUp.getVariant().getCount())));
    }
    if (urgentAd != null) {
      final TextView urgentAdTextView = findViewById(R.id.urgent_ad_text);
      urgentAdTextView.setVisibility(View.VISIBLE);
      Drawable urgentDrawable = getContext().getResources().getDrawable(R.drawable.icon_urgent);
      // setCompoundDrawables draws nothing for a drawable without bounds, so the icon is given a
      // 20 dp square here before it is attached.
      urgentDrawable.setBounds(0, 0, MemberBadge.dpToPx(20), MemberBadge.dpToPx(20));
      urgentAdTextView.setCompoundDrawables(urgentDrawable, null, null, null);
      urgentAdTextView.setText(
        LocalizedText.format(R.string.promotion_urgent_ads_for_days, "days",
          String.valueOf(urgentAd.getVariant().getDuration().intValue() / 24)));
    }
    if (spotlight != null) {
      final TextView spotlightTextView = findViewById(R.id.spotlight_text);
      spotlightTextView.setVisibility(View.VISIBLE);
      Drawable spotlightDrawable = getContext().getResources().getDrawable(R.drawable.icon_spotlight);
      spotlightDrawable.setBounds(0, 0, MemberBadge.dpToPx(20), MemberBadge.dpToPx(20));
      spotlightTextView.setCompoundDrawables(spotlightDrawable, null, null, null);
      spotlightTextView.setText(
        LocalizedText.format(R.string.promotion_spotlight_for_days, "days",
          String.valueOf(spotlight.getVariant().getDuration().intValue() / 24)));
    }

    // Success is reported with the ad identifier, amount, processor and code of the loaded
    // payment, not with the values from the Intent.
    EventTracker.trackEvent("Payment Success", "ScreenView", promotion.getPayment().getAdIdentifier(),
      trackProducts);
    new AnalyticsClient(getContext())
      .track(ad, "Success", trackProducts, false, promotion.getPayment().getAmount(),
        promotion.getPayment().getProcessor(), promotion.getPayment().getCode());

    final AdItemView adItemView = findViewById(R.id.listing_fee_checkout_ad_item);
    adItemView.bindAd(ad, true, false, false, false, false, false);

    // Only voucher payments get the itemised summary. The check uses the processor string from the
    // Intent extra, not the processor of the loaded payment.
    if (processor.equals(CheckoutParamsV2.ProcessorType.VOUCHER.getType())) {
      addFeeItem(getString(R.string.payment_summary));
      addFeeRow(getString(R.string.payment_code), promotion.getPayment().getCode());
      addFeeRow(getString(R.string.payment_method), getString(R.string.voucher));
      addFeeRow(getString(R.string.total_amount_paid), ad.getCurrency() + " " + promotion.getPayment().getAmount());
      addFeeItem("");
      addFeeItem(getString(R.string.applied_voucher));
      // Masks the voucher code as six asterisks followed by everything from index 8 onward. For
      // example, a 12-character code shows only its last 4 characters.
      addFeeRow(getString(R.string.voucher),
        "******" + promotion.getPayment().getMetadata().getVoucherCode().substring(8));
      addFeeRow(getString(R.string.remaining_balance),
        ad.getCurrency() + " " + promotion.getPayment().getMetadata().getVoucherRemainingBalance());
    }
  }

  /**
   * Cash-on-delivery success. No payment is loaded here, and only the texts and the ad card are
   * filled in.
   */
  private void showCodSuccess() {
    anchorView.setVisibility(View.VISIBLE);
    reviewText.setText(getString(R.string.post_edit_ad_listing_fee_payment_cod_promotion_text));
    successTitle.setText(getString(R.string.post_edit_ad_listing_fee_payment_thank_you));
    final AdItemView adItemView = findViewById(R.id.listing_fee_checkout_ad_item);
    adItemView.bindAd(ad, true, false, false, false, false, false);
  }

  /**
   * The retry button only closes this screen, which returns the user to whatever launched it.
   */
  private void showRetry() {
    ViewUtils.setVisible(findViewById(R.id.retry_container), true);
    findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        finish();
      }
    });
  }

  /**
   * Fetches the payment by paymentCode. On success it stores the model in promotion and then calls
   * showPaymentSuccess, which reads it. On an error code it switches to the same failure layout
   * that onCreate uses for a failed online payment, adds the retry button, and then passes the
   * code on to ErrorHandler's own handling.
   */
  private void loadPayment() {
    progressBar.setVisibility(View.VISIBLE);
    ApiWrapper.getPayment(paymentCode).subscribe(new Consumer<HttpResponse>() {
      @Override
      public void accept(final HttpResponse response) {
        progressBar.setVisibility(View.GONE);
        promotion = response.getModel(PaymentCompletePromotion.class);
        showPaymentSuccess();
      }
    }, new ErrorHandler() {
      @Override
      protected void onCode(final int code) {
        progressBar.setVisibility(View.GONE);
        setTitle(R.string.post_edit_ad_listing_fee_payment_failed);
        anchorView.setVisibility(View.VISIBLE);
        findViewById(R.id.ad_container).setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.icon_danger_danger_large);
        ViewUtils.setVisible(failedTitle, true);
        ViewUtils.setVisibility(View.GONE, promotionsContainer, successTitle, reviewText);
        showRetry();
        super.onCode(code);
      }
    });
  }

  /**
   * Linear scan that returns the first promotion whose kind matches, or null when none matches.
   */
  private PaymentCompletePromotion.Promotion findPromotion(PaymentCompletePromotion.Products products,
    PromotionType promotionType) {
    for (PaymentCompletePromotion.Promotion promotion : products.getPromotions()) {
      if (promotion.getKind() == promotionType) {
        return promotion;
      }
    }
    return null;
  }

  /**
   * Opens the post-ad section and closes this screen, then records the tap with two trackers.
   */
  private void onSellMoreClick(final View v) {
    navigateTo(Section.POST_AD);
    finish();
    Analytics.trackEvent("AppCheckoutConfirmationActivity", "PostAd");
    EventTracker.trackEvent("AppCheckoutConfirmationActivity", "PostAd");
  }

  /**
   * Opens the localized business URL through an ACTION_VIEW intent. For promotions this screen
   * stays open and nothing is tracked. Otherwise it finishes and records the tap.
   */
  private void onOwnBusinessClick(boolean isPromotion, final View v) {
    Intent openWebPage = new Intent(Intent.ACTION_VIEW, Uri.parse(LocalizedText.get(R.string.business_url)));
    startActivity(openWebPage);

    if (!isPromotion) {
      finish();
      Analytics.trackEvent("AppCheckoutConfirmationActivity", "BusinessStore");
      EventTracker.trackEvent("AppCheckoutConfirmationActivity", "BusinessStore");
    }
  }

  /**
   * Opens the user's ads through a deep link. The promote-ad tracking, which uses the ad's
   * category and location ids, runs only when the checkout was not a promotion. The screen closes
   * in both cases.
   */
  private void onMoreResponseClick(boolean isPromotion, View v) {
    startActivity(MainActivity.createDeeplinkIntent(getActivityContext(), new MyAdsDeepLink()));
    if (!isPromotion) {
      TrackingEvents
        .trackEvent(TrackingEvents.EventType.PROMOTE_AD, ad.getCategory().getId(), ad.getLocation().getId(), ad);
      Analytics.trackEvent("AppCheckoutConfirmationActivity", "PromoteAd");
      EventTracker.trackEvent("AppCheckoutConfirmationActivity", "PromoteAd");
    }
    finish();
  }

  private void onPromoteAnotherClick(final View v) {
    startActivity(MainActivity.createDeeplinkIntent(getActivityContext(), new MyAdsDeepLink()));
    finish();
  }

  /**
   * Launch path for promotion checkouts, marked by the is_promotion extra. It sends no
   * EXTRA_TOKEN. trackProducts is converted to a string directly, so it must not be null here.
   * SINGLE_TOP reuses an instance of this screen that is already on top instead of stacking
   * another one.
   */
  public static void start(final Context context, final Boolean isPromotion, final String paymentCode,
    final SimpleAd ad, final CheckoutParamsV2.ProcessorType processorType, final boolean isPaymentSuccess,
    final boolean isCOD, final JSONArray trackProducts, final double trackRevenue, final boolean listingAndPromotion) {
    context.startActivity(
      new Intent(context, AppCheckoutConfirmationActivity.class)
        .putExtra("PaymentCode", paymentCode)
        .putExtra("is_promotion", isPromotion)
        .putExtra("simpleAd", JsonMapper.toBundle(ad))
        .putExtra("EXTRA_PROCESSOR", processorType.getType())
        .putExtra("IsPaymentSuccess", isPaymentSuccess)
        .putExtra("IsCOD", isCOD)
        .putExtra("EXTRA_TRACK_PRODUCTS", trackProducts.toString())
        .putExtra("EXTRA_TRACK_LISTING", listingAndPromotion)
        .putExtra("EXTRA_TRACK_REVENUE", trackRevenue)
        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
  }

  /**
   * Launch path for non-promotion checkouts. It sets no is_promotion extra, so onCreate takes the
   * PaymentStatus branch. The token is recorded before startActivity, which means a second call
   * with the same token returns early even before the first screen is created. A null
   * trackProducts is sent as an empty array.
   */
  public static void startWithToken(final Context context, final SimpleAd ad, final boolean isCOD,
    final PaymentStatus paymentStatus, final String token, final boolean listingAndPromotion,
    final JSONArray trackProducts, final double trackRevenue, final boolean listingWithoutPromotion) {
    if (activeTokens.contains(token)) {
      return;
    }
    activeTokens.add(token);
    context.startActivity(
      new Intent(context, AppCheckoutConfirmationActivity.class).putExtra("EXTRA_TOKEN", token)
        .putExtra("simpleAd", JsonMapper.toBundle(ad)).putExtra("IsCOD", isCOD)
        .putExtra("ListingAndPromotion", listingAndPromotion)
        .putExtra("PaymentStatus", JsonMapper.toJson(paymentStatus))
        .putExtra("EXTRA_TRACK_PRODUCTS", trackProducts != null ? trackProducts.toString() : "[]")
        .putExtra("EXTRA_TRACK_LISTING", listingWithoutPromotion)
        .putExtra("EXTRA_TRACK_REVENUE", trackRevenue).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
  }

  /**
   * CLEAR_TOP brings an existing main screen to the front and removes the activities above it,
   * before this screen finishes.
   */
  private void goToSerp() {
    startActivity(
      MainActivity.createTargetIntent(this, Section.SERP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    finish();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The default back handling runs first. After that, the search results are opened only when
    // trackListing is false.
    if (!trackListing) {
      goToSerp();
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final String token = getIntent().getStringExtra("EXTRA_TOKEN");
    // Tokens are added again here because start launches without one, so the value read may be
    // null. onDestroy later removes the same value.
    activeTokens.add(token);

    setContentView(R.layout.activity_listing_fee_checkout_confirmation);

    // The inflater is stored in a field because addFeeItem and addFeeRow inflate summary rows with
    // it after onCreate.
    layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_white);
    progressBar = findViewById(R.id.image_progress);
    iconView = findViewById(R.id.listing_fee_checkout_confirmation_icon);
    failedTitle = findViewById(R.id.listing_fee_payment_failed_title);
    View failedText = findViewById(R.id.listing_fee_payment_failed_text);
    successTitle = findViewById(R.id.listing_fee_payment_success_title);
    reviewText = findViewById(R.id.listing_fee_checkout_review_text);
    promotionsContainer = findViewById(R.id.promotions_container);
    promotionContainer = findViewById(R.id.promotion_container);
    anchorView = findViewById(R.id.anchor_view);
    try {
      // If parsing fails, tracking still gets an array instead of null.
      trackProducts = new JSONArray(getIntent().getStringExtra("EXTRA_TRACK_PRODUCTS"));
    } catch (JSONException e) {
      trackProducts = new JSONArray();
      e.printStackTrace();
    }
    trackListing = getIntent().getBooleanExtra("EXTRA_TRACK_LISTING", false);
    // A missing revenue extra is tracked as 0.
    trackRevenue = getIntent().getDoubleExtra("EXTRA_TRACK_REVENUE", 0);

    final boolean isPromotion = getIntent().getBooleanExtra("is_promotion", false);
    final boolean isPromotionAndListing = getIntent().getBooleanExtra("ListingAndPromotion", false);
    // The ad travels as the Bundle that JsonMapper.toBundle built in start and startWithToken.
    ad = JsonMapper.fromBundle(getIntent().getBundleExtra("simpleAd"), SimpleAd.class);

    if (isPromotion) {
      // INVISIBLE keeps the layout space while the result is undecided. Every promotion outcome
      // path later sets this view to visible.
      anchorView.setVisibility(View.INVISIBLE);
      paymentCode = getIntent().getStringExtra("PaymentCode");
      processor = getIntent().getStringExtra("EXTRA_PROCESSOR");
      boolean isPaymentSuccess = getIntent().getBooleanExtra("IsPaymentSuccess", false);
      boolean isCOD = getIntent().getBooleanExtra("IsCOD", false);

      // Ads in the jobs category get a blue toolbar. The same check is repeated in the
      // non-promotion branch.
      if (CategoryChecks.CategoryType.JOBS == CategoryChecks.getCategoryType(ad.getCategory().getId())) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
      }
      // The failure view is shown here only when the processor string equals the lower-cased
      // ONLINE constant name. A failed payment with any other processor falls through to the
      // cash-on-delivery or load branches.
      if (!isPaymentSuccess && processor.equals(CheckoutParamsV2.ProcessorType.ONLINE.name().toLowerCase())) {
        setTitle(R.string.post_edit_ad_listing_fee_payment_failed);
        anchorView.setVisibility(View.VISIBLE);
        findViewById(R.id.ad_container).setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.icon_danger_danger_large);
        ViewUtils.setVisible(failedTitle, true);
        ViewUtils.setVisibility(View.GONE, promotionsContainer, successTitle, reviewText);
        showRetry();
        EventTracker.trackEvent("Payment Failure", "ScreenView", ad != null ? ad.getId() : "", trackProducts);
        TrackingEvents
          .trackCheckout(ad, "Failure", trackProducts, false, trackListing, isPromotionAndListing, trackRevenue,
            processor, paymentCode);
        // Failure tracking uses the revenue passed in the Intent, because no payment has been
        // loaded on this path.
        new AnalyticsClient(getContext()).track(ad, "Failure", trackProducts, false, trackRevenue, processor, paymentCode);
      } else if (isCOD) {
        setTitle(getString(R.string.post_edit_ad_listing_fee_completed_title));
        showCodSuccess();
        EventTracker.trackEvent("Payment Success", "ScreenView", ad != null ? ad.getId() : "", trackProducts);
        TrackingEvents
          .trackCheckout(ad, "Success", trackProducts, false, trackListing, isPromotionAndListing, trackRevenue,
            "Offline", paymentCode);
        // Cash-on-delivery success is reported with the fixed processor label Offline and an empty
        // payment code.
        new AnalyticsClient(getContext()).track(ad, "Success", trackProducts, false, trackRevenue, "Offline", "");
      } else {
        setTitle(getString(R.string.ad_promoted));
        // The title is set before the network call, and the success or failure layout is shown
        // only once the response arrives.
        loadPayment();
      }
    } else {
      final boolean isCOD = getIntent().getBooleanExtra("IsCOD", false);

      // The status was serialized with JsonMapper.toJson in startWithToken and is read back the
      // same way here.
      final PaymentStatus paymentStatus = JsonMapper
        .fromJson(getIntent().getStringExtra("PaymentStatus"), PaymentStatus.class);

      if (CategoryChecks.CategoryType.JOBS == CategoryChecks.getCategoryType(ad.getCategory().getId())) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
      }
      // Each of the first three cases requires isCOD to be false. Any cash-on-delivery checkout,
      // and any other status, lands in the final else.
      if (!isCOD && PaymentStatus.SUCCESS == paymentStatus) {
        setTitle(R.string.post_edit_ad_listing_fee_payment_success);
        ViewUtils.setVisibility(View.GONE, failedTitle, failedText);
        Analytics.trackEvent("Payment Status", "Payment success", null, AnalyticsParam.slug(ad.getSlug()));
        EventTracker.trackEvent("Payment Success", "ScreenView", ad.getId(), trackProducts);
        TrackingEvents
          .trackCheckout(ad, "Success", trackProducts, true, trackListing, isPromotionAndListing, trackRevenue,
            "Online", paymentCode);
        new AnalyticsClient(getContext()).track(ad, "Success", trackProducts, true, trackRevenue, "Online", paymentCode);
      } else if (!isCOD && PaymentStatus.FAILURE == paymentStatus) {
        setTitle(R.string.post_edit_ad_listing_fee_payment_failed);
        iconView.setImageResource(R.drawable.icon_danger_danger_large);
        ViewUtils.setVisibility(View.VISIBLE, failedTitle, failedText);
        ViewUtils.setVisible(successTitle, false);
        Analytics.trackEvent("Payment Status", "Payment failure", null, AnalyticsParam.slug(ad.getSlug()));
        EventTracker.trackEvent("Payment Failure", "ScreenView", ad.getId(), trackProducts);
        TrackingEvents
          .trackCheckout(ad, "Failure", trackProducts, true, trackListing, isPromotionAndListing, trackRevenue,
            "Online", paymentCode);
        new AnalyticsClient(getContext()).track(ad, "Failure", trackProducts, true, trackRevenue, "Online", paymentCode);
      } else if (!isCOD && PaymentStatus.CANCEL == paymentStatus) {
        setTitle(R.string.post_edit_ad_listing_fee_payment_incomplete);
        ViewUtils.setVisibility(View.GONE, failedTitle, failedText);
        // A cancelled payment reuses the success title view to say the ad is under review,
        // together with payment instructions.
        successTitle.setText(LocalizedText.get(R.string.post_edit_ad_listing_fee_cod_ad_under_review));
        reviewText.setText(LocalizedText.get(R.string.post_edit_ad_listing_fee_payment_details));
        Analytics.trackEvent("Payment Status", "Payment cancel", null, AnalyticsParam.slug(ad.getSlug()));
        EventTracker.trackEvent("Payment Cancel", "ScreenView", ad.getId(), trackProducts);
        TrackingEvents
          .trackCheckout(ad, "Cancel", trackProducts, true, trackListing, isPromotionAndListing, trackRevenue,
            "Online", paymentCode);
        new AnalyticsClient(getContext()).track(ad, "Cancel", trackProducts, true, trackRevenue, "Online", paymentCode);
      } else {
        setTitle(R.string.post_edit_ad_listing_fee_completed_title);
        ViewUtils.setVisibility(View.GONE, failedTitle, failedText);
        successTitle.setText(LocalizedText.get(R.string.post_edit_ad_listing_fee_payment_thank_you));
        // Within the final case, a SUCCESS status can only arrive together with isCOD and is
        // tracked as an offline success. Otherwise only the review text changes, depending on
        // whether the listing and the promotion were bought together.
        if (PaymentStatus.SUCCESS == paymentStatus) {
          reviewText.setText(LocalizedText.get(R.string.dialog_confirmed_ad_text_swap));
          EventTracker.trackEvent("Payment Success", "ScreenView", ad.getId(), trackProducts);
          TrackingEvents
            .trackCheckout(ad, "Success", trackProducts, true, trackListing, isPromotionAndListing, trackRevenue,
              "Offline", "");
          new AnalyticsClient(getContext()).track(ad, "Success", trackProducts, true, trackRevenue, "Offline", "");
        } else if (isPromotionAndListing) {
          reviewText.setText(getString(R.string.post_edit_ad_listing_fee_payment_cod_listing_fee_promotion_text));
        } else {
          reviewText.setText(getString(R.string.post_edit_ad_listing_fee_payment_cod_listing_fee_text));
        }
      }

      // Only the non-promotion path binds the ad card here. On the promotion path it is bound by
      // showPaymentSuccess or showCodSuccess, and it stays hidden on failure.
      final AdItemView adItemView = findViewById(R.id.listing_fee_checkout_ad_item);
      adItemView.bindAd(ad, true, false, false, false, false, false);
    }

    // These listeners are attached on every path, including failure. The lambdas capture
    // isPromotion from this onCreate call.
    findViewById(R.id.listing_fee_checkout_sell_more)
      .setOnClickListener((final View v) -> onSellMoreClick(v));
    findViewById(R.id.listing_fee_checkout_own_business)
      .setOnClickListener((final View v) -> onOwnBusinessClick(isPromotion, v));
    findViewById(R.id.listing_fee_checkout_more_response)
      .setOnClickListener((final View v) -> onMoreResponseClick(isPromotion, v));
    findViewById(R.id.listing_fee_checkout_promote_another_ad)
      .setOnClickListener((final View v) -> onPromoteAnotherClick(v));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the token so a later startWithToken call with the same token can launch again.
    activeTokens.remove(getIntent().getStringExtra("EXTRA_TOKEN"));
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The toolbar home button acts like back. True is returned for every item, so no item reaches
    // the default menu handling.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return true;
  }
}
