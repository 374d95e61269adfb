/*
 * Draws an IndicatorSeekBar's track from a shared list of indicators, each with an x and a
 * selected flag. First comes a line in color from the first to the last indicator's x. Over it
 * goes a line in activeColor up to the last selected indicator's x, and then a dot for each
 * indicator. The list is read on every draw. One paint serves all shapes, so alpha and colour
 * filter affect everything.
 */
package se.bratato.widget.seekbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Track of an IndicatorSeekBar: a line through the indicators with a dot at each indicator's x,
 * centred vertically. The part up to the last selected indicator, and the selected dots, are in
 * the active colour.
 */
class IndicatorProgressDrawable extends Drawable {

    /**
     * The line's ends come from the first and last elements, not from the smallest and largest x.
     */
    private final List<IndicatorSeekBar.Indicator> indicators;
    private final int thumbSize;
    private final int color;
    private final int indicatorSize;
    private final int activeColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    IndicatorProgressDrawable(IndicatorSeekBar bar, int thumbSize, List<IndicatorSeekBar.Indicator> indicators,
            int color, int indicatorSize, int activeColor) {
        this.thumbSize = thumbSize;
        this.indicators = indicators;
        this.color = color;
        this.indicatorSize = indicatorSize;
        this.activeColor = activeColor;
        // 2 dp line
        paint.setStrokeWidth(2 * bar.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        if (indicators.isEmpty()) {
            return;
        }
        // Only y comes from the bounds. The x values are used as given, without adding the bounds'
        // left edge.
        float y = getBounds().exactCenterY();
        int first = indicators.get(0).x;
        int last = indicators.get(indicators.size() - 1).x;
        // Starts at first, so with nothing selected the active line has zero length. For example,
        // with xs 0, 50, 100 and only the middle one selected, the active segment runs from 0 to
        // 50.
        int lastSelected = first;
        for (IndicatorSeekBar.Indicator indicator : indicators) {
            if (indicator.selected) {
                lastSelected = indicator.x;
            }
        }
        // The full line is drawn first so the active segment covers it.
        paint.setColor(color);
        canvas.drawLine(first, y, last, y, paint);
        paint.setColor(activeColor);
        canvas.drawLine(first, y, lastSelected, y, paint);
        for (IndicatorSeekBar.Indicator indicator : indicators) {
            paint.setColor(indicator.selected ? activeColor : color);
            // Dots are drawn after both lines so they sit on top. The radius is half of
            // indicatorSize.
            canvas.drawCircle(indicator.x, y, indicatorSize / 2f, paint);
        }
    }

    /** Room for a thumb at every indicator. */
    @Override
    public int getIntrinsicWidth() {
        // For example, 5 indicators with a 40 px thumb ask for 200 px.
        return thumbSize * indicators.size();
    }

    @Override
    public int getIntrinsicHeight() {
        // Tall enough for whichever is larger, the thumb or a dot.
        return Math.max(thumbSize, indicatorSize);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the lines and dots leave the rest of the bounds unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
