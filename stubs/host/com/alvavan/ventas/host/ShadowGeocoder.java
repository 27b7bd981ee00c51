// Stand-in for the platform's geocoding service (on a device it answers android.location.Geocoder;
// under Robolectric the Geocoder answers no address): a Robolectric shadow of Geocoder answering
// every position with the address line "Calle lat lng" in the city Quito. Registered in
// src/test/resources/robolectric.properties.
package com.alvavan.ventas.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {
    /**
     * Max is ignored; Geocoder would throw for out-of-range coordinates.
     */
    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        Address a = new Address(Locale.ROOT);
        a.setAddressLine(0, "Calle " + lat + " " + lng);
        a.setLocality("Quito");
        return Collections.singletonList(a);
    }

    @Implementation
    protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
        l.onGeocode(getFromLocation(lat, lng, max));
    }
}
