/*
 * Wraps an ItemAdapter. While a hint is set, adds one extra row at position 0 that shows the hint
 * in the layout's hint colour. Each position passes through toItemIndex before it reaches the
 * wrapped adapter. The wrapped adapter's change and invalidate notifications are passed on, so
 * views bound to this adapter refresh when the entries change.
 */
package se.bratato.widget.multiview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Puts a hint row, in the hint colour, before the entries of an ItemAdapter while a hint is set.
 * Adapter positions then run one ahead of entry indices (toItemIndex).
 */
class HeaderAdapter extends BaseAdapter {

    /**
     * Marker tag set on hint rows and compared by identity in reusable.
     */
    private static final Object HINT_ROW = new Object();

    private final ItemAdapter items;
    private final LayoutInflater inflater;
    private final int resource;
    /**
     * Same as the closed-row layout until setDropDownViewResource changes it.
     */
    private int dropDownResource;
    private CharSequence hint;

    HeaderAdapter(ItemAdapter items, Context context, int resource) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.dropDownResource = resource;
        items.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    void setDropDownViewResource(int dropDownResource) {
        this.dropDownResource = dropDownResource;
    }

    CharSequence getHint() {
        return hint;
    }

    /** null removes the hint row. */
    void setHint(CharSequence hint) {
        this.hint = hint;
        notifyDataSetChanged();
    }

    /** The entry index for an adapter position; -1 for the hint row. */
    int toItemIndex(int position) {
        // With a hint, position 0 gives -1 and position 3 gives entry 2. Without a hint, positions
        // and indices are the same.
        return hint != null ? position - 1 : position;
    }

    @Override
    public int getCount() {
        return items.getCount() + (hint != null ? 1 : 0);
    }

    /** The entry's key; null for the hint row. */
    @Override
    public String getItem(int position) {
        int index = toItemIndex(position);
        return index < 0 ? null : items.getItem(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same entry has a different id with and without a hint.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = toItemIndex(position);
        // The hint row is inflated fresh every time and never built from convertView.
        return index < 0 ? hintRow(resource, parent) : items.getView(index, reusable(convertView), parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        int index = toItemIndex(position);
        return index < 0 ? hintRow(dropDownResource, parent) : items.getDropDownView(index, reusable(convertView), parent);
    }

    private static View reusable(View convertView) {
        // A recycled hint row is dropped so the wrapped adapter never rebinds it. Other views pass
        // through unchanged.
        return convertView != null && convertView.getTag() == HINT_ROW ? null : convertView;
    }

    private View hintRow(int layout, ViewGroup parent) {
        TextView row = (TextView) inflater.inflate(layout, parent, false);
        row.setText(hint);
        // Uses the inflated layout's own hint colours, which requires the layout's root to be a
        // TextView for the cast above.
        row.setTextColor(row.getHintTextColors());
        row.setTag(HINT_ROW);
        return row;
    }
}
