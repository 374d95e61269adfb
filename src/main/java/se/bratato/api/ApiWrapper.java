/*
 * Turns each backend operation into an RxJava stream for the app. Each public method overrides
 * RxRequest.request() to build one HttpRequest with a path, verb, optional body and extra headers.
 * It returns either the raw HttpResponse or a model parsed from the class passed to asObservable.
 * The Completable and Single wrappers subscribe to that inner stream only when they are themselves
 * subscribed, and turn its outcome into completion, a value or an error. Most calls attach the
 * shared HEADER_HANDLER, so any of them can update the category, location, membership and
 * application-version singletons from the response headers.
 */
package se.bratato.api;

import location.LocationRepository;

import version.VersionRequirements;

import java.util.Map;

import membership.MembershipRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import category.CategoryRepository;

import text.StringUtils;

import se.bratato.api.http.HttpException;
import se.bratato.api.http.HttpFileBody;
import se.bratato.api.http.HttpHeaders;
import se.bratato.api.http.HttpQuery;
import se.bratato.api.http.HttpRequest;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.AdType;
import se.bratato.api.models.chat.request.BlockUsers;
import se.bratato.api.models.chat.request.Conversation;
import se.bratato.api.models.chat.request.DeleteConversations;
import se.bratato.api.models.chat.request.UpdateConversation;
import se.bratato.api.models.chat.response.Authentication;
import se.bratato.api.models.chat.response.GetConversation;
import se.bratato.api.models.chat.response.GetConversations;
import se.bratato.api.models.chat.response.GetMessages;
import se.bratato.api.models.request.BuyNow;
import se.bratato.api.models.request.BuyNowUpdate;
import se.bratato.api.models.request.ChangePassword;
import se.bratato.api.models.request.ContactSupport;
import se.bratato.api.models.request.CreateAccount;
import se.bratato.api.models.request.DeleteAd;
import se.bratato.api.models.request.JobSeekerProfileRequest;
import se.bratato.api.models.request.PasswordResetToken;
import se.bratato.api.models.request.PaymentCheckoutParams;
import se.bratato.api.models.request.Phone;
import se.bratato.api.models.request.PhoneCode;
import se.bratato.api.models.request.PostAd;
import se.bratato.api.models.request.PostLead;
import se.bratato.api.models.request.ReportAd;
import se.bratato.api.models.request.SendMessage;
import se.bratato.api.models.request.SendReply;
import se.bratato.api.models.request.SuggestShop;
import se.bratato.api.models.request.UpdateProfile;
import se.bratato.api.models.request.VoucherPayment;
import se.bratato.api.models.request.facebook.CreateSession;
import se.bratato.api.models.response.AdProducts;
import se.bratato.api.models.response.BannerResponse;
import se.bratato.api.models.response.GetAccount;
import se.bratato.api.models.response.GetAccountShop;
import se.bratato.api.models.response.GetAccountStats;
import se.bratato.api.models.response.GetAccountSubscriptions;
import se.bratato.api.models.response.GetAd;
import se.bratato.api.models.response.GetAds;
import se.bratato.api.models.response.GetLeadGenerationForm;
import se.bratato.api.models.response.GetSerp;
import se.bratato.api.models.response.GetShop;
import se.bratato.api.models.response.GetSubShop;
import se.bratato.api.models.response.GetSubShopSerp;
import se.bratato.api.models.response.PaymentRedirectInfo;
import se.bratato.api.models.response.SessionAccount;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.api.models.response.UploadFile;
import se.bratato.api.models.response.UploadImage;
import se.bratato.api.rx.RxRequest;
import se.bratato.models.GetBuyNowLocations;
import se.bratato.mvvm.model.PopularBrand;
import se.bratato.mvvm.model.PopularCategory;
import se.bratato.mvvm.model.PopularModel;
import se.bratato.mvvm.model.dsd.DealsOfDay;
import se.bratato.mvvm.model.dsd.DsdCategories;
import se.bratato.mvvm.model.dsd.DsdFeaturedShop;
import se.bratato.mvvm.model.dsd.DsdPopularItemsSections;
import se.bratato.mvvm.model.dsd.RecentlyViewedAds;
import se.bratato.mvvm.model.dsd.reqeust.LocalViewedAds;

/**
 * Holds only static members and cannot be instantiated. Each call builds its own anonymous
 * RxRequest, so calls share no request state; the only shared state is the set of singletons that
 * HEADER_HANDLER writes to.
 */
public final class ApiWrapper {

  /**
   * Response-header hook shared by most requests. It walks every header once. The three
   * data-version headers go to their repositories as raw strings, while the two
   * application-version headers are parsed as ints. For example, a response whose only version
   * header is Required-Application-Version: 42 ends in setRequirements(42, 0). A non-numeric
   * application version makes Integer.parseInt throw NumberFormatException, which leaves the loop
   * before setRequirements runs; repository versions already set earlier in the same loop stay
   * set.
   */
  private static final HttpHeaders HEADER_HANDLER = new HttpHeaders() {
    @Override
    public void headers(Map<String, String> headers) {
      // Both start at 0 so that a response missing either header still passes a defined value to
      // setRequirements.
      int requiredVersion = 0;
      int recommendedVersion = 0;

      for (Map.Entry<String, String> entry : headers.entrySet()) {
        if (StringUtils.areEqual(entry.getKey(), "Required-Categories-Version")) {
          CategoryRepository.INSTANCE.setVersion(entry.getValue());
        } else if (StringUtils.areEqual(entry.getKey(), "Required-Locations-Version")) {
          LocationRepository.INSTANCE.setVersion(entry.getValue());
        } else if (StringUtils.areEqual(entry.getKey(), "Required-Memberships-Version")) {
          MembershipRepository.INSTANCE.setVersion(entry.getValue());
        } else if (StringUtils.areEqual(entry.getKey(), "Recommended-Application-Version")) {
          recommendedVersion = Integer.parseInt(entry.getValue());
        } else if (StringUtils.areEqual(entry.getKey(), "Required-Application-Version")) {
          requiredVersion = Integer.parseInt(entry.getValue());
        }
      }
      // Runs once per response, after the loop, so the two values are reported together whatever
      // order the headers arrived in.
      VersionRequirements.INSTANCE.setRequirements(requiredVersion, recommendedVersion);
    }
  };

  private ApiWrapper() {
    // No instances for you!
  }

  /**
   * Completable.create runs its lambda only on subscription, so the request is built and
   * subscribed then. Any response item completes the Completable and its body is ignored; any
   * error is passed on unchanged. The other Completable methods below follow the same shape. This
   * POST sends no body.
   */
  public static Completable addFavorite(final String adId) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/favorites/%s", adId)
            .headerHandler(HEADER_HANDLER)
            .post();
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable)));
  }

  /**
   * Passes a new empty Object as the body instead of calling post() with no argument; HttpRequest
   * decides how that body is encoded. The raw response goes back to the caller.
   */
  public static Observable<HttpResponse> applyViaDashBoard(final String adId) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/%s/dashboard_apply", adId)
            .headerHandler(HEADER_HANDLER)
            .post(new Object());
      }
    }.asObservable();
  }

  /**
   * POST with no body; the reply is parsed into Authentication.
   */
  public static Observable<Authentication> authenticateChat() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/chat/auth")
            .headerHandler(HEADER_HANDLER)
            .post();
      }
    }.asObservable(Authentication.class);
  }

  /**
   * Raw Observable type. asObservable() with no class yields HttpResponse items, as the typed
   * signatures elsewhere in this class show.
   */
  public static Observable blockUsers(final BlockUsers blockUsers) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/chat/users/block")
            .headerHandler(HEADER_HANDLER)
            .post(blockUsers);
      }
    }.asObservable();
  }

  /**
   * The BuyNow model is the POST body, and the raw response is left for the caller to read.
   */
  public static Observable<HttpResponse> buyNow(final BuyNow buyNow) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/offer/buy_now")
            .headerHandler(HEADER_HANDLER)
            .post(buyNow);
      }
    }.asObservable();
  }

  /**
   * A PUT, parsed into SessionAccount, the same model that createAccount and the three
   * create*Session methods return.
   */
  public static Observable<SessionAccount> changePassword(final ChangePassword changePassword) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/account/password")
            .headerHandler(HEADER_HANDLER)
            .put(changePassword);
      }
    }.asObservable(SessionAccount.class);
  }

  /**
   * Completes on any response to the POST; the ad id fills the path placeholder.
   */
  public static Completable confirmAd(final String adId) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/%s/confirmation", adId)
            .headerHandler(HEADER_HANDLER)
            .post();
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable)));
  }

  /**
   * Uses the same SendMessage body as contactShop but posts under /sub_shops with a sub-shop id
   * rather than /shops.
   */
  public static Completable contactPropertyShop(final String subShopId, final SendMessage sendMessage) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/sub_shops/%s/contact", subShopId)
            .headerHandler(HEADER_HANDLER)
            .post(sendMessage);
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable)));
  }

  /**
   * Completable that posts the message to one shop's contact path and discards the reply.
   */
  public static Completable contactShop(final String shopId, final SendMessage sendMessage) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/shops/%s/contact", shopId)
            .headerHandler(HEADER_HANDLER)
            .post(sendMessage);
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable)));
  }

  /**
   * Posts the support request and completes without reading the response body.
   */
  public static Completable contactSupport(final ContactSupport contactSupport) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/support_requests")
            .headerHandler(HEADER_HANDLER)
            .post(contactSupport);
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable)));
  }

  /**
   * POST to /account, the path that getAccount reads with GET.
   */
  public static Observable<SessionAccount> createAccount(final CreateAccount account) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/account")
            .headerHandler(HEADER_HANDLER)
            .post(account);
      }
    }.asObservable(SessionAccount.class);
  }

  /**
   * Posts the Conversation model and parses the reply into GetConversation, the model the
   * conversation lookups also return.
   */
  public static Observable<GetConversation> createConversation(final Conversation conversation) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/chat/conversation")
            .headerHandler(HEADER_HANDLER)
            .post(conversation);
      }
    }.asObservable(GetConversation.class);
  }

  /**
   * Facebook login variant. CreateSession here is the imported facebook request type.
   */
  public static Observable<SessionAccount> createFacebookSession(final CreateSession session) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/sessions/facebook")
            .headerHandler(HEADER_HANDLER)
            .post(session);
      }
    }.asObservable(SessionAccount.class);
  }

  /**
   * Fully qualified because the simple name CreateSession is already bound by the import to the
   * facebook request type.
   */
  public static Observable<SessionAccount> createGoogleSession(final se.bratato.api.models.request.google.CreateSession session) {
    return new RxRequest() {

      @Override
      protected HttpRequest request() {
        return new HttpRequest("/sessions/google")
            .headerHandler(HEADER_HANDLER)
            .post(session);
      }
    }.asObservable(SessionAccount.class);
  }

  /**
   * Plain login variant. Also fully qualified to avoid the clash with the imported facebook
   * CreateSession.
   */
  public static Observable<SessionAccount> createSession(final se.bratato.api.models.request.CreateSession session) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/sessions")
            .headerHandler(HEADER_HANDLER)
            .post(session);
      }
    }.asObservable(SessionAccount.class);
  }

  /**
   * DELETE that carries a DeleteAd body as well as the ad id in the path.
   */
  public static Completable deleteAd(final String adId, final DeleteAd ad) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/%s", adId)
            .headerHandler(HEADER_HANDLER)
            .delete(ad);
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable)));
  }

  /**
   * DELETE with a body listing the conversations to remove. The raw response is returned.
   */
  public static Observable deleteConversations(final DeleteConversations conversations) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/chat/conversations")
            .headerHandler(HEADER_HANDLER)
            .delete(conversations);
      }
    }.asObservable();
  }

  /**
   * Mirrors addFavorite on the same path but with DELETE.
   */
  public static Completable deleteFavorite(final String adId) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/favorites/%s", adId)
            .headerHandler(HEADER_HANDLER)
            .delete();
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable)));
  }

  /**
   * The caller's headerHandler replaces HEADER_HANDLER. Version headers in this response therefore
   * reach the repositories only if that handler forwards them. Ad-Form-Version is sent along with
   * the PUT.
   */
  public static Observable<se.bratato.api.models.response.PostAd> editAd(final PostAd postAd, final String id,
                                                                           final String adFormVersion,
                                                                           final HttpHeaders headerHandler) {

    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/%s", id)
            .headerHandler(headerHandler)
            .header("Ad-Form-Version", adFormVersion)
            .put(postAd);
      }
    }.asObservable(se.bratato.api.models.response.PostAd.class);
  }

  /**
   * GET on /account, parsed into GetAccount.
   */
  public static Observable<GetAccount> getAccount() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/account")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetAccount.class);
  }

  /**
   * Never ends in error. Any failure is turned into a successful GetAccountShop.ShopVoid. Under
   * RxJava's lambda-subscriber rules, that includes an exception thrown by getModel inside the
   * success callback. Single.create then toObservable yields exactly one item.
   */
  public static Observable<GetAccountShop> getAccountShop() {
    return Single.<GetAccountShop>create(singleEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/account/shop")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable().subscribe(httpResponse -> singleEmitter.onSuccess(httpResponse.getModel(GetAccountShop.class)),
        throwable -> singleEmitter.onSuccess(new GetAccountShop.ShopVoid()))).toObservable();
  }

  /**
   * Same fallback shape as getAccountShop. A failed stats request emits AccountStatsVoid instead
   * of an error.
   */
  public static Observable<GetAccountStats> getAccountStatistics() {
    return Single.<GetAccountStats>create(singleEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/account/stats")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable().subscribe(httpResponse -> singleEmitter.onSuccess(httpResponse.getModel(GetAccountStats.class)),
        throwable -> singleEmitter.onSuccess(new GetAccountStats.AccountStatsVoid()))).toObservable();
  }

  /**
   * Same fallback shape again. Failures emit AccountSubscriptionVoid, so subscribers never see an
   * error from this method.
   */
  public static Observable<GetAccountSubscriptions> getAccountSubscriptions() {
    return Single.<GetAccountSubscriptions>create(singleEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/account/subscriptions")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable().subscribe(httpResponse -> singleEmitter.onSuccess(httpResponse.getModel(GetAccountSubscriptions.class)),
        throwable -> singleEmitter.onSuccess(new GetAccountSubscriptions.AccountSubscriptionVoid()))).toObservable();
  }

  /**
   * For example, getAd("42", 4) requests /ads/42?similar_ads=4; %d requires the int argument.
   */
  public static Observable<GetAd> getAd(final String adId, final int similarAds) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/%s?similar_ads=%d", adId, similarAds)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetAd.class);
  }

  /**
   * The status key becomes the state query value. A null status throws NullPointerException when
   * request() runs, before any request is built.
   */
  public static Observable<GetAds> getAds(final SimpleAd.Status status) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads?state=%s", status.getKey())
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetAds.class);
  }

  /**
   * A null query becomes "", giving plain /chat/conversations. The query is appended directly, so
   * it must carry its own leading '?': passing page=2 would yield /chat/conversationspage=2.
   */
  public static Observable<GetConversations> getAllConversations(final String query) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        // Null check only; an empty string leaves the path unchanged as well.
        String queryString = (query != null) ? query : "";
        return new HttpRequest("/chat/conversations" + queryString)
            .headerHandler(HEADER_HANDLER);
      }
    }.asObservable(GetConversations.class);
  }

  /**
   * Built by string concatenation rather than a placeholder. A null adId becomes the literal text
   * null in the path.
   */
  public static Observable<AdProducts> getAvailableProducts(final String adId) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/" + adId + "/available_products")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(AdProducts.class);
  }

  /**
   * innerQuery is appended with no separator and no null check. A query without a leading '?'
   * merges into the path, and null gives /bannersnull.
   */
  public static Observable<BannerResponse> getBanners(final String innerQuery) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/banners" + innerQuery)
            .headerHandler(HEADER_HANDLER).get();
      }
    }.asObservable(BannerResponse.class);
  }

  /**
   * The caller's URL is used as given, with the extra constructor flag. HEADER_HANDLER is not
   * attached here, so this response does not feed the version singletons.
   */
  public static Observable<GetBuyNowLocations> getBuyNowLocations(final String nextBuyNowLocationsUrl) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest(nextBuyNowLocationsUrl, true)
            .get();
      }
    }.asObservable(GetBuyNowLocations.class);
  }

  /**
   * The locale is sent as Accept-Language. The raw response is returned unparsed, so the caller
   * does its own parsing.
   */
  public static Observable<HttpResponse> getCategories(final String locale) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/categories")
            .headerHandler(HEADER_HANDLER)
            .header("Accept-Language", locale)
            .get();
      }
    }.asObservable();
  }

  /**
   * Looks up the conversation for an ad through the ad_id query parameter and parses it into
   * GetConversation.
   */
  public static Observable<GetConversation> getConversation(final String adId) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/chat/conversation?ad_id=%s", adId)
            .headerHandler(HEADER_HANDLER);
      }
    }.asObservable(GetConversation.class);
  }

  /**
   * Same endpoint as getConversation, keyed by the conversation query parameter instead of ad_id.
   */
  public static Observable<GetConversation> getConversationByChannelName(final String channelName) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/chat/conversation?conversation=%s", channelName)
            .headerHandler(HEADER_HANDLER);
      }
    }.asObservable(GetConversation.class);
  }

  /**
   * The template already supplies '?', so the query is passed without one, unlike
   * getAllConversations. The raw return type hides the GetMessages element type.
   */
  public static Observable getConversationMessages(final String query) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/chat/messages?%s", query)
            .headerHandler(HEADER_HANDLER);
      }
    }.asObservable(GetMessages.class);
  }

  /**
   * Fetches featured doorstep ads, parsed into DealsOfDay.
   */
  public static Observable<DealsOfDay> getDealsOfDayAds() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/featured/doorstep")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(DealsOfDay.class);
  }

  /**
   * Doorstep home data, selected by doorstep=true and parsed into DsdCategories.
   */
  public static Observable<DsdCategories> getDsdAdCategories() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/home?doorstep=true")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(DsdCategories.class);
  }

  /**
   * Featured doorstep shops, parsed into DsdFeaturedShop.
   */
  public static Observable<DsdFeaturedShop> getDsdFeaturedShop() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/shops/featured/doorstep")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(DsdFeaturedShop.class);
  }

  /**
   * Popular doorstep items, grouped by the DsdPopularItemsSections model.
   */
  public static Observable<DsdPopularItemsSections> getDsdPopularItemsSections() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/popular/doorstep")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(DsdPopularItemsSections.class);
  }

  /**
   * The raw form response is returned for the caller to parse. The overload below adds tree-field
   * parameters.
   */
  public static Observable<HttpResponse> getEditAdForm(final String adId) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/edit_ad_forms/%s", adId)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable();
  }

  /**
   * Returns full ad models for the favorites, whereas getFavorites returns only a String array.
   */
  public static Observable<GetAds> getFavoriteAds() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads?favorites=true")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetAds.class);
  }

  /**
   * The response body is parsed straight into a String array.
   */
  public static Observable<String[]> getFavorites() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/favorites")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(String[].class);
  }

  /**
   * For example, categoryId 7 gives /lead_generation_forms/7/ followed by adType.getKey(). A null
   * adType throws NullPointerException.
   */
  public static Observable<GetLeadGenerationForm> getLeadGenerationForm(final int categoryId, final AdType adType) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/lead_generation_forms/%d/%s", categoryId, adType.getKey())
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetLeadGenerationForm.class);
  }

  /**
   * Same shape as getCategories: Accept-Language is set from locale and the raw response is
   * returned.
   */
  public static Observable<HttpResponse> getLocations(final String locale) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/locations")
            .headerHandler(HEADER_HANDLER)
            .header("Accept-Language", locale)
            .get();
      }
    }.asObservable();
  }

  /**
   * Same shape as getCategories and getLocations, for the membership list.
   */
  public static Observable<HttpResponse> getMemberships(final String locale) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/memberships")
            .headerHandler(HEADER_HANDLER)
            .header("Accept-Language", locale)
            .get();
      }
    }.asObservable();
  }

  /**
   * GET for the job seeker profile forms; the raw response is returned.
   */
  public static Observable<HttpResponse> getMyResumeForms() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/job_seeker_profile/forms")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable();
  }

  /**
   * The code fills the path placeholder, and the raw response is returned.
   */
  public static Observable<HttpResponse> getPayment(final String code) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/checkout/payment/%s", code)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable();
  }

  /**
   * The endpoint path comes entirely from the caller. The params are posted and the reply is
   * parsed into PaymentRedirectInfo.
   */
  public static Observable<PaymentRedirectInfo> getPaymentRedirectInfo(final String paymentCheckoutApi, final PaymentCheckoutParams params) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest(paymentCheckoutApi)
            .headerHandler(HEADER_HANDLER)
            .post(params);
      }
    }.asObservable(PaymentRedirectInfo.class);
  }

  /**
   * Popular categories for search, parsed into PopularCategory.
   */
  public static Observable<PopularCategory> getPopularCategories() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/search/popular/categories")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(PopularCategory.class);
  }

  /**
   * For example, getPostAdForm(10, 3, key) requests /post_ad_forms/10/3/ followed by the key.
   */
  public static Observable<HttpResponse> getPostAdForm(final int categoryId, final int locationId, final String adTypeKey) {
    return new RxRequest() {

      @Override
      protected HttpRequest request() {
        return new HttpRequest("/post_ad_forms/%d/%d/%s",
            categoryId, locationId, adTypeKey)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable();
  }

  /**
   * The locally stored ad ids are sent as the POST body and the reply is parsed into
   * RecentlyViewedAds.
   */
  public static Observable<RecentlyViewedAds> getRecentlyViewedAds(final LocalViewedAds adIds) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/recent/doorstep")
            .headerHandler(HEADER_HANDLER)
            .post(adIds);
      }
    }.asObservable(RecentlyViewedAds.class);
  }

  /**
   * The fixed spotlights and top_ads parameters come first. If query.toString() yields q=bike, the
   * path is /serp?spotlights=5&top_ads=2&q=bike.
   */
  public static Observable<GetSerp> getSerp(final HttpQuery query) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/serp?spotlights=5&top_ads=2&%s", query.toString())
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSerp.class);
  }

  /**
   * The shop id fills the path, and the reply is parsed into GetShop.
   */
  public static Observable<GetShop> getShop(final String shopId) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/shops/%s", shopId)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetShop.class);
  }

  /**
   * Search results limited to one shop, with top_ads=2 and no spotlights parameter.
   */
  public static Observable<GetSerp> getShopAds(final String shopId) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/serp?top_ads=2&shop=%s", shopId)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSerp.class);
  }

  /**
   * Both values are placed into the query as given. Any escaping a search term needs is up to
   * HttpRequest or the caller.
   */
  public static Observable<GetSerp> getShopAdsByQuery(final String shopId, final String query) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/serp?shop=%s&query=%s", shopId, query)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSerp.class);
  }

  /**
   * Fetches one sub-shop by id, parsed into GetSubShop.
   */
  public static Observable<GetSubShop> getSubShop(final String subShopId) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/sub_shops/%s", subShopId)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSubShop.class);
  }

  /**
   * A sub-shop's ads, with expanded_view=1 always sent.
   */
  public static Observable<GetSerp> getSubShopAds(final String subShopId) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/serp?sub_shop=%s&expanded_view=1", subShopId)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSerp.class);
  }

  /**
   * Lists the sub-shops of one shop through the shop_id query parameter.
   */
  public static Observable<GetSubShopSerp> getSubShopByShopId(final String shopId) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/sub_shop_serp?shop_id=%s", shopId)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSubShopSerp.class);
  }

  /**
   * The unfiltered sub-shop listing. The overloads below page through it or add a query.
   */
  public static Observable<GetSubShopSerp> getSubShopSerp() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/sub_shop_serp")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSubShopSerp.class);
  }

  /**
   * The path takes adType before brand although the parameters list brand first. For example,
   * getTreePopularChild(5, "b", "t") requests /search/popular/5/t/b/models.
   */
  public static Observable<PopularModel> getTreePopularChild(final int catId, final String brand, final String adType) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/search/popular/%d/%s/%s/models", catId, adType, brand)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(PopularModel.class);
  }

  /**
   * First level of the popular tree, with the category id filling %d.
   */
  public static Observable<PopularBrand> getTreePopularParent(final int catId) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/search/popular/%d/brands", catId)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(PopularBrand.class);
  }

  /**
   * The vertical name fills the path, and banners=true is always requested. The result is parsed
   * as GetSerp.
   */
  public static Observable<GetSerp> getVertical(final String vertical) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/verticals/%s?banners=true", vertical)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSerp.class);
  }

  /**
   * GET on the voucher balance path for the given code; the raw response is returned.
   */
  public static Observable<HttpResponse> getVoucherBalance(final String code) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/checkout/vouchers/%s/balance", code)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable();
  }

  /**
   * Maps the outcome to a Boolean. Any response emits true, a 404 emits false and anything else is
   * passed on as an error. The Single is converted so that callers get a one-item Observable.
   */
  public static Observable<Boolean> hasAccount(final LoginAccountType type, final String value) {
    return Single.<Boolean>create(singleEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        // If type.toString() returns k, the path is /existing_account?k= followed by the value.
        return new HttpRequest("/existing_account?%s=%s", type.toString(), value)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable().subscribe(httpResponse -> singleEmitter.onSuccess(Boolean.TRUE),
        throwable -> {
          // Only an HttpException found as the throwable's cause counts. An HttpException
          // delivered directly, or any status other than 404, goes to onError.
          if ((throwable.getCause() instanceof HttpException) && ((HttpException) throwable.getCause()).getCode() == 404) {
            singleEmitter.onSuccess(Boolean.FALSE);
          } else {
            singleEmitter.onError(throwable);
          }
        })).toObservable();
  }

  /**
   * Same header arrangement as editAd: the caller's handler replaces HEADER_HANDLER and
   * Ad-Form-Version is added. This one POSTs a new ad to /ads.
   */
  public static Observable<se.bratato.api.models.response.PostAd> postAd(final PostAd postAd, final String adFormVersion,
                                                                           final HttpHeaders headerHandler) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads")
            .headerHandler(headerHandler)
            .header("Ad-Form-Version", adFormVersion)
            .post(postAd);
      }
    }.asObservable(se.bratato.api.models.response.PostAd.class);
  }

  /**
   * Completes once the lead is accepted; the response body is ignored.
   */
  public static Completable postLeads(final PostLead postLead) {
    return Completable.create(completableEmitter -> new RxRequest() {

      @Override
      protected HttpRequest request() {
        return new HttpRequest("/leads/create")
            .headerHandler(HEADER_HANDLER)
            .post(postLead);
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable))
    );
  }

  /**
   * Posts the voucher payment to the close endpoint and returns the raw response.
   */
  public static Observable<HttpResponse> postVoucherPayment(final VoucherPayment payment) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/checkout/payment/close")
            .headerHandler(HEADER_HANDLER)
            .post(payment);
      }
    }.asObservable();
  }

  /**
   * Completes on any response to the password-reset request and forwards failures as errors.
   */
  public static Completable requestToken(final PasswordResetToken passwordResetToken) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/password_resets")
            .headerHandler(HEADER_HANDLER)
            .post(passwordResetToken);
      }
    }.asObservable().subscribe(responseData -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable)));
  }

  /**
   * PUT with the Phone model; the raw response is returned.
   */
  public static Observable<HttpResponse> resendVerificationCode(final Phone phone) {
    return new RxRequest() {

      @Override
      protected HttpRequest request() {
        return new HttpRequest("/verifications/phone/resend")
            .headerHandler(HEADER_HANDLER)
            .put(phone);
      }
    }.asObservable();
  }

  /**
   * Posts a reply under the ad's path and completes without reading the response.
   */
  public static Completable sendAdReply(final String adId, final SendReply sendReply) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/%s/replies", adId)
            .headerHandler(HEADER_HANDLER)
            .post(sendReply);
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable))
    );
  }

  /**
   * Posts a report under the ad's path and completes on any response.
   */
  public static Completable sendAdReport(final String adId, final ReportAd reportAd) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/ads/%s/reports", adId)
            .headerHandler(HEADER_HANDLER)
            .post(reportAd);
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable))
    );
  }

  /**
   * Posts a shop suggestion under the shop's path and completes on any response.
   */
  public static Completable suggestShop(final String shopId, final SuggestShop suggestedShop) {
    return Completable.create(completableEmitter -> new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/shops/%s/suggest", shopId)
            .headerHandler(HEADER_HANDLER)
            .post(suggestedShop);
      }
    }.asObservable().subscribe(httpResponse -> completableEmitter.onComplete(),
        throwable -> completableEmitter.onError(throwable))
    );
  }

  /**
   * Posts the BuyNowUpdate body; the caller reads the raw response.
   */
  public static Observable<HttpResponse> updateBuyNowOrder(final BuyNowUpdate buyNowUpdate) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/offer/update_payment")
            .headerHandler(HEADER_HANDLER)
            .post(buyNowUpdate);
      }
    }.asObservable();
  }

  /**
   * PUT on the same path that createConversation POSTs to. The raw Observable emits HttpResponse
   * items.
   */
  public static Observable updateConversation(final UpdateConversation updateConversation) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/chat/conversation")
            .headerHandler(HEADER_HANDLER)
            .put(updateConversation);
      }
    }.asObservable();
  }

  /**
   * Sends the form version in the Job-Seeker-Profile-Form-Version header together with the PUT
   * body.
   */
  public static Observable<HttpResponse> updateJobSeekerProfile(final JobSeekerProfileRequest jobSeekerProfile, final String formVersion) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/job_seeker_profile")
            .headerHandler(HEADER_HANDLER)
            .header("Job-Seeker-Profile-Form-Version", formVersion)
            .put(jobSeekerProfile);
      }
    }.asObservable();
  }

  /**
   * The request and response models share the simple name UpdateProfile, so the response type is
   * fully qualified.
   */
  public static Observable<se.bratato.api.models.response.UpdateProfile> updateProfile(final UpdateProfile updateProfile) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/account/profile")
            .headerHandler(HEADER_HANDLER)
            .put(updateProfile);
      }
    }.asObservable(se.bratato.api.models.response.UpdateProfile.class);
  }

  /**
   * The body is built once, when this method is called, outside request(), and is tagged
   * FileType.FILE. The reply is parsed into UploadFile.
   */
  public static Observable<UploadFile> uploadFile(final byte[] file, final String extension, final String mimeType) {
    final HttpFileBody fileParam = new HttpFileBody(file, HttpFileBody.FileType.FILE, extension, mimeType);
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/files")
            .headerHandler(HEADER_HANDLER)
            .post(fileParam);
      }
    }.asObservable(UploadFile.class);
  }

  /**
   * Same as uploadFile but tagged FileType.IMAGE, posted to /images and parsed into UploadImage.
   */
  public static Observable<UploadImage> uploadImage(final byte[] image, final String extension, final String mimeType) {
    final HttpFileBody imageParam = new HttpFileBody(image, HttpFileBody.FileType.IMAGE, extension, mimeType);
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/images")
            .headerHandler(HEADER_HANDLER)
            .post(imageParam);
      }
    }.asObservable(UploadImage.class);
  }

  /**
   * The token fills the path, and a PUT with no body returns a SessionAccount.
   */
  public static Observable<SessionAccount> verifyAccount(final String token) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/verifications/%s", token)
            .headerHandler(HEADER_HANDLER)
            .put();
      }
    }.asObservable(SessionAccount.class);
  }

  /**
   * Same endpoint and body as verifyPhoneAuthenticated. This variant returns the raw response
   * instead of parsing a GetAccount.
   */
  public static Observable<HttpResponse> verifyPhone(final PhoneCode phoneCode) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/verifications/phone/verify")
            .headerHandler(HEADER_HANDLER)
            .post(phoneCode);
      }
    }.asObservable();
  }

  /**
   * Posts the same PhoneCode to the same path as verifyPhone but parses the reply into GetAccount.
   */
  public static Observable<GetAccount> verifyPhoneAuthenticated(final PhoneCode phoneCode) {
    return new RxRequest() {

      @Override
      protected HttpRequest request() {
        return new HttpRequest("/verifications/phone/verify")
            .headerHandler(HEADER_HANDLER)
            .post(phoneCode);
      }
    }.asObservable(GetAccount.class);
  }

  /**
   * The number is sent as the phone query parameter, and the raw response is returned.
   */
  public static Observable<HttpResponse> verifyPhoneNumberInPostAd(final String phoneNumber) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/verifications/phone/verification?phone=%s", phoneNumber)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable();
  }

  /**
   * The caller's URL is the whole path, which lets callers request it page by page. Calling
   * getAds(null) does not compile, because the String and SimpleAd.Status overloads are equally
   * specific.
   */
  public static Observable<GetAds> getAds(final String nextUrl) {
    return new RxRequest() {

      @Override
      protected HttpRequest request() {
        return new HttpRequest(nextUrl)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetAds.class);
  }

  /**
   * For example, ("9", "make", "5") requests /edit_ad_forms/9?tree_fields=["make"]&parents=["5"],
   * with each value wrapped in a one-element bracketed list.
   */
  public static Observable<HttpResponse> getEditAdForm(final String adId, final String treeField, final String parent) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/edit_ad_forms/%s?tree_fields=[\"%s\"]&parents=[\"%s\"]", adId, treeField, parent)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable();
  }

  /**
   * Combines the getPostAdForm path with the same tree_fields and parents lists as the edit-form
   * overload.
   */
  public static Observable<HttpResponse> getPostAdForm(final int categoryId, final int locationId, final String adTypeKey,
                                                        final String treeField, final String parent) {
    return new RxRequest() {

      @Override
      protected HttpRequest request() {
        return new HttpRequest("/post_ad_forms/%d/%d/%s?tree_fields=[\"%s\"]&parents=[\"%s\"]",
            categoryId, locationId, adTypeKey, treeField, parent)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable();
  }

  /**
   * Sends only top_ads=2, without the spotlights parameter that the HttpQuery overload adds.
   */
  public static Observable<GetSerp> getSerp() {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/serp?top_ads=2")
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSerp.class);
  }

  /**
   * Requests the caller's URL as the path and parses it as GetSubShopSerp.
   */
  public static Observable<GetSubShopSerp> getSubShopSerp(final String nextUrl) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest(nextUrl)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSubShopSerp.class);
  }

  /**
   * Same as getAds(String), but the response is parsed as GetSerp.
   */
  public static Observable<GetSerp> getSerp(final String nextUrl) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest(nextUrl)
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSerp.class);
  }

  /**
   * The query string follows the '?' directly, with no fixed parameters ahead of it, unlike
   * getSerp(HttpQuery).
   */
  public static Observable<GetSubShopSerp> getSubShopSerp(final HttpQuery query) {
    return new RxRequest() {
      @Override
      protected HttpRequest request() {
        return new HttpRequest("/sub_shop_serp?%s", query.toString())
            .headerHandler(HEADER_HANDLER)
            .get();
      }
    }.asObservable(GetSubShopSerp.class);
  }

}
