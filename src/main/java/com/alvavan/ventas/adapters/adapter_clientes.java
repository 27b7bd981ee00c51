/*
 * Lists clients as rows that show the establishment name and address, each with photo, map and
 * edit actions. Taps are reported by the row's bound position through three callbacks.
 * listener_foto handles the photo text and listener_mapa handles the map text. listener handles
 * both the edit text and the row itself, so editing and tapping a row reach the same handler. The
 * adapter only reports positions; it reads no other client fields and changes nothing in the list.
 */
package com.alvavan.ventas.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvavan.ventas.R;
import com.alvavan.ventas.models.clientes_model;

import java.util.ArrayList;

public class adapter_clientes extends RecyclerView.Adapter<adapter_clientes.ClientesViewHold>{
    /**
     * A null list shows no rows, because getItemCount then returns 0.
     */
    ArrayList<clientes_model> arrayList;
    final OnClickListener listener_mapa;
    final OnClickListener listener_foto;
    final OnItemClickListener listener;
    Activity activity;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    /**
     * Used by both the photo and the map action. Which one fired is known only from the instance
     * that was passed in for it.
     */
    public interface OnClickListener {

        void OnClick(int position);

    }
    /**
     * The two OnClickListener arguments come photo first, then map, which is the reverse of the
     * field order above.
     */
    public adapter_clientes(ArrayList<clientes_model> arrayList , Activity activity,OnItemClickListener listener,OnClickListener listener_foto,OnClickListener listener_mapa) {
        this.arrayList =  arrayList;

        this.activity = activity;

        this.listener = listener;

        this.listener_foto = listener_foto;

        this.listener_mapa = listener_mapa;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ClientesViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cliente_item,parent,false);
        ClientesViewHold clientesViewHold = new ClientesViewHold(view);

        return clientesViewHold;

    }

    @Override
    public void onBindViewHolder(@NonNull ClientesViewHold holder, @SuppressLint("RecyclerView") final int position)
    {

        // All four listeners are replaced on every bind, so a recycled row reports its new
        // position rather than its old one.
        clientes_model item = arrayList.get(position);

        holder.nombre.setText(item.getEstablecimientoCliente());
        holder.direccion.setText(item.getDireccionCliente());

        holder.tv_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener_foto.OnClick(position);
            }
        });

        holder.tv_mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener_mapa.OnClick(position);

            }
        });

        holder.tv_editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    public class ClientesViewHold extends RecyclerView.ViewHolder
    {
        TextView nombre, direccion, tv_editar, tv_foto, tv_mapa;

        public ClientesViewHold(@NonNull View itemView)
        {
            super(itemView);
            nombre = itemView.findViewById(R.id.tv_nombre_cliente_item);
            direccion = itemView.findViewById(R.id.tv_direccion_cliente_item);
            tv_foto = itemView.findViewById(R.id.tv_foto_cliente_item);
            tv_mapa = itemView.findViewById(R.id.tv_mapa_cliente_item);
            tv_editar = itemView.findViewById(R.id.tv_editar_cliente_item);
        }
    }
}
