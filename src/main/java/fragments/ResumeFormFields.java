/*
 * Builds the application form in code from the field list passed in the arguments, keeping one
 * input view per field in inputs at the same index as its field. Apply runs answers, which walks
 * fields and inputs in step to turn each input back into a Property, and refuses to go on while a
 * required answer or a demanded résumé is missing. The résumé link starts a file picker;
 * onActivityResult reads the picked file, checks its size, uploads it and keeps the returned id in
 * resumeId for Apply.
 */
package fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drarato.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import files.PickedFile;
import io.reactivex.functions.Consumer;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdFormField;
import se.bratato.api.models.response.AdFormFieldEnum;
import se.bratato.api.models.response.AdFormFieldMulti;
import se.bratato.api.models.response.UploadFile;
import se.bratato.json.JsonMapper;
import se.bratato.widget.LoadingButton;
import toast.Toast2;

/**
 * Laid over the ad screen when a job asks for profile details the applicant has not given: one
 * input per missing field (a choice list for ENUM, boxes for MULTI, text otherwise) and, when the
 * job demands a résumé, an upload. Apply hands the answers and the uploaded file's id to the ad
 * screen, which saves the profile and applies.
 */
public class ResumeFormFields extends Fragment {

    /**
     * Request code that marks the file-picker result as the résumé in onActivityResult.
     */
    private static final int REQUEST_RESUME = 2002;

    /**
     * Parallel to fields: inputs.get(i) is the view built for fields.get(i), which answers relies
     * on.
     */
    private final List<View> inputs = new ArrayList<>();
    private List<AdFormField> fields;
    /**
     * Set only after an upload succeeds; it stays null until then, which blocks Apply when a
     * résumé is demanded.
     */
    private String resumeId;
    private TextView resumeName;

    public static ResumeFormFields newInstance(List<AdFormField> fields, Boolean mandateResume) {
        Bundle args = new Bundle();
        args.putString("fields", JsonMapper.toJson(fields));
        // A null flag counts as no résumé demanded.
        args.putBoolean("mandate_resume", Boolean.TRUE.equals(mandateResume));
        ResumeFormFields fragment = new ResumeFormFields();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().setTitle(R.string.ad_reply_job_title);
        // Parsed back from the JSON written by newInstance; Arrays.asList gives a fixed-size list
        // over the parsed array.
        fields = Arrays.asList(JsonMapper.fromJson(requireArguments().getString("fields"), AdFormField[].class));
        final boolean mandateResume = requireArguments().getBoolean("mandate_resume");
        int gap = getResources().getDimensionPixelSize(R.dimen.gap_16);
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(gap, gap, gap, gap);
        // Emptied before rebuilding, so a recreated view leaves no stale inputs that would break
        // the index match with fields.
        inputs.clear();
        for (AdFormField field : fields) {
            TextView label = new TextView(requireContext());
            // Required fields are marked with a trailing asterisk.
            label.setText(field.isRequired() ? field.getLabel() + " *" : field.getLabel());
            label.setPadding(0, gap, 0, 0);
            form.addView(label);
            View input = inputFor(field);
            inputs.add(input);
            form.addView(input);
        }
        if (mandateResume) {
            resumeName = new TextView(requireContext());
            resumeName.setPadding(0, gap, 0, 0);
            resumeName.setText(R.string.ad_reply_job_upload_file);
            resumeName.setTextColor(getResources().getColor(R.color.primary_link));
            resumeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for any file type, but offers only PDF and the two document types
                    // listed, through EXTRA_MIME_TYPES.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                            .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "application/msword",
                                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
                    startActivityForResult(intent, REQUEST_RESUME);
                }
            });
            form.addView(resumeName);
        }
        final LoadingButton apply = new LoadingButton(requireContext(), null);
        apply.setText(getString(R.string.menu_apply));
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Property> answers = answers();
                // Both checks run on each tap: answers returns null when a required field is
                // empty, and a demanded résumé must already be uploaded.
                if (answers == null || (mandateResume && resumeId == null)) {
                    new Toast2(requireContext()).show(R.string.default_notification_incorrect_information);
                    return;
                }
                ((AdDetailActivity) requireActivity()).applyJobSeekerRequest(answers, apply, resumeId);
            }
        });
        form.addView(apply);
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(form);
        return scrollView;
    }

    /**
     * The views built here must match the casts in answers: a Spinner for AdFormFieldEnum, a
     * LinearLayout of CheckBox for AdFormFieldMulti, and an EditText otherwise.
     */
    private View inputFor(AdFormField field) {
        if (field instanceof AdFormFieldEnum) {
            List<String> labels = new ArrayList<>();
            // A blank first entry means nothing is chosen, so each value sits one position after
            // its index in getValues.
            labels.add("");
            for (AdFormFieldEnum.Value value : ((AdFormFieldEnum) field).getValues()) {
                labels.add(value.getLabel());
            }
            Spinner spinner = new Spinner(requireContext());
            spinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, labels));
            return spinner;
        }
        if (field instanceof AdFormFieldMulti) {
            LinearLayout boxes = new LinearLayout(requireContext());
            boxes.setOrientation(LinearLayout.VERTICAL);
            // Boxes are added in value order, so child j stands for values[j] when answers reads
            // them.
            for (AdFormFieldMulti.Value value : ((AdFormFieldMulti) field).getValues()) {
                CheckBox box = new CheckBox(requireContext());
                box.setText(value.getLabel());
                boxes.addView(box);
            }
            return boxes;
        }
        EditText text = new EditText(requireContext());
        text.setHint(field.getTooltip());
        return text;
    }

    /** One property per answered field; null when a required field is left empty. */
    private List<Property> answers() {
        List<Property> answers = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            AdFormField field = fields.get(i);
            View input = inputs.get(i);
            Object value = null;
            if (field instanceof AdFormFieldEnum) {
                int position = ((Spinner) input).getSelectedItemPosition();
                // Position 0 is the blank entry; e.g. position 2 maps to values[1], and that
                // value's key becomes the answer.
                value = position > 0 ? ((AdFormFieldEnum) field).getValues()[position - 1].getKey() : null;
            } else if (field instanceof AdFormFieldMulti) {
                List<String> keys = new ArrayList<>();
                LinearLayout boxes = (LinearLayout) input;
                for (int j = 0; j < boxes.getChildCount(); j++) {
                    if (((CheckBox) boxes.getChildAt(j)).isChecked()) {
                        keys.add(((AdFormFieldMulti) field).getValues()[j].getKey());
                    }
                }
                // No box ticked counts as unanswered, the same as an empty choice.
                value = keys.isEmpty() ? null : keys;
            } else {
                String text = ((EditText) input).getText().toString().trim();
                // Trimmed first, so text of only spaces counts as unanswered.
                value = text.isEmpty() ? null : text;
            }
            // One empty required field rejects the whole form at once; empty optional fields are
            // just left out of the list.
            if (value == null && field.isRequired()) {
                return null;
            }
            if (value != null) {
                answers.add(new Property(field.getId(), value));
            }
        }
        return answers;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick, and a result without a content URI.
        if (requestCode != REQUEST_RESUME || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        PickedFile.from(data.getData(), requireContext()).subscribe(new Consumer<PickedFile>() {
            @Override
            public void accept(final PickedFile picked) {
                // Rejects an unreadable file, or one above 10 * 1024 * 1024 = 10,485,760 bytes,
                // before anything is uploaded.
                if (picked.getBytes() == null || picked.isLargerThan(10 * 1024 * 1024)) {
                    new Toast2(requireContext()).show(R.string.ad_reply_job_notification_file_upload_failed);
                    return;
                }
                // Uploads the bytes with the picked name and MIME type; failures go to
                // ErrorHandler.
                ApiWrapper.uploadFile(picked.getBytes(), picked.getName(), picked.getMimeType())
                        .subscribe(new Consumer<UploadFile>() {
                            @Override
                            public void accept(UploadFile uploadFile) {
                                resumeId = uploadFile.getFile().getId();
                                // The link's text switches to the file's name to show which file
                                // will be sent.
                                resumeName.setText(picked.getName());
                            }
                        }, new ErrorHandler());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Reading the picked file failed, so the same upload-failed message is shown.
                new Toast2(requireContext()).show(R.string.ad_reply_job_notification_file_upload_failed);
            }
        });
    }
}
