/*
 * Rebuilds a container of panels in code from a rejection: populate clears the container, then
 * adds panels in a fixed order through addPanel. Reasons use their own title and text resources,
 * the free-text reason is titled with a fixed string, and the note panel has no title.
 */
package helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.R;

import org.apache.commons.lang3.StringUtils;

import se.bratato.api.models.response.SimpleAd;

/**
 * Fills the rejection screen: one panel (title and explanation) per reason, one for the
 * moderator's own text, then the moderator's note.
 */
public final class RejectionPanels {

    /**
     * Static helpers only; no instances.
     */
    private RejectionPanels() {
    }

    public static void populate(Context context, LinearLayout container, SimpleAd.Rejection rejection) {
        // Clearing first lets populate run again on the same container without doubling panels.
        container.removeAllViews();
        if (rejection.getReasons() != null) {
            for (SimpleAd.Rejection.Reason reason : rejection.getReasons()) {
                addPanel(context, container, context.getString(reason.getTitleResourceId()),
                        context.getString(reason.getTextResourceId()));
            }
        }
        // isNotBlank skips null, empty and whitespace-only text, so no empty panel appears.
        if (StringUtils.isNotBlank(rejection.getOther())) {
            addPanel(context, container, context.getString(R.string.rejection_other_title), rejection.getOther());
        }
        if (StringUtils.isNotBlank(rejection.getNote())) {
            addPanel(context, container, null, rejection.getNote());
        }
    }

    private static void addPanel(Context context, LinearLayout container, String title, String text) {
        int gap = context.getResources().getDimensionPixelSize(R.dimen.gap_16);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // No bottom padding: each panel's top gap is what separates it from the one above.
        panel.setPadding(gap, gap, gap, 0);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setText(title);
            panel.addView(titleView);
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        panel.addView(textView);
        container.addView(panel);
    }
}
