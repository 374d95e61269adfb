package ha;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.drarato.R;

import ja.OnLabelShowListener;
import location.LocationItem;

/**
 * A form's chosen location, shown like a drop-down field: the location's name, or the hint
 * "Location" while none is chosen. Clicks go to the listener given with setOnClickListener (the
 * screen opens the location picker). The label-show listener hears when a location is set
 * (label shown) or cleared (hidden).
 */
public class LocationView extends AppCompatTextView {

    private LocationItem.LocationNode location;
    private OnLabelShowListener labelShowListener;

    public LocationView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.spinner_background);
        int padding = getResources().getDimensionPixelSize(R.dimen.gap_8);
        setPadding(padding, padding, padding, padding);
        setHint(R.string.location);
    }

    public void setOnLabelShowListener(OnLabelShowListener listener) {
        labelShowListener = listener;
    }

    public LocationItem.LocationNode getLocation() {
        return location;
    }

    public void setLocation(LocationItem.LocationNode location) {
        this.location = location;
        setText(location.getDisplayName());
        if (labelShowListener != null) {
            labelShowListener.onLabelShow(true, true);
        }
    }

    /** No location chosen: the hint shows. */
    public void clear() {
        location = null;
        setText(null);
        if (labelShowListener != null) {
            labelShowListener.onLabelShow(false, true);
        }
    }

    /**
     * Tints the field's line with the colour in the value, which may also be a reference to a
     * colour or a theme attribute holding one.
     */
    public void setTypedValue(TypedValue value) {
        int color = value.data;
        if (value.type == TypedValue.TYPE_REFERENCE) {
            color = ContextCompat.getColor(getContext(), value.data);
        } else if (value.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedValue resolved = new TypedValue();
            getContext().getTheme().resolveAttribute(value.data, resolved, true);
            color = resolved.resourceId != 0 ? ContextCompat.getColor(getContext(), resolved.resourceId) : resolved.data;
        }
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
    }
}
