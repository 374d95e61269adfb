package spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned glyphs in the icon font, moved down by the amount the OffsetProvider gives
 * for the current paint. A null typeface keeps the paint's own.
 */
public class IconSpan extends MetricAffectingSpan {

    public interface OffsetProvider {
        /** Pixels to move the glyphs down by. */
        int getOffset(TextPaint paint);
    }

    private final Typeface typeface;
    private final OffsetProvider offsetProvider;

    public IconSpan(Typeface typeface, OffsetProvider offsetProvider) {
        this.typeface = typeface;
        this.offsetProvider = offsetProvider;
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.baselineShift += offsetProvider.getOffset(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }
}
