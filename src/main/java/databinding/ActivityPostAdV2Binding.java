/*
 * Binds the two progress bars of the post-ad layout to fields, checking that both exist before the
 * object is made.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarato.R;

/** View binding of R.layout.activity_post_ad_v2. */
public final class ActivityPostAdV2Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar lineProgress;

    @NonNull
    public final ProgressBar progressBar;

    private ActivityPostAdV2Binding(@NonNull LinearLayout rootView,
            @NonNull ProgressBar lineProgress, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.lineProgress = lineProgress;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPostAdV2Binding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the root comes back unattached for the caller to place.
        return bind(inflater.inflate(R.layout.activity_post_ad_v2, null, false));
    }

    @NonNull
    public static ActivityPostAdV2Binding bind(@NonNull View rootView) {
        // The last id tried before a break names the missing view in the error.
        int id;
        missingId: {
            // line_progress is checked before progress_bar, so if both are missing the message
            // names line_progress.
            id = R.id.line_progress;
            ProgressBar lineProgress = ViewBindings.findChildViewById(rootView, id);
            if (lineProgress == null) {
                break missingId;
            }
            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            // The root must be a LinearLayout, or this cast throws a ClassCastException.
            return new ActivityPostAdV2Binding((LinearLayout) rootView, lineProgress, progressBar);
        }
        // Turns the missing view's id into its resource name and throws a NullPointerException
        // that carries it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
