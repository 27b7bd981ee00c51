/*
 * Checks ClientesFragment's client list against the test server: 20-row pages with next and
 * previous buttons, search filtering, the photo dialog, the map dialog with its external maps
 * link, and the error view with retry. The pagina helper compares the visible page with the
 * server's list order and checks the state of the paging controls.
 */
package com.alvavan.ventas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SearchView;

import com.alvavan.ventas.servidor.ServidorVentas.Cliente;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.ortiz.touchview.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ClientesFragmentTest extends ClientesPrueba {

    /**
     * The page must show n rows starting at server index desde. A disabled button must also be
     * fully transparent (alpha 0) and an enabled one opaque, and the paging bar must stay visible.
     */
    void pagina(int desde, int n, boolean siguiente, boolean anterior) {
        List<Cliente> cs = servidor.clientes();
        assertEquals(n, filas());
        assertEquals(cs.get(desde).establecimiento, nombreFila(0));
        assertEquals(cs.get(desde + n - 1).establecimiento, nombreFila(n - 1));
        View sig = v(R.id.btn_next), ant = v(R.id.btn_prev);
        assertEquals(siguiente, sig.isEnabled());
        assertEquals(siguiente ? 1f : 0f, sig.getAlpha(), 0);
        assertEquals(anterior, ant.isEnabled());
        assertEquals(anterior ? 1f : 0f, ant.getAlpha(), 0);
        assertEquals(View.VISIBLE, v(R.id.layout_pag).getVisibility());
    }

    void pulsar(int id) {
        v(id).performClick();
        esperarCarga();
    }

    @Test
    public void listaPaginada() {
        abrir();
        pagina(0, 20, true, false);
        pulsar(R.id.btn_next);
        pagina(20, 5, false, true);
        pulsar(R.id.btn_prev);
        pagina(0, 20, true, false);
    }

    @Test
    public void paginaQueLlenaElTotalNoOfreceSiguiente() throws Exception {
        // Fifteen clients are added through the server's crearCliente endpoint, making 40. The
        // second page is then exactly 20 rows with next disabled, so no empty third page is
        // offered.
        for (int i = 0; i < 15; i++) {
            MultipartUtility m = new MultipartUtility(servidor.url() + "clientes/crearCliente");
            m.addFormField("establecimiento", "Extra " + i);
            m.addFormField("identificacion", "99" + i);
            m.finish();
        }
        abrir();
        pulsar(R.id.btn_next);
        pagina(20, 20, false, true);
        assertEquals("Extra 14", nombreFila(19));
    }

    @Test
    public void buscarYLimpiar() {
        abrir();
        SearchView sv = v(R.id.sw_buscar_clientes);
        // The query "viveres" without an accent matches the four names starting with "Víveres".
        // While filtering, the paging bar is hidden, and clearing the query returns to the first
        // page.
        sv.setQuery("viveres", false);
        esperarCarga();
        assertEquals(4, filas());
        for (int i = 0; i < 4; i++) assertTrue(nombreFila(i).startsWith("Víveres"));
        assertEquals(View.GONE, v(R.id.layout_pag).getVisibility());
        sv.setQuery("", false);
        esperarCarga();
        pagina(0, 20, true, false);
    }

    @Test
    public void fotoDeLaTienda() throws Exception {
        abrir();
        // The photo action opens a dialog that loads the x2 copy. Its width is compared with the
        // server's file.
        fila(0).findViewById(R.id.tv_foto_cliente_item).performClick();
        assertTrue(dlg().isShowing());
        assertEquals("Tienda Don Lucho", texto(d(R.id.tv_nombre_foto_alert)));
        TouchImageView img = d(R.id.img_zoom);
        esperar(() -> img.getDrawable() != null);
        assertEquals(View.GONE, d(R.id.loader_foto).getVisibility());
        String url = servidor.url() + "files/x2/" + servidor.cliente("1").foto;
        assertEquals(ImageIO.read(new java.net.URL(url)).getWidth(), img.getDrawable().getIntrinsicWidth());
        d(R.id.close_alertdialog_foto).performClick();
        assertFalse(dlg().isShowing());
    }

    @Test
    public void mapaConMarcadorDireccionYAppDeMapas() {
        abrir();
        // The marker sits at client 1's coordinates. Its title and the dialog's address both hold
        // the geocoded text.
        fila(0).findViewById(R.id.tv_mapa_cliente_item).performClick();
        GoogleMap mapa = ((MapView) d(R.id.map_alert_cliente)).getMap();
        esperar(() -> !mapa.getMarkers().isEmpty());
        Marker mk = mapa.getMarkers().get(0);
        assertEquals(-0.1125, mk.getPosition().latitude, 0);
        assertEquals(-78.484, mk.getPosition().longitude, 0);
        assertEquals("Calle -0.1125 -78.484", mk.getTitle());
        assertEquals("Calle -0.1125 -78.484", texto(d(R.id.tv_direccion_alert_mapa_cliente)));
        assertEquals(View.GONE, d(R.id.loader_alert_mapa_cliente).getVisibility());
        View info = mapa.getInfoWindowAdapter().getInfoContents(mk);
        assertEquals("Tienda Don Lucho", texto(info.findViewById(R.id.title2)));
        // Tapping the info window starts ACTION_VIEW on the maps app package with a geo URI of the
        // form "geo:lat,lng?q=lat,lng(address)".
        mapa.getOnInfoWindowClickListener().onInfoWindowClick(mk);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("com.google.android.apps.maps", i.getComponent().getPackageName());
        assertEquals("geo:-0.1125,-78.484?q=-0.1125,-78.484(Calle -0.1125 -78.484)", i.getData().toString());
    }

    @Test
    public void errorYReintento() {
        // Nothing is expected to listen on port 1, so the first load fails and shows the error
        // view. After the real URL is restored, retry loads page one.
        GlobalVariables.url = "http://127.0.0.1:1/api/";
        abrir();
        assertEquals(View.VISIBLE, v(R.id.ll_error_clientes).getVisibility());
        assertEquals(View.GONE, v(R.id.recycler_clientes).getVisibility());
        GlobalVariables.url = servidor.url();
        pulsar(R.id.intentar_de_nuevo_clientes);
        assertEquals(View.GONE, v(R.id.ll_error_clientes).getVisibility());
        pagina(0, 20, true, false);
    }
}
