package ga;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import se.bratato.widget.TabStrip;

/**
 * Layout around a TabStrip that a subclass inflates into it (inflateTabStrip, called from the
 * constructor).
 */
public abstract class AbstractTabStripLayout extends FrameLayout {

    private final TabStrip tabStrip;

    public AbstractTabStripLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabStrip = inflateTabStrip();
    }

    protected abstract TabStrip inflateTabStrip();

    public void setViewPager(ViewPager viewPager) {
        tabStrip.setViewPager(viewPager);
    }
}
