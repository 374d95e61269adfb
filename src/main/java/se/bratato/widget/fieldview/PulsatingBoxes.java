/*
 * Draws a placeholder of stacked rows with a highlight bar sweeping across them in a loop. After
 * each measure it walks up the parent chain to the nearest ListView or RecyclerView and inflates
 * enough extra rows to cover that list's height. A one-shot pre-draw listener sizes the bar to 70%
 * of the width, parks it just left of the view and starts an endless translate animation. The
 * listener is registered again on configuration changes so the bar and animation follow the new
 * width.
 */
package se.bratato.widget.fieldview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.R;

public class PulsatingBoxes extends FrameLayout {

    private LinearLayout container;
    private View pulseView;
    private TranslateAnimation pulseAnimation;

    public PulsatingBoxes(@NonNull final Context context, @NonNull final AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(@NonNull final Context context) {
        inflate(context, R.layout.pulsating_box, this);

        container = findViewById(R.id.pulsating_boxes_container);
        pulseView = findViewById(R.id.pulsating_boxes_pulse);

        pulseView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Recurses up the parents until a list is found; with no list above, nothing is added. Rows
     * needed = list height / first row height + 1, e.g. a 1000 px list with 120 px rows gives 8 +
     * 1 = 9, and with 3 rows present 6 are inflated. Rows are only ever added, never removed, and
     * child 0 of the container must already be a measured row.
     */
    private void fillRows(@Nullable final ViewParent view) {
        if (view instanceof ListView || view instanceof RecyclerView) {
            final int rowsNeeded = ((View) view).getMeasuredHeight() / container.getChildAt(0).getMeasuredHeight() + 1;
            final int rowsExisted = container.getChildCount();

            for (int index = 0; index < rowsNeeded - rowsExisted; index++) {
                inflate(getContext(), R.layout.pulsating_box_row, container);
            }
        } else if (view != null) {
            fillRows(view.getParent());
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Registering again makes the next draw resize the bar and rebuild the animation for the
        // new width.
        pulseView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called after super.onMeasure so the list and row heights used by fillRows are current.
        fillRows(getParent());
    }

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Removed first so the setup runs once per registration; returning false below cancels
            // this draw pass so the new layout params take effect before anything is drawn.
            pulseView.getViewTreeObserver().removeOnPreDrawListener(this);

            final int width = getMeasuredWidth();
            final int pulseWidth = (int) (width * 0.7d);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pulseWidth, FrameLayout.LayoutParams.MATCH_PARENT);

            // A negative left margin equal to the bar width puts it fully off the left edge, and
            // translating by width + pulseWidth carries it past the right edge: width 400 gives a
            // 280 px bar starting at -280 and moving 680 px.
            params.setMargins(-pulseWidth, 0, 0, 0);
            pulseView.setLayoutParams(params);
            pulseView.requestLayout();

            // The old animation is cancelled before a new one is built with the current width.
            if (pulseAnimation != null) {
                pulseAnimation.cancel();
            }
            pulseAnimation = new TranslateAnimation(0, width + pulseWidth, 0, 0);
            // A 1200 ms sweep after a 900 ms start offset, restarted from the left without end.
            pulseAnimation.setDuration(1200);
            pulseAnimation.setStartOffset(900);
            pulseAnimation.setRepeatCount(TranslateAnimation.INFINITE);
            pulseAnimation.setRepeatMode(TranslateAnimation.RESTART);
            pulseView.startAnimation(pulseAnimation);

            return false;
        }
    };
}
