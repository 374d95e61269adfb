/*
 * Binds the cancel image, recycler view and title text of the expandable category picker layout to
 * typed fields. bind checks all three in turn and builds the object only when each one is found,
 * while inflate creates the layout unattached and passes it to bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarato.R;

/** View binding of R.layout.expandable_category_picker. */
public final class ExpandableCategoryPickerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView cancelButton;

    /**
     * bind sets no adapter on it.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView title;

    private ExpandableCategoryPickerBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView cancelButton, @NonNull RecyclerView recyclerView,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.recyclerView = recyclerView;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExpandableCategoryPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.expandable_category_picker, null, false));
    }

    @NonNull
    public static ExpandableCategoryPickerBinding bind(@NonNull View rootView) {
        // Set before each lookup, so the break below leaves the failing view's id in place.
        int id;
        missingId: {
            // The order is cancel_button, recycler_view, title. If recycler_view and title are
            // both missing, only recycler_view is reported.
            id = R.id.cancel_button;
            ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            // A root that is not a LinearLayout makes this cast throw.
            return new ExpandableCategoryPickerBinding((LinearLayout) rootView,
                    cancelButton, recyclerView, title);
        }
        // Only reached by a break; the message carries the resource name of the missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
