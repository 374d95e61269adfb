/*
 * Runs a multi-step checkout for buying an ad: a shipping address step, a charges step where the
 * buyer picks cash on delivery or online payment, and an optional phone verification step, each
 * shown as a fragment in one container. The Continue button's click handler reads the current
 * step, validates the shown fragment, computes delivery charge and total, and calls the buy-now
 * API; its response decides whether to jump to the confirmation screen, show verification or open
 * a payment web view. The step field, the seek bar progress and the fragment back stack are kept
 * in step by hand, including in cancel listeners and onBackPressed. Online payment results come
 * back through onActivityResult, which records the payment status on the server and moves to
 * confirmation or back to the charges step.
 */
package se.bratato.activity.addetail;

import util.KeyboardHelper;
import util.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.drarato.R;

import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.util.ArrayList;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;
import se.bratato.Feature;
import se.bratato.BratatoApplication;
import se.bratato.activity.BaseActivity;
import se.bratato.activity.WebViewActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.request.BuyNow;
import se.bratato.api.models.request.BuyNowUpdate;
import se.bratato.api.models.request.PaymentMethod;
import se.bratato.api.models.request.PaymentStatus;
import se.bratato.api.models.response.Ad;
import se.bratato.api.models.response.BuyNowOffer;
import se.bratato.json.JsonMapper;
import se.bratato.models.BuyNowLocation;
import se.bratato.widget.LoadingButton;
import se.bratato.widget.seekbar.IndicatorSeekBar;
import toast.Toast2;
import localization.LocalizedText;

public class BuyNowCheckoutActivity extends BaseActivity {

    /**
     * Current step; the Continue handler switches on it and onBackPressed uses its label to find
     * the fragment that is showing.
     */
    private BuyNowStep step = BuyNowStep.BUY_NOW_ADDRESS;

    private View continuePanel;
    private LoadingButton continueButton;
    private View seekBarContainer;
    private IndicatorSeekBar seekBar;

    private Ad ad;
    private BuyNow.Buyer buyer;
    private BuyNowLocation location;
    /**
     * Set when the address step is continued: zero when the ad has no delivery charges or free
     * delivery, otherwise the capital or outside-capital amount.
     */
    private double deliveryCharge;
    /**
     * Ad price plus delivery charge; null until the address step is continued, and it is later
     * sent as the amount in the online payment URL.
     */
    private Double totalPrice;
    /**
     * Sent with the buy-now request as INITIATED, then set to SUCCESS or FAILURE from the online
     * payment result.
     */
    private PaymentStatus paymentStatus = PaymentStatus.INITIATED;
    private PaymentMethod paymentMethod = PaymentMethod.COD;
    /**
     * Filled from the buy-now response; its offer id keys both the payment URL and the later
     * status update.
     */
    private BuyNowOffer offer;
    private BuyNowStepFragment currentFragment;

    /**
     * Continue on the address step needs addressValid, plus tncAccepted when the terms feature is
     * enabled.
     */
    private boolean tncAccepted;
    private boolean addressValid;

    /**
     * One label per step; seek bar progress 0, 1 and 2 mark the address, charges and verification
     * steps.
     */
    private final ArrayList<String> seekBarLabels = new ArrayList<String>() {
        {
            add("1");
            add("2");
            add("3");
        }
    };

    /**
     * The ad travels as a JSON string under the "ad" extra and is read back in onCreate.
     */
    public static Intent createIntent(Context context, Ad ad) {
        return new Intent(context, BuyNowCheckoutActivity.class)
                .putExtra("ad", JsonMapper.toJson(ad));
    }

    /**
     * Called by the address fragment's terms listener; for example, with the feature enabled and a
     * valid address, unchecking the terms disables Continue even though the address stays valid.
     */
    private void updateContinueEnabled(boolean tncAccepted) {
        this.tncAccepted = tncAccepted;
        continueButton.setEnabled(addressValid && (tncAccepted || !Feature.BUY_NOW_TNC_REQUIRED.isEnabled()));
    }

    /**
     * Shows the fragment for the given step and sets panel visibility, seek bar progress and
     * button state for it; each fragment is tagged with its step label so onBackPressed can find
     * it later.
     */
    private void showStep(final BuyNowStep step) {

        final FragmentManager fragmentManager = getSupportFragmentManager();
        this.step = step;

        switch (step) {
            case BUY_NOW_ADDRESS:
                currentFragment = AddressFragment.newInstance();
                ViewUtils.setVisibility(View.VISIBLE, continuePanel, seekBarContainer);
                // Stays disabled until the address listener reports a valid address.
                continueButton.setEnabled(false);

                final AddressFragment addressFragment = ((AddressFragment) currentFragment);
                addressFragment.setAddressListener(new AddressFragment.AddressListener() {
                    @Override
                    public void onAddressValid() {
                        addressValid = true;
                        // addressValid was just set, so only the terms condition remains to check.
                        continueButton.setEnabled(tncAccepted || !Feature.BUY_NOW_TNC_REQUIRED.isEnabled());
                    }

                    @Override
                    public void onAddressChanged(final BuyNow.Buyer buyer, final BuyNowLocation buyNowLocation) {
                        // Keeps the latest buyer and location; the Continue handler needs location
                        // for the delivery charge and buyer for the request and the verification
                        // phone number.
                        BuyNowCheckoutActivity.this.buyer = buyer;
                        BuyNowCheckoutActivity.this.location = buyNowLocation;
                    }
                });

                addressFragment.setTncListener(this::updateContinueEnabled);

                seekBar.setProgress(0);
                // The first step is not added to the back stack
                fragmentManager.beginTransaction()
                        .replace(R.id.buy_now_checkout_fragment, currentFragment, step.getLabel())
                        .commit();
                // Returns early so the shared back-stack transaction at the end of the method does
                // not run for the first step.
                return;
            case BUY_NOW_CHARGES:
                ViewUtils.setVisibility(View.VISIBLE, seekBarContainer, continuePanel);
                seekBar.setProgress(1);
                BuyNowCheckoutActivity.this.step = BuyNowStep.BUY_NOW_CHARGES;
                continueButton.setLoading(false);
                continueButton.setEnabled(true);
                // The charges fragment gets the delivery charge computed on Continue, so that
                // value must be set before this step is shown.
                currentFragment = ChargesFragment.newInstance(ad, deliveryCharge);
                ((ChargesFragment) currentFragment).setCancelListener(new ChargesFragment.CancelListener() {
                    @Override
                    public void onCancel() {
                        // Moves the step and progress back to the address step so Continue and
                        // onBackPressed act on that step again.
                        BuyNowCheckoutActivity.this.step = BuyNowStep.BUY_NOW_ADDRESS;
                        seekBar.setProgress(0);
                    }
                });

                break;
            case BUY_NOW_VERIFICATION:
                seekBar.setProgress(2);
                BuyNowCheckoutActivity.this.step = BuyNowStep.BUY_NOW_VERIFICATION;
                // Verification finishes through its own listener, so the Continue panel is hidden
                // while it is shown.
                ViewUtils.setVisible(continuePanel, false);
                currentFragment = VerificationFragment.newInstance(buyer.getPhoneNumber());
                ((VerificationFragment) currentFragment).setVerificationListener(new VerificationFragment.VerificationListener() {
                    @Override
                    public void onVerified() {
                        // Reached after a 202 buy-now response; the confirmation gets the
                        // cash-on-delivery method and INITIATED status set for that request.
                        startActivity(BuyNowCheckoutConfirmationActivity.newIntent(
                                getActivityContext(),
                                ad,
                                deliveryCharge,
                                paymentMethod,
                                paymentStatus,
                                offer));
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        // Goes back to the charges step and shows the Continue panel again that
                        // this step had hidden.
                        seekBar.setProgress(1);
                        BuyNowCheckoutActivity.this.step = BuyNowStep.BUY_NOW_CHARGES;
                        ViewUtils.setVisible(continuePanel, true);
                    }
                });
                break;
        }


        // The charges and verification steps are added to the back stack under their labels, so
        // Back pops to the previous step's fragment.
        fragmentManager.beginTransaction()
                .replace(R.id.buy_now_checkout_fragment, currentFragment, step.getLabel())
                .addToBackStack(step.getLabel())
                .commit();
    }

    private void updateOrder() {
        // Needs offer to be set, and its id must be a decimal integer string, because
        // Integer.parseInt throws on anything else.
        ApiWrapper.updateBuyNowOrder(new BuyNowUpdate(Integer.parseInt(offer.getOfferId()), paymentStatus))
                .subscribe(
                        BuyNowCheckoutActivity::handleUpdateResponse,
                        new ErrorHandler()
                );
    }

    private static void handleUpdateResponse(HttpResponse response) {
        // do nothing
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Matches the request code passed to startActivityForResult for the payment web view.
        if (requestCode == 2012) {
            continueButton.setLoading(false);
            if (resultCode == Activity.RESULT_OK) {
                // The web view reports success through the boolean "extras" flag; a missing flag
                // reads as false and counts as a failed payment.
                if (data.getBooleanExtra("extras", false)) {
                    paymentStatus = PaymentStatus.SUCCESS;
                    updateOrder();
                    Analytics.trackEvent("BuyNowCheckout", "PlaceOrderOnlineSuccess");
                    EventTracker.trackEvent("BuyNowCheckout", "PlaceOrderOnlineSuccess");
                } else {
                    paymentStatus = PaymentStatus.FAILURE;
                    updateOrder();
                    Analytics.trackEvent("BuyNowCheckout", "PlaceOrderOnlineFail");
                    EventTracker.trackEvent("BuyNowCheckout", "PlaceOrderOnlineFail");
                }
                // Both success and failure go to the confirmation screen, which gets the status
                // just recorded.
                startActivity(BuyNowCheckoutConfirmationActivity.newIntent(
                        getActivityContext(),
                        ad,
                        deliveryCharge,
                        paymentMethod,
                        paymentStatus,
                        offer));
                BuyNowCheckoutActivity.this.finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                seekBar.setProgress(1);
                BuyNowCheckoutActivity.this.step = BuyNowStep.BUY_NOW_CHARGES;
                ViewUtils.setVisible(continuePanel, true);
                paymentStatus = PaymentStatus.FAILURE;
                updateOrder();
                Analytics.trackEvent("BuyNowCheckout", "PlaceOrderOnlineCancel");
                EventTracker.trackEvent("BuyNowCheckout", "PlaceOrderOnlineCancel");
            }
        }
        // Runs for every request code, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets first chance at Back; only if it declines does the default pop
        // run.
        if (currentFragment == null || !currentFragment.handleBackPress()) {
            super.onBackPressed();
            // After the pop, the fragment is looked up by the tag of the current step, so
            // currentFragment follows whatever step the step field now names.
            currentFragment =
                    (BuyNowStepFragment) getSupportFragmentManager().findFragmentByTag(step.getLabel());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Reads the JSON that createIntent stored under "ad".
        ad = JsonMapper.fromJson(getIntent().getStringExtra("ad"), Ad.class);

        setContentView(R.layout.activity_buy_now_checkout);

        continuePanel = findViewById(R.id.buy_now_checkout_continue_panel);
        continueButton = (LoadingButton) findViewById(R.id.buy_now_checkout_continue);
        seekBarContainer = findViewById(R.id.buy_now_checkout_seek_bar_container);
        seekBar = findViewById(R.id.by_now_seek_bar);

        // The seek bar only shows progress; it is disabled so the user cannot drag between steps.
        seekBar.setAdapter(seekBarLabels);
        seekBar.setEnabled(false);

        // Must run after the views above are found, since showStep uses the panel, button and seek
        // bar.
        showStep(BuyNowStep.BUY_NOW_ADDRESS);

        continueButton.setOnSafeClickListener(new LoadingButton.OnSafeClickListener() {
            @Override
            public void onSafeClick(final View notUsedView) {
                // The keyboard is hidden first so the address form's keyboard does not stay open
                // over the next step.
                KeyboardHelper.hideKeyboard(BuyNowCheckoutActivity.this);

                switch (step) {
                    case BUY_NOW_ADDRESS:
                        continueButton.setLoading(true);
                        if (currentFragment.isValid()) {
                            // Worked example: if the price parses to 1500 and the location is
                            // within the capital with a charge of 60, deliveryCharge is 60 and
                            // totalPrice 1560.0, which later goes into the payment URL as
                            // "1560.0".
                            if (ad.getDeliveryCharges() != null && !ad.isFreeDelivery()) {
                                // Needs location to have been set by onAddressChanged before
                                // Continue is pressed.
                                deliveryCharge = (location.isWithinCapital())
                                        ? ad.getDeliveryCharges().getWithinCapital().getAmount()
                                        : ad.getDeliveryCharges().getOutsideCapital().getAmount();
                            } else {
                                deliveryCharge = 0;
                            }

                            try {
                                totalPrice = KeyboardHelper.parseNumber(ad.getPriceInNumber()) + deliveryCharge;
                            } catch (ParseException e) {
                                com.bugsnag.android.Bugsnag.notify(
                                        ad.getId(),
                                        "Wrong Ad Price",
                                        e.getStackTrace(),
                                        null
                                );
                                new Toast2(BratatoApplication.appContext).show(R.string.something_went_wrong);
                                finish();
                                return;
                            }

                            showStep(BuyNowStep.BUY_NOW_CHARGES);
                        } else {
                            continueButton.setLoading(false);
                        }
                        // These events are tracked whether or not the address was valid.
                        Analytics.trackEvent("BuyNowCheckout", "ContinueWithAddress");
                        EventTracker.trackEvent("BuyNowCheckout", "ContinueWithAddress");
                        break;
                    case BUY_NOW_CHARGES:
                        continueButton.setLoading(true);
                        // On this step isValid picks the payment path: true sends a
                        // cash-on-delivery order, false starts online payment.
                        if (currentFragment.isValid()) {
                            Analytics.trackEvent("BuyNowCheckout", "ContinueCOD");
                            EventTracker.trackEvent("BuyNowCheckout", "ContinueCOD");

                            paymentMethod = PaymentMethod.COD;
                            paymentStatus = PaymentStatus.INITIATED;

                            ApiWrapper.buyNow(new BuyNow(ad.getId(), paymentStatus, paymentMethod, buyer, deliveryCharge))
                                    .subscribe(new Consumer<HttpResponse>() {
                                        @Override
                                        public void accept(final HttpResponse httpResponse) {
                                            // The offer is parsed before the status is checked so
                                            // both the confirmation and the verification paths can
                                            // use it.
                                            offer = httpResponse.getModel(BuyNowOffer.class);
                                            switch (httpResponse.getStatusCode()) {
                                                // 201 goes straight to confirmation, 202 goes to the
                                                // verification step, and any other success code
                                                // leaves the user on this step.
                                                case 201:
                                                    startActivity(BuyNowCheckoutConfirmationActivity.newIntent(
                                                            getActivityContext(),
                                                            ad,
                                                            deliveryCharge,
                                                            paymentMethod,
                                                            paymentStatus,
                                                            offer));
                                                    finish();
                                                    break;
                                                case 202:
                                                    showStep(BuyNowStep.BUY_NOW_VERIFICATION);
                                                    break;
                                            }
                                            // Runs after every branch, including after finish, so
                                            // the button stops loading.
                                            continueButton.setLoading(false);
                                        }
                                    }, new ErrorHandler() {
                                        @Override
                                        protected void onCode(final int code) {
                                            continueButton.setLoading(false);
                                            // A 400 response shows the wrong phone number message;
                                            // any other error code shows a generic error.
                                            if (code == 400) {
                                                new Toast2(getActivityContext()).show(LocalizedText.get(R.string.verify_phone_number_error_wrong_phone_number));
                                            } else {
                                                new Toast2(getActivityContext()).show(getString(R.string.enter_pin_code_error_unknown_error));
                                            }
                                        }
                                    });
                        } else {
                            paymentMethod = PaymentMethod.ONLINE;
                            paymentStatus = PaymentStatus.INITIATED;

                            ApiWrapper.buyNow(new BuyNow(ad.getId(), paymentStatus, paymentMethod, buyer, deliveryCharge))
                                    .subscribe(new Consumer<HttpResponse>() {
                                        @Override
                                        public void accept(final HttpResponse httpResponse) {
                                            offer = httpResponse.getModel(BuyNowOffer.class);
                                            // Opens the payment page for this offer id and total;
                                            // its result arrives in onActivityResult under the
                                            // same request code.
                                            startActivityForResult(
                                                    WebViewActivity.newIntentWithUrls(
                                                            getActivityContext(),
                                                            LocalizedText.get(R.string.buy_now_checkout_title3),
                                                            LocalizedText.format(
                                                                    R.string.buy_now_payment_url,
                                                                    "order_id", offer.getOfferId(),
                                                                    "amount", Double.toString(totalPrice)
                                                            ),
                                                            true,
                                                            LocalizedText.get(R.string.buy_now_payment_success),
                                                            LocalizedText.get(R.string.buy_now_payment_fail)
                                                    ),
                                                    2012
                                            );
                                        }
                                    }, new ErrorHandler() {
                                        @Override
                                        protected void onCode(final int code) {
                                            // Only the loading state is reset here; the base
                                            // handler still processes the code.
                                            continueButton.setLoading(false);
                                            super.onCode(code);
                                        }
                                    });

                            // Tracked when the request is sent, before its response arrives.
                            Analytics.trackEvent("BuyNowCheckout", "ContinueOnlinePayment");
                            EventTracker.trackEvent("BuyNowCheckout", "ContinueOnlinePayment");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("BuyNowCheckout");
        // The screen event is also sent with the ad id.
        EventTracker.trackScreen("BuyNowCheckout", "Ad Id", ad.getId());
        TrackingEvents.trackScreen("BuyNowCheckout");
    }

    /**
     * Each label serves as the fragment tag and the back stack entry name for its step.
     */
    private enum BuyNowStep {
        BUY_NOW_ADDRESS("buy_now_address"),
        BUY_NOW_CHARGES("buy_now_charges"),
        BUY_NOW_VERIFICATION("buy_now_verification");

        private String label;

        BuyNowStep(String str) {
            label = str;
        }

        public String getLabel() {
            return label;
        }
    }
}
