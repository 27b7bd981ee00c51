/*
 * Binds products to order-entry cards from producto_pedido_item, where each card adds a quantity
 * field to the same stock-based styling and line badge used by the catalogue cards. The field
 * starts from the entry in the shared GlobalVariables.cart for the product's id. Every later
 * change, typed or made with the plus and minus icons, passes through one TextWatcher, which
 * reports the parsed quantity and the card's price view to onItemCantidad. The icons only rewrite
 * the field text, so the watcher is the single path to the listener. Taps on the card forward the
 * position to onItemClick.
 */
package com.alvavan.ventas.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alvavan.ventas.GlobalVariables;
import com.alvavan.ventas.R;
import com.alvavan.ventas.models.Cart;
import com.alvavan.ventas.models.productos_add_model;

import java.util.ArrayList;
import java.util.Locale;

public class adapter_productos_add extends RecyclerView.Adapter<adapter_productos_add.ProductosAddViewHold>{

    ArrayList<productos_add_model> arrayList;
    Activity activity;
    final OnItemClickListener listener;

    /**
     * onItemCantidad gets the row position, the quantity now in the field (0 when the field is
     * empty) and the card's price TextView, so the caller can update the cart and the shown price
     * together.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemCantidad( int position, int cantidad, TextView tv_precio );
    }

    public adapter_productos_add(ArrayList<productos_add_model> arrayList, Activity activity, OnItemClickListener listener) {//Constructor: Inicializar variables
        this.arrayList= arrayList;
        this.activity = activity;
        this.listener = listener;
        notifyDataSetChanged(); //Notificar que hay cambios en la lista de productos.
    }

    @Override
    public ProductosAddViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.producto_pedido_item,parent,false);//Layout (XML) de cada item:
        return new ProductosAddViewHold(view);
    }

    @Override
    public void onBindViewHolder(ProductosAddViewHold holder, int position) {
        productos_add_model item = arrayList.get(position);

        //EVITAR QUE EL VIEWHOLDER SE RECICLE:
        holder.setIsRecyclable(false);

        // Stock arrives as a string; text that is not a plain integer makes parseInt throw and
        // ends the bind here.
        int stock = Integer.parseInt(item.getStockProducto_add());

        if(stock > 5){//MOSTRAR valores normales (con imagen colorida y la tarjeta normal) CUANDO EL STOCK DEL PRODUCTO ES MAYOR A 5:
            // Above 5 the enabled quantity block is shown and the stock label is hidden.
            holder.cl_enabled_cantidad.setVisibility(View.VISIBLE);
            holder.cl_disabled_cantidad.setVisibility(View.INVISIBLE);
            holder.sin_stock.setVisibility(View.GONE);
            holder.sin_stock.setBackgroundColor(activity.getResources().getColor(R.color.gray_transparent));
            holder.cv_producto.setCardBackgroundColor(activity.getResources().getColor(R.color.primary_light));
            holder.imagen.setSaturation(1);
        }else if(stock == 0 ){//VISTA (imagen en gris y tarjeta sin color) CUANDO EL STOCK DEL PRODUCTO SEA 0:
            // At zero stock the disabled quantity block takes the place of the enabled one, and
            // the image and card turn gray.
            holder.cl_enabled_cantidad.setVisibility(View.INVISIBLE);
            holder.cl_disabled_cantidad.setVisibility(View.VISIBLE);
            holder.sin_stock.setVisibility(View.VISIBLE);
            holder.sin_stock.setBackgroundColor(activity.getResources().getColor(R.color.gray_transparent));
            holder.imagen.setSaturation(0);
            holder.cv_producto.setCardBackgroundColor(activity.getResources().getColor(R.color.gray_light));
        }
        else{//MOSTRAR el stock restante CUANDO EL STOCK DEL PRODUCTO SEA MENOR O IGUAL A 5 PERO MAYOR A 0:
            // From 1 to 5, and for any negative value, the quantity block stays enabled and the
            // label shows the remaining stock text.
            holder.imagen.setSaturation(1);
            holder.cl_enabled_cantidad.setVisibility(View.VISIBLE);
            holder.cl_disabled_cantidad.setVisibility(View.INVISIBLE);
            holder.sin_stock.setVisibility(View.VISIBLE);
            holder.sin_stock.setBackgroundColor(activity.getResources().getColor(R.color.primary_transparent));
            holder.sin_stock.setText(item.getStockProducto_add());
            holder.cv_producto.setCardBackgroundColor(activity.getResources().getColor(R.color.primary_light));
        }

        // Configurar el label de línea con badge visual
        String lineaNombre = item.getLineaNombre();
        String lineaColor = item.getLineaColor();

        // The badge rule is the same as on the catalogue cards: a name is needed to show it, and a
        // colour that cannot be parsed falls back to gray.
        if (lineaNombre != null && !lineaNombre.isEmpty()) {
            holder.linea.setVisibility(View.VISIBLE);
            holder.linea.setText(lineaNombre);

            // Crear un fondo redondeado con el color hex de la línea
            try {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor(lineaColor));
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
        Log.d("ERROR PRODUCTOS", "error: "+item.getNombreProducto_add());
        holder.descripcion.setText(item.getDescripcionProducto_add());
        holder.precio.setText(item.getPrecioProducto_add());

        //INICIALIZAR CANTIDAD Y PRECIO POR CADA ELEMENTO DEL RECYCLERVIEW:
        Cart.CartItem cartItem = GlobalVariables.cart.getItem(item.getIdProducto_add() );
        if ( cartItem != null ){
            // The field is filled before the TextWatcher is attached below, so restoring the
            // stored quantity does not call onItemCantidad on this bind.
            holder.et_cantidad.setText( String.valueOf( cartItem.cantidad ) );
            // The stored total replaces the unit price; a total of 37.5 shows as "37.50", or as
            // "37,50" under a locale that uses a decimal comma.
            holder.precio.setText(String.format(Locale.getDefault(), "%.2f", cartItem.total));
        }else {
            // With no cart entry the field is left empty, and the watcher and both icons read an
            // empty field as 0.
            holder.et_cantidad.setText("");
        }

        GlobalVariables.getPicasso( activity ).load( item.getImagenProducto_add() ).placeholder( R.color.white ).error( R.drawable.error_placeholder ).into( holder.imagen );

        // A new watcher is added on each bind and captures this item, position and holder; the
        // holder was marked not recyclable above so that these captured references stay with this
        // product's card.
        holder.et_cantidad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged( Editable s ) {

                Log.d( "Cart", "after text changed." );
                String cant_str = holder.et_cantidad.getText().toString();

                // Clearing the field counts as quantity 0, so deleting all digits reports 0 to the
                // listener.
                if ( cant_str.isEmpty() )
                    cant_str = "0";

                // Typed input is not bounded by the 1000 and stock limits of the + button, but a
                // last digit that takes the text past an int is dropped again, and that edit
                // reports the shorter quantity.
                int cant;
                try {
                    cant = Integer.parseInt( cant_str );
                } catch ( NumberFormatException e ) {
                    // Deleting the last character edits the text again and re-enters this method;
                    // for example, "2147483647" followed by a typed "9" fails to parse and is cut
                    // back to "2147483647", which is then reported, while the return keeps the
                    // failed value from reaching the listener.
                    s.delete( s.length() - 1, s.length() );
                    return;
                }
                Log.d( "Cart", "on change: " + cant);

                // holder.precio is passed so the caller can write the new line total into this
                // card's price view.
                listener.onItemCantidad( position, cant, holder.precio );
            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                String cant_str = holder.et_cantidad.getText().toString();

                if ( cant_str.isEmpty() )
                    cant_str = "0";

                // Minus stops at 0; otherwise it rewrites the text, which fires the watcher and
                // reports the new quantity.
                int cant = Integer.parseInt( cant_str );

                if( cant > 0 ){
                    holder.et_cantidad.setText(String.valueOf(cant - 1));
                }
            }
        });

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                String cant_str = holder.et_cantidad.getText().toString();

                if ( cant_str.isEmpty() )
                    cant_str = "0";

                int cant = Integer.parseInt( cant_str );
                // The stock is parsed again from the same item when the icon is tapped.
                int stock = Integer.parseInt( item.getStockProducto_add() );

                // Plus stops at the smaller of 1000 and the stock: with stock 3 the field goes 0,
                // 1, 2, 3 and further taps do nothing, while with stock 5000 it stops at 1000.
                if( cant < 1000 && cant < stock ){
                    holder.et_cantidad.setText(String.valueOf(cant + 1));
                }
            }
        });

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
    public class ProductosAddViewHold extends RecyclerView.ViewHolder {
        EditText et_cantidad;
        TextView nombre;
        TextView descripcion;
        TextView precio;
        TextView sin_stock;
        TextView linea;
        ImageView add;
        ImageView minus;
        ImageFilterView imagen;
        CardView cv_producto;
        ConstraintLayout cl_enabled_cantidad;
        ConstraintLayout cl_disabled_cantidad;

        /**
         * All child views are looked up once, including the two quantity blocks whose visibility
         * is swapped according to stock.
         */
        public ProductosAddViewHold(View itemView) {
            super(itemView);
            nombre = itemView.findViewById(R.id.tv_nombre_producto_pedido_item);
            descripcion = itemView.findViewById(R.id.tv_descripcion_producto_pedido_item);
            precio = itemView.findViewById(R.id.tv_precio_producto_pedido_item);
            sin_stock = itemView.findViewById(R.id.tv_sin_stock);
            linea = itemView.findViewById(R.id.tv_linea_producto_pedido_item);
            cv_producto = itemView.findViewById(R.id.cv_producto_pedido);
            cl_enabled_cantidad = itemView.findViewById(R.id.cl_enabled_cantidad);
            cl_disabled_cantidad = itemView.findViewById(R.id.cl_disabled_cantidad);
            et_cantidad = itemView.findViewById(R.id.et_cantidad_producto_pedido_item);
            imagen = itemView.findViewById(R.id.img_producto_pedido_item);
            add = itemView.findViewById(R.id.img_add_producto_pedido_item);
            minus = itemView.findViewById(R.id.img_minus_producto_pedido_item);
        }
    }
}
