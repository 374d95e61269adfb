package se.bratato;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Features that can be switched on and off without an app update. Each reads the Remote Config
 * value under its key ("true" or "false"); without a value its default applies.
 */
public enum Feature {
    /** The support phone line, on the contact support and privacy policy screens. */
    CALL_HELPLINE("call_helpline", true),
    /** The voucher information link on the checkout. */
    DISCOUNT_VIEW("discount_view", true),
    /** The insurance lead form on ads that offer it. */
    LEAD_GENERATION("lead_generation", true),
    /** Buy-now orders need the terms accepted before the address step can continue. */
    BUY_NOW_TNC_REQUIRED("buy_now_tnc_required", true);

    private final String key;
    private final boolean enabledByDefault;

    Feature(String key, boolean enabledByDefault) {
        this.key = key;
        this.enabledByDefault = enabledByDefault;
    }

    public boolean isEnabled() {
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        return value.isEmpty() ? enabledByDefault : Boolean.parseBoolean(value);
    }
}
