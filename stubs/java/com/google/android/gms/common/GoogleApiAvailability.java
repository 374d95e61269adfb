// Stands in for Google Play services' GoogleApiAvailability (com.google.android.gms.common), a device
// service: it answers with `status`, SUCCESS unless a test sets another ConnectionResult code.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static int status = ConnectionResult.SUCCESS;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
