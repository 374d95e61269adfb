/*
 * Shows a place as centred text giving its name and coordinates and, when asked, lets a tap open
 * it in a maps app. newInstance packs the coordinates, name and clickable flag into the fragment's
 * arguments. That step is required, because onCreateView reads them back with requireArguments,
 * which throws when there are none. One five-decimal position string feeds both the visible text
 * and the geo URI.
 */
package a9;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drarato.R;

import java.util.Locale;

import se.bratato.api.models.Coordinates;

/**
 * A place on the map. No map renderer is available here, so the place is shown as its name and
 * coordinates; when clickable, a tap opens the place in a maps app.
 */
public class LocationMapFragment extends Fragment {

    /**
     * The values go into the arguments rather than fields, so they survive the system recreating
     * the fragment. The coordinates must not be null here.
     */
    public static LocationMapFragment newInstance(Coordinates coordinates, String name, boolean clickable) {
        Bundle args = new Bundle();
        args.putDouble("latitude", coordinates.getLatitude());
        args.putDouble("longitude", coordinates.getLongitude());
        args.putString("name", name);
        args.putBoolean("clickable", clickable);
        LocationMapFragment fragment = new LocationMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        // Locale.US keeps a dot as the decimal separator, which the geo URI needs. For example,
        // 59.3293 and 18.0686 become 59.32930,18.06860.
        final String position = String.format(Locale.US, "%.5f,%.5f", args.getDouble("latitude"), args.getDouble("longitude"));
        int gap = getResources().getDimensionPixelSize(R.dimen.gap_16);
        TextView text = new TextView(requireContext());
        text.setGravity(Gravity.CENTER);
        text.setPadding(gap, gap, gap, gap);
        text.setText(args.getString("name") + "\n" + position);
        if (args.getBoolean("clickable")) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The q part places a pin labelled with the name at the position. The name is
                    // URI-encoded so that spaces and other reserved characters in it cannot break
                    // the query.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(args.getString("name")) + ")"));
                    // Without this check, startActivity would throw when no app handles the geo
                    // URI. In that case the tap does nothing.
                    if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
        }
        return text;
    }
}
