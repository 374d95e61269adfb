package z7;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Facts about this installation that go out with every API request.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * A random id made on first use and kept for the life of the installation (the
     * Application-Identifier header), so the API can tell installations apart without any
     * hardware id.
     */
    public static synchronized String getAppIdentifier(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String id = preferences.getString("app_identifier", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("app_identifier", id).apply();
        }
        return id;
    }
}
