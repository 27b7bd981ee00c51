// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps is not served here):
// a camera move made by CameraUpdateFactory, read by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
