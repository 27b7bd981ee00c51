/*
 * Drives the client add and edit dialogs of ClientesFragment against the test server from
 * ClientesPrueba, and also calls MultipartUtility and ImageProcessor directly. The helpers fill a
 * field by view id (poner), feed a generated image through ImagePicker and a registered content
 * Uri (elegirFoto), and submit and then wait for the dialog to close and the list to reload
 * (guardar). Each row of FORMULARIO pairs a required field with the toast shown while that field
 * is missing and with a valid value. The rows are in the form's checking order, so tests can
 * either fill the form or walk through its messages. Two tests start a local HttpServer on a free
 * port to capture the raw upload or to hold a request open.
 */
package com.alvavan.ventas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvavan.ventas.servidor.ServidorVentas.Cliente;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ClienteFormularioTest extends ClientesPrueba {
    /**
     * Uri handed back as the picked gallery item; elegirFoto registers a stream for it on the
     * activity's content resolver, so reading it returns the PNG built there.
     */
    static final Uri GALERIA = Uri.parse("content://media/external/images/media/7");

    /** Picks a w×h image through ImagePicker's screen and the system picker, as the user would. */
    void elegirFoto(int idElegir, int w, int h) {
        // A uniformly coloured w×h bitmap encoded as PNG gives the picker real image bytes of a
        // known size, which later asserts compare against the resized copies.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 40, 40));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier builds a new stream on each call, so the image can be opened more than once
        // during picking.
        shadowOf(act.getContentResolver()).registerInputStreamSupplier(GALERIA, () -> new ByteArrayInputStream(png.toByteArray()));
        // The click must start ImagePickerActivity for a result. Its intent is kept so the result
        // can be matched back to that request afterwards.
        d(idElegir).performClick();
        Intent aPicker = shadowOf(act).getNextStartedActivityForResult().intent;
        // Building the picker activity with that intent makes it launch the system picker, which
        // is answered with RESULT_OK and GALERIA as data.
        ShadowActivity picker = shadowOf(Robolectric.buildActivity(ImagePickerActivity.class, aPicker).setup().get());
        Intent sistema = picker.getNextStartedActivityForResult().intent;
        picker.receiveResult(sistema, Activity.RESULT_OK, new Intent().setData(GALERIA));
        // The picker must accept the image before its result is passed on, otherwise the fragment
        // would receive no image.
        assertEquals(Activity.RESULT_OK, picker.getResultCode());
        // The picker's own result intent is delivered to the main activity against the original
        // request, which runs the dialog's image handling.
        shadowOf(act).receiveResult(aPicker, Activity.RESULT_OK, picker.getResultIntent());
        // Runs the work posted by the result handler before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    /**
     * An Integer selects a Spinner position, and any other value is cast to String for an
     * EditText. The view behind the id must have the matching type, or the cast throws
     * ClassCastException.
     */
    static void poner(int id, Object valor) {
        if (valor instanceof Integer) ((Spinner) d(id)).setSelection((Integer) valor);
        else ((EditText) d(id)).setText((String) valor);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The dialog is captured before the click because dlg() always returns the latest dialog. A
     * successful save dismisses it, and the list then reloads.
     */
    void guardar(int id) {
        Dialog dlg = dlg();
        d(id).performClick();
        esperar(() -> !dlg.isShowing());
        esperarCarga();
    }

    /**
     * Calls the map's click listener directly with a fixed point, which fills the form's location
     * without a GPS fix.
     */
    static void tocarMapa() {
        ((MapView) d(R.id.map_agregar_cliente)).getMap().getOnMapClickListener().onMapClick(new LatLng(-0.2, -78.5));
    }

    /**
     * Downloads the stored photo from the server's files path, using the size folder tam ("x1" or
     * "x2") and the file name in c.foto.
     */
    BufferedImage imagen(String tam, Cliente c) throws IOException {
        return ImageIO.read(new URL(servidor.url() + "files/" + tam + "/" + c.foto));
    }

    static final int GUARDAR = R.id.btn_guardar_cambios_agregar_cliente;
    /**
     * Each row holds {toast while missing, view id, valid value}. Spinner rows use positions. Tipo
     * identificación position 2 is saved as code "04". For método de pago and factura the saved
     * value equals the position, so 3 becomes "3" and 1 becomes "1".
     */
    static final Object[][] FORMULARIO = {
            {"Seleccione un tipo de identificación", R.id.sp_tipo_identificacion_agregar_cliente, 2},
            {"Escriba la identificación", R.id.et_identificacion_agregar_cliente, "1790012345001"},
            {"Escriba los nombres", R.id.et_nombres_agregar_cliente, "Ana"},
            {"Escriba los apellidos", R.id.et_apellidos_agregar_cliente, "Vera"},
            {"Escriba el nombre del establecimiento", R.id.et_establecimiento_agregar_cliente, "Bodega Ana"},
            {"Escriba el contacto", R.id.et_contacto_agregar_cliente, "Ana Vera"},
            {"Escriba el teléfono", R.id.et_telefono_agregar_cliente, "0991112223"},
            {"Seleccione un método de pago", R.id.sp_metodo_pago_agregar_cliente, 3},
            {"Llene el campo Factura", R.id.sp_factura_agregar_cliente, 1},
            {"Llene el campo Dirección", R.id.et_direccion_agregar_cliente, "Av. Amazonas 100"}};

    @Test
    public void agregarCliente() throws Exception {
        // Location permissions are granted up front so the add dialog can receive the simulated
        // fix below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        abrir();
        // The dialog is opened, closed and opened again, so the assertions that follow run against
        // the second instance, which dlg() returns.
        v(R.id.tv_agregar_cliente).performClick();
        ShadowLooper.idleMainLooper();
        d(R.id.close_alert_agregar_cliente).performClick(); // closing stops its location updates
        v(R.id.tv_agregar_cliente).performClick();
        ShadowLooper.idleMainLooper();
        // Saving an empty form reports the missing photo first, ahead of every field in
        // FORMULARIO.
        d(GUARDAR).performClick();
        assertEquals("Seleccione una foto de la tienda", toast());
        // The fix is stamped with the current wall-clock and elapsed-realtime times and pushed
        // through the shadow LocationManager to the dialog's location updates.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-0.18);
        l.setLongitude(-78.47);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        GoogleMap mapa = ((MapView) d(R.id.map_agregar_cliente)).getMap();
        // Exactly one marker appears, and the address label holds the reverse-geocoded text for
        // the fix.
        esperar(() -> !mapa.getMarkers().isEmpty());
        assertEquals(1, mapa.getMarkers().size());
        assertEquals("Calle -0.18 -78.47", texto(d(R.id.tv_direccion_agregar_cliente)));
        elegirFoto(R.id.tv_elegir_imagen_agregar_cliente, 400, 300);
        // Email and note are not part of the validation sequence, so they are set separately.
        for (Object[] campo : FORMULARIO) poner((Integer) campo[1], campo[2]);
        poner(R.id.et_correo_agregar_cliente, "ana@correo.example");
        poner(R.id.et_nota_agregar_cliente, "Abre a las 9");
        // There are 25 clients before the save, so the new one is stored under id "26".
        assertEquals(25, servidor.clientes().size());
        guardar(GUARDAR);
        assertEquals("¡Tienda Agregada!", toast());
        Cliente c = servidor.cliente("26");
        // Field by field, "04" comes from spinner position 2, "3" and "1" from the spinner
        // positions, and the city "Quito" comes from reverse geocoding, not from any form input.
        assertEquals("04|1790012345001|Ana|Vera|Bodega Ana|ana@correo.example|Ana Vera|0991112223|3|1|Abre a las 9|Av. Amazonas 100|Quito",
                String.join("|", c.tipoIdentificacion, c.identificacion, c.nombres, c.apellidos, c.establecimiento, c.email,
                        c.contacto, c.telefono, c.metodoPago, c.factura, c.notaAdicional, c.direccion, c.ciudad));
        // The coordinates match the GPS fix exactly (delta 0).
        assertEquals(-0.18, c.latitud, 0);
        assertEquals(-78.47, c.longitud, 0);
        // For a 400×300 pick, x1 is 100×100 and x2 is 300×300, so the saved large copy is square
        // with the shorter side's length.
        BufferedImage x1 = imagen("x1", c), x2 = imagen("x2", c);
        assertEquals(100, x1.getWidth());
        assertEquals(100, x1.getHeight());
        assertEquals(300, x2.getWidth());
        assertEquals(300, x2.getHeight());
        // With 26 clients, the second page ends with the new client.
        v(R.id.btn_next).performClick();
        esperarCarga();
        assertEquals("Bodega Ana", nombreFila(filas() - 1));
    }

    @Test
    public void editarConYSinFotoNueva() throws Exception {
        // servidor.clientes() returns the server's own objects. That is why the changes here reach
        // the form and why the final assert can read tres after the save.
        Cliente tres = servidor.clientes().get(2);
        tres.metodoPago = "0"; // stored before the form checked its hint items
        tres.factura = "0";
        abrir();
        Cliente uno = servidor.cliente("1");
        String fotoUno = uno.foto, fotoDos = servidor.cliente("2").foto;
        fila(0).performClick();
        assertEquals(uno.nombres, texto(d(R.id.et_nombres_editar_cliente)));
        assertEquals(uno.identificacion, texto(d(R.id.et_identificacion_editar_cliente)));
        assertEquals(uno.email, texto(d(R.id.et_correo_editar_cliente)));
        assertEquals(uno.direccion, texto(d(R.id.et_direccion_editar_cliente)));
        // The spinner positions reflect client 1's stored codes, using the same mapping as when
        // saving.
        assertEquals(1, ((Spinner) d(R.id.sp_tipo_identificacion_editar_cliente)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) d(R.id.sp_metodo_pago_editar_cliente)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) d(R.id.sp_factura_editar_cliente)).getSelectedItemPosition());
        // A 240×240 pick produces a new photo name. x2 stays 240 wide, not 300, so smaller sources
        // are not enlarged, while x1 is still 100.
        elegirFoto(R.id.tv_elegir_imagen_editar_cliente, 240, 240);
        guardar(R.id.btn_guardar_cambios_editar_cliente);
        assertEquals("¡Información Actualizada!", toast());
        Cliente nuevo = servidor.cliente("1");
        assertNotEquals(fotoUno, nuevo.foto);
        assertEquals(100, imagen("x1", nuevo).getWidth());
        assertEquals(240, imagen("x2", nuevo).getWidth());
        // Editing without picking a photo keeps the existing photo name.
        fila(1).performClick();
        poner(R.id.et_telefono_editar_cliente, "0990000000");
        guardar(R.id.btn_guardar_cambios_editar_cliente);
        assertEquals("0990000000", servidor.cliente("2").telefono);
        assertEquals(fotoDos, servidor.cliente("2").foto);
        // With the stored "0" values, saving stops at método de pago and then at factura.
        // Positions 1 and 2 are then saved as "1" and "2".
        fila(2).performClick();
        d(R.id.btn_guardar_cambios_editar_cliente).performClick();
        assertEquals("Seleccione un método de pago", toast());
        ((Spinner) d(R.id.sp_metodo_pago_editar_cliente)).setSelection(1);
        d(R.id.btn_guardar_cambios_editar_cliente).performClick();
        assertEquals("Llene el campo Factura", toast());
        ((Spinner) d(R.id.sp_factura_editar_cliente)).setSelection(2);
        guardar(R.id.btn_guardar_cambios_editar_cliente);
        assertEquals("1|2", tres.metodoPago + "|" + tres.factura);
    }

    @Test
    public void mensajesEnOrdenYRespuestaDeError() {
        abrir();
        v(R.id.tv_agregar_cliente).performClick();
        elegirFoto(R.id.tv_elegir_imagen_agregar_cliente, 200, 200);
        // On each click the toast names the first row not yet filled, and the row is filled before
        // the next click. This proves the messages come in the same order as FORMULARIO.
        for (Object[] campo : FORMULARIO) {
            d(GUARDAR).performClick();
            assertEquals(campo[0], toast());
            poner((Integer) campo[1], campo[2]);
        }
        d(GUARDAR).performClick();
        // The map location is checked after every field.
        assertEquals("Seleccione la ubicación de la tienda en el mapa", toast());
        tocarMapa();
        // A name made only of spaces gets past the form's checks, but the save fails. The dialog
        // stays open and the client count stays at 25.
        poner(R.id.et_establecimiento_agregar_cliente, "   ");
        d(GUARDAR).performClick();
        esperar(() -> toast().startsWith("Hubo un error al agregar la tienda"));
        assertTrue(dlg().isShowing());
        assertEquals(25, servidor.clientes().size());
        // Closing and reopening the dialog drops the picked photo, so the photo message comes
        // back.
        d(R.id.close_alert_agregar_cliente).performClick();
        v(R.id.tv_agregar_cliente).performClick();
        d(GUARDAR).performClick();
        assertEquals("Seleccione una foto de la tienda", toast());
    }

    @Test
    public void salirDuranteElEnvioNoCierraLaApp() throws Exception {
        // The handler counts down llego once the request body has been read, then blocks on
        // seguir. This keeps the upload thread waiting for its response while the activity is torn
        // down.
        CountDownLatch llego = new CountDownLatch(1), seguir = new CountDownLatch(1);
        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hs.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            llego.countDown();
            try {
                seguir.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] r = "{\"error\":\"0\"}".getBytes();
            ex.sendResponseHeaders(200, r.length);
            ex.getResponseBody().write(r);
            ex.close();
        });
        hs.start();
        Throwable[] caida = new Throwable[1];
        Thread.UncaughtExceptionHandler antes = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on any thread is recorded here instead of ending the run, so the
        // assert below can see it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> caida[0] = e);
        try {
            abrir();
            v(R.id.tv_agregar_cliente).performClick();
            elegirFoto(R.id.tv_elegir_imagen_agregar_cliente, 200, 200);
            for (Object[] campo : FORMULARIO) poner((Integer) campo[1], campo[2]);
            tocarMapa();
            // Points the app's base URL at the blocking server for the save.
            GlobalVariables.url = "http://127.0.0.1:" + hs.getAddress().getPort() + "/";
            d(GUARDAR).performClick();
            esperar(() -> llego.getCount() == 0);
            // The upload thread is the one with a stack frame whose class name starts with
            // ClientesFragment's name, which includes its inner classes.
            Thread envio = Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                    .anyMatch(f -> f.getClassName().startsWith(ClientesFragment.class.getName()))).findFirst().get();
            // The activity is destroyed while the request is pending. The response is then
            // released, the thread gets up to 15 s to finish, and posted callbacks run before
            // checking for a crash.
            control.pause().stop().destroy();
            seguir.countDown();
            envio.join(15000);
            ShadowLooper.idleMainLooper();
            assertNull(caida[0]);
        } finally {
            // Releasing seguir again keeps the handler from blocking forever if the test failed
            // early. The previous handler is restored and the server stopped.
            seguir.countDown();
            Thread.setDefaultUncaughtExceptionHandler(antes);
            hs.stop(0);
        }
    }

    @Test
    public void codigosDeIdentificacion() {
        abrir();
        // Positions map to codes through codigos[pos - 1]: 1 gives "05", 2 gives "04" and 3 gives
        // "07".
        String[] codigos = {"05", "04", "07"};
        // antes holds the position saved last, starting at client 1's stored type. After each
        // save, reopening the edit form must show that position again.
        int antes = 1;
        for (int pos : new int[]{3, 2, 1}) {
            fila(0).performClick();
            Spinner sp = d(R.id.sp_tipo_identificacion_editar_cliente);
            assertEquals(antes, sp.getSelectedItemPosition());
            sp.setSelection(pos);
            guardar(R.id.btn_guardar_cambios_editar_cliente);
            assertEquals(codigos[pos - 1], servidor.cliente("1").tipoIdentificacion);
            antes = pos;
        }
    }

    @Test
    public void multipartCuerpoYFallos() throws Exception {
        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[][] cuerpo = new byte[1][];
        String[] tipo = new String[1];
        int[] estado = {200};
        hs.createContext("/", ex -> {
            tipo[0] = ex.getRequestHeaders().getFirst("Content-Type");
            cuerpo[0] = ex.getRequestBody().readAllBytes();
            // The response has a line break inside the JSON, yet finish returns it without one.
            // This shows that finish joins the response lines with no separator.
            byte[] r = "{\"error\":\n\"0\"}".getBytes();
            ex.sendResponseHeaders(estado[0], r.length);
            ex.getResponseBody().write(r);
            ex.close();
        });
        hs.start();
        String url = "http://127.0.0.1:" + hs.getAddress().getPort() + "/x";
        try {
            MultipartUtility m = new MultipartUtility(url);
            m.addFormField("nombres", "Año");
            // The file bytes include 0, 0xFF, CR LF and "--", so the body check proves they are
            // copied raw and not mistaken for part delimiters.
            byte[] bin = {0, (byte) 0xFF, 13, 10, 45, 45};
            m.addFilePart("imgx1", new ByteArrayInputStream(bin), "imgx1.jpg");
            assertEquals("{\"error\":\"0\"}", m.finish());
            assertTrue(tipo[0].startsWith("multipart/form-data; boundary="));
            // The boundary is read from the Content-Type header. The expected body is the text
            // part with its UTF-8 charset, the file part labelled image/jpeg, the raw bytes, and
            // the closing boundary with a trailing "--".
            String b = "--" + tipo[0].substring(tipo[0].indexOf('=') + 1);
            ByteArrayOutputStream esperado = new ByteArrayOutputStream();
            esperado.write((b + "\r\nContent-Disposition: form-data; name=\"nombres\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nAño\r\n"
                    + b + "\r\nContent-Disposition: form-data; name=\"imgx1\"; filename=\"imgx1.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            esperado.write(bin);
            esperado.write(("\r\n" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            assertArrayEquals(esperado.toByteArray(), cuerpo[0]);
            // A 500 reply makes finish throw IOException.
            estado[0] = 500;
            MultipartUtility fallida = new MultipartUtility(url);
            fallida.addFormField("a", "b");
            assertThrows(IOException.class, fallida::finish);
        } finally {
            hs.stop(0);
        }
        // With the server stopped, the request to the same URL fails with IOException, thrown
        // either by the constructor or by finish.
        assertThrows(IOException.class, () -> new MultipartUtility(url).finish());
    }

    /** ImageProcessor on a document picker's content:// Uri: both streams, a 100×100 thumbnail and a compressed copy close to the photo. */
    @Test
    public void procesarFotoDeLaGaleria() throws Exception {
        abrir();
        Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        Bitmap foto = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++) foto.setPixel(x, y, Color.rgb(x * 255 / 299, y * 255 / 299, (x / 10 + y / 10) % 2 * 255));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        foto.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(act.getContentResolver()).registerInputStreamSupplier(doc, () -> new ByteArrayInputStream(png.toByteArray()));
        java.io.InputStream[][] salida = new java.io.InputStream[1][];
        Exception[] error = new Exception[1];
        // processImage runs on its own thread. Its output or exception is stored in arrays so the
        // test thread can assert on it after waiting.
        new Thread(() -> {
            try {
                new ImageProcessor(act).processImage(doc, s -> salida[0] = s);
            } catch (Exception e) {
                error[0] = e;
            }
        }).start();
        esperar(() -> salida[0] != null || error[0] != null);
        assertNull(error[0]);
        // The callback receives two streams: index 0 holds the x1 thumbnail and index 1 the x2
        // copy.
        Bitmap x1 = android.graphics.BitmapFactory.decodeStream(salida[0][0]), x2 = android.graphics.BitmapFactory.decodeStream(salida[0][1]);
        assertEquals(100, x1.getWidth());
        assertEquals(300, x2.getWidth());
        double dif = 0;
        // Shifts k = 0, 8 and 16 pick blue, green and red. That gives 300×300×3 = 270000 samples,
        // so the mean absolute difference per channel must stay under 20 of 255.
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++)
                for (int k = 0; k < 24; k += 8) dif += Math.abs((foto.getPixel(x, y) >> k & 255) - (x2.getPixel(x, y) >> k & 255));
        assertTrue("diferencia media " + dif / 270000, dif / 270000 < 20);
    }
}
