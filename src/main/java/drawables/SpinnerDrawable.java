/*
 * Draws a round-capped arc inside its bounds and spins it with a ValueAnimator that runs from 0 to
 * 360 every 1000 ms, repeating forever. Each animation frame stores the value in angle and
 * invalidates, so draw() repaints the arc from that start angle. setVisible drives start and stop,
 * so the spinner turns only while visible. The Style chooses how long the arc is.
 */
package drawables;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.drarato.R;

/**
 * Loading spinner: an arc in one colour that turns once a second while the drawable is visible.
 */
public class SpinnerDrawable extends Drawable implements Animatable {

    /** The arc's length: COMPACT a quarter turn, EXPANDED three quarters. */
    public enum Style {
        COMPACT(90f),
        EXPANDED(270f);

        /**
         * In degrees; draw() passes it to drawArc as the sweep angle.
         */
        private final float sweep;

        Style(float sweep) {
            this.sweep = sweep;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final ValueAnimator rotation = ValueAnimator.ofFloat(0f, 360f);
    private final int size;
    /**
     * The arc's start angle in degrees, from 0 to 360, written only by the animator's update
     * listener.
     */
    private float angle;
    private Style style = Style.COMPACT;

    /**
     * @param size  width and height in pixels; 0 takes the loading spinner size
     *              (R.dimen.loading_button_spinner)
     * @param color the arc's colour
     */
    public SpinnerDrawable(Context context, int size, int color) {
        // A size of 0 falls back to the dimension resource, and the result also sets the intrinsic
        // width and height.
        this.size = size != 0 ? size : context.getResources().getDimensionPixelSize(R.dimen.loading_button_spinner);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is a tenth of the size, so a 40 px spinner draws a 4 px line.
        paint.setStrokeWidth(this.size / 10f);
        paint.setColor(color);
        rotation.setDuration(1000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.addUpdateListener(animation -> {
            angle = (Float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void setStyle(Style style) {
        this.style = style;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // A stroke is centred on its path, so the arc is inset by half the stroke width to keep it
        // inside the bounds. For example, 40 px bounds with a 4 px stroke give an arc rectangle
        // from 2 to 38.
        float inset = paint.getStrokeWidth() / 2f;
        arc.set(getBounds());
        arc.inset(inset, inset);
        canvas.drawArc(arc, angle, style.sweep, false, paint);
    }

    /** Turns while visible, stops when hidden. */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // start and stop run even when visibility did not change. start guards against restarting,
        // and stop is a plain cancel.
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            start();
        } else {
            stop();
        }
        return changed;
    }

    @Override
    public void start() {
        // ValueAnimator.start on an animator that is already started would restart it from 0. The
        // guard keeps repeated setVisible(true) calls from making the arc jump.
        if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    @Override
    public void stop() {
        // Cancelling leaves angle at its last value, so a stopped spinner keeps its position until
        // the next start resets it from 0.
        rotation.cancel();
    }

    @Override
    public boolean isRunning() {
        return rotation.isRunning();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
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
        return PixelFormat.TRANSLUCENT;
    }
}
