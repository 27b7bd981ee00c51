/*
 * Drives a salesperson's home dashboard. It shows the user's name, today's date in Spanish, the
 * distributor, today's route card, and sales figures with a goal progress bar that can be switched
 * between today, the week and the month. onCreateView binds the views, wires the listeners and
 * then calls getDatos. getDatos hides the content behind a loader, sends the seller and
 * distributor ids to the dashboard statistics endpoint, and stores the route id, fifteen period
 * counters and three per-line subtotal arrays in fields. On success it simulates a tap on the
 * today tab so the tab listeners render from those fields; on failure it shows a retry panel that
 * calls getDatos again.
 */
package com.alvavan.ventas;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Root of the inflated layout; every view field below is looked up from it in onCreateView.
     */
    View view;

    LottieAnimationView loader_home;
    LinearLayout ll_error_home;
    TextView intenta_de_nuevo;
    ConstraintLayout cl_home;

    /**
     * Request code that onRequestPermissionsResult matches to recognise this fragment's own
     * location request.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1001;
    TextView tv_nombre, tv_fecha, tv_distribuidora, tv_nombre_ruta, tv_clientes_ruta, tv_iniciar_ruta;
    TextView tv_hoy, tv_semana, tv_mes;

    TextView tv_tiendas_visitadas, tv_ventas_efectivas, tv_monto_de_venta, tv_meta_title, tv_monto_meta;

    LinearLayout ll_ruta;
    LinearLayout ll_subtotales_linea_home;
    ProgressBar progressbar_meta;
    TextView tv_progressbar;

    TextView btn_agregar_tienda, btn_promociones;

    /**
     * Id of today's route. It is set only when the response holds rutaHoy, and reset to null when
     * rutaHoy is missing or the load fails. The route card listener forwards it as the "rutaId"
     * extra.
     */
    String rutaHoyId;

    /**
     * Today's figures. getDatos fills them and the today tab listener reads them, so they stay at
     * zero until the first successful response.
     */
    int hoyTiendasVisitadas = 0, hoyVentasEfectivizadas = 0;
    double hoyMontoVenta = 0.0, hoyMeta = 0.0;

    /**
     * Used both as the progress bar value and to pick the bar's colour band.
     */
    int hoyMetaAlcanzadaPorcentaje = 0;

    int semanaTiendasVisitadas = 0, semanaVentasEfectivizadas = 0;
    double semanaMontoVenta = 0.0, semanaMeta = 0.0;
    int semanaMetaAlcanzadaPorcentaje = 0;

    int mesTiendasVisitadas = 0, mesVentasEfectivizadas = 0;
    double mesMontoVenta = 0.0, mesMeta = 0.0;
    int mesMetaAlcanzadaPorcentaje = 0;

    /**
     * The arrays start empty rather than null, so rendering before any response simply hides the
     * chip row; getDatos keeps this by replacing missing arrays with empty ones.
     */
    JSONArray hoySubtotalesLinea = new JSONArray();
    JSONArray semanaSubtotalesLinea = new JSONArray();
    JSONArray mesSubtotalesLinea = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Called before inflation; requireContext is valid here because onCreateView only runs
        // while the fragment is attached.
        checkLocationPermission();
        view = inflater.inflate(R.layout.fragment_home, container, false);

        progressbar_meta = view.findViewById(R.id.progressbar_meta);
        tv_progressbar = view.findViewById(R.id.tv_progressbar);

        cl_home = view.findViewById(R.id.cl_home);

        loader_home = view.findViewById(R.id.loader_home);
        ll_error_home = view.findViewById(R.id.ll_error_home);
        intenta_de_nuevo = view.findViewById(R.id.intentar_de_nuevo_home);

        tv_nombre = view.findViewById(R.id.tv_nombre_vendedor);
        tv_fecha = view.findViewById(R.id.tv_fecha);
        tv_distribuidora = view.findViewById(R.id.tv_distribuidor_home);

        tv_nombre_ruta = view.findViewById(R.id.tv_nombre_ruta_home);
        tv_clientes_ruta = view.findViewById(R.id.tv_clientes_ruta_home);
        tv_iniciar_ruta = view.findViewById(R.id.tv_iniciar_ruta_home);

        tv_hoy = view.findViewById(R.id.tv_hoy);
        tv_semana = view.findViewById(R.id.tv_semana);
        tv_mes = view.findViewById(R.id.tv_mes);

        tv_tiendas_visitadas = view.findViewById(R.id.tv_tiendas_visitadas);
        tv_ventas_efectivas = view.findViewById(R.id.tv_ventas_efectivas);
        tv_monto_de_venta = view.findViewById(R.id.tv_monto_de_venta);
        tv_meta_title = view.findViewById(R.id.tv_meta_title);
        tv_monto_meta = view.findViewById(R.id.tv_meta);

        btn_agregar_tienda = view.findViewById(R.id.btn_agregar_tienda_home);
        btn_promociones = view.findViewById(R.id.btn_promociones_home);
        ll_ruta = view.findViewById(R.id.ll_ruta_home);
        ll_subtotales_linea_home = view.findViewById(R.id.ll_subtotales_linea_home);

        // The initial state shows the content with the loader stopped; the getDatos call at the
        // end switches straight to the loading state.
        loader_home.setVisibility(View.GONE);
        loader_home.clearAnimation();

        cl_home.setVisibility(View.VISIBLE);

        Calendar calendar = Calendar.getInstance();
        // Formats as day, full month name and year in Spanish, whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("es", "ES")); // Formato deseado
        String fechaActual = dateFormat.format(calendar.getTime());


        tv_nombre.setText(GlobalVariables.getNombres(getContext()) + " " + GlobalVariables.getApellidos(getContext()));
        tv_fecha.setText(fechaActual);
        tv_distribuidora.setText(GlobalVariables.getDistribuidoraNombre(getContext()));

        // The route card opens a fresh MainActivity asked for the "ruta" fragment with today's
        // route id. The current activity is then finished, so back navigation does not return
        // here. The card is only visible after a response that carried rutaHoy.
        ll_ruta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeFragment.this.getActivity(), MainActivity.class);
                intent.putExtra("fragment", "ruta");
                intent.putExtra("rutaId", rutaHoyId);

                startActivity(intent);

                HomeFragment.this.getActivity().finish();
            }
        });

        // Each tab listener highlights its own tab, greys the other two and writes that period's
        // stored values into the shared labels, chips and progress bar. getDatos also triggers
        // this one via callOnClick.
        tv_hoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_hoy.setBackgroundResource(R.drawable.shape_primary);
                tv_semana.setBackgroundResource(R.drawable.shape_gray);
                tv_mes.setBackgroundResource(R.drawable.shape_gray);

                tv_tiendas_visitadas.setText("Tiendas Visitadas: " + hoyTiendasVisitadas);

                tv_ventas_efectivas.setText("Ventas Efectivas: " + hoyVentasEfectivizadas);

                // The amount is formatted with the device's default locale, so 1234.5 shows as
                // "1234.50" or "1234,50" depending on the decimal separator.
                tv_monto_de_venta.setText("Monto de Venta de Hoy: $" + String.format(Locale.getDefault(), "%.2f", hoyMontoVenta));

                renderSubtotalesLinea(hoySubtotalesLinea);

                tv_meta_title.setText("Meta de Hoy");

                progressbar_meta.setProgress(hoyMetaAlcanzadaPorcentaje);

                // The thresholds are strict: above 80 is green, 61–80 yellow, 41–60 orange, 21–40
                // the second orange and 20 or less red. For example, 80 is yellow and 81 is green.
                if(hoyMetaAlcanzadaPorcentaje > 80){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_green)));
                }else if(hoyMetaAlcanzadaPorcentaje > 60){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_yellow)));
                }else if(hoyMetaAlcanzadaPorcentaje > 40){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_orange)));
                }else if(hoyMetaAlcanzadaPorcentaje > 20){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_orange2)));
                }else{
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_red)));
                }

                // The bar's caption shows the amount sold so far, not the percentage the bar
                // itself represents.
                tv_progressbar.setText("Llevas: $" + String.format(Locale.getDefault(), "%.2f", hoyMontoVenta));

                tv_monto_meta.setText("Meta: $" + String.format(Locale.getDefault(), "%.2f", hoyMeta));
            }
        });

        // Same rendering as the today tab, driven by the week fields.
        tv_semana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_hoy.setBackgroundResource(R.drawable.shape_gray);
                tv_semana.setBackgroundResource(R.drawable.shape_primary);
                tv_mes.setBackgroundResource(R.drawable.shape_gray);

                tv_tiendas_visitadas.setText("Tiendas Visitadas: " + semanaTiendasVisitadas);

                tv_ventas_efectivas.setText("Ventas Efectivas: " + semanaVentasEfectivizadas);

                tv_monto_de_venta.setText("Monto de Venta de la Semana: $" + String.format(Locale.getDefault(), "%.2f", semanaMontoVenta));

                renderSubtotalesLinea(semanaSubtotalesLinea);

                tv_meta_title.setText("Meta de la Semana");

                progressbar_meta.setProgress(semanaMetaAlcanzadaPorcentaje);

                // Same colour bands as the today tab, applied to the week percentage.
                if(semanaMetaAlcanzadaPorcentaje > 80){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_green)));
                }else if(semanaMetaAlcanzadaPorcentaje > 60){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_yellow)));
                }else if(semanaMetaAlcanzadaPorcentaje > 40){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_orange)));
                }else if(semanaMetaAlcanzadaPorcentaje > 20){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_orange2)));
                }else{
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_red)));
                }

                tv_progressbar.setText("Llevas: $" + String.format(Locale.getDefault(), "%.2f", semanaMontoVenta));

                tv_monto_meta.setText("Meta: $" +  String.format(Locale.getDefault(), "%.2f", semanaMeta));
            }
        });

        // Same rendering as the today tab, driven by the month fields.
        tv_mes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_hoy.setBackgroundResource(R.drawable.shape_gray);
                tv_semana.setBackgroundResource(R.drawable.shape_gray);
                tv_mes.setBackgroundResource(R.drawable.shape_primary);

                tv_tiendas_visitadas.setText("Tiendas Visitadas: " + mesTiendasVisitadas);

                tv_ventas_efectivas.setText("Ventas Efectivas: " + mesVentasEfectivizadas);

                tv_monto_de_venta.setText("Monto de Venta del Mes: $" + String.format(Locale.getDefault(), "%.2f", mesMontoVenta));

                renderSubtotalesLinea(mesSubtotalesLinea);

                tv_meta_title.setText("Meta del Mes");

                progressbar_meta.setProgress(mesMetaAlcanzadaPorcentaje);

                // Same colour bands as the other tabs, applied to the month percentage.
                if(mesMetaAlcanzadaPorcentaje > 80){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_green)));
                }else if(mesMetaAlcanzadaPorcentaje > 60){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_yellow)));
                }else if(mesMetaAlcanzadaPorcentaje > 40){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_orange)));
                }else if(mesMetaAlcanzadaPorcentaje > 20){
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_orange2)));
                }else{
                    progressbar_meta.setProgressTintList(ColorStateList.valueOf(HomeFragment.this.getResources().getColor(R.color.estado_red)));
                }

                tv_progressbar.setText("Llevas: $" + String.format(Locale.getDefault(), "%.2f", mesMontoVenta));
                tv_monto_meta.setText("Meta: $" +  String.format(Locale.getDefault(), "%.2f", mesMeta));
            }
        });

        // The cast assumes the fragment is hosted by MainActivity. It opens the clients screen
        // with action "agregarTienda" in its arguments through the activity's openFragment.
        btn_agregar_tienda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) HomeFragment.this.getActivity();

                Fragment frag = new ClientesFragment();
                Bundle b = new Bundle();
                b.putString("action", "agregarTienda");
                frag.setArguments(b);

                activity.openFragment(frag, true);
            }
        });

        // Opens the catalogue with action "promociones" through the same MainActivity route as the
        // add-store button.
        btn_promociones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) HomeFragment.this.getActivity();
                Fragment frag = new CatalogoFragment();
                Bundle b = new Bundle();
                b.putString("action", "promociones");
                frag.setArguments(b);
                activity.openFragment(frag, true);
            }
        });

        // Retry reruns the whole load, including resetting the screen to the loading state.
        intenta_de_nuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatos();
            }
        });

        // First load; the tabs show zeros until this request answers.
        getDatos();
        return view;
    }


    /**
     * Asks only when fine location is not yet granted. The runtime request is made only on API 23
     * and up; below that, only the check and the log happen.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Log.d("permiso gps", "no hay permiso");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION
                );
            }

        }
    }

    /**
     * Handles the answer to checkLocationPermission's request; other request codes are only passed
     * to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty grantResults array (request cancelled) is counted as a denial. The location
            // settings screen cannot grant the permission, so a denial is only reported.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(getContext(), "Permiso de ubicación denegado", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the system location source settings screen as a new activity.
     */
    private void openLocationSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Resets the screen to the loading state. The route card is hidden too, so a route from an
     * earlier load does not linger when the new response has no rutaHoy.
     */
    private void getDatos(){
        ll_error_home.setVisibility(View.GONE);
        ll_ruta.setVisibility(View.GONE);

        loader_home.setVisibility(View.VISIBLE);
        loader_home.playAnimation();

        cl_home.setVisibility(View.GONE);

        // The request carries the logged-in user's id as vendedorId and the stored distributor id.
        WS.Param params = new WS.Param();
        params.add("vendedorId", GlobalVariables.getUsuarioId(getContext()));
        params.add("distribuidoraId", GlobalVariables.getDistribuidoraId(getContext()));

        new WS(GlobalVariables.url + "dashboard/estadisticas", params,
                new WS.OnResult() {
                    @Override
                    public void OnResult(String result) {
                        // The user may have left home meanwhile: a detached fragment has no
                        // context for the colours and chips below.
                        if (!isAdded()) return;
                        loader_home.setVisibility(View.GONE);
                        loader_home.clearAnimation();

                        cl_home.setVisibility(View.VISIBLE);

                        try {
                            // A body that is not a JSON object throws here and goes straight to
                            // the error panel.
                            JSONObject json = new JSONObject(result);

                            JSONObject rutaHoy = json.optJSONObject("rutaHoy");
                            // rutaHoy is optional, but when present, id, nombre and numTiendas
                            // must all exist, or getString throws into the error panel. The tienda
                            // count is shown with a suffix, e.g. "12 Tiendas".
                            if(rutaHoy != null){
                                String rutaId = rutaHoy.getString("id");
                                String rutaNombre = rutaHoy.getString("nombre");
                                String rutaNumTiendas = rutaHoy.getString("numTiendas");

                                tv_nombre_ruta.setText(rutaNombre);
                                tv_clientes_ruta.setText(rutaNumTiendas + " Tiendas");
                                ll_ruta.setVisibility(View.VISIBLE);
                                rutaHoyId = rutaId;
                            }else {
                                rutaHoyId = null;
                            }

                            // getInt and getDouble throw on a missing key. Fields assigned before
                            // that key keep their new values, later ones keep the previous load's
                            // values, and the error panel covers the content.
                            hoyTiendasVisitadas = json.getInt("hoyTiendasVisitadas");
                            hoyVentasEfectivizadas = json.getInt("hoyVentasEfectivizadas");
                            hoyMontoVenta = json.getDouble("hoyMontoVenta");
                            hoyMeta = json.getDouble("hoyMeta");
                            hoyMetaAlcanzadaPorcentaje = json.getInt("hoyMetaAlcanzadaPorcentaje");

                            semanaTiendasVisitadas = json.getInt("semanaTiendasVisitadas");
                            semanaVentasEfectivizadas = json.getInt("semanaVentasEfectivizadas");
                            semanaMontoVenta = json.getDouble("semanaMontoVenta");
                            semanaMeta = json.getDouble("semanaMeta");
                            semanaMetaAlcanzadaPorcentaje = json.getInt("semanaMetaAlcanzadaPorcentaje");

                            mesTiendasVisitadas = json.getInt("mesTiendasVisitadas");
                            mesVentasEfectivizadas = json.getInt("mesVentasEfectivizadas");
                            mesMontoVenta = json.getDouble("mesMontoVenta");
                            mesMeta = json.getDouble("mesMeta");
                            mesMetaAlcanzadaPorcentaje = json.getInt("mesMetaAlcanzadaPorcentaje");

                            // optJSONArray gives null when a key is missing or is not an array;
                            // the next lines swap null for an empty array so renderSubtotalesLinea
                            // sees an empty list.
                            hoySubtotalesLinea = json.optJSONArray("hoySubtotalesLinea");
                            semanaSubtotalesLinea = json.optJSONArray("semanaSubtotalesLinea");
                            mesSubtotalesLinea = json.optJSONArray("mesSubtotalesLinea");
                            if (hoySubtotalesLinea == null) hoySubtotalesLinea = new JSONArray();
                            if (semanaSubtotalesLinea == null) semanaSubtotalesLinea = new JSONArray();
                            if (mesSubtotalesLinea == null) mesSubtotalesLinea = new JSONArray();

                            // Renders through the today listener, so every refresh, including a
                            // retry, returns the selection to the today tab whichever tab was
                            // chosen before.
                            tv_hoy.callOnClick();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failure: the route id is dropped and the error panel with its
                            // retry button replaces the content.
                            rutaHoyId = null;
                            ll_error_home.setVisibility(View.VISIBLE);
                            cl_home.setVisibility(View.GONE);
                        }
                    }
                },
                new WS.OnError() {
                    @Override
                    public void OnError() {
                        // Transport failure leads to the same error state as a parse failure, with
                        // the loader stopped as well.
                        rutaHoyId = null;
                        loader_home.setVisibility(View.GONE);
                        loader_home.clearAnimation();
                        ll_error_home.setVisibility(View.VISIBLE);
                        cl_home.setVisibility(View.GONE);
                        Log.d("ERROR home", "onError dashboard datos");
                    }
                },
                getContext()
        );
    }

    /**
     * Rebuilds the chip row from scratch on every call, so switching tabs never stacks chips. A
     * null or empty array hides the row. Each item needs nombre and subtotal; an item missing
     * either is skipped and the rest still render.
     */
    private void renderSubtotalesLinea(JSONArray subtotales) {
        ll_subtotales_linea_home.removeAllViews();
        if (subtotales == null || subtotales.length() == 0) {
            ll_subtotales_linea_home.setVisibility(View.GONE);
            return;
        }
        ll_subtotales_linea_home.setVisibility(View.VISIBLE);
        for (int i = 0; i < subtotales.length(); i++) {
            try {
                JSONObject item = subtotales.getJSONObject(i);
                String nombre = item.getString("nombre");
                // Colour is optional and falls back to a grey hex string when absent.
                String color = item.optString("color", "#999999");
                double subtotal = item.getDouble("subtotal");

                TextView tv = new TextView(getContext());
                // For example, nombre "Bebidas" with subtotal 12.5 gives "Bebidas: $12.50", with
                // the decimal separator set by the device locale.
                tv.setText(nombre + ": $" + String.format(Locale.getDefault(), "%.2f", subtotal));
                tv.setTextSize(12);
                tv.setTextColor(Color.WHITE);
                // If the font cannot be loaded, the chip keeps the default typeface.
                try {
                    Typeface satoshi = ResourcesCompat.getFont(getContext(), R.font.satoshi_bold);
                    tv.setTypeface(satoshi);
                } catch (Exception ignored) {}

                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                // The chip then gets a flat grey background without rounded corners.
                try {
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(Color.parseColor(color));
                    // The corner radius, padding and margins below are raw pixel values, not
                    // density-scaled units.
                    bg.setCornerRadius(20);
                    tv.setBackground(bg);
                } catch (Exception e) {
                    tv.setBackgroundColor(Color.GRAY);
                }
                tv.setPadding(20, 4, 20, 4);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only chips after the first get a left margin, so the row starts flush with no
                // leading gap.
                if (i > 0) lp.setMargins(12, 0, 0, 0);
                tv.setLayoutParams(lp);

                ll_subtotales_linea_home.addView(tv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
