/*
 * Runs an order-taking screen for one client, whose id and name arrive as intent extras. It loads
 * catalog categories, a category's products or text-search results from a web service, lets
 * quantities change in the shared GlobalVariables.cart, and shows that cart in a full-screen
 * dialog from which the order is sent. The same screen can instead report a no-sale with a reason
 * code and the device's last known coordinates. The field seccion records which list is on screen,
 * so the back key returns from products to categories and otherwise leaves. Confirmation dialogs
 * share the alertDialog3 field, and the finalize dialog supplies the checkbox and loader that
 * location and finalizarPedido use afterwards. Each exit to MainActivity clears the cart first,
 * including a successful order or no-sale.
 */
package com.alvavan.ventas;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.alvavan.ventas.adapters.adapter_carrito;
import com.alvavan.ventas.adapters.adapter_categoria;
import com.alvavan.ventas.adapters.adapter_productos_add;
import com.alvavan.ventas.models.Cart;
import com.alvavan.ventas.models.categoria_model;
import com.alvavan.ventas.models.productos_add_model;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acting as the SearchView's listener lets each edit of the query text start a catalog search
 * through onQueryTextChange.
 */
public class Pedido extends AppCompatActivity implements SearchView.OnQueryTextListener{
    RecyclerView recycler_productos, recycler_search, recycler_categorias;
    LinearLayout ll_error, ll_promo_categoria, ll_ver_carrito, ll_subtotales_linea;
    LottieAnimationView loader;
    adapter_categoria adapter;
    ImageButton btn_back;
    SearchView searchView;
    TouchImageView img_producto;
    TextView intentar_de_nuevo, tv_total_pedido, tv_cantidad_pedido, tv_todas_las_categorias, tv_categoria_title, tv_venta_no_efectiva, no_result;
    View divider_productos, viewCarrito;
    adapter_productos_add adapter_productos, adapter_search;
    AlertDialog alertDialog, alertDialogDetalles, alertDialog3, alertDialogPromocion;
    ArrayList<categoria_model> items_categorias;
    ArrayList<productos_add_model> items_productos, items_search;
    /**
     * clienteId and clienteNombre come from the launching intent; id_categoria_actual and
     * categoria_actual are set only when the promotions tile is tapped.
     */
    String id_categoria_actual, categoria_actual, clienteId = "", clienteNombre;
    Bitmap bmp;
    double total_carrito = 4;
    TextView tvEmptyCart;
    /**
     * Set to 1 while the category grid is loading or shown and to 2 while a product or search list
     * is; onBackPressed and the search failure handler both branch on it.
     */
    int seccion = 0;
    /**
     * Holds one action at a time; a second permission request made before the first is answered
     * replaces the stored action.
     */
    private Runnable pendingAction; // Para manejar la acción pendiente
    private static final int REQUEST_LOCATION_PERMISSION = 3001;
    /**
     * Keeps the latest search request so the next keystroke can cut its connection before starting
     * a new one.
     */
    WS wsBuscar;
    /**
     * Text coordinates sent by wsCancelarVenta; obtenerUbicacionYCancelar writes them from a
     * non-null last location just before calling it, and updateLocation also refreshes them.
     */
    private String latitud;
    private String longitud;
    ProgressBar loader_venta;
    /**
     * 0 means no reason chosen yet; 1, 2 and 3 follow the three radio buttons of the no-sale
     * dialog.
     */
    int motivoNoVenta = 0;
    /**
     * Numeric coordinates that finalizarPedido sends; they stay 0.0 until updateLocation or a
     * precise live fix in location() sets them.
     */
    private double lat = 0.0, lng = 0.0;

    /**
     * Both belong to the finalize dialog and are assigned in alertaFinalizarPedido, so location
     * and finalizarPedido may only run after that dialog was built.
     */
    CheckBox checkActualizarUbicacion;
    LottieAnimationView loader_pedido;
    /**
     * The live-update callback registered by location(); kept so a later wait and onDestroy can
     * unregister it.
     */
    LocationCallback locationCallback;
    Target target;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido);
        // The launching intent must carry extras, since getExtras() is dereferenced directly; a
        // missing key leaves clienteId null.
        clienteId = getIntent().getExtras().getString("clienteId");
        clienteNombre = getIntent().getExtras().getString("clienteNombre");

        recycler_categorias = findViewById(R.id.recycler_categorias_pedido);
        ll_promo_categoria = findViewById(R.id.ll_promo_categoria_item_pedido);
        searchView = findViewById(R.id.txtBuscar_pedido);
        btn_back = findViewById(R.id.btn_back_crear_pedido);
        recycler_search = findViewById(R.id.recycler_search_pedido);
        no_result = findViewById(R.id.no_hay_producto_pedido_search);
        recycler_productos = findViewById(R.id.recycler_productos_pedido);
        tv_todas_las_categorias = findViewById(R.id.tv_indicador_categoria_pedido);
        tv_categoria_title = findViewById(R.id.tv_indicador_categoria_pedido2);
        divider_productos = findViewById(R.id.divider_productos_pedido);
        ll_ver_carrito = findViewById(R.id.ll_ver_carrito_crear_pedido);
        tv_cantidad_pedido = findViewById(R.id.tv_cantidad_crear_pedido);
        tv_total_pedido = findViewById(R.id.tv_total_crear_pedido);
        ll_subtotales_linea = findViewById(R.id.ll_subtotales_linea);
        ll_error = findViewById(R.id.ll_error_crear_pedido);
        intentar_de_nuevo = findViewById(R.id.intentar_de_nuevo_crear_pedido);
        loader = findViewById(R.id.loader_crear_pedido);
        tv_venta_no_efectiva = findViewById(R.id.tv_venta_no_efectiva);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the shared cart before leaving means the next client's order starts
                // empty; onBackPressed and the successful submit paths leave the same way.
                GlobalVariables.cart.items.clear();

                Intent intent = new Intent(Pedido.this, MainActivity.class);
                intent.putExtra("fragment", "ruta");
                startActivity(intent);
                finish();
            }
        });

        tv_todas_las_categorias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the category grid from the server rather than reusing items_categorias.
                getCategorias();
            }
        });

        ll_promo_categoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "promos" is sent as the categoriaId, so promotions are fetched through the same
                // product endpoint and list as a real category.
                id_categoria_actual = "promos";
                categoria_actual = "Promociones";
                getProductos("promos", "Promociones");
            }
        });

        ll_ver_carrito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart dialog opens only when total_carrito is not zero; otherwise a toast
                // asks for a product first.
                if(total_carrito == 0){
                    Toast.makeText(Pedido.this, "Primero agrega un Producto", Toast.LENGTH_SHORT).show();
                }else{
                    alertaCarrito();
                }
            }
        });

        tv_venta_no_efectiva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the client's id and name; its id parameter shadows the field
                // but holds the same value.
                alertaVentaNoEfectiva(clienteId, clienteNombre);
            }
        });


        // Categories and the promotion are requested back to back; the promotion's answer also
        // hides the shared loader, so whichever reply arrives first hides it.
        getCategorias();
        searchView.setOnQueryTextListener(this);
        getPromociones();
    }

    /**
     * Verifica si el permiso de ubicación ya fue otorgado.
     * Si lo está, ejecuta la acción inmediatamente.
     * Si no, lo solicita y guarda la acción como pendiente.
     */
    private void checkLocationPermissionAndThen(Runnable action) {
        int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            // El permiso ya fue concedido, ejecuta la acción
            action.run();
        } else {
            // El permiso no ha sido concedido, guarda la acción y solicita el permiso
            this.pendingAction = action;
            // The answer arrives in onRequestPermissionsResult with request code 3001, where the
            // stored action runs on grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are left to the superclass. An empty grantResults array, which
        // Android delivers when the request is interrupted, is handled like a denial.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Si la respuesta fue otorgada
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permiso concedido, ejecuta la acción guardada
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null; // Limpia la acción pendiente
                }
            } else {
                // Permiso denegado
                Toast.makeText(this, "Permiso de ubicación denegado", Toast.LENGTH_SHORT).show();
                pendingAction = null; // Limpia la acción pendiente
            }
        }
    }

    /**
     * Uses the cached last location, not a fresh fix; when the device has none cached the result
     * is null and nothing is sent. The caller is expected to have passed the fine-location check
     * first.
     */
    private void obtenerUbicacionYCancelar(int motivo, String motivoDetalle) {
        FusedLocationProviderClient fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(this);

        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    if (location != null) {

                        latitud = String.valueOf(location.getLatitude());
                        longitud = String.valueOf(location.getLongitude());

                        // Llamamos al WS con coordenadas
                        wsCancelarVenta(motivo, motivoDetalle);

                    } else {
                        Toast.makeText(this, "No se pudo obtener ubicación", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the no-sale dialog: the user picks a reason, optionally types a detail for the third
     * one, confirms, and the report is sent with coordinates.
     */
    public void alertaVentaNoEfectiva(String clienteId, String nombre_estab){
        // Each dialog starts with no reason, as its radio group does.
        motivoNoVenta = 0;
        // Inflating against the content root with attachToRoot false gives the dialog layout
        // proper layout params without adding it to the activity view.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_venta_no_efectiva, viewGroup, false);
        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialog3 = builder.create();
        alertDialog3.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        alertDialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageButton close = dialogView.findViewById(R.id.close_alert_venta_no_efectiva);
        EditText et_otro_motivo = dialogView.findViewById(R.id.et_otro_motivo_venta);
        TextView tv_establecimiento_venta = dialogView.findViewById(R.id.tv_establecimiento_venta_alert);
        TextView btn_cancelar_venta = dialogView.findViewById(R.id.tv_cancelar_venta_alert);
        RadioGroup radio_group = dialogView.findViewById(R.id.radiogroup_venta_alert);
        // The field is overwritten each time this dialog opens, and wsCancelarVenta shows and
        // hides this dialog's loader.
        loader_venta = dialogView.findViewById(R.id.loading_venta_no_efectiva);

        tv_establecimiento_venta.setText("Establecimiento:  "+nombre_estab);

        // Every choice empties the free-text field, so for reasons 1 and 2 the detail sent is an
        // empty string; only reason 3 shows the field for typing.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_cerrado_venta_alert:
                        motivoNoVenta = 1;
                        et_otro_motivo.setText("");
                        et_otro_motivo.setVisibility(View.GONE);
                        break;
                    case R.id.rb_sin_dinero_venta_alert:
                        motivoNoVenta = 2;
                        et_otro_motivo.setText("");
                        et_otro_motivo.setVisibility(View.GONE);
                        break;
                    case R.id.rb_otro_venta_alert:
                        motivoNoVenta = 3;
                        et_otro_motivo.setText("");
                        et_otro_motivo.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        btn_cancelar_venta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(motivoNoVenta == 0){
                    Toast.makeText(Pedido.this, "Seleccione un motivo de no venta", Toast.LENGTH_LONG).show();
                }else{
                    // Sending needs a second confirmation through alerta, which replaces
                    // alertDialog3 with the confirmation dialog.
                    alerta("Venta No Efectiva", "¿Estás seguro de enviar la información?", "Enviar venta no efectiva", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // motivoNoVenta and the text field are read when the action runs,
                            // which after a permission prompt is when permission is granted, not
                            // when the button was tapped.
                            checkLocationPermissionAndThen(() -> obtenerUbicacionYCancelar(motivoNoVenta, et_otro_motivo.getText().toString()));

                        }
                    });
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog3.dismiss();
            }
        });
        alertDialog3.show();
    }

    /**
     * Reports the no-sale to pedidos/cancelarVenta with distributor, seller, client, reason,
     * detail and coordinates; on success it clears the cart and returns to MainActivity.
     */
    public void wsCancelarVenta(int motivo, String motivoDetalle) {

        // The loader stays visible until one of the two callbacks below hides it.
        loader_venta.setVisibility(View.VISIBLE);

        WS.Param params = new WS.Param();
        params.add("distribuidoraId", GlobalVariables.getDistribuidoraId(this));
        params.add("vendedorId", GlobalVariables.getUsuarioId(this));
        params.add("clienteId", clienteId);
        // The reason goes as text, for example 3 becomes "3"; lat and lng are sent as text the
        // same way.
        params.add("motivo", "" + motivo);
        params.add("motivoDetalle", motivoDetalle);
        params.add("lat", "" + latitud);
        params.add("lng", "" + longitud);

        new WS(GlobalVariables.url + "pedidos/cancelarVenta", params, result -> {
                    loader_venta.setVisibility(View.GONE);
                    try {
                        JSONObject objJson = new JSONObject(result);
                        // getString throws JSONException when the error key is absent, so a reply
                        // without it lands in the catch and shows the same message as a failure.
                        String respuesta = objJson.getString("error");

                        // Only "0" counts as success; any other value keeps the user on this
                        // screen with the no-sale dialog still open.
                        if (respuesta.equals("0")) {
                            GlobalVariables.cart.items.clear();
                            Toast.makeText(this, "¡Información enviada correctamente!", Toast.LENGTH_SHORT).show();

                            Intent i = new Intent(this, MainActivity.class);
                            i.putExtra("fragment", "ruta");
                            startActivity(i);
                            finish();

                        } else {
                            Toast.makeText(this, "Hubo un error al enviar la información, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Hubo un error al enviar la información, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                },
                () -> {
                    loader_venta.setVisibility(View.GONE);
                    Toast.makeText(this, "Hubo un error al enviar la información, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                }, this);
    }


    /**
     * Shows the category grid, fetched fresh from catalogo/categorias, with the promotions tile
     * above it.
     */
    public void getCategorias(){
        // seccion is set before the reply, so a back press during loading already leaves the
        // screen.
        seccion = 1;
        // Every list and header is hidden and the loader shown until the reply decides between the
        // grid and the error panel.
        ll_error.setVisibility(View.GONE);
        recycler_productos.setVisibility(View.GONE);
        tv_todas_las_categorias.setVisibility(View.GONE);
        tv_categoria_title.setVisibility(View.GONE);
        divider_productos.setVisibility(View.GONE);
        ll_promo_categoria.setVisibility(View.GONE);
        recycler_categorias.setVisibility(View.GONE);
        recycler_categorias.removeAllViews();

        loader.playAnimation();
        loader.setVisibility(View.VISIBLE);

        WS.Param params = new WS.Param();
        params.add("vendedorId",GlobalVariables.getUsuarioId(this));
        params.add("distribuidoraId",GlobalVariables.getDistribuidoraId(this));

        new WS(GlobalVariables.url+"catalogo/categorias", params, result -> {
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                    try {
                        // The reply must be a JSON array of objects with id, nombre and imagen;
                        // one malformed entry throws and the whole load shows the error panel
                        // instead of a partial grid.
                        JSONArray json = new JSONArray(result);
                        items_categorias = new ArrayList<>();

                        for(int i = 0; i < json.length(); i++){
                            JSONObject item = json.getJSONObject(i);
                            String cId = item.getString("id");
                            String cNombre = item.getString("nombre");
                            String cImagen = item.getString("imagen");

                            items_categorias.add(new categoria_model(cId, cImagen, cNombre));
                        }
                        // Clicks are mapped by position into items_categorias, which this reply
                        // has just replaced.
                        adapter = new adapter_categoria(items_categorias, Pedido.this, new adapter_categoria.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                getProductos(items_categorias.get(position).getIdCategoria(), items_categorias.get(position).getNombreCategoria());
                            }
                        });
                        recycler_categorias.setHasFixedSize(true);
                        // Three columns, filled top to bottom; canScrollVertically is overridden
                        // to return true.
                        final GridLayoutManager gridLayoutManager = new GridLayoutManager(Pedido.this, 3, GridLayoutManager.VERTICAL, false){
                            @Override
                            public boolean canScrollVertically() {
                                return true;
                            }
                        };
                        recycler_categorias.setLayoutManager(gridLayoutManager);
                        recycler_categorias.setAdapter(adapter);
                        ll_promo_categoria.setVisibility(View.VISIBLE);
                        recycler_categorias.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ll_error.setVisibility(View.VISIBLE);
                        // The retry handler is set on each failure and simply repeats this load.
                        intentar_de_nuevo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getCategorias();
                            }
                        });
                    }
                },
                () -> {
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                    intentar_de_nuevo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getCategorias();
                        }
                    });
                }, this);
    }

    /**
     * Fetches the current promotion once at start and opens it in a dialog when the server reports
     * one.
     */
    public void getPromociones(){
        WS.Param params = new WS.Param();
        params.add("vendedorId",GlobalVariables.getUsuarioId(this));
        params.add("distribuidoraId",GlobalVariables.getDistribuidoraId(this));
        new WS(GlobalVariables.url + "catalogo/promociones", params, result -> {
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A reply with error "0" describes one promotion that is shown right away; any
                // other value shows nothing.
                String error = jsonObject.getString("error");

                if (error.equals("0")) {
                    String id = jsonObject.getString("id");
                    String descripcion = jsonObject.getString("descripcion");
                    String imagen = jsonObject.getString("imagen");

                    alertaPromocion(descripcion, imagen);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        },
        () -> {
        }, this);
    }

    private void alertaPromocion(String descripcion, String imagen) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_promocion, viewGroup, false);
        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialogPromocion = builder.create();
        alertDialogPromocion.setCancelable(true);
        alertDialogPromocion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = dialogView.findViewById(R.id.tv_nombre_foto_alert);
        ImageButton close = dialogView.findViewById(R.id.close_alertdialog_foto);
        TouchImageView image = dialogView.findViewById(R.id.img_zoom);
        TextView message = dialogView.findViewById(R.id.tv_descripcion_foto_alert);
        LottieAnimationView loader_foto = dialogView.findViewById(R.id.loader_foto);
        loader_foto.setVisibility(View.VISIBLE);

        title.setText("Promoción");
        message.setText(descripcion);
        // Clearing the image first keeps an earlier bitmap from showing while the new one loads.
        image.setImageBitmap(null);

        // The callback hides the loader on success and on error alike, so a broken image URL
        // leaves an empty view rather than a spinner.
        GlobalVariables.getPicasso(this)
                .load(Uri.parse(imagen))
                .into(image, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        loader_foto.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        loader_foto.setVisibility(View.GONE);
                    }
                });

        close.setOnClickListener(view -> alertDialogPromocion.dismiss());
        alertDialogPromocion.show();
    }


    /**
     * Loads one category's products into the product list, with the category name shown next to
     * the all-categories link.
     */
    public void getProductos(String categoria_id, String nombre_categoria){
        // Same layout reset as getCategorias, but seccion 2 makes the back key return to the grid.
        seccion = 2;
        ll_error.setVisibility(View.GONE);
        recycler_productos.setVisibility(View.GONE);
        tv_todas_las_categorias.setVisibility(View.GONE);
        tv_categoria_title.setVisibility(View.GONE);
        divider_productos.setVisibility(View.GONE);
        ll_promo_categoria.setVisibility(View.GONE);
        recycler_categorias.setVisibility(View.GONE);

        loader.playAnimation();
        loader.setVisibility(View.VISIBLE);
        recycler_productos.removeAllViews();

        // For example, a category named "Bebidas" shows "/ Bebidas" next to the all-categories
        // link.
        tv_categoria_title.setText("/ " + nombre_categoria);

        WS.Param params = new WS.Param();
        params.add("categoriaId", categoria_id);
        params.add("vendedorId",GlobalVariables.getUsuarioId(this));
        params.add("distribuidoraId",GlobalVariables.getDistribuidoraId(this));

        new WS(GlobalVariables.url+"catalogo/productos", params, result -> {
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                    try {
                        JSONArray json = new JSONArray(result);
                        items_productos = new ArrayList<>();

                        for(int i = 0; i < json.length(); i++){
                            JSONObject item = json.getJSONObject(i);
                            String pId = item.getString("id");
                            String pCategoria = item.getString("categoria");
                            String pNombre = item.getString("nombre");
                            String pDescripcion = item.getString("descripcion");
                            String pStock = item.getString("stock");
                            String pImagen = item.getString("imagen");
                            String pPrecio = item.getString("precio");
                            // lineaNombre and lineaColor are optional and become empty strings
                            // when absent, whereas a missing required key fails the whole list.
                            String pLineaNombre = item.optString("lineaNombre", "");
                            String pLineaColor = item.optString("lineaColor", "");

                            items_productos.add(new productos_add_model(pId, pNombre, pDescripcion, pStock, pImagen, pPrecio, pCategoria, pLineaNombre, pLineaColor));
                        }

                        // Rows map back to items_productos by position. A quantity change goes
                        // through cart.updateCantidad; a null result is shown as 0.00 and rebuilds
                        // the cart dialog's list if it exists, and in every case the footer totals
                        // are refreshed.
                        adapter_productos = new adapter_productos_add(items_productos, Pedido.this, new adapter_productos_add.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                productos_add_model item = items_productos.get(position);
                                alertaDetalles(item.getImagenProducto_add(),item.getNombreProducto_add() ,item.getDescripcionProducto_add() ,
                                        item.getPrecioProducto_add(), item.getCategoriaProducto_add(), item.getStockProducto_add());

                            }

                            @Override
                            public void onItemCantidad(int position, int cantidad, TextView tvTotal) {
                                String total = GlobalVariables.cart.updateCantidad(items_productos.get(position), cantidad);
                                if (total == null) {
                                    tvTotal.setText("0.00");
                                    setupCarrito();
                                } else {
                                    tvTotal.setText(total);
                                }
                                updateTotal();
                            }
                        });
                        recycler_productos.setHasFixedSize(true);
                        LinearLayoutManager manager = new LinearLayoutManager(Pedido.this);
                        manager.setOrientation(LinearLayoutManager.VERTICAL);
                        recycler_productos.setLayoutManager(manager);
                        recycler_productos.setAdapter(adapter_productos);
                        loader.clearAnimation();
                        loader.setVisibility(View.GONE);
                        recycler_productos.setVisibility(View.VISIBLE);
                        tv_todas_las_categorias.setVisibility(View.VISIBLE);
                        tv_categoria_title.setVisibility(View.VISIBLE);
                        divider_productos.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ll_error.setVisibility(View.VISIBLE);
                        intentar_de_nuevo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The retry captures the same id and name, so it repeats exactly
                                // this request.
                                getProductos(categoria_id, nombre_categoria);
                            }
                        });
                    }
                },
                () -> {
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                    intentar_de_nuevo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getProductos(categoria_id, nombre_categoria);
                        }
                    });
                }, this);

    }

    /**
     * Runs a text search against catalogo/buscarProducto and shows the matches in the same product
     * list that categories use.
     */
    public void buscarProductos(String buscar){
        Log.d("Pedido", "buscar: " + buscar);

        // If the previous request has opened a connection, it is cut so its late reply cannot
        // overwrite newer results. Typing "abc" quickly starts three requests, and each keystroke
        // cuts the one before.
        if(wsBuscar != null && wsBuscar.httpURLConnection != null){
            wsBuscar.httpURLConnection.disconnect();
        }

        tv_todas_las_categorias.setVisibility(View.GONE);
        tv_categoria_title.setVisibility(View.GONE);
        // Clearing the box returns to the category grid; the request above has already been cut.
        if(buscar.isEmpty()){
            getCategorias();
            return;
        }

        seccion = 2;
        ll_error.setVisibility(View.GONE);
        recycler_productos.setVisibility(View.GONE);
        tv_todas_las_categorias.setVisibility(View.GONE);
        tv_categoria_title.setVisibility(View.GONE);
        divider_productos.setVisibility(View.GONE);
        ll_promo_categoria.setVisibility(View.GONE);
        recycler_categorias.setVisibility(View.GONE);

        loader.playAnimation();
        loader.setVisibility(View.VISIBLE);
        recycler_productos.removeAllViews();

        WS.Param params = new WS.Param();
        params.add("buscar", buscar);
        params.add("vendedorId",GlobalVariables.getUsuarioId(this));
        params.add("distribuidoraId",GlobalVariables.getDistribuidoraId(this));

        // The search request is kept in wsBuscar so the next call can cut it.
        wsBuscar = new WS(GlobalVariables.url+"catalogo/buscarProducto", params, result -> {
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                    try {
                        JSONArray json = new JSONArray(result);
                        // Results replace items_productos, the list the category view also uses,
                        // so the cart handlers and setupCarrito find search rows at the same
                        // positions.
                        items_productos = new ArrayList<>();

                        for(int i = 0; i < json.length(); i++){
                            JSONObject item = json.getJSONObject(i);
                            String pId = item.getString("id");
                            String pCategoria = item.getString("categoria");
                            String pNombre = item.getString("nombre");
                            String pDescripcion = item.getString("descripcion");
                            String pStock = item.getString("stock");
                            String pImagen = item.getString("imagen");
                            String pPrecio = item.getString("precio");
                            String pLineaNombre = item.optString("lineaNombre", "");
                            String pLineaColor = item.optString("lineaColor", "");

                            items_productos.add(new productos_add_model(pId, pNombre, pDescripcion, pStock, pImagen, pPrecio, pCategoria, pLineaNombre, pLineaColor));
                        }

                        adapter_productos = new adapter_productos_add(items_productos, Pedido.this, new adapter_productos_add.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                productos_add_model item = items_productos.get(position);
                                alertaDetalles(item.getImagenProducto_add(),item.getNombreProducto_add() ,item.getDescripcionProducto_add() ,
                                        item.getPrecioProducto_add(), item.getCategoriaProducto_add(), item.getStockProducto_add());

                            }

                            @Override
                            public void onItemCantidad(int position, int cantidad, TextView tvTotal) {
                                String total = GlobalVariables.cart.updateCantidad(items_productos.get(position), cantidad);
                                if (total == null) {
                                    tvTotal.setText("0.00");
                                    setupCarrito();
                                } else {
                                    tvTotal.setText(total);
                                }
                                updateTotal();
                            }
                        });
                        recycler_productos.setHasFixedSize(true);
                        LinearLayoutManager manager = new LinearLayoutManager(Pedido.this);
                        manager.setOrientation(LinearLayoutManager.VERTICAL);
                        recycler_productos.setLayoutManager(manager);
                        recycler_productos.setAdapter(adapter_productos);
                        loader.clearAnimation();
                        loader.setVisibility(View.GONE);
                        recycler_productos.setVisibility(View.VISIBLE);
                        // Unlike a category listing, the all-categories link and title stay hidden
                        // for search results.
                        divider_productos.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ll_error.setVisibility(View.VISIBLE);
                        // The retry runs the search again for the same text.
                        intentar_de_nuevo.setOnClickListener(view -> buscarProductos(buscar));
                    }
                },
                () -> {
                    // A search cancelled by the next keystroke, or left for another section, also
                    // fails; only the failure of the search still shown opens the error panel.
                    if (seccion != 2 || !buscar.equals(searchView.getQuery().toString())) return;
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                    intentar_de_nuevo.setOnClickListener(view -> buscarProductos(buscar));
                }, this);

    }

    /**
     * Refreshes the footer total, the item count and the per-line subtotal badges from the cart.
     */
    private void updateTotal() {
        // Calcular el total del carrito
        String total = "$ " + String.format(
                Locale.getDefault(), "%.2f", GlobalVariables.cart.getTotal()
        );

        // For example, a cart quantity count of 3 reads "3 Productos".
        String totalCantidad = GlobalVariables.cart.getTotalCantidad() + " Productos";

        tv_total_pedido.setText(total);
        tv_cantidad_pedido.setText(totalCantidad);

        // Mostrar subtotales por línea
        ArrayList<Cart.LineaSubtotal> subtotales = GlobalVariables.cart.getSubtotalesPorLinea();
        // The badges are rebuilt from scratch on each call, so lines that left the cart disappear.
        ll_subtotales_linea.removeAllViews();

        // Badges show only while there are both line subtotals and cart items; otherwise the row
        // is hidden.
        if (subtotales.size() > 0 && GlobalVariables.cart.items.size() > 0) {
            ll_subtotales_linea.setVisibility(View.VISIBLE);
            for (Cart.LineaSubtotal ls : subtotales) {
                TextView tv = new TextView(this);
                // For example, a line named "Lácteos" with subtotal 7.5 shows "Lácteos: $7.50".
                tv.setText(ls.nombre + ": $" + String.format(Locale.getDefault(), "%.2f", ls.subtotal));
                tv.setTextSize(13);
                tv.setTextColor(Color.WHITE);
                tv.setFontFeatureSettings("satoshi_medium");
                // Color.parseColor throws for color text it cannot read, and the catch then gives
                // the badge a gray background instead.
                try {
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(Color.parseColor(ls.color));
                    bg.setCornerRadius(6);
                    tv.setBackground(bg);
                } catch (Exception e) {
                    tv.setBackgroundColor(Color.GRAY);
                }
                // Padding, margin and corner radius are raw pixels, not density-scaled units.
                tv.setPadding(12, 2, 12, 2);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 2, 0, 0);
                tv.setLayoutParams(params);
                ll_subtotales_linea.addView(tv);
            }
        } else {
            ll_subtotales_linea.setVisibility(View.GONE);
        }
    }

    private void updateLocation(){
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Either fine or coarse permission is enough here; without both, nothing is requested and
        // the coordinates keep their old values.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("no tien per", "permisos");
        }else {
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        // Both the numeric and the text coordinates are updated, so
                        // finalizarPedido and wsCancelarVenta see the same fix.
                        lat = location.getLatitude();
                        lng = location.getLongitude();
                        latitud = String.valueOf(lat);
                        longitud = String.valueOf(lng);
                    } else {
                        Log.d("location is null", "permisos");
                    }
                }
            });
        }
    }

    /**
     * Sends the cart as an order to pedidos/finalizar2 with lat, lng and the update-location flag,
     * and leaves the screen when the server accepts it.
     */
    private void finalizarPedido() {
        // onPause may already have dismissed and cleared the confirmation dialog, hence the null
        // check.
        if (alertDialog3 != null) {
            alertDialog3.dismiss();
        }

        loader_pedido.setVisibility(View.VISIBLE);

        WS.Param params = new WS.Param();
        Gson jsonItems = new Gson();
        // Gson turns the cart's item list into a JSON array string, one object per CartItem with
        // its fields as keys.
        String jsonItemsStr = jsonItems.toJson(GlobalVariables.cart.items);

        // With the update-location box unchecked these are the values from the last
        // updateLocation, or 0.0 if none arrived.
        params.add("lat", String.valueOf(lat));
        params.add("lng", String.valueOf(lng));
        // Sent as "true" or "false".
        params.add("actualizarUbicacion", checkActualizarUbicacion.isChecked() + "");
        params.add("distribuidoraId", GlobalVariables.getDistribuidoraId(this));
        params.add("vendedorId", GlobalVariables.getUsuarioId(this));
        params.add("clienteId", clienteId);
        params.add("items", jsonItemsStr);

        new WS(GlobalVariables.url + "pedidos/finalizar2", params, new WS.OnResult() {
            @Override
            public void OnResult(String result) {
                loader_pedido.setVisibility(View.GONE);
                try {
                    JSONObject res = new JSONObject(result);
                    String error = res.getString("error");
                    // "0" means the order was accepted; "2" means some items lacked stock and
                    // arrSinStock lists them; any other value is a generic failure.
                    if (error.equals("0")) {
                        GlobalVariables.cart.items.clear();
                        Toast.makeText(Pedido.this, "¡Pedido Realizado!", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(Pedido.this, MainActivity.class);
                        i.putExtra("fragment", "ruta");
                        startActivity(i);
                        finish();
                    }else if (error.equals("2")) {
                        String strSinStock = "";

                        JSONArray jsonSinStock = res.getJSONArray("arrSinStock");
                        for(int i = 0; i < jsonSinStock.length(); i++){
                            JSONObject itemSinStock = jsonSinStock.getJSONObject(i);
                            String productoNombre = itemSinStock.getString("nombre");
                            String productoStock = itemSinStock.getString("stock");
                            // For example, entries {nombre: "Agua", stock: "2"} and {nombre:
                            // "Pan", stock: "0"} build "\n- Agua (Stock: 2)\n- Pan (Stock: 0)".
                            strSinStock += "\n- "+productoNombre + " (Stock: " + productoStock +")";
                        }
                        String mensajeSinStock = "Hubo un error al realizar el pedido. "
                                + "Los siguientes productos no tienen stock suficiente para completar el pedido:"+strSinStock;

                        // The out-of-stock dialog only closes itself; the cart stays as it was so
                        // the user can lower quantities and try again.
                        alerta("Productos sin stock", mensajeSinStock, "Cancelar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (alertDialog3 != null) {
                                    alertDialog3.dismiss();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(Pedido.this, "Hubo un error al realizar el pedido, comprueba tu conexión a internet.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Pedido.this, "Hubo un error al realizar el pedido, comprueba tu conexión a internet.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new WS.OnError() {
            @Override
            public void OnError() {
                loader_pedido.setVisibility(View.GONE);
                Toast.makeText(Pedido.this, "Hubo un error al realizar el pedido, comprueba tu conexión a internet.", Toast.LENGTH_SHORT).show();
            }
        }, Pedido.this);
    }

    @Override
    public void onBackPressed() {
        // seccion 1 leaves after clearing the cart, 2 goes back to categories, and any other value
        // leaves the same way as 1.
        if(seccion == 1){
            GlobalVariables.cart.items.clear();

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fragment", "ruta");
            startActivity(intent);
            finish();
        }else if(seccion == 2){
            getCategorias();
        }else{
            GlobalVariables.cart.items.clear();

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fragment", "ruta");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows a product's photo, name, description, price, category and stock in a zoomable dialog,
     * graying the photo when stock is "0".
     */
    public void alertaDetalles(String foto, String nombre, String descripcion, String precio, String categoria, String stock){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_detalles_producto, viewGroup, false);
        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialogDetalles = builder.create();
        alertDialogDetalles.setCancelable(true);
        alertDialogDetalles.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageButton close = dialogView.findViewById(R.id.close_alert_dp);
        TextView tv_nombre = dialogView.findViewById(R.id.tv_nombre_alert_dp);
        TextView tv_descripcion = dialogView.findViewById(R.id.tv_descripcion_alert_dp);
        TextView tv_precio = dialogView.findViewById(R.id.tv_precio_alert_dp);
        TextView tv_categoria = dialogView.findViewById(R.id.tv_categoria_alert_dp);
        TextView tv_stock = dialogView.findViewById(R.id.tv_sin_stock_alert_dp);
        LottieAnimationView loader_foto = dialogView.findViewById(R.id.loader_foto_alert_dp);
        View view_gray_stock = dialogView.findViewById(R.id.view_gray_alert_dp);
        // Kept in a field because drawAlteredImage writes the grayed bitmap into it.
        img_producto = dialogView.findViewById(R.id.img_producto_alert_dp);
        tv_nombre.setText(nombre);
        tv_descripcion.setText(descripcion);
        tv_precio.setText(precio);
        tv_categoria.setText(categoria);

        // Pinch zoom is limited to four times the fitted size.
        img_producto.setMaxZoom(4f);

        // Picasso holds a Target only weakly, so the field keeps this one until its image arrives.
        // The previous dialog's load is cancelled so that its photo cannot land in this dialog.
        if (target != null) GlobalVariables.getPicasso(this).cancelRequest(target);
        GlobalVariables.getPicasso(this)
                .load(foto.replace("/x1/", "/x2/"))
                .into(target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        img_producto.setImageBitmap(bitmap);
                        bmp = bitmap;
                        // The loaded bitmap is stored in bmp first because drawAlteredImage reads
                        // it.
                        if (stock.equals("0")) drawAlteredImage(1, 1, 0);
                        loader_foto.clearAnimation();
                        loader_foto.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // A failed load shows the error placeholder; the stock-based graying is
                        // skipped since there is no bitmap.
                        img_producto.setImageResource(R.drawable.error_placeholder);
                        loader_foto.clearAnimation();
                        loader_foto.setVisibility(View.GONE);

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        loader_foto.playAnimation();
                        loader_foto.setVisibility(View.VISIBLE);
                    }
                });

        // Stock is compared as text: "1" hides the label, "0" shows "Sin Stock", and any other
        // value is shown as is.
        if (stock.equals("1")) {
            tv_stock.setVisibility(View.GONE);
            view_gray_stock.setVisibility(View.GONE);
        } else if (stock.equals("0")) {
            tv_stock.setText("Sin Stock");
            tv_stock.setVisibility(View.VISIBLE);
            // The image is grayed (saturation 0) in onBitmapLoaded, once this product's photo has
            // arrived.
            view_gray_stock.setVisibility(View.GONE);
        } else {
            tv_stock.setText(stock);
            tv_stock.setVisibility(View.VISIBLE);
            view_gray_stock.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogDetalles.dismiss();
            }
        });
        alertDialogDetalles.show();
    }

    /**
     * Redraws bmp through a color matrix onto a new bitmap of the same size and config and shows
     * it in img_producto, leaving bmp untouched. Any failure, such as bmp being null, is caught
     * and printed, and the image stays as it was.
     */
    public void drawAlteredImage(float contr, float bright, float satur) {
        try {
            Bitmap alteredBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
            Canvas canvas = new Canvas(alteredBitmap);
            Paint paint = new Paint();
            // setSaturation(0) gives every color row the weights 0.213, 0.715 and 0.072 for red,
            // green and blue, so each pixel becomes its luminance.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(satur);
            float[] m = cm.getArray();
            float c = contr;
            // The 4x5 matrix is row-major: the first four entries of each color row are scaled by
            // contr, bright is added to the offsets at 4, 9 and 14, and the alpha row 15 to 19 is
            // copied. With contr 1, bright 1 and satur 0, a pixel (200, 100, 50) becomes about
            // 42.6 + 71.5 + 3.6 + 1 = 118.7 in each channel.
            cm.set(new float[]{m[0] * c, m[1] * c, m[2] * c, m[3] * c, m[4] * c + bright, m[5] * c,
                    m[6] * c, m[7] * c, m[8] * c, m[9] * c + bright, m[10] * c, m[11] * c, m[12] * c,
                    m[13] * c, m[14] * c + bright, m[15], m[16], m[17], m[18], m[19]});
            paint.setColorFilter(new ColorMatrixColorFilter(cm));

            Matrix matrix = new Matrix();
            // An identity Matrix draws the source at the origin at full size, filling the new
            // bitmap exactly.
            canvas.drawBitmap(bmp, matrix, paint);
            img_producto.setImageBitmap(alteredBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The cart dialog fills the screen. viewCarrito keeps its root so setupCarrito can find the cart
     * views later.
     */
    public void alertaCarrito(){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The inflated root goes to viewCarrito before setupCarrito runs, since setupCarrito
        // returns early without it.
        viewCarrito = LayoutInflater.from(this).inflate(R.layout.alert_carrito, viewGroup, false);
        builder.setCancelable(true);
        builder.setView(viewCarrito);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sized to fill the screen in both directions.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        ImageButton close = viewCarrito.findViewById(R.id.close_alert_carrito);
        Button btn_finalizar = viewCarrito.findViewById(R.id.btn_finalizar_pedido);
        // tvEmptyCart must also be set before setupCarrito, which toggles its visibility.
        tvEmptyCart = viewCarrito.findViewById(R.id.tvEmptyCart);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        setupCarrito();

        btn_finalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order, an empty cart first and then a total below 5, so 4.99 is
                // refused and 5.00 passes to confirmation.
                if (GlobalVariables.cart.items.isEmpty()) {
                    Toast.makeText(Pedido.this, "No hay productos en el carrito", Toast.LENGTH_SHORT).show();
                } else if (GlobalVariables.cart.getTotal() < 5) {
                    Toast.makeText(Pedido.this, "El Total del Pedido debe ser igual o mayor a $5.00", Toast.LENGTH_SHORT).show();
                } else {
                    alertaFinalizarPedido("Finalizar Pedido", "¿Estás seguro de finalizar el pedido?", "Finalizar", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // alertDialog3 here is the finalize dialog built by
                            // alertaFinalizarPedido, whose accept button fired this click.
                            Button btn_aceptar_alertdialog_finalizar_pedido = alertDialog3.findViewById(R.id.btn_aceptar_alertdialog);
                            // Desactivamos el listener para que no pueda molestarnos mas
                            btn_aceptar_alertdialog_finalizar_pedido.setOnClickListener(null);
                            // A checked box waits for a precise live fix before sending; an
                            // unchecked box sends the stored lat and lng at once.
                            if (checkActualizarUbicacion.isChecked()) location();
                            else finalizarPedido();
                        }
                    });
                }

            }
        });

        alertDialog.show();
    }

    /**
     * Waits for a precise live location fix and then sends the order with it; used when the
     * update-location box is checked.
     */
    private void location() {
        // Without fine location permission it is requested, and the wait starts once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Passing this method as the pending action re-enters it after the grant, where the
            // check then passes.
            checkLocationPermissionAndThen(this::location);
            return;
        }

        // The finalize dialog's loader shows for as long as the wait lasts.
        loader_pedido.setVisibility(View.VISIBLE);
        // Zero intervals with high accuracy ask for fixes as often as the provider can deliver
        // them.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        FusedLocationProviderClient fusedLocation = LocationServices.getFusedLocationProviderClient(this);
        // The callback is kept so that a new wait replaces the earlier one and onDestroy stops it.
        if (locationCallback != null) fusedLocation.removeLocationUpdates(locationCallback);
        // Updates are delivered on the calling thread's looper, here the main thread, since
        // location() starts from UI events and permission results.
        fusedLocation.requestLocationUpdates(locationRequest, locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Empty batches are skipped and the wait goes on.
                if (locationResult == null || locationResult.getLocations().size() <= 0) return;
                // índice del último (más reciente)
                int latestLocationIndex = locationResult.getLocations().size() - 1;
                // Only a fix with an accuracy of 20 meters or better is accepted. Coarser fixes
                // are ignored and updates keep running, so the order is only sent once a precise
                // fix arrives. If no such fix comes before the screen is destroyed, the loader stays
                // visible and finalizarPedido is never called.
                if (locationResult.getLocations().get(latestLocationIndex).getAccuracy() <= 20) {
                    lat = locationResult.getLocations().get(latestLocationIndex).getLatitude();
                    lng = locationResult.getLocations().get(latestLocationIndex).getLongitude();
                    // Detiene las actualizaciones y finaliza el pedido
                    LocationServices.getFusedLocationProviderClient(Pedido.this).removeLocationUpdates(this);
                    finalizarPedido();
                }
            }
        }, Looper.myLooper());
    }



    /**
     * Rebuilds the cart dialog's list and total from GlobalVariables.cart; runs when the dialog
     * opens, after each removal, and when a quantity change in a product list yields a null total.
     */
    public void setupCarrito(){
        Log.d("PedidoTest", "setupcarrito");
        // viewCarrito exists only after alertaCarrito has inflated the cart dialog. Quantity callbacks
        // from the product list can call this earlier, and the early return makes that a no-op.
        if(viewCarrito == null){
            return;
        }
        // Views are looked up in viewCarrito on each call, so they belong to the most recently
        // opened cart dialog.
        TextView tv_total_alert_carrito = viewCarrito.findViewById(R.id.tv_total_alert_carrito);
        RecyclerView recycler_carrito = viewCarrito.findViewById(R.id.recycler_carrito);

        // items_carrito refers to the cart's own list, so the removals below change the same list.
        ArrayList<Cart.CartItem> items_carrito = GlobalVariables.cart.items;

        if (items_carrito.size() == 0) {
            recycler_carrito.setVisibility(View.GONE);
            tvEmptyCart.setVisibility(View.VISIBLE);
        } else {
            recycler_carrito.setVisibility(View.VISIBLE);
            tvEmptyCart.setVisibility(View.GONE);
        }

        // A new adapter is built on every call; setupCarrito runs again after each removal so
        // positions match the shortened list.
        adapter_carrito adapter_carrito = new adapter_carrito(items_carrito, Pedido.this, new adapter_carrito.OnClickListener() {
            @Override
            public void OnClick(int position) {
                alerta("Eliminar Producto del Carrito", "¿Estás seguro de eliminar este producto del carrito?", "Eliminar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position was captured when the delete action was tapped; the item is
                        // read only when the deletion is confirmed.
                        Cart.CartItem item = GlobalVariables.cart.items.get(position);

                        // Actualizar en items_productos primero
                        for (int i = 0; i < items_productos.size(); i++) {
                            productos_add_model item2 = items_productos.get(i);
                            if(item2.getIdProducto_add().equals(item.id)){
                                // Actualiza ese item en su posición
                                adapter_productos.notifyItemChanged(i);
                            }
                        }

                        GlobalVariables.cart.items.remove(position);
                        updateTotal();
                        setupCarrito();
                        Toast.makeText(Pedido.this, "Producto eliminado", Toast.LENGTH_SHORT).show();
                        // alertDialog3 is the confirmation built by alerta above.
                        alertDialog3.dismiss();
                    }
                });
            }

            @Override
            public void onItemCantidad(int position, int cantidad, TextView tvTotal) {
                Log.d("PedidoTest", "onitemcantidad: " + cantidad + ", position: " + position);

                // The cart item itself is changed in place, so getTotal and the line subtotals
                // read the new quantity.
                Cart.CartItem item = GlobalVariables.cart.items.get(position);
                item.cantidad = cantidad;
                // The line total is recomputed here as cantidad × precio, for example 3 × 1.50 =
                // 4.50, shown with two decimals like the cart total.
                item.total = cantidad * item.precio;
                tvTotal.setText(String.format(Locale.getDefault(), "%.2f", item.total));
                updateTotal();

                // The dialog total uses the same two-decimal format as the footer.
                tv_total_alert_carrito.setText("$ " + String.format("%.2f", GlobalVariables.cart.getTotal()));

                // Actualizar en los items_productos y items_search primero
                if(items_productos != null){
                    for (int i = 0; i < items_productos.size(); i++) {
                        productos_add_model item2 = items_productos.get(i);
                        if(item2.getIdProducto_add().equals(item.id)){
                            // Actualiza ese item en su posición
                            adapter_productos.notifyItemChanged(i);
                        }
                    }
                }
                // Search rows with the same id are refreshed the same way when a search list
                // exists.
                if(items_search != null){
                    for (int i = 0; i < items_search.size(); i++) {
                        productos_add_model item2 = items_search.get(i);
                        if(item2.getIdProducto_add().equals(item.id)){
                            // Actualiza ese item en su posición
                            adapter_search.notifyItemChanged(i);
                        }
                    }
                }
            }
        });
        recycler_carrito.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(Pedido.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_carrito.setLayoutManager(manager);
        recycler_carrito.setAdapter(adapter_carrito);
        tv_total_alert_carrito.setText("$ " + String.format("%.2f", GlobalVariables.cart.getTotal()));

    }

    /**
     * Shows a titled message with a close icon and, when button text is given, an accept button
     * wired to the caller's listener.
     */
    public void alerta(String titulo, String mensaje, String button, View.OnClickListener clickListener){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, viewGroup, false);
        builder.setCancelable(true);
        builder.setView(dialogView);
        // Each call replaces the alertDialog3 reference with the new dialog; later dismissals
        // through the field, including those in onPause, onStop and onDestroy, reach only the
        // newest one.
        alertDialog3 = builder.create();
        alertDialog3.setCancelable(true);
        alertDialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = dialogView.findViewById(R.id.tv_title_alertdialog);
        ImageButton close = dialogView.findViewById(R.id.close_alertdialog);
        TextView message = dialogView.findViewById(R.id.tv_message_alertdialog);
        Button aceptar = dialogView.findViewById(R.id.btn_aceptar_alertdialog);
        title.setText(titulo);
        message.setText(mensaje);

        // An empty button text hides the accept button and ignores the listener, leaving a message
        // with only the close icon.
        if(!button.isEmpty()){
            aceptar.setText(button);
            aceptar.setOnClickListener(clickListener);
            aceptar.setVisibility(View.VISIBLE);
        }else{
            aceptar.setVisibility(View.GONE);
        }


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog3.dismiss();
            }
        });
        alertDialog3.show();
    }

    /**
     * Like alerta, but its layout also carries the update-location checkbox and the order loader.
     */
    public void alertaFinalizarPedido(String titulo, String mensaje, String button, View.OnClickListener clickListener){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_finalizar_pedido, viewGroup, false);
        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialog3 = builder.create();
        alertDialog3.setCancelable(true);
        alertDialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = dialogView.findViewById(R.id.tv_title_alertdialog);
        ImageButton close = dialogView.findViewById(R.id.close_alertdialog);
        TextView message = dialogView.findViewById(R.id.tv_message_alertdialog);
        Button aceptar = dialogView.findViewById(R.id.btn_aceptar_alertdialog);
        // These two fields are reassigned for each finalize dialog, and location and
        // finalizarPedido read them from the latest one.
        checkActualizarUbicacion = dialogView.findViewById(R.id.check_actualizar_ubicacion);
        loader_pedido = dialogView.findViewById(R.id.loader_pedido);
        title.setText(titulo);
        message.setText(mensaje);

        if(!button.isEmpty()){
            aceptar.setText(button);
            aceptar.setOnClickListener(clickListener);
            aceptar.setVisibility(View.VISIBLE);
        }else{
            aceptar.setVisibility(View.GONE);
        }


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog3.dismiss();
            }
        });
        alertDialog3.show();
    }
    /**
     * Returning false leaves submit to the SearchView's default handling; searching already
     * happens on each text change.
     */
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        try {
            // Any exception from the search is printed so that a keystroke does not crash the
            // screen.
            buscarProductos(s);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returning false lets the SearchView perform its default action, such as showing
        // suggestions.
        return false;
    }

    /**
     * Resets items_search to an empty list and binds it to the search recycler, hiding the error
     * panel and no-result text.
     */
    private void getProductoSearch(String string_search) {
        loader.setVisibility(View.VISIBLE);
        loader.playAnimation();

        items_search = new ArrayList<>();

        setupProductoSearch();
        ll_error.setVisibility(View.GONE);
        no_result.setVisibility(View.GONE);

        loader.setVisibility(View.GONE);
        loader.clearAnimation();
    }

    private void setupProductoSearch() {
        // Rows map into items_search by position for the detail dialog.
        adapter_search = new adapter_productos_add(items_search, Pedido.this, new adapter_productos_add.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                alertaDetalles(items_search.get(position).getImagenProducto_add(),items_search.get(position).getNombreProducto_add() ,items_search.get(position).getDescripcionProducto_add() ,
                        items_search.get(position).getPrecioProducto_add(), items_search.get(position).getCategoriaProducto_add(), items_search.get(position).getStockProducto_add());
            }

            @Override
            public void onItemCantidad(int position, int cantidad, TextView tvTotal) {
                String total = GlobalVariables.cart.updateCantidad(items_productos.get(position), cantidad);
                if (total == null) {
                    tvTotal.setText("0.00");
                    setupCarrito();
                } else {
                    tvTotal.setText(total);
                }
                updateTotal();
            }
        });

        recycler_search.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(Pedido.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_search.setLayoutManager(manager);
        recycler_search.setAdapter(adapter_search);
        recycler_search.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
        loader.clearAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing the last known location on every start keeps lat and lng recent for an order
        // sent without a live fix.
        updateLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dialogs are dismissed and their fields cleared so that none outlives the activity
        // window; onPause normally clears them first, so these checks usually find null.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            Log.d("DIALOG ON STOP", "on stop");
        }
        if (alertDialogDetalles != null) {
            alertDialogDetalles.dismiss();
            alertDialogDetalles = null;
            Log.d("DIALOG ON STOP", "on stop");
        }
        if (alertDialog3 != null) {
            alertDialog3.dismiss();
            alertDialog3 = null;
            Log.d("DIALOG ON STOP", "on stop");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a live-location wait still running, so its callback cannot send the order after
        // the screen is gone.
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            Log.d("DIALOG ON DESTROY", "on destroy");
        }
        if (alertDialogDetalles != null) {
            alertDialogDetalles.dismiss();
            alertDialogDetalles = null;
            Log.d("DIALOG ON DESTROY", "on destroy");
        }
        if (alertDialog3 != null) {
            alertDialog3.dismiss();
            alertDialog3 = null;
            Log.d("DIALOG ON DESTROY", "on destroy");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open cart, detail or confirmation dialog closes whenever the screen is paused, and
        // its field is cleared so later null checks skip it.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            Log.d("DIALOG ON PAUSE", "on pause");
        }
        if (alertDialogDetalles != null) {
            alertDialogDetalles.dismiss();
            alertDialogDetalles = null;
            Log.d("DIALOG ON PAUSE", "on pause");
        }
        if (alertDialog3 != null) {
            alertDialog3.dismiss();
            alertDialog3 = null;
            Log.d("DIALOG ON PAUSE", "on pause");
        }

    }
}
