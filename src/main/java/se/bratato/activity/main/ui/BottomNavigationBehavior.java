/*
 * Slides a view at the bottom of a CoordinatorLayout down as the AppBarLayout moves up, and back
 * up as it returns. Each time the app bar moves, the view's translationY shifts by the app bar's
 * change in Y since the last call.
 */
package se.bratato.activity.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Moves the bottom navigation out of view as the app bar scrolls away, and back in as it returns.
 */
public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * App bar Y seen on the previous callback, so the first delta is measured from 0.
     */
    private float lastAppBarY = 0;

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            float childHeight = child.getHeight();
            float dependencyHeight = dependency.getHeight();
            // A shorter app bar scales the movement up so the child hides fully by the time the
            // app bar does. For example, a 56 px app bar and a 112 px child give a ratio of 2, so
            // 10 px of app bar travel moves the child 20 px.
            float sensitivityRatio = dependencyHeight < childHeight ? childHeight / dependencyHeight : 1f;
            float mappedDy = (lastAppBarY - dependency.getY()) * sensitivityRatio;
            lastAppBarY = dependency.getY();
            float childNewY = child.getTranslationY() + mappedDy;
            // Clamped between 0 (fully shown) and the child's height (fully pushed off).
            float boundedY =  Math.max(0f, Math.min(child.getHeight(), childNewY));
            child.setTranslationY(boundedY);
            return true;
        } else {
            return false;
        }
    }
}
