/*
 * Stand-in for CollectionUtils of Google Play services (play-services-basement), which Maven
 * Central does not serve. Only the member the app calls.
 */
package com.google.android.gms.common.util;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** True for null or an empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
