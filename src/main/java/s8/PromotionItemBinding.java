/*
 * Binds the views of one promotion option row, inflating promotion_item or taking an inflated
 * root. bind checks each required child id in turn and throws a NullPointerException naming the
 * first id it cannot find; otherwise it builds the holder. The container field is the root itself,
 * so it needs no lookup.
 */
package s8;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarato.R;

/** View binding of R.layout.promotion_item. */
public final class PromotionItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkbox;

    /**
     * The same view as the root, not a separate child.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView description;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView learnMore;

    @NonNull
    public final TextView name;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final TextView title;

    private PromotionItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
            @NonNull LinearLayout container, @NonNull TextView description, @NonNull ImageView icon,
            @NonNull TextView learnMore, @NonNull TextView name, @NonNull RadioGroup radioGroup,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.container = container;
        this.description = description;
        this.icon = icon;
        this.learnMore = learnMore;
        this.name = name;
        this.radioGroup = radioGroup;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PromotionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent lets the root's layout_* attributes become LayoutParams of the
        // parent's type, while false keeps inflate returning the item root rather than the parent.
        View root = inflater.inflate(R.layout.promotion_item, parent, false);
        if (attachToParent) {
            // Attaching after inflating means bind below always receives the item's own root,
            // whether or not it was attached.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PromotionItemBinding bind(@NonNull View rootView) {
        // The last id tried, used for the error message after a break.
        int id;
        missingId: {
            id = R.id.checkbox;
            CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
            if (checkbox == null) {
                break missingId;
            }
            // Taken from the root by cast, not by lookup, so it has no missing-id case; a root
            // that is not a LinearLayout throws a ClassCastException here.
            LinearLayout container = (LinearLayout) rootView;
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }
            id = R.id.learn_more;
            TextView learnMore = ViewBindings.findChildViewById(rootView, id);
            if (learnMore == null) {
                break missingId;
            }
            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }
            id = R.id.radio_group;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            return new PromotionItemBinding((LinearLayout) rootView,
                    checkbox, container, description, icon, learnMore, name, radioGroup, title);
        }
        // Reports the missing view by its full resource name, such as "com.drarato:id/title" when
        // the title is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
