/*
 * Shows the account screen, built again on each onResume from SessionManager. Signed out, it shows
 * the sign-in button and a title, taken from the arguments or the default. Signed in, it shows the
 * profile name, the login e-mail and a menu of rows, each built by addRow. Log out signs out and
 * rebuilds the screen at once. setLoading swaps the content for the loading view; no code in this
 * class calls it.
 */
package se.bratato.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseFragment;

import com.drarato.R;

import session.SessionManager;

import se.bratato.activity.RegisterActivity;
import se.bratato.activity.account.FavoriteAdsActivity;
import se.bratato.activity.account.MyAdsActivity;
import se.bratato.activity.account.MyMembershipActivity;
import se.bratato.activity.myresume.MyResumeActivity;

import util.ViewUtils;

/**
 * The My account section. Signed out: a title (by default "My account", or the one given) and
 * Sign in. Signed in: the account's name and e-mail, and the rows My ads, Favourites, My
 * membership, My resume, Settings and Log out. It shows the signed-in state again whenever it
 * comes back (after signing in, for example). While loading (an account confirmation) only a
 * spinner shows.
 */
public class AccountFragment extends BaseFragment {

    private static final String ARG_TITLE = "title";

    private View content;
    private View loading;
    private TextView title;
    private TextView email;
    private View signIn;
    private ViewGroup menu;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    public static AccountFragment newInstanceWithTitle(String title) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        content = view.findViewById(R.id.account_content);
        loading = view.findViewById(R.id.account_loading);
        title = view.findViewById(R.id.account_title);
        email = view.findViewById(R.id.account_email);
        signIn = view.findViewById(R.id.account_sign_in);
        menu = view.findViewById(R.id.account_menu);
        signIn.setOnClickListener(v -> startActivity(RegisterActivity.createIntent(requireContext())));
        // The activity's title is always the default, even when a title argument is given; that
        // argument only affects the in-page title.
        requireActivity().setTitle(R.string.my_account_title);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up a sign-in made in RegisterActivity when the user
        // comes back.
        showAccount();
    }

    /**
     * Needs onCreateView to have run, since both views are found there.
     */
    public void setLoading(boolean isLoading) {
        ViewUtils.setVisible(loading, isLoading);
        ViewUtils.setVisible(content, !isLoading);
    }

    private void showAccount() {
        SessionManager session = SessionManager.INSTANCE;
        boolean loggedIn = session.isLoggedIn();
        // Removing the old rows first keeps repeated calls, on resume or after logout, from
        // stacking duplicate rows.
        menu.removeAllViews();
        ViewUtils.setVisible(signIn, !loggedIn);
        ViewUtils.setVisible(email, loggedIn);
        if (!loggedIn) {
            // The given title is used only while signed out; signed in, the title shows the
            // profile name.
            String givenTitle = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
            title.setText(givenTitle != null ? givenTitle : getString(R.string.my_account_title));
            return;
        }
        // A missing profile or login leaves the text empty rather than failing.
        title.setText(session.getProfile() != null ? session.getProfile().getName() : "");
        email.setText(session.getLogin() != null ? session.getLogin().getEmail() : "");
        addRow(R.string.my_account_my_ads, MyAdsActivity.newIntent(requireContext()));
        addRow(R.string.favorites_actionbar_title, FavoriteAdsActivity.createIntent(requireContext()));
        addRow(R.string.my_subscriptions_actionbar_title, MyMembershipActivity.newIntent(requireContext()));
        addRow(R.string.my_account_my_resume, MyResumeActivity.newIntent(requireContext()));
        addRow(R.string.settings_actionbar_title, SettingsActivity.createIntent(requireContext()));
        // Log out gets no intent, so addRow adds no click; its click is set just below instead.
        TextView logout = addRow(R.string.my_account_log_out, null);
        logout.setOnClickListener(v -> {
            // The screen is rebuilt right away so the signed-out state shows without waiting for
            // the next resume.
            session.logout();
            showAccount();
        });
    }

    /**
     * Inflates with menu as parent only for layout params, then adds the row itself; the row is
     * returned so a caller can attach its own click.
     */
    private TextView addRow(int text, final Intent intent) {
        TextView row = (TextView) LayoutInflater.from(requireContext())
                .inflate(android.R.layout.simple_list_item_1, menu, false);
        row.setText(text);
        if (intent != null) {
            row.setOnClickListener(v -> startActivity(intent));
        }
        menu.addView(row);
        return row;
    }
}
