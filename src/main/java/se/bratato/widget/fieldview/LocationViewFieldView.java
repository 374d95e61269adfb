/*
 * Wraps a LocationView as the inner view of a FieldView. Both constructors create the LocationView
 * and register this field as its label-show listener. setLabel keeps the field's own label view
 * hidden, and focus listeners go to the inner view rather than to the field itself.
 */
package se.bratato.widget.fieldview;

import util.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ha.LocationView;

import ja.FieldView;

public class LocationViewFieldView extends FieldView<LocationView> {

    public LocationViewFieldView(@NonNull final Context context) {
        super(context);
        initView(context);
    }

    public LocationViewFieldView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        setView(new LocationView(context));
        getView().setOnLabelShowListener(this);
    }

    @Override
    public void setLabel(final CharSequence label) {
        super.setLabel(label);
        ViewUtils.setVisibility(labelView, false, View.INVISIBLE);
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        // Covers calls made before setView has stored the inner view; in that case the listener is
        // dropped, not kept for later.
        if (view != null) {
            view.setOnFocusChangeListener(listener);
        }
    }
}
