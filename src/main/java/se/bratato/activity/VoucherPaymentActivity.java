/*
 * Lets the user pay an order with a voucher code. start packs the ad, currency, total, payment
 * code, job flag and tracking products into extras, and onCreate reads them back. The code is
 * typed by the user or returned as result data by VoucherValidationActivity or by a web page
 * opened for scanning. Pressing pay posts the payment code and voucher code to the API: success
 * opens the checkout confirmation, and known error codes show toasts. The job flag selects the
 * theme and the toolbar and button colours.
 */
package se.bratato.activity;

import aa.CategoryChecks;
import aa.CategoryChecks.CategoryType;
import util.KeyboardHelper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.drarato.R;

import org.json.JSONArray;
import org.json.JSONException;

import io.reactivex.functions.Consumer;

import se.bratato.activity.postedit.AppCheckoutConfirmationActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.request.VoucherPayment;
import se.bratato.api.models.response.CheckoutParamsV2;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import se.bratato.widget.BetterEditText;
import se.bratato.widget.BetterTextView;
import se.bratato.widget.LoadingButton;

import toast.Toast2;

import androidx.core.content.ContextCompat;

public class VoucherPaymentActivity extends BaseActivity {
	/**
	 * The two request codes tell onActivityResult which screen returned, though both results are
	 * handled the same way.
	 */
	private static final int VOUCHER_REQUEST_CODE = 5;
	private static final int VOUCHER_ZXING_REQUEST_CODE = 8;
	private boolean jobVertical;
	private double total;
	private String currency;
	private SimpleAd promotedAd;
	private BetterEditText voucherInput;
	private String voucherCode;
	private LoadingButton payButton;
	private String paymentCode;
	private ProgressBar progressBar;
	private JSONArray trackProducts;

	/**
	 * Applies the jobs or the default style on top of the base theme each time the theme is
	 * requested, depending on jobVertical at that moment.
	 */
	@Override
	public Resources.Theme getTheme() {
		final Resources.Theme theme = super.getTheme();
		final int themeStyle = CategoryChecks.getThemeStyle(jobVertical ? CategoryType.JOBS : CategoryType.DEFAULT);
		theme.applyStyle(themeStyle, true);
		return theme;
	}

	/**
	 * The data URI string of the result becomes the voucher code. Setting the text also fires the
	 * text watcher, which enables pay and stores the same code.
	 */
	private void handleVoucherResult(Intent data) {
		voucherInput.setText(data.getData().toString());
		payButton.setEnabled(true);
		voucherCode = data.getData().toString();
	}

	private void applyJobStyle() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
		payButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_button_blue));
	}

	/**
	 * The tracking products travel as a JSON string and are parsed back in onCreate; the boxed
	 * total is read there with a default of 0.0.
	 */
	public static void start(final Context context, SimpleAd promotedAd, String currency, Double total, final String paymentCode, boolean jobVertical,
			final JSONArray trackProducts) {
		Intent intent = new Intent(context, VoucherPaymentActivity.class);
		intent.putExtra("extra_promote_ad", JsonMapper.toBundle(promotedAd));
		intent.putExtra("extra_currency", currency);
		intent.putExtra("extra_total", total);
		intent.putExtra("extra_payment_code", paymentCode);
		intent.putExtra("extra_job_vertical", jobVertical);
		intent.putExtra("extra_track_products", trackProducts.toString());
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled result leaves the current code unchanged.
		if (requestCode == VoucherPaymentActivity.VOUCHER_REQUEST_CODE && resultCode == -1) {
			handleVoucherResult(data);
		} else if (requestCode == VoucherPaymentActivity.VOUCHER_ZXING_REQUEST_CODE && resultCode == -1) {
			handleVoucherResult(data);
		}
	}

	/**
	 * Runs from both onTextChanged and afterTextChanged. Empty text disables pay but keeps
	 * voucherCode at its last value, which cannot be sent while pay is disabled.
	 */
	private void onVoucherCodeChanged(CharSequence charSequence) {
		if (charSequence.length() < 1) {
			payButton.setEnabled(false);
			return;
		}
		payButton.setEnabled(true);
		voucherCode = voucherInput.getText().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so that getTheme already picks the jobs style if the theme is
		// resolved during the base setup.
		jobVertical = getIntent().getBooleanExtra("extra_job_vertical", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher);
		setTitle(getString(R.string.payment));
		promotedAd = JsonMapper.fromBundle(getIntent().getBundleExtra("extra_promote_ad"), SimpleAd.class);
		currency = getIntent().getStringExtra("extra_currency");
		paymentCode = getIntent().getStringExtra("extra_payment_code");
		total = getIntent().getDoubleExtra("extra_total", 0.0);
		try {
			// Malformed product JSON falls back to an empty array, so the confirmation still gets
			// a product list.
			trackProducts = new JSONArray(getIntent().getStringExtra("extra_track_products"));
		} catch (JSONException e) {
			trackProducts = new JSONArray();
			e.printStackTrace();
		}

		final BetterTextView charge = (BetterTextView) findViewById(R.id.charge);
		progressBar = (ProgressBar) findViewById(R.id.voucher_image_progress);
		voucherInput = (BetterEditText) findViewById(R.id.voucher_code);
		payButton = (LoadingButton) findViewById(R.id.voucher_pay);
		final BetterTextView checkVoucherButton = (BetterTextView) findViewById(R.id.check_balance);
		final BetterTextView scanVoucherButton = (BetterTextView) findViewById(R.id.merge_voucher);

		// The double prints in Java's default form: currency EUR with total 49.5 shows "EUR 49.5",
		// and 50 shows "EUR 50.0".
		charge.setText(currency + " " + total);
		payButton.setEnabled(false);
		if (jobVertical) {
			applyJobStyle();
		}

		scanVoucherButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result of this page is handled in onActivityResult under
				// VOUCHER_ZXING_REQUEST_CODE.
				startActivityForResult(WebViewActivity.newIntentWithToolbar(VoucherPaymentActivity.this, "", KeyboardHelper.mergeVoucherUrl(), false),
						VoucherPaymentActivity.VOUCHER_ZXING_REQUEST_CODE);
			}
		});

		voucherInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				onVoucherCodeChanged(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onVoucherCodeChanged(s);
			}
		});
		voucherInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(voucherInput.getWindowToken(), 0);
				}
			}
		});
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress bar stays visible until either callback hides it. The request nests
				// the voucher code inside a method object next to the payment code.
				progressBar.setVisibility(View.VISIBLE);
				VoucherPayment payment = new VoucherPayment();
				payment.setCode(paymentCode);
				VoucherPayment.Method method = payment.new Method();
				VoucherPayment.Voucher voucher = payment.new Voucher();
				voucher.setVoucherCode(voucherCode);

				method.setVoucher(voucher);
				payment.setMethod(method);
				ApiWrapper.postVoucherPayment(payment).subscribe(new Consumer<HttpResponse>() {

					@Override
					public void accept(HttpResponse httpResponse) {
						progressBar.setVisibility(View.GONE);
						// Opens the confirmation with the voucher processor type and the same
						// payment code, ad, products and total.
						AppCheckoutConfirmationActivity.start(VoucherPaymentActivity.this, Boolean.TRUE, paymentCode, promotedAd, CheckoutParamsV2.ProcessorType.VOUCHER,
								true, false, trackProducts, total, false);
					}
				}, new ErrorHandler() {

					@Override
					protected void onCode(int code) {
						progressBar.setVisibility(View.GONE);
						// 400, 404 and 422 get voucher-specific toasts; any other code falls back
						// to the base ErrorHandler handling.
						switch (code) {
							case 400:
								new Toast2(VoucherPaymentActivity.this).show(getString(R.string.invalid_voucher));
								break;
							case 404:
								new Toast2(VoucherPaymentActivity.this).show(getString(R.string.unknown_voucher));
								break;
							case 422:
								new Toast2(VoucherPaymentActivity.this).show(R.string.insufficient_voucher);
								break;
							default:
								super.onCode(code);
						}
					}
				});
			}
		});
		checkVoucherButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The validation screen checks the balance against this total and returns the code
				// under VOUCHER_REQUEST_CODE.
				startActivityForResult(VoucherValidationActivity.createIntent(VoucherPaymentActivity.this, currency, Double.valueOf(total), jobVertical),
						VoucherPaymentActivity.VOUCHER_REQUEST_CODE);
			}
		});
	}
}
