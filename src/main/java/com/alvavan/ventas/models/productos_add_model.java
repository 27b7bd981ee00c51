/*
 * Carries a product offered for sale, with every value, price and stock included, held as a
 * string. Cart.updateCantidad reads these fields directly and parses precio and stock into numbers
 * when the product is first added, so both must hold numeric text with a dot separator.
 */
package com.alvavan.ventas.models;

public class productos_add_model {

    String nombre;
    String descripcion;
    String stock;
    String imagen;
    /**
     * Cart returns this text unchanged when a zero quantity is requested for a product that is not
     * in the cart.
     */
    String precio;
    String categoria;
    String id;
    String lineaNombre;   // nombre de la línea del producto
    String lineaColor;    // color hex de la línea

    // Constructor con línea
    public productos_add_model(String id, String nombre, String descripcion, String stock, String imagen, String precio, String categoria, String lineaNombre, String lineaColor) {
        this.nombre = nombre;
        this.id = id;
        this.descripcion = descripcion;
        this.stock = stock;
        this.imagen = imagen;
        this.precio = precio;
        this.categoria = categoria;
        this.lineaNombre = lineaNombre;
        this.lineaColor = lineaColor;
    }

    public String getIdProducto_add() {
        return id;
    }
    public String getNombreProducto_add() {
        return nombre;
    }
    public String getDescripcionProducto_add() {
        return descripcion;
    }
    public String getStockProducto_add() {
        return stock;
    }
    public String getImagenProducto_add() {
        return imagen;
    }
    public String getPrecioProducto_add() {
        return precio;
    }
    public String getCategoriaProducto_add() { return categoria; }
    public String getLineaNombre() { return lineaNombre; }
    public String getLineaColor() { return lineaColor; }
}
