package i9;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The search results layout the user chose, per category id (the key of a LayoutType, such as
 * "gallery"). A category without a choice reads as null, so its default layout applies.
 */
public final class LayoutPreferences {
    public static final LayoutPreferences INSTANCE = new LayoutPreferences();

    private LayoutPreferences() {
    }

    private SharedPreferences preferences() {
        return AppLocale.INSTANCE.getContext().getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
    }

    public String getLayout(String categoryId) {
        return preferences().getString(categoryId, null);
    }

    public void setLayout(String categoryId, String layout) {
        preferences().edit().putString(categoryId, layout).apply();
    }
}
