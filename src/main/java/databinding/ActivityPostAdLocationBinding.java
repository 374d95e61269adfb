/*
 * Binds the five required child views of the post-ad location layout (back, change, close,
 * location text and next) to typed fields of one object. bind checks each in turn and fails at the
 * first one it cannot find, and inflate builds the layout unattached before binding it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarato.R;

/** View binding of R.layout.activity_post_ad_location. */
public final class ActivityPostAdLocationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TextView changeButton;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView locationText;

    @NonNull
    public final Button nextButton;

    private ActivityPostAdLocationBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView backButton, @NonNull TextView changeButton,
            @NonNull ImageView closeButton, @NonNull TextView locationText,
            @NonNull Button nextButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.changeButton = changeButton;
        this.closeButton = closeButton;
        this.locationText = locationText;
        this.nextButton = nextButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPostAdLocationBinding inflate(@NonNull LayoutInflater inflater) {
        // Nothing is attached: the caller must place getRoot() in its own hierarchy.
        return bind(inflater.inflate(R.layout.activity_post_ad_location, null, false));
    }

    @NonNull
    public static ActivityPostAdLocationBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, which is the id the error names if that lookup
        // returns null.
        int id;
        missingId: {
            // Views are checked in field-name order, and the first missing one stops the rest.
            // With both close_button and next_button absent, only close_button is reported.
            id = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.change_button;
            TextView changeButton = ViewBindings.findChildViewById(rootView, id);
            if (changeButton == null) {
                break missingId;
            }
            id = R.id.close_button;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.location_text;
            TextView locationText = ViewBindings.findChildViewById(rootView, id);
            if (locationText == null) {
                break missingId;
            }
            id = R.id.next_button;
            Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }
            // Fails with a ClassCastException if the layout's root is not a LinearLayout.
            return new ActivityPostAdLocationBinding((LinearLayout) rootView,
                    backButton, changeButton, closeButton, locationText, nextButton);
        }
        // The resource name, not the raw integer, goes into the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
