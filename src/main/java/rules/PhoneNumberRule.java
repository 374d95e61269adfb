package rules;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * A valid phone number, written locally ("0771234567") or with its country code
 * ("+94771234567"); no input passes, so it can be paired with ErrorText or another field.
 */
public class PhoneNumberRule implements Rule {
    /** The region of numbers written without a country code. */
    private static final String REGION = "LK";

    private final CharSequence message;

    public PhoneNumberRule(CharSequence message) {
        this.message = message;
    }

    @Override
    public CharSequence check(String input) {
        if (input.trim().isEmpty()) {
            return null;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse(input, REGION)) ? null : message;
        } catch (NumberParseException e) {
            return message;
        }
    }
}
