/*
 * Binds a list of productos_add_model entries to catalogue cards inflated from producto_catalogo,
 * one card per entry. Each bind reads the product's stock string as an integer and picks one of
 * three looks for the card, the image saturation and the stock label. It then fills the optional
 * line badge and the texts, and loads the image through GlobalVariables.getPicasso. A tap on a
 * card only forwards the bound position to the OnItemClickListener given to the constructor, and
 * the adapter itself never changes the list.
 */
package com.alvavan.ventas.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvavan.ventas.GlobalVariables;
import com.alvavan.ventas.R;
import com.alvavan.ventas.models.productos_add_model;

import java.util.ArrayList;

public class adapter_productos  extends RecyclerView.Adapter<adapter_productos.ProductosViewHold>{

    ArrayList<productos_add_model> arrayList;
    Activity activity;
    final adapter_productos.OnItemClickListener listener;

    /**
     * Callback for a tap on a card; it receives the adapter position that was bound, which indexes
     * the list passed to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public adapter_productos(ArrayList<productos_add_model> arrayList, Activity activity, adapter_productos.OnItemClickListener listener) {//Constructor: Inicializar variables
        this.arrayList= arrayList;
        this.activity = activity;
        this.listener = listener;
        notifyDataSetChanged(); //Notificar que hay cambios en la lista de productos.
    }

    @Override
    public adapter_productos.ProductosViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.producto_catalogo,parent,false);//Layout (XML) de cada item:
        return new adapter_productos.ProductosViewHold(view);
    }

    @Override
    public void onBindViewHolder(adapter_productos.ProductosViewHold holder, int position) {
        productos_add_model item = arrayList.get(position);

        // Stock arrives as a string, and a value that is not a plain integer makes parseInt throw
        // here, so the bind stops before any view is set.
        int stock = Integer.parseInt(item.getStockProducto_add());

        if(stock > 5){//MOSTRAR valores normales (con imagen colorida y la tarjeta normal) CUANDO EL STOCK DEL PRODUCTO ES MAYOR A 5:
            // Each branch sets visibility, background and saturation again because card views are
            // reused for other products, and a branch that left one out would keep the previous
            // product's look.
            holder.sin_stock.setVisibility(View.GONE);
            holder.sin_stock.setBackgroundColor(activity.getResources().getColor(R.color.gray_transparent));
            holder.cv_producto.setCardBackgroundColor(activity.getResources().getColor(R.color.primary_light));
            holder.imagen.setSaturation(1);
        }else if(stock == 0 ){//VISTA (imagen en gris y tarjeta sin color) CUANDO EL STOCK DEL PRODUCTO SEA 0:
            holder.sin_stock.setVisibility(View.VISIBLE);
            holder.sin_stock.setText("Sin Stock");
            holder.sin_stock.setBackgroundColor(activity.getResources().getColor(R.color.gray_transparent));
            holder.imagen.setSaturation(0);
            holder.cv_producto.setCardBackgroundColor(activity.getResources().getColor(R.color.gray_light));
        }
        else{//MOSTRAR el stock restante CUANDO EL STOCK DEL PRODUCTO SEA MENOR O IGUAL A 5 PERO MAYOR A 0:
            // Any stock from 1 to 5 lands here, and so does any negative value; the label shows
            // the stock text itself, for example "3".
            holder.imagen.setSaturation(1);
            holder.sin_stock.setVisibility(View.VISIBLE);
            holder.sin_stock.setBackgroundColor(activity.getResources().getColor(R.color.primary_transparent));
            holder.sin_stock.setText(item.getStockProducto_add());
            holder.cv_producto.setCardBackgroundColor(activity.getResources().getColor(R.color.primary_light));
        }

        // Configurar el label de línea con badge visual
        String lineaNombre = item.getLineaNombre();
        String lineaColor = item.getLineaColor();

        // A null or empty line name hides the badge; otherwise it is shown with a rounded
        // background in the line's own colour.
        if (lineaNombre != null && !lineaNombre.isEmpty()) {
            holder.linea.setVisibility(View.VISIBLE);
            holder.linea.setText(lineaNombre);

            // Crear un fondo redondeado con el color hex de la línea
            try {
                GradientDrawable drawable = new GradientDrawable();
                // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB"; a null or
                // malformed value throws, and the catch below turns that into a plain gray
                // background without rounded corners.
                drawable.setColor(Color.parseColor(lineaColor));
                // The radius is in pixels, so the corners look smaller on denser screens.
                drawable.setCornerRadius(6);
                holder.linea.setBackground(drawable);
            } catch (Exception e) {
                // Si hay error al parsear el color, usar color por defecto
                holder.linea.setBackgroundColor(Color.GRAY);
            }
        } else {
            holder.linea.setVisibility(View.GONE);
        }

        holder.nombre.setText(item.getNombreProducto_add());
        holder.descripcion.setText(item.getDescripcionProducto_add());
        holder.precio.setText(item.getPrecioProducto_add());

        // White is shown while the image loads and error_placeholder if loading fails; the target
        // is the ImageFilterView whose saturation was set above.
        GlobalVariables.getPicasso( activity ).load( item.getImagenProducto_add() ).placeholder( R.color.white ).error( R.drawable.error_placeholder ).into( holder.imagen );

        //Clic sobre 1 producto (en específico):
        holder.itemView.setOnClickListener(new View.OnClickListener() { //setOnClickListener con: 1 interfaz
            @Override
            public void onClick(View view) {
                // Passes the position captured when this card was bound.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of throwing.
        if(arrayList != null){
            return arrayList.size();
        }
        return 0;
    }

    //ViewHolder:
    public class ProductosViewHold extends RecyclerView.ViewHolder {
        TextView nombre;
        TextView descripcion;
        TextView precio;
        TextView sin_stock;
        TextView linea;
        ImageFilterView imagen;
        CardView cv_producto;

        /**
         * Each child view is looked up once here, so every bind reuses these references instead of
         * searching the layout again.
         */
        public ProductosViewHold(View itemView) {
            super(itemView);
            nombre = itemView.findViewById(R.id.tv_nombre_producto_catalogo_item);
            descripcion = itemView.findViewById(R.id.tv_descripcion_producto_catalogo_item);
            precio = itemView.findViewById(R.id.tv_precio_producto_catalogo_item);
            sin_stock = itemView.findViewById(R.id.tv_sin_stock_catalogo);
            linea = itemView.findViewById(R.id.tv_linea_producto_catalogo_item);
            cv_producto = itemView.findViewById(R.id.cv_producto_catalogo);
            imagen = itemView.findViewById(R.id.img_producto_catalogo_item);
        }
    }
}
