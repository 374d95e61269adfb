package settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.drarato.R;

/**
 * The user's settings: the data saver (no ad or shop images), chat notifications and product
 * notifications. Each switch is written at once to the default shared preferences, where
 * AppLocale reads it.
 */
public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        bind(view.findViewById(R.id.settings_data_saver), preferences, "data_saver", false);
        bind(view.findViewById(R.id.settings_chat_notifications), preferences, "chat_notifications", true);
        bind(view.findViewById(R.id.settings_product_notifications), preferences, "product_notifications", true);
        return view;
    }

    private static void bind(CompoundButton setting, final SharedPreferences preferences, final String key,
                             boolean defaultValue) {
        setting.setChecked(preferences.getBoolean(key, defaultValue));
        setting.setOnCheckedChangeListener((button, checked) -> preferences.edit().putBoolean(key, checked).apply());
    }
}
