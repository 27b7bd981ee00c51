/*
 * Helpers for Robolectric tests of the Pedido order screen. abrir logs the seeded seller in,
 * grants fine location, sets a GPS fix at LAT/LNG and starts Pedido for a client. It then idles
 * the looper until the promotion dialog and three category rows exist. The static helpers find
 * views by id in an activity, dialog or view, read texts, press buttons, wait for toasts, and
 * check that Pedido left for the route screen.
 */
package com.alvavan.ventas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Opens Pedido for a client of today's route with the device at a known position. */
public abstract class ConPedido extends ConServidor {
    /**
     * The fix abrir reports to the activity; order tests compare the saved lat and lng with
     * String.valueOf of these values.
     */
    static final double LAT = -0.1801, LNG = -78.4812;
    ActivityController<Pedido> control;

    /**
     * The activity controller is kept in control so a test can later pause, stop and destroy the
     * screen itself.
     */
    Pedido abrir(String clienteId) {
        iniciarSesion();
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the activity starts, so Pedido can read the simulated
        // fix without asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix has an accuracy of 5 m, which is within the 20 m that a fresh-location test
        // needs for an order to be sent.
        ubicar(LAT, LNG, 5);
        Intent i = new Intent(app, Pedido.class).putExtra("clienteId", clienteId).putExtra("clienteNombre", "Tienda Don Lucho");
        control = Robolectric.buildActivity(Pedido.class, i).setup();
        Pedido a = control.get();
        // Categories and the promotion come from the server on a background thread, so esperar
        // idles the main looper until both reach the UI.
        esperar(() -> a.alertDialogPromocion != null && lista(a, R.id.recycler_categorias_pedido).getChildCount() == 3);
        return a;
    }

    /**
     * Feeds the fix to Robolectric's LocationManager shadow, which reports it to any listener
     * registered at that moment.
     */
    static void ubicar(double lat, double lng, float precision) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(precision);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * The unchecked cast lets the caller pick the view type. A wrong type fails at the caller, not
     * here.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T v(Object r, int id) {
        // Any root that is neither an Activity nor a Dialog is cast to View, so other objects
        // throw ClassCastException.
        return (T) (r instanceof Activity ? ((Activity) r).findViewById(id)
                : r instanceof Dialog ? ((Dialog) r).findViewById(id) : ((View) r).findViewById(id));
    }

    static RecyclerView lista(Object r, int id) {
        return v(r, id);
    }

    /** Row pos of a RecyclerView, waiting for its layout. */
    static View fila(Object r, int id, int pos) {
        // findViewHolderForAdapterPosition gives null until the row is bound, so the looper is
        // idled until it is not null.
        esperar(() -> lista(r, id).findViewHolderForAdapterPosition(pos) != null);
        return lista(r, id).findViewHolderForAdapterPosition(pos).itemView;
    }

    static String texto(Object r, int id) {
        return ((TextView) v(r, id)).getText().toString();
    }

    static void clic(Object r, int id) {
        v(r, id).performClick();
    }

    static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    static void toast(String esperado) {
        // Waits for the latest toast to match, because the toast may be shown only after a server
        // answer.
        esperar(() -> esperado.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The route opened: next activity MainActivity with fragment=ruta, Pedido finishing. */
    static void rutaAbierta(Pedido a) {
        // getNextStartedActivity removes the intent it returns, so a second call sees only later
        // launches.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("ruta", i.getStringExtra("fragment"));
        assertEquals(true, a.isFinishing());
    }
}
