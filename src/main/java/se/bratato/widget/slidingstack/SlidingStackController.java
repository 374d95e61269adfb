package se.bratato.widget.slidingstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a SlidingStack as three columns, top to bottom: the parent column (the rows above the
 * selected one, from the root down), the selected column and the child column (the rows to choose
 * from). showRow fills the next child column, and runTransition moves its rows into the child
 * column, which slides in. Row clicks go to the stack's listener; the selected row takes none.
 * While an animation runs isAnimating() is true; between beginBatch and endBatch every change is
 * made at once, without animation, and beginBatch first finishes running animations.
 */
class SlidingStackController {

    private static final long DURATION = 200;
    private static final int PARENT = 0;
    private static final int SELECTED = 1;
    private static final int CHILD = 2;

    private final View.OnClickListener rowClickListener;
    private final StackColumn parentColumn;
    private final StackColumn selectedColumn;
    private final StackColumn childColumn;
    private final StackColumn nextChildColumn;
    private final List<Animator> running = new ArrayList<>();
    private int batches;

    SlidingStackController(SlidingStack stack, View.OnClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
        Context context = stack.getContext();
        parentColumn = new StackColumn(context, PARENT);
        selectedColumn = new StackColumn(context, SELECTED);
        childColumn = new StackColumn(context, CHILD);
        nextChildColumn = new StackColumn(context, CHILD);
        stack.addView(parentColumn);
        stack.addView(selectedColumn);
        stack.addView(childColumn);
    }

    StackColumn getParentColumn() {
        return parentColumn;
    }

    StackColumn getSelectedColumn() {
        return selectedColumn;
    }

    StackColumn getChildColumn() {
        return childColumn;
    }

    /** The column that runTransition turns into the child column; not on screen. */
    StackColumn getNextChildColumn() {
        return nextChildColumn;
    }

    boolean isAnimating() {
        return !running.isEmpty();
    }

    void beginBatch() {
        for (Animator animator : new ArrayList<>(running)) {
            animator.end();
        }
        batches++;
    }

    void endBatch() {
        batches--;
    }

    /** Empties the next child column for the rows of the row being shown. */
    void prepareTransition() {
        nextChildColumn.removeAllViews();
    }

    /** Shows the next child column's rows in the child column, sliding in from the container's right. */
    void runTransition(ViewGroup container) {
        childColumn.removeAllViews();
        while (nextChildColumn.getChildCount() > 0) {
            View row = nextChildColumn.getChildAt(0);
            nextChildColumn.removeViewAt(0);
            childColumn.addView(row);
        }
        play(ObjectAnimator.ofFloat(childColumn, View.TRANSLATION_X, container.getWidth(), 0f), null);
    }

    /** Runs the animation, then endAction; in a batch only endAction. */
    private void play(Animator animator, final Runnable endAction) {
        if (batches > 0) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animation);
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        running.add(animator);
        animator.start();
    }

    /** A vertical list of rows in one of the three roles. */
    class StackColumn extends LinearLayout {

        private final int role;

        StackColumn(Context context, int role) {
            super(context);
            this.role = role;
            setOrientation(VERTICAL);
        }

        void addRow(SlidingStack.Row row) {
            Context context = getContext();
            TextView view = new TextView(context);
            int vertical = getResources().getDimensionPixelSize(R.dimen.gap_12);
            int horizontal = getResources().getDimensionPixelSize(R.dimen.gap_16);
            view.setPadding(horizontal, vertical, horizontal, vertical);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.gap_8));
            view.setText(row.title);
            view.setTag(row);
            view.setTextColor(ContextCompat.getColor(context, role == PARENT ? R.color.primary_grey : R.color.primary_dark));
            view.setCompoundDrawablesWithIntrinsicBounds(role == PARENT ? row.parentIcon : row.icon, 0, 0, 0);
            if (role == SELECTED) {
                view.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                TypedValue background = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
                view.setBackgroundResource(background.resourceId);
                view.setOnClickListener(rowClickListener);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        SlidingStack.Row getRowAt(int index) {
            return (SlidingStack.Row) getChildAt(index).getTag();
        }

        /** Fades the column in. */
        void animateIn() {
            play(ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f), null);
        }

        /** Fades the rows from index on out, then runs endAction (which removes them). */
        void animateOut(int index, Runnable endAction) {
            List<View> rows = new ArrayList<>();
            for (int i = index; i < getChildCount(); i++) {
                rows.add(getChildAt(i));
            }
            ValueAnimator fade = ValueAnimator.ofFloat(1f, 0f);
            fade.addUpdateListener(animation -> {
                for (View row : rows) {
                    row.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            play(fade, endAction);
        }

        /** Fades all rows out and removes them. */
        void collapse() {
            play(ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f), () -> {
                removeAllViews();
                setAlpha(1f);
            });
        }
    }
}
