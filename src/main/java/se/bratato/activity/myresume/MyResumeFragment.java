package se.bratato.activity.myresume;

import android.content.DialogInterface;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import se.bratato.api.models.response.GetJobSeekerProfile;

/**
 * A screen of the résumé editor. The activity hands it back presses, clicks in dialogs it shows
 * (the activity is their listener) and the toolbar's Apply and Edit.
 */
public abstract class MyResumeFragment extends Fragment {

    protected MyResumeActivity getResumeActivity() {
        return (MyResumeActivity) requireActivity();
    }

    protected GetJobSeekerProfile getProfile() {
        return getResumeActivity().getProfile();
    }

    /**
     * Whether the fragment took the back press.
     */
    boolean handleBackPressed() {
        return false;
    }

    void onDialogClick(DialogInterface dialog, int which) {
    }

    void onMenuAction(MyResumeActivity.MenuState state) {
    }

    protected static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    protected static Button button(Context context, int text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
