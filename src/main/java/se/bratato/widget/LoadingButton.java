/*
 * A button-like frame that shows a label and, while loading, swaps it for a spinner through scale
 * and fade animations. setLoading also disables this view and any views registered with
 * addExtraViews. onInterceptTouchEvent takes every touch, so the children get none and clicks land
 * on the frame. There, setOnSafeClickListener drops repeat clicks that come within 800 ms.
 */
package se.bratato.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import android.animation.AnimatorListenerAdapter;

import com.drarato.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import drawables.SpinnerDrawable;

import styleable.StyleableAttrs;

public class LoadingButton extends FrameLayout {
	private long lastClickTime;
	private TextView textView;
	private ImageView spinner;
	float spinnerSize;
	private List<View> extraViews = new ArrayList<>();

	public LoadingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, R.style.Button);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		spinnerSize = getContext().getResources().getDimension(R.dimen.loading_button_spinner);
		View root = LayoutInflater.from(context).inflate(R.layout.btn_loading, this);

		textView = root.findViewById(R.id.txt_text);
		spinner = root.findViewById(R.id.img_loading);

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.LOADING_BUTTON);


		// Below Android R, with attributes given, BetterTextView's helper applies the style
		// attributes. Otherwise only the text (index 1) and the color (index 0, black by default)
		// are read.
		if (attrs != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			BetterTextView.TextAppearanceHelper.applyStyleAttributes(textView, attrs, defStyle);
		} else {
			String text = a.getString(1);
			int textColor = a.getColor(0, Color.BLACK);
			textView.setText(text);
			textView.setTextColor(textColor);
		}

		// Index 2 holds an optional left drawable; null leaves the left slot empty.
		Drawable drawableLeft = a.getDrawable(2);
		textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

		a.recycle();

		// Takes the label's current color, so it must run after the text color is applied above.
		SpinnerDrawable spinnerDrawable = new SpinnerDrawable(context, 0, textView.getCurrentTextColor());
		spinnerDrawable.setStyle(SpinnerDrawable.Style.EXPANDED);

		spinner.setImageDrawable(spinnerDrawable);
		// The spinner starts collapsed and gone, so the first loading animation grows it from 0.
		spinner.setScaleY(0f);
		spinner.setScaleX(0f);
		spinner.setVisibility(View.GONE);

		textView.setBackground(null);
		// The label loses its background and click handling so taps reach the frame's own
		// listener.
		textView.setOnClickListener(null);
		textView.setClickable(false);
		textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.gap_8));
	}

	// ignores clicks that come within 800 ms of the previous one
	private void dispatchSafeClick(OnSafeClickListener onSafeClickListener, View view) {
		if (SystemClock.elapsedRealtime() - lastClickTime < 800) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		onSafeClickListener.onSafeClick(view);
	}

	public void addExtraViews(View... views) {
		extraViews.addAll(Arrays.asList(views));
	}

	public LoadingButton setTextResource(int resId) {
		textView.setText(resId);
		return this;
	}

	public TextView getTextView() {
		return textView;
	}

	public LoadingButton setText(CharSequence text) {
		textView.setText(text);
		return this;
	}

	public void setLoading(final boolean loading) {
		setEnabled(!loading);
		for (View extraView : extraViews) {
			extraView.setEnabled(!loading);
		}
		// Shrinks the label to half the spinner size: a 48 px spinner on a 240 x 48 label gives
		// 0.1 across and 0.5 down. The label must be laid out first, because a zero width or
		// height makes the factor infinite.
		float textScaleX = 0.5f * spinnerSize / textView.getWidth();
		float textScaleY = 0.5f * spinnerSize / textView.getHeight();

		ViewPropertyAnimator loadingAnimator = spinner.animate();
		// Loading: after 50 ms the spinner grows to scale 1 and fades in, and it is made visible
		// when the animation starts. Done: it grows to 1.5 while fading out and is made GONE at
		// the end, so later loading animations start from 1.5.
		loadingAnimator.setStartDelay(loading ? 50 : 0)
			.setInterpolator(new DecelerateInterpolator())
			.setDuration(250)
			.scaleY(loading ? 1F : 1.5F)
			.scaleX(loading ? 1F : 1.5F)
			.alpha(loading ? 1f : 0f)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (!loading) {
						spinner.setVisibility(GONE);
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					if (loading) {
						spinner.setVisibility(VISIBLE);
					}
				}
			});

		ViewPropertyAnimator textAnimator = textView.animate();
		// The label does the reverse. When loading, it shrinks and fades at once and ends
		// INVISIBLE, keeping its layout space. When done, it returns to full size after 100 ms and
		// is made visible as the animation starts.
		textAnimator
			.setStartDelay(!loading ? 100 : 0)
			.setInterpolator(new DecelerateInterpolator())
			.setDuration(250)
			.scaleY(!loading ? 1F : textScaleY)
			.scaleX(!loading ? 1F : textScaleX)
			.alpha(loading ? 0f : 1f)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (loading) {
						textView.setVisibility(INVISIBLE);
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					if (!loading) {
						textView.setVisibility(VISIBLE);
					}
				}
			});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always true, so every touch goes to this view's own onTouchEvent and none reaches the
		// children.
		return true;
	}

	public void setOnSafeClickListener(final OnSafeClickListener onSafeClickListener) {
		setOnClickListener((v) -> dispatchSafeClick(onSafeClickListener, v));
	}

	public interface OnSafeClickListener {
		void onSafeClick(View view);
	}
}
