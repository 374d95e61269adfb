/*
 * Wraps a MultiView as the inner view of a FieldView, choosing single-pick drop-down or
 * checkbox-dialog mode at construction, with single pick as the default. Setup registers this
 * field for label-show callbacks and hides the tooltip view. Error mode and the label are mirrored
 * onto the inner MultiView, where the label becomes its hint while the field's own label view
 * stays hidden.
 */
package se.bratato.widget.fieldview;

import util.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ja.FieldView;

import se.bratato.widget.multiview.MultiView;

public class MultiViewFieldView extends FieldView<MultiView> {

    public MultiViewFieldView(@NonNull final Context context) {
        super(context);
        // With no flag the field uses singleChoice true, the single-pick drop-down.
        initView(context, true);
    }

    public MultiViewFieldView(@NonNull final Context context, final boolean singleChoice) {
        super(context);
        initView(context, singleChoice);
    }

    public MultiViewFieldView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initView(context, true);
    }

    private void initView(final Context context, final boolean singleChoice) {
        setView(new MultiView(context, singleChoice));
        getView().setOnLabelShowListener(this);
        ViewUtils.setVisible(tooltipView, false);
    }

    @Override
    public void setErrorMode(final boolean errorMode) {
        super.setErrorMode(errorMode);

        // Skipped when the inner view is not set yet, so only the field itself changes state then.
        if (view != null) {
            view.setErrorMode(errorMode);
        }
    }

    @Override
    public void setLabel(final CharSequence label) {
        super.setLabel(label);
        ViewUtils.setVisibility(labelView, false, View.INVISIBLE);

        // The label text becomes the MultiView hint, which is the hint row in single-pick mode and
        // the dialog title in checkbox mode.
        if (view != null) {
            view.setHint(label);
        }
    }

    @Override
    public void setTooltip(final CharSequence tooltip) {
        super.setTooltip(tooltip);
    }
}
