package rules;

import com.google.android.material.textfield.TextInputLayout;

/**
 * An error message to show on an input field, for example when the server rejects its value.
 */
public class FieldError {
    private final CharSequence message;

    public FieldError(CharSequence message) {
        this.message = message;
    }

    public void showOn(TextInputLayout layout) {
        layout.setError(message);
    }
}
