/*
 * Shows a debug information screen that only inflates activity_debug_info, with no title, tracking
 * or handlers; createIntent builds an intent with no extras.
 */
package se.bratato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarato.R;

public class DebugInfoActivity extends BaseActivity {

    public static Intent createIntent(final Context context) {
        return new Intent(context, DebugInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_info);
    }
}
