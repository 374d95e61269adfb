/*
 * Binds the views of the urgent bundle list item to typed fields. inflate builds the layout and
 * hands it to bind, which looks up each required child by ID and throws with the missing view's
 * resource name when one is absent. The root LinearLayout also serves as the urgentBundleContainer
 * field.
 */
package s8;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarato.R;

/** View binding of R.layout.urgent_bundle_item. */
public final class UrgentBundleItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView message;

    @NonNull
    public final CheckBox urgentBundleCheckbox;

    @NonNull
    public final LinearLayout urgentBundleContainer;

    @NonNull
    public final TextView urgentBundleInfo;

    private UrgentBundleItemBinding(@NonNull LinearLayout rootView, @NonNull TextView description,
            @NonNull TextView message, @NonNull CheckBox urgentBundleCheckbox,
            @NonNull LinearLayout urgentBundleContainer, @NonNull TextView urgentBundleInfo) {
        this.rootView = rootView;
        this.description = description;
        this.message = message;
        this.urgentBundleCheckbox = urgentBundleCheckbox;
        this.urgentBundleContainer = urgentBundleContainer;
        this.urgentBundleInfo = urgentBundleInfo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UrgentBundleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attach set to false, so the inflater returns the item's own root rather
        // than the parent; when attaching is asked for, the root is added to the parent
        // afterwards.
        View root = inflater.inflate(R.layout.urgent_bundle_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UrgentBundleItemBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so breaking out of this block leaves
        // id naming the first view that was not found.
        missingId: {
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }
            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }
            id = R.id.urgent_bundle_checkbox;
            CheckBox urgentBundleCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (urgentBundleCheckbox == null) {
                break missingId;
            }
            // The container needs no child lookup because it is the root view itself, cast; a root
            // that is not a LinearLayout throws ClassCastException here.
            LinearLayout urgentBundleContainer = (LinearLayout) rootView;
            id = R.id.urgent_bundle_info;
            TextView urgentBundleInfo = ViewBindings.findChildViewById(rootView, id);
            if (urgentBundleInfo == null) {
                break missingId;
            }
            return new UrgentBundleItemBinding((LinearLayout) rootView,
                    description, message, urgentBundleCheckbox, urgentBundleContainer,
                    urgentBundleInfo);
        }
        // Turns the ID into its full resource name, so the message names the view, for example the
        // one with R.id.message when that child is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
