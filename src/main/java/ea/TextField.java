/*
 * Sets up one text input whose keyboard suits the field's type, prefills it from saved data and
 * reads back its trimmed text as a Property.
 */
package ea;

import android.content.Context;
import android.text.InputType;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdFormFieldText;

/**
 * A typed-in value (TEXT, TITLE, DESCRIPTION, INTEGER, YEAR, URL ...), sent as the trimmed text.
 */
public class TextField extends FormField<TextInputLayout> {

    public TextField(Context context, AdFormFieldText field, FieldContext fieldContext) {
        super(field, new TextInputLayout(context));
        final TextInputEditText editText = new TextInputEditText(view.getContext());
        // Only INTEGER, YEAR, URL and DESCRIPTION get their own input type; TEXT, TITLE and any
        // other type fall to the default sentence-capitalized text.
        switch (field.getType()) {
            case "INTEGER":
            case "YEAR":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "URL":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case "DESCRIPTION":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                // Descriptions start taller: 8 lines when the form is for jobs and 4 otherwise.
                editText.setMinLines(fieldContext.isJobs() ? 8 : 4);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
        view.addView(editText);
        view.setHint(label(context, field, field.getLabel()));
        view.setHelperText(field.getTooltip());
        // Saved data prefills the input, so an edited ad shows its current value.
        if (field.getData() != null) {
            editText.setText(field.getData().getValue());
        }
    }

    @Override
    public Property getValue() {
        // Trimming first means input of only spaces counts as empty, so a required field holding "
        // " fails validation.
        final String text = view.getEditText().getText().toString().trim();
        return text.isEmpty() ? null : new Property(getKey(), text);
    }

    @Override
    protected void showError(CharSequence error) {
        view.setError(error);
    }
}
