/*
 * Adds a helper line under the text field that shows while the EditText has focus and no error is
 * enabled. The constructor reads the helper text and color from XML. addView hooks the EditText's
 * focus changes, which enable the helper and fade its text in, or disable it. Helper and error
 * exclude each other: setHelperTextEnabled(true) turns the error off, setErrorEnabled(true) turns
 * the helper off, and the equality check at the start of each method ends the calls between them.
 * Each enable builds a new helper view, and each disable removes it and drops the reference.
 */
package se.bratato.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.textfield.TextInputLayout;
import com.drarato.R;

import styleable.StyleableAttrs;

public class HelperTextInputLayout extends TextInputLayout {

	/**
	 * Shared by every instance for the 200 ms fades in setHelperText.
	 */
	static final Interpolator interpolator = new FastOutSlowInInterpolator();
	private boolean helperEnabled = false;
	private TextView helperView;
	private CharSequence helperText;
	private ColorStateList helperTextColor;
	/**
	 * Read only when setHelperTextEnabled builds the helper view, so a new value shows on the next
	 * enable.
	 */
	private int helperTextAppearance = R.style.HelperTextAppearance;
	/**
	 * Kept here so setErrorEnabled can skip repeated calls and setHelperTextEnabled can tell
	 * whether the error must be turned off first.
	 */
	private boolean errorEnabled = false;

	public HelperTextInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text comes from index 0 and the color from index 1; a missing color stays null,
		// which leaves the text appearance's color in place.
		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.HELPER_TEXT_INPUT_LAYOUT, 0, 0);
		try {
			helperTextColor = a.getColorStateList(1);
			helperText = a.getText(0);
		} finally {
			a.recycle();
		}
	}

	@Override
	public void addView(final View child, int index, final ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Replaces any focus listener the EditText had. Gaining focus with non-empty helper text
		// enables the helper and fades the text in. Losing focus disables it, which removes the
		// view at once. While the error is enabled, focus changes leave the helper alone.
		if (child instanceof EditText) {
			((EditText) child).setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!isErrorEnabled()) {
						setHelperTextEnabled(hasFocus && (!TextUtils.isEmpty(helperText)));
						if (hasFocus) {
							setHelperText(helperText);
						}
					}
				}
			});
		}
	}

	public int getHelperTextAppearance() {
		return helperTextAppearance;
	}

	@Override
	public void setErrorEnabled(boolean enabled) {
		if (this.errorEnabled == enabled) {
			return;
		}
		this.errorEnabled = enabled;
		if (enabled && helperEnabled) {
			setHelperTextEnabled(false);
		}
		super.setErrorEnabled(enabled);
	}

	@Override
	public void setHelperText(CharSequence helperText) {
		this.helperText = helperText;
		// When the helper is disabled and the text is empty or the field lacks focus, the text is
		// only stored, to be shown on the next focus gain.
		if (!helperEnabled) {
			if (!TextUtils.isEmpty(helperText) && getEditText().hasFocus()) {
				setHelperTextEnabled(true);
			} else {
				return;
			}
		}
		if (!TextUtils.isEmpty(this.helperText)) {
			helperView.setText(this.helperText);
			helperView.setVisibility(View.VISIBLE);
			helperView.setAlpha(0f);
			// Clearing the listener keeps a fade-out listener set earlier on this view's animator
			// from blanking and hiding the text when this fade ends.
			ViewCompat.animate(helperView).alpha(1f).setDuration(200).setInterpolator(interpolator).setListener(null).start();
		} else if (helperView.getVisibility() == View.VISIBLE) {
			ViewCompat.animate(helperView).alpha(0f).setDuration(200).setInterpolator(interpolator)
				.setListener(new ViewPropertyAnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(View view) {
						// The faded view itself: disabling may have dropped helperView meanwhile.
						((TextView) view).setText(null);
						view.setVisibility(View.INVISIBLE);
					}
				}).start();
		}
		sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
	}

	public void setHelperTextAppearance(int resId) {
		helperTextAppearance = resId;
	}

	@Override
	public void setHelperTextColor(ColorStateList textColor) {
		helperTextColor = textColor;
	}

	@Override
	public void setHelperTextEnabled(boolean enabled) {
		if (helperEnabled == enabled) {
			return;
		}
		if (enabled && errorEnabled) {
			setErrorEnabled(false);
		}
		if (helperEnabled != enabled) {
			if (enabled) {
				helperView = new BetterTextView(getContext());
				helperView.setTextAppearance(getContext(), helperTextAppearance);
				if (helperTextColor != null) {
					helperView.setTextColor(helperTextColor);
				}
				helperView.setText(helperText);
				helperView.setVisibility(View.VISIBLE);
				addView(helperView);
				if (helperView != null) {
					// Aligns the helper text with the EditText's start and end padding.
					ViewCompat.setPaddingRelative(helperView, ViewCompat.getPaddingStart(getEditText()), 0, ViewCompat.getPaddingEnd(getEditText()), 0);
				}
			} else {
				removeView(helperView);
				helperView = null;
			}
			helperEnabled = enabled;
		}
	}

}
