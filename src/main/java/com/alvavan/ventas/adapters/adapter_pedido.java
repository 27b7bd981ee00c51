/*
 * Lists the products of an order as read-only rows. Each row shows a name, a line with quantity,
 * unit value and total, an optional colored product-line tag, and an image. Taps are reported to
 * listener.onItemClick with the bound position. Each holder is marked not recyclable when it is
 * bound, so a row scrolled away is not put back in the pool for reuse by another product.
 */
package com.alvavan.ventas.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alvavan.ventas.R;
import com.alvavan.ventas.models.productos_pedido;

import java.util.ArrayList;

public class adapter_pedido extends RecyclerView.Adapter<adapter_pedido.ProductosPedidoViewHold>{
    /**
     * A null list shows no rows, because getItemCount then returns 0.
     */
    ArrayList<productos_pedido> arrayList;
    final OnItemClickListener listener;
    Activity activity;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public adapter_pedido(ArrayList<productos_pedido> arrayList , Activity activity,OnItemClickListener listener) {
        this.arrayList =  arrayList;

        this.activity = activity;

        this.listener = listener;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProductosPedidoViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.producto_detalle_pedido_item,parent,false);
        ProductosPedidoViewHold productosPedidoViewHold = new ProductosPedidoViewHold(view);

        return productosPedidoViewHold;

    }

    @Override
    public void onBindViewHolder(@NonNull ProductosPedidoViewHold holder, @SuppressLint("RecyclerView") final int position)
    {

        productos_pedido item = arrayList.get(position);

        holder.setIsRecyclable(false);

        holder.cv_producto.setCardBackgroundColor(activity.getResources().getColor(R.color.primary_light));
        holder.imagen.setSaturation(1);

        holder.nombre.setText(item.getNombre());
        Log.d("ERROR PRODUCTOS", "error: "+item.getNombre());
        // Builds one line from the string forms of the three getters. For example, quantity 2,
        // value 1.5 and total 3.0 give "Cant.: 2 | Valor: 1.5 | Total: 3.0".
        holder.precio.setText("Cant.: " + item.getCantidad() + " | Valor: " + item.getPrecio() + " | Total: " + item.getTotal());

        // Mostrar etiqueta de línea de producto
        String lineaNombre = item.getLineaNombre();
        String lineaColor = item.getLineaColor();

        // A null or empty line name hides the tag with GONE, so the tag takes no room in the row.
        if (lineaNombre != null && !lineaNombre.isEmpty()) {
            holder.linea.setText(lineaNombre);
            holder.linea.setVisibility(View.VISIBLE);

            try {
                GradientDrawable bg = new GradientDrawable();
                // Color.parseColor accepts forms such as "#RRGGBB". A color it cannot parse falls
                // to the catch, where the tag gets a plain gray background without the rounded
                // corners.
                bg.setColor(Color.parseColor(lineaColor));
                bg.setCornerRadius(8f);
                holder.linea.setBackground(bg);
            } catch (Exception e) {
                holder.linea.setBackgroundColor(Color.GRAY);
            }
        } else {
            holder.linea.setVisibility(View.GONE);
        }

        // Uses Picasso's default instance rather than GlobalVariables.getPicasso. White shows
        // while the image loads, and error_placeholder replaces it if the load fails.
        Picasso.get().load(item.getImagen()).placeholder(R.color.white).error(R.drawable.error_placeholder).into(holder.imagen);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position bound to this row; nothing else is passed for the tap.
                listener.onItemClick(position);
            }
        });
    }
    @Override
    public int getItemCount() {
        int cantidad;

        if(arrayList != null)
        {
            cantidad =  arrayList.size();
        }
        else
        {
            cantidad =  0;
        }

        return cantidad;
    }
    public class ProductosPedidoViewHold extends RecyclerView.ViewHolder
    {
        TextView nombre,precio,linea;
        CardView cv_producto;
        ImageFilterView imagen;
        public ProductosPedidoViewHold(@NonNull View itemView) {
            super(itemView);
            nombre = itemView.findViewById(R.id.tv_nombre_producto_pedido);
            precio = itemView.findViewById(R.id.tv_precio_producto_pedido);
            linea = itemView.findViewById(R.id.tv_linea_producto_detalle_pedido);
            cv_producto = itemView.findViewById(R.id.cv_producto_pedido);
            imagen = itemView.findViewById(R.id.img_producto_pedido);

        }
    }
}
