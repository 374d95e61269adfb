/*
 * Builds a plain-text ACTION_SEND intent and opens it through the system chooser, so the user
 * picks the app to share with. Both public share methods end in send. The ad variant also adds the
 * title as the subject and puts the title and address together in the text.
 */
package aa;

import android.app.Activity;
import android.content.Intent;

import com.drarato.R;

import se.bratato.api.models.response.SimpleAd;
import util.KeyboardHelper;

/**
 * Shares a web link through the system share sheet.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    /** The ad's title and its web address (/ads/{id} when the ad names none). */
    public static void share(Activity activity, SimpleAd ad) {
        String url = ad.getUrl() != null ? ad.getUrl() : KeyboardHelper.buildUrl("/ads/" + ad.getId());
        send(activity, ad.getTitle(), ad.getTitle() + "\n" + url, activity.getString(R.string.menu_shop_detail_share));
    }

    /**
     * Shares the address alone. The title here names the chooser, not the message.
     */
    public static void share(Activity activity, String url, String title) {
        send(activity, null, url, title);
    }

    private static void send(Activity activity, String subject, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
