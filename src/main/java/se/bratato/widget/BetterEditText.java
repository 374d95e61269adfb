/*
 * On inflation, reads index 1 of the BetterTextView attributes as a typeface path. If it is
 * present, applies BetterTextView.loadTypeface's result; otherwise the default typeface stays.
 */
package se.bratato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import styleable.StyleableAttrs;

/**
 * EditText that takes the typefacePath attribute of {@link BetterTextView} (index 1).
 */
public class BetterEditText extends AppCompatEditText {

    public BetterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.BetterTextView);
        String typefacePath = a.getString(1);
        // Recycled right after the string is read, as a TypedArray must be.
        a.recycle();
        if (typefacePath != null) {
            setTypeface(BetterTextView.loadTypeface(context, typefacePath));
        }
    }
}
