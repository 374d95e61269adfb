package inputs;

import android.content.Context;
import android.util.Patterns;
import android.view.View;

import com.drarato.R;
import com.google.android.material.textfield.TextInputLayout;

import rules.PhoneNumberRule;
import rules.Rule;

/**
 * Rules for text fields, with their messages, to give to PhoneNumberFormValidator:
 * new PhoneNumberFormValidator(layout, rules.required(), rules.validEmail()).
 */
public final class PhoneInputs {

    private PhoneInputs() {
    }

    public static InputRules forInput(TextInputLayout layout) {
        return new InputRules(layout.getContext());
    }

    /** Rules for a choice field; their input is the chosen key, "" when nothing is chosen. */
    public static ChoiceRules choiceRules(View field) {
        return new ChoiceRules(field.getContext());
    }

    private static String text(TextInputLayout layout) {
        return layout.getEditText().getText().toString();
    }

    public static final class InputRules {
        private final Context context;

        private InputRules(Context context) {
            this.context = context;
        }

        /** Some input, not only spaces. */
        public Rule required() {
            return input -> input.trim().isEmpty() ? context.getString(R.string.validation_required) : null;
        }

        /** At least length characters; no input at all counts as missing. */
        public Rule minLength(final int length) {
            return input -> input.isEmpty() ? context.getString(R.string.validation_required)
                    : input.length() < length ? context.getString(R.string.validation_min_length, length) : null;
        }

        /** Like minLength, counting without leading and trailing spaces. */
        public Rule minTrimmedLength(final int length) {
            return input -> minLength(length).check(input.trim());
        }

        public Rule maxLength(final int length) {
            return input -> input.length() > length ? context.getString(R.string.validation_max_length, length) : null;
        }

        /** An email address; no input passes. */
        public Rule validEmail() {
            return input -> input.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(input.trim()).matches()
                    ? null : context.getString(R.string.validation_email);
        }

        /** A phone number (PhoneNumberRule); no input passes. */
        public Rule phoneNumber() {
            return new PhoneNumberRule(context.getString(R.string.validation_phone_number));
        }

        /** The same input as the other field, for example a repeated password. */
        public Rule matches(final TextInputLayout other) {
            return input -> input.equals(text(other)) ? null : context.getString(R.string.validation_match);
        }

        /** Input in this field or in the other one. */
        public Rule eitherRequired(final TextInputLayout other) {
            return input -> input.trim().isEmpty() && text(other).trim().isEmpty()
                    ? context.getString(R.string.validation_either_required) : null;
        }
    }

    public static final class ChoiceRules {
        private final Context context;

        private ChoiceRules(Context context) {
            this.context = context;
        }

        /** Something chosen. */
        public Rule required() {
            return input -> input.isEmpty() ? context.getString(R.string.validation_required) : null;
        }
    }
}
