package textcase;

/**
 * The app's own upper casing: the first letter of each word is upper-cased, the rest of the text
 * is kept as it is ("used cars for sale" gives "Used Cars For Sale").
 */
public final class CustomCase {

    private CustomCase() {
    }

    public static String apply(String text) {
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
