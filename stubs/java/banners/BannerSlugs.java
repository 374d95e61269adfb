package banners;

/**
 * Stand-in for the ad-banner targeting (see AdBannerManager): the ad slug the banners would be
 * chosen for.
 */
public class BannerSlugs {

    private final String slug;

    private BannerSlugs(String slug) {
        this.slug = slug;
    }

    public static BannerSlugs fromSlug(String slug) {
        return new BannerSlugs(slug);
    }
}
