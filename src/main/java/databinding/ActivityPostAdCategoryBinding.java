/*
 * Holds typed references to the views of the post-ad category layout. inflate builds the layout
 * without a parent and hands its root to bind, which looks up each required child by id and stops
 * at the first one it cannot find. Only when all nine are found does the private constructor store
 * them, so no public field of an instance is left unset. The toolbar include is kept as its own
 * ToolbarLayoutBinding rather than as a bare view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarato.R;

/** View binding of R.layout.activity_post_ad_category. */
public final class ActivityPostAdCategoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView categoryOne;

    @NonNull
    public final TextView categoryThree;

    @NonNull
    public final TextView categoryTwo;

    @NonNull
    public final RecyclerView popularCategories;

    @NonNull
    public final TextView propertyToRent;

    @NonNull
    public final TextView propertyToggle;

    @NonNull
    public final TextView somethingToBuy;

    /**
     * Nested binding for the included toolbar: its views are reached through it, and bind builds
     * it with ToolbarLayoutBinding.bind on the found include view.
     */
    @NonNull
    public final ToolbarLayoutBinding toolbarInclude;

    @NonNull
    public final TextView welcomeText;

    private ActivityPostAdCategoryBinding(@NonNull LinearLayout rootView,
            @NonNull TextView categoryOne, @NonNull TextView categoryThree,
            @NonNull TextView categoryTwo, @NonNull RecyclerView popularCategories,
            @NonNull TextView propertyToRent, @NonNull TextView propertyToggle,
            @NonNull TextView somethingToBuy, @NonNull ToolbarLayoutBinding toolbarInclude,
            @NonNull TextView welcomeText) {
        this.rootView = rootView;
        this.categoryOne = categoryOne;
        this.categoryThree = categoryThree;
        this.categoryTwo = categoryTwo;
        this.popularCategories = popularCategories;
        this.propertyToRent = propertyToRent;
        this.propertyToggle = propertyToggle;
        this.somethingToBuy = somethingToBuy;
        this.toolbarInclude = toolbarInclude;
        this.welcomeText = welcomeText;
    }

    /**
     * Returns the LinearLayout passed to bind, typed as LinearLayout rather than View.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPostAdCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed and attachToRoot is false, so the inflated tree is not attached
        // anywhere and the caller must place getRoot() itself.
        return bind(inflater.inflate(R.layout.activity_post_ad_category, null, false));
    }

    @NonNull
    public static ActivityPostAdCategoryBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, when a lookup fails and the block is left, it still
        // holds the id of the missing view.
        int id;
        // Lookups run in a fixed order and stop at the first null, so only one missing view is
        // reported. If both category_two and welcome_text were absent, the error would name
        // category_two.
        missingId: {
            id = R.id.category_one;
            TextView categoryOne = ViewBindings.findChildViewById(rootView, id);
            if (categoryOne == null) {
                break missingId;
            }
            id = R.id.category_three;
            TextView categoryThree = ViewBindings.findChildViewById(rootView, id);
            if (categoryThree == null) {
                break missingId;
            }
            id = R.id.category_two;
            TextView categoryTwo = ViewBindings.findChildViewById(rootView, id);
            if (categoryTwo == null) {
                break missingId;
            }
            id = R.id.popular_categories;
            RecyclerView popularCategories = ViewBindings.findChildViewById(rootView, id);
            if (popularCategories == null) {
                break missingId;
            }
            id = R.id.property_to_rent;
            TextView propertyToRent = ViewBindings.findChildViewById(rootView, id);
            if (propertyToRent == null) {
                break missingId;
            }
            id = R.id.property_toggle;
            TextView propertyToggle = ViewBindings.findChildViewById(rootView, id);
            if (propertyToggle == null) {
                break missingId;
            }
            id = R.id.something_to_buy;
            TextView somethingToBuy = ViewBindings.findChildViewById(rootView, id);
            if (somethingToBuy == null) {
                break missingId;
            }
            id = R.id.toolbar_include;
            View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
            if (toolbarInclude == null) {
                break missingId;
            }
            // The include is bound here, so any check ToolbarLayoutBinding.bind makes happens
            // before welcome_text is looked up.
            ToolbarLayoutBinding toolbarIncludeBinding = ToolbarLayoutBinding.bind(toolbarInclude);
            id = R.id.welcome_text;
            TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
            if (welcomeText == null) {
                break missingId;
            }
            // The cast assumes the layout's root is a LinearLayout; any other root type fails here
            // with a ClassCastException.
            return new ActivityPostAdCategoryBinding((LinearLayout) rootView,
                    categoryOne, categoryThree, categoryTwo, popularCategories, propertyToRent,
                    propertyToggle, somethingToBuy, toolbarIncludeBinding, welcomeText);
        }
        // Reached only through a break. The numeric id is turned into its resource name for the
        // message, and the failure is thrown as a NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
