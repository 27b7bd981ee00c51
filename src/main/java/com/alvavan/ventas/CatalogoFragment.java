/*
 * Shows a sales catalog in three views: a grid of categories, a product list for one category or
 * for promotions, and search results, all drawn in the same layout by hiding and showing views.
 * Each view is loaded from a catalog endpoint through WS with the seller and distributor ids. The
 * int seccion records which view was asked for last, and every success callback checks it, so an
 * answer that arrives after the user moved on is dropped. Typing in the search box calls
 * buscarProductos on each change, and an empty query brings the grid back. Tapping a product opens
 * a detail dialog with a zoomable photo loaded by Picasso, which is grayed when the product is out
 * of stock.
 */
package com.alvavan.ventas;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.alvavan.ventas.adapters.adapter_categoria;
import com.alvavan.ventas.adapters.adapter_productos;
import com.alvavan.ventas.models.categoria_model;
import com.alvavan.ventas.models.productos_add_model;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the SearchView's query listener, so every edit of the search text lands in
 * onQueryTextChange.
 */
public class CatalogoFragment extends Fragment implements SearchView.OnQueryTextListener {

    SearchView searchView;
    TextView no_result;

    /**
     * Set in onBitmapLoaded and read by drawAlteredImage, which needs the original pixels to build
     * the grayed copy.
     */
    Bitmap bmp;
    /**
     * The dialog currently open, kept so close and the lifecycle callbacks can dismiss it; the
     * lifecycle callbacks set it back to null.
     */
    AlertDialog alertDialog;
    View view;
    TouchImageView img_producto;
    /**
     * Held here so the pending load can be cancelled the next time alertaDetalles runs.
     */
    Target target;

    RecyclerView recycler_categorias;
    RecyclerView recycler_search_catalogo;
    RecyclerView recycler_productos;
    LinearLayout ll_promo_categoria;
    View divider_productos;

    TextView tv_todas_las_categorias, tv_categoria_title, intentar_de_nuevo;

    ArrayList<categoria_model> items_categorias;
    ArrayList<productos_add_model> items_productos, items_search;

    LottieAnimationView loader;
    adapter_categoria adapter;
    adapter_productos adapter_productos;
    LinearLayout ll_error;
    String categoria_actual;
    String id_categoria_actual;
    /**
     * The last search request, kept so the next keystroke can disconnect its connection.
     */
    WS wsBuscar;
    /**
     * 0 before any load, 1 while the category grid is shown or loading, 2 for a category,
     * promotion or search list; callbacks compare it against their own value.
     */
    int seccion = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_catalogo, container, false);
        recycler_categorias = view.findViewById(R.id.recycler_categorias_catalogo);
        ll_promo_categoria = view.findViewById(R.id.ll_promo_categoria_catalogo);
        searchView = view.findViewById(R.id.sw_buscar_productos);
        no_result = view.findViewById(R.id.no_hay_producto_search);
        recycler_search_catalogo = view.findViewById(R.id.recycler_search_catalogo);
        recycler_productos = view.findViewById(R.id.recycler_productos_catalogo);
        tv_todas_las_categorias = view.findViewById(R.id.tv_indicador_categoria_catalogo);
        tv_categoria_title = view.findViewById(R.id.tv_indicador_categoria_catalogo2);
        divider_productos = view.findViewById(R.id.divider_productos_catalogo);
        ll_error = view.findViewById(R.id.ll_error_catalogo);
        intentar_de_nuevo = view.findViewById(R.id.intentar_de_nuevo_catalogo);
        loader = view.findViewById(R.id.loader_catalogo);

        // The breadcrumb label leads back to the category grid.
        tv_todas_las_categorias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCategorias();
            }
        });

        // Promotions are requested through the same products endpoint, with "promos" sent as the
        // categoriaId.
        ll_promo_categoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                id_categoria_actual = "promos";
                categoria_actual = "Promociones";
                getProductos("promos", "Promociones");
            }
        });

        getCategorias();
        searchView.setOnQueryTextListener(this);

        // When the fragment is opened with action "promociones" it jumps straight to promotions.
        // getCategorias has already started by then; its answer is dropped because seccion is no
        // longer 1.
        if (getArguments() != null && getArguments().getString("action", "").equals("promociones")) {
            ll_promo_categoria.callOnClick();
        }
        return view;
    }

    /**
     * Resets the screen to its loading state, then requests the categories and fills a
     * three-column grid; on a parse error or a failed request it shows the error panel, whose
     * retry button calls this method again.
     */
    public void getCategorias() {

        // Set before the request starts, so the success callback can tell whether the grid is
        // still the view the user wants.
        seccion = 1;
        ll_error.setVisibility(View.GONE);
        recycler_productos.setVisibility(View.GONE);
        tv_todas_las_categorias.setVisibility(View.GONE);
        tv_categoria_title.setVisibility(View.GONE);
        divider_productos.setVisibility(View.GONE);

        ll_promo_categoria.setVisibility(View.GONE);
        recycler_categorias.setVisibility(View.GONE);
        // Clears the old grid rows so nothing stale shows if the grid is made visible again before
        // the new adapter is set.
        recycler_categorias.removeAllViews();
        loader.playAnimation();
        loader.setVisibility(View.VISIBLE);

        WS.Param params = new WS.Param();
        params.add("vendedorId", GlobalVariables.getUsuarioId(getContext()));
        params.add("distribuidoraId", GlobalVariables.getDistribuidoraId(getContext()));
        // The first callback runs with the response body. The second runs when the request fails,
        // so in either case the loader must be hidden before the error panel is shown. A list that
        // arrives after another section was opened is dropped.
        new WS(GlobalVariables.url + "catalogo/categorias", params, (result) -> {
            if (seccion != 1) return;

            loader.clearAnimation();
            loader.setVisibility(View.GONE);

            try {
                // getString throws JSONException when any item lacks id, nombre or imagen, so one
                // bad item discards the whole list and the catch shows the error panel instead.
                JSONArray json = new JSONArray(result);
                items_categorias = new ArrayList<>();

                for (int i = 0; i < json.length(); i++) {
                    JSONObject item = json.getJSONObject(i);
                    String cId = item.getString("id");
                    String cNombre = item.getString("nombre");
                    String cImagen = item.getString("imagen");
                    items_categorias.add(new categoria_model(cId, cImagen, cNombre));
                }

                // The click handler reads items_categorias at tap time; it was replaced together
                // with this adapter, so positions match.
                adapter = new adapter_categoria(items_categorias, getActivity(), new adapter_categoria.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        getProductos(items_categorias.get(position).getIdCategoria(), items_categorias.get(position).getNombreCategoria());
                    }
                });

                recycler_categorias.setHasFixedSize(true);
                // Three items per row, so for example 7 categories fill rows of 3, 3 and 1.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                };
                recycler_categorias.setLayoutManager(gridLayoutManager);
                recycler_categorias.setAdapter(adapter);

                // The promotions tile and the grid are shown only after the adapter is set, so the
                // user never sees an empty grid.
                ll_promo_categoria.setVisibility(View.VISIBLE);
                recycler_categorias.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                // The loader is already hidden above, so only the error panel needs to be shown;
                // its retry rebinds to this same method.
                e.printStackTrace();
                ll_error.setVisibility(View.VISIBLE);
                intentar_de_nuevo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getCategorias();
                    }
                });
            }
        }, () -> {

            loader.clearAnimation();
            loader.setVisibility(View.GONE);

            ll_error.setVisibility(View.VISIBLE);
            intentar_de_nuevo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getCategorias();
                }
            });
        }, getContext());
    }

    /**
     * Loads the products of one category, or the promotions when categoria_id is "promos", into a
     * vertical list; nombre_categoria only feeds the breadcrumb title.
     */
    public void getProductos(final String categoria_id, final String nombre_categoria) {

        // Search uses the same value, so a category list and a search list gate each other's
        // answers alike.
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

        // For example, "Promociones" becomes the breadcrumb "/ Promociones" beside the
        // all-categories label.
        tv_categoria_title.setText("/ " + nombre_categoria);

        WS.Param params = new WS.Param();
        params.add("categoriaId", categoria_id);
        params.add("vendedorId", GlobalVariables.getUsuarioId(getContext()));
        params.add("distribuidoraId", GlobalVariables.getDistribuidoraId(getContext()));
        // The answer is a JSON array of products, read with the same fields as the search
        // endpoint.
        new WS(GlobalVariables.url + "catalogo/productos", params, (result) -> {
            if (seccion != 2) return;

            loader.clearAnimation();
            loader.setVisibility(View.GONE);

            try {
                JSONArray json = new JSONArray(result);
                items_productos = new ArrayList<>();

                for (int i = 0; i < json.length(); i++) {
                    JSONObject item = json.getJSONObject(i);
                    String pId = item.getString("id");
                    String pCategoria = item.getString("categoria");
                    String pNombre = item.getString("nombre");
                    String pDescripcion = item.getString("descripcion");
                    String pStock = item.getString("stock");
                    String pImagen = item.getString("imagen");
                    String pPrecio = item.getString("precio");
                    // The line name and color are optional; a product without them gets empty
                    // strings instead of failing the list.
                    String pLineaNombre = item.optString("lineaNombre", "");
                    String pLineaColor = item.optString("lineaColor", "");
                    items_productos.add(new productos_add_model(pId, pNombre, pDescripcion, pStock, pImagen, pPrecio, pCategoria, pLineaNombre, pLineaColor));
                }

                // A tap reads the product from items_productos at tap time and passes its fields
                // to the detail dialog.
                adapter_productos = new adapter_productos(items_productos, getActivity(), new adapter_productos.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        productos_add_model item = items_productos.get(position);
                        alertaDetalles(
                                item.getImagenProducto_add(),
                                item.getNombreProducto_add(),
                                item.getDescripcionProducto_add(),
                                item.getPrecioProducto_add(),
                                item.getCategoriaProducto_add(),
                                item.getStockProducto_add());
                    }
                });

                recycler_productos.setHasFixedSize(true);
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                recycler_productos.setLayoutManager(manager);
                recycler_productos.setAdapter(adapter_productos);

                loader.clearAnimation();
                loader.setVisibility(View.GONE);

                // Shows the list with the breadcrumb, whose first label returns to the categories.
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
                        // The retry captures this call's id and name, so it reloads the same
                        // category.
                        getProductos(categoria_id, nombre_categoria);
                    }
                });
            }
        }, () -> {
            loader.clearAnimation();
            loader.setVisibility(View.GONE);

            ll_error.setVisibility(View.VISIBLE);
            intentar_de_nuevo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getProductos(categoria_id, nombre_categoria);
                }
            });
        }, getContext());
    }

    /**
     * Runs a product search for the given text and shows the results in the products list; an
     * empty text returns to the category grid.
     */
    public void buscarProductos(final String buscar) {

        Log.d("Pedido", "buscar: " + buscar);

        // Cancel the previous search request, if still running
        if (wsBuscar != null && wsBuscar.httpURLConnection != null) {
            wsBuscar.httpURLConnection.disconnect();
        }

        // Both breadcrumb labels are hidden even on the early return below, since a search list
        // has no category to name.
        tv_todas_las_categorias.setVisibility(View.GONE);
        tv_categoria_title.setVisibility(View.GONE);

        // Clearing the search box, for example deleting the last letter, lands here and reloads
        // the categories.
        if (buscar.isEmpty()) {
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
        params.add("vendedorId", GlobalVariables.getUsuarioId(getContext()));
        params.add("distribuidoraId", GlobalVariables.getDistribuidoraId(getContext()));
        // Kept in wsBuscar so the next call can disconnect this connection before starting its
        // own.
        wsBuscar = new WS(GlobalVariables.url + "catalogo/buscarProducto", params, (result) -> {
            // The gate is only the section value, so any answer that arrives while seccion is 2
            // fills the list.
            if (seccion != 2) return;

            loader.clearAnimation();
            loader.setVisibility(View.GONE);

            try {

                JSONArray json = new JSONArray(result);
                items_productos = new ArrayList<>();

                for (int i = 0; i < json.length(); i++) {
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

                adapter_productos = new adapter_productos(items_productos, getActivity(), new adapter_productos.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        productos_add_model item = items_productos.get(position);
                        alertaDetalles(
                                item.getImagenProducto_add(),
                                item.getNombreProducto_add(),
                                item.getDescripcionProducto_add(),
                                item.getPrecioProducto_add(),
                                item.getCategoriaProducto_add(),
                                item.getStockProducto_add());
                    }
                });

                recycler_productos.setHasFixedSize(true);
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                recycler_productos.setLayoutManager(manager);
                recycler_productos.setAdapter(adapter_productos);

                loader.clearAnimation();
                loader.setVisibility(View.GONE);

                // Unlike getProductos, only the list and divider are shown; the breadcrumb stays
                // hidden, and clearing the search is the way back to the grid.
                recycler_productos.setVisibility(View.VISIBLE);
                divider_productos.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
                ll_error.setVisibility(View.VISIBLE);
                intentar_de_nuevo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry repeats the search with the same text captured by this call.
                        buscarProductos(buscar);
                    }
                });
            }
        }, () -> {
            // A search cancelled by the next keystroke, or left for another section, also fails;
            // only the failure of the search still shown opens the error panel.
            if (seccion != 2 || !buscar.equals(searchView.getQuery().toString())) return;

            loader.clearAnimation();
            loader.setVisibility(View.GONE);

            ll_error.setVisibility(View.VISIBLE);
            intentar_de_nuevo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buscarProductos(buscar);
                }
            });
        }, getContext());
    }

    /**
     * Builds and shows a dialog with the product's photo, name, description, price, category and
     * stock; stock is compared as text, so "0" and "1" are the only special values.
     */
    public void alertaDetalles(String foto, String nombre, String descripcion, String precio, String categoria, String stock) {

        ViewGroup viewGroup = view.findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater;
        inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.alert_detalles_producto, viewGroup, false);

        builder.setCancelable(true);
        builder.setView(v);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // The window background is made transparent so only the layout's own drawn shape is
        // visible around the content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton close = v.findViewById(R.id.close_alert_dp);
        TextView tv_nombre = v.findViewById(R.id.tv_nombre_alert_dp);
        TextView tv_descripcion = v.findViewById(R.id.tv_descripcion_alert_dp);
        TextView tv_precio = v.findViewById(R.id.tv_precio_alert_dp);
        TextView tv_categoria = v.findViewById(R.id.tv_categoria_alert_dp);
        TextView tv_stock = v.findViewById(R.id.tv_sin_stock_alert_dp);
        LottieAnimationView loader_foto = v.findViewById(R.id.loader_foto_alert_dp);
        View view_gray_stock = v.findViewById(R.id.view_gray_alert_dp);

        img_producto = v.findViewById(R.id.img_producto_alert_dp);

        tv_nombre.setText(nombre);
        tv_descripcion.setText(descripcion);
        tv_precio.setText(precio);
        tv_categoria.setText(categoria);

        // The photo can be pinch-zoomed up to four times its fitted size.
        img_producto.setMaxZoom(4f);

        // Picasso keeps Target objects only weakly, so the field holds this one until its image
        // arrives. The previous dialog's load is cancelled so that its photo cannot land in this one.
        if (target != null) GlobalVariables.getPicasso(getContext()).cancelRequest(target);
        // The photo is requested from the given URL with each "/x1/" segment replaced by "/x2/";
        // the new Target is stored in the field in the same expression.
        GlobalVariables.getPicasso(getContext()).load(foto.replace("/x1/", "/x2/")).into(target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                img_producto.setImageBitmap(bitmap);
                // bmp keeps the loaded bitmap so drawAlteredImage can gray it when out of stock.
                bmp = bitmap;
                // Stock is checked again here because the bitmap arrives after the dialog is
                // built; for "0" the shown photo is swapped for a gray copy.
                if (stock.equals("0")) drawAlteredImage(1, 1, 0);
                loader_foto.clearAnimation();
                loader_foto.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On a failed load the placeholder image is shown and the loader stops, so the
                // dialog never spins forever.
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

        // Stock "1" hides the label, "0" shows "Sin Stock", and any other text is shown as it is,
        // so for example "12" appears as "12".
        if (stock.equals("1")) {
            tv_stock.setVisibility(View.GONE);
            view_gray_stock.setVisibility(View.GONE);
        } else if (stock.equals("0")) {
            tv_stock.setText("Sin Stock");
            tv_stock.setVisibility(View.VISIBLE);
            // The image is grayed in onBitmapLoaded, once this product's photo has arrived.
            view_gray_stock.setVisibility(View.GONE);

        } else {
            tv_stock.setText(stock);
            tv_stock.setVisibility(View.VISIBLE);
            view_gray_stock.setVisibility(View.GONE);
        }

        // Closing goes through the field, which still points at this dialog while it is open.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Draws a color-adjusted copy of bmp into img_producto: satur sets the saturation, contr
     * scales the three color rows of the 4x5 color matrix and bright is added to their offsets.
     * The call drawAlteredImage(1, 1, 0) gives a gray image, since saturation 0 maps every pixel
     * to one gray level, contrast 1 leaves the rows as they are and brightness adds 1 on the 0 to
     * 255 channel scale.
     */
    public void drawAlteredImage(float contr, float bright, float satur) {
        try {
            // The copy has the same size and pixel format as the loaded bitmap, so the identity
            // matrix below draws it one to one.
            Bitmap alteredBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
            Canvas canvas = new Canvas(alteredBitmap);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(satur);
            // The array is row-major, five entries per row: red is 0 to 4, green 5 to 9, blue 10
            // to 14, and entries 4, 9 and 14 are the offsets; alpha, 15 to 19, is left as it is.
            float[] mat = cm.getArray();
            mat[0] = contr * mat[0];
            mat[1] = contr * mat[1];
            mat[2] = contr * mat[2];
            mat[3] = contr * mat[3];
            // The offset is first scaled by the contrast and then gets the brightness added, for
            // example an offset of 0 with contr 1 and bright 1 becomes 1.
            mat[4] = contr * mat[4] + bright;
            mat[5] = contr * mat[5];
            mat[6] = contr * mat[6];
            mat[7] = contr * mat[7];
            mat[8] = contr * mat[8];
            mat[9] = contr * mat[9] + bright;
            mat[10] = contr * mat[10];
            mat[11] = contr * mat[11];
            mat[12] = contr * mat[12];
            mat[13] = contr * mat[13];
            mat[14] = contr * mat[14] + bright;
            // The edited array is written back, since changes to the array alone are not
            // guaranteed to reach the matrix.
            cm.set(mat);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            Matrix matrix = new Matrix();
            canvas.drawBitmap(bmp, matrix, paint);
            img_producto.setImageBitmap(alteredBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false leaves the submit action to the SearchView, since results already follow
     * each keystroke.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Every edit starts a new search, so results track the text as it is typed.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        try {
            // Exceptions are logged so that a failure while typing does not end the app.
            buscarProductos(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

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
        adapter_productos adapter_search = new adapter_productos(items_search, getActivity(), new adapter_productos.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                alertaDetalles(items_search.get(position).getImagenProducto_add(),
                        items_search.get(position).getNombreProducto_add(),
                        items_search.get(position).getDescripcionProducto_add(),
                        items_search.get(position).getPrecioProducto_add(),
                        items_search.get(position).getCategoriaProducto_add(),
                        items_search.get(position).getStockProducto_add());
            }
        });
        recycler_search_catalogo.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_search_catalogo.setLayoutManager(manager);
        recycler_search_catalogo.setAdapter(adapter_search);
        recycler_search_catalogo.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
        loader.clearAnimation();
    }

    /**
     * Dismisses the detail dialog so its window is not left open after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            Log.d("DIALOG ON STOP", "on stop");
        }
    }

    /**
     * Repeats the dismissal in case the dialog was shown after the earlier callbacks ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            Log.d("DIALOG ON DESTROY", "on destroy");
        }
    }

    /**
     * The earliest of the three callbacks; it usually clears the dialog, so onStop and onDestroy
     * then find the field null.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            Log.d("DIALOG ON PAUSE", "on pause");
        }
    }

}
