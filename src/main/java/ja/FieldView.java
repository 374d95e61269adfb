package ja;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.drarato.R;

import util.ViewUtils;

/**
 * A form field: a label above an input view and a tooltip line below it. The input view decides
 * when the label shows (OnLabelShowListener); the tooltip shows while it has text. In error mode
 * the label is in the danger colour.
 */
public class FieldView<T extends View> extends LinearLayout implements OnLabelShowListener {

    protected final TextView labelView;
    protected final TextView tooltipView;
    protected T view;

    public FieldView(Context context) {
        this(context, null);
    }

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        tooltipView = new TextView(context);
        TextViewCompat.setTextAppearance(labelView, R.style.HelperTextAppearance);
        TextViewCompat.setTextAppearance(tooltipView, R.style.HelperTextAppearance);
        setErrorMode(false);
        ViewUtils.setVisible(tooltipView, false);
        addView(labelView);
        addView(tooltipView);
    }

    /** Puts the input view between the label and the tooltip, in place of an earlier one. */
    public void setView(T view) {
        if (this.view != null) {
            removeView(this.view);
        }
        this.view = view;
        addView(view, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public T getView() {
        return view;
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    public void setTooltip(CharSequence tooltip) {
        tooltipView.setText(tooltip);
        ViewUtils.setVisible(tooltipView, !TextUtils.isEmpty(tooltip));
    }

    public void setErrorMode(boolean errorMode) {
        labelView.setTextColor(ContextCompat.getColor(getContext(), errorMode ? R.color.danger_danger : R.color.primary_grey));
    }

    /** INVISIBLE when hidden, so the field keeps its height. */
    @Override
    public void onLabelShow(boolean show, boolean animate) {
        boolean shown = labelView.getVisibility() == VISIBLE;
        ViewUtils.setVisibility(labelView, show, INVISIBLE);
        if (show && !shown && animate) {
            ViewUtils.showAnimated(labelView);
        }
    }
}
