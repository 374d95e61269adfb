/*
 * Turns an intent's URI into a one-item Observable of DeepLink. A link off the app's scheme and
 * host, or a path that no rule matches, becomes a DeepLinkVoid. Otherwise the path, without a
 * leading language segment, is tested against the chat, single-page, search, ad and shop rules in
 * a fixed order. Links that need server data map an ApiWrapper fetch, so they emit only after the
 * request and pass on its error. The static PAGES and AD_PAGES maps are filled once, in the static
 * initializer.
 */
package deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarato.R;

import i9.AppLocale;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.bratato.api.ApiWrapper;
import se.bratato.api.models.response.DeepLinkVoid;

/**
 * Reads the deep link in an intent's data: a link opened from outside the app (also the ones
 * Adjust and push notifications open). Only links on the app's own scheme and host count, with
 * an optional language segment first; the paths are listed in DEEPLINKS.md. Ads and shops are
 * fetched here, so the link carries what its screen shows.
 */
public final class DeepLinkSource {

    /**
     * Single-segment page names; they match only when the path has exactly one segment.
     */
    private static final Map<String, DeepLinkType> PAGES = new HashMap<>();
    /**
     * Third segment of ads/{id}/{page} paths; adLink turns the type it maps to into the matching
     * link class.
     */
    private static final Map<String, DeepLinkType> AD_PAGES = new HashMap<>();

    static {
        PAGES.put("post-ad", DeepLinkType.POST_AD);
        PAGES.put("my-ads", DeepLinkType.MY_ADS);
        PAGES.put("membership", DeepLinkType.MEMBERSHIP);
        PAGES.put("doorstep-delivery", DeepLinkType.BUY_NOW);
        PAGES.put("my-account", DeepLinkType.MY_ACCOUNT);
        PAGES.put("my-resume", DeepLinkType.MY_RESUME);
        PAGES.put("my-membership", DeepLinkType.MY_MEMBERSHIP);
        PAGES.put("favorites", DeepLinkType.FAVORITES);
        PAGES.put("stay-safe", DeepLinkType.STAY_SAFE);
        PAGES.put("sell-fast", DeepLinkType.SELL_FAST);
        PAGES.put("update-app", DeepLinkType.UPDATE_MARKET_APP);
        PAGES.put("doorstep", DeepLinkType.DSD_LANDING);
        AD_PAGES.put("rejection", DeepLinkType.AD_REJECTED);
        AD_PAGES.put("edit", DeepLinkType.EDIT_AD);
        AD_PAGES.put("delete", DeepLinkType.DELETE_AD);
        AD_PAGES.put("promote", DeepLinkType.PROMOTE_AD);
        AD_PAGES.put("products", DeepLinkType.AD_PRODUCTS);
    }

    private DeepLinkSource() {
    }

    /**
     * Emits one DeepLink, a DeepLinkVoid when the intent holds none; a failed fetch is an error.
     */
    public static Observable<DeepLink> fromIntent(Intent intent) {
        final Context context = AppLocale.INSTANCE.getContext();
        final Uri uri = intent == null ? null : intent.getData();
        // A null intent, null data, or a scheme or host that differs from the app's resources all
        // yield the empty link rather than an error.
        if (uri == null || !context.getString(R.string.url_scheme).equals(uri.getScheme())
                || !context.getString(R.string.data_host_name).equals(uri.getHost())) {
            return Observable.<DeepLink>just(new DeepLinkVoid());
        }

        // Copied into a mutable list so that the language segment can be removed.
        final List<String> path = new ArrayList<>(uri.getPathSegments());
        // Only the first segment is checked: /sv/my-ads becomes [my-ads] when sv is a language of
        // one of the app's locales.
        if (!path.isEmpty() && isLanguage(path.get(0))) {
            path.remove(0);
        }
        final String chat = context.getString(R.string.deeplink_chat_conversation);
        final String joined = TextUtils.join("/", path);
        // Second segment, used by the ads and shops rules; for ads/123/edit it is 123.
        final String id = path.size() > 1 ? path.get(1) : null;

        if (joined.equals(chat)) {
            return Observable.<DeepLink>just(new SimpleDeepLink(DeepLinkType.CHAT_CONVERSATION));
        } else if (joined.startsWith(chat + "/") && joined.indexOf('/', chat.length() + 1) < 0) {
            return Observable.<DeepLink>just(new ChatWindowDeepLink(joined.substring(chat.length() + 1)));
        } else if (path.size() == 1 && PAGES.containsKey(joined)) {
            return Observable.<DeepLink>just(new SimpleDeepLink(PAGES.get(joined)));
        } else if (joined.equals("ads")) {
            // The search takes all its parts from the query string, not from the path.
            return Observable.<DeepLink>just(new SerpDeepLink(uri));
        } else if (path.size() == 2 && path.get(0).equals("ads")) {
            // The ad detail link is built from the fetched ad, so it emits only after the response
            // arrives and errors if the request fails.
            return ApiWrapper.getAd(id, 0).<DeepLink>map(AdDetailViewDeepLink::new);
        } else if (path.size() == 3 && path.get(0).equals("ads") && AD_PAGES.containsKey(path.get(2))) {
            return adLink(AD_PAGES.get(path.get(2)), id);
        } else if (path.size() == 2 && path.get(0).equals("shops")) {
            return ApiWrapper.getShop(id).<DeepLink>map(ShopDetailDeepLink::new);
        } else if (path.size() == 2 && path.get(0).equals("property-shops")) {
            return ApiWrapper.getSubShop(id).<DeepLink>map(PropertyShopDetailDeepLink::new);
        }
        return Observable.<DeepLink>just(new DeepLinkVoid());
    }

    /**
     * Only AD_PRODUCTS is built without a request. The promote link keeps the whole GetAd, while
     * edit, delete and rejection keep the SimpleAd from getAd(). Among the values AD_PAGES holds,
     * the default branch receives only AD_REJECTED.
     */
    private static Observable<DeepLink> adLink(DeepLinkType type, String adId) {
        switch (type) {
        case AD_PRODUCTS:
            return Observable.<DeepLink>just(new AdProductsDeepLink(adId));
        case PROMOTE_AD:
            return ApiWrapper.getAd(adId, 0).<DeepLink>map(PromoteAdDeepLink::new);
        case EDIT_AD:
            return ApiWrapper.getAd(adId, 0).<DeepLink>map(ad -> new EditAdDeepLink(ad.getAd()));
        case DELETE_AD:
            return ApiWrapper.getAd(adId, 0).<DeepLink>map(ad -> new DeleteAdDeepLink(ad.getAd()));
        default:
            return ApiWrapper.getAd(adId, 0).<DeepLink>map(ad -> new AdRejectedDeepLink(ad.getAd()));
        }
    }

    /**
     * True when the segment equals the language code of any locale that AppLocale lists; the
     * country and variant are not compared.
     */
    private static boolean isLanguage(String segment) {
        for (Locale locale : AppLocale.INSTANCE.getLocales()) {
            if (locale.getLanguage().equals(segment)) {
                return true;
            }
        }
        return false;
    }
}
