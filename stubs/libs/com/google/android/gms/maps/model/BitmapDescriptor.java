// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps is not
// served here): the image a marker is drawn with. Made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The bitmap this descriptor was made from (not in the real API: for reading in a run). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
