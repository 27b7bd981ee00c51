/*
 * Shows categories as rows with a name and an icon, and reports row taps by position. Each bind
 * sets the text and loads the icon URL through the shared Picasso instance from GlobalVariables.
 * It also attaches a click listener that calls listener.onItemClick with the position the row was
 * bound for. The caller then looks the category up in its own list.
 */
package com.alvavan.ventas.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvavan.ventas.GlobalVariables;
import com.alvavan.ventas.R;
import com.alvavan.ventas.models.categoria_model;

import java.util.ArrayList;

public class adapter_categoria extends RecyclerView.Adapter<adapter_categoria.CategoriesViewHold> {

    /**
     * A null list shows no rows, because getItemCount then returns 0.
     */
    ArrayList<categoria_model> arrayList;
    Activity activity;
    final OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public adapter_categoria(ArrayList<categoria_model> arrayList, Activity activity, OnItemClickListener listener) {
        this.arrayList =  arrayList;
        this.activity = activity;
        this.listener = listener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoriesViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item,parent,false);
        CategoriesViewHold categoriesViewHold = new CategoriesViewHold(view);
        return categoriesViewHold;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriesViewHold holder, @SuppressLint("RecyclerView") final int position) {
        categoria_model item = arrayList.get(position);

        holder.nombre.setText(item.getNombreCategoria());

        // White fills the icon while it loads, and error_placeholder replaces it if the load
        // fails.
        GlobalVariables.getPicasso(activity).load(item.getIconoCategoria()).placeholder(R.color.white).error(R.drawable.error_placeholder).into(holder.icono);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the row is bound. It matches the list only until the
                // data changes without a new bind.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if(arrayList != null)
        {
            return arrayList.size();
        }
        else
        {
            return 0;
        }
    }

    public class CategoriesViewHold extends RecyclerView.ViewHolder {
        TextView nombre;
        ImageView icono;

        public CategoriesViewHold(@NonNull View itemView) {
            super(itemView);

            nombre = itemView.findViewById(R.id.tv_categoria_item);
            icono = itemView.findViewById(R.id.img_categoria_item);

        }
    }
}
