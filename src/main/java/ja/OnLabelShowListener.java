package ja;

/**
 * Told by a field's input view whether the field's label should show, for example once a value is
 * chosen and the input no longer shows its hint.
 */
public interface OnLabelShowListener {

    void onLabelShow(boolean show, boolean animate);
}
