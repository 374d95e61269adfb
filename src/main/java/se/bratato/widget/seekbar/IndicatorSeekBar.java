/*
 * A seek bar that stops its thumb on a row of labelled indicators and reports the one reached
 * through an AdapterView item-click listener. setAdapter rebuilds the Indicator list and sets max
 * to the entry count. layoutIndicators spreads the indicators' x positions over the width, both
 * then and whenever the size changes; the list is also passed to the progress drawable. Each draw
 * pass marks the indicators up to the progress as selected, moves the thumb bounds onto the
 * highest of them and notifies the listener when that indicator differs from the last one
 * reported.
 */
package se.bratato.widget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;

import styleable.StyleableAttrs;
import drawables.ThumbDrawable;

public class IndicatorSeekBar extends AppCompatSeekBar {

    /**
     * Read in pixels from the second styleable attribute, defaulting to 12, and only passed on to
     * the progress drawable.
     */
    private final int indicatorSize;
    /**
     * Ordered by position; this list object is handed to the progress drawable, and setAdapter
     * refills it in place.
     */
    private final List<Indicator> indicators = new ArrayList<Indicator>();
    private final int color;
    /**
     * Last indicator reported to the listener; null until the first draw with two or more
     * indicators, which therefore always reports.
     */
    private Indicator selected = null;
    private AdapterView.OnItemClickListener itemClickListener;
    private ThumbDrawable thumb;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices 0 and 1 index the styleable array: color defaults to white and size to 12
        // pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.indicatorSeekBar);
        this.color = typedArray.getColor(0, Color.WHITE);
        this.indicatorSize = typedArray.getDimensionPixelSize(1, 12);
        typedArray.recycle();

        TypedValue value = new TypedValue();
        // The theme's activated control color is used both for the thumb and as the progress
        // drawable's active color.
        context.getTheme().resolveAttribute(R.attr.colorControlActivated, value, true);
        int activeColor = value.data;

        thumb = new ThumbDrawable(activeColor);
        setThumb(thumb);
        setProgressDrawable(new IndicatorProgressDrawable(this, thumb.getSize(), indicators, color,
                indicatorSize, activeColor));
        // Cleared padding makes onMeasure, which adds padding back, return just the drawables'
        // intrinsic size.
        setPadding(0, 0, 0, 0);
    }

    /**
     * Reports only changes: equality is by position, so redrawing at the same stop does not call
     * the listener again. The AdapterView argument is null and the position doubles as the id.
     */
    private void notifySelected(Indicator indicator) {
        if (selected == null || !selected.equals(indicator)) {

            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, this, indicator.position, indicator.position);
            }

            this.selected = indicator;
        }
    }

    // Spreads the indicators evenly over the available width
    private void layoutIndicators() {
        // Example: width 512, thumb size 20 and 5 indicators give (512 - 100 - 32) / 4 = 95, so x
        // is 40, 135, 230, 325, 420. With zero or one indicator the divisor is clamped to 1.
        float step = (getWidth() - thumb.getSize() * indicators.size() - 32) / Math.max(indicators.size() - 1, 1);
        for (Indicator indicator : indicators) {
            indicator.x = (int) (thumb.getSize() * 2 + indicator.position * step);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // With fewer than two indicators the thumb bounds and selection flags are left untouched.
        if (thumb != null && indicators.size() > 1) {
            // Only left and right are overwritten below, so the copied bounds keep the thumb's
            // vertical extent.
            Rect bounds = thumb.copyBounds();

            for (int i = 0; i < indicators.size(); i++) {
                // The thumb ends at the last indicator whose index is at or below progress, and
                // only that one is reported. Because max equals the entry count, progress can be
                // one past the last index, and then every indicator is selected.
                if (getProgress() >= i) {
                    // Left and right are both set to the indicator's x; each later matching index
                    // overwrites the previous one, so the thumb ends on the highest.
                    bounds.right = indicators.get(i).x;
                    bounds.left = indicators.get(i).x;
                    thumb.setBounds(bounds);
                    indicators.get(i).selected = true;
                    if (getProgress() == i || i == indicators.size() - 1) {
                        // The listener runs from inside the draw pass.
                        notifySelected(indicators.get(i));
                    }
                } else {
                    indicators.get(i).selected = false;
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Expects the drawable set in the constructor; any other progress drawable type fails this
        // cast.
        IndicatorProgressDrawable progress = (IndicatorProgressDrawable) getProgressDrawable();
        int thumbHeight = (thumb == null) ? 0 : thumb.getIntrinsicHeight();

        int dw = 0;
        int dh = 0;
        if (progress != null) {
            dw = progress.getIntrinsicWidth();
            dh = progress.getIntrinsicHeight();
            // Height is the taller of thumb and track, so the view fits both.
            dh = Math.max(thumbHeight, dh);
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Indicator x positions depend on the width, so they are recomputed on every size change.
        layoutIndicators();
    }

    /**
     * Positions run 0 to n-1 in list order and max becomes n. If this runs before the first
     * layout, the width is still 0, and onSizeChanged redoes the spacing once the width is known.
     */
    public void setAdapter(List<String> data) {
        indicators.clear();
        int i = 0;
        for (String title : data) {
            Indicator ind = new Indicator();
            ind.label = title;
            ind.position = i++;
            indicators.add(ind);
        }
        setMax(data.size());
        layoutIndicators();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        if (thumb instanceof ThumbDrawable) {
            this.thumb = (ThumbDrawable) thumb;
        }
        super.setThumb(thumb);
    }

    public static class Indicator {

        public String label;
        public int position;
        public boolean selected;
        public int x;

        @Override
        public boolean equals(Object o) {
            Indicator that = (Indicator) o;
            return that.position == position;
        }
    }
}
