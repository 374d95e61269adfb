/*
 * A vertical panel that shows one of several states: a row for each detected location, a row to
 * start finding the location, a row for a search in progress, or a not-found row. Each setter
 * clears the children first, so only the last call's state shows.
 */
package se.bratato.widget;

import util.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.R;

import location.LocationItem;

import java.util.List;

public class LocationDetectionPanel extends LinearLayout {
	public interface OnLocationSelectedListener {
		void onLocationSelected(LocationItem.LocationNode locationNode);
	}

	private LayoutInflater inflater;

	public LocationDetectionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.setOrientation(VERTICAL);
		ViewUtils.setBackgroundCompat(this, getResources().getDrawable(R.drawable.background_panel));
		// Two dp of bottom padding converted to pixels and truncated: at density 3 this is 6.
		setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		inflater = LayoutInflater.from(context);

		if (isInEditMode()) {
			// Gives the layout preview a sample row.
			setFindMyLocation(null);
		}
	}

	public void setLocations(List<LocationItem.LocationNode> locations, final OnLocationSelectedListener listener) {
		// removeAllViewsInLayout does not request a layout itself. With an empty list, nothing is
		// added afterwards to request one.
		removeAllViewsInLayout();

		for (final LocationItem.LocationNode location : locations) {
			TextView tv = (TextView) inflater.inflate(R.layout.location_detection_found, this, false);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener leaves the rows in place but does nothing on click.
					if (listener != null) {
						listener.onLocationSelected(location);
					}
				}
			});

			tv.setText(location.getDisplayName());

			addView(tv);
		}
	}

	public void setFindMyLocation(OnClickListener onClickListener) {
		removeAllViewsInLayout();
		// Uses the same row layout as a detected location. The listener is set as passed, so null
		// sets no click handler.
		View v = inflater.inflate(R.layout.location_detection_found, this, false);
		v.setOnClickListener(onClickListener);
		addView(v);
	}

	public void setLocationsFinding(OnClickListener onClickListener) {
		removeAllViewsInLayout();
		View v = inflater.inflate(R.layout.location_detection_finding, this, false);
		v.setOnClickListener(onClickListener);
		addView(v);
	}

	public void setLocationsNotFound(OnClickListener onClickListener) {
		removeAllViewsInLayout();
		TextView v = (TextView) inflater.inflate(R.layout.location_detection_not_found, this, false);
		v.setOnClickListener(onClickListener);
		addView(v);
	}
}
