/*
 * Builds a form in code: a multi-line text field and a send button stacked in a padded vertical
 * LinearLayout. Tapping send checks that the trimmed text is not empty, disables the button and
 * posts the text with ApiWrapper.suggestShop for the shop id read from the arguments. On success
 * it shows a yellow toast and finishes the host activity. On an error code the button is enabled
 * again for another try.
 */
package suggestion;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drarato.R;

import io.reactivex.functions.Action;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.SuggestMessage;
import se.bratato.api.models.request.SuggestShop;
import toast.Toast2;
import toast.ToastColor;

/**
 * A text box for telling the site what is wrong or missing in a shop's information. Sending posts
 * the text and closes the screen once it is accepted. The shop id is kept in the arguments, so the
 * fragment survives being recreated.
 */
public class ShopSuggestionFragment extends Fragment {

    /**
     * Lets the framework recreate the fragment; the arguments it restores supply shop_id.
     */
    public ShopSuggestionFragment() {
    }

    public ShopSuggestionFragment(String shopId) {
        Bundle args = new Bundle();
        args.putString("shop_id", shopId);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment built with the no-argument constructor and given no arguments makes
        // requireArguments throw here.
        final String shopId = requireArguments().getString("shop_id");
        int gap = getResources().getDimensionPixelSize(R.dimen.gap_16);
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(gap, gap, gap, gap);
        final EditText message = new EditText(requireContext());
        // The ids let the views' state, such as the typed text, be saved and restored with the
        // fragment.
        message.setId(R.id.shop_suggestion_message);
        message.setHint(R.string.shop_suggestion_hint);
        message.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        message.setMinLines(4);
        content.addView(message);
        final Button send = new Button(requireContext());
        send.setId(R.id.shop_suggestion_send);
        send.setText(R.string.suggest_changes);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = message.getText().toString().trim();
                // Text that is only white space counts as empty: nothing is sent and the
                // incorrect-information toast shows instead.
                if (text.isEmpty()) {
                    new Toast2(requireContext()).show(R.string.default_notification_incorrect_information);
                    return;
                }
                // Disabled while the request runs, so a second tap cannot post the same suggestion
                // twice.
                send.setEnabled(false);
                ApiWrapper.suggestShop(shopId, new SuggestShop(new SuggestMessage(text))).subscribe(new Action() {
                    @Override
                    public void run() {
                        // The response may arrive after the fragment has left its activity; in
                        // that case nothing is shown or finished.
                        if (getActivity() != null) {
                            new Toast2(getActivity(), ToastColor.YELLOW).show(R.string.shop_suggestion_sent);
                            getActivity().finish();
                        }
                    }
                }, new ErrorHandler() {
                    @Override
                    protected void onCode(int code) {
                        // The error handler's own handling runs first, then the button is enabled
                        // again so the user can retry.
                        super.onCode(code);
                        send.setEnabled(true);
                    }
                });
            }
        });
        content.addView(send);
        return content;
    }
}
