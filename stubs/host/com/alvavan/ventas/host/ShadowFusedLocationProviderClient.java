// Stand-in for the on-device host behind play-services-location 20.0.0 (Google Play services'
// fused location provider, absent under Robolectric): a Robolectric shadow of
// FusedLocationProviderClient whose called members hand on to android.location.LocationManager, so
// a run sets the device's position with shadowOf(locationManager).simulateLocation(location).
// Registered in src/test/resources/robolectric.properties, with com.google.android.gms.location
// instrumented. Like the real client it needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION:
// without either, the returned Task fails with a SecurityException and nothing is registered.
package com.alvavan.ventas.host;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    /** One request's listener on the LocationManager (the same listener on each provider). */
    private static final class Registration {
        final LocationManager locationManager;
        LocationListener listener;

        Registration(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        void unregister() {
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
        }
    }

    // Shared by all clients, as on a device: the app removes a callback through a new client.
    private static final Map<LocationCallback, Registration> registrations = new IdentityHashMap<>();

    @RealObject
    private FusedLocationProviderClient realClient;

    /** The newest of the providers' last known locations, or null when none has one. */
    @Implementation
    protected Task<Location> getLastLocation() {
        Context context = context();
        if (!hasLocationPermission(context)) {
            return Tasks.forException(noPermission());
        }
        LocationManager lm = locationManager(context);
        Location newest = null;
        for (String provider : lm.getAllProviders()) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (newest == null || isNewer(location, newest))) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    /**
     * Listens on the providers the request's priority calls for (high accuracy and balanced: gps
     * and network; low power: network; passive: passive) on the given looper, and hands each new
     * location to the callback as a one-location LocationResult, until removed or the request's
     * number of updates is reached. A callback registered again replaces its earlier request.
     */
    @Implementation
    protected Task<Void> requestLocationUpdates(
            LocationRequest request, LocationCallback callback, Looper looper) {
        Context context = context();
        if (!hasLocationPermission(context)) {
            return Tasks.forException(noPermission());
        }
        if (looper == null) {
            looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("requestLocationUpdates needs a looper on this thread");
            }
        }
        LocationManager lm = locationManager(context);
        synchronized (registrations) {
            dropStale(lm);
            Registration previous = registrations.remove(callback);
            if (previous != null) {
                previous.unregister();
            }
            Registration registration = new Registration(lm);
            // Only the interval, smallest displacement, number of updates and priority of the
            // request are used. The fastest interval and expiration, which the real client
            // honours, are ignored here.
            int[] left = {request.getNumUpdates()};
            registration.listener = location -> {
                synchronized (registrations) {
                    if (registrations.get(callback) != registration) {
                        return;
                    }
                    if (--left[0] <= 0) {
                        registrations.remove(callback);
                        registration.unregister();
                    }
                }
                // Each update here carries exactly one location, whereas the real client can batch
                // several locations into one LocationResult.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            };
            List<String> available = lm.getAllProviders();
            for (String provider : providersFor(request.getPriority())) {
                if (available.contains(provider)) {
                    lm.requestLocationUpdates(provider, request.getInterval(),
                            request.getSmallestDisplacement(), registration.listener, looper);
                }
            }
            registrations.put(callback, registration);
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (registrations) {
            Registration registration = registrations.remove(callback);
            if (registration != null) {
                registration.unregister();
            }
        }
        return Tasks.forResult(null);
    }

    @Resetter
    public static void reset() {
        synchronized (registrations) {
            registrations.clear();
        }
    }

    private Context context() {
        return realClient.getApplicationContext();
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static boolean hasLocationPermission(Context context) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static SecurityException noPermission() {
        return new SecurityException(
                "Location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
    }

    private static List<String> providersFor(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_NO_POWER:
                return Collections.singletonList(LocationManager.PASSIVE_PROVIDER);
            case LocationRequest.PRIORITY_LOW_POWER:
                return Collections.singletonList(LocationManager.NETWORK_PROVIDER);
            default:
                List<String> providers = new ArrayList<>();
                providers.add(LocationManager.GPS_PROVIDER);
                providers.add(LocationManager.NETWORK_PROVIDER);
                return providers;
        }
    }

    private static boolean isNewer(Location a, Location b) {
        if (a.getElapsedRealtimeNanos() != b.getElapsedRealtimeNanos()) {
            return a.getElapsedRealtimeNanos() > b.getElapsedRealtimeNanos();
        }
        return a.getTime() > b.getTime();
    }

    /** Requests left from an earlier test's application, whose LocationManager is gone. */
    private static void dropStale(LocationManager current) {
        Iterator<Registration> it = registrations.values().iterator();
        while (it.hasNext()) {
            if (it.next().locationManager != current) {
                it.remove();
            }
        }
    }
}
