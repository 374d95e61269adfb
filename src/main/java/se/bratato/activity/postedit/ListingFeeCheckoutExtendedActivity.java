package se.bratato.activity.postedit;

import android.os.Build;

/**
 * {@link AppCheckoutActivity} that also returns true from {@link #isFreeCheckout()} on API level 19 and below.
 */
public class ListingFeeCheckoutExtendedActivity extends AppCheckoutActivity {
  @Override
  protected Boolean isFreeCheckout() {
    // Devices at or below API 19 always get free checkout, whatever the parent returns.
    return super.isFreeCheckout() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
  }
}
