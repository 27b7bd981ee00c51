/*
 * Base for client screen tests. abrir logs in, starts MainActivity, selects the clients menu item
 * and waits for the first list load; it sets control, act and frag and must run before the other
 * helpers. v looks up views in the fragment, and d looks them up in the most recent dialog.
 */
package com.alvavan.ventas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Opens ClientesFragment through MainActivity's menu; the geocoder stand-in (stubs/host) answers "Calle lat lng" in Quito. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ClientesPrueba extends ConServidor {
    ActivityController<MainActivity> control;
    MainActivity act;
    ClientesFragment frag;

    void abrir() {
        iniciarSesion();
        control = Robolectric.buildActivity(MainActivity.class).setup();
        act = control.get();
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

    /**
     * Rows have no view holders until the RecyclerView is measured and laid out, here at an exact
     * 1080×6000 px. Positions that do not fit within that height get no holder, and itemView then
     * throws NullPointerException.
     */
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
