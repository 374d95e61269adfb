package ha;

/**
 * Gives the icon to show beside an entry of a list of choices.
 */
public interface IconProvider {

    /** A drawable resource id for the entry with this key, or 0 for none. */
    int getIconResource(String key);
}
