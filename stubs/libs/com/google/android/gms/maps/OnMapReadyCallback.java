// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps is not served
// here): what MapView.getMapAsync calls back, on the main thread, with the view's GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
