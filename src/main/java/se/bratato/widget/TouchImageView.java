package se.bratato.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its image into the view, centred, and lets the user zoom it: pinch to scale
 * between the fitted size and MAX_SCALE times it, double-tap to switch between the fitted size and
 * DOUBLE_TAP_SCALE, drag to move a zoomed image. A zoomed image always covers the view along each
 * side it is larger than the view; along a smaller side it stays centred.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /** The zoom on top of the fitted size; 1 is fitted. */
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInView();
                }
                return true;
            }
        });
        fit();
    }

    /** Shows a new image fitted. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // null while the superclass constructor sets the image from XML; the constructor fits it
        if (scaleDetector != null) {
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void fit() {
        scale = 1f;
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            matrix.reset();
        } else {
            imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.setRectToRect(imageRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    /** Zooms to newScale (kept between 1 and MAX_SCALE) around the point x, y. */
    private void zoom(float newScale, float x, float y) {
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        float factor = newScale / scale;
        scale = newScale;
        matrix.postScale(factor, factor, x, y);
        keepInView();
    }

    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(imageRect);
            matrix.postTranslate(shift(imageRect.left, imageRect.right, getWidth()),
                    shift(imageRect.top, imageRect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    /** How far to move an image side from start to end so it covers, or is centred in, size. */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
