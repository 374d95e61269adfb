/*
 * An ImageView that shows an expanded SpinnerDrawable colored from index 0 of its XML attributes,
 * or in primary_dark when that attribute or the whole attribute set is absent.
 */
package se.bratato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarato.R;

import drawables.SpinnerDrawable;

import styleable.StyleableAttrs;

public class LoadingView extends ImageView {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		int spinnerColor;
		if (attrs != null) {
			TypedArray colorArray = context.obtainStyledAttributes(attrs, StyleableAttrs.LOADING_VIEW);
			spinnerColor = colorArray.getColor(0, getResources().getColor(R.color.primary_dark));
			colorArray.recycle();
		} else {
			spinnerColor = getResources().getColor(R.color.primary_dark);
		}

		SpinnerDrawable spinnerDrawable = new SpinnerDrawable(context, 0, spinnerColor);
		spinnerDrawable.setStyle(SpinnerDrawable.Style.EXPANDED);

		setImageDrawable(spinnerDrawable);
	}
}
