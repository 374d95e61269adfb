package ea;

import android.content.Context;
import android.view.View;

import com.drarato.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdFormField;

import validation.ValidationError;
import validators.FormValidator;

/**
 * One field of a server-driven ad form with its input view: gives the value entered as the
 * Property to send, checks that a required field has one, and tells its listener of a choice.
 */
public abstract class FormField<V extends View> implements FormValidator {

    /**
     * Told of a choice: "FieldPropertyKey" holds the field's key, "SelectedValueKey" the chosen
     * value's key.
     */
    public interface Listener {
        void onValueSelected(Map<String, String> data);
    }

    protected final AdFormField field;
    protected final V view;
    private Listener listener;

    protected FormField(AdFormField field, V view) {
        this.field = field;
        this.view = view;
    }

    public String getKey() {
        return field.getId();
    }

    public V getView() {
        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The value to send, or null while the field is empty.
     */
    public abstract Property getValue();

    /**
     * Shows the error on the input, or clears it (null).
     */
    protected abstract void showError(CharSequence error);

    @Override
    public void validate(Queue<ValidationError> errors) {
        if (field.isRequired() && getValue() == null) {
            final String message = view.getContext().getString(R.string.validation_required);
            showError(message);
            errors.add(new ValidationError(view, message));
        } else {
            showError(null);
        }
    }

    protected void notifySelected(String valueKey) {
        if (listener != null) {
            final Map<String, String> data = new HashMap<>();
            data.put("FieldPropertyKey", getKey());
            data.put("SelectedValueKey", valueKey);
            listener.onValueSelected(data);
        }
    }

    /**
     * The field's label, followed by "(optional)" when it is not required.
     */
    protected static String label(Context context, AdFormField field, String label) {
        return field.isRequired() ? label : label + " " + context.getString(R.string.post_edit_ad_form_optional);
    }
}
