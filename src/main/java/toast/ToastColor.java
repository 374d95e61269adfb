package toast;

import com.drarato.R;

/**
 * Toast colours: RED for errors (the default), YELLOW for success, BLUE for work in progress.
 */
public enum ToastColor {
    RED(R.color.toast_red, R.color.toast_text_light),
    YELLOW(R.color.toast_yellow, R.color.toast_text_dark),
    BLUE(R.color.toast_blue, R.color.toast_text_light);

    final int backgroundRes;
    final int textRes;

    ToastColor(int backgroundRes, int textRes) {
        this.backgroundRes = backgroundRes;
        this.textRes = textRes;
    }
}
