package formatting;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.List;
import java.util.Locale;

/**
 * Text shaping for display: capitals, bulleted lists and indented paragraphs.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * The text with the characters from start to end (exclusive) in upper case; (0, 1) capitalizes
     * the first letter.
     */
    public static String capitalize(String text, int start, int end) {
        if (text == null || text.length() < end) {
            return text;
        }
        return text.substring(0, start) + text.substring(start, end).toUpperCase(Locale.getDefault()) + text.substring(end);
    }

    /**
     * One bulleted line per item, the bullet gap in pixels.
     */
    public static CharSequence bulletList(List<String> items, int gap) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < items.size(); i++) {
            int start = builder.length();
            builder.append(items.get(i));
            builder.setSpan(new BulletSpan(gap), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (i < items.size() - 1) {
                builder.append('\n');
            }
        }
        return builder;
    }

    /**
     * The text with its first line indented by first and the other lines by rest (pixels).
     */
    public static CharSequence indent(int first, int rest, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new LeadingMarginSpan.Standard(first, rest), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }
}
