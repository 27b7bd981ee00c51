// Stands in for the app's backend server (GlobalVariables.url, https://shop-backend.example/api/),
// which can't be had: runs and tests start this on a loopback port and point GlobalVariables.url at
// url(), so they have a server that answers every endpoint of the contract (../shared/PLAN.md).
// State lives in memory, seeded from the classpath resource servidor/datos.json (stubs/data), and
// every answer is computed from it. Started alone: main([puerto]) prints its url and waits.
package com.alvavan.ventas.servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the sales app's HTTP API from loopback, answering POST requests under /api/ whose path
 * picks a lambda from the endpoint table, after the form or multipart body is parsed into
 * parameters and uploaded files. Each endpoint runs while holding the server's lock on in-memory
 * state, so test accessors that synchronize on the same object see consistent data. Finishing an
 * order lowers stock and marks the client's route stops as sold, and a visit without a sale marks
 * them "3"; the dashboard totals saved orders and visits for the day, week and month by the
 * settable clock. GET or HEAD under files/ returns images drawn at start-up into a temporary
 * directory, which detener deletes.
 */
public class ServidorVentas {

    // ---- Estado: public so tests can read it (and adjust it, holding the server's lock) ----

    public static class Metas { public double diario, semanal, mensual; }

    public static class Vendedor {
        public String id, usuario, contrasena, nombres, apellidos, distribuidoraId, distribuidoraNombre;
        public Metas metas = new Metas();
    }

    public static class Linea { public String id, nombre, color; }

    public static class Categoria { public String id, nombre, imagen; }

    public static class Producto {
        public String id, categoriaId, lineaId, nombre, descripcion, imagen;
        public int stock;
        public double precio;
    }

    public static class Promocion {
        public String id, descripcion, imagen;
        public List<String> productos = new ArrayList<>();
    }

    /** foto is a file name under files/x1/ and files/x2/ ("" for none); answers carry the x2 URL. */
    public static class Cliente {
        public String id, nombres = "", apellidos = "", identificacion = "", tipoIdentificacion = "",
                establecimiento = "", foto = "", email = "", direccion = "", ciudad = "", contacto = "",
                telefono = "", metodoPago = "", factura = "", notaAdicional = "";
        public double latitud, longitud;
    }

    /** estado "0" pending, "1" order made (pedidoId set), "3" visit without sale. */
    public static class Parada { public String clienteId, estado = "0", pedidoId = ""; }

    public static class Ruta {
        public String id, nombre;
        public boolean hoy;
        List<String> clientes = new ArrayList<>();
        public List<Parada> paradas = new ArrayList<>();
    }

    public static class LineaPedido {
        public String productoId, nombre, descripcion, imagen, categoria, lineaId, lineaNombre, lineaColor;
        public int cantidad;
        public double precio, total;
    }

    public static class PedidoGuardado {
        public String id, clienteId, vendedorId, lat, lng;
        public LocalDateTime fecha;
        public List<LineaPedido> lineas = new ArrayList<>();
        public double total;
    }

    public static class Visita {
        public String id, clienteId, vendedorId, motivo, motivoDetalle, lat, lng;
        public LocalDateTime fecha;
    }

    static class Datos {
        Vendedor vendedor;
        List<Linea> lineas = new ArrayList<>();
        List<Categoria> categorias = new ArrayList<>();
        List<Producto> productos = new ArrayList<>();
        Promocion promocion;
        List<Cliente> clientes = new ArrayList<>();
        List<Ruta> rutas = new ArrayList<>();
    }

    /** The fields of Cart.CartItem the server needs; the rest of what the app sends is ignored. */
    static class ItemCarrito { String id; int cantidad; }

    record Archivo(String nombre, byte[] datos) {}

    interface Endpoint { Object responder(Map<String, String> p, Map<String, Archivo> archivos) throws IOException; }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Datos datos;
    private final List<PedidoGuardado> pedidos = new ArrayList<>();
    private final List<Visita> visitas = new ArrayList<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Path dirArchivos;
    private final HttpServer http;
    private final ExecutorService hilos;
    private Clock reloj = Clock.systemDefaultZone();
    private int siguientePedido = 1001, siguienteVisita = 1, siguienteFoto = 1;

    // ---- Arranque y parada ----

    /** Starts on 127.0.0.1:puerto (0 = a free port). */
    public static ServidorVentas iniciar(int puerto) {
        try {
            return new ServidorVentas(puerto);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ServidorVentas(int puerto) throws IOException {
        datos = cargarDatos();
        dirArchivos = Files.createTempDirectory("servidor-ventas");
        generarImagenes();
        registrarEndpoints();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto), 0);
        hilos = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servidor-ventas");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(hilos);
        http.createContext("/api/", this::atender);
        http.start();
    }

    /** The base the app uses as GlobalVariables.url, e.g. http://127.0.0.1:PORT/api/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void detener() {
        http.stop(0);
        hilos.shutdownNow();
        try (Stream<Path> archivos = Files.walk(dirArchivos)) {
            archivos.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ServidorVentas servidor = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::detener));
        System.out.println(servidor.url());
        Thread.currentThread().join();
    }

    private Datos cargarDatos() throws IOException {
        try (InputStream in = ServidorVentas.class.getResourceAsStream("/servidor/datos.json")) {
            if (in == null) throw new IOException("servidor/datos.json no está en el classpath (stubs/data)");
            Datos d = gson.fromJson(new InputStreamReader(in, UTF_8), Datos.class);
            for (Ruta r : d.rutas) {
                for (String c : r.clientes) {
                    Parada p = new Parada();
                    p.clienteId = c;
                    r.paradas.add(p);
                }
            }
            return d;
        }
    }

    // ---- Lectura del estado para las pruebas ----

    public synchronized List<PedidoGuardado> pedidos() { return new ArrayList<>(pedidos); }

    public synchronized List<Visita> visitas() { return new ArrayList<>(visitas); }

    public synchronized List<Cliente> clientes() { return new ArrayList<>(datos.clientes); }

    public synchronized List<Producto> productos() { return new ArrayList<>(datos.productos); }

    public Vendedor vendedor() { return datos.vendedor; }

    public synchronized Cliente cliente(String id) {
        return datos.clientes.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    public synchronized Producto producto(String id) {
        return datos.productos.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    /** The route with that id; null or "" gives today's route (null when there is none). */
    public synchronized Ruta ruta(String id) {
        return datos.rutas.stream().filter(r -> id == null || id.isEmpty() ? r.hoy : r.id.equals(id))
                .findFirst().orElse(null);
    }

    /** Dates of new orders and visits, and "today" for the dashboard, come from this clock. */
    public synchronized void usarReloj(Clock reloj) { this.reloj = reloj; }

    // ---- HTTP ----

    private void registrarEndpoints() {
        endpoints.put("usuarios/login", (p, a) -> login(p));
        endpoints.put("dashboard/estadisticas", (p, a) -> estadisticas());
        endpoints.put("catalogo/categorias", (p, a) -> datos.categorias.stream()
                .map(c -> obj("id", c.id, "nombre", c.nombre, "imagen", urlArchivo("x1", c.imagen))).toList());
        endpoints.put("catalogo/productos", (p, a) -> productos(p.getOrDefault("categoriaId", "")));
        endpoints.put("catalogo/buscarProducto", (p, a) -> datos.productos.stream()
                .filter(pr -> contiene(pr.nombre, p.get("buscar"))).map(this::jsonProducto).toList());
        endpoints.put("catalogo/promociones", (p, a) -> promocion());
        endpoints.put("pedidos/finalizar2", (p, a) -> finalizar(p));
        endpoints.put("pedidos/cancelarVenta", (p, a) -> cancelarVenta(p));
        endpoints.put("pedidos/detallePedido", (p, a) -> detallePedido(p.get("pedidoId")));
        endpoints.put("clientes/listaClientes", (p, a) -> listaClientes(p));
        endpoints.put("clientes/buscarClientes", (p, a) -> buscarClientes(p.get("buscar")));
        endpoints.put("clientes/crearCliente", this::crearCliente);
        endpoints.put("clientes/editarCliente", this::editarCliente);
        endpoints.put("rutas/clientesRuta", (p, a) -> clientesRuta(p.get("rutaId")));
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath().substring("/api/".length());
            String metodo = ex.getRequestMethod();
            if (ruta.startsWith("files/")) {
                servirArchivo(ex, ruta.substring("files/".length()), metodo);
                return;
            }
            Endpoint endpoint = endpoints.get(ruta);
            if (endpoint == null) {
                enviar(ex, 404, "text/plain; charset=utf-8", ("No existe: " + ruta).getBytes(UTF_8));
                return;
            }
            if (!metodo.equals("POST")) {
                enviar(ex, 405, "text/plain; charset=utf-8", "Solo POST".getBytes(UTF_8));
                return;
            }
            byte[] cuerpo = ex.getRequestBody().readAllBytes();
            String tipo = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Archivo> archivos = new HashMap<>();
            Map<String, String> params = tipo != null && tipo.startsWith("multipart/form-data")
                    ? leerMultipart(cuerpo, tipo, archivos) : leerFormulario(new String(cuerpo, UTF_8));
            Object respuesta;
            synchronized (this) {
                respuesta = endpoint.responder(params, archivos);
            }
            enviar(ex, 200, "application/json; charset=utf-8", gson.toJson(respuesta).getBytes(UTF_8));
        } catch (RuntimeException e) {
            enviar(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void enviar(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        boolean sinCuerpo = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(estado, sinCuerpo ? -1 : cuerpo.length);
        if (!sinCuerpo) ex.getResponseBody().write(cuerpo);
    }

    private void servirArchivo(HttpExchange ex, String relativa, String metodo) throws IOException {
        Path f = dirArchivos.resolve(relativa).normalize();
        if (!(metodo.equals("GET") || metodo.equals("HEAD")) || !f.startsWith(dirArchivos) || !Files.isRegularFile(f)) {
            enviar(ex, 404, "text/plain; charset=utf-8", "No existe".getBytes(UTF_8));
            return;
        }
        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
        String tipo = n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        enviar(ex, 200, tipo, Files.readAllBytes(f));
    }

    /** name=value&... as WS sends it (with a trailing '&'), URL-decoded as UTF-8. */
    static Map<String, String> leerFormulario(String cuerpo) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String par : cuerpo.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String nombre = i < 0 ? par : par.substring(0, i), valor = i < 0 ? "" : par.substring(i + 1);
            p.put(URLDecoder.decode(nombre, UTF_8), URLDecoder.decode(valor, UTF_8));
        }
        return p;
    }

    /** multipart/form-data: text fields into the returned map, file parts into archivos. */
    static Map<String, String> leerMultipart(byte[] cuerpo, String tipo, Map<String, Archivo> archivos) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(tipo);
        Map<String, String> campos = new LinkedHashMap<>();
        if (!m.find()) return campos;
        // ISO-8859-1 maps bytes to chars one to one, so the text can be cut and turned back into bytes.
        String todo = new String(cuerpo, ISO_8859_1), separador = "--" + m.group(1);
        int i = todo.indexOf(separador);
        while (i >= 0) {
            int inicio = i + separador.length();
            int fin = todo.indexOf(separador, inicio);
            if (todo.startsWith("--", inicio) || fin < 0) break;
            String parte = todo.substring(inicio, fin).replaceFirst("^\r?\n", "").replaceFirst("\r?\n\\z", "");
            int h = parte.indexOf("\r\n\r\n"), salto = 4;
            if (h < 0) {
                h = parte.indexOf("\n\n");
                salto = 2;
            }
            if (h >= 0) {
                String cabeceras = parte.substring(0, h);
                byte[] contenido = parte.substring(h + salto).getBytes(ISO_8859_1);
                String nombre = atributo(cabeceras, "name"), archivo = atributo(cabeceras, "filename");
                if (nombre != null && archivo != null) archivos.put(nombre, new Archivo(archivo, contenido));
                else if (nombre != null) campos.put(nombre, new String(contenido, UTF_8));
            }
            i = fin;
        }
        return campos;
    }

    private static String atributo(String cabeceras, String nombre) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + nombre + "=\"([^\"]*)\"").matcher(cabeceras);
        return m.find() ? m.group(1) : null;
    }

    // ---- Endpoints ----

    private Object login(Map<String, String> p) {
        Vendedor v = datos.vendedor;
        String usuario = p.getOrDefault("usuario", "").trim();
        if (usuario.isEmpty() || !usuario.equalsIgnoreCase(v.usuario) || !v.contrasena.equals(p.get("contrasena")))
            return error("1");
        return obj("error", "0", "usuarioId", v.id, "username", v.usuario, "nombres", v.nombres,
                "apellidos", v.apellidos, "distribuidoraId", v.distribuidoraId, "distribuidoraNombre", v.distribuidoraNombre);
    }

    private Object estadisticas() {
        LocalDate hoy = LocalDate.now(reloj), lunes = hoy.with(DayOfWeek.MONDAY);
        Map<String, Object> r = new LinkedHashMap<>();
        Ruta rutaHoy = ruta("");
        if (rutaHoy != null)
            r.put("rutaHoy", obj("id", rutaHoy.id, "nombre", rutaHoy.nombre, "numTiendas", rutaHoy.paradas.size()));
        Metas metas = datos.vendedor.metas;
        periodo(r, "hoy", d -> d.equals(hoy), metas.diario);
        periodo(r, "semana", d -> !d.isBefore(lunes) && d.isBefore(lunes.plusDays(7)), metas.semanal);
        periodo(r, "mes", d -> YearMonth.from(d).equals(YearMonth.from(hoy)), metas.mensual);
        return r;
    }

    /** Figures of one period: stores with an order or a visit, orders, amount, goal and line subtotals. */
    private void periodo(Map<String, Object> r, String prefijo, Predicate<LocalDate> enPeriodo, double meta) {
        List<PedidoGuardado> ps = pedidos.stream().filter(x -> enPeriodo.test(x.fecha.toLocalDate())).toList();
        Set<String> tiendas = new HashSet<>();
        ps.forEach(x -> tiendas.add(x.clienteId));
        visitas.stream().filter(v -> enPeriodo.test(v.fecha.toLocalDate())).forEach(v -> tiendas.add(v.clienteId));
        double monto = redondear(ps.stream().mapToDouble(x -> x.total).sum());
        List<Object> subtotales = new ArrayList<>();
        for (Linea l : datos.lineas) {
            double subtotal = ps.stream().flatMap(x -> x.lineas.stream())
                    .filter(lp -> l.id.equals(lp.lineaId)).mapToDouble(lp -> lp.total).sum();
            if (subtotal > 0) subtotales.add(obj("nombre", l.nombre, "color", l.color, "subtotal", redondear(subtotal)));
        }
        r.put(prefijo + "TiendasVisitadas", tiendas.size());
        r.put(prefijo + "VentasEfectivizadas", ps.size());
        r.put(prefijo + "MontoVenta", monto);
        r.put(prefijo + "Meta", meta);
        r.put(prefijo + "MetaAlcanzadaPorcentaje", meta > 0 ? (int) (monto * 100 / meta) : 0);
        r.put(prefijo + "SubtotalesLinea", subtotales);
    }

    /** A category's products, or the promotion's with categoriaId "promos". */
    private Object productos(String categoriaId) {
        List<String> promo = datos.promocion == null ? List.of() : datos.promocion.productos;
        return datos.productos.stream()
                .filter(pr -> categoriaId.equals("promos") ? promo.contains(pr.id) : categoriaId.equals(pr.categoriaId))
                .map(this::jsonProducto).toList();
    }

    private Object promocion() {
        Promocion pr = datos.promocion;
        if (pr == null) return error("1");
        return obj("error", "0", "id", pr.id, "descripcion", pr.descripcion, "imagen", urlArchivo("x2", pr.imagen));
    }

    private Object finalizar(Map<String, String> p) {
        Cliente cliente = cliente(p.get("clienteId"));
        List<ItemCarrito> items = gson.fromJson(p.getOrDefault("items", "[]"), new TypeToken<List<ItemCarrito>>() {}.getType());
        if (cliente == null || items == null || items.isEmpty()) return error("1");
        Map<Producto, Integer> cantidades = new LinkedHashMap<>();
        for (ItemCarrito item : items) {
            Producto pr = producto(item.id);
            if (pr == null || item.cantidad <= 0) return error("1");
            cantidades.merge(pr, item.cantidad, Integer::sum);
        }
        List<Object> sinStock = new ArrayList<>();
        cantidades.forEach((pr, cantidad) -> {
            if (cantidad > pr.stock) sinStock.add(obj("nombre", pr.nombre, "stock", pr.stock));
        });
        if (!sinStock.isEmpty()) return obj("error", "2", "arrSinStock", sinStock);

        PedidoGuardado pedido = new PedidoGuardado();
        pedido.id = String.valueOf(siguientePedido++);
        pedido.clienteId = cliente.id;
        pedido.vendedorId = p.getOrDefault("vendedorId", "");
        pedido.lat = p.getOrDefault("lat", "");
        pedido.lng = p.getOrDefault("lng", "");
        pedido.fecha = LocalDateTime.now(reloj);
        cantidades.forEach((pr, cantidad) -> {
            pr.stock -= cantidad;
            Linea linea = linea(pr.lineaId);
            LineaPedido lp = new LineaPedido();
            lp.productoId = pr.id;
            lp.nombre = pr.nombre;
            lp.descripcion = pr.descripcion;
            lp.imagen = pr.imagen;
            lp.categoria = nombreCategoria(pr.categoriaId);
            lp.lineaId = pr.lineaId;
            lp.lineaNombre = linea == null ? "" : linea.nombre;
            lp.lineaColor = linea == null ? "" : linea.color;
            lp.cantidad = cantidad;
            lp.precio = pr.precio;
            lp.total = redondear(pr.precio * cantidad);
            pedido.lineas.add(lp);
            pedido.total += lp.total;
        });
        pedido.total = redondear(pedido.total);
        pedidos.add(pedido);
        if ("true".equals(p.get("actualizarUbicacion"))) {
            Double lat = decimal(p.get("lat")), lng = decimal(p.get("lng"));
            if (lat != null && lng != null) {
                cliente.latitud = lat;
                cliente.longitud = lng;
            }
        }
        marcarParadas(cliente.id, "1", pedido.id);
        return obj("error", "0", "pedidoId", pedido.id);
    }

    private Object cancelarVenta(Map<String, String> p) {
        Cliente cliente = cliente(p.get("clienteId"));
        if (cliente == null) return error("1");
        Visita v = new Visita();
        v.id = String.valueOf(siguienteVisita++);
        v.clienteId = cliente.id;
        v.vendedorId = p.getOrDefault("vendedorId", "");
        v.motivo = p.getOrDefault("motivo", "");
        v.motivoDetalle = p.getOrDefault("motivoDetalle", "");
        v.lat = p.getOrDefault("lat", "");
        v.lng = p.getOrDefault("lng", "");
        v.fecha = LocalDateTime.now(reloj);
        visitas.add(v);
        marcarParadas(cliente.id, "3", "");
        return error("0");
    }

    /** Every stop of the client, on whichever route, takes the new state. */
    private void marcarParadas(String clienteId, String estado, String pedidoId) {
        for (Ruta r : datos.rutas)
            for (Parada p : r.paradas)
                if (p.clienteId.equals(clienteId)) {
                    p.estado = estado;
                    p.pedidoId = pedidoId;
                }
    }

    private Object detallePedido(String pedidoId) {
        return pedidos.stream().filter(x -> x.id.equals(pedidoId)).flatMap(x -> x.lineas.stream())
                .map(l -> obj("id", l.productoId, "nombre", l.nombre, "descripcion", l.descripcion,
                        "cantidad", String.valueOf(l.cantidad), "imagen", urlArchivo("x1", l.imagen),
                        "precio", dinero(l.precio), "total", dinero(l.total), "categoria", l.categoria,
                        "lineaNombre", l.lineaNombre, "lineaColor", l.lineaColor))
                .toList();
    }

    /** pag is the offset of the first row (the app steps it by limit); count is the number of all clients. */
    private Object listaClientes(Map<String, String> p) {
        List<Cliente> todos = datos.clientes;
        int desde = Math.min(Math.max(entero(p.get("pag"), 0), 0), todos.size());
        int hasta = Math.min(desde + Math.max(entero(p.get("limit"), 20), 0), todos.size());
        return obj("count", todos.size(), "items", todos.subList(desde, hasta).stream().map(this::jsonCliente).toList());
    }

    private Object buscarClientes(String buscar) {
        List<Object> items = datos.clientes.stream()
                .filter(c -> contiene(c.establecimiento + " " + c.nombres + " " + c.apellidos + " " + c.identificacion, buscar))
                .map(this::jsonCliente).collect(Collectors.toList());
        return obj("count", items.size(), "items", items);
    }

    private Object crearCliente(Map<String, String> p, Map<String, Archivo> archivos) throws IOException {
        if (p.getOrDefault("establecimiento", "").isBlank() || p.getOrDefault("identificacion", "").isBlank())
            return error("1");
        Cliente c = new Cliente();
        c.id = String.valueOf(datos.clientes.stream().mapToInt(x -> entero(x.id, 0)).max().orElse(0) + 1);
        copiarCampos(p, c);
        c.ciudad = p.getOrDefault("ciudad", "");
        Double lat = decimal(p.get("latitud")), lng = decimal(p.get("longitud"));
        c.latitud = lat == null ? 0 : lat;
        c.longitud = lng == null ? 0 : lng;
        guardarFoto(c, archivos);
        datos.clientes.add(c);
        return obj("error", "0", "clienteId", c.id);
    }

    private Object editarCliente(Map<String, String> p, Map<String, Archivo> archivos) throws IOException {
        Cliente c = cliente(p.get("clienteId"));
        if (c == null) return error("1");
        copiarCampos(p, c);
        if (p.containsKey("ciudad")) c.ciudad = p.get("ciudad");
        guardarFoto(c, archivos);
        return error("0");
    }

    /** The form fields both client forms send (the e-mail arrives as "correo"); absent ones keep their value. */
    private static void copiarCampos(Map<String, String> p, Cliente c) {
        c.tipoIdentificacion = p.getOrDefault("tipoIdentificacion", c.tipoIdentificacion);
        c.identificacion = p.getOrDefault("identificacion", c.identificacion);
        c.nombres = p.getOrDefault("nombres", c.nombres);
        c.apellidos = p.getOrDefault("apellidos", c.apellidos);
        c.establecimiento = p.getOrDefault("establecimiento", c.establecimiento);
        c.email = p.getOrDefault("correo", c.email);
        c.contacto = p.getOrDefault("contacto", c.contacto);
        c.telefono = p.getOrDefault("telefono", c.telefono);
        c.metodoPago = p.getOrDefault("metodoPago", c.metodoPago);
        c.factura = p.getOrDefault("factura", c.factura);
        c.notaAdicional = p.getOrDefault("notaAdicional", c.notaAdicional);
        c.direccion = p.getOrDefault("direccion", c.direccion);
    }

    /** imgx1 (small) goes to files/x1/, imgx2 (large) to files/x2/, under one new name; either stands in for a missing other. */
    private void guardarFoto(Cliente c, Map<String, Archivo> archivos) throws IOException {
        Archivo x1 = archivos.get("imgx1"), x2 = archivos.get("imgx2");
        if (x1 != null && x1.datos().length == 0) x1 = null;
        if (x2 != null && x2.datos().length == 0) x2 = null;
        if (x1 == null && x2 == null) return;
        String origen = (x2 != null ? x2 : x1).nombre().toLowerCase(Locale.ROOT);
        String nombre = "cliente" + c.id + "_" + siguienteFoto++ + (origen.endsWith(".png") ? ".png" : ".jpg");
        escribir(dirArchivos.resolve("x1").resolve(nombre), (x1 != null ? x1 : x2).datos());
        escribir(dirArchivos.resolve("x2").resolve(nombre), (x2 != null ? x2 : x1).datos());
        c.foto = nombre;
    }

    private static void escribir(Path f, byte[] bytes) throws IOException {
        Files.createDirectories(f.getParent());
        Files.write(f, bytes);
    }

    /** Stops of a route (today's when rutaId is empty) with their client's data; [] for an unknown route. */
    private Object clientesRuta(String rutaId) {
        Ruta r = ruta(rutaId == null ? "" : rutaId);
        if (r == null) return List.of();
        List<Object> paradas = new ArrayList<>();
        for (Parada p : r.paradas) {
            Cliente c = cliente(p.clienteId);
            if (c == null) continue;
            paradas.add(obj("id", c.id, "nombre", c.establecimiento, "direccion", c.direccion, "estado", p.estado,
                    "foto", urlArchivo("x2", c.foto), "cliente", (c.nombres + " " + c.apellidos).trim(),
                    "cedulaRuc", c.identificacion, "contacto", c.contacto, "telefono", c.telefono, "email", c.email,
                    "metodoPago", c.metodoPago, "factura", c.factura, "notaAdicional", c.notaAdicional,
                    "lat", String.valueOf(c.latitud), "lng", String.valueOf(c.longitud), "pedidoId", p.pedidoId));
        }
        return paradas;
    }

    // ---- Forma de las respuestas ----

    private Map<String, Object> jsonProducto(Producto pr) {
        Linea l = linea(pr.lineaId);
        return obj("id", pr.id, "categoria", nombreCategoria(pr.categoriaId), "nombre", pr.nombre,
                "descripcion", pr.descripcion, "stock", pr.stock, "imagen", urlArchivo("x1", pr.imagen),
                "precio", dinero(pr.precio), "lineaNombre", l == null ? "" : l.nombre, "lineaColor", l == null ? "" : l.color);
    }

    private Map<String, Object> jsonCliente(Cliente c) {
        return obj("id", c.id, "nombres", c.nombres, "apellidos", c.apellidos, "identificacion", c.identificacion,
                "tipoIdentificacion", c.tipoIdentificacion, "establecimiento", c.establecimiento,
                "foto", urlArchivo("x2", c.foto), "email", c.email, "direccion", c.direccion, "ciudad", c.ciudad,
                "contacto", c.contacto, "telefono", c.telefono, "metodoPago", c.metodoPago, "factura", c.factura,
                "notaAdicional", c.notaAdicional, "latitud", c.latitud, "longitud", c.longitud);
    }

    /** Absolute URL on this server of a stored image ("" stays ""), e.g. .../api/files/x1/prod101.png */
    private String urlArchivo(String tamano, String nombre) {
        return nombre == null || nombre.isEmpty() ? "" : url() + "files/" + tamano + "/" + nombre;
    }

    /** Key/value pairs in order; null values become "" so the app's getString never meets a missing key. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    private static Map<String, Object> error(String codigo) { return obj("error", codigo); }

    private Linea linea(String id) {
        return datos.lineas.stream().filter(l -> l.id.equals(id)).findFirst().orElse(null);
    }

    private String nombreCategoria(String id) {
        return datos.categorias.stream().filter(c -> c.id.equals(id)).map(c -> c.nombre).findFirst().orElse("");
    }

    /** Case- and accent-insensitive "contains"; an empty text matches nothing. */
    private static boolean contiene(String texto, String buscar) {
        String b = normalizar(buscar);
        return !b.isEmpty() && normalizar(texto).contains(b);
    }

    private static String normalizar(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static String dinero(double valor) { return String.format(Locale.ROOT, "%.2f", valor); }

    private static double redondear(double valor) { return Math.round(valor * 100.0) / 100.0; }

    private static int entero(String s, int porDefecto) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return porDefecto;
        }
    }

    private static Double decimal(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- Imágenes de muestra ----

    /** One solid shape per seeded image name, each its own colour, at 100 px (x1) and 400 px (x2). */
    private void generarImagenes() throws IOException {
        Set<String> nombres = new LinkedHashSet<>();
        datos.categorias.forEach(c -> nombres.add(c.imagen));
        datos.productos.forEach(p -> nombres.add(p.imagen));
        if (datos.promocion != null) nombres.add(datos.promocion.imagen);
        datos.clientes.forEach(c -> nombres.add(c.foto));
        nombres.remove(null);
        nombres.remove("");
        int i = 0;
        for (String nombre : nombres) {
            Color color = Color.getHSBColor((i * 0.618034f) % 1f, 0.7f, 0.85f);
            dibujar(dirArchivos.resolve("x1").resolve(nombre), 100, color, i % 4);
            dibujar(dirArchivos.resolve("x2").resolve(nombre), 400, color, i % 4);
            i++;
        }
    }

    private static void dibujar(Path f, int lado, Color color, int forma) throws IOException {
        BufferedImage img = new BufferedImage(lado, lado, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, lado, lado);
        g.setColor(color);
        int m = lado / 8, c = lado / 2, e = lado - m;
        switch (forma) {
            case 0 -> g.fillOval(m, m, e - m, e - m);
            case 1 -> g.fillRect(m, m, e - m, e - m);
            case 2 -> g.fillPolygon(new int[]{c, e, m}, new int[]{m, e, e}, 3);
            default -> g.fillPolygon(new int[]{c, e, c, m}, new int[]{m, c, e, c}, 4);
        }
        g.dispose();
        Files.createDirectories(f.getParent());
        String formato = f.toString().toLowerCase(Locale.ROOT).endsWith(".png") ? "png" : "jpg";
        ImageIO.write(img, formato, f.toFile());
    }
}
