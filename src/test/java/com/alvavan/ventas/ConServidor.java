package com.alvavan.ventas;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.alvavan.ventas.servidor.ServidorVentas;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh server replacement on a loopback port for every test, the app
 * pointed at it, and an empty session and cart.
 */
public abstract class ConServidor {
    protected ServidorVentas servidor;

    @Before
    public void iniciarServidor() throws Exception {
        // Robolectric creates no manifest providers; the device creates Picasso's (Picasso.get()).
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Port 0 lets the system choose a free port, so each test gets its own server.
        servidor = ServidorVentas.iniciar(0);
        GlobalVariables.url = servidor.url();
        GlobalVariables.url_imagenes = servidor.url() + "files/";
        // GlobalVariables is static and outlives a test, so the cart and session fields are
        // cleared here; the session fields are reached by reflection.
        GlobalVariables.cart.items.clear();
        for (String campo : new String[]{"usuario_id", "distribuidoraNombre", "distribuidoraId", "username", "nombres", "apellidos"}) {
            java.lang.reflect.Field f = GlobalVariables.class.getDeclaredField(campo);
            f.setAccessible(true);
            f.set(null, "");
        }
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    /** Stores the seeded seller's session as Login does. */
    protected void iniciarSesion() {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the session is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("usuario_id", "7")
                .putString("username", "vendedor")
                .putString("nombres", "Carla")
                .putString("apellidos", "Mendoza Ríos")
                .putString("distribuidoraId", "3")
                .putString("distribuidoraNombre", "Distribuidora Andina")
                .commit();
    }

    /** Idles the main looper until the condition holds (WS answers on a background thread). */
    protected static void esperar(BooleanSupplier condicion) {
        // Gives up after 15 s with an AssertionError rather than hanging the run.
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is idled before each check so callbacks posted by background answers have
            // run.
            ShadowLooper.idleMainLooper();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) throw new AssertionError("tiempo de espera agotado");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
