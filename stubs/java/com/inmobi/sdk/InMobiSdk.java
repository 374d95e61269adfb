// Stands in for the InMobi ad SDK (com.inmobi.sdk.InMobiSdk). The ad server can't be had: no ads are
// loaded; init keeps the consent it is given.
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class InMobiSdk {
    private static JSONObject consent;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consentObject) {
        consent = consentObject;
        Log.i("InMobi", "no ad server: ads stay off (consent " + consent + ")");
    }
}
