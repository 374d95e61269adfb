package util;

import android.content.res.Resources;

import com.drarato.R;

import se.bratato.api.models.response.SimpleAd;

/**
 * The member badge shown beside an ad's seller, and the size helper for such icons.
 */
public final class MemberBadge {

    private MemberBadge() {
    }

    /** The badge drawable for an ad by a paying member; 0 (no badge) for any other ad. */
    public static int getBadgeResource(SimpleAd ad) {
        return ad.isByPayingMember() ? R.drawable.icon_member : 0;
    }

    /** Density-independent pixels to pixels on this screen. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
