/*
 * Lists the stops of a route and offers four actions per stop through adapter_ruta. getRuta asks
 * rutas/clientesRuta with the route id, the seller and the distributor. It then switches the
 * screen among four states: loader, error panel with retry, no-route message and list. The three
 * dialogs (order, photo, details) share the alertDialog field, and onStop dismisses the one it
 * holds. hacerPedido leaves for Pedido and finishes the activity; verPedido fetches the order's
 * products and sums their totals before alertaPedido shows them.
 */
package com.alvavan.ventas;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ortiz.touchview.TouchImageView;
import com.alvavan.ventas.adapters.adapter_pedido;
import com.alvavan.ventas.adapters.adapter_ruta;
import com.alvavan.ventas.models.productos_pedido;
import com.alvavan.ventas.models.ruta_model;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The route's stops (the route of the "rutaId" argument, today's when there is none), each with
 * its state colour and its actions: take an order in Pedido, see the order made, the store's
 * photo and its details.
 */
public class RutaFragment extends Fragment {

    /**
     * Root of the inflated layout; the dialogs look up android.R.id.content in it as their
     * inflation parent.
     */
    View view;
    RecyclerView recyclerView;
    adapter_ruta adapter;
    ArrayList<ruta_model> items;
    LottieAnimationView loader;
    LinearLayout ll_error;
    TextView intentar_de_nuevo, no_hay_ruta;
    /**
     * Each alerta method stores its new dialog here.
     */
    AlertDialog alertDialog;
    /**
     * An empty string, never null, once onCreateView has run.
     */
    String rutaId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ruta, container, false);
        recyclerView = view.findViewById(R.id.recycler_ruta);
        loader = view.findViewById(R.id.loader_ruta);
        ll_error = view.findViewById(R.id.ll_error_ruta);
        intentar_de_nuevo = view.findViewById(R.id.intentar_de_nuevo_ruta);
        no_hay_ruta = view.findViewById(R.id.no_hay_ruta);

        // Without an id the server answers today's route.
        rutaId = getArguments() != null ? getArguments().getString("rutaId") : null;
        if (rutaId == null) {
            rutaId = "";
        }

        // Retry repeats the whole request with the same rutaId.
        intentar_de_nuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRuta();
            }
        });

        getRuta();
        return view;
    }

    public void getRuta() {
        // Every state view is hidden first so only the one chosen by the answer shows; a retry
        // from the error panel starts from the loader alone.
        ll_error.setVisibility(View.GONE);
        no_hay_ruta.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loader.playAnimation();
        loader.setVisibility(View.VISIBLE);

        WS.Param params = new WS.Param();
        params.add("rutaId", rutaId);
        params.add("vendedorId", GlobalVariables.getUsuarioId(getContext()));
        params.add("distribuidoraId", GlobalVariables.getDistribuidoraId(getContext()));
        // The result and error lambdas implement WS.OnResult and WS.OnError.
        new WS(GlobalVariables.url + "rutas/clientesRuta", params, (result) -> {

            // The loader stops before parsing, so it also hides when the answer proves invalid.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);

            try {
                JSONArray json = new JSONArray(result);
                // A new list on each call; the click listeners below read this field, so they
                // index the latest list.
                items = new ArrayList<>();

                for (int i = 0; i < json.length(); i++) {
                    JSONObject o = json.getJSONObject(i);
                    // Every field but pedidoId is required: one stop missing any of them makes
                    // getString throw, and the whole route shows the error panel. pedidoId
                    // defaults to an empty string.
                    items.add(new ruta_model(o.getString("id"), o.getString("nombre"), o.getString("direccion"), o.getString("estado"), o.getString("foto"), o.getString("cliente"), o.getString("cedulaRuc"), o.getString("contacto"), o.getString("telefono"), o.getString("email"), o.getString("metodoPago"), o.getString("factura"), o.getString("notaAdicional"), o.getString("lat"), o.getString("lng"), o.optString("pedidoId", "")));
                }

                // An empty array shows the no-route message and leaves the list hidden.
                if (items.isEmpty()) {
                    no_hay_ruta.setVisibility(View.VISIBLE);
                    return;
                }

                // The listeners, in order: a row click takes an order, then photo, details and
                // view order; each gets the adapter position.
                adapter = new adapter_ruta(items, getActivity(), new adapter_ruta.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        hacerPedido(items.get(position));
                    }
                }, new adapter_ruta.OnClickListener() {
                    @Override
                    public void OnClick(int position) {
                        alertaFoto(items.get(position).getFotoRuta(), items.get(position).getNombreRuta());
                    }
                }, new adapter_ruta.OnClickListener() {
                    @Override
                    public void OnClick(int position) {
                        alertaDetalles(items.get(position));
                    }
                }, new adapter_ruta.OnClickListener() {
                    @Override
                    public void OnClick(int position) {
                        verPedido(items.get(position).getPedidoIdRuta());
                    }
                });

                // Layout manager and adapter are set anew on every load, retries included.
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(llm);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
                ll_error.setVisibility(View.VISIBLE);
            }
        }, () -> {
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
            ll_error.setVisibility(View.VISIBLE);
        }, getContext());
    }

    /**
     * Pedido goes back to a new MainActivity on the route when it ends, so this one is finished.
     */
    public void hacerPedido(ruta_model item) {
        Intent intent = new Intent(getActivity(), Pedido.class);
        intent.putExtra("clienteId", item.getIdRuta());
        intent.putExtra("clienteNombre", item.getNombreRuta());
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Loads the products of the order made at a stop and passes them with their sum to
     * alertaPedido; a bad answer or no connection shows a toast.
     */
    public void verPedido(String pedidoId) {
        WS.Param params = new WS.Param();
        // A stop without an order sends an empty pedidoId.
        params.add("pedidoId", pedidoId);
        new WS(GlobalVariables.url + "pedidos/detallePedido", params, (result) -> {
            try {
                JSONArray json = new JSONArray(result);
                ArrayList<productos_pedido> productos = new ArrayList<>();
                // Sum of the products' totals, e.g. 3.30 + 1.35 = 4.65; getDouble also accepts
                // numbers sent as strings.
                double total = 0;

                for (int i = 0; i < json.length(); i++) {
                    JSONObject o = json.getJSONObject(i);
                    // A product missing any required field throws and only the toast shows;
                    // lineaNombre and lineaColor default to empty.
                    productos.add(new productos_pedido(o.getString("id"), o.getString("nombre"), o.getString("descripcion"), o.getString("cantidad"), o.getString("imagen"), o.getString("precio"), o.getString("total"), o.getString("categoria"), o.optString("lineaNombre", ""), o.optString("lineaColor", "")));
                    total += o.getDouble("total");
                }

                alertaPedido(productos, total);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "No se pudo cargar el pedido", Toast.LENGTH_SHORT).show();
            }
        }, () -> {
            Toast.makeText(getActivity(), "Comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
        }, getContext());
    }

    /**
     * Shows the order's products in a list with the total passed in.
     */
    public void alertaPedido(ArrayList<productos_pedido> productos, double total) {
        ViewGroup viewGroup = view.findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_pedido, viewGroup, false);

        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RecyclerView recycler_pedido = dialogView.findViewById(R.id.recycler_pedido);
        ImageButton close = dialogView.findViewById(R.id.close_alert_pedido);
        TextView tv_total = dialogView.findViewById(R.id.tv_total_alert_pedido);

        // Two decimals in the device locale: 4.65 reads "$4.65", or "$4,65" where the decimal
        // separator is a comma.
        tv_total.setText("$" + String.format(Locale.getDefault(), "%.2f", total));

        // Rows of this list do nothing when tapped.
        adapter_pedido adapter_pedido = new adapter_pedido(productos, getActivity(), new adapter_pedido.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_pedido.setLayoutManager(llm);
        recycler_pedido.setAdapter(adapter_pedido);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Shows the store photo with pinch zoom under the store's name.
     */
    public void alertaFoto(String imagen, String nombre_tienda) {
        ViewGroup viewGroup = view.findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_foto, viewGroup, false);

        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TouchImageView touchImageView = dialogView.findViewById(R.id.img_zoom);
        ImageButton close = dialogView.findViewById(R.id.close_alertdialog_foto);
        TextView tv_nombre_foto = dialogView.findViewById(R.id.tv_nombre_foto_alert);
        LottieAnimationView loader_foto = dialogView.findViewById(R.id.loader_foto);

        tv_nombre_foto.setText(nombre_tienda);
        // Pinch zoom stops at four times the fitted size.
        touchImageView.setMaxZoom(4f);

        // A store without a photo has an empty URL, which Picasso refuses.
        if (imagen.isEmpty()) {
            touchImageView.setImageResource(R.drawable.error_placeholder);
        } else {
            // The loader shows only while Picasso loads and hides on success or failure; on
            // failure the error placeholder is drawn.
            loader_foto.playAnimation();
            loader_foto.setVisibility(View.VISIBLE);
            GlobalVariables.getPicasso(getContext()).load(imagen).error(R.drawable.error_placeholder).into(touchImageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    loader_foto.clearAnimation();
                    loader_foto.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    loader_foto.clearAnimation();
                    loader_foto.setVisibility(View.GONE);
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
     * Shows the stop's details; payment and invoice go through opcion, the rest as stored.
     */
    public void alertaDetalles(ruta_model item) {
        ViewGroup viewGroup = view.findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_detalles_tienda, viewGroup, false);

        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton close = dialogView.findViewById(R.id.close_alertdialog_detalles_tienda);
        TextView tv_nombre = dialogView.findViewById(R.id.tv_nombre_alert_detallestienda);
        TextView tv_cliente = dialogView.findViewById(R.id.tv_cliente_alert_detalles_tienda);
        TextView tv_ruc = dialogView.findViewById(R.id.tv_ruc_alert_detalles_tienda);
        TextView tv_contacto = dialogView.findViewById(R.id.tv_contacto_alert_detalles_tienda);
        TextView tv_telefono = dialogView.findViewById(R.id.tv_telefono_alert_detalles_tienda);
        TextView tv_correo = dialogView.findViewById(R.id.tv_correo_alert_detalles_tienda);
        TextView tv_pago = dialogView.findViewById(R.id.tv_pago_alert_detalles_tienda);
        TextView tv_factura = dialogView.findViewById(R.id.tv_factura_alert_detalles_tienda);
        TextView tv_nota = dialogView.findViewById(R.id.tv_nota_alert_detalles_tienda);
        TextView tv_direccion = dialogView.findViewById(R.id.tv_direccion_alert_detalles_tienda);

        tv_nombre.setText(item.getNombreRuta());
        tv_cliente.setText(item.getClienteRuta());
        tv_ruc.setText(item.getCedula_rucRuta());
        tv_contacto.setText(item.getContactoRuta());
        tv_telefono.setText(item.getTelefonoRuta());
        tv_correo.setText(item.getEmailRuta());
        // The client forms store the payment method and the invoice as their spinners' positions.
        tv_pago.setText(opcion(new String[]{"", "Efectivo", "Cheque", "Transferencia o Depósito", "Crédito a 15 días"}, item.getMetodo_pagoRuta()));
        tv_factura.setText(opcion(new String[]{"", "Si", "No"}, item.getFacturaRuta()));
        tv_nota.setText(item.getNota_adicionalRuta());
        tv_direccion.setText(item.getDireccionRuta());

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /** The option named by a spinner position; any other value is shown as it is. */
    private static String opcion(String[] opciones, String valor) {
        // Position 0, the empty first entry, is never matched, so "0" shows as "0"; "2" with the
        // payment options gives "Cheque", and "7" stays "7".
        for (int i = 1; i < opciones.length; i++) {
            if (valor.equals(String.valueOf(i))) {
                return opciones[i];
            }
        }
        return valor;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing on stop keeps the dialog window from outliving the fragment's screen;
        // clearing the reference makes a later stop do nothing.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            Log.d("DIALOG ON STOP", "on stop");
        }
    }
}
