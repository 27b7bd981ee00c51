package com.alvavan.ventas.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavan.ventas.GlobalVariables;
import com.alvavan.ventas.Splash;
import com.alvavan.ventas.servidor.ServidorVentas;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would, for the README's start command (not part of the test run):
 * the server replacement on a free loopback port, GlobalVariables.url pointed at it, Splash
 * launched under Robolectric; each screen it opens is followed, and the last one is printed with
 * its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Arranque.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void arrancar() throws Exception {
        ServidorVentas servidor = ServidorVentas.iniciar(0);
        GlobalVariables.url = servidor.url();
        GlobalVariables.url_imagenes = servidor.url() + "files/";
        try {
            Activity pantalla = Robolectric.buildActivity(Splash.class).setup().get();
            ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
            Intent siguiente;
            while ((siguiente = shadowOf(pantalla).getNextStartedActivity()) != null) {
                pantalla = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName())
                        .asSubclass(Activity.class), siguiente).setup().get();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
            imprimirTextos(pantalla.getWindow().getDecorView());
        } finally {
            servidor.detener();
        }
    }

    private static void imprimirTextos(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String texto = tv.getText().length() > 0 ? tv.getText().toString()
                    : tv.getHint() != null ? "[" + tv.getHint() + "]" : "";
            if (!texto.isEmpty()) System.out.println("  " + texto);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) imprimirTextos(g.getChildAt(i));
        }
    }
}
