package banners;

import android.view.View;

/**
 * Stand-in for a loaded ad banner (see AdBannerManager): the view that shows it.
 */
public class BannerItem {

    private final View view;

    public BannerItem(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
