// Stands in for Google Play services' ConnectionResult (com.google.android.gms.common): status codes.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
