package validators;

import java.util.Queue;

import rules.Rule;
import se.bratato.widget.fieldview.MultiViewFieldView;
import validation.ValidationError;

/**
 * Checks a choice field against its rules in order, the chosen key ("" when none) being the input.
 * The first failing rule puts the field in error mode and is queued; when all pass, error mode ends.
 */
public class ChoiceValidator implements FormValidator {
    private final MultiViewFieldView field;
    private final Rule[] rules;

    public ChoiceValidator(MultiViewFieldView field, Rule... rules) {
        this.field = field;
        this.rules = rules;
    }

    @Override
    public void validate(Queue<ValidationError> errors) {
        String key = field.getView().getSelectedKey();
        for (Rule rule : rules) {
            CharSequence message = rule.check(key != null ? key : "");
            if (message != null) {
                field.setErrorMode(true);
                errors.add(new ValidationError(field, message.toString()));
                return;
            }
        }
        field.setErrorMode(false);
    }
}
