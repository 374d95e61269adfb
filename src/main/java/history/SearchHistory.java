package history;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The terms the user searched for, newest first, kept in shared preferences. A term saved again
 * moves to the front; terms that differ only in case count as the same term.
 */
public class SearchHistory {
    private static final String KEY_TERMS = "terms";
    private static final int MAX_TERMS = 50;

    private final SharedPreferences preferences;

    public SearchHistory(Context context) {
        preferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    private List<String> load() {
        List<String> terms = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY_TERMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                terms.add(array.getString(i));
            }
        } catch (JSONException e) {
            // An unreadable history reads as empty.
        }
        return terms;
    }

    /**
     * Up to limit stored terms starting with prefix (ignoring case), newest first. The list is
     * the caller's own to change.
     */
    public List<String> find(String prefix, int limit) {
        String start = prefix.toLowerCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        for (String term : load()) {
            if (found.size() < limit && term.toLowerCase(Locale.ROOT).startsWith(start)) {
                found.add(term);
            }
        }
        return found;
    }

    public void save(String term) {
        List<String> terms = load();
        for (int i = terms.size() - 1; i >= 0; i--) {
            if (terms.get(i).equalsIgnoreCase(term)) {
                terms.remove(i);
            }
        }
        terms.add(0, term);
        JSONArray array = new JSONArray(terms.subList(0, Math.min(terms.size(), MAX_TERMS)));
        preferences.edit().putString(KEY_TERMS, array.toString()).apply();
    }

    public void clear() {
        preferences.edit().remove(KEY_TERMS).apply();
    }
}
