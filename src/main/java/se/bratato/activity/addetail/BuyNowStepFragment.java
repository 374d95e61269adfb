package se.bratato.activity.addetail;

import androidx.fragment.app.Fragment;

/**
 * One step of the buy-now checkout. The checkout asks the step whether its input lets it go on,
 * and lets it handle Back first.
 */
public abstract class BuyNowStepFragment extends Fragment {

    /** Whether the step's input is complete; what it means for the next step is the step's own. */
    public abstract boolean isValid();

    /** True when the step handled Back itself; the checkout then does nothing more. */
    public boolean handleBackPress() {
        return false;
    }
}
