/*
 * Keeps an ordered list of chat messages and maps it onto RecyclerView rows. Up to two fixed rows
 * (a header layout and a tips card) come before the messages, so every conversion between list
 * index and adapter position adds or subtracts getFixedRowCount(). Pages and single messages pass
 * through merge, which replaces a matching entry or appends; the list is then re-sorted with
 * BY_TIME and refreshed. addLocalMessage appends without merging or sorting. seenUntil, raised by
 * applyConversationUpdate, decides which of the user's own messages bind as seen.
 */
package se.bratato.chat.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import formatting.StringHelper;
import se.bratato.activity.StaySafeActivity;
import se.bratato.api.models.chat.Message;
import se.bratato.api.models.chat.request.UpdateConversation;
import se.bratato.api.models.chat.response.Conversation;

/**
 * The rows of a conversation: an optional header, the ad's safety tips, then the messages from
 * oldest to newest. The other party's messages (sent by the seller id given) sit on the left under
 * their name, the user's own on the right with their state: sending, the time, or seen.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnScrollToPositionListener {
        void onScrollToPosition(int position);
    }

    public interface OnScrollToBottomListener {
        void onScrollToBottom();
    }

    /**
     * There are three view types. Tips and message rows share the same three-TextView row built in
     * onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TIPS = 1;
    private static final int TYPE_MESSAGE = 2;

    /** Oldest first; messages without a time (not yet sent) last. */
    private static final Comparator<Message> BY_TIME = new Comparator<Message>() {
        @Override
        public int compare(Message a, Message b) {
            // A null time sorts after any set time: a null against b = 5 gives 1, a = 5 against b
            // null gives -1, and both null give 0. Because Collections.sort is stable, unsent
            // messages keep their relative order.
            if (a.getTimestamp() == null || b.getTimestamp() == null) {
                return a.getTimestamp() == null ? (b.getTimestamp() == null ? 0 : 1) : -1;
            }
            return a.getTimestamp().compareTo(b.getTimestamp());
        }
    };

    private final Context context;
    /**
     * The sender id that marks a message as the other party's. When it is null, every message
     * binds as the user's own.
     */
    private final String otherAccountId;
    private final String contactName;
    private final List<Message> messages = new ArrayList<>();
    private Conversation conversation;
    /**
     * Layout resource of the header row; 0 means there is no header row.
     */
    private int headerLayout;
    private boolean hasSafetyTips;
    private List<String> safetyTips;
    private Integer categoryId;
    /**
     * The highest seen time received so far, compared directly with message timestamps. It starts
     * at 0, so no message with a positive time shows as seen until an update arrives.
     */
    private long seenUntil;
    private OnScrollToPositionListener scrollToPositionListener;
    private OnScrollToBottomListener scrollToBottomListener;

    public ChatAdapter(Context context, Conversation conversation, String sellerId, boolean hasSafetyTips,
                       List<String> safetyTips, Integer categoryId, String contactName) {
        this.context = context;
        this.conversation = conversation;
        this.otherAccountId = sellerId;
        this.hasSafetyTips = hasSafetyTips;
        this.safetyTips = safetyTips;
        this.categoryId = categoryId;
        this.contactName = contactName;
    }

    /**
     * A non-zero layout adds a fixed row at position 0 and shifts every message down by one, hence
     * the full refresh.
     */
    public void addHeader(int layoutResId) {
        headerLayout = layoutResId;
        notifyDataSetChanged();
    }

    public void setOnScrollToPositionListener(OnScrollToPositionListener listener) {
        scrollToPositionListener = listener;
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Whether the tips row exists changes the fixed row count and so every message position, which
     * is why the whole set is refreshed.
     */
    public void setSafetyTips(boolean hasSafetyTips, List<String> safetyTips, Integer categoryId) {
        this.hasSafetyTips = hasSafetyTips;
        this.safetyTips = safetyTips;
        this.categoryId = categoryId;
        notifyDataSetChanged();
    }

    /** The newest messages (a first page, a reload or the first ones of a new conversation). */
    public void addMessages(List<Message> newMessages) {
        for (Message message : newMessages) {
            merge(message);
        }
        // Sorting after the merge moves a replaced unsent copy into its timed place.
        Collections.sort(messages, BY_TIME);
        notifyDataSetChanged();
        scrollToBottom();
    }

    /** A page of older messages; the list stays at the message that was first before them. */
    public void addOlderMessages(List<Message> olderMessages) {
        // The list may grow only through added messages, so rows added = size after minus before.
        // For example, with header and tips (2 fixed rows), 10 messages before and 20 after, the
        // target is 2 + 20 - 10 = 12, where the old first message lands once the older ones sort
        // ahead of it.
        int before = messages.size();
        for (Message message : olderMessages) {
            merge(message);
        }
        Collections.sort(messages, BY_TIME);
        notifyDataSetChanged();
        if (scrollToPositionListener != null) {
            scrollToPositionListener.onScrollToPosition(getFixedRowCount() + messages.size() - before);
        }
    }

    public void addMessage(Message message) {
        merge(message);
        Collections.sort(messages, BY_TIME);
        notifyDataSetChanged();
        scrollToBottom();
    }

    /** A message typed before the conversation exists; it has no channel yet. */
    public void addLocalMessage(Message message) {
        // The message is appended without merge or sort, so after the add its row is the last
        // adapter position, getItemCount() - 1.
        messages.add(message);
        notifyItemInserted(getItemCount() - 1);
        scrollToBottom();
    }

    public void setMessageStatus(Message message, Message.RecipientStatus status) {
        // indexOf relies on Message.equals, so the caller's instance need not be the stored one. A
        // message not in the list is ignored.
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.get(index).setStatus(status);
            // The adapter position is the list index plus the fixed rows ahead of the messages.
            notifyItemChanged(getFixedRowCount() + index);
        }
    }

    /** The other party has seen the conversation up to the update's time. */
    public void applyConversationUpdate(UpdateConversation update) {
        try {
            // Math.max stops seenUntil from moving backwards when an older update arrives late. A
            // null or non-decimal time throws NumberFormatException and is caught below.
            seenUntil = Math.max(seenUntil, Long.parseLong(update.getLastSeenAt()));
            notifyDataSetChanged();
        } catch (NumberFormatException e) {
            // an update without a readable time marks nothing as seen
        }
    }

    public Message getFirstMessage() {
        return messages.isEmpty() ? null : messages.get(0);
    }

    public Message getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Replaces the same message (a status or server copy) or the not yet sent copy of it (same
     * text and sender, no time), else adds it.
     */
    private void merge(Message message) {
        for (int i = 0; i < messages.size(); i++) {
            Message old = messages.get(i);
            // Only an entry without a time can be a pending copy. Its channel may still be null,
            // so a local message stays matchable once the server copy carries the new channel. The
            // loop stops at the first match, so of two identical unsent texts only the first is
            // replaced.
            boolean unsentCopy = old.getTimestamp() == null && equal(old.getText(), message.getText())
                    && equal(old.getSenderId(), message.getSenderId())
                    && (old.getChannel() == null || equal(old.getChannel(), message.getChannel()));
            if (old.equals(message) || unsentCopy) {
                // A copy arriving without a status inherits the stored one, so a status set
                // earlier through setMessageStatus is kept.
                if (message.getStatus() == null) {
                    message.setStatus(old.getStatus());
                }
                messages.set(i, message);
                return;
            }
        }
        // With no match the message is appended; ordering is left to the caller's sort.
        messages.add(message);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void scrollToBottom() {
        if (scrollToBottomListener != null) {
            scrollToBottomListener.onScrollToBottom();
        }
    }

    /**
     * Returns 0, 1 or 2: the header counts when a layout is set, and the tips count only when
     * showsTips holds.
     */
    private int getFixedRowCount() {
        return (headerLayout != 0 ? 1 : 0) + (showsTips() ? 1 : 0);
    }

    private boolean showsTips() {
        return hasSafetyTips && safetyTips != null && !safetyTips.isEmpty();
    }

    @Override
    public int getItemCount() {
        return getFixedRowCount() + messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // When present, the header always takes position 0. Any other position below the fixed
        // count is the tips row. With both fixed rows, position 0 is the header, 1 the tips, and 2
        // onward the messages.
        if (headerLayout != 0 && position == 0) {
            return TYPE_HEADER;
        }
        return position < getFixedRowCount() ? TYPE_TIPS : TYPE_MESSAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(context).inflate(headerLayout, parent, false);
        } else {
            // Tips and message rows are built in code as a vertical LinearLayout of title (bold),
            // text and meta TextViews. onBindViewHolder reads these by child index 0, 1 and 2, so
            // their order must not change.
            int gap = context.getResources().getDimensionPixelSize(R.dimen.gap_8);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(2 * gap, gap, 2 * gap, gap);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < 3; i++) {
                row.addView(new TextView(context));
            }
            ((TextView) row.getChildAt(0)).setTypeface(Typeface.DEFAULT_BOLD);
            view = row;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            // The header's content comes entirely from its layout, so there is nothing to bind.
            return;
        }
        LinearLayout row = (LinearLayout) holder.itemView;
        TextView title = (TextView) row.getChildAt(0);
        TextView text = (TextView) row.getChildAt(1);
        TextView meta = (TextView) row.getChildAt(2);
        if (type == TYPE_TIPS) {
            row.setGravity(Gravity.START);
            row.setBackgroundColor(ContextCompat.getColor(context, R.color.linnen_grey));
            title.setText(R.string.stay_safe_actionbar_title);
            text.setText(StringHelper.bulletList(safetyTips,
                    context.getResources().getDimensionPixelSize(R.dimen.gap_8)));
            meta.setText(R.string.ad_detail_see_more);
            meta.setTextColor(ContextCompat.getColor(context, R.color.primary_link));
            meta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes -1 as the category when no category id was given.
                    context.startActivity(StaySafeActivity.createIntentForCategory(context,
                            categoryId != null ? categoryId : -1));
                }
            });
            return;
        }
        Message message = messages.get(position - getFixedRowCount());
        // A null sender, or any sender other than otherAccountId, binds as the user's own message
        // on the right.
        boolean theirs = otherAccountId != null && otherAccountId.equals(message.getSenderId());
        row.setGravity(theirs ? Gravity.START : Gravity.END);
        row.setBackgroundColor(ContextCompat.getColor(context, theirs ? R.color.pure_white : R.color.snow_slush));
        title.setVisibility(theirs && contactName != null ? View.VISIBLE : View.GONE);
        title.setText(contactName);
        text.setText(message.getText());
        meta.setOnClickListener(null);
        meta.setTextColor(ContextCompat.getColor(context, R.color.primary_grey));
        // Meta text is chosen in priority order. An own message with a time at or below seenUntil
        // shows seen. Otherwise a message with no time and a status other than SENT shows sending.
        // Anything else shows its short time, or an empty string. For example, with seenUntil
        // 1000, an own message at 900 shows seen, one at 1100 shows its time, and a SENT message
        // with no time shows nothing.
        if (!theirs && message.getTimestamp() != null && message.getTimestamp() <= seenUntil) {
            meta.setText(R.string.chat_message_seen);
        } else if (message.getStatus() != Message.RecipientStatus.SENT && message.getTimestamp() == null) {
            meta.setText(R.string.chat_message_sending);
        } else {
            meta.setText(message.getTimestamp() != null
                    ? DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(message.getTimestamp())) : "");
        }
    }
}
