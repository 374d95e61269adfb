package se.bratato.widget.multiview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ha.IconProvider;

/**
 * The entries of a MultiView. The adapter's items are the entry keys; each entry also has a label
 * and an optional detail. The closed spinner shows the detail when there is one, else the label;
 * the drop-down shows the label. An entry whose label is the hint is shown in the hint colour.
 */
class ItemAdapter extends ArrayAdapter<String> {

    private final List<String> labels = new ArrayList<>();
    private final List<String> details = new ArrayList<>();
    private CharSequence hint;
    private IconProvider iconProvider;
    private ColorStateList textColors;

    ItemAdapter(Context context, int resource) {
        super(context, resource);
    }

    ItemAdapter(Context context, int resource, List<String> keys) {
        super(context, resource, keys);
    }

    void addEntry(String key, String label) {
        addEntryWithDetail(key, label, null);
    }

    void addEntryWithDetail(String key, String label, String detail) {
        labels.add(label);
        details.add(detail);
        add(key);
    }

    @Override
    public void clear() {
        labels.clear();
        details.clear();
        super.clear();
    }

    /** The position of the entry with this key, or -1. */
    int indexOfKey(String key) {
        return getPosition(key);
    }

    /** The position of the first entry with this label, or -1. */
    int indexOfLabel(String label) {
        return labels.indexOf(label);
    }

    void setHint(CharSequence hint) {
        this.hint = hint;
        notifyDataSetChanged();
    }

    void setIconProvider(IconProvider iconProvider) {
        this.iconProvider = iconProvider;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String detail = details.get(position);
        return bind((TextView) super.getView(position, convertView, parent), position,
                detail != null ? detail : labels.get(position));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind((TextView) super.getDropDownView(position, convertView, parent), position, labels.get(position));
    }

    private TextView bind(TextView view, int position, String text) {
        if (textColors == null) {
            textColors = view.getTextColors();
        }
        view.setText(text);
        boolean isHint = hint != null && hint.toString().equals(labels.get(position));
        view.setTextColor(isHint ? view.getHintTextColors() : textColors);
        if (iconProvider != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(iconProvider.getIconResource(getItem(position)), 0, 0, 0);
        }
        return view;
    }
}
