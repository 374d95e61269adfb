package ha;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.drarato.R;

import ja.OnLabelShowListener;

import location.LocationItem;

/**
 * The location chosen for an ad, shown by name (the hint "Location" while none is chosen); a tap
 * is left to the screen, which opens the location picker. The field's label shows while a
 * location is set.
 */
public class LocationView extends AppCompatTextView {

    private LocationItem.LocationNode location;
    private OnLabelShowListener labelShowListener;

    public LocationView(Context context) {
        super(context);
        setHint(R.string.location);
        final int gap = getResources().getDimensionPixelSize(R.dimen.gap_12);
        setPadding(0, gap, 0, gap);
        setBackgroundResource(R.drawable.spinner_background);
    }

    public LocationItem.LocationNode getLocation() {
        return location;
    }

    public void setLocation(LocationItem.LocationNode location) {
        this.location = location;
        setText(location == null ? null : location.getName());
        if (labelShowListener != null) {
            labelShowListener.onLabelShow(location != null, true);
        }
    }

    public void clear() {
        setLocation(null);
    }

    /**
     * The accent colour for the location's name: a colour, or a reference to a colour resource.
     */
    public void setTypedValue(TypedValue typedValue) {
        setTextColor(typedValue.type == TypedValue.TYPE_REFERENCE
                ? ContextCompat.getColor(getContext(), typedValue.data) : typedValue.data);
    }

    public void setOnLabelShowListener(OnLabelShowListener listener) {
        labelShowListener = listener;
        listener.onLabelShow(location != null, false);
    }
}
