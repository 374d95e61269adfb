/*
 * A form section that lists phone numbers, each as an inflated row with a delete button, along
 * with an add button, an add link and a hide-phone checkbox. The phoneNumbers list and the
 * children of verifiedPhoneList are kept in step, so entry i is always row i; adding, deleting and
 * clearing change both and then call updateVisibility. updateVisibility picks which add view shows
 * from the count and the maximum, and the addViewHidden flag can override that choice.
 * validatePhoneNumbers reports an empty list to a caller-supplied queue and shows an error view,
 * which is hidden again whenever a number is added.
 */
package se.bratato.widget;

import aa.CategoryChecks;
import util.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import validation.ValidationError;

import com.drarato.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import se.bratato.BratatoApplication;

public class VerifiedPhoneNumbersLayout extends LinearLayout {
	private BetterCheckedTextView hidePhoneCheckBox;
	private LinearLayout verifiedPhoneList;
	private LoadingButton addPhoneButton;
	private TextView addPhoneNumberText;
	private final List<String> phoneNumbers = new ArrayList<>();
	private int maxPhoneNumbers;

	public VerifiedPhoneNumbersLayout(Context context, AttributeSet attrs) {
		// Without an explicit limit, at most 5 numbers keep an add view showing.
		this(context, attrs, 0, 5);
	}

	public VerifiedPhoneNumbersLayout(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 5);
	}

	public VerifiedPhoneNumbersLayout(Context context, AttributeSet attrs, int defStyle, int maxPhoneNumbers) {
		super(context, attrs, defStyle);
		initView(context, maxPhoneNumbers);
	}

	private void initView(Context context, int maxPhoneNumbers) {
		this.maxPhoneNumbers = maxPhoneNumbers;
		
		if (isInEditMode()) {
			// In the layout editor preview the application's static context is filled from this
			// context.
			BratatoApplication.appContext = context.getApplicationContext();
		}
		LayoutInflater.from(context).inflate(R.layout.verified_phone_numbers, this);
		
		setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		setDividerDrawable(getResources().getDrawable(R.drawable.linear_layout_divider));
		setOrientation(VERTICAL);

		hidePhoneCheckBox = (BetterCheckedTextView) findViewById(R.id.hide_phone_checkbox);
		verifiedPhoneList = (LinearLayout) findViewById(R.id.verified_phone_list);
		addPhoneButton = (LoadingButton) findViewById(R.id.phone_number_add_button);
		addPhoneNumberText = (TextView) findViewById(R.id.phone_number_add);
		if (isInEditMode()) {
			// The preview shows two sample rows; the chaining works because addPhoneNumber returns
			// this.
			addPhoneNumber("091912345678").addPhoneNumber("091456789123");
		}
	}

	private void updateVisibility() {
		// At or above the maximum, for example after the limit was lowered, neither add view shows.
		if (phoneNumbers.size() >= maxPhoneNumbers) {
			addPhoneButton.setVisibility(View.GONE);
			addPhoneNumberText.setVisibility(View.GONE);
		} else if (phoneNumbers.size() > 0) {
			addPhoneButton.setVisibility(View.GONE);
			addPhoneNumberText.setVisibility(View.VISIBLE);
			verifiedPhoneList.setVisibility(View.VISIBLE);
		} else {
			addPhoneButton.setVisibility(View.VISIBLE);
			addPhoneNumberText.setVisibility(View.GONE);
			verifiedPhoneList.setVisibility(View.GONE);
		}
		if (addViewHidden) {
			ViewUtils.setVisibility(View.GONE, addPhoneButton, addPhoneNumberText);
		}
	}

	public VerifiedPhoneNumbersLayout addPhoneNumber(String phoneNumber) {
		// Duplicates are ignored quietly, so the list and the rows never hold the same number
		// twice.
		if (phoneNumbers.contains(phoneNumber)) {
			return this;
		}
		phoneNumbers.add(phoneNumber);
		
		findViewById(R.id.error_verified_phones).setVisibility(GONE);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The row is inflated without a parent, so its root's layout params from XML are not
		// applied before addView.
		View inflatedView = inflater.inflate(R.layout.item_verified_phone_number, null);
		BetterTextView phoneNumberView = ((BetterTextView) inflatedView.findViewById(R.id.phone_number));
		phoneNumberView.setText(phoneNumber);
		// The flag is read when a row is created, so rows added before it was set keep their
		// drawables.
		if (skipVerification) {
			phoneNumberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		ImageView deleteButton = ((ImageView) inflatedView.findViewById(R.id.delete_phone_number));
		
		deleteButton.setTag(phoneNumber);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The index is looked up from the tagged number at click time because earlier
				// deletions shift positions; the same index then removes the entry and its row
				// together.
				int position = phoneNumbers.indexOf(view.getTag());
				phoneNumbers.remove(position);
				verifiedPhoneList.removeViewAt(position);
				updateVisibility();
			}
		});
		verifiedPhoneList.addView(inflatedView);
		updateVisibility();
		return this;
	}

	public void clearPhoneNumbers() {
		phoneNumbers.clear();
		verifiedPhoneList.removeAllViews();
		updateVisibility();
	}

	public void uncheckAndHide() {
		hidePhoneCheckBox.setChecked(false);
		hidePhoneCheckBox.setVisibility(GONE);
	}

	public Set<String> getPhoneNumbers() {
		// A copy is returned, so callers cannot change the list, and the order in which numbers
		// were added is lost.
		return new HashSet<String>(phoneNumbers);
	}

	public boolean isHidePhoneChecked() {
		return hidePhoneCheckBox.isChecked();
	}

	public void showHidePhoneCheckBox() {
		hidePhoneCheckBox.setVisibility(View.VISIBLE);
	}

	public void validatePhoneNumbers(Queue<ValidationError> validationErrors) {
		findViewById(R.id.error_verified_phones).setVisibility(GONE);
		// Only this view's own visibility is checked; when it is not visible, validation passes
		// with no error.
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		if (phoneNumbers.size() == 0) {
			findViewById(R.id.error_verified_phones).setVisibility(VISIBLE);
			validationErrors
					.add(new ValidationError(this, getResources().getString(
							R.string.contact_card_error_no_verified_phone_number_swap)));
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The add views and the list get the flag directly because super.setEnabled does not pass
		// it down to children.
		addPhoneButton.setEnabled(enabled);
		addPhoneNumberText.setEnabled(enabled);
		verifiedPhoneList.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Sets the text color of the add-phone label and the background color of the add button.
	 * 
	 * @param typedValue A typed value whose data holds the color
	 */
	public void setTypedValue(TypedValue typedValue) {
		((BetterTextView) findViewById(R.id.add_phone_name)).setTextColor(typedValue.data);
		// data is used as a color directly, so the typed value must hold a color and not a
		// reference.
		addPhoneButton.setBackgroundColor(typedValue.data);
	}

	/** When set, phone numbers added afterwards are shown without their compound drawables. */
	private boolean skipVerification;

	public void setSkipVerification(boolean skipVerification) {
		this.skipVerification = skipVerification;
	}

	public boolean isBypassingVerification() {
		return skipVerification;
	}

	/** While hidden, neither the add button nor the add link shows, whatever the count. */
	private boolean addViewHidden;

	public void hideAddView() {
		addViewHidden = true;
		updateVisibility();
	}

	public void showAddView() {
		addViewHidden = false;
		updateVisibility();
	}

	/**
	 * The add views are not refreshed here; the new limit takes effect at the next add, delete,
	 * clear or add-view toggle.
	 */
	public void setMaxPhoneNumbers(int maxPhoneNumbers) {
		// Sensible default
		if (maxPhoneNumbers <= 0) {
			maxPhoneNumbers = 5;
		}
		this.maxPhoneNumbers = maxPhoneNumbers;
	}

	public void setCategoryId(Integer categoryId) {
		// Jobs categories get a different add icon on the link; the large add button is left
		// unchanged.
		if (CategoryChecks.isJobs(categoryId)) {
			addPhoneNumberText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_medium, 0, 0, 0);
		} else {
			addPhoneNumberText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_in_circle, 0, 0, 0);
		}
	}

	public void setOnClickListenerForAddView(OnClickListener onClickListener) {
		// Both add views share one listener, and updateVisibility shows at most one of them at a
		// time.
		addPhoneNumberText.setOnClickListener(onClickListener);
		addPhoneButton.setOnClickListener(onClickListener);
	}

}
