// Stand-in for com.google.android.gms.maps.MapsInitializer (play-services-maps is not served
// here): there is no renderer to load, so initialize only checks its argument and reports success.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0 (ConnectionResult.SUCCESS), as the real one does when the maps API is there. */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        return 0;
    }
}
