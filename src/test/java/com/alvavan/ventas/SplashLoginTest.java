/*
 * Robolectric tests for Splash and Login against the test server. Splash is run with and without a
 * saved session, and the looper's clock is moved forward to see which activity it opens and
 * whether it finishes. Login is filled in and submitted through the login helper. The checks cover
 * the session stored in default SharedPreferences and in GlobalVariables, the toasts shown, and
 * the form state after a rejection, a connection failure or an empty field.
 */
package com.alvavan.ventas;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest extends ConServidor {
    /**
     * The six session fields joined by "|", in the order used by both sesion and the preference
     * keys in the login test.
     */
    static final String SESION = "7|vendedor|Carla|Mendoza Ríos|3|Distribuidora Andina";

    /**
     * Removes the intent it reads, so a second call returns the next one, or null when none was
     * started.
     */
    static String abierta(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static String sesion(Context c) {
        return String.join("|", GlobalVariables.getUsuarioId(c), GlobalVariables.getUsername(c), GlobalVariables.getNombres(c),
                GlobalVariables.getApellidos(c), GlobalVariables.getDistribuidoraId(c), GlobalVariables.getDistribuidoraNombre(c));
    }

    static SharedPreferences prefs(Context c) { return PreferenceManager.getDefaultSharedPreferences(c); }

    @Test
    public void splashSinSesionAbreLogin() {
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        // Right after setup, Splash has not yet started any activity.
        assertNull(abierta(s));
        // Moves the main looper's clock forward 2.6 s, so tasks posted with a delay up to then run
        // now.
        ShadowLooper.idleMainLooper(2600, MILLISECONDS);
        assertEquals(Login.class.getName(), abierta(s));
        assertTrue(s.isFinishing());
    }

    @Test
    public void splashConSesionLlenaGlobalVariablesYAbreMain() {
        iniciarSesion();
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowLooper.idleMainLooper(2600, MILLISECONDS);
        assertEquals(MainActivity.class.getName(), abierta(s));
        assertTrue(s.isFinishing());
        // Preferences are cleared first, so the check only passes if the GlobalVariables getters
        // still return the session without the stored values.
        prefs(s).edit().clear().commit();
        assertEquals(SESION, sesion(s));
    }

    private Login login(String usuario, String clave) {
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) l.findViewById(R.id.et_user)).setText(usuario);
        ((EditText) l.findViewById(R.id.et_contraseña)).setText(clave);
        l.findViewById(R.id.btn_iniciar_sesion).performClick();
        return l;
    }

    @Test
    public void loginCorrectoGuardaLaSesionYAbreMain() {
        // The user name padded with spaces must still give "vendedor" in the saved session.
        Login l = login(" vendedor ", "clave123");
        // peekNextStartedActivity leaves the intent queued, so abierta can still read it.
        esperar(() -> shadowOf(l).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), abierta(l));
        assertTrue(l.isFinishing());
        SharedPreferences p = prefs(l);
        StringBuilder guardado = new StringBuilder();
        // The keys follow the same order as SESION, with "|" between values.
        for (String k : new String[]{"usuario_id", "username", "nombres", "apellidos", "distribuidoraId", "distribuidoraNombre"})
            guardado.append(guardado.length() > 0 ? "|" : "").append(p.getString(k, null));
        assertEquals(SESION, guardado.toString());
        // As in the Splash test, the GlobalVariables values are checked after the stored
        // preferences are gone.
        p.edit().clear().commit();
        assertEquals(SESION, sesion(l));
    }

    @Test
    public void loginRechazadoOSinServidorAvisaYSeQueda() {
        Login l = login("vendedor", "otra");
        esperar(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        // Loopback port 1, where the test expects no server, so the second attempt fails with the
        // connection-error toast.
        GlobalVariables.url = "http://127.0.0.1:1/api/";
        ((EditText) l.findViewById(R.id.et_contraseña)).setText("clave123");
        l.findViewById(R.id.btn_iniciar_sesion).performClick();
        esperar(() -> "Error, Comprueba tu conexión a internet".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(abierta(l));
        assertFalse(l.isFinishing());
        // After both failures, nothing has been stored and the form is usable again.
        assertFalse(prefs(l).contains("usuario_id"));
        assertTrue(l.findViewById(R.id.btn_iniciar_sesion).isEnabled());
        assertEquals(View.GONE, l.findViewById(R.id.loading_login).getVisibility());
    }

    @Test
    public void campoVacioAvisaYNoEnvia() {
        // An empty user, a user of spaces only and an empty password each get the same warning, so
        // blank input counts as empty.
        String[][] casos = {{"", "clave123"}, {"   ", "clave123"}, {"vendedor", ""}};
        for (int i = 0; i < casos.length; i++) {
            Login l = login(casos[i][0], casos[i][1]);
            // The toast count grows by exactly one per case, which shows each case shows a single
            // toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("Ingresa tu usuario y contraseña", ShadowToast.getTextOfLatestToast());
            assertTrue(l.findViewById(R.id.btn_iniciar_sesion).isEnabled());
            assertEquals(View.GONE, l.findViewById(R.id.loading_login).getVisibility());
            // Runs any posted tasks before checking that no activity was started.
            ShadowLooper.idleMainLooper();
            assertNull(abierta(l));
        }
    }
}
