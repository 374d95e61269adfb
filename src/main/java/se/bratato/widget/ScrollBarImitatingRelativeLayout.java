/*
 * A RelativeLayout that draws the platform's own scroll bars on its bounds but takes their extent,
 * offset and range from a ScrollBarImitator, usually a list inside it. After inflation it looks
 * for a child with the id android.R.id.list and, if that child implements the interface, passes
 * itself to the child's attachTo. Once setImitateView has run, the six compute methods answer from
 * the imitator and the bar styling is copied from it when it is a View. Before that, every compute
 * method falls back to RelativeLayout's own values. The public awakenScrollBars overloads let
 * other objects make the bars show.
 */
package se.bratato.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The bars are drawn from the imitator's numbers: with range 1000, extent 250 and offset 375, the
 * thumb fills a quarter of the track and sits halfway, since 375 is half of the 750 that the
 * offset can reach.
 */
public class ScrollBarImitatingRelativeLayout extends RelativeLayout {

    /**
     * Null until setImitateView runs; while null, the layout reports its own scroll values.
     */
    private ScrollBarImitator imitateView;

    /**
     * Implemented by the view whose scrolling this layout mirrors; the getters feed the six
     * compute overrides one for one.
     */
    public interface ScrollBarImitator {

        void attachTo(ScrollBarImitatingRelativeLayout wrapper);

        boolean isHorizontalScrollBarEnabled();

        boolean isVerticalScrollBarEnabled();

        int getHorizontalScrollExtent();

        int getHorizontalScrollOffset();

        int getHorizontalScrollRange();

        int getVerticalScrollExtent();

        int getVerticalScrollOffset();

        int getVerticalScrollRange();

    }

    public ScrollBarImitatingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip their own drawing by default, and the scroll bars are drawn there, so
        // without this they would never appear.
        setWillNotDraw(false);
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return imitateView != null ? imitateView.getHorizontalScrollExtent() : super.computeHorizontalScrollExtent();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return imitateView != null ? imitateView.getHorizontalScrollOffset() : super
                .computeHorizontalScrollOffset();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return imitateView != null ? imitateView.getHorizontalScrollRange() : super.computeHorizontalScrollRange();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return imitateView != null ? imitateView.getVerticalScrollExtent() : super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return imitateView != null ? imitateView.getVerticalScrollOffset() : super.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        return imitateView != null ? imitateView.getVerticalScrollRange() : super.computeVerticalScrollRange();
    }

    public ScrollBarImitator getImitateView() {
        return imitateView;
    }

    /**
     * Public access to the superclass implementation.
     */
    @Override
    public boolean awakenScrollBars() {
        return super.awakenScrollBars();
    }

    /**
     * Public access to the superclass implementation.
     */
    @Override
    public boolean awakenScrollBars(int startDelay) {
        return super.awakenScrollBars(startDelay);
    }

    /**
     * Public access to the superclass implementation.
     */
    @Override
    public boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return super.awakenScrollBars(startDelay, invalidate);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only a direct or nested child with the list id is checked; any other imitator has to be
        // passed in through setImitateView.
        View list = findViewById(android.R.id.list);
        if (list instanceof ScrollBarImitator) {
            ScrollBarImitator imitatedView = (ScrollBarImitator) list;
            imitatedView.attachTo(this);
        }
    }

    /**
     * Several of the scroll bar getters copied below need API 16. imitateView must not be null,
     * since its enabled flags are read at once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setImitateView(ScrollBarImitator imitateView) {
        this.imitateView = imitateView;

        setHorizontalScrollBarEnabled(imitateView.isHorizontalScrollBarEnabled());
        setVerticalScrollBarEnabled(imitateView.isVerticalScrollBarEnabled());
        // Styling is copied only from imitators that are Views; the enabled flags above come from
        // the interface and are set either way.
        if (imitateView instanceof View) {
            View view = (View) imitateView;

            setVerticalScrollbarPosition(view.getVerticalScrollbarPosition());
            setScrollbarFadingEnabled(view.isScrollbarFadingEnabled());
            setScrollBarFadeDuration(view.getScrollBarFadeDuration());
            setScrollBarSize(view.getScrollBarSize());
            setScrollBarStyle(view.getScrollBarStyle());
            setScrollBarDefaultDelayBeforeFade(view.getScrollBarDefaultDelayBeforeFade());
        }
    }

}
