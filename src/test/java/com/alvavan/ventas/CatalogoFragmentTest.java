/*
 * Robolectric tests of CatalogoFragment inside MainActivity against the local test server that
 * ConServidor provides. They cover the category list with its promotions entry, a category's
 * products, promotions, search, stock badges and greyed cards, the product dialog and its photo,
 * and the error panel with retry. Each test signs in through iniciarSesion, opens the fragment and
 * passes esperar a condition wherever the screen depends on a network answer. Failures come from
 * pointing GlobalVariables.url at a closed port and restoring it before retrying.
 */
package com.alvavan.ventas;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * The h900dp screen is tall enough for every row of the tested lists to be laid out, so
 * getChildAt(i) matches list position i.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CatalogoFragmentTest extends ConServidor {
    CatalogoFragment f;

    /**
     * Opens the catalogue on a fresh MainActivity; a non-null action such as "promociones" becomes
     * the fragment's argument.
     */
    void abrir(String action) {
        iniciarSesion();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        f = new CatalogoFragment();
        if (action != null) {
            Bundle b = new Bundle();
            b.putString("action", action);
            f.setArguments(b);
        }
        act.openFragment(f, true);
    }

    View v(int id) { return f.getView().findViewById(id); }
    boolean vis(int id) { return v(id).getVisibility() == View.VISIBLE; }
    static String t(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /**
     * Children are the rows laid out now, so only rows on screen are reachable.
     */
    View fila(int rv, int i) { return ((RecyclerView) v(rv)).getChildAt(i); }

    /** Waits until the recycler shows and the visible list holds these texts in its first rows. */
    void lista(int rv, int tv, String... textos) {
        esperar(() -> {
            RecyclerView r = (RecyclerView) v(rv);
            if (r.getVisibility() != View.VISIBLE || r.getChildCount() != textos.length) return false;
            for (int i = 0; i < textos.length; i++) if (!t(r.getChildAt(i), tv).equals(textos[i])) return false;
            // The loader must also be hidden, so a list still showing while a new load runs does
            // not count.
            return !vis(R.id.loader_catalogo);
        });
    }

    /**
     * The start state: three categories, the promotions entry shown and the products list hidden.
     */
    void categorias() {
        lista(R.id.recycler_categorias_catalogo, R.id.tv_categoria_item, "Bebidas", "Snacks", "Limpieza");
        assertTrue(vis(R.id.ll_promo_categoria_catalogo));
        assertFalse(vis(R.id.recycler_productos_catalogo));
    }

    void productos(String... nombres) { lista(R.id.recycler_productos_catalogo, R.id.tv_nombre_producto_catalogo_item, nombres); }

    static final String[] BEBIDAS = {"Agua mineral 500 ml", "Gaseosa cola 1 L", "Jugo de naranja 1 L", "Té helado limón 500 ml"};
    static final String[] PROMOS = {"Gaseosa cola 1 L", "Papas fritas clásicas 150 g"};

    @Test
    public void categoriaProductosYDetalle() {
        abrir(null);
        categorias();
        fila(R.id.recycler_categorias_catalogo, 0).performClick();
        productos(BEBIDAS);
        assertEquals("/ Bebidas", t(f.getView(), R.id.tv_indicador_categoria_catalogo2));
        assertFalse(vis(R.id.recycler_categorias_catalogo) || vis(R.id.ll_promo_categoria_catalogo));
        // Cards are primary_light in stock and gray_light out of stock.
        int claro = f.getResources().getColor(R.color.primary_light), gris = f.getResources().getColor(R.color.gray_light);
        // stock 48, 30, 4, 0: no badge, no badge, the count, "Sin Stock" greyed
        String[] insignia = {null, null, "4", "Sin Stock"};
        int[] tarjeta = {claro, claro, claro, gris};
        for (int i = 0; i < 4; i++) {
            View r = fila(R.id.recycler_productos_catalogo, i);
            TextView badge = r.findViewById(R.id.tv_sin_stock_catalogo);
            assertEquals(insignia[i] != null, badge.getVisibility() == View.VISIBLE);
            if (insignia[i] != null) assertEquals(insignia[i], badge.getText().toString());
            assertEquals(tarjeta[i], ((CardView) r.findViewById(R.id.cv_producto_catalogo)).getCardBackgroundColor().getDefaultColor());
            // Saturation 0 draws the out-of-stock image in grey; the others keep full colour.
            assertEquals(i == 3 ? 0f : 1f, ((ImageFilterView) r.findViewById(R.id.img_producto_catalogo_item)).getSaturation(), 0f);
        }
        TextView linea = fila(R.id.recycler_productos_catalogo, 0).findViewById(R.id.tv_linea_producto_catalogo_item);
        assertEquals("Andina", linea.getText().toString());
        // The line badge's background takes the line colour.
        assertEquals(Color.parseColor("#1E88E5"), ((GradientDrawable) linea.getBackground()).getColor().getDefaultColor());
        assertEquals("Sol", t(fila(R.id.recycler_productos_catalogo, 3), R.id.tv_linea_producto_catalogo_item));

        // Row 3 is the out-of-stock product, so its dialog shows the Sin Stock label.
        fila(R.id.recycler_productos_catalogo, 3).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View w = d.getWindow().getDecorView();
        assertEquals("Té helado limón 500 ml", t(w, R.id.tv_nombre_alert_dp));
        assertEquals("Té negro con sabor a limón", t(w, R.id.tv_descripcion_alert_dp));
        assertEquals("0.90", t(w, R.id.tv_precio_alert_dp));
        assertEquals("Bebidas", t(w, R.id.tv_categoria_alert_dp));
        assertEquals("Sin Stock", t(w, R.id.tv_sin_stock_alert_dp));
        w.findViewById(R.id.close_alert_dp).performClick();
        assertFalse(d.isShowing());

        // Tapping the category indicator returns to the category list.
        v(R.id.tv_indicador_categoria_catalogo).performClick();
        categorias();
    }

    @Test
    public void promociones() {
        abrir("promociones");
        // The promociones action skips the categories and shows the promotions at once.
        productos(PROMOS);
        assertEquals("/ Promociones", t(f.getView(), R.id.tv_indicador_categoria_catalogo2));
        assertFalse(vis(R.id.recycler_categorias_catalogo) || vis(R.id.ll_promo_categoria_catalogo));
        v(R.id.tv_indicador_categoria_catalogo).performClick();
        categorias();
        // The promotions entry in the category list leads to the same products.
        v(R.id.ll_promo_categoria_catalogo).performClick();
        productos(PROMOS);
    }

    @Test
    public void busqueda() {
        abrir(null);
        categorias();
        SearchView sv = (SearchView) v(R.id.sw_buscar_productos);
        // Searching shows matches across categories and hides both indicators; clearing the query
        // returns to the categories.
        sv.setQuery("gal", false);
        productos("Galletas de chocolate 200 g");
        assertFalse(vis(R.id.tv_indicador_categoria_catalogo) || vis(R.id.tv_indicador_categoria_catalogo2));
        sv.setQuery("", false);
        categorias();
        // A search cleared at once must still end on the categories, with the products divider
        // hidden.
        sv.setQuery("agua", false);
        sv.setQuery("", false);
        categorias();
        assertFalse(vis(R.id.divider_productos_catalogo));
    }

    @Test
    public void errorYReintento() throws Exception {
        String url = GlobalVariables.url, cerrado;
        // ServerSocket(0) takes a free port and the try closes it, so this URL points where nobody
        // listens and every request fails.
        try (ServerSocket s = new ServerSocket(0)) { cerrado = "http://127.0.0.1:" + s.getLocalPort() + "/api/"; }
        GlobalVariables.url = cerrado;
        abrir(null);
        esperar(() -> vis(R.id.ll_error_catalogo));
        assertFalse(vis(R.id.loader_catalogo) || vis(R.id.recycler_categorias_catalogo));
        GlobalVariables.url = url;
        v(R.id.intentar_de_nuevo_catalogo).performClick();
        categorias();
        assertFalse(vis(R.id.ll_error_catalogo));
        GlobalVariables.url = cerrado;
        // Row 1 is Snacks; its load fails, and the retry must load Snacks again rather than the
        // categories.
        fila(R.id.recycler_categorias_catalogo, 1).performClick();
        esperar(() -> vis(R.id.ll_error_catalogo));
        GlobalVariables.url = url;
        v(R.id.intentar_de_nuevo_catalogo).performClick();
        productos("Papas fritas clásicas 150 g", "Galletas de chocolate 200 g", "Maní salado 100 g");
        assertEquals("/ Snacks", t(f.getView(), R.id.tv_indicador_categoria_catalogo2));
        GlobalVariables.url = cerrado;
        ((SearchView) v(R.id.sw_buscar_productos)).setQuery("gal", false);
        // A failed search must also hide the loader.
        esperar(() -> vis(R.id.ll_error_catalogo) && !vis(R.id.loader_catalogo));
        GlobalVariables.url = url;
        v(R.id.intentar_de_nuevo_catalogo).performClick();
        productos("Galletas de chocolate 200 g");
    }

    @Test
    public void fotoDelDetalleLlegaAunqueElRecolectorPaseAntes() throws Exception {
        abrir(null);
        categorias();
        byte[] png;
        // Real image bytes from the test server, so the slow server can answer with a valid PNG.
        try (java.io.InputStream in = new URL(servidor.url() + "files/x2/prod101.png").openStream()) { png = in.readAllBytes(); }
        CountDownLatch soltar = new CountDownLatch(1);
        HttpServer lento = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request blocks until the latch is released, keeping the photo load pending.
        lento.createContext("/", ex -> {
            try { soltar.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        lento.start();
        try {
            // The dialog is opened directly with a photo URL served by the slow server.
            f.alertaDetalles("http://127.0.0.1:" + lento.getAddress().getPort() + "/x1/p.png", "Agua", "", "0.45", "Bebidas", "48");
            Dialog d = ShadowDialog.getLatestDialog();
            // Garbage collections run while the load is pending; the loader must still hide once
            // the answer arrives, so the load's callback has to stay reachable.
            for (int i = 0; i < 3; i++) System.gc();
            soltar.countDown();
            esperar(() -> d.findViewById(R.id.loader_foto_alert_dp).getVisibility() == View.GONE);
        } finally {
            lento.stop(0);
        }
    }

    /**
     * NATIVE graphics mode decodes real pixels, so the dialog photo's centre pixel can be checked:
     * grey (equal red, green and blue) only for the out-of-stock product at row 3.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fotoGrisSinStock() {
        abrir(null);
        categorias();
        fila(R.id.recycler_categorias_catalogo, 0).performClick();
        productos(BEBIDAS);
        for (int i : new int[]{0, 3}) {
            fila(R.id.recycler_productos_catalogo, i).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            esperar(() -> d.findViewById(R.id.loader_foto_alert_dp).getVisibility() == View.GONE);
            Bitmap b = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.img_producto_alert_dp)).getDrawable()).getBitmap();
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            assertEquals(i == 3, Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
            d.dismiss();
        }
    }

    /**
     * The h470dp screen fits fewer rows than results, so reaching position 7 needs scrolling and
     * reuses recycled rows.
     */
    @Test
    @Config(qualifiers = "h470dp")
    public void filasRecicladasYSinLinea() {
        // Server data changes under the server's lock before the fragment loads it: product 109
        // goes out of stock and product 101 loses its line.
        synchronized (servidor) {
            servidor.producto("109").stock = 0;
            servidor.producto("101").lineaId = "";
        }
        abrir(null);
        categorias();
        ((SearchView) v(R.id.sw_buscar_productos)).setQuery("a", false);
        RecyclerView r = (RecyclerView) v(R.id.recycler_productos_catalogo);
        // Waits for the search "a" to load all 8 results.
        esperar(() -> r.getVisibility() == View.VISIBLE && r.getChildCount() > 0 && r.getAdapter().getItemCount() == 8);
        // The first row has no line, so its badge is gone; the next still shows Andina.
        assertEquals(View.GONE, r.getChildAt(0).findViewById(R.id.tv_linea_producto_catalogo_item).getVisibility());
        assertEquals("Andina", t(r.getChildAt(1), R.id.tv_linea_producto_catalogo_item));
        while (r.findViewHolderForAdapterPosition(7) == null) r.scrollBy(0, 60);
        // The rebound row must show the out-of-stock badge and its own line, not values left from
        // an earlier binding.
        View fila = r.findViewHolderForAdapterPosition(7).itemView;
        assertEquals("Sin Stock", t(fila, R.id.tv_sin_stock_catalogo));
        assertEquals("Hogar Plus", t(fila, R.id.tv_linea_producto_catalogo_item));
    }
}
