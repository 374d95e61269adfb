/*
 * Shows one résumé section, chosen by the subclass's getSection, either as a read-only summary or
 * as editable fields. onCreateView starts in edit mode only when no field has a saved value, then
 * show() rebuilds the whole view for the current mode and sets the toolbar's action. Edit switches
 * to fields, and Save or Apply validates them and hands the built request to the activity's
 * saveSection. Back while editing opens a dialog whose clicks reach onDialogClick through the
 * activity. Subclasses can add buttons under the form or the summary.
 */
package se.bratato.activity.myresume;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.R;

import ea.FieldContext;
import ea.FormFactory;
import ea.FormField;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdFormField;
import se.bratato.api.models.response.AdFormFieldEnum;
import se.bratato.api.models.response.AdFormFieldMoney;
import se.bratato.api.models.response.AdFormFieldMulti;
import se.bratato.api.models.response.FieldsSection;
import se.bratato.api.models.response.GetJobSeekerProfile;
import se.bratato.widget.LoadingButton;

import validation.ValidationError;

/**
 * A résumé section as a form. A section with saved values opens as a read-only summary with Edit
 * and Next; a section without, or after Edit, as its fields with Save (or Apply). Back while
 * editing asks before the changes are dropped.
 */
public abstract class SectionFormFragment extends MyResumeFragment {

    private LinearLayout content;
    /**
     * Filled only when the editing view is built; outside editing it keeps its last contents, and
     * enteredValues reads it as is.
     */
    private List<FormField> fields = new ArrayList<>();
    private LoadingButton saveButton;
    private boolean editing;

    abstract MyResumeActivity.Section getSection();

    protected FieldsSection getFieldsSection() {
        return getProfile().getSectionMap().get(getSection().getKey());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = column(requireContext());
        // Editing starts on only for a section with no saved value in any field.
        editing = !hasValues();
        getResumeActivity().setSeekBarVisible(true);
        getResumeActivity().setProgressForSection(getSection());
        getResumeActivity().setProgressTitle(getFieldsSection().getLabel());
        show();
        return content;
    }

    protected boolean hasValues() {
        for (AdFormField field : getFieldsSection().getFields()) {
            if (GetJobSeekerProfile.valueOf(field) != null) {
                return true;
            }
        }
        return false;
    }

    private void show() {
        // The view is rebuilt from scratch on every mode change, so no rows from the other mode
        // remain.
        content.removeAllViews();
        if (editing) {
            // New field views are made each time editing is shown, so fields always holds the ones
            // on screen.
            fields = FormFactory.createFields(getFieldsSection().getFields(), requireContext(), new FieldContext(0, 0, null));
            for (FormField field : fields) {
                content.addView(field.getView());
            }
            saveButton = new LoadingButton(requireContext(), null);
            saveButton.setTextResource(R.string.resume_save);
            saveButton.setOnClickListener(v -> save());
            content.addView(saveButton);
            addFormButtons(content);
            // The toolbar shows Apply while editing and Edit on the summary; onMenuAction maps
            // each back to save or editing.
            getResumeActivity().updateMenuState(MyResumeActivity.MenuState.MENU_APPLY);
        } else {
            for (AdFormField field : getFieldsSection().getFields()) {
                TextView line = new TextView(requireContext());
                // A field with no saved value shows its label followed by an empty value.
                line.setText(field.getLabel() + ": " + displayValue(field));
                content.addView(line);
            }
            addSummaryButtons(content);
            getResumeActivity().updateMenuState(MyResumeActivity.MenuState.MENU_EDIT);
        }
    }

    /**
     * Buttons under the form's Save; a plain section has none.
     */
    protected void addFormButtons(LinearLayout content) {
    }

    /**
     * Next asks the activity for the section after this one and shows it.
     */
    protected void addSummaryButtons(LinearLayout content) {
        content.addView(button(requireContext(), R.string.resume_next,
                v -> getResumeActivity().showSection(getResumeActivity().getNextSection(getSection()))));
    }

    /**
     * The entered values, or null when a field needs one (the fields show why).
     */
    protected List<Property> enteredValues() {
        ArrayDeque<ValidationError> errors = new ArrayDeque<>();
        List<Property> values = new ArrayList<>();
        for (FormField field : fields) {
            // Every field is validated, even after an error, so each invalid field can show its
            // own message.
            field.validate(errors);
            // Fields with no value are left out of the list rather than added as null.
            if (field.getValue() != null) {
                values.add(field.getValue());
            }
        }
        // For example, with three fields and one required field left empty, errors holds one
        // entry, null is returned, and save sends nothing.
        return errors.isEmpty() ? values : null;
    }

    protected LoadingButton getSaveButton() {
        return saveButton;
    }

    protected void save() {
        List<Property> values = enteredValues();
        if (values != null) {
            // The profile builds the request from the values; the fragment stays in editing mode,
            // and whatever follows the save is left to the activity.
            getResumeActivity().saveSection(getProfile().getJobSeekerRequest(values), getSection(), saveButton);
        }
    }

    @Override
    void onMenuAction(MyResumeActivity.MenuState state) {
        if (state == MyResumeActivity.MenuState.MENU_APPLY) {
            save();
        } else if (state == MyResumeActivity.MenuState.MENU_EDIT) {
            editing = true;
            show();
        }
    }

    @Override
    boolean handleBackPressed() {
        // On the summary the press is not taken, so normal back handling goes on.
        if (!editing) {
            return false;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.resume_discard_title)
                .setPositiveButton(R.string.resume_discard, getResumeActivity())
                .setNegativeButton(R.string.resume_keep_editing, getResumeActivity())
                .show();
        // The press is taken while the dialog decides; Keep editing leaves the form and its typed
        // values as they were.
        return true;
    }

    /**
     * Discard: a section with saved values shows them again; one without goes back to the start.
     */
    @Override
    void onDialogClick(DialogInterface dialog, int which) {
        // Only Discard acts; any other button just lets the dialog close.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // Saved values are checked again here, so the choice follows the profile as it is now.
        if (hasValues()) {
            editing = false;
            show();
        } else {
            getResumeActivity().showSection(MyResumeActivity.Section.HOME_FRAGMENT);
        }
    }

    /**
     * A saved value as shown: a choice's label, the labels of several, an amount, or the text.
     */
    static String displayValue(AdFormField field) {
        Object value = GetJobSeekerProfile.valueOf(field);
        if (value == null) {
            return "";
        } else if (field instanceof AdFormFieldEnum) {
            for (AdFormFieldEnum.Value choice : ((AdFormFieldEnum) field).getValues()) {
                // Keys are compared with equals; if no choice matches, the loop ends and the raw
                // value is returned as text below.
                if (choice.getKey().equals(value)) {
                    return choice.getLabel();
                }
            }
        } else if (field instanceof AdFormFieldMulti) {
            List<String> labels = new ArrayList<>();
            for (AdFormFieldMulti.Value choice : ((AdFormFieldMulti) field).getValues()) {
                // Here the value is treated as a String array of keys. Labels follow the field's
                // choice order, not the stored order: choices A, B, C with stored keys [C, A] give
                // "A, C".
                for (String key : (String[]) value) {
                    if (choice.getKey().equals(key)) {
                        labels.add(choice.getLabel());
                    }
                }
            }
            return TextUtils.join(", ", labels);
        } else if (value instanceof AdFormFieldMoney.Data) {
            return String.valueOf(((AdFormFieldMoney.Data) value).getAmount());
        }
        return String.valueOf(value);
    }
}
