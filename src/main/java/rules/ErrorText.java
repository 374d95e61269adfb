package rules;

/**
 * Requires some input (not only spaces); fails with the given message.
 */
public class ErrorText implements Rule {
    private final CharSequence message;

    public ErrorText(CharSequence message) {
        this.message = message;
    }

    @Override
    public CharSequence check(String input) {
        return input.trim().isEmpty() ? message : null;
    }
}
