/*
 * Robolectric tests of the home dashboard shown by MainActivity, against the per-test
 * ServidorVentas or a small JDK HttpServer. Orders and visits are seeded through direct HTTP
 * posts, with the server clock fixed to chosen days. The tests then read figures, goal texts, line
 * chips, bar value and bar tint for each period tab. Other tests cover the error panel and retry,
 * the goal colour bands, incomplete answers, an answer that arrives after the activity is
 * destroyed, and a denied location permission. The shared espera latch holds the small server's
 * answers until a test opens it.
 */
package com.alvavan.ventas;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends ConServidor {

    /**
     * Posts a raw form body straight to the server, not through the app, and returns the response
     * text. It is used to seed orders and visits.
     */
    private String post(String ruta, String cuerpo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(servidor.url() + ruta).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(cuerpo.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /**
     * Fixes the server clock at noon of the given day of one fixed month in the local zone. Later
     * orders and visits are dated that day.
     */
    private void el(int dia) {
        ZoneId z = ZoneId.systemDefault();
        servidor.usarReloj(Clock.fixed(LocalDateTime.of(2025, 10, dia, 12, 0).atZone(z).toInstant(), z));
    }

    private void pedido(int dia, String cliente, String items) throws Exception {
        el(dia);
        // The server reports success with "error":"0". The items are JSON, so they are URL-encoded
        // into the form body.
        assertTrue(post("pedidos/finalizar2", "distribuidoraId=3&vendedorId=7&lat=0&lng=0&actualizarUbicacion=false&clienteId="
                + cliente + "&items=" + URLEncoder.encode(items, UTF_8)).contains("\"error\":\"0\""));
    }

    private MainActivity abrir() {
        iniciarSesion();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // loader_home becomes GONE once the dashboard request finishes, whether it succeeds or
        // fails.
        esperar(() -> a.findViewById(R.id.loader_home).getVisibility() == View.GONE);
        return a;
    }

    private static String t(MainActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static int vis(MainActivity a, int id) { return a.findViewById(id).getVisibility(); }

    private static int color(int id) { return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id); }

    /**
     * Tabs mark the selection through their GradientDrawable fill colour, so this reads that
     * colour.
     */
    private static int fondo(MainActivity a, int id) {
        return ((GradientDrawable) a.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    /** Tab shown, figures, goal texts, chips, bar value and whether its tint is the given colour. */
    private static String periodo(MainActivity a, int tab, int tinte) {
        // Clicking the tab switches the figures shown, and everything read below belongs to that
        // period.
        a.findViewById(tab).performClick();
        StringBuilder s = new StringBuilder();
        // Only the selected tab has the primary fill, so exactly one label is added here.
        for (int id : new int[]{R.id.tv_hoy, R.id.tv_semana, R.id.tv_mes})
            if (fondo(a, id) == color(R.color.primary)) s.append(t(a, id)).append('|');
        for (int id : new int[]{R.id.tv_tiendas_visitadas, R.id.tv_ventas_efectivas, R.id.tv_monto_de_venta, R.id.tv_meta_title, R.id.tv_progressbar, R.id.tv_meta})
            s.append(t(a, id)).append('|');
        ViewGroup chips = a.findViewById(R.id.ll_subtotales_linea_home);
        for (int i = 0; i < chips.getChildCount(); i++) s.append(((TextView) chips.getChildAt(i)).getText()).append('|');
        ProgressBar p = a.findViewById(R.id.progressbar_meta);
        // The string ends with the bar's progress followed by true or false for the tint match,
        // for example "44true".
        return s.append(p.getProgress()).append(p.getProgressTintList().getDefaultColor() == color(tinte)).toString();
    }

    @Test
    public void tableroConLosPedidosYVisitasDelServidor() throws Exception {
        // The orders fall on days 2, 13 and 15. The clock stays on day 15, so the later
        // cancellation visit to client 2 is also dated day 15.
        pedido(2, "4", "[{\"id\":\"110\",\"cantidad\":20}]");
        pedido(13, "5", "[{\"id\":\"102\",\"cantidad\":20}]");
        pedido(15, "1", "[{\"id\":\"108\",\"cantidad\":15},{\"id\":\"105\",\"cantidad\":10}]");
        post("pedidos/cancelarVenta", "distribuidoraId=3&vendedorId=7&clienteId=2&motivo=1&motivoDetalle=&lat=0&lng=0");
        MainActivity a = abrir();
        assertEquals("Carla Mendoza Ríos|Distribuidora Andina|" + new SimpleDateFormat("dd MMMM yyyy", new Locale("es", "ES")).format(new Date()),
                t(a, R.id.tv_nombre_vendedor) + "|" + t(a, R.id.tv_distribuidor_home) + "|" + t(a, R.id.tv_fecha));
        assertEquals("Ruta Centro Norte|5 Tiendas", t(a, R.id.tv_nombre_ruta_home) + "|" + t(a, R.id.tv_clientes_ruta_home));
        // Today has client 1's order and client 2's cancellation: 2 visits, 1 sale, $66.00 against
        // a $150.00 goal. 66 of 150 is 44 %, which is shown in the orange tint.
        assertEquals("Hoy|Tiendas Visitadas: 2|Ventas Efectivas: 1|Monto de Venta de Hoy: $66.00|Meta de Hoy|Llevas: $66.00|Meta: $150.00|"
                + "Sol: $12.00|Hogar Plus: $54.00|44true", periodo(a, R.id.tv_hoy, R.color.estado_orange));
        // The day-13 order adds $22.00 (Andina) to the week: 88 of 900 gives a bar of 9, shown in
        // red.
        assertEquals("Semana|Tiendas Visitadas: 3|Ventas Efectivas: 2|Monto de Venta de la Semana: $88.00|Meta de la Semana|Llevas: $88.00|"
                + "Meta: $900.00|Andina: $22.00|Sol: $12.00|Hogar Plus: $54.00|9true", periodo(a, R.id.tv_semana, R.color.estado_red));
        // The day-2 order counts only for the month. Hogar Plus grows from 54 to 75 and the total
        // from 88 to 109; 109 of 3600 gives a bar of 3.
        assertEquals("Mes|Tiendas Visitadas: 4|Ventas Efectivas: 3|Monto de Venta del Mes: $109.00|Meta del Mes|Llevas: $109.00|"
                + "Meta: $3600.00|Andina: $22.00|Sol: $12.00|Hogar Plus: $75.00|3true", periodo(a, R.id.tv_mes, R.color.estado_red));

        // The route card relaunches MainActivity on the ruta fragment with the route id 1 and
        // finishes the current one.
        a.findViewById(R.id.ll_ruta_home).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName() + " ruta 1", i.getComponent().getClassName() + " "
                + i.getStringExtra("fragment") + " " + i.getStringExtra("rutaId"));
        assertTrue(a.isFinishing());

        int[] botones = {R.id.btn_agregar_tienda_home, R.id.btn_promociones_home};
        Class<?>[] pantallas = {ClientesFragment.class, CatalogoFragment.class};
        String[] acciones = {"agregarTienda", "promociones"};
        // Each button gets a fresh activity, because the one above is already finishing.
        for (int k = 0; k < 2; k++) {
            MainActivity b = abrir();
            b.findViewById(botones[k]).performClick();
            // The button must replace the container content with the target fragment, passing the
            // action argument.
            Fragment f = MainActivityTest.actual(b);
            assertEquals(pantallas[k], f.getClass());
            assertEquals(acciones[k], f.getArguments().getString("action"));
        }
    }

    @Test
    public void panelDeErrorSinServidorYReintento() {
        // Nothing listens on port 1, so the dashboard request fails and the error panel is shown
        // in place of the content.
        GlobalVariables.url = "http://127.0.0.1:1/api/";
        MainActivity a = abrir();
        assertEquals(View.VISIBLE, vis(a, R.id.ll_error_home));
        assertEquals(View.GONE, vis(a, R.id.cl_home));
        // The URL is restored before retrying, so the retry reaches the seeded server, which has
        // no visits.
        GlobalVariables.url = servidor.url();
        a.findViewById(R.id.intentar_de_nuevo_home).performClick();
        esperar(() -> vis(a, R.id.cl_home) == View.VISIBLE);
        assertEquals(View.GONE, vis(a, R.id.ll_error_home));
        assertEquals(View.VISIBLE, vis(a, R.id.ll_ruta_home));
        assertEquals("Tiendas Visitadas: 0", t(a, R.id.tv_tiendas_visitadas));
    }

    /**
     * A count of zero means answers go out at once. A test that must hold them back replaces it
     * with a latch of one before calling responde.
     */
    private CountDownLatch espera = new CountDownLatch(0);

    /** Points the app at a tiny server answering this dashboard JSON ("[]" elsewhere), once espera opens. */
    private HttpServer responde(String json) throws Exception {
        // Port 0 lets the system pick a free port. Its answers wait on espera, and only paths
        // ending in estadisticas get the given JSON.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            try { espera.await(); } catch (InterruptedException ignored) { }
            byte[] b = (ex.getRequestURI().getPath().endsWith("estadisticas") ? json : "[]").getBytes(UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        // The app's base URL becomes this server root, so every app request lands on this handler.
        GlobalVariables.url = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        return s;
    }

    /**
     * Builds dashboard JSON for hoy, semana and mes, with 1 for each count and amount and the
     * given goal percentages. For example, cifras(50, 50, 50) gives
     * "hoyMetaAlcanzadaPorcentaje":50 and the same for the other two periods.
     */
    private static String cifras(int... pct) {
        StringBuilder b = new StringBuilder("{");
        String[] p = {"hoy", "semana", "mes"};
        for (int i = 0; i < 3; i++)
            b.append(String.format(Locale.ROOT, "%s\"%2$sTiendasVisitadas\":1,\"%2$sVentasEfectivizadas\":1,\"%2$sMontoVenta\":1,"
                    + "\"%2$sMeta\":1,\"%2$sMetaAlcanzadaPorcentaje\":%3$d", i > 0 ? "," : "", p[i], pct[i]));
        return b.append("}").toString();
    }

    @Test
    public void bandasDeColorDeLaMeta() throws Exception {
        // The rows test the band edges. 20 is red, 21 to 40 orange2, 41 to 60 orange, 61 to 80
        // yellow, and 81 and over green. A value of 120 also checks that the bar stops at 100.
        int[][] pct = {{20, 21, 40}, {41, 60, 61}, {80, 81, 120}};
        int[][] tinte = {{R.color.estado_red, R.color.estado_orange2, R.color.estado_orange2},
                {R.color.estado_orange, R.color.estado_orange, R.color.estado_yellow},
                {R.color.estado_yellow, R.color.estado_green, R.color.estado_green}};
        int[] tabs = {R.id.tv_hoy, R.id.tv_semana, R.id.tv_mes};
        for (int k = 0; k < 3; k++) {
            // Each row gets its own server and activity, and the server is stopped before the next
            // row.
            HttpServer s = responde(cifras(pct[k]));
            MainActivity a = abrir();
            for (int i = 0; i < 3; i++) {
                String r = periodo(a, tabs[i], tinte[k][i]);
                // Only the text after the last '|' is compared, that is the bar value and whether
                // its tint matched.
                assertEquals(pct[k][i] + "%", Math.min(pct[k][i], 100) + "true", r.substring(r.lastIndexOf('|') + 1));
            }
            s.stop(0);
        }
    }

    @Test
    public void respuestaSinRutaOSinUnaCifra() throws Exception {
        // The first answer has no rutaHoy and no line subtotals, so the route card and the chips
        // are hidden while the figures still show.
        HttpServer s = responde(cifras(50, 50, 50));
        MainActivity a = abrir();
        assertEquals(View.VISIBLE, vis(a, R.id.cl_home));
        assertEquals(View.GONE, vis(a, R.id.ll_ruta_home));
        assertEquals(View.GONE, vis(a, R.id.ll_subtotales_linea_home));
        assertEquals("Tiendas Visitadas: 1", t(a, R.id.tv_tiendas_visitadas));
        s.stop(0);
        // The second answer lacks mesMeta but has a route, and the whole dashboard still falls
        // back to the error panel.
        s = responde(cifras(50, 50, 50).replace("\"mesMeta\":1,", "")
                .replace("{", "{\"rutaHoy\":{\"id\":\"1\",\"nombre\":\"R\",\"numTiendas\":2},"));
        MainActivity b = abrir();
        assertEquals(View.VISIBLE, vis(b, R.id.ll_error_home));
        assertEquals(View.GONE, vis(b, R.id.cl_home));
        s.stop(0);
    }

    @Test
    public void respuestaTrasSalirDeInicio() throws Exception {
        // The latch holds the dashboard answer until the activity below has been destroyed.
        espera = new CountDownLatch(1);
        HttpServer s = responde(cifras(50, 50, 50));
        iniciarSesion();
        // The activity is destroyed while its dashboard request is still waiting on the server.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        // Releasing the latch lets the dashboard answer arrive after the activity is gone. The
        // test passes if handling it does not throw.
        espera.countDown();
        boolean[] listo = {false};
        // WS tasks run one after another, so this answer comes after the dashboard's.
        new WS(GlobalVariables.url + "fin", new WS.Param(), r -> listo[0] = true, () -> listo[0] = true, a);
        esperar(() -> listo[0]);
        s.stop(0);
    }

    @Test
    public void permisoDeUbicacionDenegadoSoloAvisa() {
        MainActivity a = abrir();
        // The activity asks for fine location as soon as it opens.
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, pedido.requestedPermissions);
        // Robolectric records a permission request as a started activity with this action. That
        // intent is consumed here, so the later check sees only new launches.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        a.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts no other screen and only shows the toast.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Permiso de ubicación denegado", ShadowToast.getTextOfLatestToast());
    }
}
