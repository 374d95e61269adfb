package se.bratato.activity.main;

/**
 * The places MainActivity can show. Fragment sections replace main_content_frame; STAY_SAFE,
 * SUPPORT, SELL_FAST, MORE and POST_AD start their own screens. A section travels as a
 * Serializable intent extra and, in the back stack, by ordinal.
 */
public enum Section {
    SERP,
    SEARCH_VERTICAL,
    JOB_VERTICAL,
    DSD_LANDING_PAGE,
    MY_ACCOUNT,
    CHAT,
    POST_AD,
    STAY_SAFE,
    SUPPORT,
    SELL_FAST,
    MORE,
    SETTINGS
}
