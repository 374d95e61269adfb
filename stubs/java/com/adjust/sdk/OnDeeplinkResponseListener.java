// Stands in for Adjust's OnDeeplinkResponseListener (com.adjust.sdk): true lets the SDK open the link.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
