/*
 * Robolectric tests of the Pedido order screen, against the seeded sales server. They add products
 * by button, typed quantity and the cart dialog, and check line prices, totals, chips, stock and
 * quantity limits. They also cover removal, the $5.00 minimum, stock rejection, fresh-location
 * waits and permission, the back button and the order the server saves. bebidas opens the Bebidas
 * category of client 1 and waits for all four product rows. Tests read the shared cart in
 * GlobalVariables.cart.
 */
package com.alvavan.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvavan.ventas.models.productos_add_model;
import com.alvavan.ventas.servidor.ServidorVentas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The 1000 dp height lets the rows the tests touch be laid out and found by fila. One test
 * overrides it with a shorter screen, so its cart list must scroll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class PedidoTest extends ConPedido {

    /** Opens Bebidas: 0 Agua 0.45 (48), 1 Gaseosa 1.10 (30), 2 Jugo 1.75 (4), 3 Té 0.90 (0). */
    Pedido bebidas(String cliente) {
        Pedido a = abrir(cliente);
        fila(a, R.id.recycler_categorias_pedido, 0).performClick();
        esperar(() -> lista(a, R.id.recycler_productos_pedido).getVisibility() == View.VISIBLE);
        // Waits for the fourth row, Té, so that every product row can be reached at once.
        fila(a, R.id.recycler_productos_pedido, 3);
        return a;
    }

    static void escribir(View fila, int id, String cantidad) {
        ((EditText) fila.findViewById(id)).setText(cantidad);
    }

    static String cantidad(View fila, int id) {
        return ((EditText) fila.findViewById(id)).getText().toString();
    }

    static View producto(Pedido a, int pos) {
        return fila(a, R.id.recycler_productos_pedido, pos);
    }

    /**
     * Opening the cart must show a dialog; it is returned as the latest dialog.
     */
    static Dialog carrito(Pedido a) {
        clic(a, R.id.ll_ver_carrito_crear_pedido);
        Dialog d = dialogo();
        assertTrue(d.isShowing());
        return d;
    }

    /** Presses "Finalizar" in the cart; returns the confirmation. */
    static Dialog finalizar(Dialog carrito) {
        // The confirmation is a separate dialog, which then becomes the latest dialog.
        clic(carrito, R.id.btn_finalizar_pedido);
        Dialog c = dialogo();
        assertEquals("Finalizar Pedido", texto(c, R.id.tv_title_alertdialog));
        return c;
    }

    @Test
    public void tomaUnPedido() {
        Pedido a = abrir("1");
        assertEquals("Promoción", texto(a.alertDialogPromocion, R.id.tv_nombre_foto_alert));
        assertEquals("Gaseosa cola 1 L y papas fritas 150 g: 10% de descuento por caja", texto(a.alertDialogPromocion, R.id.tv_descripcion_foto_alert));
        assertTrue(a.alertDialogPromocion.isShowing());
        assertEquals("Bebidas", texto(fila(a, R.id.recycler_categorias_pedido, 0), R.id.tv_categoria_item));
        assertEquals("Limpieza", texto(fila(a, R.id.recycler_categorias_pedido, 2), R.id.tv_categoria_item));

        fila(a, R.id.recycler_categorias_pedido, 0).performClick();
        esperar(() -> lista(a, R.id.recycler_productos_pedido).getVisibility() == View.VISIBLE);
        assertEquals(4, lista(a, R.id.recycler_productos_pedido).getAdapter().getItemCount());
        assertEquals("/ Bebidas", texto(a, R.id.tv_indicador_categoria_pedido2));
        assertEquals("Gaseosa cola 1 L", texto(producto(a, 1), R.id.tv_nombre_producto_pedido_item));
        assertEquals("4", texto(producto(a, 2), R.id.tv_sin_stock));
        assertEquals(View.VISIBLE, producto(a, 3).findViewById(R.id.cl_disabled_cantidad).getVisibility());

        // Three Gaseosa, two Agua typed in, and one Jugo: 3 × 1.10 = 3.30, 2 × 0.45 = 0.90, and
        // 1.75.
        for (int i = 0; i < 3; i++) clic(producto(a, 1), R.id.img_add_producto_pedido_item);
        escribir(producto(a, 0), R.id.et_cantidad_producto_pedido_item, "2");
        clic(producto(a, 2), R.id.img_add_producto_pedido_item);
        assertEquals("3.30", texto(producto(a, 1), R.id.tv_precio_producto_pedido_item));
        assertEquals(3, GlobalVariables.cart.getItem("102").cantidad);
        assertEquals(2, GlobalVariables.cart.getItem("101").cantidad);
        // 3.30 + 0.90 + 1.75 = 5.95, and 3 + 2 + 1 = 6 units.
        assertEquals("$ 5.95", texto(a, R.id.tv_total_crear_pedido));
        assertEquals("6 Productos", texto(a, R.id.tv_cantidad_crear_pedido));
        LinearLayout chips = a.findViewById(R.id.ll_subtotales_linea);
        assertEquals(2, chips.getChildCount());
        // The chips group the total by line: Gaseosa and Agua give 3.30 + 0.90 = 4.20 for Andina,
        // and Jugo gives 1.75 for Sol.
        assertEquals("Andina: $4.20", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("Sol: $1.75", ((TextView) chips.getChildAt(1)).getText().toString());

        Dialog d = carrito(a);
        assertEquals(3, lista(d, R.id.recycler_carrito).getAdapter().getItemCount());
        assertEquals("Agua mineral 500 ml", texto(fila(d, R.id.recycler_carrito, 1), R.id.tv_nombre_producto_carrito));
        assertEquals("$ 5.95", texto(d, R.id.tv_total_alert_carrito));
        View agua = fila(d, R.id.recycler_carrito, 1);
        // Typing 4 in the cart row updates the cart at once: 4 × 0.45 = 1.80, and the total rises
        // by 0.90 to 6.85 in both the dialog and the screen.
        escribir(agua, R.id.et_cantidad_producto_carrito_item, "4");
        assertEquals(4, GlobalVariables.cart.getItem("101").cantidad);
        assertEquals("1.80", texto(agua, R.id.tv_precio_producto_carrito));
        assertEquals("$ 6.85", texto(d, R.id.tv_total_alert_carrito));
        assertEquals("$ 6.85", texto(a, R.id.tv_total_crear_pedido));
        // The product row in the screen behind the dialog picks up the new Agua price only after
        // the looper runs, so the test waits for it.
        esperar(() -> "1.80".equals(texto(producto(a, 0), R.id.tv_precio_producto_pedido_item)));

        // Cart row 2 is Jugo (id 103). Deleting it asks for confirmation first, and the cart keeps
        // all three items until the confirmation is accepted.
        clic(fila(d, R.id.recycler_carrito, 2), R.id.btn_delete_producto_carrito);
        Dialog confirmar = dialogo();
        assertEquals("Eliminar Producto del Carrito", texto(confirmar, R.id.tv_title_alertdialog));
        assertEquals(3, GlobalVariables.cart.items.size());
        clic(confirmar, R.id.btn_aceptar_alertdialog);
        toast("Producto eliminado");
        assertNull(GlobalVariables.cart.getItem("103"));
        // Without Jugo: 6.85 − 1.75 = 5.10, with 3 Gaseosa and 4 Agua giving 7 units. Only the
        // Andina chip remains.
        assertEquals("$ 5.10", texto(d, R.id.tv_total_alert_carrito));
        assertEquals("7 Productos", texto(a, R.id.tv_cantidad_crear_pedido));
        assertEquals(1, chips.getChildCount());

        clic(finalizar(d), R.id.btn_aceptar_alertdialog);
        esperar(() -> servidor.pedidos().size() == 1);
        ServidorVentas.PedidoGuardado p = servidor.pedidos().get(0);
        assertEquals("1", p.clienteId);
        // No fresh location was requested, so the order carries the fix from abrir.
        assertEquals(String.valueOf(LAT), p.lat);
        assertEquals(String.valueOf(LNG), p.lng);
        assertEquals(2, p.lineas.size());
        assertEquals("102", p.lineas.get(0).productoId);
        assertEquals(3, p.lineas.get(0).cantidad);
        assertEquals("101", p.lineas.get(1).productoId);
        assertEquals(4, p.lineas.get(1).cantidad);
        assertEquals(5.10, p.total, 0);
        // Stock drops by the quantities ordered: Gaseosa 30 − 3 = 27 and Agua 48 − 4 = 44.
        assertEquals(27, servidor.producto("102").stock);
        assertEquals(44, servidor.producto("101").stock);
        // Saving the order also sets the state of the first route stop to "1".
        assertEquals("1", servidor.ruta("").paradas.get(0).estado);
        esperar(a::isFinishing);
        toast("¡Pedido Realizado!");
        assertTrue(GlobalVariables.cart.items.isEmpty());
        rutaAbierta(a);
    }

    @Test
    public void carritoVacioOMenorACincoSeRechaza() {
        synchronized (servidor) {
            // The seeded price is changed while holding the server object's monitor.
            servidor.producto("102").precio = 2.5;
        }
        Pedido a = bebidas("1");
        Dialog d = carrito(a);
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvEmptyCart).getVisibility());
        clic(d, R.id.btn_finalizar_pedido);
        toast("No hay productos en el carrito");
        clic(d, R.id.close_alert_carrito);
        // One Gaseosa at 2.50 is below the $5.00 minimum. A second one makes exactly 5.00, which
        // reaches the confirmation.
        clic(producto(a, 1), R.id.img_add_producto_pedido_item);
        clic(carrito(a), R.id.btn_finalizar_pedido);
        toast("El Total del Pedido debe ser igual o mayor a $5.00");
        clic(producto(a, 1), R.id.img_add_producto_pedido_item);
        finalizar(carrito(a));
        // The confirmation is never accepted, so nothing is saved.
        assertTrue(servidor.pedidos().isEmpty());
    }

    @Test
    public void sinStockSuficienteMuestraLosProductosYGuardaElCarrito() {
        Pedido a = bebidas("1");
        // Ten Jugo exceed its stock of 4, while five Gaseosa are within its stock of 30.
        escribir(producto(a, 2), R.id.et_cantidad_producto_pedido_item, "10");
        escribir(producto(a, 1), R.id.et_cantidad_producto_pedido_item, "5");
        Dialog d = carrito(a);
        clic(finalizar(d), R.id.btn_aceptar_alertdialog);
        esperar(() -> "Productos sin stock".equals(texto(dialogo(), R.id.tv_title_alertdialog)));
        assertTrue(texto(dialogo(), R.id.tv_message_alertdialog).endsWith("\n- Jugo de naranja 1 L (Stock: 4)"));
        // After the rejection the cart keeps both lines, the server saves nothing, and Jugo's
        // stock stays at 4.
        assertEquals(2, GlobalVariables.cart.items.size());
        assertTrue(servidor.pedidos().isEmpty());
        assertEquals(4, servidor.producto("103").stock);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void ubicacionNuevaEsperaUnaPrecisionDeVeinteMetros() {
        Pedido a = bebidas("1");
        escribir(producto(a, 1), R.id.et_cantidad_producto_pedido_item, "5");
        Dialog c = finalizar(carrito(a));
        // Checking "actualizar ubicacion" makes the screen wait for a new fix instead of using the
        // one it has.
        clic(c, R.id.check_actualizar_ubicacion);
        assertTrue(((CheckBox) c.findViewById(R.id.check_actualizar_ubicacion)).isChecked());
        clic(c, R.id.btn_aceptar_alertdialog);
        // A fix accurate to 50 m is not accepted, so the loader stays up and no order is sent.
        ubicar(-0.3, -78.3, 50);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, c.findViewById(R.id.loader_pedido).getVisibility());
        assertTrue(servidor.pedidos().isEmpty());
        // A 20 m fix is accepted. The order uses its latitude, and the client's stored longitude
        // is updated to it.
        ubicar(-0.12, -78.49, 20);
        esperar(() -> servidor.pedidos().size() == 1);
        esperar(a::isFinishing);
        assertEquals(1, servidor.pedidos().size());
        assertEquals("-0.12", servidor.pedidos().get(0).lat);
        assertEquals(-78.49, servidor.cliente("1").longitud, 0);
        rutaAbierta(a);
    }

    /** Confirms an order of 5 Gaseosa asking for a fresh location. */
    static void finalizarConUbicacionNueva(Pedido a) {
        escribir(producto(a, 1), R.id.et_cantidad_producto_pedido_item, "5");
        Dialog c = finalizar(carrito(a));
        clic(c, R.id.check_actualizar_ubicacion);
        clic(c, R.id.btn_aceptar_alertdialog);
    }

    @Test
    public void ubicacionNuevaSinPermisoLoPideYConcedidoEnviaElPedido() {
        Pedido a = bebidas("1");
        String[] fina = {Manifest.permission.ACCESS_FINE_LOCATION};
        // With fine location denied, accepting a fresh-location order must ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fina);
        finalizarConUbicacionNueva(a);
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(fina[0], pedido.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fina);
        // Granting it makes the screen start waiting for a fix, and the 10 m fix then sends the
        // order.
        a.onRequestPermissionsResult(pedido.requestCode, fina, new int[]{PackageManager.PERMISSION_GRANTED});
        ubicar(-0.12, -78.49, 10);
        esperar(() -> servidor.pedidos().size() == 1);
        assertEquals("-0.12", servidor.pedidos().get(0).lat);
    }

    @Test
    public void alCerrarsePedidoDejaDeEsperarLaUbicacion() {
        Pedido a = bebidas("1");
        finalizarConUbicacionNueva(a);
        ubicar(-0.3, -78.3, 50);
        ShadowLooper.idleMainLooper();
        // Destroying the activity must remove its location listener, so a good fix arriving
        // afterwards sends nothing.
        control.pause().stop().destroy();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        ubicar(-0.12, -78.49, 10);
        ShadowLooper.idleMainLooper();
        assertTrue(servidor.pedidos().isEmpty());
    }

    @Test
    @Config(qualifiers = "w400dp-h470dp")
    public void carritoLargoConservaCadaCantidadAlDesplazarse() {
        Pedido a = abrir("1");
        for (int i = 1; i <= 12; i++) {
            // Item i gets quantity i, so after scrolling any row that was rebound with another
            // item's quantity shows up in the check below.
            GlobalVariables.cart.updateCantidad(new productos_add_model("" + i, "P" + i, "", "50", servidor.url() + "files/x1/p.png", "1.00", "Bebidas", "", ""), i);
        }
        Dialog d = carrito(a);
        RecyclerView r = lista(d, R.id.recycler_carrito);
        fila(d, R.id.recycler_carrito, 0);
        while (r.findViewHolderForAdapterPosition(11) == null) r.scrollBy(0, 60);
        for (int i = 1; i <= 12; i++) assertEquals(i, GlobalVariables.cart.getItem("" + i).cantidad);
        // Eleven nines are cut to the first nine digits, 999999999.
        escribir(fila(d, R.id.recycler_carrito, 11), R.id.et_cantidad_producto_carrito_item, "99999999999");
        assertEquals(999999999, GlobalVariables.cart.getItem("12").cantidad);
    }

    @Test
    public void atrasVuelveACategoriasYLuegoALaRutaVaciandoElCarrito() {
        Pedido a = bebidas("1");
        clic(producto(a, 1), R.id.img_add_producto_pedido_item);
        // The first back press returns from the product list to the categories, keeping the cart
        // and the screen.
        a.onBackPressed();
        esperar(() -> lista(a, R.id.recycler_categorias_pedido).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lista(a, R.id.recycler_productos_pedido).getVisibility());
        assertEquals(1, GlobalVariables.cart.items.size());
        assertFalse(a.isFinishing());
        // The second back press empties the cart and opens the route.
        a.onBackPressed();
        assertTrue(GlobalVariables.cart.items.isEmpty());
        rutaAbierta(a);
    }

    @Test
    public void botonMasSeDetieneEnElStockYEnMil() {
        synchronized (servidor) {
            servidor.producto("101").stock = 2000;
        }
        Pedido a = bebidas("1");
        // Jugo has a stock of 4, so the fifth press leaves the quantity at 4.
        for (int i = 0; i < 5; i++) clic(producto(a, 2), R.id.img_add_producto_pedido_item);
        assertEquals("4", cantidad(producto(a, 2), R.id.et_cantidad_producto_pedido_item));
        escribir(producto(a, 0), R.id.et_cantidad_producto_pedido_item, "999");
        // Agua's stock is 2000, so from 999 the first press reaches 1000 and the second stays at
        // the 1000 cap.
        clic(producto(a, 0), R.id.img_add_producto_pedido_item);
        clic(producto(a, 0), R.id.img_add_producto_pedido_item);
        assertEquals("1000", cantidad(producto(a, 0), R.id.et_cantidad_producto_pedido_item));
        assertEquals(1000, GlobalVariables.cart.getItem("101").cantidad);
        assertEquals(4, GlobalVariables.cart.getItem("103").cantidad);
        // Typed, only the digits that fit an int are kept.
        escribir(producto(a, 1), R.id.et_cantidad_producto_pedido_item, "99999999999");
        assertEquals("999999999", cantidad(producto(a, 1), R.id.et_cantidad_producto_pedido_item));
        assertEquals(999999999, GlobalVariables.cart.getItem("102").cantidad);
    }
}
