package util;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * Shows a drawable, at its own size and sitting on the text baseline, in place of the spanned
 * text (usually a marker word put into a localized string).
 */
public class DrawableSpan extends ImageSpan {

    public DrawableSpan(Context context, int drawableRes) {
        super(context, drawableRes, ImageSpan.ALIGN_BASELINE);
    }
}
