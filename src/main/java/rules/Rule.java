package rules;

/**
 * One check of a text field's input.
 */
public interface Rule {

    /** The error message, or null when the input passes. */
    CharSequence check(String input);
}
