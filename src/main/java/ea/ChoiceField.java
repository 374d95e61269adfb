/*
 * Fills a MultiView drop-down with the form's choices and selects the saved key if there is one.
 * Every later selection change is passed on through notifySelected, and getValue sends the
 * selected key.
 */
package ea;

import android.content.Context;

import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdFormFieldEnum;
import se.bratato.widget.fieldview.MultiViewFieldView;
import se.bratato.widget.multiview.MultiView;

/**
 * One of a list of choices (ENUM) in a drop-down, sent as the chosen key; each choice is told to
 * the listener.
 */
public class ChoiceField extends FormField<MultiViewFieldView> {

    public ChoiceField(Context context, AdFormFieldEnum field, FieldContext fieldContext) {
        super(field, new MultiViewFieldView(context, true));
        final MultiView choices = view.getView();
        view.setLabel(label(context, field, field.getLabel()));
        view.setTooltip(field.getTooltip());
        choices.setCategoryId(fieldContext.getCategoryId());
        for (AdFormFieldEnum.Value value : field.getValues()) {
            choices.addItem(value.getKey(), value.getLabel());
        }
        if (field.getData() != null && field.getData().getValue() != null) {
            choices.setSelectedFromKey(field.getData().getValue());
        }
        // Registered last, after the choices and the saved selection are in place.
        choices.setOnSelectionChangedListener(() -> notifySelected(choices.getSelectedKey()));
    }

    @Override
    public Property getValue() {
        final String key = view.getView().getSelectedKey();
        // A null or empty key both mean nothing is chosen, so no property is sent.
        return key == null || key.isEmpty() ? null : new Property(getKey(), key);
    }

    @Override
    protected void showError(CharSequence error) {
        // Only toggles the drop-down's error mode; the message text itself is not shown.
        view.setErrorMode(error != null);
    }
}
