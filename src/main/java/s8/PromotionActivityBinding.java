/*
 * Binds the views of the promotion screen layout, either by inflating it or from a view that is
 * already inflated. bind looks up each required child by its id, in field order, and stops at the
 * first one that is absent. It then throws a NullPointerException that names that id. When every
 * lookup succeeds, it builds the holder from the root (cast to LinearLayout), the found views and
 * a nested binding for the included toolbar. Since instances come only from bind, every public
 * field is set.
 */
package s8;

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

import databinding.ToolbarLayoutBinding;

/** View binding of R.layout.promotion_activity. */
public final class PromotionActivityBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which the ViewBinding interface requires.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView adImage;

    @NonNull
    public final TextView adTitle;

    @NonNull
    public final Button continueButton;

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final TextView locationCategory;

    @NonNull
    public final LinearLayout postedNotice;

    @NonNull
    public final TextView price;

    @NonNull
    public final TextView promoteMessage;

    @NonNull
    public final LinearLayout promotionsList;

    /**
     * Holds the binding of the included toolbar layout, not the included view itself, so callers
     * reach the toolbar's own children through it.
     */
    @NonNull
    public final ToolbarLayoutBinding toolbarLayout;

    @NonNull
    public final LinearLayout topNotice;

    @NonNull
    public final TextView trackingText;

    @NonNull
    public final LinearLayout urgentBundleLayout;

    private PromotionActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView adImage,
            @NonNull TextView adTitle, @NonNull Button continueButton,
            @NonNull TextView headerTitle, @NonNull TextView locationCategory,
            @NonNull LinearLayout postedNotice, @NonNull TextView price,
            @NonNull TextView promoteMessage, @NonNull LinearLayout promotionsList,
            @NonNull ToolbarLayoutBinding toolbarLayout, @NonNull LinearLayout topNotice,
            @NonNull TextView trackingText, @NonNull LinearLayout urgentBundleLayout) {
        this.rootView = rootView;
        this.adImage = adImage;
        this.adTitle = adTitle;
        this.continueButton = continueButton;
        this.headerTitle = headerTitle;
        this.locationCategory = locationCategory;
        this.postedNotice = postedNotice;
        this.price = price;
        this.promoteMessage = promoteMessage;
        this.promotionsList = promotionsList;
        this.toolbarLayout = toolbarLayout;
        this.topNotice = topNotice;
        this.trackingText = trackingText;
        this.urgentBundleLayout = urgentBundleLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PromotionActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent nothing is attached, and the root's layout_* attributes get no
        // LayoutParams from a parent; the caller attaches the returned root itself.
        return bind(inflater.inflate(R.layout.promotion_activity, null, false));
    }

    @NonNull
    public static PromotionActivityBinding bind(@NonNull View rootView) {
        // Holds the id being looked up at each step, so after a break it still names the view that
        // was not found.
        int id;
        // The labelled block lets any failed lookup break straight past the return to the error
        // below, instead of repeating the throw after each check.
        missingId: {
            id = R.id.ad_image;
            // Searches below rootView for a view with this id; a null result means the layout has
            // no such view.
            ImageView adImage = ViewBindings.findChildViewById(rootView, id);
            if (adImage == null) {
                break missingId;
            }
            id = R.id.ad_title;
            TextView adTitle = ViewBindings.findChildViewById(rootView, id);
            if (adTitle == null) {
                break missingId;
            }
            id = R.id.continue_button;
            Button continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }
            id = R.id.header_title;
            TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) {
                break missingId;
            }
            id = R.id.location_category;
            TextView locationCategory = ViewBindings.findChildViewById(rootView, id);
            if (locationCategory == null) {
                break missingId;
            }
            id = R.id.posted_notice;
            LinearLayout postedNotice = ViewBindings.findChildViewById(rootView, id);
            if (postedNotice == null) {
                break missingId;
            }
            id = R.id.price;
            TextView price = ViewBindings.findChildViewById(rootView, id);
            if (price == null) {
                break missingId;
            }
            id = R.id.promote_message;
            TextView promoteMessage = ViewBindings.findChildViewById(rootView, id);
            if (promoteMessage == null) {
                break missingId;
            }
            id = R.id.promotions_list;
            LinearLayout promotionsList = ViewBindings.findChildViewById(rootView, id);
            if (promotionsList == null) {
                break missingId;
            }
            id = R.id.toolbar_layout;
            View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }
            // The nested binding is built as soon as the included view is found, before the
            // remaining lookups continue.
            ToolbarLayoutBinding toolbarLayoutBinding = ToolbarLayoutBinding.bind(toolbarLayout);
            id = R.id.top_notice;
            LinearLayout topNotice = ViewBindings.findChildViewById(rootView, id);
            if (topNotice == null) {
                break missingId;
            }
            id = R.id.tracking_text;
            TextView trackingText = ViewBindings.findChildViewById(rootView, id);
            if (trackingText == null) {
                break missingId;
            }
            id = R.id.urgent_bundle_layout;
            LinearLayout urgentBundleLayout = ViewBindings.findChildViewById(rootView, id);
            if (urgentBundleLayout == null) {
                break missingId;
            }
            // The root is cast to LinearLayout only here, after all lookups have passed; a root of
            // another type would fail with a ClassCastException rather than the missing-id error.
            return new PromotionActivityBinding((LinearLayout) rootView,
                    adImage, adTitle, continueButton, headerTitle, locationCategory, postedNotice,
                    price, promoteMessage, promotionsList, toolbarLayoutBinding, topNotice,
                    trackingText, urgentBundleLayout);
        }
        // getResourceName returns the full "package:type/entry" name, so a missing R.id.price
        // gives a message ending in something like "com.drarato:id/price".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
