package styleable;

import com.drarato.R;

/**
 * The widgets' attribute arrays (res/values/attrs.xml). The widgets read them by index, in the
 * order R.styleable gives.
 */
public final class StyleableAttrs {

    public static final int[] BetterTextView = R.styleable.BetterTextView;
    public static final int[] FixedAspectRatioImageView = R.styleable.FixedAspectRatioImageView;
    public static final int[] HELPER_TEXT_INPUT_LAYOUT = R.styleable.HelperTextInputLayout;
    public static final int[] ICONIC_TEXT_VIEW = R.styleable.IconicTextView;
    public static final int[] indicatorSeekBar = R.styleable.IndicatorSeekBar;
    public static final int[] LOADING_BUTTON = R.styleable.LoadingButton;
    public static final int[] LOADING_VIEW = R.styleable.LoadingView;
    public static final int[] MultiView = R.styleable.MultiView;

    private StyleableAttrs() {
    }
}
