/*
 * A tab strip on top of BaseTabStrip that follows a ViewPager, marks the nearest page's tab as
 * selected and applies a text color and appearance to TextView tabs. In construction it reads
 * android:textColor and android:textAppearance and installs its own page listener on the base
 * class; that listener auto-selects tabs during scrolling and then forwards every event to the
 * listener that callers set. The selected position, the ViewPager and the tab container are shared
 * state: setSelection, setEnabled and page scrolling all go through updateSelectedState, which
 * marks the selected tab and copies the enabled flag onto each tab. A gesture detector fed from
 * onInterceptTouchEvent shows the page title in a Toast when a tab that is not a TextView is
 * long-pressed.
 */
package se.bratato.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import v1.BaseTabStrip;

public class TabStrip extends BaseTabStrip {

    private GestureDetector gestureDetector;
    private boolean autoSelect = true;
    /**
     * -1 means no tab is selected; page scrolling or setSelection sets it.
     */
    private int selectedPosition = -1;
    /**
     * The caller's listener, chained behind the internal one that does auto-selection.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;
    /**
     * Taken once in construction, so if the base constructor added no child it stays null and
     * updateSelectedState does nothing.
     */
    private ViewGroup tabContainer;
    private ColorStateList textColors;
    private int textAppearanceRes;

    public TabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs,
                    new int[] { android.R.attr.textColor, android.R.attr.textAppearance });
            // Indexes 0 and 1 follow the order of the attribute array just above; a missing color
            // leaves null and a missing appearance leaves 0, and each means skip in
            // refreshTextAppearance.
            textColors = array.getColorStateList(0);
            textAppearanceRes = array.getResourceId(1, 0);
            array.recycle();
        }

        gestureDetector = new GestureDetector(getContext(), new LongPressListener());
        tabContainer = (ViewGroup) getChildAt(0);
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (viewPager != null && autoSelect) {
                    // The nearest page wins: position 2 with offset 0.6 rounds to 3, so tab 3 is
                    // selected once the swipe passes halfway, while offset 0.4 keeps tab 2.
                    final int newPosition = Math.round(position + positionOffset);
                    if (newPosition != selectedPosition) {
                        setSelection(newPosition);
                    }
                }

                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }
        });
    }

    private void updateSelectedState() {
        if (viewPager == null || tabContainer == null) {
            return;
        }
        // Both bounds are checked, so a count mismatch between pages and tab views never reaches
        // past either one.
        for (int i = 0; i < viewPager.getAdapter().getCount() && i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            child.setSelected(selectedPosition == i);
            child.setEnabled(isEnabled());
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void updateTabs() {
        super.updateTabs();
        // The base class rebuilds the tab views, so color and appearance have to be applied again
        // to the new ones.
        refreshTextAppearance();
    }

    void refreshTextAppearance() {
        // Read again on each call rather than using tabContainer, so it sees whichever first child
        // the base class holds at that time.
        ViewGroup innerTabContainer = (ViewGroup) getChildAt(0);
        int count = innerTabContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            View tab = innerTabContainer.getChildAt(i);
            if (tab instanceof TextView) {
                TextView textView = (TextView) tab;
                if (textAppearanceRes != 0) {
                    // The appearance goes first so that an explicit color list set after it
                    // overrides the appearance's color.
                    textView.setTextAppearance(getContext(), textAppearanceRes);
                }
                if (textColors != null) {
                    textView.setTextColor(textColors);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event goes to the detector to spot long presses, but the base class still decides
        // interception, so the detector never takes touches away from it.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void setAutoSelectEnabled(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateSelectedState();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Stored instead of passed to the base class, so the internal listener installed in
        // construction stays attached and forwards to this one.
        pageChangeListener = listener;
    }

    public void setSelection(int position) {
        // Repeating the current position does no work.
        if (position != selectedPosition) {
            selectedPosition = position;
            updateSelectedState();
        }
    }

    @Override
    public void setTextColor(int color) {
        // The list is dropped so that refreshTextAppearance does not lay an older list over the
        // single color.
        textColors = null;
        super.setTextColor(color);
        refreshTextAppearance();
    }

    public void setTextColor(ColorStateList colors) {
        textColors = colors;
        if (colors != null) {
            // The base class gets only the default color, while TextView tabs get the full list
            // for their states in refreshTextAppearance.
            super.setTextColor(colors.getDefaultColor());
        }
        refreshTextAppearance();
    }

    @Override
    public final void setViewPager(ViewPager viewPager) {
        // The local reference feeds updateSelectedState and the long-press listener; the method is
        // final so a subclass cannot skip this step.
        this.viewPager = viewPager;
        super.setViewPager(viewPager);
    }

    class LongPressListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // The first pressed tab that is not a TextView ends the loop whether or not its page
            // has a title.
            for (int i = 0; i < tabContainer.getChildCount() && i < viewPager.getAdapter().getCount(); i++) {
                View child = tabContainer.getChildAt(i);
                if (child.isPressed() && !(child instanceof TextView)) {
                    CharSequence title = viewPager.getAdapter().getPageTitle(i);
                    if (title != null) {
                        Rect visibleFrame = new Rect();
                        getRootView().getWindowVisibleDisplayFrame(visibleFrame);

                        int[] screenPos = new int[2];
                        child.getLocationInWindow(screenPos);
                        // Window coordinates are made relative to the visible frame so that they
                        // match the Toast offsets.
                        screenPos[0] -= visibleFrame.left;
                        screenPos[1] -= visibleFrame.top;

                        int xOffset = screenPos[0] + child.getWidth() / 2;
                        int yOffset = screenPos[1] + child.getHeight() / 2;
                        int gravity;

                        // With a 1080 wide frame, a tab at x 100 and 200 wide ends at 300, below
                        // 540, so LEFT with offset 200; a tab at x 700 is RIGHT with its centre
                        // measured from the right edge; a tab at x 400 is CENTER with offset 500
                        // minus 540, which is -40.
                        if (screenPos[0] + child.getWidth() < visibleFrame.width() / 2) {
                            gravity = Gravity.LEFT;
                        } else if (screenPos[0] > visibleFrame.width() / 2) {
                            gravity = Gravity.RIGHT;
                            xOffset = visibleFrame.width() - xOffset;
                        } else {
                            gravity = Gravity.CENTER_HORIZONTAL;
                            xOffset -= visibleFrame.width() / 2;
                        }

                        // The tab's centre picks the side: in the lower half the toast goes to
                        // BOTTOM offset by the tab top's distance from the frame bottom, so it
                        // sits just above the tab, otherwise to TOP offset by the strip's height
                        // below the tab's top.
                        if (yOffset > visibleFrame.height() / 2) {
                            gravity |= Gravity.BOTTOM;
                            yOffset = visibleFrame.height() - screenPos[1];
                        } else {
                            gravity |= Gravity.TOP;
                            yOffset = screenPos[1] + getHeight();
                        }

                        Toast toast = Toast.makeText(getContext(), title, Toast.LENGTH_LONG);
                        toast.setGravity(gravity, xOffset, yOffset);
                        toast.show();
                    }
                    break;
                }
            }
        }
    }

}
