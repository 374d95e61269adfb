/*
 * Shows the outcome of a Buy Now checkout and reports the purchase once. newIntent packs the ad,
 * payment method, payment status and offer as JSON strings, plus the delivery charge as a double.
 * onCreate reads them back under the same keys, so both sides must change together. It then picks
 * the payment message, fills the price breakdown and highlights the free-delivery offer when the
 * offer names a shop. That shop is loaded in the background for the explore button, and analytics
 * are sent only on a fresh start.
 */
package se.bratato.activity.addetail;

import util.KeyboardHelper;
import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.snowplowanalytics.snowplow.tracker.events.EcommerceTransaction;
import com.snowplowanalytics.snowplow.tracker.events.EcommerceTransactionItem;
import com.drarato.R;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsClient;
import tracking.Analytics;
import analytics.AnalyticsParam;
import tracking.EventTracker;
import tracking.TrackingEvents;
import category.CategoryRepository;
import se.bratato.BratatoApplication;
import se.bratato.activity.BaseActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.PaymentMethod;
import se.bratato.api.models.request.PaymentStatus;
import se.bratato.api.models.response.BuyNowOffer;
import se.bratato.api.models.response.GetShop;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import se.bratato.shop.ShopDetailActivity;
import se.bratato.widget.AdItemView;
import androidx.core.content.ContextCompat;
import localization.LocalizedText;

public class BuyNowCheckoutConfirmationActivity extends BaseActivity {

    /**
     * Set only by the getShop callback in onCreate. It stays null when the offer has no shop, or
     * while that request is pending or has failed.
     */
    private GetShop offerShop;

    /**
     * Every extra is written under the key onCreate reads it from, and the enums travel as JSON
     * strings rather than serializable extras. The orderId argument is the whole BuyNowOffer:
     * onCreate takes the displayed order number and the optional offer shop from it.
     */
    public static Intent newIntent(@NonNull Context context,
                                   @NonNull SimpleAd ad,
                                   double deliveryCharge,
                                   @NonNull PaymentMethod paymentMethod,
                                   @NonNull PaymentStatus paymentStatus,
                                   @NonNull BuyNowOffer orderId) {
        return new Intent(context, BuyNowCheckoutConfirmationActivity.class)
                .putExtra("ad", JsonMapper.toJson(ad, SimpleAd.class))
                .putExtra("paymentMethod", JsonMapper.toJson(paymentMethod))
                .putExtra("paymentStatus", JsonMapper.toJson(paymentStatus))
                .putExtra("deliveryCharge", deliveryCharge)
                .putExtra("orderId", JsonMapper.toJson(orderId, BuyNowOffer.class));
    }

    /**
     * Click handler for the explore-shop button. Until the shop request has delivered a result,
     * taps do nothing.
     */
    private void openShop(View view) {
        if (offerShop != null) {
            startActivity(ShopDetailActivity.newDeepLinkIntent(getContext(), offerShop));
        }
    }

    private void setOfferShop(GetShop offerShop){
        this.offerShop = offerShop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.buy_now_checkout_title4);

        // INPUTS
        SimpleAd ad = JsonMapper.fromJson(getIntent().getStringExtra("ad"), SimpleAd.class);
        PaymentMethod paymentMethod = JsonMapper.fromJson(getIntent().getStringExtra("paymentMethod"), PaymentMethod.class);
        PaymentStatus paymentStatus = JsonMapper.fromJson(getIntent().getStringExtra("paymentStatus"), PaymentStatus.class);
        // A missing extra reads as 0, which the delivery row below shows as free.
        double deliveryCharge = getIntent().getDoubleExtra("deliveryCharge", 0);
        BuyNowOffer orderId = JsonMapper.fromJson(getIntent().getStringExtra("orderId"), BuyNowOffer.class);

        // The same id is the order number on screen and the order id in every tracking call below.
        String sOrderId = orderId.getOfferId();
        String currency = ad.getCurrency();

        setContentView(R.layout.activity_buy_now_checkout_confirmation);

        ImageView icon = (ImageView) findViewById(R.id.buy_now_checkout_confirmation_icon);
        TextView orderTextview = (TextView) findViewById(R.id.buy_now_checkout_confirmation_order_id);
        View paymentFailedTitle = findViewById(R.id.buy_now_checkout_confirmation_payment_failed_title);
        View paymentFailedText = findViewById(R.id.buy_now_checkout_confirmation_payment_failed_text);
        TextView paymentSuccessText = (TextView) findViewById(R.id.buy_now_checkout_confirmation_payment_success_text);
        TextView confirmDetail = (TextView) findViewById(R.id.buy_now_checkout_confirm_detail_text);
        TextView itemPrice = (TextView) findViewById(R.id.buy_now_item_price);
        TextView itemDeliveryCharge = (TextView) findViewById(R.id.buy_now_item_delivery_charge);
        TextView itemTotalPrice = (TextView) findViewById(R.id.buy_now_item_total_price);
        View discountRow = findViewById(R.id.buy_now_discount_row);
        TextView itemDiscount = (TextView) findViewById(R.id.buy_now_item_discount);
        AdItemView adItemView = (AdItemView) findViewById(R.id.buy_now_checkout_ad_item);
        View exploreOffer = findViewById(R.id.buy_now_checkout_explore_offer);
        View exploreDsdShopLabelButton = findViewById(R.id.buy_now_checkout_explore_dsd_shop);
        exploreDsdShopLabelButton.setOnClickListener(this::openShop);
        TextView specialOfferText = (TextView) findViewById(R.id.buy_now_checkout_special_offer_text);

        // Three outcomes: cash on delivery asks the buyer to verify the phone whatever the status
        // says. Any other method with a status other than SUCCESS swaps in the failure title, text
        // and icon and hides the offer section. A successful non-COD payment keeps the layout's
        // default success views.
        if (paymentMethod == PaymentMethod.COD) {
            paymentSuccessText.setText(R.string.buy_now_checkout_verify_phone_text);
            ViewUtils.setVisible(confirmDetail, true);
            if (ad.getBuyNowOptions().getServiceType() == SimpleAd.ServiceType.LEADS_ONLY) {
                // The seller is named by the shop name when the ad has a shop, otherwise by the
                // contact card name.
                confirmDetail.setText(LocalizedText.format(R.string.buy_now_checkout_payment_cod_success_leads_only_text, "member_name", ad.hasShop() ? ad.getShop().getName() : ad.getContactCard().getName()));
            }
        } else if (paymentStatus != PaymentStatus.SUCCESS) {
            ViewUtils.setVisible(paymentSuccessText, false);
            ViewUtils.setVisibility(View.VISIBLE, paymentFailedTitle, paymentFailedText);
            icon.setImageResource(R.drawable.icon_danger_danger_large);
            ViewUtils.setVisible(exploreOffer, false);
        }

        orderTextview.setText(LocalizedText.format(R.string.dialog_buy_now_confirmation_order_id, "order_id", sOrderId));

        adItemView.bind(ad, true, false, false, false, false);

        double totalPrice = KeyboardHelper.getTotalPrice(ad);

        // Discounted ads show the getMRP value here, so the discount row below explains the gap to
        // the total.
        itemPrice.setText(ad.isDiscountedAd() ? ad.getMoney().getMRP() : ad.getMoney().getAmount());

        // A zero or negative charge is shown as the free-delivery text in green instead of an
        // amount.
        if (deliveryCharge > 0) {
            itemDeliveryCharge.setText(LocalizedText.format(R.string.currency_amount, "currency", currency, "amount", KeyboardHelper.formatAmount(deliveryCharge)));
        } else {
            itemDeliveryCharge.setText(R.string.buy_now_checkout_delivery_free);
            itemDeliveryCharge.setTextColor(getResources().getColor(R.color.primary_green));
        }
        if (ad.isDiscountedAd()) {

            Double discountValue = ad.getMoney().getDiscountInNumber();

            // The discount row is made visible only here, for a positive value, e.g. 150.0
            // formatted with the ad's currency.
            if (discountValue > 0d) {

                itemDiscount.setText(LocalizedText.format(R.string.currency_amount, "currency", currency, "amount", KeyboardHelper.formatAmount(discountValue)));
                ViewUtils.setVisible(discountRow, discountValue > 0d);

            }

        } else {
            ViewUtils.setVisible(discountRow, false);
        }


        // Example: getTotalPrice returning 1200 and a delivery charge of 100 shows 1300. The
        // tracking calls further down pass totalPrice alone, without delivery.
        double total = deliveryCharge + totalPrice;
        itemTotalPrice.setText(LocalizedText.format(R.string.currency_amount, "currency", currency, "amount", KeyboardHelper.formatAmount(total)));
        if (orderId.hasOfferShop()) {
            final int padding = getResources().getDimensionPixelSize(R.dimen.gap_6);
            // Draws the matched text as a rounded pill: a golden background padded by gap_6 on
            // both sides, with the text in brown on top.
            ReplacementSpan span = new ReplacementSpan() {

                private float measureSequence(Paint paint, CharSequence text, int start, int end) {
                    return paint.measureText(text, start, end);
                }

                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

                    // The rectangle spans the full line height from top to bottom and is text
                    // width plus two paddings wide, the same width getSize reports.
                    RectF backgroundRect = new RectF(x, top, x + measureSequence(paint, text, start, end) + padding * 2, bottom);
                    paint.setColor(ContextCompat.getColor(getContext(), R.color.golden_shower));
                    canvas.drawRoundRect(backgroundRect, 8, 8, paint);

                    paint.setColor(ContextCompat.getColor(getContext(), R.color.ups_brown));
                    // The text is shifted right by one padding so it sits inside the pill; y is
                    // the baseline supplied by the layout.
                    canvas.drawText(text, start, end, x + padding, y, paint);
                }

                @Override
                public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                    // The reserved width must equal the drawn rectangle or neighbouring text would
                    // overlap it. fm is left untouched, so line height stays that of the font.
                    return Math.round(paint.measureText(text, start, end) + padding * 2);
                }
            };

            String freeDelivery = LocalizedText.get(R.string.free_delivery);

            final String specialOffer = LocalizedText.format(R.string.dialog_buy_now_confirmation_offer_shop_text, "shop_name", orderId.getOfferShop().getName(), "free_delivery", freeDelivery);
            final SpannableString specialOfferContent = new SpannableString(specialOffer);

            // Only the first occurrence of the free-delivery text is styled. The formatted string
            // must contain it, because indexOf returns -1 otherwise and that start is outside the
            // text.
            int offerTextStart = specialOffer.indexOf(freeDelivery);
            int offerTextEnd = offerTextStart + freeDelivery.length();
            // Both spans cover the same range, so the pill text is also bold.
            specialOfferContent.setSpan(span, offerTextStart, offerTextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            specialOfferContent.setSpan(new StyleSpan(Typeface.BOLD), offerTextStart, offerTextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            specialOfferText.setText(specialOfferContent);

            // this api need be only called when offer shop is set
            ApiWrapper.getShop(orderId.getOfferShop().getSlug())
                    .subscribe(getShop -> setOfferShop(getShop), new ErrorHandler());

        } else {
            ViewUtils.setVisible(exploreOffer, false);
        }

        // A recreated screen (a rotation, a restore) reported the purchase already.
        if (savedInstanceState != null) {
            // Returning here skips only tracking; all views above are still rebuilt.
            return;
        }
        // The category name is looked up from the ad's category id and used as the label in both
        // event trackers.
        String category = CategoryRepository.INSTANCE.getCategoryName(ad.getCategory().getId());
        // The event value is totalPrice cast to long, which drops the fraction: 499.90 is reported
        // as 499.
        Analytics.trackEvent(
                "BuyNowOrderConfirmation",
                "PlaceOrderConfirm",
                category,
                (long) totalPrice,
                AnalyticsParam.categoryName(category),
                AnalyticsParam.categoryId(ad.getCategory().getId()),
                AnalyticsParam.locationId(ad.getLocation().getId())
        );
        EventTracker.trackEvent("BuyNowOrderConfirmation", "PlaceOrderConfirm", category, sOrderId);
        new AnalyticsClient(BratatoApplication.appContext).trackPurchase(ad, sOrderId, totalPrice);

        // Track Buy Now order confirmed
        Map<TrackingEvents.EventParam, Object> eventParams = new HashMap<>();
        eventParams.put(TrackingEvents.EventParam.PRICE, totalPrice);
        eventParams.put(TrackingEvents.EventParam.ORDER_ID, sOrderId);
        TrackingEvents.trackEvent(TrackingEvents.EventType.BUY_NOW_ORDER_PLACED, ad.getCategory().getId(), ad.getLocation().getId(), ad, null, eventParams);

        // A single item with quantity 1, so its price equals the transaction total. itemId carries
        // the order id and sku the ad id.
        EcommerceTransactionItem item = EcommerceTransactionItem.builder()
                .itemId(sOrderId)
                .sku(ad.getId())
                .price(totalPrice)
                .quantity(1)
                .name(ad.getTitle())
                .category(String.valueOf(ad.getCategory().getId()))
                .build();

        EventTracker.trackTransaction(
                EcommerceTransaction.builder()
                        .orderId(sOrderId)
                        .affiliation(ad.hasShop()? ad.getShop().getName(): null)
                        .city(String.valueOf(ad.getLocation().getId()))
                        .state(String.valueOf(ad.getArea().getId()))
                        .totalValue(totalPrice)
                        .items(item)
                        .build()
        );
    }
}
