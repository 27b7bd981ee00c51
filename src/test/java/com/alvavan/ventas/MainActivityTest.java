/*
 * Robolectric tests of MainActivity: which fragment fills container_home at launch, from each menu
 * option and from intent extras. Other tests cover logout, which clears the stored session and
 * opens Login, and the image cache manager's preload of category images. Before every test, the
 * ImageCacheManager singleton is cleared through reflection, so a preload left running by an
 * earlier test cannot affect this one. The preload test uses its own HttpServer that counts
 * category requests.
 */
package com.alvavan.ventas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ConServidor {
    /**
     * A null intent makes Robolectric start the activity with its default launch intent.
     */
    static MainActivity abrir(Intent i) {
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    static Fragment actual(MainActivity a) {
        // Fragment transactions may still be pending after a menu click, so they are run first to
        // make the container hold the newest fragment.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.container_home);
    }

    /** A new process's image cache manager: earlier tests' warm-ups (answers dropped, downloads running) keep to theirs. */
    @Before
    public void nuevoImageCacheManager() throws Exception {
        // Setting the static instance field to null makes the next getImageCacheManager call build
        // a new manager.
        java.lang.reflect.Field f = ImageCacheManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void abreInicioYPrecargaLasImagenesDeLasCategorias() {
        iniciarSesion();
        Context ctx = RuntimeEnvironment.getApplication();
        // Picasso's snapshot counts downloads for the whole process, so the test measures an
        // increase from antes rather than an absolute value.
        int antes = GlobalVariables.getPicasso(ctx).getSnapshot().downloadCount;
        assertTrue(actual(abrir(null)) instanceof HomeFragment);
        // Opening the home screen must trigger one image download for each of the seeded server's
        // three categories.
        esperar(() -> GlobalVariables.getPicasso(ctx).getSnapshot().downloadCount == antes + 3);
    }

    @Test
    public void cadaOpcionDelMenuMuestraSuPantalla() {
        iniciarSesion();
        MainActivity a = abrir(null);
        // A PopupMenu supplies an empty Menu, so onCreateOptionsMenu can be checked without an
        // action bar.
        Menu m = new PopupMenu(a, a.findViewById(R.id.container_home)).getMenu();
        assertTrue(a.onCreateOptionsMenu(m));
        StringBuilder titulos = new StringBuilder();
        for (int i = 0; i < m.size(); i++) titulos.append(m.getItem(i).getTitle()).append('|');
        assertEquals("Inicio|Clientes|Catálogo|Ruta|Cerrar sesión|", titulos.toString());
        int[] items = {R.id.clientes_item, R.id.catalogo_item, R.id.ruta_item, R.id.home_item};
        Class<?>[] pantallas = {ClientesFragment.class, CatalogoFragment.class, RutaFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(a).clickMenuItem(items[i]));
            assertEquals(pantallas[i], actual(a).getClass());
        }
        // Each of the four menu choices adds one back-stack entry.
        assertEquals(4, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void extraRutaAbreLaRutaConSuId() {
        iniciarSesion();
        Fragment f = actual(abrir(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragment", "ruta").putExtra("rutaId", "2")));
        assertTrue(f instanceof RutaFragment);
        assertEquals("2", f.getArguments().getString("rutaId"));
    }

    @Test
    public void cerrarSesionBorraLaSesionYAbreLogin() {
        iniciarSesion();
        MainActivity a = abrir(null);
        // Before logout, the stored session holds the values that iniciarSesion wrote.
        assertEquals(SplashLoginTest.SESION, SplashLoginTest.sesion(a));
        assertTrue(shadowOf(a).clickMenuItem(R.id.cerrar_sesion_item));
        SharedPreferences p = SplashLoginTest.prefs(a);
        for (String k : new String[]{"usuario_id", "username", "nombres", "apellidos", "distribuidoraId", "distribuidoraNombre"})
            assertFalse(k, p.contains(k));
        assertEquals("|||||", SplashLoginTest.sesion(a));
        assertEquals(Login.class.getName(), SplashLoginTest.abierta(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unaSolaPrecargaALaVez() throws Exception {
        iniciarSesion();
        AtomicInteger categorias = new AtomicInteger();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // Only requests whose path ends in categorias are counted. Every path gets an empty
            // JSON array.
            if (ex.getRequestURI().getPath().endsWith("categorias")) categorias.incrementAndGet();
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        });
        s.start();
        GlobalVariables.url = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        Context ctx = RuntimeEnvironment.getApplication();
        ImageCacheManager m = GlobalVariables.getImageCacheManager(ctx);
        // The first preload sends its categorias request, and the loop below waits until the
        // server has seen it.
        m.precargarImagenesCatalogo();
        // Not idling the main looper here keeps the first answer unhandled.
        for (long fin = System.currentTimeMillis() + 15000; categorias.get() == 0 && System.currentTimeMillis() < fin; ) Thread.sleep(10);
        // The first preload's answer is still unhandled here, so this second call finds a preload
        // in progress and must not start another.
        m.precargarImagenesCatalogo();
        esperar(() -> !m.isPrecargaInProgress());
        // WS tasks run one after another, so a second warm-up's request would come before this answer.
        boolean[] listo = {false};
        // The request to fin is queued after any request from a second preload. Once it returns, a
        // second categorias request would already have been counted.
        new WS(GlobalVariables.url + "fin", new WS.Param(), r -> listo[0] = true, () -> listo[0] = true, ctx);
        esperar(() -> listo[0]);
        assertEquals(1, categorias.get());
        s.stop(0);
    }
}
