/*
 * Holds the app's session values (user id, distributor name and id, username, first and last
 * names) in static fields, plus a shared cart and image-loading accessors. Setters change memory
 * only. Each getter checks whether its own field is empty. If it is, the getter reloads all six
 * values from the default shared preferences before returning, so lost static state can be
 * restored from stored keys.
 */
package com.alvavan.ventas;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.picasso.Picasso;
import com.alvavan.ventas.models.Cart;

public class GlobalVariables extends Application {
    public static String url = "https://shop-backend.example/api/";
    public static String url_imagenes = "https://shop-backend.example/api/files/";

    /**
     * An empty string means "not loaded"; each getter uses isEmpty as its trigger to reload.
     */
    private static String usuario_id = "";
    private static String distribuidoraNombre = "";
    private static String distribuidoraId =  "";
    private static String username = "";
    private static String nombres = "";
    private static String apellidos = "";

    /**
     * A single cart is shared through this static field; the preference reload never restores it.
     */
    public static Cart cart = new Cart();

    /**
     * Callers get the Picasso held by whatever ImageCacheManager.getInstance returns for this
     * context.
     */
    public static Picasso getPicasso(Context ctx) {
        return ImageCacheManager.getInstance(ctx).getPicasso();
    }

    public static ImageCacheManager getImageCacheManager(Context ctx) {
        return ImageCacheManager.getInstance(ctx);
    }

    /**
     * If the "usuario_id" key is missing or holds an empty string, the field stays empty. Every
     * later call then reads preferences again.
     */
    public static String getUsuarioId(Context ctx) {
        if (usuario_id.isEmpty())
            checkAndReloadVariables(ctx);

        return usuario_id;
    }

    public static String getDistribuidoraNombre(Context ctx) {
        if (distribuidoraNombre.isEmpty())
            checkAndReloadVariables(ctx);

        return distribuidoraNombre;
    }

    public static String getDistribuidoraId(Context ctx) {
        if (distribuidoraId.isEmpty())
            checkAndReloadVariables(ctx);

        return distribuidoraId;
    }

    public static String getUsername(Context ctx) {
        if (username.isEmpty())
            checkAndReloadVariables(ctx);

        return username;
    }

    public static String getNombres(Context ctx) {
        if (nombres.isEmpty())
            checkAndReloadVariables(ctx);

        return nombres;
    }

    public static String getApellidos(Context ctx) {
        if (apellidos.isEmpty())
            checkAndReloadVariables(ctx);

        return apellidos;
    }

    /**
     * Setters write no preferences. Setting "" makes the next getter call reload, so it may return
     * the stored value rather than "".
     */
    public static void setUsuarioId(String u) {
        usuario_id = u;
    }
    public static void setDistribuidoraNombre(String d) {
        distribuidoraNombre = d;
    }
    public static void setDistribuidoraId(String d) {
        distribuidoraId = d;
    }
    public static void setNombres(String d) {
        nombres = d;
    }
    public static void setApellidos(String d) {
        apellidos = d;
    }
    public static void setUsername(String u) {
        username = u;
    }

    // Restores the session values from the default shared preferences, keeping current values for missing keys
    private static void checkAndReloadVariables(Context ctx) {
        // Using the application context means the same default preferences are read whichever
        // Activity or Service passed ctx.
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());

        String usuarioId = myPreferences.getString("usuario_id", null);
        if (usuarioId != null)
            usuario_id = usuarioId;
        // These locals shadow the fields of the same name, which is why the assignments qualify
        // them with the class name.
        String distribuidoraNombre = myPreferences.getString("distribuidoraNombre", null);
        if (distribuidoraNombre != null)
            GlobalVariables.distribuidoraNombre = distribuidoraNombre;
        String distribuidoraId = myPreferences.getString("distribuidoraId", null);
        if (distribuidoraId != null)
            GlobalVariables.distribuidoraId = distribuidoraId;
        String username = myPreferences.getString("username", null);
        if (username != null)
            GlobalVariables.username = username;
        String nombres = myPreferences.getString("nombres", null);
        if (nombres != null)
            GlobalVariables.nombres = nombres;
        String apellidos = myPreferences.getString("apellidos", null);
        if (apellidos != null)
            GlobalVariables.apellidos = apellidos;
    }
}
