package com.alvavan.ventas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one shared Picasso instance backed by a 100 MB OkHttp disk cache, and warms that cache by
 * downloading catalogue image URLs in the background, one every 500 ms.
 */
public class ImageCacheManager {
    private static final String TAG = "ImageCacheManager";
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. This fits in int arithmetic before it is widened to
     * long.
     */
    private static final long CACHE_SIZE = 100 * 1024 * 1024; // 100MB de caché

    // Control de descargas masivas
    private static final int MAX_CONCURRENT_DOWNLOADS = 2; // Solo 2 descargas en paralelo
    /**
     * Pause in milliseconds after each download is started, inside a single download task.
     */
    private static final int DELAY_BETWEEN_DOWNLOADS = 500; // 500ms entre descargas

    // Singleton instance
    private static ImageCacheManager instance;

    private Context context;
    private Picasso picasso;
    private Cache cache;

    // Control de precarga
    private String currentDistribuidoraId;
    private volatile boolean isPrecargaInProgress = false;

    // Executor para descargas en lotes
    private ExecutorService executorService;
    private Handler mainHandler;

    private ImageCacheManager(Context context) {
        // The application context is kept so this long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();

        // Inicializar el ExecutorService con un pool de threads limitado
        this.executorService = Executors.newFixedThreadPool(MAX_CONCURRENT_DOWNLOADS);
        // Inicializar el Handler para llamadas al main thread
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Must run after the context is assigned, because the cache directory comes from
        // context.getCacheDir().
        initializePicasso();
    }

    /**
     * Obtiene la instancia única del CacheManager
     */
    public static synchronized ImageCacheManager getInstance(Context context) {
        // Only the first caller's context is used. Contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new ImageCacheManager(context);
        }
        return instance;
    }

    /**
     * Inicializa Picasso con cache personalizado
     */
    private void initializePicasso() {
        // Crear directorio de caché
        File cacheDir = new File(context.getCacheDir(), "picasso-cache");

        // Configurar OkHttp con cache
        cache = new Cache(cacheDir, CACHE_SIZE);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Configurar Picasso
        picasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(okHttpClient))
                .indicatorsEnabled(false)
                .loggingEnabled(BuildConfig.DEBUG)
                .build();
    }

    /**
     * Obtiene la instancia de Picasso configurada. While limpiarCache rebuilds it, this waits for
     * the new instance.
     */
    public synchronized Picasso getPicasso() {
        return picasso;
    }

    /**
     * Actualiza el ID de la distribuidora actual
     */
    public void setDistribuidoraId(String distribuidoraId) {
        this.currentDistribuidoraId = distribuidoraId;
    }

    /**
     * Inicia la precarga CONTROLADA de imágenes del catálogo
     * Usa descargas en lotes con delays para evitar saturar el sistema
     */
    public void precargarImagenesCatalogo() {
        // Evitar múltiples precargas simultáneas
        if (isPrecargaInProgress) {
            Log.d(TAG, "Precarga ya en progreso, ignorando solicitud");
            return;
        }

        // The id is read again on every call rather than taken from currentDistribuidoraId.
        String distribuidoraId = GlobalVariables.getDistribuidoraId(context);

        if (distribuidoraId == null || distribuidoraId.isEmpty()) {
            Log.e(TAG, "No hay distribuidoraId, no se puede precargar imágenes");
            return;
        }

        // Si cambió la distribuidora, limpiar caché anterior
        if (currentDistribuidoraId != null && !currentDistribuidoraId.equals(distribuidoraId)) {
            Log.d(TAG, "Cambió distribuidora, limpiando caché anterior");
            limpiarCache();
        }

        currentDistribuidoraId = distribuidoraId;
        // The flag is set before the task is submitted, so a repeated call returns at the check
        // above until the categories' answer is handled and their downloads end.
        isPrecargaInProgress = true;

        Log.d(TAG, "Iniciando precarga LIGERA de imágenes (solo categorías)");

        // Usar el ExecutorService para ejecutar en hilo de background
        executorService.submit(() -> {
            try {
                precargarSoloCategorias(distribuidoraId);
            } catch (Exception e) {
                Log.e(TAG, "Error en precarga de imágenes", e);
                isPrecargaInProgress = false;
            }
        });
    }

    /**
     * Precarga SOLO las imágenes de las categorías
     */
    private void precargarSoloCategorias(String distribuidoraId) {
        String vendedorId = GlobalVariables.getUsuarioId(context);

        // Paso 1: Obtener categorías
        WS.Param paramsCategorias = new WS.Param();
        paramsCategorias.add("vendedorId", vendedorId);
        paramsCategorias.add("distribuidoraId", distribuidoraId);

        // A set, so a URL repeated across categories is downloaded only once.
        Set<String> imagenesAPrecargar = new HashSet<>();

        new WS(GlobalVariables.url + "catalogo/categorias", paramsCategorias,
                result -> {
                    try {
                        JSONArray jsonCategorias = new JSONArray(result);
                        Log.d(TAG, "Obtenidas " + jsonCategorias.length() + " categorías para precargar");

                        // Recopilar URLs de imágenes de categorías
                        for (int i = 0; i < jsonCategorias.length(); i++) {
                            JSONObject categoria = jsonCategorias.getJSONObject(i);
                            // getString throws if "imagen" is missing. The catch below then
                            // abandons the whole list, and no image is downloaded.
                            String imagenCategoria = categoria.getString("imagen");

                            if (imagenCategoria != null && !imagenCategoria.isEmpty()) {
                                imagenesAPrecargar.add(imagenCategoria);
                            }
                        }

                        // Descargar las imágenes de categorías en background
                        if (!imagenesAPrecargar.isEmpty()) {
                            // With no images collected, no download task is submitted.
                            descargarImagenesEnBackground(imagenesAPrecargar);
                        } else {
                            isPrecargaInProgress = false;
                        }

                        Log.d(TAG, "Precarga ligera iniciada: " + imagenesAPrecargar.size() + " imágenes de categorías");
                    } catch (Exception e) {
                        Log.e(TAG, "Error al procesar categorías", e);
                        isPrecargaInProgress = false;
                    }
                },
                () -> {
                    Log.e(TAG, "Error al obtener categorías del servidor");
                    isPrecargaInProgress = false;
                },
                context
        );
    }

    /**
     * Obtiene lista de categorías y precarga sus imágenes
     */
    private void obtenerYPrecargarImagenes(String distribuidoraId) {
        String vendedorId = GlobalVariables.getUsuarioId(context);

        // Paso 1: Obtener categorías
        WS.Param paramsCategorias = new WS.Param();
        paramsCategorias.add("vendedorId", vendedorId);
        paramsCategorias.add("distribuidoraId", distribuidoraId);

        Set<String> imagenesAPrecargar = new HashSet<>();

        new WS(GlobalVariables.url + "catalogo/categorias", paramsCategorias,
                result -> {
                    try {
                        JSONArray jsonCategorias = new JSONArray(result);
                        Log.d(TAG, "Obtenidas " + jsonCategorias.length() + " categorías");

                        // Recopilar URLs de imágenes de categorías
                        for (int i = 0; i < jsonCategorias.length(); i++) {
                            JSONObject categoria = jsonCategorias.getJSONObject(i);
                            String imagenCategoria = categoria.getString("imagen");

                            if (imagenCategoria != null && !imagenCategoria.isEmpty()) {
                                imagenesAPrecargar.add(imagenCategoria);
                            }

                            // Paso 2: Obtener productos de cada categoría
                            String categoriaId = categoria.getString("id");
                            // Each category sends its own request, and all of them fill the same
                            // set. Every response submits a download of everything collected up to
                            // that point.
                            obtenerProductosDeCategoria(categoriaId, vendedorId, distribuidoraId, imagenesAPrecargar);
                        }

                        // Paso 3: Obtener promociones
                        obtenerPromocionesYProductos(vendedorId, distribuidoraId, imagenesAPrecargar);

                    } catch (Exception e) {
                        Log.e(TAG, "Error al procesar categorías", e);
                    }
                },
                () -> Log.e(TAG, "Error al obtener categorías del servidor"),
                context
        );
    }

    /**
     * Obtiene productos de una categoría y agrega sus imágenes a la lista
     */
    private void obtenerProductosDeCategoria(String categoriaId, String vendedorId,
                                             String distribuidoraId, Set<String> imagenesAPrecargar) {
        WS.Param params = new WS.Param();
        params.add("categoriaId", categoriaId);
        params.add("vendedorId", vendedorId);
        params.add("distribuidoraId", distribuidoraId);

        new WS(GlobalVariables.url + "catalogo/productos", params,
                result -> {
                    try {
                        JSONArray jsonProductos = new JSONArray(result);
                        Log.d(TAG, "Obtenidos " + jsonProductos.length() + " productos de categoría " + categoriaId);

                        // Recopilar URLs de imágenes de productos
                        for (int i = 0; i < jsonProductos.length(); i++) {
                            JSONObject producto = jsonProductos.getJSONObject(i);
                            String imagenProducto = producto.getString("imagen");

                            if (imagenProducto != null && !imagenProducto.isEmpty()) {
                                imagenesAPrecargar.add(imagenProducto);
                                // También agregar versión x2
                                String imagenX2 = imagenProducto.replace("/x1/", "/x2/");
                                imagenesAPrecargar.add(imagenX2);
                            }
                        }

                        // Iniciar descarga controlada de las imágenes recopiladas
                        descargarImagenesEnBackground(imagenesAPrecargar);

                    } catch (Exception e) {
                        Log.e(TAG, "Error al procesar productos de categoría " + categoriaId, e);
                    }
                },
                () -> Log.e(TAG, "Error al obtener productos de categoría " + categoriaId),
                context
        );
    }

    /**
     * Obtiene promoción y productos en promoción
     */
    private void obtenerPromocionesYProductos(String vendedorId, String distribuidoraId,
                                              Set<String> imagenesAPrecargar) {
        WS.Param params = new WS.Param();
        params.add("vendedorId", vendedorId);
        params.add("distribuidoraId", distribuidoraId);

        new WS(GlobalVariables.url + "catalogo/promociones", params,
                result -> {
                    try {
                        JSONObject jsonPromocion = new JSONObject(result);
                        // getString throws if "error" is absent. In that case the
                        // promoted-products request below is never sent.
                        if (jsonPromocion.getString("error").equals("0")) {
                            String imagenPromo = jsonPromocion.getString("imagen");
                            if (imagenPromo != null && !imagenPromo.isEmpty()) {
                                imagenesAPrecargar.add(imagenPromo);
                            }
                        }

                        // Obtener productos en promoción
                        WS.Param paramsPromos = new WS.Param();
                        // "promos" is sent in the category id field to ask for promoted products.
                        paramsPromos.add("categoriaId", "promos");
                        paramsPromos.add("vendedorId", vendedorId);
                        paramsPromos.add("distribuidoraId", distribuidoraId);

                        new WS(GlobalVariables.url + "catalogo/productos", paramsPromos,
                                resultPromos -> {
                                    try {
                                        JSONArray jsonProductosPromo = new JSONArray(resultPromos);
                                        for (int i = 0; i < jsonProductosPromo.length(); i++) {
                                            JSONObject producto = jsonProductosPromo.getJSONObject(i);
                                            String imagenProducto = producto.getString("imagen");
                                            if (imagenProducto != null && !imagenProducto.isEmpty()) {
                                                imagenesAPrecargar.add(imagenProducto);
                                                imagenesAPrecargar.add(imagenProducto.replace("/x1/", "/x2/"));
                                            }
                                        }

                                        descargarImagenesEnBackground(imagenesAPrecargar);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error al procesar productos en promoción", e);
                                    }
                                },
                                () -> Log.d(TAG, "No hay productos en promoción o error al obtenerlos"),
                                context
                        );
                    } catch (Exception e) {
                        Log.e(TAG, "Error al procesar promociones", e);
                    }
                },
                () -> Log.d(TAG, "No hay promociones o error al obtenerlas"),
                context
        );
    }

    /**
     * Descarga las imágenes en background usando el ExecutorService,
     * lanzando cada descarga de Picasso desde el hilo principal
     */
    private void descargarImagenesEnBackground(Set<String> urlImagenes) {
        // Convertir Set a List para iterar controladamente
        final List<String> listaImagenes = new ArrayList<>(urlImagenes);
        final int totalImagenes = listaImagenes.size();

        Log.d(TAG, "Iniciando descarga controlada de " + totalImagenes + " imágenes");
        Log.d(TAG, "Configuración: " + MAX_CONCURRENT_DOWNLOADS + " descargas concurrentes, " + DELAY_BETWEEN_DOWNLOADS + "ms de delay");

        // Ejecutar la descarga en el ExecutorService
        executorService.submit(() -> {
            for (int i = 0; i < totalImagenes; i++) {
                final String url = listaImagenes.get(i);
                final int numImagen = i + 1;

                // Lanzar la descarga desde el hilo principal
                mainHandler.post(() -> {
                    getPicasso().load(url)
                            .fetch(new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "✓ Imagen " + numImagen + "/" + totalImagenes + " cargada");
                                }

                                @Override
                                public void onError(Exception e) {
                                    Log.w(TAG, "✗ Error imagen " + numImagen + "/" + totalImagenes);
                                }
                            });
                });

                // Delay entre descargas para no saturar la red
                try {
                    // The pause only spaces out when fetches start. Picasso may still run several
                    // fetches at the same time.
                    Thread.sleep(DELAY_BETWEEN_DOWNLOADS);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Precarga interrumpida", e);
                    // An interrupt, such as the one from shutdownNow in shutdown(), skips the
                    // remaining URLs.
                    break;
                }
            }

            Log.d(TAG, "Precarga de imágenes completada");
            // The flag is cleared when this download loop ends, including after an interrupt.
            isPrecargaInProgress = false;
        });
    }

    /**
     * Limpia el caché de imágenes
     */
    public void limpiarCache() {
        Log.d(TAG, "Limpiando caché de imágenes");

        // Clears the recorded id now, so an id stored after this call (precargarImagenesCatalogo)
        // stays.
        currentDistribuidoraId = null;

        // Limpiar en un hilo separado
        new Thread(() -> {
            // getPicasso() waits on this lock, so no image goes to the shut-down instance before
            // the new one is built.
            synchronized (ImageCacheManager.this) {
                try {
                    if (picasso != null) {
                        // The old instance is shut down before its directory is deleted. Picasso
                        // leaves a given client's disk cache open, so it is closed here.
                        picasso.shutdown();
                        try { cache.close(); } catch (IOException ignored) { }
                    }

                    File cacheDir = new File(context.getCacheDir(), "picasso-cache");
                    if (cacheDir.exists()) {
                        eliminarDirectorioRecursivo(cacheDir);
                        Log.d(TAG, "Caché eliminado exitosamente");
                    }

                    // Re-inicializar Picasso
                    initializePicasso();
                } catch (Exception e) {
                    Log.e(TAG, "Error al limpiar caché", e);
                }
            }
        }).start();
    }

    /**
     * Elimina un directorio y todo su contenido recursivamente
     */
    private void eliminarDirectorioRecursivo(File directorio) {
        if (directorio.isDirectory()) {
            File[] archivos = directorio.listFiles();
            if (archivos != null) {
                for (File archivo : archivos) {
                    eliminarDirectorioRecursivo(archivo);
                }
            }
        }
        // Children are deleted first because File.delete fails on a directory that is not empty.
        // The result of delete is not checked.
        directorio.delete();
    }

    /**
     * Obtiene el tamaño actual del caché en MB
     */
    public long obtenerTamanoCache() {
        File cacheDir = new File(context.getCacheDir(), "picasso-cache");
        // Integer division truncates. For example, 1,992,294 bytes (about 1.9 MB) gives 1.
        return calcularTamanoDirectorio(cacheDir) / (1024 * 1024);
    }

    /**
     * Cuenta el número de imágenes (archivos) en el directorio del caché de Picasso.
     * @return La cantidad de archivos de imagen en caché.
     */
    public int obtenerCantidadImagenesEnCache() {
        File cacheDir = new File(context.getCacheDir(), "picasso-cache");
        return contarArchivosRecursivo(cacheDir);
    }

    /**
     * Cuenta archivos recursivamente en un directorio y sus subdirectorios.
     */
    private int contarArchivosRecursivo(File directorio) {
        int count = 0;
        // A missing cache directory counts as 0 files.
        if (directorio.exists() && directorio.isDirectory()) {
            File[] archivos = directorio.listFiles();
            if (archivos != null) {
                for (File archivo : archivos) {
                    if (archivo.isDirectory()) {
                        // Llama recursivamente para subdirectorios
                        count += contarArchivosRecursivo(archivo);
                    } else {
                        // Cuenta solo archivos
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Función de diagnóstico que obtiene la cantidad de imágenes y el tamaño del caché,
     * y las muestra en el Logcat.
     */
    public void imprimirInfoCache() {
        Log.d(TAG, ">>> Iniciando imprimirInfoCache()...");
        try {
            int cantidadImagenes = obtenerCantidadImagenesEnCache();
            long tamanoMB = obtenerTamanoCache(); // Ya está en MB
            // Muestra un encabezado claro con los resultados
            Log.d(TAG, "═══════════════════════════════════════");
            Log.d(TAG, "INFO DEL CACHÉ DE IMÁGENES:");
            Log.d(TAG, "  • Imágenes en caché: " + cantidadImagenes);
            Log.d(TAG, "  • Tamaño total: " + tamanoMB + " MB");
            Log.d(TAG, "  • Ubicación: /data/data/com.alvavan.ventas/cache/picasso-cache/");
            Log.d(TAG, "═══════════════════════════════════════");
        } catch (Exception e) {
            // Captura y loggea cualquier excepción si el cálculo falla.
            Log.e(TAG, "ERROR al obtener info de caché", e);
        }
    }

    /**
     * Calcula el tamaño de un directorio de forma recursiva
     */
    private long calcularTamanoDirectorio(File directorio) {
        long tamano = 0;
        if (directorio.exists()) {
            if (directorio.isDirectory()) {
                File[] archivos = directorio.listFiles();
                if (archivos != null) {
                    for (File archivo : archivos) {
                        tamano += calcularTamanoDirectorio(archivo);
                    }
                }
            } else {
                // A plain file adds its byte length. A missing path adds 0.
                tamano = directorio.length();
            }
        }
        return tamano;
    }

    /**
     * Verifica si hay una precarga en progreso
     */
    public boolean isPrecargaInProgress() {
        return isPrecargaInProgress;
    }

    /**
     * Marca la precarga de imágenes como detenida
     */
    public void detenerPrecarga() {
        if (isPrecargaInProgress) {
            Log.d(TAG, "Deteniendo precarga de imágenes");
            // Only the flag is cleared. Download tasks already queued or running keep going.
            isPrecargaInProgress = false;
        }
    }

    /**
     * Limpia recursos del ExecutorService
     */
    public void shutdown() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
            try {
                // Waits up to 5 s for running tasks, then interrupts them. After this, later
                // submit calls on the executor are rejected.
                if (!executorService.awaitTermination(5, TimeUnit.SECONDS)) {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
            }
        }
    }
}
