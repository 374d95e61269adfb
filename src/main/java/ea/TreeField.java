/*
 * Shows a two-level choice: a first-level list built from the field's values and, below it, a
 * sub-level list rebuilt whenever the first choice changes. Picking a first-level key notifies the
 * listener, asks fieldContext to load the tree for this field and key, and hands the matching
 * field of the answer to showChild(), which swaps the sub-level view. getValue() and showError()
 * both read childView, so whether a sub-level exists decides what counts as complete.
 */
package ea;

import android.content.Context;
import android.widget.LinearLayout;

import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdFormField;
import se.bratato.api.models.response.AdFormFieldTree;
import se.bratato.widget.fieldview.MultiViewFieldView;
import se.bratato.widget.multiview.MultiView;

import java.util.HashMap;
import java.util.Map;

/**
 * A choice with a sub-level (TREE, e.g. brand and then model): the sub-level's choices depend on
 * the first choice and are loaded from the server for it. Sent as {"value": first,
 * "child_value": sub-level} (the shape of the field's data and child_data).
 */
public class TreeField extends FormField<LinearLayout> {

    private final FieldContext fieldContext;
    private final MultiViewFieldView parentView;
    /**
     * Null while the current tree has no sub-level values; replaced, not reused, on each
     * showChild() call.
     */
    private MultiViewFieldView childView;

    public TreeField(Context context, AdFormFieldTree field, FieldContext fieldContext) {
        super(field, new LinearLayout(context));
        this.fieldContext = fieldContext;
        view.setOrientation(LinearLayout.VERTICAL);
        parentView = new MultiViewFieldView(context, true);
        parentView.setLabel(label(context, field, field.getLabel()));
        parentView.setTooltip(field.getTooltip());
        final MultiView choices = parentView.getView();
        choices.setCategoryId(fieldContext.getCategoryId());
        for (AdFormFieldTree.Value value : field.getValues()) {
            choices.addItem(value.getKey(), value.getLabel());
        }
        if (field.getData() != null && field.getData().getValue() != null) {
            choices.setSelectedFromKey(field.getData().getValue());
        }
        view.addView(parentView);
        // The first sub-level comes from the field as sent, so a saved ad shows both levels
        // without a server load.
        showChild(field);
        // Attached last, after the saved choice is selected; each later change notifies the
        // listener and reloads the sub-level.
        choices.setOnSelectionChangedListener(() -> onParentSelected(choices.getSelectedKey()));
    }

    private void onParentSelected(String parent) {
        notifySelected(parent);
        fieldContext.loadTree(getKey(), parent).subscribe(form -> {
            for (AdFormField formField : form.getFields()) {
                // Only a returned field with this field's id and of tree type replaces the
                // sub-level; other fields in the answer are ignored.
                if (getKey().equals(formField.getId()) && formField instanceof AdFormFieldTree) {
                    showChild((AdFormFieldTree) formField);
                }
            }
        }, new ErrorHandler());
    }

    /**
     * Replaces the sub-level choice with the tree's; none while the tree has no sub-level values.
     */
    private void showChild(AdFormFieldTree tree) {
        // Removing the old list first keeps at most one sub-level view under the first-level list.
        if (childView != null) {
            view.removeView(childView);
            childView = null;
        }
        if (!tree.hasChildValues()) {
            return;
        }
        childView = new MultiViewFieldView(view.getContext(), true);
        childView.setLabel(tree.getChildLabel());
        childView.setTooltip(tree.getChildTooltip());
        childView.getView().setCategoryId(fieldContext.getCategoryId());
        for (AdFormFieldTree.Value value : tree.getChildValues()) {
            childView.getView().addItem(value.getKey(), value.getLabel());
        }
        if (tree.getChildData() != null && tree.getChildData().getValue() != null) {
            childView.getView().setSelectedFromKey(tree.getChildData().getValue());
        }
        view.addView(childView);
    }

    /**
     * Null until both levels are chosen (the first alone when there is no sub-level).
     */
    @Override
    public Property getValue() {
        final String parent = parentView.getView().getSelectedKey();
        final String child = childView == null ? null : childView.getView().getSelectedKey();
        // With first choice "volvo" and no sub-level this gives {"value": "volvo"}; with a
        // sub-level shown but nothing chosen in it, null, so a required tree fails validation.
        if (parent == null || parent.isEmpty() || childView != null && (child == null || child.isEmpty())) {
            return null;
        }
        final Map<String, String> value = new HashMap<>();
        value.put("value", parent);
        if (child != null) {
            value.put("child_value", child);
        }
        return new Property(getKey(), value);
    }

    @Override
    protected void showError(CharSequence error) {
        // A chosen first level stays unmarked, so with the brand chosen and the model missing only
        // the sub-level shows the error; a null error clears both.
        parentView.setErrorMode(error != null && parentView.getView().getSelectedKey() == null);
        if (childView != null) {
            childView.setErrorMode(error != null);
        }
    }
}
