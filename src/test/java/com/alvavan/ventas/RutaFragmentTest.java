/*
 * Robolectric tests for MainActivity opened on its "ruta" fragment, which lists the stops of a
 * route served by the test server in servidor. abrir signs in, builds the activity and stores it
 * in the field a, so v and color only work after it. lista then makes the rows readable, and
 * estado checks one row's colours and icons. The first test changes the server's state, partly
 * through post and partly by editing its route under a lock, then reselects the route menu item
 * and checks each row's new state. The other tests cover tapping a stop, the photo and detail
 * dialogs, a route by id, an empty route and a network error with retry.
 */
package com.alvavan.ventas;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RutaFragmentTest extends ConServidor {
    /**
     * Holds the activity from the latest abrir call; v and color read from it, so a later abrir
     * makes them act on the new screen.
     */
    MainActivity a;

    /**
     * setup() takes the activity through create, start and resume. A null rutaId leaves the
     * "rutaId" extra out.
     */
    MainActivity abrir(String rutaId) {
        iniciarSesion();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment", "ruta");
        if (rutaId != null) i.putExtra("rutaId", rutaId);
        return a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    View v(int id) { return a.findViewById(id); }
    /**
     * Throws a NullPointerException when r has no view with that id, rather than returning false.
     */
    boolean vis(View r, int id) { return r.findViewById(id).getVisibility() == View.VISIBLE; }
    /**
     * Throws a ClassCastException if the view is not a TextView.
     */
    static String t(View r, int id) { return ((TextView) r.findViewById(id)).getText().toString(); }

    /** Waits for the list to show n stops (or the empty/error panel when n is 0) and lays all of them out. */
    RecyclerView lista(View raiz, int id, int n) {
        // With n > 0 it needs exactly n items, not at least n. With n == 0 either panel ends the
        // wait, so callers must check which one is visible, as the empty-route and network-error
        // tests do.
        esperar(() -> n > 0 ? raiz.findViewById(id).getVisibility() == View.VISIBLE && ((RecyclerView) raiz.findViewById(id)).getAdapter().getItemCount() == n
                : vis(raiz, R.id.no_hay_ruta) || vis(raiz, R.id.ll_error_ruta));
        RecyclerView r = raiz.findViewById(id);
        // A RecyclerView binds only the rows that fit its laid-out height. A 9000-pixel-tall
        // layout gives every row of these short lists a view holder, so fila does not get null for
        // rows below the first screen.
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1000, 9000);
        return r;
    }

    /**
     * Needs lista to have laid out the list first: a position with no bound holder returns null
     * and throws here.
     */
    View fila(RecyclerView r, int i) { return r.findViewHolderForAdapterPosition(i).itemView; }

    /**
     * Turns a colour resource id into its ARGB value, so it can be compared with the drawable and
     * card colours in estado.
     */
    int color(int c) { return a.getResources().getColor(c); }

    /** Strip colour, card colour, icons (check, no) and the action shown (ver, hacer). */
    void estado(View f, int linea, int tarjeta, boolean check, boolean no, boolean ver) {
        // Assumes the strip's background is a ColorDrawable; any other drawable fails with a
        // ClassCastException.
        assertEquals(color(linea), ((ColorDrawable) f.findViewById(R.id.view2).getBackground()).getColor());
        assertEquals(color(tarjeta), ((CardView) f).getCardBackgroundColor().getDefaultColor());
        assertEquals(check, vis(f, R.id.img_check_ruta_item));
        assertEquals(no, vis(f, R.id.img_no_ruta_item));
        assertEquals(ver, vis(f, R.id.tv_ver_pedido_item));
        // The "ver" and "hacer" actions are checked as exact opposites, so exactly one of them
        // must be visible.
        assertEquals(!ver, vis(f, R.id.tv_hacer_pedido_item));
    }

    /**
     * Posts the body as it is, straight to the test server, so the test can change its state
     * without the app. getInputStream throws for an error status, which fails the test.
     */
    String post(String ruta, String cuerpo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(servidor.url() + ruta).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(cuerpo.getBytes(UTF_8)); }
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    Dialog dialogo() {
        // Waiting for isShowing matters after a dialog has been closed: the latest dialog is still
        // the closed one until the next one appears.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rutaDeHoyConSusEstadosYElPedidoHecho() throws Exception {
        abrir(null);
        RecyclerView r = lista(a.getWindow().getDecorView(), R.id.recycler_ruta, 5);
        assertEquals("Tienda Don Lucho", t(fila(r, 0), R.id.tv_nombre_ruta_item));
        assertEquals("Av. 10 de Agosto N24-15", t(fila(r, 0), R.id.tv_direccion_ruta_item));
        // Before any change, stop 0 is pending: a gray strip and card, no icons, and the "hacer"
        // action.
        estado(fila(r, 0), R.color.gray3, R.color.gray_light, false, false, false);

        // Encoded because the list goes into a form body: product 102 with quantity 3, product 101
        // with quantity 2.
        String items = URLEncoder.encode("[{\"id\":\"102\",\"cantidad\":3},{\"id\":\"101\",\"cantidad\":2}]", "UTF-8");
        // Completes an order for client 1; the reply must contain the quoted string "0".
        assertTrue(post("pedidos/finalizar2", "clienteId=1&vendedorId=7&distribuidoraId=3&lat=&lng=&actualizarUbicacion=false&items=" + items).contains("\"0\""));
        // Cancels the sale for client 3 with reason 1; the reply is not checked.
        post("pedidos/cancelarVenta", "clienteId=3&vendedorId=7&motivo=1&motivoDetalle=&lat=&lng=");
        // The stop at index 3 is edited while holding servidor's lock, so the edit does not
        // interleave with code that locks the same object.
        synchronized (servidor) { servidor.ruta("").paradas.get(3).estado = "4"; }

        // Choosing the route item again reloads the list, so the server's changes become visible.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.ruta_item));
        r = lista(a.getWindow().getDecorView(), R.id.recycler_ruta, 5);
        // Row 0, whose order was completed, turns green with the check icon and "ver". Row 1 is
        // unchanged. Rows 2 and 3, one cancelled by post and one whose estado was set to "4", both
        // show red with the "no" icon.
        estado(fila(r, 0), R.color.green, R.color.primary_light, true, false, true);
        estado(fila(r, 1), R.color.gray3, R.color.gray_light, false, false, false);
        estado(fila(r, 2), R.color.eliminar_red, R.color.red2, false, true, false);
        estado(fila(r, 3), R.color.eliminar_red, R.color.red2, false, true, false);

        fila(r, 0).findViewById(R.id.tv_ver_pedido_item).performClick();
        Dialog d = dialogo();
        // The order dialog lists the two lines posted above.
        RecyclerView lineas = lista(d.getWindow().getDecorView(), R.id.recycler_pedido, 2);
        assertEquals("Gaseosa cola 1 L", t(fila(lineas, 0), R.id.tv_nombre_producto_pedido));
        // Quantity times unit price: 3 × 1.10 = 3.30 here, and 2 × 0.45 = 0.90 on the next line,
        // for a total of 4.20.
        assertEquals("Cant.: 3 | Valor: 1.10 | Total: 3.30", t(fila(lineas, 0), R.id.tv_precio_producto_pedido));
        assertEquals("Andina", t(fila(lineas, 0), R.id.tv_linea_producto_detalle_pedido));
        assertEquals("Cant.: 2 | Valor: 0.45 | Total: 0.90", t(fila(lineas, 1), R.id.tv_precio_producto_pedido));
        assertEquals("$4.20", t(d.getWindow().getDecorView(), R.id.tv_total_alert_pedido));
        d.findViewById(R.id.close_alert_pedido).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void tocarUnaParadaPendienteAbrePedidoConSuCliente() {
        abrir(null);
        RecyclerView r = lista(a.getWindow().getDecorView(), R.id.recycler_ruta, 5);
        // A tap on the whole row of a pending stop (row 1, client "2") starts Pedido with that
        // client and finishes MainActivity.
        fila(r, 1).performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Pedido.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("clienteId"));
        assertEquals("Víveres La Esquina", i.getStringExtra("clienteNombre"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void fotoYDetallesDeLaTienda() {
        abrir(null);
        RecyclerView r = lista(a.getWindow().getDecorView(), R.id.recycler_ruta, 5);
        fila(r, 0).findViewById(R.id.tv_foto_ruta_item).performClick();
        Dialog d = dialogo();
        assertEquals("Tienda Don Lucho", t(d.getWindow().getDecorView(), R.id.tv_nombre_foto_alert));
        // The loader hides once the photo is loaded; only the bitmap's width, 400, is checked.
        esperar(() -> d.findViewById(R.id.loader_foto).getVisibility() == View.GONE);
        assertEquals(400, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.img_zoom)).getDrawable()).getBitmap().getWidth());
        // Closing the first dialog lets the next dialogo call wait for the details dialog instead
        // of returning this one.
        d.findViewById(R.id.close_alertdialog_foto).performClick();

        fila(r, 1).findViewById(R.id.tv_detalles_ruta_item).performClick();
        Dialog e = dialogo();
        assertNotSame(d, e);
        View w = e.getWindow().getDecorView();
        // Each expected text pairs with the id at the same index in ids. The empty string is the
        // expected nota field.
        String[] esperado = {"Víveres La Esquina", "María Guzmán", "1702514832", "María Guzmán", "0987654326",
                "maria.guzman@correo.example", "Transferencia o Depósito", "No", "", "Calle Olmedo 512 y Guayaquil"};
        int[] ids = {R.id.tv_nombre_alert_detallestienda, R.id.tv_cliente_alert_detalles_tienda, R.id.tv_ruc_alert_detalles_tienda,
                R.id.tv_contacto_alert_detalles_tienda, R.id.tv_telefono_alert_detalles_tienda, R.id.tv_correo_alert_detalles_tienda,
                R.id.tv_pago_alert_detalles_tienda, R.id.tv_factura_alert_detalles_tienda, R.id.tv_nota_alert_detalles_tienda,
                R.id.tv_direccion_alert_detalles_tienda};
        for (int i = 0; i < ids.length; i++) assertEquals(esperado[i], t(w, ids[i]));
        e.findViewById(R.id.close_alertdialog_detalles_tienda).performClick();
        assertFalse(e.isShowing());
    }

    @Test
    public void rutaPorIdYRutaSinParadas() {
        // The route with id "2" has four stops, checked by its first and last names.
        abrir("2");
        RecyclerView r = lista(a.getWindow().getDecorView(), R.id.recycler_ruta, 4);
        assertEquals("Abarrotes La Magdalena", t(fila(r, 0), R.id.tv_nombre_ruta_item));
        assertEquals("Víveres El Recreo", t(fila(r, 3), R.id.tv_nombre_ruta_item));

        // The second abrir replaces a, so the v calls below read the empty-route screen.
        abrir("99");
        lista(a.getWindow().getDecorView(), R.id.recycler_ruta, 0);
        assertTrue(vis(v(android.R.id.content), R.id.no_hay_ruta));
        assertFalse(vis(v(android.R.id.content), R.id.recycler_ruta) || vis(v(android.R.id.content), R.id.ll_error_ruta));
    }

    @Test
    public void errorDeRedYReintento() throws Exception {
        int puerto;
        // Port 0 picks a free port, and the socket closes at the end of the try block, so the
        // app's request gets nothing listening there.
        try (ServerSocket s = new ServerSocket(0)) { puerto = s.getLocalPort(); }
        // GlobalVariables.url is static and is set before abrir, so the first load of the list
        // already fails.
        GlobalVariables.url = "http://127.0.0.1:" + puerto + "/api/";
        abrir(null);
        lista(a.getWindow().getDecorView(), R.id.recycler_ruta, 0);
        assertTrue(vis(v(android.R.id.content), R.id.ll_error_ruta));
        assertFalse(vis(v(android.R.id.content), R.id.loader_ruta) || vis(v(android.R.id.content), R.id.no_hay_ruta));

        // The URL points back at servidor before the retry, so the reload can succeed and show
        // five stops.
        GlobalVariables.url = servidor.url();
        v(R.id.intentar_de_nuevo_ruta).performClick();
        lista(a.getWindow().getDecorView(), R.id.recycler_ruta, 5);
        assertFalse(vis(v(android.R.id.content), R.id.ll_error_ruta));
    }
}
