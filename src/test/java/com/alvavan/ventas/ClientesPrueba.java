package com.alvavan.ventas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Opens ClientesFragment through MainActivity's menu; the geocoder answers "Calle lat lng" in Quito. */
@Config(shadows = ClientesPrueba.SombraGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ClientesPrueba extends ConServidor {
    MainActivity act;
    ClientesFragment frag;

    @Implements(Geocoder.class)
    public static class SombraGeocoder {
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

    void abrir() {
        iniciarSesion();
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(act).clickMenuItem(R.id.clientes_item);
        ShadowLooper.idleMainLooper();
        frag = (ClientesFragment) act.getSupportFragmentManager().findFragmentById(R.id.container_home);
        esperarCarga();
    }

    void esperarCarga() {
        esperar(() -> v(R.id.loader_clientes).getVisibility() == View.GONE);
    }

    <T extends View> T v(int id) {
        return frag.getView().findViewById(id);
    }

    static Dialog dlg() {
        return ShadowDialog.getLatestDialog();
    }

    static <T extends View> T d(int id) {
        return dlg().findViewById(id);
    }

    static String texto(View v) {
        return ((TextView) v).getText().toString();
    }

    int filas() {
        return ((RecyclerView) v(R.id.recycler_clientes)).getAdapter().getItemCount();
    }

    View fila(int pos) {
        RecyclerView rv = v(R.id.recycler_clientes);
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        rv.measure(w, View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    String nombreFila(int pos) {
        return texto(fila(pos).findViewById(R.id.tv_nombre_cliente_item));
    }
}
