/*
 * Shows one chat thread about an ad, opened either with a serialized conversation or with a
 * serialized ad whose existing conversation is looked up. onCreate resolves the conversation,
 * fills the ad header, builds the ChatAdapter and wires the send button, input watcher, keyboard
 * listener and scroll paging. Messages arrive in pages through loadMessages and onMessagesLoaded,
 * with nextPageTimestamp as the cursor and loadingMessages blocking overlapping requests. Without
 * a conversation, the first send creates one and queues typed messages in pendingMessages until it
 * exists. onStart subscribes to incoming messages, conversation updates and connectivity, and
 * onStop clears those subscriptions.
 */
package se.bratato.chat.ui;

import views.EndlessScrollListener;
import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.common.util.CollectionUtils;
import com.drarato.R;

import tracking.EventTracker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import chat.ChatRepository;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import images.ImageUrlBuilder;
import images.ImageSize;
import location.LocationRepository;
import category.CategoryRepository;
import session.SessionManager;
import text.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import localization.LocalizedText;
import lifecycle.ObserveSession;
import timeutil.TimeUtils;
import se.bratato.activity.BaseActivity;
import se.bratato.json.JsonMapper;
import se.bratato.push.PushManager;

import se.bratato.BratatoApplication;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.chat.Message;
import se.bratato.api.models.chat.request.UpdateConversation;
import se.bratato.api.models.chat.response.Conversation;
import se.bratato.api.models.chat.response.GetMessages;
import se.bratato.api.models.response.GetAd;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.chat.CustomLinearLayoutManager;

public class MessagesActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate; when both are present the conversation extra wins,
     * because it is parsed second and overwrites any conversation found through the ad.
     */
    private static final String EXTRA_AD = "extraAd";
    private static final String EXTRA_CONVERSATION = "extraConversation";

    /**
     * The page size: each request asks for at most 50 messages.
     */
    private static final int MESSAGES_PAGE_SIZE = 50;

    /**
     * Built in onCreate from the conversation metadata or from the ad's first image; it stays null
     * when neither has an image, and then no photo is loaded into the header.
     */
    private String adImageUrl;
    /**
     * Used both to refetch the ad when the header is tapped and as the ad reference when a new
     * conversation has to be created.
     */
    private String adId;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android remove activities above an existing instance of this
     * screen in the task rather than stacking a new one on top of them; the JSON is parsed into a
     * Conversation in onCreate.
     */
    public static Intent createConversationIntent(Context context, String conversationJson) {
        Intent intent = new Intent(context, MessagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_CONVERSATION, conversationJson);
        return intent;
    }

    /**
     * The ad is serialized with JsonMapper and parsed back in onCreate, where its id and account
     * id are used to look up an existing conversation.
     */
    public static Intent createAdIntent(Context context, GetAd ad) {
        Intent intent = new Intent(context, MessagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_AD, JsonMapper.toJson(ad));
        return intent;
    }

    /**
     * Messages typed while no conversation exists; a non-empty list means a createConversation
     * request is in flight, so later sends only queue. It is emptied in both onCreated and
     * onFailed.
     */
    private final List<Message> pendingMessages = new ArrayList<>();
    /**
     * Holds the ad-fetch disposables and the three stream subscriptions made in onStart; onStop
     * clears it, which disposes them and leaves the container usable for the next onStart.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    private SimpleAd simpleAd;
    private RecyclerView recyclerView;
    private GetAd ad;
    private ChatAdapter adapter;
    private Conversation conversation;
    /**
     * True from the start of a page request until its result or error arrives; the scroll listener
     * checks it before asking for another page.
     */
    private boolean loadingMessages;
    /**
     * Paging cursor taken from the last response; null means no older page is known, which stops
     * scroll-triggered loading.
     */
    private Long nextPageTimestamp;

    /**
     * Both default to empty strings so the "%s, %s" header never shows "null"; if only the
     * category resolves to "Cars", the header reads ", Cars".
     */
    private String adLocation = "";
    private String adCategory = "";

    private EditText inputField;
    private View inputContainer;
    private View deactivatedContainer;
    private View deactivatedOverlay;
    private TextView deactivatedMessageView;
    /**
     * Set when the ad is missing (404) or not published; while true, touching the ad header does
     * nothing and the touch passes to the parent.
     */
    private boolean adUnavailable;

    /**
     * Sets loadingMessages until the response or an error arrives, which keeps the scroll
     * listener from starting overlapping requests.
     */
    private void loadMessages(final Long lastMessageAt, final boolean newPage) {
        loadingMessages = true;
        // If newPage is true the messages are loaded from the start (initialization or reload),
        // otherwise the next older page is loaded starting from nextPageTimestamp
        final Long lastMessageFrom = (nextPageTimestamp == null || newPage) ? lastMessageAt : nextPageTimestamp;
        // The query is built as a raw string; for channel c, a page size of 50 and cursor 1234 it
        // reads conversation_name=c&limit=50&last_message_at=1234. A loadMessages(null, true) call
        // sends no last_message_at at all, because lastMessageAt is null.
        String query = "conversation_name=" + conversation.getChannelName() + "&limit=" + MESSAGES_PAGE_SIZE;

        // do not add last_message_at time if null
        if (lastMessageFrom != null) {
            query += "&last_message_at=" + lastMessageFrom;
        }

        // IF the user has cleared/deleted old conversations previously, we pass the LastDeletedAt time of a conversation
        // So that we don't fetch the old messages
        // Send the lastDeletedTime in ms (long)
        if (conversation.getLastDeletedAtInMillis() > 0) {
            query += "&last_deleted_at=" + conversation.getLastDeletedAtInMillis();
        }

        // The success path passes the page to onMessagesLoaded, which clears loadingMessages; on
        // an error reported through onCode the flag is cleared after the base handling, so paging
        // can resume either way.
        ApiWrapper.getConversationMessages(query).subscribe(
                new Consumer<GetMessages>() {
                    @Override public void accept(GetMessages getMessages) {
                        onMessagesLoaded(newPage, getMessages);
                    }
                },
                new ErrorHandler() {
                    @Override protected void onCode(int code) {
                        super.onCode(code);
                        loadingMessages = false;
                    }
                }
        );
    }

    /**
     * Replaces the input area with the deactivated panel and the given message; used for blocked,
     * suspended and unavailable-ad states. It does not disable inputField itself; the
     * unpublished-ad path does that on its own.
     */
    private void showError(int messageResId) {
        ViewUtils.hideAnimated(inputContainer);
        inputContainer.setVisibility(View.GONE);
        ViewUtils.setVisibility(View.VISIBLE, deactivatedContainer,
                deactivatedOverlay);
        deactivatedMessageView.setText(getString(messageResId));
    }

    private void onMessagesLoaded(
            boolean newPage,
            GetMessages getMessages
    ) {
        // The key's timestamp comes as a string and is parsed to a long; when the key or its
        // timestamp is null the cursor becomes null, and no further older pages are requested.
        nextPageTimestamp = getMessages.getLastEvaluatedKey() != null && getMessages.getLastEvaluatedKey().getTimestamp() != null
                ? Long.parseLong(getMessages.getLastEvaluatedKey().getTimestamp()) : null;

        final List<Message> newMessages = getMessages.getMessages();
        if (newMessages != null) {
            // Every message returned by the server is marked SENT, so pending indicators only ever
            // appear on locally created messages.
            for (Message msg : newMessages)
                msg.setStatus(Message.RecipientStatus.SENT);

            // A newPage load goes to addMessages, while a scroll-triggered load goes to
            // addOlderMessages with the next older page.
            if (newPage) {
                adapter.addMessages(newMessages);
            } else {
                adapter.addOlderMessages(newMessages);
            }
        }
        // The flag is cleared even when the message list is null, so an empty response does not
        // block later paging.
        loadingMessages = false;
    }

    private void onCloseClicked(View v) {
        finish();
        // Called after finish() with zero animation ids, so the screen closes with no transition
        // animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Runs on every global layout and treats a large gap under the visible frame as the keyboard.
     * With a root height of 2000 px and a visible bottom of 1200, the gap is 800, which exceeds
     * 300 (15%), so the list scrolls to its last item. A 100 px navigation bar stays under the
     * threshold.
     */
    private void scrollToBottomIfKeyboardShown(View view) {
        final Rect visibleFrame = new Rect();
        view.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = view.getRootView().getHeight();

        // visibleFrame.bottom is the position above soft keypad or device button.
        // if keypad is shown, the visibleFrame.bottom is smaller than that before.
        int keypadHeight = screenHeight - visibleFrame.bottom;
        if (keypadHeight > screenHeight * 0.15) {
            // The adapter always holds at least the header added in onCreate, so the last index is
            // never negative.
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Posts the current time as last-seen for this channel and does nothing before a conversation
     * exists. It is called on create, restart, each incoming message, reconnect and destroy.
     */
    private void markConversationSeen() {
        if (conversation != null) {
            UpdateConversation updateConversation = new UpdateConversation();
            updateConversation.setLastSeenAt(TimeUtils.now());
            updateConversation.setChannel(conversation.getChannelName());
            ChatRepository.INSTANCE.postConversationUpdate(conversation, updateConversation);
        }
    }

    private void sendMessage(final Message message) {
        // Marks it pending before posting; only onSent moves it to SENT.
        message.setStatus(Message.RecipientStatus.PENDING);

        // onSent updates the status of the original message object passed in, not the returned m,
        // so the adapter finds the same instance it already shows. onBlocked swaps the input for
        // the blocked panel.
        ChatRepository.INSTANCE.postMessage(conversation, message, new ChatRepository.SendMessageCallback() {
                    @Override
                    public void onBlocked() {
                        showError(R.string.messages_error_conversation_blocked_2);
                    }

                    @Override
                    public void onSent(Message m) {
                        adapter.setMessageStatus(message, Message.RecipientStatus.SENT);
                    }
                });

        // Expects the channel name to have at least four '-'-separated segments, with indexes 1 to
        // 3 read as seller account, buyer account and ad id; for "x-S-B-A" the payload gets S, B
        // and A.
        String[] parts = conversation.getChannelName().split("-");
        JSONObject payload = new JSONObject();
        try {
            payload.put("seller_accountid", parts[1]);
            payload.put("buyer_accountid", parts[2]);
            payload.put("ad_id", parts[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent after every message post, whether or not that post later succeeds.
        EventTracker.trackEvent("Chat", "Send Message", conversation.getChannelName(), payload);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Placed after super.onBackPressed() so the default exit animation is replaced by none.
        overridePendingTransition(0, 0);
    }

    /**
     * Each view is hidden with GONE when its value is null, so it takes no space, and shown with
     * the text otherwise. The ad path calls this in onCreate; the conversation path calls it after
     * the ad is fetched.
     */
    private void showAdPriceAndDetails(String price, String firstDetail) {
        TextView adPriceAmountView = findViewById(R.id.messages_ad_price);
        TextView adDetailsView = findViewById(R.id.messages_ad_details);
        if (price != null) {
            adPriceAmountView.setVisibility(View.VISIBLE);
            adPriceAmountView.setText(price);
        } else {
            adPriceAmountView.setVisibility(View.GONE);
        }
        if (firstDetail != null) {
            adDetailsView.setVisibility(View.VISIBLE);
            adDetailsView.setText(firstDetail);
        } else {
            adDetailsView.setVisibility(View.GONE);
        }
    }

    private void updateSafetyTips() {
        // Needs ad to be non-null, so it is only called from the getAd success callback, after ad
        // has been assigned.
        adapter.setSafetyTips(ad.hasSafetyTips(), ad.getSafetyTips(), ad.getAd().getCategory().getId());
    }

    /**
     * Joins the realtime channel for this conversation; it does nothing until a conversation
     * exists, for example while the first message is still being created.
     */
    private void subscribeToChannel() {
        if (conversation != null) {
            ChatRepository.INSTANCE.joinChannel(conversation.getChannelName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        // Paired with onChatScreenStopped in onStop and onChatScreenDestroyed in onDestroy.
        ChatRepository.INSTANCE.onChatScreenCreated();

        if (StringUtils.hasText(getIntent().getStringExtra(EXTRA_AD))) {
            ad = JsonMapper.fromJson(getIntent().getStringExtra(EXTRA_AD), GetAd.class);
            simpleAd = ad.getAd();
            // This may return null when the user has not chatted about this ad yet; that null
            // later selects the ad-only branch.
            conversation = ChatRepository.INSTANCE.findConversation(simpleAd.getId(), simpleAd.getAccount().getId());
        }

        if (StringUtils.hasText(getIntent().getStringExtra(EXTRA_CONVERSATION))) {
            conversation = JsonMapper.fromJson(getIntent().getStringExtra(EXTRA_CONVERSATION), Conversation.class);
        }

        String adTitle = null;
        String contactName;
        String sellerId;
        recyclerView = findViewById(R.id.messages_recycler_view);
        final FrameLayout adOverlay = findViewById(R.id.messages_ad_overlay);
        final ViewGroup adItem = findViewById(R.id.messages_ad_item);
        inputContainer = findViewById(R.id.messages_input_container);
        deactivatedContainer = findViewById(R.id.deactivated_container);
        deactivatedOverlay = findViewById(R.id.deactivated_add_overlay);
        deactivatedMessageView = findViewById(R.id.deactivated_message_view);

        // Both are assigned only in the ad branch; in the conversation branch price and details
        // are shown later from the fetched ad instead.
        String price;
        String firstDetail;

        if (conversation != null) {
            // Opened with an existing conversation
            Conversation.Metadata metadata = conversation.getMetadata();
            contactName = ChatRepository.INSTANCE.getContactName(conversation);
            sellerId = ChatRepository.INSTANCE.getOtherAccountId(conversation);
            adId = conversation.getMetadata().getAdId();
            adTitle = metadata.getAdTitle();

            // Subscribe to the channel
            subscribeToChannel();
            markConversationSeen();

            // Prepare ad image url
            if (metadata.getAdImageId() != null) {
                adImageUrl = ImageUrlBuilder
                        .of(metadata.getAdImageBaseUrl(),
                                metadata.getAdImageId())
                        .setCropped(false)
                        .build(ImageSize.LIST);
            }

            // Prepare ad location
            if (metadata.getAdLocationId() != null) {
                try {
                    // The metadata stores the id as a string; a non-numeric id, an unknown
                    // location or any other exception falls back to an empty name.
                    adLocation = LocationRepository.INSTANCE.getLocation(
                            Integer.parseInt(metadata.getAdLocationId())).getName();
                } catch (Exception e) {
                    adLocation = "";
                }
            }
            // Prepare ad category
            if (metadata.getAdCategoryId() != null) {
                try {
                    // Uses the same fallback as the location: any failure in parsing or lookup
                    // leaves the category empty.
                    adCategory = CategoryRepository.INSTANCE.getCategory(
                            Integer.parseInt(metadata.getAdCategoryId())).getName();
                } catch (Exception e) {
                    adCategory = "";
                }
            }

            // Get messages from API
            loadMessages(null, true);

            // Get Ad details
            subscriptions.add(ApiWrapper.getAd(adId, 5).subscribe(
                    new Consumer<GetAd>() {
                        @Override public void accept(GetAd response) {
                            ad = response;

                            // When ad is updated from an API call the SimpleAd data is updated aswell
                            simpleAd = response.getAd();

                            // Update fields affected by data in the Ad
                            adLocation = response.getAd().getLocation().getName();
                            adCategory = response.getAd().getCategory().getName();
                            ((TextView) adItem.findViewById(R.id.messages_ad_location_category))
                                    .setText(String.format("%s, %s", adLocation, adCategory));

                            updateSafetyTips();
                            String adFirstDetail =
                                    (CollectionUtils.isEmpty(response.getAd().getDetails())) ?
                                            null : response.getAd().getDetails().get(0);
                            showAdPriceAndDetails(response.getAd().getInfo(), adFirstDetail);
                            // Any status other than "published" shows the unavailable panel, marks
                            // the ad unavailable and empties and disables the input, so nothing
                            // can be sent.
                            if (!response.getAd().getStatus().getKey().equals("published")) {
                                showError(R.string.message_ad_fetching_error_2);
                                adUnavailable = true;
                                inputField.setText("");
                                inputField.setEnabled(false);
                            }
                        }
                    },
                    new ErrorHandler() {
                        @Override protected void onCode(int code) {
                            // A 404 means the ad no longer exists, so the header tap is disabled
                            // and an error is shown; every other code goes to the default
                            // handling.
                            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                                adUnavailable = true;
                                showError(R.string.message_ad_fetching_error);
                            } else {
                                super.onCode(code);
                            }
                        }
                    }
            ));
        } else {
            // Opened with an ad
            contactName = simpleAd.getContactCard().getName();
            sellerId = simpleAd.getAccount().getId();
            adId = simpleAd.getId();
            adTitle = simpleAd.getTitle();
            price = simpleAd.getInfo();

            if (simpleAd.hasImages()) {
                adImageUrl = ImageUrlBuilder
                        .of(simpleAd.getImages().getBaseUri(), simpleAd.getImages().getFirstId())
                        .setCropped(false)
                        .build(ImageSize.LIST);
            }

            adLocation = simpleAd.getArea().getName();
            adCategory = simpleAd.getCategory().getName();

            firstDetail = (CollectionUtils.isEmpty(simpleAd.getDetails())) ?
                    null : simpleAd.getDetails().get(0);

            showAdPriceAndDetails(price, firstDetail);
        }

        // With an ad (ad extra or ad lookup) the adapter gets safety tips, category id and contact
        // name up front. Otherwise it starts with no tips and null values, and updateSafetyTips
        // fills them once the ad fetch returns.
        if (this.ad != null) {
            adapter = new ChatAdapter(this, conversation, sellerId,
                    this.ad.hasSafetyTips(), this.ad.getSafetyTips(),
                    simpleAd.getCategory().getId(), simpleAd.getContactCard().getName());
        } else {
            adapter = new ChatAdapter(this, conversation, sellerId, false, Collections.EMPTY_LIST, null, null);
        }
        adapter.addHeader(R.layout.messages_header);
        // The adapter asks for a smooth scroll to a given position, but for a jump to the end it
        // asks for scrollToPosition, which moves without animation.
        adapter.setOnScrollToPositionListener(new ChatAdapter.OnScrollToPositionListener() {
            @Override public void onScrollToPosition(int position) {
                recyclerView.smoothScrollToPosition(position);
            }
        });
        adapter.setOnScrollToBottomListener(new ChatAdapter.OnScrollToBottomListener() {
            @Override public void onScrollToBottom() {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        });

        ((TextView) findViewById(R.id.message_title_chat_with)).setText(
                LocalizedText.format(R.string.message_chat_with, "name", contactName));

        findViewById(R.id.message_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onCloseClicked(v);
            }
        });

        // Acts only on ACTION_DOWN. Returning true consumes the gesture; returning false for an
        // unavailable ad or other actions leaves the touch to the parent.
        adItem.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (adUnavailable) {
                        return false;
                    }

                    // start the fade in
                    final Animation animation = AnimationUtils.loadAnimation(MessagesActivity.this, android.R.anim.fade_in);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(300);
                    animation.setFillAfter(true);
                    // The 300 ms decelerating fade-in uses setFillAfter, so the overlay stays
                    // visible as a loading cue until doFinally cancels it on success, error or
                    // disposal.
                    adOverlay.startAnimation(animation);

                    subscriptions.add(ApiWrapper.getAd(adId, 5)
                            .doFinally(new Action() {
                                @Override public void run() {
                                    animation.cancel();
                                }
                            })
                            .subscribe(new Consumer<GetAd>() {
                                @Override public void accept(GetAd response) {

                                    // The ad is refetched on each tap so that only a currently
                                    // published ad opens its detail screen; any other status shows
                                    // the unavailable message.
                                    if (response.getAd().getStatus().getKey().equals("published")) {
                                        startActivity(AdDetailActivity.createDeeplinkIntent(
                                                MessagesActivity.this, response));
                                    } else {
                                        showError(R.string.message_ad_fetching_error_2);
                                    }
                                }
                            },
                                    new ErrorHandler() {
                                        @Override protected void onCode(int code) {
                                            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                                                showError(R.string.message_ad_fetching_error);
                                            } else {
                                                super.onCode(code);
                                            }
                                        }
                                    }
                            ));

                    return true;
                }
                // continue to give the click to the parent
                return false;
            }
        });

        // The photo is loaded only when a URL was built, and circleCrop renders it as a circle.
        if (StringUtils.hasText(adImageUrl)) {
            ImageView adPhotoView = adItem.findViewById(R.id.messages_ad_photo);
            Glide.with(getContext()).load(adImageUrl).apply(
                    new RequestOptions().circleCrop()).into(adPhotoView);
        }

        ((TextView) adItem.findViewById(R.id.messages_ad_title)).setText(adTitle);
        ((TextView) adItem.findViewById(R.id.messages_ad_location_category)).setText(
                String.format("%s, %s", adLocation, adCategory));

        recyclerView.setAdapter(adapter);
        // setHasFixedSize tells RecyclerView that adapter changes do not change the list view's
        // own size, so it can skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        // With stackFromEnd false and no reverse layout, items fill from the top in adapter order.
        layoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Turning off change animations makes item updates such as PENDING to SENT rebind in place
        // instead of cross-fading.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(defaultItemAnimator);

        inputField = findViewById(R.id.messages_input);
        final View sendBtnView = findViewById(R.id.messages_button_active);

        boolean conversationDeleted = ChatRepository.INSTANCE.isConversationDeleted(conversation);
        boolean isConversationBlocked = ChatRepository.INSTANCE.isConversationBlocked(conversation);
        boolean isUserSuspended = ChatRepository.INSTANCE.isUserSuspended(conversation);

        // A suspended user takes priority; otherwise a blocked conversation shows the first
        // blocked message and a deleted one shows the second.
        if (isUserSuspended) {
            showError(R.string.messages_error_user_suspended);
        } else if (isConversationBlocked || conversationDeleted) {
            showError(
                    isConversationBlocked
                            ? R.string.messages_error_conversation_blocked
                            : R.string.messages_error_conversation_blocked_2
            );
        }

        sendBtnView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Trimmed before the empty check, so input made only of whitespace sends nothing.
                final String text = inputField.getText().toString().trim();

                if (StringUtils.isNullOrEmpty(text)) {
                    return;
                }

                // With a conversation, the message is built with the channel and PENDING status,
                // posted, and then shown immediately.
                if (conversation != null) {
                    // Create pending message
                    Message pendingMessage = createPendingMessage(text);

                    // Send message
                    sendMessage(pendingMessage);

                    // Add Pending message to conversation
                    adapter.addMessage(pendingMessage);

                } else {

                    // The first queued message starts creating the conversation; any messages
                    // typed before the callback arrives only join the queue and appear locally.
                    if (pendingMessages.isEmpty()) {
                        Message message = createLocalMessage(text);
                        pendingMessages.add(message);
                        adapter.addLocalMessage(message);

                        ChatRepository.INSTANCE.createConversation(
                                new se.bratato.api.models.chat.request.Conversation(adId), new ChatRepository.CreateConversationCallback() {
                                    @Override
                                    public void onCreated(Conversation convo) {
                                        // The new conversation replaces the null field, so later
                                        // sends take the direct path and subscribeToChannel starts
                                        // working.
                                        conversation = convo;
                                        adapter.setConversation(conversation);

                                        List<Message> messageList = new ArrayList<>();
                                        // Each queued message is rebuilt with the new channel name
                                        // and PENDING status. The first goes through
                                        // prepareMessageForChannel and the rest through
                                        // copyPendingMessageForChannel, which set the same fields.
                                        for (int i = 0; i < pendingMessages.size(); i++) {
                                            if (i == 0) {
                                                messageList.add(prepareMessageForChannel(pendingMessages.get(i)));
                                            } else {
                                                messageList.add(copyPendingMessageForChannel(pendingMessages.get(i)));
                                            }
                                        }

                                        // Emptied after copying, so the list is ready should the
                                        // field ever be null again.
                                        pendingMessages.clear();

                                        adapter.addMessages(messageList);
                                        for (Message m : messageList) {
                                            sendMessage(m);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int status) {
                                        // 412 or 401 is treated as a blocked conversation; with
                                        // any status the queue is emptied, so the next send starts
                                        // a new creation request.
                                        if (status == HttpURLConnection.HTTP_PRECON_FAILED || status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                            showError(R.string.messages_error_conversation_blocked_2);
                                        }
                                        pendingMessages.clear();
                                    }
                                }
                        );
                    } else {
                        Message message = createLocalMessage(text);
                        pendingMessages.add(message);
                        adapter.addLocalMessage(message);
                    }
                }

                // Emptying the field fires the TextWatcher, which hides the send button again.
                inputField.setText(null);
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The visibility checks make the show or hide animation run once per change between
            // empty and non-empty text, not on every keystroke. INVISIBLE keeps the button's
            // layout space.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isEmpty(s) && sendBtnView.getVisibility() == View.VISIBLE) {
                    ViewUtils.hideAnimated(sendBtnView);
                    sendBtnView.setVisibility(View.INVISIBLE);
                } else {
                    if (StringUtils.isNotEmpty(s) && sendBtnView.getVisibility() != View.VISIBLE) {
                        sendBtnView.setVisibility(View.VISIBLE);
                        ViewUtils.showAnimated(sendBtnView);
                    }
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        final View rootView = findViewById(R.id.message_root_view);
        // This listener runs on every layout pass of the root view for the life of the activity,
        // which is how the keyboard check fires when the keyboard opens.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                scrollToBottomIfKeyboardShown(rootView);
            }
        });

        // If there is more messages do load more
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override public void onScrolled(int dx, int dy) {
                // Loads only when this scroll step moved at least 50 px in positive y, no request
                // is outstanding, a cursor exists and a conversation exists. An adapter with no
                // first message triggers a full reload (newPage true) that ignores the cursor.
                if (dy >= 50 && !loadingMessages && nextPageTimestamp != null && conversation != null) { // if not already loading and there is a next page
                    final Message firstMessage = adapter.getFirstMessage();
                    final boolean newPage = firstMessage == null;
                    loadMessages(null, newPage);
                }
            }

            // Both values are handed back to EndlessScrollListener; loading is reported as always
            // enabled, and the actual gating happens in onScrolled above.
            @Override protected int getVisibleThreshold() {
                return 3;
            }

            @Override protected boolean isLoadingEnabled() {
                return true;
            }
        });
    }

    /**
     * Has no channel and no status, because the channel is only known after the conversation is
     * created; onCreated rebuilds these messages with both.
     */
    private Message createLocalMessage(String text) {
        return new Message.MessageBuilder()
                .setText(text)
                .setSenderId(SessionManager.INSTANCE.getAccountId())
                .build();
    }

    /**
     * Copies the queued message through the builder's copy constructor, then sets the now-known
     * channel and PENDING status so sendMessage can post it.
     */
    private Message prepareMessageForChannel(Message message) {
        return new Message.MessageBuilder(message)
                .setChannel(conversation.getChannelName())
                .setStatus(Message.RecipientStatus.PENDING)
                .build();
    }


    /**
     * Used when a conversation already exists, so the channel is set at creation time and the
     * message starts as PENDING.
     */
    private Message createPendingMessage(String text) {
        return new Message.MessageBuilder()
                .setText(text)
                .setChannel(conversation.getChannelName())
                .setSenderId(SessionManager.INSTANCE.getAccountId())
                .setStatus(Message.RecipientStatus.PENDING).build();
    }

    private Message copyPendingMessageForChannel(Message message) {
        return new Message.MessageBuilder(message)
                .setChannel(conversation.getChannelName())
                .setStatus(Message.RecipientStatus.PENDING).build();
    }

    @Override protected void onDestroy() {
        // Rejoins the channel and records last-seen before the repository is told the chat screen
        // is gone.
        subscribeToChannel();
        markConversationSeen();
        ChatRepository.INSTANCE.onChatScreenDestroyed();
        super.onDestroy();
    }

    @Override protected void onRestart() {
        super.onRestart();

        // no need to refetch the conversation when a conversation is not loaded.
        if (conversation != null) {
            subscribeToChannel();
            markConversationSeen();
            loadMessages(null, true);
        }
    }

    @Override protected void onStart() {
        super.onStart();

        // Bound to the STOP event, and also added to subscriptions, which onStop clears.
        Disposable sub = bindToLifecycle(
                ObserveSession.Event.STOP, ChatRepository.INSTANCE.getIncomingMessages()
        ).subscribe(new Consumer<Message>() {
            @Override public void accept(Message message) {
                // Only messages for this channel are shown, and a message equal to the adapter's
                // last message is skipped, so a repeated delivery of the newest message is not
                // added twice.
                if (conversation != null && conversation.getChannelName().equals(message.getChannel()) && !message.equals(adapter.getLastMessage())) {
                    adapter.addMessage(message);
                    markConversationSeen();
                }
            }
        });
        subscriptions.add(sub);

        sub = bindToLifecycle(
                ObserveSession.Event.STOP, ChatRepository.INSTANCE.getConversationUpdates()
        ).subscribe(new Consumer<UpdateConversation>() {
            @Override public void accept(UpdateConversation updateConversation) {
                if (conversation != null && conversation.getChannelName()
                        .equals(updateConversation.getChannel())) {
                    // Updates for other channels are ignored; a matching update is applied to the
                    // adapter and the channel is joined again.
                    adapter.applyConversationUpdate(updateConversation);
                    ChatRepository.INSTANCE.joinChannel(conversation.getChannelName());
                }
            }
        });
        subscriptions.add(sub);

        sub = bindToLifecycle(
                ObserveSession.Event.STOP, BratatoApplication.getConnectivitySubject()
        ).subscribe(new Consumer<Boolean>() {
            @Override public void accept(Boolean online) {
                // Only the change to online matters: it rejoins, marks the conversation seen and
                // reloads the first page, while going offline does nothing.
                if (online) {
                    subscribeToChannel();
                    markConversationSeen();

                    if (conversation != null) {
                        // refresh chat
                        loadMessages(null, true);
                    }
                }
            }
        });
        subscriptions.add(sub);
    }

    @Override protected void onStop() {
        ChatRepository.INSTANCE.onChatScreenStopped();
        // Clearing disposes the stream subscriptions and any ad fetch still in flight;
        // loadMessages requests are not in this container.
        subscriptions.clear();
        // Records when the chat screen was last active, for use by the push handling.
        PushManager.INSTANCE.setLastActiveTime(TimeUtils.nowInMillis());
        super.onStop();
    }
}
