// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps is not served here):
// a marker GoogleMap.addMarker put on the map, with what its options gave it.
package com.google.android.gms.maps.model;

/**
 * Unlike the real Marker, this one is fixed once made: no setters and no remove().
 */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker, not by the app. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The marker's icon, or null for the default pin (not in the real API: for reading in a run). */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
