/*
 * An ImageView that forces its measured size to a fixed width:height ratio read from XML,
 * defaulting to 4:3. It keeps the parent's width, or the height when fixHeight is set, and derives
 * the other side from the ratio.
 */
package se.bratato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import styleable.StyleableAttrs;

public class FixedAspectRatioImageView extends ImageView {

    private boolean fixHeight;
    private float ratioWidth;
    private float ratioHeight;

    public FixedAspectRatioImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray styledAttributes =
                context.obtainStyledAttributes(attrs, StyleableAttrs.FixedAspectRatioImageView);
        // Index 1 holds the width part and index 0 the height part of the ratio. Their defaults
        // give 4:3.
        ratioWidth = styledAttributes.getFloat(1, 4f);
        ratioHeight = styledAttributes.getFloat(0, 3f);
        fixHeight = styledAttributes.getBoolean(2, false);
        styledAttributes.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Sizes are taken whatever the spec mode, and both sides are then measured as EXACTLY.
        final float width = View.MeasureSpec.getSize(widthMeasureSpec);
        final float height = View.MeasureSpec.getSize(heightMeasureSpec);

        int newWidth, newHeight;
        // Example with 4:3: a width of 400 gives a height of 300, and with fixHeight a height of
        // 300 gives a width of 400. Casting to int truncates any fraction.
        if (fixHeight) {
            newHeight = (int) height;
            newWidth = (int) (ratioWidth * height / ratioHeight);
        } else {
            newWidth = (int) width;
            newHeight = (int) (width * ratioHeight / ratioWidth);
        }
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY)
        );

    }
}
