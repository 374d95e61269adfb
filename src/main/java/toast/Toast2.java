/*
 * Builds a custom toast view by hand: a padded TextView on a rounded GradientDrawable in the
 * colours of a ToastColor, red unless another colour is given. show(int) resolves the string
 * through LocalizedText, then both overloads share the same layout.
 */
package toast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import localization.LocalizedText;

/**
 * A long toast with the message on a coloured, rounded panel near the top of the screen.
 */
public class Toast2 {
    private final Context context;
    private final ToastColor color;

    public Toast2(Context context) {
        this(context, ToastColor.RED);
    }

    public Toast2(Context context, ToastColor color) {
        this.context = context;
        this.color = color;
    }

    /** The string resource in the app locale. */
    public void show(int messageRes) {
        show(LocalizedText.get(messageRes));
    }

    public void show(CharSequence message) {
        // 12dp in pixels is the base unit: padding on each side, half of it as the corner radius
        // and four times it as the distance from the top. At density 2.0 that is 24px of padding,
        // a 12px radius and a 96px offset.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, color.backgroundRes));
        background.setCornerRadius(padding / 2f);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(ContextCompat.getColor(context, color.textRes));
        text.setPadding(padding, padding, padding, padding);
        text.setBackground(background);

        // makeText supplies a LENGTH_LONG toast, whose default view is then replaced by the styled
        // TextView.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setView(text);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, padding * 4);
        toast.show();
    }
}
