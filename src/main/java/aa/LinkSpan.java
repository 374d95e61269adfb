package aa;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.drarato.R;

/**
 * Underlined link in text: green, or blue for jobs, like the plain member names beside it. A click
 * goes to the listener given with setOnClickListener, if any.
 */
public class LinkSpan extends ClickableSpan {

    private final int color;
    private View.OnClickListener listener;

    public LinkSpan(Context context) {
        this(context, false);
    }

    public LinkSpan(Context context, boolean jobs) {
        color = ContextCompat.getColor(context, jobs ? R.color.primary_blue : R.color.primary_green);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setColor(color);
    }
}
