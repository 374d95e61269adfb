package validation;

import android.view.View;

/**
 * A failed check: the view to scroll to and the message shown for it.
 */
public class ValidationError {
    private final View view;
    private final String message;

    public ValidationError(View view, String message) {
        this.view = view;
        this.message = message;
    }

    public View getView() {
        return view;
    }

    public String getMessage() {
        return message;
    }
}
