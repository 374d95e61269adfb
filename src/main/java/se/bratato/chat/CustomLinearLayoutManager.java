/*
 * A LinearLayoutManager that behaves like its parent except that any Exception raised while the
 * superclass lays out children is caught and discarded, so the RecyclerView never sees it; the
 * three constructors only forward their arguments to the matching superclass constructors.
 */
package se.bratato.chat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
	public CustomLinearLayoutManager(Context context) {
		super(context);
	}

	public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Only Exception subclasses are caught here, so Errors still propagate, and a pass that
		// throws midway can leave that layout's children only partly placed.
		try {
			super.onLayoutChildren(recycler, state);
		} catch(Exception e) {
			// exceptions thrown while laying out the children are ignored
		}
	}
}
