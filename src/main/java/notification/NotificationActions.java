package notification;

import com.drarato.R;

/**
 * The buttons a product push can carry. Each entry of the push's "deeplinks" array whose key names
 * one of these actions becomes a notification button with its icon and title; it opens the entry's
 * deeplink.
 */
public final class NotificationActions {

    public enum Action {
        PAYNOW(R.drawable.icon_voucher, R.string.notification_action_pay_now),
        BECOME_A_MEMBER(R.drawable.icon_member, R.string.notification_action_become_member),
        UPGRADE_TO_PREMIUM(R.drawable.icon_member, R.string.notification_action_upgrade),
        CONTACT_US(R.drawable.icon_send, R.string.notification_action_contact_us);

        private final int icon;
        private final int titleRes;

        Action(int icon, int titleRes) {
            this.icon = icon;
            this.titleRes = titleRes;
        }

        public int getIcon() {
            return icon;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    private NotificationActions() {
    }

    public static boolean isSupported(String key) {
        return get(key) != null;
    }

    /**
     * Null for a key that is no action (e.g. "TEXT", the notification's own tap).
     */
    public static Action get(String key) {
        for (Action action : Action.values()) {
            if (action.name().equals(key)) {
                return action;
            }
        }
        return null;
    }
}
