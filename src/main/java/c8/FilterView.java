package c8;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.R;

import se.bratato.api.models.response.Filter;

/**
 * The view of one search filter on the filter screen: its label above the input the subclass
 * adds, and the value chosen in it as a request filter (null when nothing is chosen).
 */
public abstract class FilterView {

    protected final Context context;
    protected final LinearLayout layout;
    private final String key;

    protected FilterView(Context context, Filter filter) {
        this.context = context;
        this.key = filter.getKey();
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int gap = context.getResources().getDimensionPixelSize(R.dimen.gap_16);
        layout.setPadding(gap, gap, gap, gap);
        TextView label = new TextView(context);
        label.setText(filter.getLabel());
        layout.addView(label);
    }

    public View getView() {
        return layout;
    }

    public String getKey() {
        return key;
    }

    public abstract se.bratato.api.models.request.Filter getValue();

    /**
     * Shows a value chosen before (from the search state).
     */
    protected abstract void setValue(se.bratato.api.models.request.Filter value);
}
