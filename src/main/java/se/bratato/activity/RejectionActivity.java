/*
 * Shows why an ad was rejected and leads on to editing it. The ad travels as JSON in the intent.
 * When it has no rejection details, the screen closes itself and opens the editor at once.
 */
package se.bratato.activity;

import helpers.RejectionPanels;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.drarato.R;

import category.CategoryRepository;

import org.apache.commons.lang3.StringUtils;

import se.bratato.activity.postedit.PostEditAdActivity;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import se.bratato.mvvm.view.activity.PostAdV2Activity;

public class RejectionActivity extends BaseActivity {

    /**
     * Serializes the whole ad to JSON under EXTRA_SIMPLE_AD, which onCreate parses back.
     */
    public static Intent createIntent(Context context, SimpleAd simpleAd) {
        Intent intent = new Intent(context, RejectionActivity.class);
        final String json = JsonMapper.toJson(simpleAd);
        intent.putExtra(EXTRA_SIMPLE_AD, json);

        return intent;
    }

    private static final String EXTRA_SIMPLE_AD = "EXTRA_SIMPLE_AD";

    private SimpleAd simpleAd;

    /**
     * Finishes first so this screen is not left behind the editor. Categories whose repository
     * entry supports post-ad V2 open the V2 editor and the rest open the older edit activity; both
     * receive the ad id.
     */
    private void startEditFlow() {
        finish();

        // show post ad V1 or V2 depending on category type
        if (CategoryRepository.INSTANCE.getCategory(simpleAd.getCategory().getId()).supportsPostAdV2()) {
            startActivity(PostAdV2Activity.createEditIntent(getActivity(), simpleAd.getId()));
        } else {
            startActivity(PostEditAdActivity.createEditIntent(this, simpleAd.getId()));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.rejection_screen_title);
        setContentView(R.layout.activity_rejection);

        simpleAd = JsonMapper.fromJson(getIntent().getStringExtra(EXTRA_SIMPLE_AD), SimpleAd.class);
        // Because && binds tighter than ||, the editor opens at once when there is no rejection,
        // or when it has no reasons and only blank other text. Example: with no reasons but
        // non-blank other text, the panel is shown.
        if (simpleAd.getRejection() == null
                || simpleAd.getRejection().getReasons().isEmpty() && StringUtils.isBlank(simpleAd.getRejection().getOther())) {
            startEditFlow();
        } else {
            RejectionPanels.populate(this, (LinearLayout) findViewById(R.id.activity_rejection_panel), simpleAd.getRejection());
            findViewById(R.id.activity_rejection_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEditFlow();
                }
            });
        }
    }
}
