package util;

import android.animation.LayoutTransition;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * Small view helpers. Null views are skipped, so a view missing from a layout variant is no
 * error.
 */
public final class ViewUtils {

    /** Called once the view has a size. */
    public interface LayoutCallback<T extends View> {
        void onLaidOut(T view);
    }

    private ViewUtils() {
    }

    /** VISIBLE or GONE. */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /** VISIBLE, or hiddenVisibility (GONE or INVISIBLE). */
    public static void setVisibility(View view, boolean visible, int hiddenVisibility) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : hiddenVisibility);
        }
    }

    /** Fades the view in; the caller sets its visibility. */
    public static void showAnimated(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
    }

    /** Fades the view out; the caller sets its visibility. */
    public static void hideAnimated(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out));
    }

    /** The child's top in the scroll view's content, less the offset, never below 0. */
    private static int scrollY(ScrollView scrollView, View child, int offset) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        scrollView.offsetDescendantRectToMyCoords(child, rect);
        return Math.max(0, rect.top - offset);
    }

    /** Smoothly scrolls so the child shows offset pixels below the top of the scroll view. */
    public static void scrollTo(ScrollView scrollView, View child, int offset) {
        scrollView.smoothScrollTo(0, scrollY(scrollView, child, offset));
    }

    /** Like scrollTo, without animation. */
    public static void jumpTo(ScrollView scrollView, View child, int offset) {
        scrollView.scrollTo(0, scrollY(scrollView, child, offset));
    }

    /** The view's visible area in screen coordinates. */
    public static Rect getGlobalRect(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** Calls back at once if the view is laid out, else after its next layout pass. */
    public static <T extends View> void whenLaidOut(final T view, final LayoutCallback<T> callback) {
        if (ViewCompat.isLaidOut(view) && view.getWidth() > 0) {
            callback.onLaidOut(view);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onLaidOut(view);
            }
        });
    }

    public static int generateId() {
        return View.generateViewId();
    }

    public static void setBackgroundCompat(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    /** Sets the state on every view below the group, not on the group itself. */
    public static void setEnabledCompat(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setEnabledCompat((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * Animates the groups' layout changes, including size changes of children when changing is
     * true; animateParents also animates the groups' parents.
     */
    public static void setLayoutTransitions(boolean animateParents, boolean changing, ViewGroup... groups) {
        for (ViewGroup group : groups) {
            LayoutTransition transition = new LayoutTransition();
            transition.setAnimateParentHierarchy(animateParents);
            if (changing) {
                transition.enableTransitionType(LayoutTransition.CHANGING);
            }
            group.setLayoutTransition(transition);
        }
    }

    /** Sets clipChildren on the group and on each parent above it, so animated children can draw outside. */
    public static void setClipChildren(ViewGroup group, boolean clip) {
        ViewParent parent = group;
        while (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(clip);
            parent = parent.getParent();
        }
    }

    /** Tints the view's background with a colour resource. */
    public static void tintBackground(View view, int colorRes) {
        ViewCompat.setBackgroundTintList(view,
                ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), colorRes)));
    }
}
