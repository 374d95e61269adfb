/*
 * Picker widget that keeps items as parallel key and label lists in an inner AppCompatSpinner
 * subclass, with checked positions tracked in a SparseBooleanArray keyed by item index. In
 * single-choice mode the spinner is backed by a HeaderAdapter wrapping an ItemAdapter, selections
 * arrive through the drop-down's item-selected callback and keys are read from the ItemAdapter. In
 * dialog mode performClick opens an AlertDialog of checkboxes, and the spinner's adapter holds one
 * summary entry rebuilt by updateLabel. The outer view forwards calls to the spinner, tints it for
 * touch focus and error state, and reports label visibility to an OnLabelShowListener.
 */
package se.bratato.widget.multiview;

import aa.CategoryChecks;
import util.ViewUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.drarato.R;

import ha.IconProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ja.OnLabelShowListener;

import styleable.StyleableAttrs;

/**
 * Two modes. singleChoice true gives a drop-down where one item is checked, optionally below a hint
 * row supplied by HeaderAdapter. singleChoice false gives a checkbox dialog, and the spinner then
 * shows one summary entry.
 */
public class MultiView extends FrameLayout {

    /**
     * Spinner that keeps track of the checked entries; when {@code singleChoice} is false a click
     * opens a dialog with checkable entries instead of the drop-down.
     */
    private class SelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {
        /**
         * labels and keys grow together in addEntryWithDetail, so index i of each describes item
         * i, the same index used as a key in checked.
         */
        private final List<String> labels = new ArrayList<>();
        private final List<String> keys = new ArrayList<>();

        /**
         * Keys are item indexes; a value may be false after a dialog unchecks an item, so readers
         * test valueAt and never rely on size alone.
         */
        private SparseBooleanArray checked = new SparseBooleanArray();

        public SelectionSpinner(final Context context) {
            super(context);
            if (singleChoice && requiredSelection) {
                checked.put(0, true);
            }
            setBackgroundResource(R.drawable.spinner_background);
        }

        /**
         * True only in dialog mode when every label index has a true entry: three labels with
         * {0:true, 1:true, 2:true} give true, and the summary shows "all".
         */
        private boolean allChecked() {
            if (singleChoice || checked.size() == 0) {
                return false;
            }
            final int count = labels.size();
            for (int index = 0; index < count; index++) {
                if (!checked.get(index, false)) {
                    return false;
                }
            }
            return true;
        }

        private int indexOfLabel(final String label) {
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i).equals(label)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Clears the adapter and adds one entry with an empty key, picked in order: "all" if every
         * item is checked, the joined labels, "all" when allIfEmpty, otherwise the hint, which
         * alone reports the label as hidden. allChecked reads the checked field, not
         * checkedSelection, so callers set the field first.
         */
        private void updateLabel(final String[] labels, final SparseBooleanArray checkedSelection) {
            itemAdapter.clear();
            final String joinedSelection = joinChecked(labels, checkedSelection);

            if (allChecked()) {
                itemAdapter.addEntry("", getContext().getString(R.string.all));
                notifyLabelShown(true);
            } else if (!joinedSelection.isEmpty()) {
                itemAdapter.addEntry("", joinedSelection);
                notifyLabelShown(true);
            } else if (allIfEmpty) {
                itemAdapter.addEntry("", getContext().getString(R.string.all));
                notifyLabelShown(true);
            } else {
                itemAdapter.addEntry("", hint.toString());
                notifyLabelShown(false);
            }
        }

        public void addEntry(final String key, final String label) {
            addEntryWithDetail(key, label, null);
        }

        /**
         * Single-choice mode puts entries straight into the item adapter and refreshes the header
         * adapter. Dialog mode drops the detail and seeds the empty adapter with one hint entry,
         * so setHint must have been called before the first entry there.
         */
        public void addEntryWithDetail(final String key, final String label, final String detail) {
            if (itemAdapter != null) {
                if (singleChoice) {
                    if (detail != null) {
                        itemAdapter.addEntryWithDetail(key, label, detail);
                    } else {
                        itemAdapter.addEntry(key, label);
                    }
                    headerAdapter.notifyDataSetChanged();
                } else {
                    if (itemAdapter.isEmpty()) {
                        itemAdapter.addEntry("", hint.toString());
                    }
                }
                labels.add(label);
                keys.add(key);
            }
        }

        /**
         * SparseBooleanArray keeps keys in ascending order, so this returns the lowest checked
         * index, or -1 when no entry is true.
         */
        public int getFirstCheckedPosition() {
            if (checked == null) {
                return 0;
            }
            for (int index = 0; index < checked.size(); index++) {
                if (checked.valueAt(index)) {
                    return checked.keyAt(index);
                }
            }
            return -1;
        }

        /**
         * Single-choice mode reads the key from the item adapter; dialog mode reads the keys list,
         * whose positions match the dialog rows.
         */
        public String getKeyAt(final int position) {
            if (singleChoice) {
                return itemAdapter.getItem(position);
            } else {
                return keys.get(position);
            }
        }

        /**
         * Returns the key of the lowest checked index, or null when no entry is true.
         */
        public String getCheckedKey() {
            for (int index = 0; index < checked.size(); index++) {
                if (checked.valueAt(index)) {
                    if (singleChoice) {
                        return itemAdapter.getItem(checked.keyAt(index));
                    } else {
                        return keys.get(checked.keyAt(index));
                    }                }
            }
            return null;
        }

        /**
         * Always read from the keys list, in both modes; false entries are skipped, and an empty
         * set means nothing is checked.
         */
        public Set<String> getCheckedKeys() {
            Set<String> checkedKeys = new HashSet<>();
            for (int index = 0; index < checked.size(); index++) {
                if (checked.valueAt(index)) {
                    checkedKeys.add(keys.get(checked.keyAt(index)));
                }
            }
            return checkedKeys;
        }

        public String getCheckedLabel() {
            final String[] labelArray = new String[labels.size()];
            labels.toArray(labelArray);
            return joinChecked(labelArray, checked);
        }

        /**
         * Labels [A, B, C] with {0:true, 1:false, 2:true} give "A, C"; with no true entries the
         * result is an empty string, which updateLabel treats as no selection.
         */
        public String joinChecked(final String[] labels, final SparseBooleanArray checkedArray) {
            final StringBuilder result = new StringBuilder();
            boolean first = true;

            for (int index = 0; index < checkedArray.size(); index++) {
                if (checkedArray.valueAt(index)) {
                    if (first) {
                        first = false;
                    } else {
                        result.append(", ");
                    }
                    result.append(labels[checkedArray.keyAt(index)]);
                }
            }
            return result.toString();
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
            // Dialog clicks edit checked live; Cancel, back or a tap outside replaces it with a
            // snapshot.
            checked.put(which, isChecked);
        }

        /**
         * Focus is simulated from touch: DOWN tints with the theme's activated colour and reports
         * focus gained, UP or CANCEL restores grey and reports it lost. In error mode neither
         * happens, so the danger tint stays.
         */
        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            if (!errorMode){
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.tintBackground(spinner, colorActivated);
                    focused = true;

                    if (focusChangeListener != null) {
                        focusChangeListener.onFocusChange(MultiView.this, true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {

                    ViewUtils.tintBackground(spinner, R.color.primary_grey);
                    focused = false;

                    if (focusChangeListener != null) {
                        focusChangeListener.onFocusChange(MultiView.this, false);
                    }
                }
            }
            return super.onTouchEvent(event);
        }

        public int getEntryCount() {
            return labels.size();
        }

        /**
         * Dialog mode returns true without calling super, so the spinner's own drop-down never
         * opens; with no entries the click does nothing. Single-choice mode attaches the item
         * listener, replacing any earlier one, before super opens the drop-down.
         */
        @Override
        public boolean performClick() {
            if (!singleChoice) {
                if (getEntryCount() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(hint);
                    final String[] labelArray = new String[labels.size()];
                    labels.toArray(labelArray);
                    final boolean[] checkedArray = new boolean[labels.size()];

                    // Copies the sparse state into the dense array the dialog needs; indexes
                    // without an entry stay unchecked.
                    for (int i = 0; i < checked.size(); i++) {
                        checkedArray[checked.keyAt(i)] = checked.valueAt(i);
                    }

                    // clone gives a separate copy taken before any dialog click, so the live
                    // writes to checked do not reach it.
                    final SparseBooleanArray restoreChecked = checked.clone();

                    builder.setMultiChoiceItems(labelArray, checkedArray, this);
                    builder.setPositiveButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // OK keeps the live edits and rebuilds the summary from them.
                                    updateLabel(labelArray, checked);
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // The field is reset before updateLabel runs, because
                                    // allChecked inside it reads the field.
                                    checked = restoreChecked;
                                    updateLabel(labelArray, restoreChecked);
                                }
                            });
                    // The summary was never rebuilt during editing, so restoring the field is
                    // enough here.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            // Back or a tap outside drops the edits as Cancel does.
                            checked = restoreChecked;
                        }
                    });
                    final AlertDialog alertDialog = builder.create();

                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // OK is recoloured only when categoryId maps to the JOBS type; Cancel
                            // is made grey in every case.
                            if (CategoryChecks.CategoryType.JOBS == CategoryChecks.getCategoryType(categoryId)) {
                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.primary_blue));
                            }
                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(R.color.primary_grey));
                        }
                    });

                    alertDialog.show();
                }
                return true;
            } else {
                setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view,
                                               final int position, final long id) {
                        checked.clear();
                        // -1 marks the hint row, which clears the checked state and fires the hint
                        // listener instead of the selection listener.
                        final int itemIndex = headerAdapter.toItemIndex(position);

                        if (itemIndex != -1) {
                            checked.put(itemIndex, true);

                            if (selectionChangedListener != null) {
                                selectionChangedListener.onSelectionChanged();
                            }
                            notifyLabelShown(true);
                        } else {
                            if (hintSelectedListener != null) {
                                hintSelectedListener.onHintSelected();
                            }
                            notifyLabelShown(false);
                        }
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                    }
                });
            }
            return super.performClick();
        }

        /**
         * Rebuilds the summary from the current labels and checked state without changing either.
         */
        public void refresh() {
            final String[] labelArray = new String[labels.size()];
            labels.toArray(labelArray);
            updateLabel(labelArray, checked);
        }

        /**
         * Acts only in single-choice mode with a hint row: checked is cleared, row 0 (the hint) is
         * shown and the hint listener fires; otherwise nothing changes.
         */
        public void selectDefault() {
            if (singleChoice && headerAdapter.getHint() != null) {
                checked.clear();
                setSelection(0);

                if (hintSelectedListener != null) {
                    hintSelectedListener.onHintSelected();
                }
                notifyLabelShown(false);
            }
        }

        /**
         * position is an item index. Single-choice mode shifts the spinner row by one when there
         * is a hint row (item 2 is row 3), keeps only this item checked and fires the listeners.
         * Dialog mode adds the item to the existing set and rebuilds the summary without calling
         * the selection listener.
         */
        public void select(final int position) {
            if (singleChoice) {
                checked.clear();
                if (headerAdapter.getHint() != null) {
                    setSelection(position + 1);
                } else {
                    setSelection(position);
                }
                checked.put(position, true);

                if (selectionChangedListener != null) {
                    selectionChangedListener.onSelectionChanged();
                }
                notifyLabelShown(true);
            } else {
                checked.put(position, true);
                final String[] labelArray = new String[labels.size()];
                labels.toArray(labelArray);

                updateLabel(labelArray, checked);
            }
        }

        /**
         * An unknown key gives -1 and leaves the selection unchanged.
         */
        public void selectByKey(final String key) {
            int index;
            if (singleChoice) {
                index = itemAdapter.indexOfKey(key);
            } else {
                index = keys.indexOf(key);
            }
            if (index != -1) {
                select(index);
            }
        }

        public void selectByLabel(final String label) {
            int index;
            if (singleChoice) {
                index = itemAdapter.indexOfLabel(label);
            } else {
                index = indexOfLabel(label);
            }
            if (index != -1) {
                select(index);
            }
        }
    }

    private HeaderAdapter headerAdapter;
    private ItemAdapter itemAdapter;
    private SelectionSpinner spinner;

    private int colorActivated;
    private boolean allIfEmpty;
    private CharSequence hint;
    private boolean singleChoice;
    private boolean requiredSelection;
    private OnLabelShowListener labelShowListener;
    private View.OnFocusChangeListener focusChangeListener;
    /**
     * Set only by the spinner's touch handling and returned by hasFocus in place of real view
     * focus.
     */
    private boolean focused;

    /**
     * While true, touches leave the background tint and focus state unchanged.
     */
    private boolean errorMode;

    /**
     * Read only to decide the colour of the dialog's OK button.
     */
    private int categoryId;

    public interface HintSelectedListener {
        void onHintSelected();
    }

    private HintSelectedListener hintSelectedListener;

    public interface SelectionChangedListener {
        void onSelectionChanged();
    }

    private SelectionChangedListener selectionChangedListener;

    public MultiView(@NonNull final Context context, final boolean singleChoice) {
        this(context, null, singleChoice);
    }

    public MultiView(@NonNull final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiView(@NonNull final Context context, final AttributeSet attrs, final boolean singleChoice) {
        this(context, attrs, 0, singleChoice);
    }

    /**
     * Reads the first attribute of the MultiView styleable: 1 selects dialog mode, while any other
     * value or no attrs keeps single choice.
     */
    public MultiView(@NonNull final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        boolean singleChoice = true;

        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.MultiView);
            final int multiChoiceSetting = typedArray.getInteger(0, 0);

            if (multiChoiceSetting == 1) {
                singleChoice = false;
            }
            typedArray.recycle();
        }
        initView(context, singleChoice);
    }

    public MultiView(@NonNull final Context context, final AttributeSet attrs, final int defStyle, final boolean singleChoice) {
        super(context, attrs, defStyle);
        initView(context, singleChoice);
    }

    /**
     * singleChoice is stored before the spinner is built because the spinner's constructor and
     * methods read it. Single-choice mode wraps the ItemAdapter in a HeaderAdapter for the
     * optional hint row; dialog mode gives the spinner the ItemAdapter directly, where it holds
     * only the summary row.
     */
    private void initView(final Context context, final boolean singleChoice) {
        this.singleChoice = singleChoice;

        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorControlActivated, typedValue, false);
        colorActivated = typedValue.data;

        if (this.singleChoice) {
            itemAdapter = new ItemAdapter(context, R.layout.standard_spinner, new ArrayList<String>());
            itemAdapter.setDropDownViewResource(R.layout.multiview_singlechoice_item);

            headerAdapter = new HeaderAdapter(itemAdapter, context, R.layout.standard_spinner);
            headerAdapter.setDropDownViewResource(R.layout.spinner_header);

            spinner = new SelectionSpinner(context);
            spinner.setAdapter(headerAdapter);
        } else {
            itemAdapter = new ItemAdapter(context, R.layout.standard_spinner);

            spinner = new SelectionSpinner(context);
            spinner.setAdapter(itemAdapter);
        }
        addView(spinner);
    }

    public void addItem(final String key, final String label) {
        spinner.addEntry(key, label);
    }

    public void addItemWithDetail(final String key, final String label, final String detail) {
        spinner.addEntryWithDetail(key, label, detail);
    }

    /**
     * Adapter entries, both lists and checked are cleared together so the indexes stay aligned; in
     * dialog mode the summary goes too and is seeded again with the hint on the next add.
     */
    public void clearItems() {
        itemAdapter.clear();
        spinner.labels.clear();
        spinner.keys.clear();
        spinner.checked.clear();
    }

    /**
     * Dialog mode counts labels, because its adapter holds only the summary row.
     */
    public int getCount() {
        if (singleChoice) {
            return itemAdapter.getCount();
        } else {
            return spinner.getEntryCount();
        }
    }

    public String getKeyAt(final int position) {
        return spinner.getKeyAt(position);
    }

    public String getSelectedKey() {
        return spinner.getCheckedKey();
    }

    public Set<String> getSelectedKeys() {
        return spinner.getCheckedKeys();
    }

    public String getSelectedValue() {
        return spinner.getCheckedLabel();
    }

    public int getFirstSelectedItemPosition() {
        return spinner.getFirstCheckedPosition();
    }

    @Override
    public boolean hasFocus() {
        return focused;
    }

    /**
     * If set to true, the label shows "all" when no item is checked (dialog mode only).
     *
     * @param allIfEmpty true to show "all" for an empty selection.
     */
    public void setAllIfEmpty(final boolean allIfEmpty) {
        this.allIfEmpty = allIfEmpty;

        // Only dialog mode has a summary that allIfEmpty affects, so only it is rebuilt.
        if (!singleChoice) {
            spinner.refresh();
        }
    }

    public void setEnableSpinner(boolean enabled){
        spinner.setEnabled(enabled);
    }

    public void setIconProvider(final IconProvider provider) {
        itemAdapter.setIconProvider(provider);
    }

    /**
     * Kept for the spinner's touch handling rather than registered with View, so only the
     * simulated touch focus is reported.
     */
    @Override
    public void setOnFocusChangeListener(final View.OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setOnLabelShowListener(final OnLabelShowListener listener) {
        labelShowListener = listener;
    }

    public void setOnSelectionChangedListener(final SelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    /**
     * Removes the hint row and selects item 0 (in dialog mode only once there are items, as its
     * label needs them). setHint only adds the hint row back while
     * requiredSelection is false, so call order matters.
     */
    public void setRequiredSelection(final boolean requiredSelection) {
        this.requiredSelection = requiredSelection;

        if (headerAdapter != null) {
            headerAdapter.setHint(null);
        }
        if (singleChoice || getCount() > 0) {
            spinner.select(0);
        }
    }

    public void setHintSelectedListener(final HintSelectedListener listener) {
        this.hintSelectedListener = listener;
    }

    public void setSelected(final int position) {
        spinner.select(position);
    }

    public void setSelectedFromKey(final String key) {
        spinner.selectByKey(key);
    }

    public void setSelectedFromRawValue(final String label) {
        spinner.selectByLabel(label);
    }

    public void selectDefault() {
        spinner.selectDefault();
    }

    /**
     * The item adapter always gets the hint, but the header row is set only in single-choice mode
     * while a selection is not required; dialog mode uses the hint as the dialog title and as the
     * empty summary.
     */
    public void setHint(final CharSequence newHint) {
        itemAdapter.setHint(newHint);
        this.hint = newHint;

        if (singleChoice && !requiredSelection) {
            headerAdapter.setHint(newHint);
        }
    }

    private void notifyLabelShown(final boolean shown) {
        if (labelShowListener != null) {
            labelShowListener.onLabelShow(shown, true);
        }
    }

    /**
     * Clearing error mode resets the tint to grey whatever the touch state is.
     */
    public void setErrorMode(boolean errorMode) {
        this.errorMode = errorMode;

        if (errorMode) {
            ViewUtils.tintBackground(spinner, R.color.danger_danger);
        } else {
            ViewUtils.tintBackground(spinner, R.color.primary_grey);
        }
    }

    public void setCategoryId(final int categoryId) {
        this.categoryId = categoryId;
    }
}
