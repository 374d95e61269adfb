package slidingrow;

/**
 * A row of a SlidingStack: a title with an id, and the rows below it.
 */
public interface SlidingRow {

    /** Adds a row below this one and returns it. */
    SlidingRow addChild(int id, String title);

    /**
     * Like addChild(id, title), with two drawable ids (0 for none): parentIcon is the row's icon while
     * it is shown as a parent, choiceIcon while it is shown selected or as a choice.
     */
    SlidingRow addChild(int id, String title, int parentIcon, int choiceIcon);
}
