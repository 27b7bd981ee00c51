/*
 * Holds one product line of an order for display, with quantity, unit price and line total all
 * kept as strings exactly as passed in. Nothing here computes total or checks it against precio
 * and cantidad, so callers must supply values that agree; the line name and hex color mirror those
 * of productos_add_model.
 */
package com.alvavan.ventas.models;

public class productos_pedido {

    String nombre;
    String descripcion;
    String cantidad;
    String imagen;
    String precio;
    String total;
    String categoria;
    String id;
    String lineaNombre;   // nombre de la línea del producto
    String lineaColor;    // color hex de la línea

    /**
     * Argument order differs from the field order and from productos_add_model: id comes first,
     * and total sits between precio and categoria.
     */
    public productos_pedido(String id, String nombre, String descripcion, String cantidad, String imagen, String precio, String total, String categoria, String lineaNombre, String lineaColor) {
        this.nombre = nombre;
        this.id = id;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.imagen = imagen;
        this.precio = precio;
        this.total = total;
        this.categoria = categoria;
        this.lineaNombre = lineaNombre;
        this.lineaColor = lineaColor;
    }

    public String getId() { return id; }
    public String getNombre() { return nombre; }
    public String getDescripcion() { return descripcion; }
    public String getCantidad() { return cantidad; }
    public String getImagen() { return imagen; }
    public String getPrecio() { return precio; }
    public String getTotal() { return total; }
    public String getCategoria() { return categoria; }
    public String getLineaNombre() { return lineaNombre; }
    public String getLineaColor() { return lineaColor; }
}
