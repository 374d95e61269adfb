/*
 * Shows the signed-in user's conversations in a ListView whose ArrayAdapter wraps the
 * conversations list, with pull to refresh. load() runs on every onResume and on each refresh
 * gesture. Signed out, it clears the list and shows the sign-in prompt. Signed in, it fetches the
 * conversations and replaces the list with them. At most one request is held, and it is disposed
 * before a new load and in onPause, so a response cannot update a paused screen.
 */
package se.bratato.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseFragment;

import chat.ChatRepository;

import com.drarato.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import session.SessionManager;

import se.bratato.activity.RegisterActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.chat.response.Conversation;
import se.bratato.json.JsonMapper;

import util.ViewUtils;

/**
 * The Chat section: the signed-in user's conversations (GET /chat/conversations), each row the
 * ad's title and the other side's name; a tap opens the conversation. Signed out, it asks to sign
 * in. The list loads again whenever the section comes back and on pull to refresh.
 */
public class ConversationListFragment extends BaseFragment {

    /**
     * This list instance is handed to the ArrayAdapter and only changed in place, followed by
     * notifyDataSetChanged, so the adapter always sees the current contents.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    private ArrayAdapter<Conversation> adapter;
    private SwipeRefreshLayout refresh;
    private View empty;
    private TextView emptyText;
    private View signIn;
    /**
     * The pending load, if any; disposing it drops both its success and error callbacks.
     */
    private Disposable request;

    public static ConversationListFragment newInstance() {
        return new ConversationListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversations, container, false);
        refresh = view.findViewById(R.id.conversations_refresh);
        empty = view.findViewById(R.id.conversations_empty);
        emptyText = view.findViewById(R.id.conversations_empty_text);
        signIn = view.findViewById(R.id.conversations_sign_in);
        signIn.setOnClickListener(v -> startActivity(RegisterActivity.createIntent(requireContext())));
        adapter = new ArrayAdapter<Conversation>(requireContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 with the item's toString, so both lines are
                // overwritten: the ad title (empty without metadata) and the contact name.
                View row = super.getView(position, convertView, parent);
                Conversation conversation = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(
                        conversation.getMetadata() != null ? conversation.getMetadata().getAdTitle() : "");
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        ChatRepository.INSTANCE.getContactName(conversation));
                return row;
            }
        };
        ListView list = view.findViewById(R.id.conversations_list);
        list.setAdapter(adapter);
        // The row position indexes the same list the adapter shows. The conversation travels as
        // JSON written by JsonMapper with the API's Gson.
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(
                MessagesActivity.createConversationIntent(requireContext(), JsonMapper.toJson(conversations.get(position)))));
        refresh.setOnRefreshListener(this::load);
        requireActivity().setTitle(R.string.conversations_actionbar_title_swap);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // Cancelling the earlier load keeps two responses from writing into the list one after the
        // other.
        if (request != null) {
            request.dispose();
        }
        boolean loggedIn = SessionManager.INSTANCE.isLoggedIn();
        ViewUtils.setVisible(signIn, !loggedIn);
        // Signed out, nothing is requested. The spinner is stopped in case a pull gesture started
        // it.
        if (!loggedIn) {
            conversations.clear();
            adapter.notifyDataSetChanged();
            emptyText.setText(R.string.sign_in_conversations_login_text);
            ViewUtils.setVisible(empty, true);
            refresh.setRefreshing(false);
            return;
        }
        refresh.setRefreshing(true);
        // Success replaces the list wholesale, and a null conversations field counts as empty. The
        // empty text is set again because the signed-out path may have changed it.
        request = ApiWrapper.getAllConversations(null).subscribe(getConversations -> {
            conversations.clear();
            if (getConversations.getConversations() != null) {
                conversations.addAll(getConversations.getConversations());
            }
            adapter.notifyDataSetChanged();
            emptyText.setText(R.string.conversations_empty);
            ViewUtils.setVisible(empty, conversations.isEmpty());
            refresh.setRefreshing(false);
        }, new ErrorHandler() {
            @Override
            protected void onCode(int code) {
                refresh.setRefreshing(false);
                super.onCode(code);
            }
        });
    }

    @Override
    public void onPause() {
        // Disposing here is safe to undo, because onResume starts a fresh load.
        if (request != null) {
            request.dispose();
        }
        super.onPause();
    }
}
