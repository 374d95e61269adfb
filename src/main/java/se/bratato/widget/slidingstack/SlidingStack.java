/*
 * Shows a tree of titled rows as a vertical drill-down, where a controller owns parent, selected
 * and child columns and each move between rows swaps row views among them in one animated
 * transition. The tree is built with createRoot or createRootWithIcons and then Row.addChild, and
 * each child sits one level below its parent. Taps on row views, which carry their Row as the tag,
 * and selection by id both end in showRow. showRow compares the target's level with the level
 * shown to choose a forward, back-to-root or backward transition. Selection by id first replays
 * the path from the root inside a controller batch. Lookups and selection read the root, so a root
 * must be created first.
 */
package se.bratato.widget.slidingstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import slidingrow.SlidingRow;

public class SlidingStack extends LinearLayout {

    private SlidingStackController controller;
    private Row root;
    /**
     * Last row tapped or selected; taps are recorded even when navigation is blocked.
     */
    private Row selectedRow;
    /**
     * Last selected row at level 0 or 1.
     */
    private Row selectedRoot;
    /**
     * Level shown in the selected column; showRow compares against it.
     */
    private int selectedLevel;
    private boolean locked;
    /**
     * When true the root row is never placed in the selected column.
     */
    private boolean flat;
    /**
     * When true, taps on leaf rows are reported but do not navigate.
     */
    private boolean outsidePostAd;

    private OnItemSelectedListener itemSelectedListener;

    public SlidingStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Searches only the root's direct children.
     */
    private Row findRowById(int rootId) {
        for (Row row : root.children) {
            if (row.id == rootId) {
                return row;
            }
        }
        return null;
    }

    /**
     * Depth-first, each node before its subtree; with duplicate ids the first match in that order
     * wins, and null means no match.
     */
    private Row findRowInTree(List<Row> nodes, int id) {
        for (Row node : nodes) {
            if (node.id == id) {
                return node;
            }
            Row subRow = findRowInTree(node.children, id);
            if (subRow != null) {
                return subRow;
            }
        }
        return null;
    }

    private void init() {
        setOrientation(VERTICAL);
        controller = new SlidingStackController(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during an animation are ignored entirely, listener included.
                if (!controller.isAnimating()) {
                    Row row = (Row) v.getTag();
                    selectedRow = row;
                    if (row.level <= 1) {
                        selectedRoot = row;
                    }

                    if (itemSelectedListener != null) {
                        // The flag is true exactly when the tapped row is a leaf.
                        itemSelectedListener.onItemSelected(selectedRow.children.isEmpty());
                    }

                    // locked blocks all navigation; with outsidePostAd set, only rows with
                    // children navigate.
                    if (!locked && (!outsidePostAd || !selectedRow.children.isEmpty())) {
                        showRow(row);
                    }

                }
            }
        });

        // Sample content for the layout editor preview
        if (isInEditMode()) {
            // The chain nests: each addChild returns the new child, so one is the level-2 row
            // "Second level". Once it is selected, the two later addChild calls append straight to
            // the child column.
            SlidingRow one = createRoot(0, "Root", true)
                    .addChild(1, "First level")
                    .addChild(1, "Second level");
            setSelected(one);
            one.addChild(1, "Third level row 1");
            one.addChild(1, "Third level row 2");
        }
    }

    private void showRow(final Row row) {
        final SlidingStackController.StackColumn nextChildColumn = controller.getNextChildColumn();
        final SlidingStackController.StackColumn parentColumn = controller.getParentColumn();
        final SlidingStackController.StackColumn selectedColumn = controller.getSelectedColumn();

        controller.prepareTransition();

        // Deeper goes forward, level 0 returns to the root, and the same or a shallower non-root
        // level goes back. Example: going from level 1 to level 2 moves the level-1 row at index 0
        // of the selected column into the parent column.
        if (row.level > selectedLevel) {
            if (selectedLevel == 0) {
                // Coming from level 0, the root itself becomes the parent entry.
                parentColumn.addRow(root);
            } else {
                parentColumn.addRow(selectedColumn.getRowAt(0));
            }
            parentColumn.animateIn();

            selectedColumn.removeAllViews();
            selectedColumn.addRow(row);
            selectedColumn.animateIn();
        } else if (row.level == 0) {
            // In flat mode the root is not shown, so the selected column collapses as well.
            parentColumn.collapse();
            if (flat) {
                selectedColumn.collapse();
            } else {
                selectedColumn.removeAllViews();
                selectedColumn.addRow(row);
            }
        } else {
            // Views are removed only after the out-animation ends; the loop walks up from the
            // bottom and stops after removing the view tagged with the target row.
            parentColumn.animateOut(row.level, new Runnable() {
                @Override
                public void run() {
                    // Drop the rows above the selected one, including it
                    for (int i = parentColumn.getChildCount() - 1; i >= 0; i--) {
                        View view = parentColumn.getChildAt(i);
                        parentColumn.removeViewAt(i);
                        if (view.getTag() == row) {
                            break;
                        }
                    }
                }
            });

            selectedColumn.removeAllViews();
            selectedColumn.addRow(row);
        }

        // Every transition fills the next child column with the target's children in tree order.
        for (Row child : row.children) {
            nextChildColumn.addRow(child);
        }

        controller.runTransition(this);
        // The next showRow compares against this row's level.
        selectedLevel = row.level;
    }

    /**
     * Null only before any root exists.
     */
    public Integer getSelectedId() {
        if (selectedRow == null) {
            return null;
        }
        return selectedRow.id;
    }

    public Integer getSelectedRootId() {
        if (selectedRoot == null) {
            return null;
        }
        return selectedRoot.id;
    }

    public Integer getSelectedRowLevel() {
        if (selectedRow == null) {
            return null;
        }
        return selectedRow.level;
    }

    /**
     * Replaces the whole tree: all three columns are emptied and the root becomes selected at
     * level 0. Children added to it afterwards appear at once, because addChild checks for the
     * selected row.
     */
    public SlidingRow createRoot(int id, String title, boolean flat) {
        root = new Row(0, null, id, title);
        selectedRow = root;
        selectedRoot = root;
        this.flat = flat;
        controller.getParentColumn().removeAllViews();
        controller.getSelectedColumn().removeAllViews();
        controller.getChildColumn().removeAllViews();
        selectedLevel = 0;
        if (!flat) {
            final SlidingStackController.StackColumn selected = controller.getSelectedColumn();
            selected.addRow(root);
        }
        return root;
    }
    
    /**
     * Same reset as createRoot, with the root's parentIcon and icon set.
     */
    public SlidingRow createRootWithIcons(int id, String title, boolean flat, int parentIcon, int icon) {
        root = new Row(0, null, id, title, parentIcon, icon);
        selectedRow = root;
        selectedRoot = root;
        this.flat = flat;
        controller.getParentColumn().removeAllViews();
        controller.getSelectedColumn().removeAllViews();
        controller.getChildColumn().removeAllViews();
        selectedLevel = 0;
        if (!flat) {
            final SlidingStackController.StackColumn selected = controller.getSelectedColumn();
            selected.addRow(root);
        }
        return root;
    }

    public boolean selectRowById(int id) {
        // Searches the whole tree, root included.
        final Row row = findRowInTree(Arrays.asList(root), id);
        if (row != null) {
            setSelected((SlidingRow) row);
            return true;
        }

        return false;
    }

    /**
     * topId must belong to a direct child of the root; innerId is then searched in that child's
     * subtree, the child included.
     */
    public boolean selectNestedRow(int topId, int innerId) {
        final Row parent = findRowById(topId);
        if (parent != null) {
            final Row row = findRowInTree(Arrays.asList(parent), innerId);
            if (row != null) {
                setSelected((SlidingRow) row);
                return true;
            }
        }

        return false;
    }

    public void lockSelection() {
        // Nothing clears this flag; afterwards taps only update the selection and notify.
        locked = true;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOutsidePostAd(boolean outsidePostAd) {
        this.outsidePostAd = outsidePostAd;
    }

    public void setSelected(SlidingRow row) {
        if (!(row instanceof Row)) {
            throw new IllegalArgumentException("Wrong type of row provided");
        }

        // The batch wraps the whole chain of showRow calls made by the recursion.
        controller.beginBatch();
        setSelected((Row) row);
        controller.endBatch();
    }

    private void setSelected(Row row) {
        // Recursing to the parent first replays the path from the root, so each later showRow sees
        // a level one deeper. Example: selecting a level-2 row shows the root, then its level-1
        // parent, then the row.
        if (row.parent == null) {
            // A parentless row must be the current root, so rows from a tree replaced by
            // createRoot are rejected when the walk reaches their own root.
            if (row.level != 0 || row != root) {
                throw new IllegalArgumentException("Row does not exist in the stack");
            }
        } else {
            setSelected(row.parent);
        }

        selectedRow = row;
        if (row.level <= 1) {
            selectedRoot = row;
        }

        showRow(row);
    }

    class Row implements SlidingRow {

        final List<Row> children = new ArrayList<Row>();
        /**
         * Null only for a root; level is 0 there and the parent's level plus 1 otherwise.
         */
        final Row parent;
        final int id;
        final String title;
        final int level;
        final int parentIcon;
        final int icon;

        private Row(int level, Row parent, int id, String title) {
        	// Both icons default to 0.
        	this(level, parent, id, title, 0, 0);
        }
        
        private Row(int level, Row parent, int id, String title, int parentIcon, int icon) {
            this.parent = parent;
            this.id = id;
            this.title = title;
            this.parentIcon = parentIcon;
            this.icon = icon;
            this.level = level;
        }

        @Override
        public SlidingRow addChild(int id, String title) {
        	return addChild(id, title, 0, 0);
        }
        
        @Override
        public Row addChild(int id, String title, int parentIcon, int icon) {
            Row row = new Row(level + 1, Row.this, id, title, parentIcon, icon);
            children.add(row);
            // If this row is the one currently selected, the new child is added to the visible
            // child column right away.
            if (selectedRow == this) {
                controller.getChildColumn().addRow(row);
            }
            return row;
        }
    }

    public static interface OnItemSelectedListener {
        /**
         * postAdReady is true when the tapped row has no children.
         */
        void onItemSelected(boolean postAdReady);
    }
}
