/*
 * An edit field that shows a clear icon in its right compound-drawable slot only while it holds
 * text. The icon is the right drawable set in XML, or a default resource when none is set. A text
 * watcher swaps the icon in and out on every change. A touch released over the icon empties the
 * text, hides the icon and notifies an optional listener.
 */
package se.bratato.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drarato.R;

public class ClearableEditText extends BetterEditText {

    /**
     * The icon is kept even while it is hidden, so refreshClearIcon can put it back.
     */
    private Drawable clearIcon;
    private View.OnClickListener clearClickListener;

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setUpClearIcon();
    }

    private void setUpClearIcon() {
        final Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot, in getCompoundDrawables order (left, top, right, bottom).
        if (drawables != null && drawables[2] != null) {
            clearIcon = drawables[2];
        } else {
            clearIcon = getResources().getDrawable(R.drawable.icon_clear);
        }
        // setCompoundDrawables uses a drawable's own bounds, so they are set once here at
        // intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final ClearableEditText clearable = ClearableEditText.this;
                final Drawable[] compoundDrawables = clearable.getCompoundDrawables();
                // A null right slot means the icon is hidden, so touches there are ignored while
                // the field is empty.
                if (compoundDrawables[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch released over the clear icon at the right edge
                    if (event.getX() > clearable.getWidth() - clearable.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                        clearable.getText().clear();
                        hideClearIcon();
                        // The event is consumed only when a clear listener is set. Otherwise false
                        // is returned and the view also handles the touch.
                        if (clearClickListener != null) {
                            clearClickListener.onClick(v);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence cs, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence cs, final int start, final int before, final int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(final Editable editable) {

            }
        });
    }

    private void refreshClearIcon() {
        setCompoundDrawables(
                getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                clearIcon,
                getCompoundDrawables()[3]
        );
    }

    private void hideClearIcon() {
        setCompoundDrawables(
                getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                null,
                getCompoundDrawables()[3]
        );
    }

    /**
     * Runs at setup and after each text change, so the icon appears with the first character and
     * goes away when the text is empty.
     */
    private void updateClearIcon() {
        if (getText().toString().isEmpty()) {
            hideClearIcon();
        } else {
            refreshClearIcon();
        }
    }

    public void setOnClearClickListener(final View.OnClickListener listener) {
        clearClickListener = listener;
    }
}
