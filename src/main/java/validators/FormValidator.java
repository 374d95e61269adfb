package validators;

import java.util.Queue;

import validation.ValidationError;

/**
 * Checks one form field, shows its error on the field and adds it to the queue.
 */
public interface FormValidator {

    void validate(Queue<ValidationError> errors);
}
