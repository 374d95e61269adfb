package se.bratato.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * CheckedTextView that is clickable and toggles its check mark when clicked, before any click
 * listener runs.
 */
public class BetterCheckedTextView extends AppCompatCheckedTextView {

    public BetterCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }
}
