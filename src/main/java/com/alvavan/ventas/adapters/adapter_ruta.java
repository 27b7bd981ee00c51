/*
 * Shows the stops of a route as cards from ruta_item, styling each card by its state string and
 * sending taps to four callbacks given to the constructor. State "1" means an order exists and
 * gives a green strip, the check icon and the view-order action. States "3" and "4" mark the card
 * red with the cross icon, and any other state leaves it gray; both keep the make-order action.
 * The photo and details actions always reach their own callbacks. A tap on the card itself picks
 * the view-order or make-order callback by the same state test, so it matches the action the card
 * shows.
 */
package com.alvavan.ventas.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvavan.ventas.R;
import com.alvavan.ventas.models.ruta_model;

import java.util.ArrayList;

public class adapter_ruta extends RecyclerView.Adapter<adapter_ruta.RutaViewHold> {

    ArrayList<ruta_model> arrayList;
    Activity activity;
    /**
     * Used for making an order, both from its text action and from taps on a card whose state is
     * not "1".
     */
    final adapter_ruta.OnItemClickListener listener;
    /**
     * The photo, details and view-order actions share the OnClickListener interface, and each has
     * its own instance so the adapter can tell them apart.
     */
    final adapter_ruta.OnClickListener listener_foto;
    final adapter_ruta.OnClickListener listener_detalles;
    final adapter_ruta.OnClickListener listener_ver_pedido;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    /**
     * This interface differs from OnItemClickListener only by name; its method is spelled OnClick
     * and also receives the bound position.
     */
    public interface OnClickListener {
        void OnClick(int position);
    }

    public adapter_ruta( ArrayList<ruta_model> arrayList, Activity activity, adapter_ruta.OnItemClickListener listener, adapter_ruta.OnClickListener listener_foto, adapter_ruta.OnClickListener listener_detalles, adapter_ruta.OnClickListener listener_ver_pedido) {//Constructor: Inicializar variables
        this.arrayList= arrayList;
        this.activity = activity;
        this.listener = listener;
        this.listener_foto = listener_foto;
        this.listener_detalles = listener_detalles;
        this.listener_ver_pedido = listener_ver_pedido;
        notifyDataSetChanged(); //Notificar que hay cambios en la lista de ruta.
    }

    @Override
    public adapter_ruta.RutaViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ruta_item,parent,false);//Layout (XML) de cada item:
        return new adapter_ruta.RutaViewHold(view);
    }

    @Override
    public void onBindViewHolder(adapter_ruta.RutaViewHold holder, int position) {
        ruta_model item = arrayList.get(position);

        holder.nombre.setText(item.getNombreRuta());
        holder.direccion.setText(item.getDireccionRuta());

        //Determinar el color de acuerdo al estado del cliente
        if(item.getEstadoRuta().equals("1")){//ESTADO: Ya se tiene un pedido hecho:
            // The state is compared as text and equals is called on it, so it must not be null;
            // "1" matches, but " 1" or "01" do not and fall to the gray branch.
            holder.line.setBackgroundColor(activity.getResources().getColor(R.color.green));
            holder.img_check.setVisibility(View.VISIBLE);
            holder.img_no.setVisibility(View.INVISIBLE);
            holder.cv_tienda.setCardBackgroundColor(activity.getResources().getColor(R.color.primary_light));
            // Only one of the two order actions is visible at a time; GONE removes the other from
            // the layout instead of leaving a blank space.
            holder.tv_ver_pedido.setVisibility(View.VISIBLE);
            holder.tv_hacer_pedido.setVisibility(View.GONE);
        }else if( item.getEstadoRuta().equals("4") || item.getEstadoRuta().equals("3") ){//ESTADO 3 o 4: se marca en rojo
            // States "3" and "4" share one look, and both still offer making an order.
            holder.line.setBackgroundColor(activity.getResources().getColor(R.color.eliminar_red));
            holder.img_check.setVisibility(View.INVISIBLE);
            holder.img_no.setVisibility(View.VISIBLE);
            holder.cv_tienda.setCardBackgroundColor(activity.getResources().getColor(R.color.red2));
            holder.tv_hacer_pedido.setVisibility(View.VISIBLE);
            holder.tv_ver_pedido.setVisibility(View.GONE);
        }
        else{//ESTADO: No se ha hecho un pedido.
            // Every state other than "1", "3" and "4" lands here; like the other branches, it sets
            // all six views so that a reused card does not keep an earlier stop's look.
            holder.line.setBackgroundColor(activity.getResources().getColor(R.color.gray3));
            holder.img_check.setVisibility(View.INVISIBLE);
            holder.img_no.setVisibility(View.INVISIBLE);
            holder.cv_tienda.setCardBackgroundColor(activity.getResources().getColor(R.color.gray_light));
            holder.tv_hacer_pedido.setVisibility(View.VISIBLE);
            holder.tv_ver_pedido.setVisibility(View.GONE);
        }

        //CLICK TV_FOTO
        holder.tv_foto.setOnClickListener(new View.OnClickListener() {//setOnClickListener con: 1 interfaz
            @Override
            public void onClick(View view) {
                // Forwards the position captured when the card was bound.
                listener_foto.OnClick(position);
            }
        });

        //CLICK TV_DETALLES
        holder.tv_detalles.setOnClickListener(new View.OnClickListener() {//setOnClickListener con: 1 interfaz
            @Override
            public void onClick(View view) {
                listener_detalles.OnClick(position);
            }
        });

        //CLICK TV_HACER PEDIDO
        holder.tv_hacer_pedido.setOnClickListener(new View.OnClickListener() {//setOnClickListener con: 1 interfaz
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });

        //CLICK TV_VER PEDIDO
        holder.tv_ver_pedido.setOnClickListener(new View.OnClickListener() {//setOnClickListener con: 1 interfaz
            @Override
            public void onClick(View view) {
                listener_ver_pedido.OnClick(position);
            }
        });

        //CLICK CV_RUTA
        holder.cv_tienda.setOnClickListener(new View.OnClickListener() {//setOnClickListener con: 1 interfaz
            @Override
            public void onClick(View view) {

                // The state is read again when the card is tapped, so the card opens the order
                // view only for state "1" and starts a new order for every other state, including
                // the red "3" and "4".
                if(item.getEstadoRuta().equals("1") ){//ESTADO: Ya se tiene un pedido hecho:
                    listener_ver_pedido.OnClick(position);
                }else{
                    listener.onItemClick(position);
                }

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
    public class RutaViewHold extends RecyclerView.ViewHolder {

        TextView nombre;
        TextView direccion;
        CardView cv_tienda;
        TextView tv_foto;
        TextView tv_detalles;
        TextView tv_hacer_pedido;
        TextView tv_ver_pedido;
        View line;
        ImageView img_check;
        ImageView img_no;

        /**
         * The view with id view2 is the coloured strip held in line; the other lookups match the
         * texts and icons that the bind sets.
         */
        public RutaViewHold(View itemView) {
            super(itemView);
            nombre = itemView.findViewById(R.id.tv_nombre_ruta_item);
            direccion = itemView.findViewById(R.id.tv_direccion_ruta_item);
            cv_tienda = itemView.findViewById(R.id.cv_ruta_item);
            tv_foto = itemView.findViewById(R.id.tv_foto_ruta_item);
            tv_detalles = itemView.findViewById(R.id.tv_detalles_ruta_item);
            tv_hacer_pedido = itemView.findViewById(R.id.tv_hacer_pedido_item);
            line = itemView.findViewById(R.id.view2);
            img_check = itemView.findViewById(R.id.img_check_ruta_item);
            img_no = itemView.findViewById(R.id.img_no_ruta_item);
            tv_ver_pedido = itemView.findViewById(R.id.tv_ver_pedido_item);
        }
    }
}
