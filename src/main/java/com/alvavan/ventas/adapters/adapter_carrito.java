/*
 * Binds cart items to rows that show a stock badge, an image, a price or total, and an editable
 * quantity. Quantity changes come from typing or from the minus and plus buttons. Each ends in
 * listener_delete.onItemCantidad with the row's bound position, the new quantity and the row's
 * price TextView, so the listener can update totals and that text. The delete button calls OnClick
 * with the position. Each bind reads GlobalVariables.cart to show the quantity already chosen for
 * the item's id. Because setText on the field fires the row's watcher, quantity changes made in
 * code are reported the same way as typed ones.
 */
package com.alvavan.ventas.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alvavan.ventas.GlobalVariables;
import com.alvavan.ventas.R;
import com.alvavan.ventas.models.Cart;

import java.util.ArrayList;
import java.util.Locale;

public class adapter_carrito extends RecyclerView.Adapter<adapter_carrito.CarritoViewHold>{
    /**
     * A null list shows no rows, because getItemCount then returns 0.
     */
    ArrayList<Cart.CartItem> arrayList;
    /**
     * Receives both delete clicks and every quantity change.
     */
    final OnClickListener listener_delete;
    Activity activity;

    public adapter_carrito(ArrayList<Cart.CartItem> arrayList , Activity activity, OnClickListener listener_delete) {
        this.arrayList =  arrayList;

        this.activity = activity;

        this.listener_delete = listener_delete;


        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CarritoViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.carrito_item,parent,false);
        CarritoViewHold carritoViewHold = new CarritoViewHold(view);

        return carritoViewHold;

    }

    @Override
    public void onBindViewHolder(@NonNull CarritoViewHold holder, @SuppressLint("RecyclerView") final int position)
    {

        Cart.CartItem item = arrayList.get(position);

        // Stock falls into three tiers. Above 5, the badge is hidden. Exactly 0 greys the card and
        // image, shows "Sin Stock" and swaps in the disabled quantity controls. Any other value,
        // such as 3 or a negative one, shows the count in the badge over the enabled controls.
        // Each branch sets the visibility of both control groups and the badge, plus the
        // saturation and card color, so a recycled row keeps none of these from its last item.
        if (item.stock > 5){
            holder.cl_enabled_cantidad.setVisibility(View.VISIBLE);
            holder.cl_disabled_cantidad.setVisibility(View.INVISIBLE);
            holder.sin_stock.setVisibility(View.GONE);
            holder.sin_stock.setBackgroundColor(activity.getResources().getColor(R.color.gray_transparent));
            holder.cv_producto.setCardBackgroundColor(activity.getResources().getColor(R.color.primary_light));
            holder.imagen.setSaturation(1);
        }else if (item.stock == 0){
            holder.cl_enabled_cantidad.setVisibility(View.INVISIBLE);
            holder.cl_disabled_cantidad.setVisibility(View.VISIBLE);
            holder.sin_stock.setVisibility(View.VISIBLE);
            holder.sin_stock.setText("Sin Stock");
            holder.sin_stock.setBackgroundColor(activity.getResources().getColor(R.color.gray_transparent));
            holder.imagen.setSaturation(0);
            holder.cv_producto.setCardBackgroundColor(activity.getResources().getColor(R.color.gray_light));
        }else {
            holder.imagen.setSaturation(1);
            holder.cl_enabled_cantidad.setVisibility(View.VISIBLE);
            holder.cl_disabled_cantidad.setVisibility(View.INVISIBLE);

            holder.sin_stock.setVisibility(View.VISIBLE);
            holder.sin_stock.setBackgroundColor(activity.getResources().getColor(R.color.primary_transparent));
            holder.sin_stock.setText(String.valueOf(item.stock));
            holder.cv_producto.setCardBackgroundColor(activity.getResources().getColor(R.color.primary_light));
        }

        // The watcher of this row's earlier bind is removed first, so the setText below does not
        // report this quantity for the position that row showed before.
        if (holder.watcher != null) holder.et_cantidad.removeTextChangedListener(holder.watcher);
        // An item in the cart shows its total; the unit price is shown only for one that is not.
        Cart.CartItem cartItem = GlobalVariables.cart.getItem(item.id);
        if (cartItem != null){
            holder.et_cantidad.setText(String.valueOf(cartItem.cantidad));
            // Formats with %.2f in the default locale. A total of 12.5 shows as "12.50", or
            // "12,50" where the comma is the decimal mark.
            holder.precio.setText(String.format(Locale.getDefault(), "%.2f", cartItem.total));
        }else {
            holder.et_cantidad.setText("");
            String precio = "$ "+item.precio;
            holder.precio.setText(precio);
        }


        holder.nombre.setText(item.nombre);
        Log.d("ERROR PRODUCTOS", "error: "+item.nombre);

        // Loads through the shared Picasso instance from GlobalVariables. White shows while the
        // image loads, and error_placeholder replaces it if the load fails.
        GlobalVariables.getPicasso(activity).load(item.imagen).placeholder(R.color.white).error(R.drawable.error_placeholder).into(holder.imagen);

        // The holder keeps its one TextWatcher so that the next bind can remove it.
        holder.et_cantidad.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                Log.d("Cart","after text changed2.");
                String cantidadStr = holder.et_cantidad.getText().toString();
                // An empty field counts as quantity 0. A last digit that takes the text past an int
                // is dropped again, and that edit reports the shorter quantity.
                if (cantidadStr.isEmpty()){
                    cantidadStr = "0";
                }
                int cantidad;
                try {
                    cantidad = Integer.parseInt(cantidadStr);
                } catch (NumberFormatException e) {
                    s.delete(s.length() - 1, s.length());
                    return;
                }
                Log.d("Cart","on change2: "+cantidad);
                // This position is the one captured at bind time; it is not read again from the
                // holder when the text changes.
                listener_delete.onItemCantidad(position,cantidad,holder.precio);
                Log.d("Cart","after on item cantidad");
            }
        });
        // Minus stops at 0 and only edits the text. The watcher then reports the lower quantity,
        // so "1" becomes "0" and the listener gets 0.
        holder.minus.setOnClickListener(v -> {

            String cantidadStr = holder.et_cantidad.getText().toString();

            if (cantidadStr.isEmpty()){
                cantidadStr = "0";
            }

            int cantidad = Integer.parseInt(cantidadStr);

            if (cantidad > 0){
                holder.et_cantidad.setText(String.valueOf(cantidad-1));
            }
        });
        holder.add.setOnClickListener(v -> {

            String cantidadStr = holder.et_cantidad.getText().toString();

            if (cantidadStr.isEmpty()){
                cantidadStr = "0";
            }

            int cantidad = Integer.parseInt(cantidadStr);

            int stock = item.stock;

            // The plus button stops at the lower of stock and 1000. With stock 4, a quantity of 3
            // becomes 4, and a further tap does nothing. Typing in the field is not held to this
            // limit.
            if (cantidad < 1000 && cantidad < stock){
                holder.et_cantidad.setText(String.valueOf(cantidad+1));

                // The setText above already sent cantidad+1 through the watcher; this call reports
                // the same quantity again.
                listener_delete.onItemCantidad(position,cantidad+1,holder.precio);
            }

        });
        // Passes the bound position only. The adapter removes nothing from the list and sends no
        // notification, so updating the list is left to the listener.
        holder.btn_delete.setOnClickListener(v -> listener_delete.OnClick(position));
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
    public static class CarritoViewHold extends RecyclerView.ViewHolder
    {
        TextView nombre,precio,sin_stock;
        EditText et_cantidad;
        ConstraintLayout cl_enabled_cantidad,cl_disabled_cantidad;
        ImageButton btn_delete;
        ImageFilterView imagen;
        CardView cv_producto;
        ImageView add,minus;
        /**
         * The watcher that onBindViewHolder last attached to et_cantidad; it is null until the
         * first bind.
         */
        TextWatcher watcher;

        public CarritoViewHold(@NonNull View itemView) {
            super(itemView);
            nombre = itemView.findViewById(R.id.tv_nombre_producto_carrito);
            precio = itemView.findViewById(R.id.tv_precio_producto_carrito);
            sin_stock = itemView.findViewById(R.id.tv_sin_stock_carrito);
            cv_producto = itemView.findViewById(R.id.cv_producto_carrito);
            cl_enabled_cantidad = itemView.findViewById(R.id.cl_enabled_cantidad_carrito);
            cl_disabled_cantidad = itemView.findViewById(R.id.cl_disabled_cantidad_carrito);
            et_cantidad = itemView.findViewById(R.id.et_cantidad_producto_carrito_item);
            imagen = itemView.findViewById(R.id.img_producto_carrito);
            add = itemView.findViewById(R.id.img_add_producto_carrito);
            minus = itemView.findViewById(R.id.img_minus_producto_carrito);
            btn_delete = itemView.findViewById(R.id.btn_delete_producto_carrito);
        }
    }

    /**
     * Row callbacks: OnClick for the delete button, and onItemCantidad for each quantity change,
     * together with the row's price view to update.
     */
    public interface OnClickListener {

        void OnClick(int position);

        void onItemCantidad(int position , int nuevo, TextView tv_total);

    }
    public interface OnItemClickListener {

        void onItemClick(int position);
    }

}
