/*
 * Hosts the app's main screen, where each section is either a fragment swapped into one content
 * frame or a separate activity started from here. Incoming intents arrive through onCreate and
 * onNewIntent at handleIntent, which routes JSON-encoded deep links, URIs for password reset and
 * account verification, and a target-section extra to showSectionWithQuery. That method keeps a
 * custom back stack of section and query pairs, which onBackPressed walks and which is saved and
 * restored with the instance state. A shared search query, serpQuery, is built or replaced as SERP
 * is shown and is read again when going back to the job vertical. Keyboard visibility is derived
 * from layout height changes and fanned out to registered listeners.
 */
package se.bratato.activity.main;

import aa.CategoryChecks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;

import com.drarato.R;

import serp.SearchVerticalFragment;
import serp.SerpFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;

import dsd.DsdLandingFragment;

import io.reactivex.functions.Consumer;

import text.StringUtils;

import se.bratato.BratatoApplication;
import se.bratato.activity.BaseActivity;
import se.bratato.activity.BuyNowActivity;
import se.bratato.activity.IntroActivity;
import se.bratato.activity.MembershipActivity;
import se.bratato.activity.PromotionActivity;
import se.bratato.activity.RegisterActivity;
import se.bratato.activity.RejectionActivity;
import se.bratato.activity.SellFastActivity;
import se.bratato.activity.StaySafeActivity;
import se.bratato.activity.account.FavoriteAdsActivity;
import se.bratato.activity.account.MyAdsActivity;
import se.bratato.activity.account.MyMembershipActivity;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.activity.myresume.MyResumeActivity;
import se.bratato.activity.postedit.AppCheckoutActivity;
import se.bratato.activity.postedit.PostEditAdActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.chat.response.GetConversation;
import se.bratato.api.models.request.Query;
import se.bratato.api.models.response.AdProducts;
import se.bratato.api.models.response.GetAd;
import se.bratato.api.models.response.SessionAccount;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.chat.ui.ConversationListFragment;
import se.bratato.chat.ui.MessagesActivity;
import se.bratato.dialog.ChangePasswordDialog;
import se.bratato.json.JsonMapper;
import se.bratato.models.ProductFlow;
import se.bratato.moreinfo.MoreInfoActivity;
import se.bratato.mvvm.view.activity.PostAdCategoryActivity;
import se.bratato.mvvm.view.activity.PostAdV2Activity;
import se.bratato.shop.PropertyShopDetailActivity;
import se.bratato.shop.ShopDetailActivity;

import base.BaseFragment;

import location.LocationRepository;
import location.LocationItem;

import session.SessionManager;

import analytics.AnalyticsClient;
import analytics.AnalyticsDevice;
import tracking.TrackingEvents;

import category.Category2;
import category.CategoryRepository;

import deeplink.AdDetailViewDeepLink;
import deeplink.AdProductsDeepLink;
import deeplink.AdRejectedDeepLink;
import deeplink.ChatWindowDeepLink;
import deeplink.DeepLink;
import deeplink.DeleteAdDeepLink;
import deeplink.EditAdDeepLink;
import deeplink.PromoteAdDeepLink;
import deeplink.PropertyShopDetailDeepLink;
import deeplink.SerpDeepLink;
import deeplink.ShopDetailDeepLink;

import toast.Toast2;
import toast.ToastColor;

/**
 * Fragment sections replace the content of R.id.main_content_frame and are pushed on the back
 * stack, while sections that open another activity return early and leave the stack as it is.
 */
public class MainActivity extends BaseActivity {

	/**
	 * One entry of the custom back stack: the section shown and the query it was shown with. It is
	 * Parcelable so that the whole list can be put into the saved-instance Bundle.
	 */
	private static class BackStackEntry implements Parcelable {

		/**
		 * Rebuilds entries through the Parcel constructor, which must read fields in the same
		 * order that writeToParcel writes them.
		 */
		public static final Creator<BackStackEntry> CREATOR = new Creator<BackStackEntry>() {
			public BackStackEntry createFromParcel(Parcel in) {
				return new BackStackEntry(in);
			}

			public BackStackEntry[] newArray(int size) {
				return new BackStackEntry[size];
			}
		};

		private Section section;
		private Query query;

		BackStackEntry(Section section, Query query) {
			this.section = section;
			this.query = query;
		}

		/**
		 * Reads the int written by writeToParcel, where -1 stands for a null section and any other
		 * value is an index into Section.values(). A presence byte follows, and the query is read
		 * only when that byte is nonzero.
		 */
		private BackStackEntry(Parcel in) {
			int sectionOrdinal = in.readInt();
			section = sectionOrdinal == -1 ? null : Section.values()[sectionOrdinal];
			query = in.readByte() != 0 ? in.readParcelable(Query.class.getClassLoader()) : null;
		}

		Query getQuery() {
			return query;
		}

		Section getSection() {
			return section;
		}

		/**
		 * Two entries are equal when their sections are the same constant and their queries are
		 * equal or both null. pushBackStack relies on this through lastIndexOf, so SERP with a
		 * null query matches any other SERP entry with a null query.
		 */
		@Override
		public boolean equals(final Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof BackStackEntry)) {
				return false;
			}

			final BackStackEntry that = (BackStackEntry) o;

			if (section != that.section) {
				return false;
			}

			return query != null ? query.equals(that.query) : that.query == null;

		}

		/**
		 * Combines the same two fields as equals, so equal entries always hash alike.
		 */
		@Override
		public int hashCode() {
			int result = section != null ? section.hashCode() : 0;
			result = 31 * result + (query != null ? query.hashCode() : 0);
			return result;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the section as an ordinal, with -1 for null, then 0 or 1 to show whether a query
		 * follows.
		 */
		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			dest.writeInt(section == null ? -1 : section.ordinal());
			if (query == null) {
				dest.writeByte((byte) 0);
			} else {
				dest.writeByte((byte) 1);
				dest.writeParcelable(query, flags);
			}
		}
	}

	/**
	 * Listeners are added through addKeyboardListener and called on every global layout pass, so
	 * the same callback can repeat while the keyboard state stays unchanged.
	 */
	public interface KeyboardListener {
		void onKeyboardShown();

		void onKeyboardHidden();
	}

	private static final String EXTRA_TARGET_DRAWER_ITEM = "extra_target_drawer_item";
	private static final String EXTRA_DEEPLINKING = "extra_deeplinking";
	private static final String EXTRA_SHOW_INTRO = "extra_show_intro";
	/**
	 * Bundle key under which the back stack is saved and restored.
	 */
	private static final String SAVE_STATE_BACK_STACK_BOTTOM = "bottomStack";

	/**
	 * The last element is the section currently on screen. popBackStack needs at least two
	 * elements, and onBackPressed checks for this.
	 */
	private ArrayList<BackStackEntry> backStack = new ArrayList<>();
	/**
	 * The fragment last placed in the content frame, which gets the first chance at back presses.
	 * handleUriIntent casts it to AccountFragment straight after showing MY_ACCOUNT.
	 */
	BaseFragment currentFragment;
	private Toolbar toolbar;
	private View rootView;

	/**
	 * Shared search query. It is rebuilt by the SERP deep link, created lazily from the session
	 * when SERP is first shown, and copied into job-vertical entries when going back.
	 */
	private Query serpQuery;
	/**
	 * The query held while a logged-out user signs in to post. onActivityResult reads its category
	 * under request 9998, and nothing here clears it afterwards.
	 */
	private Query pendingQuery;

	/**
	 * The layout observer below stays attached only while this list has at least one listener.
	 */
	private ArrayList<KeyboardListener> keyboardListeners = new ArrayList<>();

	/**
	 * Compares the window's root height with the activity root's height, because a resized layout
	 * under a shown keyboard widens the gap. The 200dp threshold is converted to pixels: at
	 * density 2.0 it becomes 400px, so a 500px gap counts as shown and a 100px gap as hidden.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// After the keypad is hidden or shown
			int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
			int keyboardThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
			if(heightDiff > keyboardThreshold){
				for (Iterator<MainActivity.KeyboardListener> iterator = keyboardListeners.iterator(); iterator.hasNext(); ) {
					MainActivity.KeyboardListener listener = iterator.next();
					listener.onKeyboardShown();
				}
			} else {
				for (Iterator<MainActivity.KeyboardListener> iterator = keyboardListeners.iterator(); iterator.hasNext(); ) {
					MainActivity.KeyboardListener listener = iterator.next();
					listener.onKeyboardHidden();
				}
			}

		}
	};

	public static Intent createSerpIntent(final Context context) {
		return createTargetIntent(context, Section.SERP);
	}

	/**
	 * CLEAR_TOP removes activities above MainActivity in the task. The section extra is later read
	 * back in handleUriIntent.
	 */
	public static Intent createTargetIntent(final Context context, final Section target) {
		final Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_TARGET_DRAWER_ITEM, target);
		return intent;
	}

	/**
	 * Adds the flag that handleUriIntent checks before starting IntroActivity under request 9999.
	 */
	public static Intent createIntroIntent(final Context context, final Section target, final boolean showIntro) {
		final Intent intent = createTargetIntent(context, target);
		intent.putExtra(EXTRA_SHOW_INTRO, showIntro);
		return intent;
	}

	/**
	 * The link is serialized against DeepLink.class so that handleDeeplink can deserialize it as
	 * the same base type. No section extra is added, so handleUriIntent is not reached for this
	 * intent.
	 */
	public static Intent createDeeplinkIntent(final Context context, final DeepLink deepLink) {
		final Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_DEEPLINKING, JsonMapper.toJson(deepLink, DeepLink.class));
		return intent;
	}

	/**
	 * Both branches run when both extras are present: the deep link is handled first, and the
	 * target section shown afterwards replaces whatever it displayed.
	 */
	private void handleIntent(final Intent intent) {
		if (intent == null) {
			return;
		}

		if (intent.hasExtra(EXTRA_DEEPLINKING)) {
			handleDeeplink(intent);
		}

		if (intent.hasExtra(EXTRA_TARGET_DRAWER_ITEM)) {
			handleUriIntent(intent);
		}
	}

	/**
	 * A link that maps to null clears the session category and does nothing else. Otherwise the
	 * session is marked as deep linking and the link type picks the action. Several cases start an
	 * activity and also show SERP, so that SERP sits beneath it.
	 */
	private void handleDeeplink(final Intent intent) {
		String deepLinkJson = intent.getStringExtra(EXTRA_DEEPLINKING);
		DeepLink deepLink = JsonMapper.fromJson(deepLinkJson, DeepLink.class);

		if (deepLink == null) {
			SessionManager.INSTANCE.setCategoryId(null);
			return;
		}

		final SessionManager session = SessionManager.INSTANCE;
		session.setDeeplinking(true);

		switch (deepLink.getType()) {
		case SERP:
			SerpDeepLink serpDeepLink = (SerpDeepLink) deepLink;
			// A fresh Query replaces any earlier search. Category and location are applied only
			// when their repositories know the id, and they are also stored in the session so that
			// later default queries start from them.
			serpQuery = new Query();

			if (serpDeepLink.hasCategory()) {
				Category2 category = CategoryRepository.INSTANCE.getCategory(serpDeepLink.getCategoryId());
				if (category != null) {
					session.setCategoryId(category.getId());
					serpQuery.setCategory(category.getId());
				}
			}

			if (serpDeepLink.hasLocation()) {
				LocationItem.LocationNode location = LocationRepository.INSTANCE.getLocation(serpDeepLink.getLocationId());
				if (location != null) {
					session.setLocation(location);
					serpQuery.setLocation(location.getId());
				}
			}

			if (serpDeepLink.hasType()) {
				serpQuery.setType(serpDeepLink.getAdType());
			}


			if (serpDeepLink.hasQuery()) {
				serpQuery.setQuery(serpDeepLink.getQuery());
			}

			if (serpDeepLink.hasBuyNowFilter()) {
				serpQuery.setBuyNowFilter(serpDeepLink.getBuyNowFilter());
			}

			if (serpDeepLink.hasFilters()) {
				serpQuery.setFilters(serpDeepLink.getFilters());
			}

			if (serpDeepLink.hasResponseFilter()) {
				serpQuery.setResponseFilter(serpDeepLink.getResponseFilter());
			}

			// Passing no query makes showSectionWithQuery use the serpQuery just built.
			showSection(Section.SERP);
			break;
		case AD_DETAIL_VIEW:
			GetAd ad = ((AdDetailViewDeepLink) deepLink).getAd();
			// The session category is set even for an unpublished ad. The detail screen opens only
			// for a PUBLISHED ad, and SERP is shown in every case.
			session.setCategoryId(ad.getAd().getCategory().getId());
			if (ad.getAd().getStatus() == SimpleAd.Status.PUBLISHED) {
				startActivity(AdDetailActivity.createDeeplinkIntent(this, ad));
			}
			showSection(Section.SERP);
			break;
		case POST_AD:
			if (session.isLoggedIn()) {
				startActivity(PostAdCategoryActivity.intentFor(getActivityContext()));
			} else {
				// The login started here leaves pendingQuery as it is, so onActivityResult uses
				// whatever category it last held.
				startLoginForPostAd();
			}
			break;
		case AD_REJECTED:
			startActivity(RejectionActivity.createIntent(this, ((AdRejectedDeepLink) deepLink).getAd()));
			break;
		case MY_ADS:
			if (session.isLoggedIn()) {
				showSection(Section.MY_ACCOUNT);
				startActivity(MyAdsActivity.newIntent(getActivityContext()));
			} else {
				// Placed by hand rather than through showSection so that the fragment gets a
				// title. It then pushes the same MY_ACCOUNT entry that showSection would push.
				currentFragment = AccountFragment.newInstanceWithTitle(getString(R.string.deeplink_my_ad));
				// show the fragment in the main content frame
				getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, currentFragment).commitAllowingStateLoss();
				pushBackStack(new BackStackEntry(Section.MY_ACCOUNT, null));
			}
			break;
		case EDIT_AD: {
			EditAdDeepLink editAdDeepLink = (EditAdDeepLink) deepLink;
			// An unknown category, where the lookup returns null, or one without V2 support falls
			// back to PostEditAdActivity.
			Category2 category = CategoryRepository.INSTANCE.getCategory(editAdDeepLink.getAd().getCategory().getId());
			if (category != null && category.supportsPostAdV2()) {
				startActivity(PostAdV2Activity.createEditIntent(getActivityContext(), editAdDeepLink.getAd().getId()));
			} else {
				startActivity(PostEditAdActivity.createEditIntent(this, editAdDeepLink.getAd().getId()));
			}
			break;
		}
		case DELETE_AD:
			// Passes a one-ad list with position 0 and the delete flag set.
			startActivityForResult(
					AdDetailActivity.createIntentWithDelete(this, Collections.singletonList(((DeleteAdDeepLink) deepLink).getAd()), 0, true), 2005);
			break;
		case MEMBERSHIP:
			startActivity(MembershipActivity.createIntent(this));
			break;
		case BUY_NOW:
			startActivity(BuyNowActivity.createIntent(this));
			break;
		case CHAT_CONVERSATION:
			showChatConversations();
			break;
		case CHAT_WINDOW:
			final ChatWindowDeepLink chatWindowDeepLink = (ChatWindowDeepLink) deepLink;

			// The lookup runs asynchronously, so the chat section below is shown first. If the
			// lookup fails, onBackPressed is called.
			openConversation(chatWindowDeepLink.getConversationId());

			showSection(Section.CHAT);
			break;
		case SHOP_DETAIL:
			startActivity(ShopDetailActivity.newDeepLinkIntent(this, ((ShopDetailDeepLink) deepLink).getShop()));
			showSection(Section.SERP);
			break;
		case PROPERTY_SHOP_DETAIL:
			startActivity(PropertyShopDetailActivity.createSubShopIntent(this, ((PropertyShopDetailDeepLink) deepLink).getShop()));
			break;
		case MY_ACCOUNT:
			showSection(Section.MY_ACCOUNT);
			break;
		case MY_RESUME:
			if (session.isLoggedIn()) {
				startActivity(MyResumeActivity.newIntent(this));
			} else {
				showSection(Section.MY_ACCOUNT);
			}
			break;
		case MY_MEMBERSHIP:
			if (session.isLoggedIn()) {
				startActivity(MyMembershipActivity.newIntent(this));
			} else {
				showSection(Section.MY_ACCOUNT);
			}
			break;
		case FAVORITES:
			if (session.isLoggedIn()) {
				startActivity(FavoriteAdsActivity.createIntent(this));
			} else {
				showSection(Section.MY_ACCOUNT);
			}
			break;
		case PROMOTE_AD:
			PromoteAdDeepLink promoteAdDeepLink = (PromoteAdDeepLink) deepLink;
			if (promoteAdDeepLink.getAd().getAd().getStatus() == SimpleAd.Status.PUBLISHED) {
				startActivity(PromotionActivity.createDeeplinkIntent(this, promoteAdDeepLink.getAd().getAd(), true));
			}
			showSection(Section.SERP);
			break;
		case STAY_SAFE:
			showSection(Section.STAY_SAFE);
			break;
		case SELL_FAST:
			showSection(Section.SELL_FAST);
			break;
		case UPDATE_MARKET_APP:
			// If no app handles the market scheme, ActivityNotFoundException falls back to the web
			// store page.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.drarato")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.drarato")));
			}
			break;
		case AD_PRODUCTS: {
			AdProductsDeepLink adProductsDeepLink = (AdProductsDeepLink) deepLink;
			String id = adProductsDeepLink.getAdId();
			// zip waits until both the products and the ad have emitted, then calls
			// openProductCheckout once. The success consumer ignores the placeholder it returns.
			// On an error code, the base handler runs and then SERP is shown.
			Observable.zip(ApiWrapper.getAvailableProducts(id), ApiWrapper.getAd(id, 0), this::openProductCheckout)
					.subscribe(new Consumer<Object>() {
						@Override
						public void accept(final Object object) {
						}
					}, new ErrorHandler() {
						@Override
						protected void onCode(final int code) {
							super.onCode(code);
							showSection(Section.SERP);
						}
					});
			break;
		}
		case DSD_LANDING: {
			showSection(Section.SERP);
			// SERP is pushed first and the landing page 400ms later on this thread's looper, so
			// going back from the landing page returns to SERP.
			new Handler().postDelayed(this::showDsdLanding, 400);
			break;
		}
		}
	}

	/**
	 * URI work happens only when the scheme and host match resources and the path has more than
	 * two segments. The token is the third segment, so for a path /x/y/abc the segments are [x, y,
	 * abc] and the token is abc. The section from the extra is shown afterwards in every case.
	 */
	private void handleUriIntent(Intent intent) {

		Uri uri = intent.getData();

		if (uri != null && uri.getScheme().equals(getString(R.string.url_scheme)) && uri.getHost().equals(getString(R.string.data_host_name))
				&& uri.getPathSegments() != null && uri.getPathSegments().size() > 2) {

			final String token = uri.getPathSegments().get(2);

			if (StringUtils.hasText(token)) {

				// String.matches requires the whole path to match the pattern.
				if (uri.getPath().matches(getString(R.string.password_resets_path_pattern))) {

					ChangePasswordDialog dialog = ChangePasswordDialog.newInstance(token);
					dialog.show(getSupportFragmentManager(), "change_password_dialog");

				} else if (uri.getPath().matches(getString(R.string.account_verification_path_pattern))) {

					// Any logged-in session is ended before the token is confirmed.
					// showSection(MY_ACCOUNT) is what makes currentFragment an AccountFragment for
					// the cast that follows.
					SessionManager session = SessionManager.INSTANCE;
					if (session.isLoggedIn()) {
						session.logout();
					}

					showSection(Section.MY_ACCOUNT);
					final AccountFragment accountFragment = (AccountFragment) currentFragment;
					accountFragment.setLoading(true);

					session.confirmAccount(token).subscribe(new Consumer<SessionAccount>() {
						@Override
						public void accept(final SessionAccount sessionAccount) {
							accountFragment.setLoading(false);
							new Toast2(BratatoApplication.appContext, ToastColor.YELLOW)
									.show(R.string.account_ads_notification_account_confirmed);

						}
					}, new ErrorHandler() {
						@Override
						protected void onCode(int code) {
							accountFragment.setLoading(false);
							super.onCode(code);
						}
					});

				}
			}
		}

		// handleIntent only calls this method when the extra is present, but a null value still
		// falls back to SERP.
		Section section = (Section) intent.getSerializableExtra(MainActivity.EXTRA_TARGET_DRAWER_ITEM);
		if (section == null) {
			section = Section.SERP;
		}

		showSection(section);

		// The intro's result arrives in onActivityResult under 9999.
		if (intent.getBooleanExtra(EXTRA_SHOW_INTRO, false)) {
			startActivityForResult(IntroActivity.createIntent(this), 9999);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Also called again on locale change so the layout is inflated with the new resources.
	 * rootView must be set before keyboard listeners are added or removed.
	 */
	private void initViews() {
		setContentView(R.layout.activity_main);
		rootView = findViewById(R.id.main_root);

		toolbar = findViewById(R.id.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Acts as the zip combiner. If a listing product is available it opens checkout in the
	 * MY_AD_LISTING flow, otherwise it opens promotion; when there are no products it does
	 * nothing. It returns a new Object because RxJava 2 does not allow null emissions.
	 */
	private Object openProductCheckout(final AdProducts products, final GetAd ad) {
		if (products.hasProducts()) {
			if (products.getProducts().hasListing()) {
				AppCheckoutActivity.start(getContext(), ad.getAd().getId(), ad.getAd(), products, null, ProductFlow.MY_AD_LISTING);
			} else {
				PromotionActivity.launch(getContext(), ad.getAd(), products, true);
			}
		}

		return new Object();
	}

	private void showDsdLanding() {
		showSection(Section.DSD_LANDING_PAGE);
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty stack, so callers check the size first.
	 */
	private BackStackEntry peekBackStack() {
		return backStack.get(backStack.size() - 1);
	}

	/**
	 * Removes the top entry and returns the one that becomes the new top. This needs at least two
	 * entries.
	 */
	private BackStackEntry popBackStack() {
		backStack.remove(backStack.size() - 1);
		return peekBackStack();
	}

	/**
	 * An entry with the same section as the top is dropped, even when its query differs. Otherwise
	 * an earlier equal entry above index 0 is removed and the new entry is appended. For example,
	 * [SERP, ACCOUNT, CHAT] plus ACCOUNT gives [SERP, CHAT, ACCOUNT], while pushing SERP onto that
	 * gives [SERP, CHAT, ACCOUNT, SERP], since the match at index 0 is kept.
	 */
	private void pushBackStack(BackStackEntry entry) {
		if (backStack.size() <= 0 || entry.getSection() != backStack.get(backStack.size() - 1).getSection()) {
			int index = backStack.lastIndexOf(entry);
			if (index > 0) {
				backStack.remove(index);
			}
			backStack.add(entry);
		}
	}

	/**
	 * The login result returns under request 9998. A tracking event carrying the device language
	 * and an analytics event are also logged.
	 */
	private void startLoginForPostAd() {
		startActivityForResult(RegisterActivity.createIntentWithTitle(this, false, getString(R.string.sign_in_post_ad_title_swap),
				getString(R.string.login_to_post_and_track_ad), getString(R.string.login_to_post_and_track_ad),
				getString(R.string.login_to_post_and_track_ad)), 9998);
		overridePendingTransition(0, 0);

		Map<TrackingEvents.EventParam, Object> eventVariables = new HashMap<>();

		eventVariables.put(TrackingEvents.EventParam.LANGUAGE, AnalyticsDevice.getLanguage());
		TrackingEvents.trackEvent(TrackingEvents.EventType.POST_AD_LOGIN_PAGE, eventVariables);

		new AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.AD_POST_LOGIN);
	}

	/**
	 * Re-inflates the layout, then redisplays the top entry. The push that follows matches the top
	 * section, so the stack is unchanged.
	 */
	@Override
	protected void onLocaleChanged(final Locale locale) {
		super.onLocaleChanged(locale);

		if (backStack.size() > 0) {
			// go to current screen
			final BackStackEntry entry = peekBackStack();
			initViews();
			showSectionWithQuery(entry.getSection(), entry.getQuery());
		}
	}

	/**
	 * Clears only the category, filters and text. Location, type and the other filters stay, and
	 * nothing happens before any query exists.
	 */
	public void clearQueryFilters() {

		if (serpQuery != null) {
			serpQuery.setCategory(null);
			serpQuery.setFilters(null);
			serpQuery.setQuery(null);
		}

	}

	public int getBackStackSize() {
		return backStack.size();
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public Query getSerpQuery() {
		return serpQuery;
	}

	public void showSection(final Section section) {
		showSectionWithQuery(section, null);
	}

	/**
	 * POST_AD with a logged-in user and a set category opens the form for that category directly.
	 * A logged-out user first logs in, with the query kept in pendingQuery. For SERP a given query
	 * replaces serpQuery, while a null query reuses it or builds it from the session. The pushed
	 * entry holds the query argument, not serpQuery. commitAllowingStateLoss lets this run after
	 * state has been saved, for example from async callbacks, at the cost that the transaction may
	 * be lost on restore.
	 */
	public void showSectionWithQuery(final Section section, final Query query) {
		switch (section) {
		case POST_AD:
			new AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.AD_POST_TAP);

			if (SessionManager.INSTANCE.isLoggedIn()) {
				if (query != null && CategoryChecks.isSet(query.getCategory())) {
					startActivity(PostEditAdActivity.createIntentForCategory(getActivityContext(), query.getCategory()));
				} else {
					startActivity(PostAdCategoryActivity.intentFor(getActivityContext()));
				}
			} else {
				pendingQuery = query;
				startLoginForPostAd();
			}
			return;
		case SERP:
			if (query != null) {
				serpQuery = query;
			}

			if (serpQuery == null) {
				serpQuery = new Query();

				SessionManager session = SessionManager.INSTANCE;
				LocationItem.LocationNode location = session.getLocation();
				if (location != null) {
					serpQuery.setLocation(location.getId());
				}

				Integer selectedCategory = session.getCategoryId();
				if (selectedCategory != null) {
					serpQuery.setCategory(selectedCategory);
				}
			}

			currentFragment = SerpFragment.newInstance(serpQuery);
			break;
		case SEARCH_VERTICAL:
			currentFragment = SearchVerticalFragment.newInstance(query);
			break;
		case MY_ACCOUNT:
			currentFragment = AccountFragment.newInstance();
			break;
		case STAY_SAFE:
			startActivity(StaySafeActivity.createIntent(getContext()));
			return;
		case SUPPORT:
			startActivity(SupportActivity.newIntent(getContext()));
			return;
		case CHAT:
			showChatConversations();
			// The break commits the same ConversationListFragment again and pushes a CHAT entry.
			break;
		case SELL_FAST:
			startActivity(SellFastActivity.createIntent(getActivityContext()));
			return;
		case MORE:
			startActivity(MoreInfoActivity.createIntent(getActivityContext()));
			return;
		case JOB_VERTICAL:
			currentFragment = JobVerticalFragment.Companion.newInstance(query);
			break;
		case DSD_LANDING_PAGE:
			currentFragment = DsdLandingFragment.newInstance(query);
			break;
		default:
			return;
		}

		// show the fragment in the main content frame
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, currentFragment).commitAllowingStateLoss();
		pushBackStack(new BackStackEntry(section, query));
	}

	/**
	 * Replaces the content without pushing anything, so after the CHAT_CONVERSATION deep link,
	 * back goes to the previous entry.
	 */
	public void showChatConversations() {
		currentFragment = ConversationListFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, currentFragment).commitAllowingStateLoss();
	}

	/**
	 * Fetches the conversation by channel name and opens it as JSON. On an error code, back is
	 * pressed instead of calling the base handler.
	 */
	public void openConversation(String conversationId) {

		ApiWrapper.getConversationByChannelName(conversationId).subscribe(new Consumer<GetConversation>() {
			@Override
			public void accept(final GetConversation getConversation) {
				startActivity(MessagesActivity.createConversationIntent(getContext(), JsonMapper.toJson(getConversation.getConversation())));
			}
		},
				new ErrorHandler() {
					@Override
					protected void onCode(final int code) {
						onBackPressed();
					}
				});
	}

	/**
	 * Under request 9999, a cancel finishes this activity, and result 1 (RESULT_FIRST_USER) shows
	 * SERP and then POST_AD when the user is logged in. Under 9998, only OK or FIRST_USER
	 * continue: a pending category of 0 or null opens the category picker, and any other value
	 * opens that category's form.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 9999) {
			// Coming from tutorial/landing
			switch (resultCode) {
			case RESULT_CANCELED:
				finish();
				break;
			case 1:
				if (SessionManager.INSTANCE.isLoggedIn()) {
					showSection(Section.SERP);
					showSection(Section.POST_AD);
				} else {
					showSection(Section.SERP);
				}
				break;
			case RESULT_OK:
				showSection(Section.SERP);
				break;
			default:
			}
		} else if (requestCode == 9997) {
			showSection(Section.SERP);
		} else if (requestCode == 9998 && (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER)) {

			int preCategory = 0;

			if (pendingQuery != null && pendingQuery.getCategory() != null) {
				preCategory = pendingQuery.getCategory();
			}

			if (preCategory != 0) {
				startActivity(PostEditAdActivity.createIntentForCategory(getActivityContext(), preCategory));
			} else {
				startActivity(PostAdCategoryActivity.intentFor(getActivityContext()));
			}
		}
	}

	@Override
	public void onBackPressed() {

		if (currentFragment != null) {
			if (currentFragment.handleBackPressed()) {
				return;
			}
		}

		if (getBackStackSize() > 1) {
			// pop back stack
			BackStackEntry entry = popBackStack();
			Query query = entry.getQuery();
			// The search text and location are written into the stored entry's own query object,
			// so the entry keeps them.
			if (serpQuery != null && entry.getSection() == Section.JOB_VERTICAL) {
				// An entry pushed through showSection holds no query.
				query = query != null ? query : new Query();
				query.setQuery(serpQuery.getQuery());
				query.setLocation(serpQuery.getLocation());
			}
			showSectionWithQuery(entry.getSection(), query);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.bugsnag.android.Bugsnag.setContext("Main");

		initViews();

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.backStack = savedInstanceState.getParcelableArrayList(SAVE_STATE_BACK_STACK_BOTTOM);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(SAVE_STATE_BACK_STACK_BOTTOM, backStack);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The observer is attached when the first listener arrives. The same listener can be added
	 * more than once.
	 */
	public void addKeyboardListener(KeyboardListener keyboardListener) {
		if(keyboardListeners.size() == 0) {
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		}
		keyboardListeners.add(keyboardListener);
	}

	/**
	 * The observer is detached once the last listener is removed.
	 */
	public void removeKeyboardListener(KeyboardListener keyboardListener) {
		keyboardListeners.remove(keyboardListener);
		if(keyboardListeners.size() == 0) {
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
		}
	}

	/**
	 * The next showSection(SERP) without a query shows this query.
	 */
	public void setSerpQuery(final Query query) {
		serpQuery = query;
	}
}
