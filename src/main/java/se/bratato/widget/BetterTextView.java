/*
 * A TextView that installs itself as its own transformation method, so the text it displays is
 * upper-cased (by locale or by CustomCase) and given whole-text underline, strikethrough or
 * superscript spans chosen by XML attributes. When autoSize is on, onMeasure first restores
 * maxTextSize and then fitTextSize binary-searches a smaller size that fits the width, setting it
 * through super.setTextSize so the override does not overwrite maxTextSize. Every other
 * setTextSize call, including those from TextAppearanceHelper, moves maxTextSize. The class also
 * loads asset typefaces into a static cache shared by all instances, can fill Phrase placeholders
 * from string resources in setText, and drops clicks that come too close together. On versions
 * below R, the constructors and setTextAppearance run TextAppearanceHelper to apply View, TextView
 * and TextAppearance attributes.
 */
package se.bratato.widget;

import cache.CacheMap;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.text.style.StrikethroughSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.squareup.phrase.Phrase;
import com.drarato.R;

import java.util.Locale;
import java.util.Map;

import styleable.StyleableAttrs;
import drawables.DrawableLoader;
import styleable.StyleableResolver;
import textcase.CustomCase;

/**
 * TextView that applies custom transformations in code, such as underline, strikethrough, and allCaps
 */
public class BetterTextView extends AppCompatTextView implements TransformationMethod {

    /**
     * A global in-memory cache for typefaces.
     */
    protected static final Map<String, Typeface> typefaceCache = new CacheMap<>();
    /**
     * SystemClock.elapsedRealtime() of the last click that was passed on. It starts at 0, and
     * rejected clicks do not update it.
     */
    private long lastClickTime;
    /**
     * The maximum allowed text size for this TextView.
     */
    private float maxTextSize;
    /**
     * Helper instance for text measurements.
     */
    private Paint measurePaint;
    /**
     * Set to uppercase all characters in the TextView.
     */
    protected boolean allCaps = false;
    /**
     * Whether the TextView should use custom upper case
     */
    protected boolean useCustomCase = false;
    /**
     * Set to shrink the text so that it fits the width of the TextView
     */
    protected boolean autoSize = false;
    /**
     * Whole-text span effects, decoded from the bit flags in initAttributes and applied in
     * getTransformation.
     */
    protected boolean underlined = false;
    protected boolean strikethrough = false;
    protected boolean superscript = false;
    /**
     * When true, setText runs the text through Phrase. It is read in initAttributes after the
     * superclass constructor has returned, so any text set during that constructor is still
     * treated as false.
     */
    private boolean usePhrase;

    /**
     * Below API R the helper applies style attributes first, and initAttributes runs after it.
     * maxTextSize is therefore taken from the size after the helper's setTextSize call.
     */
    public BetterTextView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            TextAppearanceHelper.applyStyleAttributes(this, null, 0);
        }
        initAttributes(null, 0);
    }

    public BetterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            TextAppearanceHelper.applyStyleAttributes(this, attrs, 0);
        }
        initAttributes(attrs, 0);
    }

    /**
     * Loads and caches the typeface for the specified asset.
     */
    public static Typeface loadTypeface(Context context, String asset) {
        // A null path gives null without touching the cache.
        if (asset == null) {
            return null;
        }

        Typeface tf = typefaceCache.get(asset);

        // Only a successful load is stored, so an asset that throws is printed, gives null, and is
        // tried again on the next call. A hit skips createFromAsset, and all instances share the
        // same Typeface object.
        if (tf == null && !typefaceCache.containsKey(asset)) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), asset);
                typefaceCache.put(asset, tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tf;
    }

    /**
     * Reads attributes from the {@link AttributeSet}.
     */
    private void initAttributes(final AttributeSet attrs, final int defStyle) {
        if (attrs != null) {
            // defStyle is passed as the default style resource. Both constructors pass 0, so
            // values come only from attrs and the theme.
            final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.BetterTextView, 0, defStyle);

            allCaps = a.getBoolean(2, allCaps);
            useCustomCase = a.getBoolean(4, useCustomCase);
            autoSize = a.getBoolean(3, autoSize);

            Drawable drawableLeft;
            Drawable drawableTop;
            Drawable drawableRight;
            Drawable drawableBottom;

            // From Lollipop on, TypedArray.getDrawable resolves the drawable directly. Below that,
            // each resource id is read with -1 meaning absent and is loaded through
            // DrawableLoader. Index 6 fills left, 8 top, 7 right and 5 bottom.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableLeft = a.getDrawable(6);
                drawableTop = a.getDrawable(8);
                drawableRight = a.getDrawable(7);
                drawableBottom = a.getDrawable(5);
            } else {
                drawableLeft = a.getResourceId(6, -1) != -1 ?
                        DrawableLoader.getDrawable(getContext(), a.getResourceId(6, 0)) :
                        null;
                drawableTop = a.getResourceId(8, -1) != -1 ?
                        DrawableLoader.getDrawable(getContext(), a.getResourceId(8, 0)) :
                        null;
                drawableRight = a.getResourceId(7, -1) != -1 ?
                        DrawableLoader.getDrawable(getContext(), a.getResourceId(7, 0)) :
                        null;
                drawableBottom = a.getResourceId(5, -1) != -1 ?
                        DrawableLoader.getDrawable(getContext(), a.getResourceId(5, 0)) :
                        null;
            }

            // Setting is skipped when none of the four is given, so compound drawables the
            // superclass already set are not cleared.
            if (drawableLeft != null || drawableTop != null || drawableRight != null || drawableBottom != null) {
                setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
            }

            // Bit flags: 1 = underline, 2 = strikethrough, 4 = superscript
            int effects = a.getInt(0, 0);

            // Example: a value of 5 (binary 101) sets underlined and superscript but not
            // strikethrough. A negative value leaves all three flags at their current values.
            if (effects >= 0) {
                underlined = (effects & 1) == 1;
                strikethrough = ((effects >> 1) & 1) == 1;
                superscript = ((effects >> 2) & 1) == 1;
            }

            // The path has to be read before a.recycle(), because the TypedArray must not be used
            // after it is recycled.
            String typefacePath = a.getString(1);

            usePhrase = a.getBoolean(9, false);

            a.recycle();
            if (typefacePath != null) {
                setTypeface(loadTypeface(getContext(), typefacePath));
            }
        }

        // This runs even without attrs, so every instance shows its text through
        // getTransformation.
        setTransformationMethod(this);

        // measurePaint copies the paint so fitTextSize can try sizes without changing the drawn
        // text. maxTextSize starts as the size after all XML and helper styling.
        measurePaint = new TextPaint();
        measurePaint.set(getPaint());
        maxTextSize = getTextSize();
    }

    /**
     * Prevents consecutive clicks on buttons
     */
    private void performSafeClick(SafeClickListener clickListener, View view) {
        // Example: with an accepted click at 1000 ms, a click at 1500 ms is dropped (500 < 800)
        // and a click at 1900 ms is passed on (900 >= 800).
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        clickListener.onSafeClick(view);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        // The transformation does not depend on focus.
    }

    /**
     * Finds the largest text size between getMinTextSize() and getMaxTextSize() at which the text
     * fits widthLimit minus padding and side drawables. It applies that size in pixels and returns
     * it. A width of 0 or less, as before layout, returns the maximum without applying any size.
     */
    private float fitTextSize(final String text, final int widthLimit) {
        if (widthLimit <= 0) {
            return getMaxTextSize();
        }

        // Only the left (0) and right (2) compound drawables take horizontal space. Each one
        // counts its minimum width plus one drawable padding.
        int drawableWidth = 0;
        final Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            if (drawables[0] != null) {
                drawableWidth += drawables[0].getMinimumWidth();
                drawableWidth += getCompoundDrawablePadding();
            }
            if (drawables[2] != null) {
                drawableWidth += drawables[2].getMinimumWidth();
                drawableWidth += getCompoundDrawablePadding();
            }
        }

        // Use the current attributes during the measurement
        int availableWidth = widthLimit - getPaddingLeft() - getPaddingRight() - drawableWidth;
        // If availableWidth is zero or negative, every middle value is too wide, and the search
        // ends near the minimum of 2.
        float high = getMaxTextSize(), low = getMinTextSize();

        measurePaint.set(getPaint());

        // Test once with the maximum text size possible.
        measurePaint.setTextSize(high);
        float width = measurePaint.measureText(text);
        // When the text fits at the maximum size, high stays at the maximum and no search is made.
        if (width <= availableWidth) {
            // The text fits well without needing to be scaled
        } else {
            // Binary search for the largest text size that fits the width of this TextView
            while (high - low > 0.5f) {
                final float middle = (low + high) / 2f;
                measurePaint.setTextSize(middle);
                width = measurePaint.measureText(text);
                if (width >= availableWidth) {
                    high = middle;  // Middle value is too big
                } else {
                    low = middle;   // Middle value is too small
                }
            }

            // low is the last size measured narrower than the available width (or the minimum, 2),
            // so that size is the one applied.
            high = low;
        }

        // Past the setTextSize override, so maxTextSize stays the size the text may grow back to.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
        // onMeasure compares this value with getMaxTextSize() to decide whether a second
        // measurement is needed.
        return high;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * A fixed 2 px floor, and the lower bound of the binary search in fitTextSize.
     */
    public float getMinTextSize() {
        // Smallest text size used when shrinking the text to fit.
        return 2f;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (source == null) {
            return null;
        }
        // The locale comes from the resource configuration, so upper-casing follows the app's
        // configured language rules.
        final Locale locale = getContext().getResources().getConfiguration().locale;
        // allCaps takes precedence: when both flags are set, CustomCase is not applied.
        if (allCaps) {
            source = source.toString().toUpperCase(locale);
        } else if (useCustomCase) {
            source = CustomCase.apply(source.toString());
        }
        // The spans are added after any case change, because toUpperCase and CustomCase work on
        // strings and would drop them. Each span covers the whole text. With no effect flag set,
        // the possibly re-cased source is returned as it is.
        if (underlined || strikethrough || superscript) {
            // This must always occur last in order for it to keep the spans.
            final Spannable spannableText = new SpannableString(source);
            if (underlined) {
                spannableText.setSpan(new UnderlineSpan(), 0, source.length(), 0);
            }
            if (strikethrough) {
                spannableText.setSpan(new StrikethroughSpan(), 0, source.length(), 0);
            }
            if (superscript) {
                spannableText.setSpan(new SuperscriptSpan(), 0, source.length(), 0);
            }
            source = spannableText;
        }
        return source;
    }

    @Override
    public boolean isAllCaps() {
        return allCaps;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Edit mode (the layout preview) skips both the size reset and the fitting.
        if (!isInEditMode()) {
            // The default text size of the current view might have been reduced by onTextChanged()
            // Must reset the default text size before any measurement is made.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this.maxTextSize);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (isAutoSize()) {
                // If the text is scaled down, the actual width of this TextView should also be resized.
                int actualWidth = View.MeasureSpec.getSize(widthMeasureSpec);

                // The transformed text is measured, so upper-casing and custom case are counted
                // when fitting.
                float textSize = fitTextSize(getTransformation(getText().toString(), this).toString(), actualWidth);
                // A second pass is made only when the text shrank, so its height matches the
                // smaller size.
                if (textSize < getMaxTextSize()) {
                    // Run one more measurement since the text size has shrunk
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // The width is forced to the spec size so the view does not shrink to hug the
                    // smaller text.
                    setMeasuredDimension(actualWidth, getMeasuredHeight());
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        if (isAutoSize()) {
            // A refit happens only on a width change, since height alone does not affect fitting.
            if (width != oldwidth && !isInEditMode()) {
                fitTextSize(getTransformation(getText().toString(), this).toString(), width);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // getWidth() is 0 before the first layout, so fitTextSize then returns the maximum without
        // resizing. onMeasure fits the text later.
        if (isAutoSize() && !isInEditMode()) {
            String shownText = text.toString();
            shownText = getTransformation(shownText, this).toString();
            fitTextSize(shownText, getWidth());
        }
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        // Only the flag is stored and super is not called, so this view stays its own
        // transformation method and applies the upper-casing itself. TextAppearanceHelper's
        // textAllCaps also arrives here.
        this.allCaps = allCaps;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    /**
     * Replaces the original OnClickListener with a new safe click performing listener
     *
     * @param clickListener a click listener
     */
    public void setOnSafeClickListener(final SafeClickListener clickListener) {
        // This replaces any OnClickListener already set on the view.
        setOnClickListener(view -> performSafeClick(clickListener, view));
    }

    /**
     * Calls Phrase formatting on the text if phrases are allowed from attributes
     *
     * @param text   the text
     * @param type   type
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Phrase fills {key} placeholders in the text. putOptional lets a text omit any of these
        // six keys. Each resource string is looked up on every setText call.
        if (usePhrase) {
            Phrase phrase = Phrase.from(text);
            Resources resources = getResources();
            phrase.putOptional("market", resources.getString(R.string.market));
            phrase.putOptional("market_delivers", resources.getString(R.string.market_delivers));
            phrase.putOptional("country", resources.getString(R.string.market_country));
            phrase.putOptional("app_name", resources.getString(R.string.app_name));
            phrase.putOptional("support_phone", resources.getString(R.string.support_phone));
            phrase.putOptional("support_email", resources.getString(R.string.support_email));
            super.setText(phrase.format(), type);
        } else {
            super.setText(text, type);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // In edit mode only the superclass handles the appearance.
        if (!isInEditMode()) {
            TextAppearanceHelper.applyTextAppearanceStyle(this, resid);
        }

        // The superclass applies the appearance after the helper, so where both set a value, the
        // superclass's value is the last one written.
        super.setTextAppearance(context, resid);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // fitTextSize calls super.setTextSize to skip this override. All other size changes go
        // through here, and each one becomes the size onMeasure restores.
        super.setTextSize(unit, size);
        // Every size change but a fit by fitTextSize, including one made by the helper, becomes
        // the new maximum.
        setMaxTextSize(getTextSize());
    }

    /**
     * Called through performSafeClick, so it only fires for clicks at least 800 ms after the last
     * one that was passed on.
     */
    public interface SafeClickListener {
        /**
         * Implement this method as you would for an OnClickListener
         */
        void onSafeClick(View v);
    }

    /**
     * Helper class that reads text appearance attributes and applies them to a TextView.
     */
    public static final class TextAppearanceHelper {

        /**
         * Applies TextAppearance style first, then value XML attributes.
         */
        public static void applyTextAppearance(TextView textView, TypedArray viewAttributes, TypedArray textAttributes) {
            // Resolves the style named by the textAppearance attribute, then applies it together
            // with the view and text attributes. Values in textAttributes override the appearance
            // because applyAttributes reads them later.
            TypedArray appearance = null;

            // -1 means no textAppearance was given. Only then is no appearance array obtained.
            int textAppearanceId = textAttributes.getResourceId(StyleableResolver.getStyleableIndex("TextView_textAppearance"), -1);
            if (textAppearanceId != -1) {
                appearance = textView.getContext().obtainStyledAttributes(textAppearanceId,
                        StyleableResolver.getStyleableArray("TextAppearance"));
            }
            // appearance may be null here, and applyAttributes then skips the appearance loop.
            applyAttributes(textView, viewAttributes, textAttributes, appearance);

            if (appearance != null) {
                appearance.recycle();
            }
        }

        /**
         * Collects values first from the appearance, then from the text attributes (which
         * overwrite them), then the view flags, and applies them to textView at the end. Gravity,
         * textScaleX, enabled, allCaps and text are instead set as soon as they are read.
         */
        public static void applyAttributes(TextView textView, TypedArray viewAttributes, TypedArray textAttributes, TypedArray appearanceAttributes) {
            boolean focusable = textView.isFocusable();
            boolean clickable = textView.isClickable();
            boolean longClickable = textView.isLongClickable();
            int typefaceIndex = -1;
            // A size in pixels, used when neither attribute array gives textSize. It is still
            // applied whenever either array is present.
            int textSize = 15;
            int highlightColor = 0;
            ColorStateList textColor = null;
            ColorStateList hintColor = null;
            ColorStateList linkColor = null;
            int styleIndex = -1;
            float shadowDx = 0;
            float shadowDy = 0;
            float shadowRadius = 0;
            int shadowColor = 0;
            int lineSpacingExtra = 0;
            float lineSpacingMultiplier = 1;

            if (appearanceAttributes != null) {

                final int appearanceCount = appearanceAttributes.getIndexCount();

                for (int i = 0; i < appearanceCount; ++i) {
                    int attr = appearanceAttributes.getIndex(i);

                    if (attr == StyleableResolver.getStyleableIndex("TextAppearance_textColorHighlight")) {
                        highlightColor = appearanceAttributes.getColor(attr, highlightColor);
                    } else if (attr == StyleableResolver.getStyleableIndex("TextAppearance_textColor")) {
                        textColor = appearanceAttributes.getColorStateList(attr);
                    } else if (attr == StyleableResolver.getStyleableIndex("TextAppearance_textColorHint")) {
                        hintColor = appearanceAttributes.getColorStateList(attr);
                    } else if (attr == StyleableResolver.getStyleableIndex("TextAppearance_textColorLink")) {
                        linkColor = appearanceAttributes.getColorStateList(attr);
                    } else if (attr == StyleableResolver.getStyleableIndex("TextAppearance_textSize")) {
                        textSize = appearanceAttributes.getDimensionPixelSize(attr, textSize);
                    } else if (attr == StyleableResolver.getStyleableIndex("TextAppearance_typeface")) {
                        typefaceIndex = appearanceAttributes.getInt(attr, -1);
                    } else if (attr == StyleableResolver.getStyleableIndex("TextAppearance_textStyle")) {
                        styleIndex = appearanceAttributes.getInt(attr, -1);
                    }
                }
            }

            // This loop runs after the appearance loop, so a value set here replaces the one from
            // the appearance.
            if (textAttributes != null) {

                final int indexCount = textAttributes.getIndexCount();

                for (int i = 0; i < indexCount; ++i) {
                    int attr = textAttributes.getIndex(i);

                    if (attr != 0) {
                        if (attr == StyleableResolver.getStyleableIndex("TextView_gravity")) {
                            int gravity = textView.getGravity();
                            gravity = textAttributes.getInt(attr, gravity);
                            textView.setGravity(gravity);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_textScaleX")) {
                            textView.setTextScaleX(textAttributes.getFloat(attr, textView.getScaleX()));
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_shadowColor")) {
                            shadowColor = textAttributes.getInt(attr, 0);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_shadowDx")) {
                            shadowDx = textAttributes.getFloat(attr, 0);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_shadowDy")) {
                            shadowDy = textAttributes.getFloat(attr, 0);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_shadowRadius")) {
                            shadowRadius = textAttributes.getFloat(attr, 0);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_enabled")) {
                            boolean enabled = textView.isEnabled();
                            enabled = textAttributes.getBoolean(attr, enabled);
                            textView.setEnabled(enabled);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_textColorHighlight")) {
                            highlightColor = textAttributes.getColor(attr, highlightColor);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_textColor")) {
                            textColor = textAttributes.getColorStateList(attr);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_textColorHint")) {
                            hintColor = textAttributes.getColorStateList(attr);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_textColorLink")) {
                            linkColor = textAttributes.getColorStateList(attr);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_textSize")) {
                            textSize = textAttributes.getDimensionPixelSize(attr, textSize);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_typeface")) {
                            typefaceIndex = textAttributes.getInt(attr, typefaceIndex);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_textStyle")) {
                            styleIndex = textAttributes.getInt(attr, styleIndex);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_lineSpacingExtra")) {
                            lineSpacingExtra = textAttributes.getDimensionPixelSize(attr, lineSpacingExtra);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_lineSpacingMultiplier")) {
                            lineSpacingMultiplier = textAttributes.getFloat(attr, lineSpacingMultiplier);
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_textAllCaps")) {
                            textView.setAllCaps(textAttributes.getBoolean(attr, false));
                        } else if (attr == StyleableResolver.getStyleableIndex("TextView_text")) {
                            textView.setText(textAttributes.getText(attr));
                        }
                    }
                }
            }

            // focusable, clickable and longClickable start from the view's current state, so an
            // attribute that is absent leaves that state unchanged.
            if (viewAttributes != null) {

                final int indexCount = viewAttributes.getIndexCount();

                for (int i = 0; i < indexCount; ++i) {
                    int attr = viewAttributes.getIndex(i);

                    if (attr != 0) {
                        if (attr == StyleableResolver.getStyleableIndex("View_focusable")) {
                            focusable = viewAttributes.getBoolean(attr, focusable);
                        } else if (attr == StyleableResolver.getStyleableIndex("View_clickable")) {
                            clickable = viewAttributes.getBoolean(attr, clickable);
                        } else if (attr == StyleableResolver.getStyleableIndex("View_longClickable")) {
                            longClickable = viewAttributes.getBoolean(attr, longClickable);
                        }
                    }
                }
            }

            // Colours, size and typeface are applied only when at least one text-related array was
            // given.
            if (appearanceAttributes != null || textAttributes != null) {

                if (textColor != null) {
                    textView.setTextColor(textColor);
                }

                if (hintColor != null) {
                    textView.setHintTextColor(hintColor);
                }

                if (linkColor != null) {
                    textView.setLinkTextColor(linkColor);
                }

                // A highlight colour of 0 means not set, so it is never applied.
                if (highlightColor != 0) {
                    textView.setHighlightColor(highlightColor);
                }

                // On a BetterTextView this goes through its setTextSize override and therefore
                // also resets maxTextSize.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                Typeface tf = null;
                // Only typeface values 1, 2 and 3 pick SANS_SERIF, SERIF and MONOSPACE. Any other
                // value leaves the typeface unchanged, and styleIndex is then unused.
                switch (typefaceIndex) {
                    case 1:
                        tf = Typeface.SANS_SERIF;
                        break;

                    case 2:
                        tf = Typeface.SERIF;
                        break;

                    case 3:
                        tf = Typeface.MONOSPACE;
                        break;
                }

                if (tf != null) {
                    textView.setTypeface(tf, styleIndex);
                }

            }

            // A shadow is applied only with a non-zero colour. Line spacing is always set here,
            // falling back to 0 extra and a multiplier of 1.
            if (textAttributes != null) {
                if (shadowColor != 0) {
                    textView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }

                textView.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            }

            // The three flags are written back even when unchanged, so they always match the
            // view's state.
            if (viewAttributes != null) {
                textView.setFocusable(focusable);
                textView.setClickable(clickable);
                textView.setLongClickable(longClickable);
            }
        }

        /**
         * Reads View and TextView attributes from the XML attrs and the theme, with defStyleAttr
         * as the default style attribute. It then applies them, textAppearance included, and
         * recycles both arrays.
         */
        public static void applyStyleAttributes(TextView textView, AttributeSet attrs, int defStyleAttr) {
            Context context = textView.getContext();

            TypedArray viewAttributes = context.getTheme().obtainStyledAttributes(
                    attrs,
                    StyleableResolver.getStyleableArray("View"),
                    0, defStyleAttr);

            TypedArray textAttributes = context.getTheme().obtainStyledAttributes(
                    attrs,
                    StyleableResolver.getStyleableArray("TextView"),
                    0, defStyleAttr);


            applyTextAppearance(textView, viewAttributes, textAttributes);

            viewAttributes.recycle();
            textAttributes.recycle();
        }

        /**
         * Reads all three attribute groups from the style resid alone (null attrs, resid as the
         * default style resource). It applies them directly, without looking up a nested
         * textAppearance.
         */
        public static void applyTextAppearanceStyle(TextView textView, int resid) {
            Context context = textView.getContext();

            TypedArray viewAttributes = context.getTheme().obtainStyledAttributes(
                    null,
                    StyleableResolver.getStyleableArray("View"),
                    0, resid);

            TypedArray textAttributes = context.getTheme().obtainStyledAttributes(
                    null,
                    StyleableResolver.getStyleableArray("TextView"),
                    0, resid);

            TypedArray textAppearanceAttributes = context.getTheme().obtainStyledAttributes(
                    null,
                    StyleableResolver.getStyleableArray("TextAppearance"),
                    0, resid);

            applyAttributes(textView, viewAttributes, textAttributes, textAppearanceAttributes);

            viewAttributes.recycle();
            textAttributes.recycle();
            textAppearanceAttributes.recycle();
        }
    }
}
