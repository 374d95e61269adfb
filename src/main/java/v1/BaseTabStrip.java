/*
 * Draws a scrollable row of text tabs that follows a ViewPager. setViewPager must be called first:
 * it stores the pager, subscribes to its page changes and builds the tabs through updateTabs.
 * Scroll callbacks store the position and fraction in two fields, recentre the strip on the moving
 * tab and trigger a redraw. onDraw then reads those fields to place the underline between the
 * current tab and the next. The callbacks are also forwarded to one optional listener.
 */
package v1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarato.R;

/**
 * Scrollable row of tabs for a ViewPager, one text tab per page title, with a line under the page
 * being shown that follows the pager's scrolling. The tabs sit in a LinearLayout that is this
 * view's only child (getChildAt(0)). Tapping a tab shows its page.
 */
public class BaseTabStrip extends HorizontalScrollView {

    private final LinearLayout tabContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * Two density-independent pixels, converted once to whole pixels.
     */
    private final int indicatorHeight;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int textColor;
    /**
     * Page index and fraction of the swipe towards the next page, written by onPageScrolled and
     * read by onDraw.
     */
    private int scrolledPosition;
    private float scrolledOffset;

    public BaseTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the tab row to the strip's width when the tabs together are
        // narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this, the framework skips onDraw and no indicator is drawn.
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textColor = ContextCompat.getColor(context, R.color.primary_dark);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.primary_blue));
        indicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
    }

    /** Builds the tabs from the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrolledPosition = position;
                scrolledOffset = positionOffset;
                View tab = tabContainer.getChildAt(position);
                if (tab != null) {
                    // Centres the moving point in the strip: a tab at left 300 and width 100,
                    // offset 0.5, strip width 400 gives 300 + 50 - 150 = 200.
                    smoothScrollTo(tab.getLeft() + Math.round(positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
                }
                invalidate();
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

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Set before the first draw so the current page is underlined before any scroll callback
        // arrives.
        scrolledPosition = viewPager.getCurrentItem();
        updateTabs();
    }

    /** The one listener that gets the pager's callbacks through this strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Rebuilds the tabs from the adapter's page titles, for example after the adapter changed. */
    public void updateTabs() {
        tabContainer.removeAllViews();
        // Needs the pager set and holding an adapter; each call replaces all tabs.
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = getResources().getDimensionPixelSize(R.dimen.gap_12);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(textColor);
            // Each listener captures its own position, so a tap selects that tab's page.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setTextColor(int color) {
        // Kept so tabs rebuilt later by updateTabs get the same colour.
        textColor = color;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tab = tabContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(color);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabContainer.getChildAt(scrolledPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabContainer.getChildAt(scrolledPosition + 1);
        // Interpolates both edges towards the next tab: left 0/right 100 and next 100/250 at
        // offset 0.4 give 40 to 160.
        if (next != null && scrolledOffset > 0f) {
            left += scrolledOffset * (next.getLeft() - left);
            right += scrolledOffset * (next.getRight() - right);
        }
        // The underline fills the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
