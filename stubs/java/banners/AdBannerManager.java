package banners;

import android.app.Activity;

import io.reactivex.Observable;

/**
 * Stand-in for the ad-banner service (middle, DFP and leader banners on the ad detail screen):
 * there is no ad server here, so no banner ever arrives and the banner containers stay hidden.
 */
public class AdBannerManager {

    public AdBannerManager(Activity activity, BannerSlugs slugs) {
    }

    public Observable<BannerItem> middleBanners() {
        return Observable.empty();
    }

    public Observable<BannerItem> dfpBanners() {
        return Observable.empty();
    }

    public Observable<BannerItem> leaderBanners() {
        return Observable.empty();
    }
}
