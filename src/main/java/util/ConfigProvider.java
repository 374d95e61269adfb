/*
 * Keeps the app's built-in configuration as a process-wide singleton that hands out a fixed chain
 * of holders: Config, then Search, then PopularSearches. Each holder is created once along with
 * its owner, so every call returns the same instance. Only PopularSearches does any work: load
 * walks a compiled XML resource with a pull parser. Each search start tag becomes an entry, with
 * the id attribute as an Integer key and the element's trimmed text as the value.
 */
package util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's built-in configuration. Today it holds where the popular search terms come from: an
 * XML resource of {@code <search id="1">term</search>} elements.
 */
public final class ConfigProvider {
    private static final ConfigProvider INSTANCE = new ConfigProvider();

    private final Config config = new Config();

    private ConfigProvider() {
    }

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {
        private final Search search = new Search();

        public Search getSearch() {
            return search;
        }
    }

    public static final class Search {
        private final PopularSearches popularSearches = new PopularSearches();

        public PopularSearches getPopularSearches() {
            return popularSearches;
        }
    }

    public static final class PopularSearches {

        /** The terms by id, in the order of the file. */
        public Map<Integer, String> load(Context context, int xmlResId) throws IOException, XmlPullParserException {
            Map<Integer, String> searches = new LinkedHashMap<>();
            XmlResourceParser parser = context.getResources().getXml(xmlResId);
            try {
                // The loop starts from the parser's current event and advances with next until
                // END_DOCUMENT, so a resource with no search tags gives an empty map.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "search".equals(parser.getName())) {
                        // A missing or non-numeric id makes parseInt throw NumberFormatException,
                        // which leaves load uncaught.
                        int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                        // nextText leaves the parser on the matching END_TAG. A repeated id
                        // replaces the earlier term but keeps the position where that id first
                        // appeared.
                        searches.put(id, parser.nextText().trim());
                    }
                }
            } finally {
                // Closing in finally releases the parser even when parsing throws.
                parser.close();
            }
            return searches;
        }
    }
}
