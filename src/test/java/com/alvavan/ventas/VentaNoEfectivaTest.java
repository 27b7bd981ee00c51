/*
 * Robolectric tests of the non-effective-sale dialog reached from Pedido, using helpers and the
 * test server from ConPedido. Each case opens the dialog, picks a reason, confirms in a second
 * dialog, and then checks the visit the server received, the stop's new state and the return to
 * the route. Other cases check the reason warning, the location-permission request and that a sent
 * visit empties the cart.
 */
package com.alvavan.ventas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.alvavan.ventas.servidor.ServidorVentas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VentaNoEfectivaTest extends ConPedido {

    /**
     * Clicking the non-effective-sale action opens the dialog, and dialogo returns it once it is
     * showing.
     */
    static Dialog abrirDialogo(Pedido a) {
        clic(a, R.id.tv_venta_no_efectiva);
        return dialogo();
    }

    @Test
    public void cadaMotivoSeEnviaConLaUbicacionYAbreLaRuta() {
        // The reason at index m is sent as motivo m + 1 for client m + 1: closed is 1, no money is
        // 2, other is 3.
        int[] motivos = {R.id.rb_cerrado_venta_alert, R.id.rb_sin_dinero_venta_alert, R.id.rb_otro_venta_alert};
        for (int m = 0; m < 3; m++) {
            String cliente = String.valueOf(m + 1);
            Pedido a = abrir(cliente);
            Dialog d = abrirDialogo(a);
            assertEquals("Establecimiento:  Tienda Don Lucho", texto(d, R.id.tv_establecimiento_venta_alert));
            clic(d, motivos[m]);
            EditText otro = d.findViewById(R.id.et_otro_motivo_venta);
            // The free-text field is shown only for the "other" reason.
            assertEquals(m == 2 ? View.VISIBLE : View.GONE, otro.getVisibility());
            if (m == 2) otro.setText("Dueño de viaje");
            clic(d, R.id.tv_cancelar_venta_alert);
            Dialog confirmar = dialogo();
            assertEquals("Venta No Efectiva", texto(confirmar, R.id.tv_title_alertdialog));
            clic(confirmar, R.id.btn_aceptar_alertdialog);
            int n = m + 1;
            // The server keeps the visits from earlier iterations, so after reason m it should
            // hold m + 1. n is a copy of that count because the lambda needs an effectively final
            // value.
            esperar(() -> servidor.visitas().size() == n);
            ServidorVentas.Visita v = servidor.visitas().get(m);
            assertEquals(cliente, v.clienteId);
            assertEquals(String.valueOf(m + 1), v.motivo);
            // The free text is sent only for "other"; the other reasons send an empty string.
            assertEquals(m == 2 ? "Dueño de viaje" : "", v.motivoDetalle);
            // The visit carries the position given by LAT and LNG.
            assertEquals(String.valueOf(LAT), v.lat);
            assertEquals(String.valueOf(LNG), v.lng);
            // The stop at index m on the route is marked "3" after its visit.
            assertEquals("3", servidor.ruta("").paradas.get(m).estado);
            esperar(a::isFinishing);
            toast("¡Información enviada correctamente!");
            rutaAbierta(a);
        }
    }

    @Test
    public void sinMotivoPideUnoAunqueAntesSeHayaElegido() {
        Pedido a = abrir("1");
        Dialog d = abrirDialogo(a);
        clic(d, R.id.tv_cancelar_venta_alert);
        toast("Seleccione un motivo de no venta");
        clic(d, R.id.rb_sin_dinero_venta_alert);
        // A reason is chosen, but the dialog is then closed without confirming.
        clic(d, R.id.close_alert_venta_no_efectiva);
        assertTrue(!d.isShowing());
        d = abrirDialogo(a);
        // The dialog opened again has no reason selected, so the warning appears a second time.
        clic(d, R.id.tv_cancelar_venta_alert);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Seleccione un motivo de no venta", ShadowToast.getTextOfLatestToast());
        // The latest showing dialog is still the reason dialog, so no confirmation was opened.
        assertTrue(d == dialogo());
        assertTrue(servidor.visitas().isEmpty());
    }

    /** Chooses "closed" and confirms it. */
    static void confirmarCerrado(Pedido a) {
        Dialog d = abrirDialogo(a);
        clic(d, R.id.rb_cerrado_venta_alert);
        clic(d, R.id.tv_cancelar_venta_alert);
        // dialogo here returns the confirmation dialog that the previous click opened.
        clic(dialogo(), R.id.btn_aceptar_alertdialog);
    }

    @Test
    public void sinPermisoLoPideYConcedidoEnviaLaVisita() {
        Pedido a = abrir("1");
        String[] fina = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Fine location is denied, so confirming has to ask for it before the visit can be sent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fina);
        confirmarCerrado(a);
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(fina, pedido.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fina);
        // Robolectric records permission requests without answering them, so the test grants the
        // permission and delivers the result itself.
        a.onRequestPermissionsResult(pedido.requestCode, fina, new int[]{PackageManager.PERMISSION_GRANTED});
        esperar(() -> servidor.visitas().size() == 1);
        assertEquals("1", servidor.visitas().get(0).motivo);
    }

    @Test
    public void laVisitaGuardadaVaciaElCarrito() {
        Pedido a = abrir("1");
        fila(a, R.id.recycler_categorias_pedido, 0).performClick();
        // Sets a quantity of 2 on the first product of the first category, which puts one item in
        // the static cart.
        PedidoTest.escribir(PedidoTest.producto(a, 0), R.id.et_cantidad_producto_pedido_item, "2");
        assertEquals(1, GlobalVariables.cart.items.size());
        confirmarCerrado(a);
        esperar(a::isFinishing);
        // Once the visit is saved and Pedido finishes, the shared cart is empty.
        assertTrue(GlobalVariables.cart.items.isEmpty());
    }
}
