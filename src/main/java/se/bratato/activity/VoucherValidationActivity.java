/*
 * Checks a voucher's balance against the amount due and returns the voucher code to the caller
 * once the balance covers it. Typing enables the balance check. checkBalance asks the API for the
 * balance and enables the use button only when the balance exceeds the amount, and any later edit
 * disables it again. The use button finishes with RESULT_OK and the code as the result's data URI.
 * A help text opens an e-mail to support, and a terms link opens a web page.
 */
package se.bratato.activity;

import aa.CategoryChecks;
import aa.CategoryChecks.CategoryType;
import util.KeyboardHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drarato.R;

import io.reactivex.functions.Consumer;

import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.response.VoucherBalance;
import se.bratato.widget.BetterEditText;
import se.bratato.widget.BetterTextView;
import se.bratato.widget.LoadingButton;

import toast.Toast2;

import androidx.core.content.ContextCompat;

import localization.LocalizedText;

public class VoucherValidationActivity extends BaseActivity {
	private BetterEditText voucherInput;
	private LoadingButton checkBalanceButton;
	private BetterTextView balanceView;
	private LoadingButton useVoucherButton;
	private double amount;
	private String currency;
	private boolean jobVertical;
	private ProgressBar progressBar;

	/**
	 * Sends the typed code as it is. On success it shows the balance with the currency and enables
	 * use only when the balance is strictly above the amount. Example: with amount 100, a balance
	 * of 100 keeps use disabled and a balance of 120 enables it. Errors 400, 404 and 422 show
	 * toasts; other codes go to the base handler.
	 */
	private void checkBalance() {
		progressBar.setVisibility(View.VISIBLE);
		ApiWrapper.getVoucherBalance(voucherInput.getText().toString()).subscribe(new Consumer<HttpResponse>() {

			@Override
			public void accept(HttpResponse httpResponse) {
				progressBar.setVisibility(View.GONE);
				VoucherBalance voucher = httpResponse.getModel(VoucherBalance.class);
				balanceView.setText(currency + " " + voucher.getBalance());
				useVoucherButton.setEnabled(voucher.getBalance() > amount);
			}
		}, new ErrorHandler() {

			@Override
			protected void onCode(int code) {
				progressBar.setVisibility(View.GONE);
				switch (code) {
					case 400:
						new Toast2(VoucherValidationActivity.this).show(getString(R.string.invalid_voucher));
						break;
					case 404:
						new Toast2(VoucherValidationActivity.this).show(getString(R.string.unknown_voucher));
						break;
					case 422:
						new Toast2(VoucherValidationActivity.this).show(getString(R.string.insufficient_voucher));
						break;
					default:
						super.onCode(code);
				}
			}
		});
	}

	/**
	 * These extra keys differ from VoucherPaymentActivity's own: the total goes under "value" and
	 * the job flag under "job_vertical", the keys onCreate reads.
	 */
	public static Intent createIntent(Context context, String currency, Double total, boolean jobVertical) {
		return new Intent(context, VoucherValidationActivity.class).putExtra("extra_currency", currency)
				.putExtra("value", total)
				.putExtra("job_vertical", jobVertical);
	}

	/**
	 * Same theme choice as in VoucherPaymentActivity, based on jobVertical at the time of the
	 * call.
	 */
	@Override
	public Resources.Theme getTheme() {
		final Resources.Theme theme = super.getTheme();
		final int themeStyle = CategoryChecks.getThemeStyle(jobVertical ? CategoryType.JOBS : CategoryType.DEFAULT);
		theme.applyStyle(themeStyle, true);
		return theme;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which comes
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		jobVertical = getIntent().getBooleanExtra("job_vertical", false);

		setContentView(R.layout.activity_valid_voucher);
		// A missing amount reads as 0.0, so any positive balance then enables use.
		amount = getIntent().getDoubleExtra("value", 0.0);
		currency = getIntent().getStringExtra("extra_currency");

		progressBar = (ProgressBar) findViewById(R.id.voucher_image_progress);
		voucherInput = (BetterEditText) findViewById(R.id.voucher_input);
		checkBalanceButton = (LoadingButton) findViewById(R.id.check_balance);
		balanceView = (BetterTextView) findViewById(R.id.balance);
		useVoucherButton = (LoadingButton) findViewById(R.id.use_voucher);

		if (jobVertical) {
			checkBalanceButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_button_blue));
			useVoucherButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_button_blue));
		}
		final BetterTextView infoText = (BetterTextView) findViewById(R.id.info);
		final BetterTextView termsText = (BetterTextView) findViewById(R.id.terms);
		final ImageView closeView = (ImageView) findViewById(R.id.close_view);

		final String supportEmail = getString(R.string.support_email);
		final ForegroundColorSpan linkSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary_link));

		// The e-mail address replaces the placeholder starting at "{"
		final int linkStart = getString(R.string.voucher_help).indexOf("{");
		// Example: with "{" at index 12 of the template and a 20-character address, the colour
		// span covers indexes 12 to 32 of the formatted text.
		final int linkEnd = linkStart + supportEmail.length();

		final String voucherHelp = LocalizedText.format(R.string.voucher_help, "support_email",
				getString(R.string.support_email));
		Spannable spannable = new SpannableString(voucherHelp);
		spannable.setSpan(CharacterStyle.wrap(linkSpan), linkStart, linkEnd, 0);
		infoText.setText(spannable);

		infoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(Intent.ACTION_SENDTO);
				// Offers a chooser of apps that handle a mailto URI addressed to the support
				// e-mail.
				intent.setData(Uri.parse("mailto:" + supportEmail));
				startActivity(Intent.createChooser(intent, getString(R.string.send_feedback)));
			}
		});

		termsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(WebViewActivity.newIntentWithToolbar(VoucherValidationActivity.this, null, KeyboardHelper.voucherTermsUrl(), false));
			}
		});

		// Starts with a zero balance and both buttons disabled, until a code is typed and checked.
		balanceView.setText(currency + " 0");
		checkBalanceButton.setEnabled(false);
		useVoucherButton.setEnabled(false);
		voucherInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty input allows a balance check; the use button is enabled only by
				// checkBalance, so an edited code must be checked again.
				checkBalanceButton.setEnabled(s.length() >= 1);
				useVoucherButton.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		checkBalanceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				checkBalance();
			}
		});
		useVoucherButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The code is returned only while the last balance check has left the button
				// enabled.
				if (useVoucherButton.isEnabled()) {
					// The typed code is parsed as a URI and returned as data; the caller reads it
					// back with getData().toString().
					setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(voucherInput.getText().toString())));
					finish();
				}
			}
		});
	}
}
