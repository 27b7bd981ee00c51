/*
 * Shows a seller's clients as a list that is loaded a page at a time or filtered by the text in a
 * SearchView, and opens dialogs to zoom a client's photo, view and re-pick its location on a map,
 * edit it, or add a new one. getClientes and buscarClientes each rebuild the items list and a new
 * adapter_clientes whose three callbacks read items at the tapped position and open alertaEditar,
 * alertaFoto or alertaMapa. The add dialog first asks for location permission; location() then
 * takes one fix of 20 m accuracy or better, marks it on mMapAgregar, and getAddressAgregar stores
 * the reverse-geocoded city and coordinates in the *_map_agregar fields that the save button
 * checks and sends. Saves run on background threads: ImageProcessor turns a picked Uri into two
 * streams, MultipartUtility posts them with the form fields, and enPantalla brings the server's
 * "error" flag back to the main thread, where "0" closes the dialog and reloads the list.
 */
package com.alvavan.ventas;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.alvavan.ventas.adapters.adapter_clientes;
import com.alvavan.ventas.models.clientes_model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two image launchers and the permission launcher are field initializers, so they are
 * registered while the fragment is being constructed, which is before it is created, as
 * registerForActivityResult requires.
 */
public class ClientesFragment extends Fragment {
    RecyclerView recyclerView;
    adapter_clientes adapter;
    ArrayList<clientes_model> items;
    LottieAnimationView loader;
    ImageButton btn_prev, btn_next;
    LinearLayout layout_pag;
    /**
     * pag is the offset of the first record asked for, not a page number, and limit is the page
     * size; the prev and next buttons move pag by limit, so it only takes the values 0, 20, 40 and
     * so on.
     */
    int pag = 0, limit = 20;
    /**
     * Holds the latest search request so that the next keystroke can disconnect it before it
     * starts a new one.
     */
    WS wsBuscar;
    TextView no_result;
    SearchView searchView;
    /**
     * Each dialog is kept in a field so that its close button and the save callbacks can dismiss
     * it; every call to the matching alerta method replaces the field with a new dialog.
     */
    AlertDialog alertDialog, alertDialogMapa, alertDialogEditar, alertDialogAgregar;
    LottieAnimationView loading_map, loading_map_agregar, loading_img_cliente_editar, loading_img_cliente_agregar;
    TextView tv_direccion_map, tv_direccion_map_agregar, tv_agregar_cliente;
    Uri uri_cliente_editar, uri_cliente_agregar;
    ImageView img_editar, img_agregar;
    /**
     * Both stay 0 until getAddressAgregar resolves an address for a fix or a map tap, and the add
     * dialog's save button treats both being 0 as "no location chosen".
     */
    double latitud_map_agregar, longitud_map_agregar;
    String ciudad_map_agregar, pais_map_agregar, direccion_map_agregar;
    View view;
    GoogleMap mMapAgregar;
    /**
     * Marker icon shared by the add and view maps; alertaAgregarCliente and alertaMapa each
     * rebuild it from pin_store before their map is ready.
     */
    private BitmapDescriptor smallMarkerIcon;
    /**
     * The last GPS fix accepted by location(); alertaAgregarCliente does not reset it, so a fix
     * from an earlier opening of the add dialog is drawn as soon as a new map is ready.
     */
    double latitud, longitud;
    /**
     * direccion_map, ciudad_map, pais_map, latitud_map and longitud_map are written by getAddress
     * whenever the view-map dialog resolves a point; alertaMapa also sets direccion_map from its
     * argument.
     */
    String direccion_map;
    String ciudad_map;
    String pais_map;
    double latitud_map;
    double longitud_map;
    /**
     * Set to true when the matching image picker returns RESULT_OK.
     */
    boolean hay_foto_editar, hay_foto_agregar;
    LinearLayout ll_error;
    TextView intentar_de_nuevo;
    View viewAgregar;
    /**
     * The callback of the running location request, kept so detenerUbicacion can cancel it; null
     * when none has been started or after it was cancelled.
     */
    LocationCallback locationCallback;
    Target target;


    /**
     * Binds the list screen, starts loading the first page and wires paging, search and the
     * add-client link; the "action" argument can open the add dialog straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_clientes, container, false);
        btn_prev = view.findViewById(R.id.btn_prev);
        btn_next = view.findViewById(R.id.btn_next);
        layout_pag = view.findViewById(R.id.layout_pag);
        searchView = view.findViewById(R.id.sw_buscar_clientes);
        no_result = view.findViewById(R.id.tv_no_hay_cliente_search);
        recyclerView = view.findViewById(R.id.recycler_clientes);
        ll_error = view.findViewById(R.id.ll_error_clientes);
        intentar_de_nuevo = view.findViewById(R.id.intentar_de_nuevo_clientes);
        loader = view.findViewById(R.id.loader_clientes);
        tv_agregar_cliente = view.findViewById(R.id.tv_agregar_cliente);
        // The dialogs host MapViews, so the maps library is initialized once here before any of
        // them is inflated.
        MapsInitializer.initialize(getActivity().getApplicationContext());
        // pag is 0 on a new fragment, so the first call asks for records 0 to 19.
        getClientes();

        tv_agregar_cliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertaAgregarCliente();

            }
        });

        // prev is only enabled when pag - limit >= 0, so pag cannot go below zero: at pag 20 a tap
        // loads offset 0.
        btn_prev.setOnClickListener(v -> {
            pag = pag - limit;

            getClientes();
        });

        // next is only enabled when pag + limit < count; with count 45 the offsets go 0, 20, 40,
        // and at 40 next is disabled because 60 is not below 45.
        btn_next.setOnClickListener(v -> {
            pag = pag + limit;

            getClientes();
        });

        // The caller can pass action "agregarTienda" to open the add dialog on arrival; any other
        // value, or no arguments, only shows the list.
        if (getArguments() != null) {
            if (getArguments().getString("action", "").equals("agregarTienda")) {
                // callOnClick runs the same listener as a tap, so the add dialog opens over the
                // list while the first page is still loading.
                tv_agregar_cliente.callOnClick();
            }
        }

        // Search runs on every change of the text, not on submit; submit returns false so the
        // SearchView keeps its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Clearing the box gives an empty string, which buscarClientes turns back into the
                // paged list at the current pag.
                buscarClientes(s);

                return false;
            }
        });


        return view;
    }

    /**
     * Hides the list and the paging buttons, shows the loader, asks for one page of clients at
     * offset pag and, when it arrives, rebuilds items and the adapter and works out which paging
     * buttons to show.
     */
    public void getClientes() {
        ll_error.setVisibility(View.GONE);
        btn_next.setAlpha(0f);
        btn_prev.setAlpha(0f);
        layout_pag.setVisibility(View.GONE);
        loader.playAnimation();
        loader.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // The page is chosen by distributor, seller, offset pag and size limit; pag and limit are
        // sent as strings.
        WS.Param params = new WS.Param();
        params.add("distribuidoraId", GlobalVariables.getDistribuidoraId(getContext()));
        params.add("vendedorId", GlobalVariables.getUsuarioId(getContext()));
        params.add("pag", pag + "");
        params.add("limit", limit + "");

        new WS(GlobalVariables.url + "clientes/listaClientes", params,
                new WS.OnResult() {
                    @Override
                    public void OnResult(String string) {
                        try {
                            // The body must be an object with a total "count" and an "items"
                            // array; count is only used to decide whether a next page exists.
                            JSONObject response = new JSONObject(string);
                            int count = response.getInt("count");
                            JSONArray array = response.getJSONArray("items");
                            // items is a new list on each load, and the row callbacks below read
                            // this field when tapped, so a position always refers to the list that
                            // is on screen.
                            items = new ArrayList<>();

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                // Every field is read with getString or getDouble, so one missing
                                // key or a non-numeric latitude in any row throws JSONException
                                // and the whole page falls to the error panel below.
                                items.add(new clientes_model(o.getString("id"),o.getString("nombres"),o.getString("apellidos"),o.getString("identificacion"),o.getString("tipoIdentificacion"),o.getString("establecimiento"),o.getString("foto"),o.getString("email"),o.getString("direccion"),o.getString("ciudad"),o.getString("contacto"),o.getString("telefono"),o.getString("metodoPago"),o.getString("factura"),o.getString("notaAdicional"),o.getDouble("latitud"),o.getDouble("longitud")));
                            }

                            // next and prev decide whether the buttons are enabled, while alpha 0
                            // or 1 decides whether they are seen; the two are kept in step here.
                            boolean next = false, prev = false;

                            if (pag + limit < count) {
                                next = true;
                                btn_next.setAlpha(1f);
                            } else {
                                btn_next.setAlpha(0f);
                            }

                            if (pag - limit >= 0) {
                                prev = true;
                                btn_prev.setAlpha(1f);
                            } else {
                                btn_prev.setAlpha(0f);
                            }

                            btn_next.setEnabled(next);
                            btn_prev.setEnabled(prev);

                            // The bar is hidden only when neither button applies; with count 15
                            // and pag 0, 20 < 15 is false and -20 >= 0 is false, so both alphas
                            // are 0 and the bar is gone.
                            if (btn_next.getAlpha() == 0 && btn_prev.getAlpha() == 0){
                                layout_pag.setVisibility(View.GONE);
                            } else {
                                layout_pag.setVisibility(View.VISIBLE);
                            }

                            // The first callback handles a tap on the row, the second and third
                            // are the adapter's two OnClickListener slots, wired to the photo and
                            // map dialogs.
                            adapter = new adapter_clientes(items, getActivity(), new adapter_clientes.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {

                                    // Passes the row's stored values, so the edit form shows what
                                    // the last load returned, not a fresh copy from the server.
                                    alertaEditar(items.get(position).getIdCliente(), items.get(position).getFotoCliente(), items.get(position).getNombresCliente(), items.get(position).getApellidosCliente(), items.get(position).getIdentificacionCliente(), items.get(position).getTipo_identificacionCliente(), items.get(position).getEstablecimientoCliente(), items.get(position).getEmailCliente(), items.get(position).getContactoCliente(), items.get(position).getTelefonoCliente(), items.get(position).getMetodo_pagoCliente(), items.get(position).getFacturaCliente(), items.get(position).getNota_adicionalCliente(), items.get(position).getDireccionCliente());

                                }
                            }, new adapter_clientes.OnClickListener() {
                                @Override
                                public void OnClick(int position) {

                                    alertaFoto(items.get(position).getFotoCliente(), items.get(position).getEstablecimientoCliente());

                                }
                            }, new adapter_clientes.OnClickListener() {
                                @Override
                                public void OnClick(int position) {

                                    alertaMapa(items.get(position).getIdCliente(), items.get(position).getEstablecimientoCliente(), items.get(position).getDireccionCliente(), items.get(position).getLatitudCliente(), items.get(position).getLongitudCliente());

                                }
                            });

                            // A new LinearLayoutManager and adapter are set on every load, so the
                            // list starts again from its top after each page or search.
                            recyclerView.setHasFixedSize(true);
                            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                            llm.setOrientation(LinearLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(llm);
                            recyclerView.setAdapter(adapter);

                            recyclerView.setVisibility(View.VISIBLE);
                            loader.clearAnimation();
                            loader.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.clearAnimation();
                            loader.setVisibility(View.GONE);
                            ll_error.setVisibility(View.VISIBLE);
                            intentar_de_nuevo.setOnClickListener(v -> getClientes());
                        }
                    }
                }, new WS.OnError() {
            @Override
            public void OnError() {
                // On failure the list stays hidden and the retry text calls getClientes again with
                // the unchanged pag.
                loader.clearAnimation();
                loader.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                intentar_de_nuevo.setOnClickListener(v -> getClientes());
            }
        }, getContext());
    }

    /**
     * Starts high-accuracy location updates and, from the first fix that is accurate enough, marks
     * the spot on the add dialog's map and resolves its address; without fine location permission
     * it returns at once and nothing is shown.
     */
    private void location(){
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The map loader stays visible until a fix is accepted or the dialog is closed.
        loading_map_agregar.setVisibility(View.VISIBLE);
        // Intervals of 0 ask for fixes as often as the provider can give them, since only the
        // first good one is used.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The callback is stored in locationCallback in the same expression, so closing the dialog
        // before a fix arrives can cancel it through detenerUbicacion.
        LocationServices.getFusedLocationProviderClient(getContext()).requestLocationUpdates(locationRequest, locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);

                if (locationResult != null && locationResult.getLocations().size() > 0) {

                    // A result may carry several locations in time order; the last one is the
                    // newest.
                    int latestLocationIndex = locationResult.getLocations().size() - 1;
                    // getAccuracy is a radius in metres: a fix of 35 m returns here and updates
                    // keep coming, a fix of 12 m goes on to be used.
                    if(locationResult.getLocations().get(latestLocationIndex).getAccuracy()>20){
                        return;
                    }

                    latitud = locationResult.getLocations().get(latestLocationIndex).getLatitude();
                    longitud = locationResult.getLocations().get(latestLocationIndex).getLongitude();

                    Geocoder geocoder = new Geocoder(getContext());

                    // From API 33 the geocoder answers through a listener that may run on another
                    // thread, so the map and view work is posted to the UI thread through the
                    // address view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        geocoder.getFromLocation(latitud, longitud, 1, new Geocoder.GeocodeListener() {
                            @Override
                            public void onGeocode(@NonNull List<Address> list) {
                                tv_direccion_map_agregar.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        loading_map_agregar.setVisibility(View.GONE);

                                        // A fix of exactly 0,0 is taken as no position and draws
                                        // nothing.
                                        if(latitud!=0 && longitud!=0){
                                            Log.d("LATITUD LONGITUD 2", "latitud : " + latitud + " longitud : " + longitud);
                                            LatLng latLng = new LatLng(latitud, longitud);
                                            MarkerOptions markerOptions = new MarkerOptions();
                                            // getAddressAgregar geocodes again and, on success,
                                            // writes latitud_map_agregar, longitud_map_agregar and
                                            // ciudad_map_agregar, which makes this fix the store
                                            // location the save button will send.
                                            markerOptions.title(getAddressAgregar(latLng));
                                            markerOptions.position(latLng);
                                            markerOptions.icon(smallMarkerIcon);
                                            mMapAgregar.addMarker(markerOptions);
                                            // Zoom 17 is street level, the same zoom used when the
                                            // user taps the map.
                                            mMapAgregar.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

                                            loading_map_agregar.setVisibility(View.GONE);
                                        }

                                    }
                                });
                            }
                        });

                    } else {
                        try {
                            // Before API 33 the geocoder call blocks and can throw IOException; in
                            // that case no marker is drawn and the loader is left visible.
                            geocoder.getFromLocation(
                                    latitud, longitud, 1
                            );
                            loading_map_agregar.setVisibility(View.GONE);

                            // Same zero check and marker drawing as the API 33 branch, here run
                            // directly on the callback's looper.
                            if(latitud!=0 && longitud!=0) {
                                Log.d("LATITUD LONGITUD 2", "latitud : " + latitud + " longitud : " + longitud);
                                LatLng latLng = new LatLng(latitud, longitud);
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.title(getAddressAgregar(latLng));
                                markerOptions.position(latLng);
                                markerOptions.icon(smallMarkerIcon);
                                mMapAgregar.addMarker(markerOptions);
                                mMapAgregar.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

                                loading_map_agregar.setVisibility(View.GONE);

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Updates stop after the first accepted fix, so the marker is placed
                    // automatically only once per request; later changes come from map taps.
                    LocationServices.getFusedLocationProviderClient(getContext()).removeLocationUpdates(this);
                }
            }
        }, Looper.myLooper());

    }


    /**
     * Replaces the list with the results for the text typed, cancelling the previous search first;
     * an empty text goes back to the paged list.
     */
    public void buscarClientes(String buscar) {

        Log.d("ClientesFragment", "buscar: " + buscar);

        // Disconnecting the previous request stops a slower, older answer from landing after the
        // newer one.
        if (wsBuscar != null && wsBuscar.httpURLConnection != null) {
            wsBuscar.httpURLConnection.disconnect();
        }

        // For an empty query getClientes also restores the paging buttons, which the search branch
        // hides.
        if (buscar.isEmpty()) {
            getClientes();
        } else {

            ll_error.setVisibility(View.GONE);
            btn_next.setAlpha(0f);
            btn_prev.setAlpha(0f);
            layout_pag.setVisibility(View.GONE);
            loader.playAnimation();
            loader.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // The search is not paged: no pag or limit is sent, so all matches come back in one
            // list and the paging bar stays hidden.
            WS.Param params = new WS.Param();
            params.add("buscar", buscar);
            params.add("vendedorId", GlobalVariables.getUsuarioId(getContext()));
            params.add("distribuidoraId", GlobalVariables.getDistribuidoraId(getContext()));

            // The result is kept in wsBuscar so that the next keystroke can reach its
            // httpURLConnection.
            wsBuscar = new WS(GlobalVariables.url + "clientes/buscarClientes", params, (String string) -> {
                // The loader is hidden before parsing, so a body that is not valid JSON leaves
                // neither the loader nor the error panel showing.
                loader.clearAnimation();
                loader.setVisibility(View.GONE);

                try {

                    // Only "items" is read here; a "count" in the response is not needed because
                    // there is no paging.
                    JSONObject response = new JSONObject(string);
                    JSONArray array = response.getJSONArray("items");
                    items = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // Rows are built exactly as in getClientes, so a row missing any key makes
                        // the whole result go to the catch below.
                        items.add(new clientes_model(o.getString("id"),o.getString("nombres"),o.getString("apellidos"),o.getString("identificacion"),o.getString("tipoIdentificacion"),o.getString("establecimiento"),o.getString("foto"),o.getString("email"),o.getString("direccion"),o.getString("ciudad"),o.getString("contacto"),o.getString("telefono"),o.getString("metodoPago"),o.getString("factura"),o.getString("notaAdicional"),o.getDouble("latitud"),o.getDouble("longitud")));
                    }

                    btn_prev.setAlpha(0f);
                    btn_prev.setAlpha(0f);

                    // Same three callbacks as in getClientes; they read the items field, which now
                    // holds the search results.
                    adapter = new adapter_clientes(items, getActivity(), new adapter_clientes.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                            alertaEditar(items.get(position).getIdCliente(), items.get(position).getFotoCliente(), items.get(position).getNombresCliente(), items.get(position).getApellidosCliente(), items.get(position).getIdentificacionCliente(), items.get(position).getTipo_identificacionCliente(), items.get(position).getEstablecimientoCliente(), items.get(position).getEmailCliente(), items.get(position).getContactoCliente(), items.get(position).getTelefonoCliente(), items.get(position).getMetodo_pagoCliente(), items.get(position).getFacturaCliente(), items.get(position).getNota_adicionalCliente(), items.get(position).getDireccionCliente());

                        }
                    }, new adapter_clientes.OnClickListener() {
                        @Override
                        public void OnClick(int position) {

                            alertaFoto(items.get(position).getFotoCliente(), items.get(position).getEstablecimientoCliente());

                        }
                    }, new adapter_clientes.OnClickListener() {
                        @Override
                        public void OnClick(int position) {

                            alertaMapa(items.get(position).getIdCliente(), items.get(position).getEstablecimientoCliente(), items.get(position).getDireccionCliente(), items.get(position).getLatitudCliente(), items.get(position).getLongitudCliente());

                        }
                    });

                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(llm);
                    recyclerView.setAdapter(adapter);

                    recyclerView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, () -> {
                // A request dropped by a newer keystroke also ends here; only the current one shows the error.
                if (buscar.equals(searchView.getQuery().toString())) {
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                    // Retry runs the same query again rather than returning to the paged list.
                    intentar_de_nuevo.setOnClickListener(v -> buscarClientes(buscar));
                }
            }, getContext());
        }
    }

    /**
     * Shows one client's photo in a dialog with pinch zoom up to 4x and the store name as title;
     * an empty image string opens the dialog without loading any picture.
     */
    public void alertaFoto(String imagen, String nombre_tienda) {
        ViewGroup viewGroup = view.findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_foto, viewGroup, false);

        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // The transparent window background lets the dialog layout draw its own shape and corners.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TouchImageView touchImageView = dialogView.findViewById(R.id.img_zoom);
        ImageButton close = dialogView.findViewById(R.id.close_alertdialog_foto);
        TextView tv_nombre_foto = dialogView.findViewById(R.id.tv_nombre_foto_alert);
        LottieAnimationView loader_foto = dialogView.findViewById(R.id.loader_foto);
        ImageView foto_aspect_ratio = dialogView.findViewById(R.id.img_foto_test);

        tv_nombre_foto.setText(nombre_tienda);
        touchImageView.setMaxZoom(4f);

        if(!imagen.isEmpty()){
            // The same URL is loaded twice: once straight into foto_aspect_ratio, and once through
            // the Target below so the loader can be stopped and the bitmap handed to the
            // TouchImageView.
            Picasso.get().load(imagen).into(foto_aspect_ratio);

            // Picasso keeps Target objects only weakly, so the field holds this one until its image arrives.
            Picasso.get().load(imagen).into(target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // TouchImageView gets the bitmap itself so that its zoom works on the decoded
                    // image.
                    touchImageView.setImageBitmap(bitmap);
                    loader_foto.clearAnimation();
                    loader_foto.setVisibility(View.GONE);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // On a failed load the zoom view shows the error placeholder and the loader
                    // stops, so the dialog never spins without end.
                    touchImageView.setImageResource(R.drawable.error_placeholder);
                    loader_foto.clearAnimation();
                    loader_foto.setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // The loader runs from the moment Picasso starts the request until one of the
                    // two callbacks above stops it.
                    loader_foto.playAnimation();
                    loader_foto.setVisibility(View.VISIBLE);
                }
            });
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Builds and shows the add-client dialog: photo picker, three choice spinners, text fields,
     * and a map that is filled from a GPS fix or a tap; the save button checks every required
     * field in order and posts the new client with its two images.
     */
    public void alertaAgregarCliente() {
        // The picked photo and the chosen location start empty for every new dialog, so the save
        // checks cannot pass with values left from a previous client.
        uri_cliente_agregar = null;
        latitud_map_agregar = 0;
        longitud_map_agregar = 0;

        // The result comes back through locationPermissionRequest, which starts location() only
        // when fine location is granted.
        locationPermissionRequest.launch(new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });

        ViewGroup viewGroup = view.findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        viewAgregar = LayoutInflater.from(getActivity()).inflate(R.layout.alert_agregar_cliente, viewGroup, false);
        builder.setCancelable(true);
        builder.setView(viewAgregar);
        alertDialogAgregar = builder.create();
        alertDialogAgregar.setCancelable(true);
        alertDialogAgregar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton close = viewAgregar.findViewById(R.id.close_alert_agregar_cliente);
        LottieAnimationView loader_agregar = viewAgregar.findViewById(R.id.loader_alert_agregar_cliente);

        img_agregar = viewAgregar.findViewById(R.id.img_alert_agregar_cliente);
        TextView tv_elegir_imagen_agregar = viewAgregar.findViewById(R.id.tv_elegir_imagen_agregar_cliente);
        Spinner sp_identificacion_agregar = viewAgregar.findViewById(R.id.sp_tipo_identificacion_agregar_cliente);
        EditText et_n_identificacion_agregar = viewAgregar.findViewById(R.id.et_identificacion_agregar_cliente);
        EditText et_nombres_agregar = viewAgregar.findViewById(R.id.et_nombres_agregar_cliente);
        EditText et_apellidos_agregar = viewAgregar.findViewById(R.id.et_apellidos_agregar_cliente);
        EditText et_establecimiento_agregar = viewAgregar.findViewById(R.id.et_establecimiento_agregar_cliente);
        EditText et_correo_agregar = viewAgregar.findViewById(R.id.et_correo_agregar_cliente);
        EditText et_contacto_agregar = viewAgregar.findViewById(R.id.et_contacto_agregar_cliente);
        EditText et_telefono_agregar = viewAgregar.findViewById(R.id.et_telefono_agregar_cliente);
        Spinner sp_metodo_pago_agregar = viewAgregar.findViewById(R.id.sp_metodo_pago_agregar_cliente);
        Spinner sp_factura_agregar = viewAgregar.findViewById(R.id.sp_factura_agregar_cliente);
        EditText et_nota_agregar = viewAgregar.findViewById(R.id.et_nota_agregar_cliente);
        EditText et_direccion = viewAgregar.findViewById(R.id.et_direccion_agregar_cliente);
        Button btn_agregar_cliente = viewAgregar.findViewById(R.id.btn_guardar_cambios_agregar_cliente);
        ImageView transparent_img = viewAgregar.findViewById(R.id.transparent_img_agregar_cliente);
        // Shown while the image picker is open and hidden by resultImage_agregar when it returns,
        // whether the user picked or cancelled.
        loading_img_cliente_agregar = viewAgregar.findViewById(R.id.loader_img_agregar_cliente);

        loader_agregar.setVisibility(View.GONE);

        tv_elegir_imagen_agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader turns on before the picker starts, so it covers the time until the
                // result callback runs.
                loading_img_cliente_agregar.setVisibility(View.VISIBLE);

                // The picker crops to a square and compresses the file to at most about 200 KB
                // before handing back its Uri.
                ImagePicker.Companion.with(getActivity())
                        .cropSquare()
                        .compress(200)
                        .createIntent(intent -> {
                            // Launching through resultImage_agregar sends the picked Uri to that
                            // callback, which stores it in uri_cliente_agregar; the lambda must
                            // return Unit because the builder's callback is a Kotlin function.
                            resultImage_agregar.launch(intent);
                            return Unit.INSTANCE;
                        });
            }
        });

        // Position 0 is the hint; positions 1 to 3 are the real choices, and the save button turns
        // each position into the code sent to the server.
        String[] array_identificacion = new String[]{"Selecciona...", "Cédula", "RUC", "Pasaporte"};
        ArrayAdapter<CharSequence> adapter_identificacion = new ArrayAdapter<CharSequence>(getActivity(), R.layout.item_spinner, array_identificacion) {
            @Override
            public boolean isEnabled(int position) {
                // Disable the first item from Spinner
                // First item will be use for hint
                return position != 0;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }
                else {
                    tv.setTextColor(getResources().getColor(R.color.dark));
                }
                return view;
            }
        };
        // The closed spinner uses item_spinner, while the open list uses the platform's dropdown
        // row, which getDropDownView then recolors.
        adapter_identificacion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_identificacion_agregar.setAdapter(adapter_identificacion);
        // Only recolors the selected view: dark for a real choice, gray2 for the hint; the choice
        // itself is read from the spinner when saving.
        sp_identificacion_agregar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String item = adapterView.getItemAtPosition(position).toString();
                Log.d("IDENTIFICACION", "identificación : " + item);

                // If user change the default selection, change text color
                if(position > 0){
                    Log.d("IDENTIFICACION", "identificación : " + item);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.dark));
                } else {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.gray2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The spinner starts on position 0, so this logs the hint text.
        Log.d("SP IDENTIFICACION", "sp dentificacion : " + sp_identificacion_agregar.getSelectedItem().toString());

        // The selected position itself is sent as metodoPago and alertaEditar restores it with
        // setSelection, so the order of this list must match the numbers the server stores; adding
        // an entry in the middle would shift every saved client.
        final String[] array_metodo = new String[]{"Selecciona...", "Efectivo", "Cheque", "Transferencia o Depósito", "Crédito a 15 días"};
        ArrayAdapter<CharSequence> adapter_metodo = new ArrayAdapter<CharSequence>(getActivity(), R.layout.item_spinner, array_metodo) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }
                else {
                    tv.setTextColor(getResources().getColor(R.color.dark));
                }
                return view;
            }
        };
        adapter_metodo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_metodo_pago_agregar.setAdapter(adapter_metodo);
        sp_metodo_pago_agregar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String item = adapterView.getItemAtPosition(position).toString();
                Log.d("METODO DE PAGO", "metodo de pago : " + item);

                // If user change the default selection, change text color
                if(position > 0){
                    Log.d("METODO DE PAGO", "metodo de pago : " + item);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.dark));
                } else {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.gray2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // As with the payment method, factura is sent and restored as a position: 1 for "Si", 2
        // for "No".
        final String[] array_factura = new String[]{"Selecciona...", "Si", "No"};
        ArrayAdapter<CharSequence> adapter_factura = new ArrayAdapter<CharSequence>(getActivity(), R.layout.item_spinner, array_factura) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }
                else {
                    tv.setTextColor(getResources().getColor(R.color.dark));
                }
                return view;
            }
        };
        adapter_factura.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_factura_agregar.setAdapter(adapter_factura);
        sp_factura_agregar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String item = adapterView.getItemAtPosition(position).toString();
                Log.d("FACTURA", "factura : " + item);

                // If user change the default selection, change text color
                if(position > 0){
                    Log.d("FACTURA", "factura : " + item);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.dark));
                } else {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.gray2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAgregar.dismiss();
            }
        });

        // Reads the form, checks it field by field, and if everything passes processes the photo
        // and uploads the new client in the background.
        btn_agregar_cliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int tipoIdentificacionId = sp_identificacion_agregar.getSelectedItemPosition();
                String tipoIdentificacion = "";
                // Position 1 is sent as "05", 2 as "04" and 3 as "07"; the hint at 0 leaves the
                // string empty, which the first checks below reject.
                switch (tipoIdentificacionId) {
                    case 1:
                        tipoIdentificacion = "05";
                        break;
                    case 2:
                        tipoIdentificacion = "04";
                        break;
                    case 3:
                        tipoIdentificacion = "07";
                        break;
                }

                String identificacion = et_n_identificacion_agregar.getText().toString();
                String nombres = et_nombres_agregar.getText().toString();
                String apellidos = et_apellidos_agregar.getText().toString();
                String establecimiento = et_establecimiento_agregar.getText().toString();
                String correo = et_correo_agregar.getText().toString();
                String contacto = et_contacto_agregar.getText().toString();
                String telefono = et_telefono_agregar.getText().toString();
                String direccion = et_direccion.getText().toString();
                int metodoPagoId = sp_metodo_pago_agregar.getSelectedItemPosition();
                // The position is sent as text: choosing "Transferencia o Depósito", at position
                // 3, sends "3".
                String metodoPago = "" + metodoPagoId;
                int facturaId = sp_factura_agregar.getSelectedItemPosition();
                String factura = "" + facturaId;
                String notaAdicional = et_nota_agregar.getText().toString();

                // Checks run in a fixed order and only the first failure shows a toast; email and
                // the extra note are never checked, so both may be sent empty.
                if(uri_cliente_agregar == null){
                    Toast.makeText(getActivity(), "Seleccione una foto de la tienda", Toast.LENGTH_SHORT).show();
                } else if(tipoIdentificacion.isEmpty()){
                    Toast.makeText(getActivity(), "Seleccione un tipo de identificación", Toast.LENGTH_SHORT).show();
                } else if(identificacion.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba la identificación", Toast.LENGTH_SHORT).show();
                } else if(nombres.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba los nombres", Toast.LENGTH_SHORT).show();
                } else if(apellidos.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba los apellidos", Toast.LENGTH_SHORT).show();
                } else if(establecimiento.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba el nombre del establecimiento", Toast.LENGTH_SHORT).show();
                } else if(contacto.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba el contacto", Toast.LENGTH_SHORT).show();
                } else if(telefono.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba el teléfono", Toast.LENGTH_SHORT).show();
                } else if(metodoPagoId == 0){ // validación de selección de método de pago
                    Toast.makeText(getActivity(), "Seleccione un método de pago", Toast.LENGTH_SHORT).show();
                } else if(facturaId == 0){
                    Toast.makeText(getActivity(), "Llene el campo Factura", Toast.LENGTH_SHORT).show();
                } else if(direccion.isEmpty()){
                    Toast.makeText(getActivity(), "Llene el campo Dirección", Toast.LENGTH_SHORT).show();
                } else if(latitud_map_agregar == 0 && longitud_map_agregar == 0){
                    Toast.makeText(getActivity(), "Seleccione la ubicación de la tienda en el mapa", Toast.LENGTH_SHORT).show();
                } else {
                    loader_agregar.setVisibility(View.VISIBLE);

                    // Copies taken at the moment of the tap, so a map tap during the upload does
                    // not change the city or coordinates that are sent.
                    String finalTipoIdentificacion = tipoIdentificacion;
                    String finalCiudad = ciudad_map_agregar;
                    double finalLatitud = latitud_map_agregar, finalLongitud = longitud_map_agregar;


                    // Image processing and the upload are kept off the main thread; a failure
                    // thrown while starting the processing is caught below and shown like a failed
                    // upload.
                    Thread thread = new Thread(() -> {
                        try {
                            ImageProcessor imageProcessor = new ImageProcessor((AppCompatActivity) getActivity());

                            imageProcessor.processImage(uri_cliente_agregar, new ImageProcessor.CallbackIS() {
                                @Override
                                public void onComplete(InputStream[] processedImages) {
                                    // The processor returns two streams, taken by index and sent
                                    // as imgx1 and imgx2 in the same order.
                                    InputStream inputStream_resize = processedImages[0];
                                    InputStream inputStream_compress = processedImages[1];

                                    // A second thread runs the upload, so the network work does
                                    // not happen on whatever thread onComplete is called from.
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                MultipartUtility multipart = new MultipartUtility(GlobalVariables.url + "clientes/crearCliente");

                                                multipart.addFormField("tipoIdentificacion", finalTipoIdentificacion);
                                                multipart.addFormField("identificacion", identificacion);
                                                multipart.addFormField("nombres", nombres);
                                                multipart.addFormField("apellidos", apellidos);
                                                multipart.addFormField("establecimiento", establecimiento);
                                                multipart.addFormField("correo", correo);
                                                multipart.addFormField("contacto", contacto);
                                                multipart.addFormField("telefono", telefono);
                                                multipart.addFormField("metodoPago", metodoPago);
                                                multipart.addFormField("factura", factura);
                                                multipart.addFormField("notaAdicional", notaAdicional);
                                                multipart.addFormField("direccion", direccion);
                                                multipart.addFormField("ciudad", finalCiudad);
                                                multipart.addFormField("distribuidoraId", GlobalVariables.getDistribuidoraId(getContext()));
                                                multipart.addFormField("vendedorId", GlobalVariables.getUsuarioId(getContext()));
                                                multipart.addFormField("latitud", finalLatitud + "");
                                                multipart.addFormField("longitud", finalLongitud + "");

                                                multipart.addFilePart("imgx1", inputStream_resize, "imgx1.jpg");
                                                multipart.addFilePart("imgx2", inputStream_compress, "imgx2.jpg");

                                                // finish returns the response body, which must be
                                                // JSON with an "error" field; any other body throws
                                                // and ends in the catch below.
                                                String ws = multipart.finish();

                                                JSONObject jsonObject = new JSONObject(ws);

                                                Log.d("ClientesFragment", ws + " - ");

                                                String error = jsonObject.getString("error");

                                                // The answer is handled on the main thread and
                                                // skipped if the fragment has left its activity; "0"
                                                // means success, any other value shows the error
                                                // toast and keeps the dialog open with the data
                                                // entered.
                                                enPantalla(() -> {
                                                    if(error.equals("0")){
                                                        loader_agregar.setVisibility(View.GONE);
                                                        Toast.makeText(getActivity(), "¡Tienda Agregada!", Toast.LENGTH_SHORT).show();
                                                        alertDialogAgregar.dismiss();
                                                        // Reloading keeps the current pag, so the new client
                                                        // appears only if it falls inside the page on
                                                        // screen.
                                                        getClientes();
                                                    } else {
                                                        loader_agregar.setVisibility(View.GONE);
                                                        Toast.makeText(getActivity(), "Hubo un error al agregar la tienda, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                enPantalla(() -> {
                                                    loader_agregar.setVisibility(View.GONE);
                                                    Toast.makeText(getActivity(), "Hubo un error al agregar la tienda, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                                                });
                                            }
                                        }
                                    });

                                    thread.start();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            enPantalla(() -> {
                                loader_agregar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "Hubo un error al agregar la tienda, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                            });
                        }
                    });

                    thread.start();
                }
            }
        });

        // The pin is scaled to 150 by 150 pixels; false turns off filtering during the scale.
        int width = 150;
        int height = 150;
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.pin_store);
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
        smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

        final MapView mMapView = viewAgregar.findViewById(R.id.map_agregar_cliente);
        MapsInitializer.initialize(getActivity().getApplicationContext());
        // A MapView inside a dialog does not get lifecycle calls from the fragment, so onCreate
        // and onResume are called by hand here and the matching teardown runs on dismiss.
        mMapView.onCreate(alertDialogAgregar.onSaveInstanceState());
        mMapView.onResume();
        // Closing the dialog in any way stops a pending location request and tears down the map,
        // so no fix arrives for a map that is gone.
        alertDialogAgregar.setOnDismissListener(dialog -> {
            detenerUbicacion();
            mMapView.onPause();
            mMapView.onDestroy();
        });

        loading_map_agregar = viewAgregar.findViewById(R.id.loader_mapa_agregar_cliente);
        tv_direccion_map_agregar = viewAgregar.findViewById(R.id.tv_direccion_agregar_cliente);
        ScrollView mainScrollView = viewAgregar.findViewById(R.id.scrollView_agregar_cliente);

        // The transparent view lies over the map inside a ScrollView: on down and move it asks the
        // ScrollView not to take the gesture and returns false so the touch reaches the map and
        // drags pan it; on up the ScrollView may scroll again.
        transparent_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                         //Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                         //Allow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });

        // The map arrives asynchronously; mMapAgregar stays at its previous value, or null, until
        // this runs, and location() draws on it.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {

                try {

                    mMapAgregar = googleMap;

                    // Setting the default locale to Spanish also changes it for the whole app, and
                    // the Geocoder in getAddress and getAddressAgregar is built with
                    // Locale.getDefault, so address lines come back in Spanish.
                    final String languageToLoad  = "es";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                    try {
                        mMapAgregar.getUiSettings().setMyLocationButtonEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        // If a fix was already accepted, even from an earlier opening of this
                        // dialog, it is marked at once, and getAddressAgregar makes it the store
                        // location.
                        if(latitud!=0 && longitud!=0) {
                            Log.d("LATITUD LONGITUD 2", "latitud : " + latitud + " longitud : " + longitud);
                            LatLng latLng = new LatLng(latitud, longitud);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.title(getAddressAgregar(latLng));
                            markerOptions.position(latLng);
                            markerOptions.icon(smallMarkerIcon);
                            mMapAgregar.addMarker(markerOptions);
                            mMapAgregar.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

                            loading_map_agregar.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loading_map_agregar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Error, Comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }

                    // Tapping moves the only marker to the tapped point; getAddressAgregar, called
                    // for the title before the clear, is what replaces the saved location, and if
                    // it finds no address the title is "No Address Found" and the previous
                    // location stays.
                    mMapAgregar.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                    {
                        @Override
                        public void onMapClick(LatLng latLng)
                        {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng);
                            markerOptions.title(getAddressAgregar(latLng));
                            markerOptions.icon(smallMarkerIcon);
                            // clear removes every marker, so at most one pin is on the map after a
                            // tap.
                            mMapAgregar.clear(); //clear old markers

                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 17.0f);
                            mMapAgregar.animateCamera(center);

                            mMapAgregar.addMarker(markerOptions);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        alertDialogAgregar.show();
    }

    /**
     * On RESULT_OK the picked Uri is shown in the preview and stored for the save button; on
     * RESULT_CANCELED only the loader is hidden and any earlier pick is kept.
     */
    ActivityResultLauncher<Intent> resultImage_agregar = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        Uri uri = data.getData();
                        img_agregar.setImageURI(uri);
                        uri_cliente_agregar = uri;
                        loading_img_cliente_agregar.setVisibility(View.GONE);

                        hay_foto_agregar = true;

                    } else if(result.getResultCode() == Activity.RESULT_CANCELED){
                        loading_img_cliente_agregar.setVisibility(View.GONE);
                    }
                }
            });

    // Registers a permission launcher. To use the permission launcher, you need to pass the type of the permission request that you want to make. The permission launcher displays the permission dialog and provides a callback for handling whether the user granted the permission.
    ActivityResultLauncher<String[]> locationPermissionRequest =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {

                Boolean fineLocationGranted = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                Boolean coarseLocationGranted = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (fineLocationGranted != null && fineLocationGranted) {
                    // Precise location access granted.
                    location();
                } else if (coarseLocationGranted != null && coarseLocationGranted) {
                    // Only approximate location access granted.
                    Toast.makeText(getContext(), "Por favor, acepta el permiso de ubicación exacta", Toast.LENGTH_LONG).show();
                } else {
                    // No location access granted.
                    Toast.makeText(getContext(), "Por favor, acepta el permiso de ubicación", Toast.LENGTH_LONG).show();
                }
            });

    /**
     * Opens an external maps app at the marker's point with its title as the label; for a marker
     * at -2.1, -79.9 titled "Tienda" the URI is "geo:-2.1,-79.9?q=-2.1,-79.9(Tienda)".
     */
    private void irMaps(Marker marker) {

        String nombre = marker.getTitle();
        double latitud = marker.getPosition().latitude;
        double longitud = marker.getPosition().longitude;

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + latitud + "," + longitud + "?q=" + latitud + "," + longitud + "(" + nombre + ")"));
        // setClassName targets one maps app's activity directly; if it is not installed,
        // startActivity throws ActivityNotFoundException.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    /**
     * Shows a client's saved location on a map with its address, and lets the user tap the map to
     * resolve other points through getAddress; the tapped address replaces the text shown in the
     * dialog.
     */
    public void alertaMapa(String cliente_id_map, String nombre_cliente_map, String direccion_map, double latitud, double longitud) {
        ViewGroup viewGroup = view.findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_mapa_cliente, viewGroup, false);
        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialogMapa = builder.create();
        alertDialogMapa.setCancelable(true);
        alertDialogMapa.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton close = dialogView.findViewById(R.id.close_alert_mapa_cliente);
        tv_direccion_map = dialogView.findViewById(R.id.tv_direccion_alert_mapa_cliente);
        Button button = dialogView.findViewById(R.id.btn_guardar_alert_mapa_cliente);
        loading_map = dialogView.findViewById(R.id.loader_alert_mapa_cliente);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogMapa.dismiss();
            }
        });

        // The parameter has the same name as the field, so this assignment is needed to update the
        // field.
        this.direccion_map = direccion_map;

        loading_map.setVisibility(View.VISIBLE);
        // This text is shown until getAddress finds an address for the saved point, which then
        // replaces the whole line, including its "Dirección : " prefix.
        tv_direccion_map.setText("Dirección : " + this.direccion_map);

        int width = 150;
        int height = 150;
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.pin_store);
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
        smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

        final MapView mMapView = dialogView.findViewById(R.id.map_alert_cliente);
        MapsInitializer.initialize(getActivity().getApplicationContext());
        // As in the add dialog, the MapView's lifecycle is driven by hand because it lives inside
        // a dialog.
        mMapView.onCreate(alertDialogMapa.onSaveInstanceState());
        mMapView.onResume();
        // Only the map is torn down on dismiss; this dialog starts no location updates.
        alertDialogMapa.setOnDismissListener(dialog -> {
            mMapView.onPause();
            mMapView.onDestroy();
        });
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {

                try {
                    GoogleMap mMap = googleMap;

                    final String languageToLoad  = "es";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                    try {
                        mMap.getUiSettings().setMyLocationButtonEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The loader shows while the marker is drawn; getAddress hides it again once
                    // it has an address or has failed.
                    loading_map.setVisibility(View.VISIBLE);

                    try {

                        Log.d("LATITUD LONGITUD 2", "latitud : " + latitud + " longitud : " + longitud);
                        LatLng latLng = new LatLng(latitud, longitud);
                        MarkerOptions markerOptions = new MarkerOptions();
                        // getAddress geocodes the saved point on this thread and writes the result
                        // into the direccion_map, ciudad_map, pais_map and coordinate fields.
                        markerOptions.title(getAddress(latLng));
                        markerOptions.position(latLng);
                        markerOptions.icon(smallMarkerIcon);
                        mMap.addMarker(markerOptions);
                        // Zoom 16 is one step wider than the zoom 17 used after a tap.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                        // Tapping the info window opens the external maps app, except for a marker
                        // whose title equals the seller's own full name.
                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(@NonNull Marker marker) {

                                if (!marker.getTitle().equals(GlobalVariables.getNombres(getContext()) + " " + GlobalVariables.getApellidos(getContext()))) {
                                    irMaps(marker);
                                }
                            }
                        });

                        // getInfoWindow returning null keeps the default window frame and uses
                        // getInfoContents for its inside, which always shows the client's name,
                        // whatever the marker's title.
                        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {

                                View v = getLayoutInflater().inflate(R.layout.custom_info_contents, dialogView.findViewById(R.id.map_alert_cliente), false);
                                TextView title = v.findViewById(R.id.title2);
                                title.setText(nombre_cliente_map);

                                return v;

                            }
                        });

                        loading_map.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loading_map.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Error, Comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }

                    // A tap puts a single marker at the new point and geocodes it, which updates
                    // the address text and the *_map fields.
                    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            loading_map.setVisibility(View.VISIBLE);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng);
                            markerOptions.title(getAddress(latLng));
                            markerOptions.icon(smallMarkerIcon);
                            mMap.clear(); //clear old markers

                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 17.0f);
                            mMap.animateCamera(center);

                            mMap.addMarker(markerOptions);

                        }
                    });

                    // These replace the info window listener and adapter set inside the try block,
                    // so this adapter, which also fills the snippet line, is the one the map uses.
                    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(@NonNull Marker marker) {
                            if (!marker.getTitle().equals(GlobalVariables.getNombres(getContext()) + " " + GlobalVariables.getApellidos(getContext()))) {

                                irMaps(marker);
                            }
                        }
                    });

                    mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoWindow(Marker marker) {
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {

                            View v = getLayoutInflater().inflate(R.layout.custom_info_contents, dialogView.findViewById(R.id.map_alert_cliente), false);
                            TextView title = v.findViewById(R.id.title2);
                            title.setText(nombre_cliente_map);

                            TextView snippet = v.findViewById(R.id.snippet);
                            // These markers are built without a snippet, so getSnippet gives null
                            // and the snippet view shows no text.
                            snippet.setText(marker.getSnippet());

                            return v;
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        alertDialogMapa.show();
    }


    /**
     * Reverse-geocodes one point for the view-map dialog, blocking until the geocoder answers; on
     * success it stores city, country, coordinates and address in the *_map fields, shows the
     * address and returns it, and on an empty result or IOException it returns "No Address Found"
     * and leaves those fields as they were.
     */
    private String getAddress(LatLng latLng) {

        loading_map.setVisibility(View.VISIBLE);

        // 1 - Geocoder object
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        String postalCode, featureName, city, country, state;

        try {
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            // A null or empty list means no address for this point and goes to the fallback below,
            // like an IOException.
            if (null != addressList && !addressList.isEmpty()) {
                String address = addressList.get(0).getAddressLine(0);
                city = addressList.get(0).getLocality();
                state = addressList.get(0).getAdminArea();
                country = addressList.get(0).getCountryName();
                postalCode = addressList.get(0).getPostalCode();
                featureName = addressList.get(0).getFeatureName();

                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                android.app.Fragment prev = getActivity().getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                Bundle args = new Bundle();
                args.putDouble("lat", latLng.latitude);
                args.putDouble("long", latLng.longitude);
                args.putString("address", address);

                // The fields are written only on success, so they always hold the last point that
                // had an address.
                ciudad_map = city;
                pais_map = country;
                latitud_map = latLng.latitude;
                longitud_map = latLng.longitude;
                direccion_map = address;

                tv_direccion_map.setText(address);
                loading_map.setVisibility(View.GONE);

                return address;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        loading_map.setVisibility(View.GONE);
        return "No Address Found";
    }

    /**
     * Same lookup as getAddress but for the add dialog: on success it sets the *_map_agregar
     * fields that the save button checks and sends, so a point without an address never becomes
     * the store location.
     */
    private String getAddressAgregar(LatLng latLng) {

        loading_map_agregar.setVisibility(View.VISIBLE);

        // 1 - Geocoder object
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        String postalCode, featureName, city, country, state;

        try {
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (null != addressList && !addressList.isEmpty()) {
                String address = addressList.get(0).getAddressLine(0);
                city = addressList.get(0).getLocality();
                state = addressList.get(0).getAdminArea();
                country = addressList.get(0).getCountryName();
                postalCode = addressList.get(0).getPostalCode();
                featureName = addressList.get(0).getFeatureName();

                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                android.app.Fragment prev = getActivity().getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                Bundle args = new Bundle();
                args.putDouble("lat", latLng.latitude);
                args.putDouble("long", latLng.longitude);
                args.putString("address", address);

                // ciudad_map_agregar is the city sent as "ciudad"; getLocality can be null for
                // some points, and that value is then captured for the upload.
                ciudad_map_agregar = city;
                pais_map_agregar = country;
                latitud_map_agregar = latLng.latitude;
                longitud_map_agregar = latLng.longitude;
                direccion_map_agregar = address;

                tv_direccion_map_agregar.setText(address);
                loading_map_agregar.setVisibility(View.GONE);

                return address;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        loading_map_agregar.setVisibility(View.GONE);
        return "No Address Found";
    }

    /**
     * Same handling as resultImage_agregar, for the edit dialog: a picked Uri sets
     * uri_cliente_editar, which makes the save upload new images.
     */
    ActivityResultLauncher<Intent> resultImage_editar = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        Uri uri = data.getData();
                        img_editar.setImageURI(uri);
                        uri_cliente_editar = uri;
                        loading_img_cliente_editar.setVisibility(View.GONE);

                        hay_foto_editar = true;

                    } else if(result.getResultCode() == Activity.RESULT_CANCELED){
                        loading_img_cliente_editar.setVisibility(View.GONE);

                    }
                }
            });

    /**
     * Opens the edit dialog filled with one client's stored values and saves changes to
     * editarCliente; a new photo is uploaded only if one was picked during this dialog.
     */
    public void alertaEditar(String clienteId, String foto, String nombres, String apellidos, String identificacion, String tipo_identificacion, String establecimiento, String email, String contacto, String telefono, String metodo_pago, String factura, String nota_adicional, String direccion) {
        // Resetting the Uri makes a save without a new pick take the branch that sends only the
        // form fields, so the client keeps its current photo.
        uri_cliente_editar = null;
        ViewGroup viewGroup = view.findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_editar_cliente, viewGroup, false);
        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialogEditar = builder.create();
        alertDialogEditar.setCancelable(true);
        alertDialogEditar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton close = dialogView.findViewById(R.id.close_alert_editar_cliente);
        LottieAnimationView loader_editar = dialogView.findViewById(R.id.loader_alert_editar_cliente);

        img_editar = dialogView.findViewById(R.id.img_alert_editar_cliente);
        TextView tv_elegir_imagen_editar = dialogView.findViewById(R.id.tv_elegir_imagen_editar_cliente);
        Spinner sp_identificacion = dialogView.findViewById(R.id.sp_tipo_identificacion_editar_cliente);
        EditText et_n_identificacion = dialogView.findViewById(R.id.et_identificacion_editar_cliente);
        EditText et_nombres_editar = dialogView.findViewById(R.id.et_nombres_editar_cliente);
        EditText et_apellidos_editar = dialogView.findViewById(R.id.et_apellidos_editar_cliente);
        EditText et_establecimiento_editar = dialogView.findViewById(R.id.et_establecimiento_editar_cliente);
        EditText et_correo_editar = dialogView.findViewById(R.id.et_correo_editar_cliente);
        EditText et_contacto_editar = dialogView.findViewById(R.id.et_contacto_editar_cliente);
        EditText et_telefono_editar = dialogView.findViewById(R.id.et_telefono_editar_cliente);
        Spinner sp_metodo_pago_editar = dialogView.findViewById(R.id.sp_metodo_pago_editar_cliente);
        Spinner sp_factura_editar = dialogView.findViewById(R.id.sp_factura_editar_cliente);
        EditText et_nota_editar = dialogView.findViewById(R.id.et_nota_editar_cliente);
        EditText et_direccion = dialogView.findViewById(R.id.et_direccion_editar_cliente);
        Button btn_guardar_cambios_editar = dialogView.findViewById(R.id.btn_guardar_cambios_editar_cliente);
        loading_img_cliente_editar = dialogView.findViewById(R.id.loader_img_editar_cliente);

        // An empty photo URL shows the error placeholder straight away instead of making a
        // request.
        if(!foto.isEmpty()){
            Picasso.get().load(foto).error(R.drawable.error_placeholder).into(img_editar);
        } else {
            Picasso.get().load(R.drawable.error_placeholder).into(img_editar);
        }

        tv_elegir_imagen_editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_img_cliente_editar.setVisibility(View.VISIBLE);

                ImagePicker.Companion.with(getActivity())
                        .cropSquare()
                        .compress(200)
                        .createIntent(intent -> {
                            resultImage_editar.launch(intent);
                            return Unit.INSTANCE;
                        });
            }
        });

        String[] array_identificacion = new String[]{"Selecciona...", "Cédula", "RUC", "Pasaporte"};
        ArrayAdapter<CharSequence> adapter_identificacion = new ArrayAdapter<CharSequence>(getActivity(), R.layout.item_spinner, array_identificacion) {
            @Override
            public boolean isEnabled(int position) {
                // Disable the first item from Spinner
                // First item will be use for hint
                return position != 0;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }
                else {
                    tv.setTextColor(getResources().getColor(R.color.dark));
                }
                return view;
            }
        };
        adapter_identificacion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_identificacion.setAdapter(adapter_identificacion);
        sp_identificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String item = adapterView.getItemAtPosition(position).toString();
                Log.d("IDENTIFICACION", "identificación : " + item);

                // If user change the default selection, change text color
                if(position > 0){
                    Log.d("IDENTIFICACION", "identificación : " + item);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.dark));
                } else {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.gray2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The inverse of the save mapping: "04" selects RUC, "05" Cédula, "07" Pasaporte; any
        // other code leaves the hint at 0, and save is refused until a type is chosen.
        if(tipo_identificacion.equals("04")){
            sp_identificacion.setSelection(2);
        } else if(tipo_identificacion.equals("05")){
            sp_identificacion.setSelection(1);
        } else if(tipo_identificacion.equals("07")){
            sp_identificacion.setSelection(3);
        }

        et_n_identificacion.setText(identificacion);
        et_nombres_editar.setText(nombres);
        et_apellidos_editar.setText(apellidos);
        et_establecimiento_editar.setText(establecimiento);
        et_correo_editar.setText(email);
        et_contacto_editar.setText(contacto);
        et_telefono_editar.setText(telefono);
        et_nota_editar.setText(nota_adicional);
        et_direccion.setText(direccion);

        String[] array_metodo = new String[]{"Selecciona...", "Efectivo", "Cheque", "Transferencia o Depósito", "Crédito a 15 días"};
        ArrayAdapter<CharSequence> adapter_metodo = new ArrayAdapter<CharSequence>(getActivity(), R.layout.item_spinner, array_metodo) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }
                else {
                    tv.setTextColor(getResources().getColor(R.color.dark));
                }
                return view;
            }
        };
        adapter_metodo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_metodo_pago_editar.setAdapter(adapter_metodo);
        sp_metodo_pago_editar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String item = adapterView.getItemAtPosition(position).toString();
                Log.d("METODO DE PAGO", "metodo de pago : " + item);

                // If user change the default selection, change text color
                if(position > 0){
                    Log.d("METODO DE PAGO", "metodo de pago : " + item);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.dark));
                } else {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.gray2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        String[] array_factura = new String[]{"Selecciona...", "Si", "No"};
        ArrayAdapter<CharSequence> adapter_factura = new ArrayAdapter<CharSequence>(getActivity(), R.layout.item_spinner, array_factura) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }
                else {
                    tv.setTextColor(getResources().getColor(R.color.dark));
                }
                return view;
            }
        };
        adapter_factura.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_factura_editar.setAdapter(adapter_factura);
        sp_factura_editar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String item = adapterView.getItemAtPosition(position).toString();
                Log.d("FACTURA", "factura : " + item);

                // If user change the default selection, change text color
                if(position > 0){
                    Log.d("FACTURA", "factura : " + item);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.dark));
                } else {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.gray2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // metodo_pago and factura must be numeric strings; a non-number throws
        // NumberFormatException here, before the dialog is shown, and a number outside the list
        // length is not checked.
        Log.d("ClientesFragment", "metodoPago: " + Integer.parseInt(metodo_pago));
        Log.d("ClientesFragment", "factura: " + Integer.parseInt(factura));
        // The stored number is the spinner position, so "2" selects "Cheque" and a factura of "1"
        // selects "Si".
        sp_metodo_pago_editar.setSelection(Integer.parseInt(metodo_pago));
        sp_factura_editar.setSelection(Integer.parseInt(factura));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogEditar.dismiss();
            }
        });

        // Same reading and checks as the add dialog, except that no photo or map location is
        // required; the client is identified by clienteId.
        btn_guardar_cambios_editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int tipoIdentificacionId = sp_identificacion.getSelectedItemPosition();
                String tipoIdentificacion = "";
                switch (tipoIdentificacionId) {
                    case 1:
                        tipoIdentificacion = "05";
                        break;
                    case 2:
                        tipoIdentificacion = "04";
                        break;
                    case 3:
                        tipoIdentificacion = "07";
                        break;
                }

                String identificacion = et_n_identificacion.getText().toString();
                String nombres = et_nombres_editar.getText().toString();
                String apellidos = et_apellidos_editar.getText().toString();
                String establecimiento = et_establecimiento_editar.getText().toString();
                String correo = et_correo_editar.getText().toString();
                String contacto = et_contacto_editar.getText().toString();
                String telefono = et_telefono_editar.getText().toString();
                String direccion = et_direccion.getText().toString();
                int metodoPagoId = sp_metodo_pago_editar.getSelectedItemPosition();
                String metodoPago = "" + metodoPagoId;
                int facturaId = sp_factura_editar.getSelectedItemPosition();
                String factura = "" + facturaId;
                String notaAdicional = et_nota_editar.getText().toString();

                // The first failing field shows its toast and nothing is sent; email and the note
                // may be empty.
                if(tipoIdentificacion.isEmpty()){
                    Toast.makeText(getActivity(), "Seleccione un tipo de identificación", Toast.LENGTH_SHORT).show();
                } else if(identificacion.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba la identificación", Toast.LENGTH_SHORT).show();
                } else if(nombres.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba los nombres", Toast.LENGTH_SHORT).show();
                } else if(apellidos.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba los apellidos", Toast.LENGTH_SHORT).show();
                } else if(establecimiento.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba el nombre del establecimiento", Toast.LENGTH_SHORT).show();
                } else if(contacto.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba el contacto", Toast.LENGTH_SHORT).show();
                } else if(telefono.isEmpty()){
                    Toast.makeText(getActivity(), "Escriba el teléfono", Toast.LENGTH_SHORT).show();
                } else if(metodoPagoId == 0){ // validación de selección de método de pago
                    Toast.makeText(getActivity(), "Seleccione un método de pago", Toast.LENGTH_SHORT).show();
                } else if(facturaId == 0){
                    Toast.makeText(getActivity(), "Llene el campo Factura", Toast.LENGTH_SHORT).show();
                } else if(direccion.isEmpty()){
                    Toast.makeText(getActivity(), "Llene el campo Dirección", Toast.LENGTH_SHORT).show();
                } else {
                    loader_editar.setVisibility(View.VISIBLE);

                    String finalTipoIdentificacion = tipoIdentificacion;
                    // With a newly picked photo, both processed images are sent along with the
                    // fields; without one, only the fields are posted.
                    if(uri_cliente_editar != null){
                        Thread thread = new Thread(() -> {
                            try {
                                ImageProcessor imageProcessor = new ImageProcessor((AppCompatActivity) getActivity());

                                imageProcessor.processImage(uri_cliente_editar, new ImageProcessor.CallbackIS() {
                                    @Override
                                    public void onComplete(InputStream[] processedImages) {
                                        InputStream inputStream_resize = processedImages[0];
                                        InputStream inputStream_compress = processedImages[1];

                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {


                                                try {
                                                    // Unlike the create request, this one sends no city
                                                    // or coordinates, so an edit never changes the
                                                    // stored location.
                                                    MultipartUtility multipart = new MultipartUtility(GlobalVariables.url + "clientes/editarCliente");

                                                    multipart.addFormField("tipoIdentificacion", finalTipoIdentificacion);
                                                    multipart.addFormField("clienteId", clienteId);
                                                    multipart.addFormField("identificacion", identificacion);
                                                    multipart.addFormField("nombres", nombres);
                                                    multipart.addFormField("apellidos", apellidos);
                                                    multipart.addFormField("establecimiento", establecimiento);
                                                    multipart.addFormField("correo", correo);
                                                    multipart.addFormField("contacto", contacto);
                                                    multipart.addFormField("telefono", telefono);
                                                    multipart.addFormField("metodoPago", metodoPago);
                                                    multipart.addFormField("factura", factura);
                                                    multipart.addFormField("direccion", direccion);
                                                    multipart.addFormField("notaAdicional", notaAdicional);
                                                    multipart.addFormField("distribuidoraId", GlobalVariables.getDistribuidoraId(getContext()));
                                                    multipart.addFormField("vendedorId", GlobalVariables.getUsuarioId(getContext()));

                                                    multipart.addFilePart("imgx1", inputStream_resize, "imgx1.jpg");
                                                    multipart.addFilePart("imgx2", inputStream_compress, "imgx2.jpg");

                                                    String ws = multipart.finish();

                                                    JSONObject jsonObject = new JSONObject(ws);

                                                    Log.d("ClientesFragment", ws + " - ");

                                                    String error = jsonObject.getString("error");

                                                    enPantalla(() -> {
                                                        // Success closes the dialog and reloads the current
                                                        // page; any other "error" value leaves the dialog
                                                        // open with the changes the user typed.
                                                        if(error.equals("0")){
                                                            loader_editar.setVisibility(View.GONE);
                                                            Toast.makeText(getActivity(), "¡Información Actualizada!", Toast.LENGTH_SHORT).show();
                                                            alertDialogEditar.dismiss();
                                                            getClientes();
                                                        } else {
                                                            loader_editar.setVisibility(View.GONE);
                                                            Toast.makeText(getActivity(), "Hubo un error al actualizar la información, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    enPantalla(() -> {
                                                        loader_editar.setVisibility(View.GONE);
                                                        Toast.makeText(getActivity(), "Hubo un error al actualizar la información, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                                                    });
                                                }
                                            }
                                        });

                                        thread.start();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                enPantalla(() -> {
                                    loader_editar.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), "Hubo un error al actualizar la información, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                                });
                            }
                        });

                        thread.start();
                    } else {
                        // Without a new photo there is nothing to process, so a single background
                        // thread posts the fields and handles the answer the same way.
                        Runnable saveTask = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MultipartUtility multipart = new MultipartUtility(GlobalVariables.url + "clientes/editarCliente");

                                    multipart.addFormField("tipoIdentificacion", finalTipoIdentificacion);
                                    multipart.addFormField("clienteId", clienteId);
                                    multipart.addFormField("identificacion", identificacion);
                                    multipart.addFormField("nombres", nombres);
                                    multipart.addFormField("apellidos", apellidos);
                                    multipart.addFormField("establecimiento", establecimiento);
                                    multipart.addFormField("correo", correo);
                                    multipart.addFormField("contacto", contacto);
                                    multipart.addFormField("telefono", telefono);
                                    multipart.addFormField("metodoPago", metodoPago);
                                    multipart.addFormField("direccion", direccion);
                                    multipart.addFormField("factura", factura);
                                    multipart.addFormField("notaAdicional", notaAdicional);
                                    multipart.addFormField("distribuidoraId", GlobalVariables.getDistribuidoraId(getContext()));
                                    multipart.addFormField("vendedorId", GlobalVariables.getUsuarioId(getContext()));

                                    String ws = multipart.finish();

                                    JSONObject jsonObject = new JSONObject(ws);

                                    Log.d("ClientesFragment", ws + " - ");

                                    String error = jsonObject.getString("error");

                                    enPantalla(() -> {
                                        if (error.equals("0")) {
                                            loader_editar.setVisibility(View.GONE);
                                            Toast.makeText(getActivity(), "¡Información Actualizada!", Toast.LENGTH_SHORT).show();
                                            alertDialogEditar.dismiss();
                                            getClientes();
                                        } else {
                                            loader_editar.setVisibility(View.GONE);
                                            Toast.makeText(getActivity(), "Hubo un error al actualizar la información, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    enPantalla(() -> {
                                        loader_editar.setVisibility(View.GONE);
                                        Toast.makeText(getActivity(), "Hubo un error al actualizar la información, comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                                    });
                                }
                            }
                        };

                        Thread triggerSaveThread = new Thread(saveTask);
                        triggerSaveThread.start();
                    }
                }
            }
        });

        alertDialogEditar.show();
    }


    // Runs the answer of a background upload on the main thread, unless the user left the screen.
    private void enPantalla(Runnable accion) {
        // The activity is checked when the runnable runs, not when it is posted, so an answer that
        // comes back after the user left is dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() != null) {
                accion.run();
            }
        });
    }

    /**
     * Clearing the field after removing the updates means a second call, from dismiss and then
     * onDestroy, does nothing.
     */
    private void detenerUbicacion() {
        if (locationCallback != null) {
            // Called from onDestroy too, which comes before onDetach, so requireContext still
            // finds a context.
            LocationServices.getFusedLocationProviderClient(requireContext()).removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Stops a location request still running if the fragment is destroyed while the add dialog is
     * open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        detenerUbicacion();

    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
