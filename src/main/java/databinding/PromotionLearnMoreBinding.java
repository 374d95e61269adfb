/*
 * Binds the fourteen child views of the promotion learn-more layout to typed fields of one object:
 * texts, images and seven numbered bundle-info texts. inflate builds the layout without a parent
 * and passes its root to bind. bind looks up each view by id in a fixed order and throws at the
 * first one that is missing. Otherwise it hands all of them to the private constructor, so an
 * instance never holds a null view field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarato.R;

/** View binding of R.layout.promotion_learn_more. */
public final class PromotionLearnMoreBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView callButton;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView firstMessage;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView screenImage;

    @NonNull
    public final TextView secondMessage;

    @NonNull
    public final TextView title;

    /**
     * The seven bundle-info texts are separate fields rather than a list, so code filling them
     * must name each one. They are looked up in numeric order, 1 to 7.
     */
    @NonNull
    public final TextView urgentBundleInfo1;

    @NonNull
    public final TextView urgentBundleInfo2;

    @NonNull
    public final TextView urgentBundleInfo3;

    @NonNull
    public final TextView urgentBundleInfo4;

    @NonNull
    public final TextView urgentBundleInfo5;

    @NonNull
    public final TextView urgentBundleInfo6;

    @NonNull
    public final TextView urgentBundleInfo7;

    /**
     * Only called from bind after every lookup has succeeded, so each argument is non-null when
     * stored.
     */
    private PromotionLearnMoreBinding(@NonNull LinearLayout rootView, @NonNull TextView callButton,
            @NonNull ImageView closeButton, @NonNull TextView firstMessage, @NonNull ImageView icon,
            @NonNull ImageView screenImage, @NonNull TextView secondMessage,
            @NonNull TextView title, @NonNull TextView urgentBundleInfo1,
            @NonNull TextView urgentBundleInfo2, @NonNull TextView urgentBundleInfo3,
            @NonNull TextView urgentBundleInfo4, @NonNull TextView urgentBundleInfo5,
            @NonNull TextView urgentBundleInfo6, @NonNull TextView urgentBundleInfo7) {
        this.rootView = rootView;
        this.callButton = callButton;
        this.closeButton = closeButton;
        this.firstMessage = firstMessage;
        this.icon = icon;
        this.screenImage = screenImage;
        this.secondMessage = secondMessage;
        this.title = title;
        this.urgentBundleInfo1 = urgentBundleInfo1;
        this.urgentBundleInfo2 = urgentBundleInfo2;
        this.urgentBundleInfo3 = urgentBundleInfo3;
        this.urgentBundleInfo4 = urgentBundleInfo4;
        this.urgentBundleInfo5 = urgentBundleInfo5;
        this.urgentBundleInfo6 = urgentBundleInfo6;
        this.urgentBundleInfo7 = urgentBundleInfo7;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PromotionLearnMoreBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the caller receives an unattached tree and
        // must place getRoot() itself.
        return bind(inflater.inflate(R.layout.promotion_learn_more, null, false));
    }

    @NonNull
    public static PromotionLearnMoreBinding bind(@NonNull View rootView) {
        // Holds the id being looked up; after a break it names the view that was not found.
        int id;
        // Lookups are tried in sequence and the first null ends the search, so only one missing
        // view is reported even when several are absent. With icon and urgent_bundle_info3 both
        // missing, the message names icon.
        missingId: {
            id = R.id.call_button;
            TextView callButton = ViewBindings.findChildViewById(rootView, id);
            if (callButton == null) {
                break missingId;
            }
            id = R.id.close_button;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.first_message;
            TextView firstMessage = ViewBindings.findChildViewById(rootView, id);
            if (firstMessage == null) {
                break missingId;
            }
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }
            id = R.id.screen_image;
            ImageView screenImage = ViewBindings.findChildViewById(rootView, id);
            if (screenImage == null) {
                break missingId;
            }
            id = R.id.second_message;
            TextView secondMessage = ViewBindings.findChildViewById(rootView, id);
            if (secondMessage == null) {
                break missingId;
            }
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            // These seven checks run last, so a missing bundle-info text is reported only when
            // every earlier view is present.
            id = R.id.urgent_bundle_info1;
            TextView urgentBundleInfo1 = ViewBindings.findChildViewById(rootView, id);
            if (urgentBundleInfo1 == null) {
                break missingId;
            }
            id = R.id.urgent_bundle_info2;
            TextView urgentBundleInfo2 = ViewBindings.findChildViewById(rootView, id);
            if (urgentBundleInfo2 == null) {
                break missingId;
            }
            id = R.id.urgent_bundle_info3;
            TextView urgentBundleInfo3 = ViewBindings.findChildViewById(rootView, id);
            if (urgentBundleInfo3 == null) {
                break missingId;
            }
            id = R.id.urgent_bundle_info4;
            TextView urgentBundleInfo4 = ViewBindings.findChildViewById(rootView, id);
            if (urgentBundleInfo4 == null) {
                break missingId;
            }
            id = R.id.urgent_bundle_info5;
            TextView urgentBundleInfo5 = ViewBindings.findChildViewById(rootView, id);
            if (urgentBundleInfo5 == null) {
                break missingId;
            }
            id = R.id.urgent_bundle_info6;
            TextView urgentBundleInfo6 = ViewBindings.findChildViewById(rootView, id);
            if (urgentBundleInfo6 == null) {
                break missingId;
            }
            id = R.id.urgent_bundle_info7;
            TextView urgentBundleInfo7 = ViewBindings.findChildViewById(rootView, id);
            if (urgentBundleInfo7 == null) {
                break missingId;
            }
            // The cast assumes a LinearLayout root; any other root type throws a
            // ClassCastException here rather than the NullPointerException below.
            return new PromotionLearnMoreBinding((LinearLayout) rootView,
                    callButton, closeButton, firstMessage, icon, screenImage, secondMessage, title,
                    urgentBundleInfo1, urgentBundleInfo2, urgentBundleInfo3, urgentBundleInfo4,
                    urgentBundleInfo5, urgentBundleInfo6, urgentBundleInfo7);
        }
        // getResourceName turns the numeric id into its resource name for a readable message, and
        // the failure is thrown as a NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
