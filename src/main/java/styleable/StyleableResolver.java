package styleable;

import java.lang.reflect.Field;

/**
 * Looks up the platform's own attribute arrays and indices by name ("TextView",
 * "TextView_textSize"), which the public android.R does not export.
 */
public final class StyleableResolver {

    private static Class<?> styleables;

    private StyleableResolver() {
    }

    private static Object get(String name) {
        try {
            if (styleables == null) {
                styleables = Class.forName("com.android.internal.R$styleable");
            }
            Field field = styleables.getField(name);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No platform styleable " + name, e);
        }
    }

    /** The attribute array, for obtainStyledAttributes. */
    public static int[] getStyleableArray(String name) {
        return (int[]) get(name);
    }

    /** The index of an attribute in its array, as TypedArray.getIndex returns it. */
    public static int getStyleableIndex(String name) {
        return (Integer) get(name);
    }
}
