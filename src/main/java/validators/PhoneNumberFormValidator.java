package validators;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Queue;

import rules.Rule;
import validation.ValidationError;

/**
 * Checks a text field against its rules in order. The first failing rule's message is shown on
 * the field and queued; when all pass, the field's error is cleared.
 */
public class PhoneNumberFormValidator implements FormValidator {
    private final TextInputLayout layout;
    private final Rule[] rules;

    public PhoneNumberFormValidator(TextInputLayout layout, Rule... rules) {
        this.layout = layout;
        this.rules = rules;
    }

    @Override
    public void validate(Queue<ValidationError> errors) {
        String input = layout.getEditText().getText().toString();
        for (Rule rule : rules) {
            CharSequence message = rule.check(input);
            if (message != null) {
                layout.setError(message);
                errors.add(new ValidationError(layout, message.toString()));
                return;
            }
        }
        layout.setError(null);
    }
}
