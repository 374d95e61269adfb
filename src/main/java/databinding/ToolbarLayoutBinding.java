/*
 * Binds an inflated toolbar layout whose root is an AppBarLayout. bind looks up the Toolbar child
 * by its id and wraps the root and the toolbar in an immutable holder; when the child is absent,
 * it fails with the id's resource name.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarato.R;
import com.google.android.material.appbar.AppBarLayout;

/** View binding of R.layout.toolbar_layout, for the layouts that include it. */
public final class ToolbarLayoutBinding implements ViewBinding {
    @NonNull
    private final AppBarLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    private ToolbarLayoutBinding(@NonNull AppBarLayout rootView, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public AppBarLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarLayoutBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets a failed lookup break out, so that the single error path below
        // builds its message from the id last tried.
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The cast expects the root passed in to be the AppBarLayout; any other root type
            // fails here with a ClassCastException.
            return new ToolbarLayoutBinding((AppBarLayout) rootView, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
