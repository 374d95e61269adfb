package se.bratato.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * {@link BetterTextView} that moves the compound drawables so that the icon is horizontally centered
 * around the text instead of around the view.
 */
public class CenteredIconBetterTextView extends BetterTextView {

    public CenteredIconBetterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each icon is moved from a left edge of 0, not from its current bounds, so a later layout
        // centres it again instead of adding to the earlier shift.
        super.onLayout(changed, left, top, right, bottom);

        // Only adjust the icons when the layout has changed
        Rect textBounds = new Rect(), iconBounds = new Rect();
        if (!changed) {
            return;
        }

        // Get the requested text size
        CharSequence string = getText();

        if (string.length() > 0) {
            getPaint().getTextBounds(string.toString(), 0, string.length(), textBounds);
        } else {
            textBounds.setEmpty();
        }

        // The widest laid out line caps the measured text width
        int lineRight = 0;
        final Layout layout = getLayout();
        if (layout != null) {
            for (int i = 0; i < layout.getLineCount(); ++i) {
                lineRight = Math.max(lineRight, (int) layout.getLineRight(i));
            }
        }
        // The bounds measure the text as a single line. Wrapped text is capped by its widest
        // laid-out line. Example: 300 px of text wrapped to 180 px lines counts as 180.
        int textWidth = textBounds.width();
        if (lineRight != 0) {
            textWidth = Math.min(lineRight, textWidth);
        }

        // Find the available space for icons
        int freeSpace = getWidth() - getPaddingLeft() - getPaddingRight();

        // Adjust both icon's margin so that the text is centered
        Drawable[] icons = getCompoundDrawables();
        if (icons[0] != null) {
            icons[0].copyBounds(iconBounds);
            // Example: 400 px of free space, a 24 px icon, 200 px of text, 8 px padding and zero
            // offsets move the left icon by (400 - 224) / 2 - 8 = 80 px to the right.
            iconBounds.offsetTo((freeSpace - (iconBounds.width() + textWidth) + getRightPaddingOffset()) / 2 -
                            getCompoundDrawablePadding(),
                    iconBounds.top);
            icons[0].setBounds(iconBounds);
        }
        if (icons[2] != null) {
            icons[2].copyBounds(iconBounds);
            // With the same numbers, the right icon moves by (224 - 400) / 2 + 8 = -80, so 80 px
            // to the left.
            iconBounds.offsetTo((textWidth + iconBounds.width() - freeSpace + getLeftPaddingOffset()) / 2 +
                            getCompoundDrawablePadding(),
                    iconBounds.top);
            icons[2].setBounds(iconBounds);
        }
    }
}
