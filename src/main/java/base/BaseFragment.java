package base;

import androidx.fragment.app.Fragment;

/**
 * A fragment MainActivity hosts in main_content_frame.
 */
public class BaseFragment extends Fragment {

    /**
     * MainActivity offers back to the shown fragment first. Returning true consumes it; by
     * default back goes on to MainActivity's own section stack.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
