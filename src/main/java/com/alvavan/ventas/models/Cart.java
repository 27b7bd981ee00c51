/*
 * Keeps a shopping cart as an ordered list of line items and derives its totals from that list.
 * updateCantidad adds, changes or removes items, copying product data from a productos_add_model
 * whose price and stock arrive as strings and are parsed into numbers. getTotal, getTotalCantidad
 * and getSubtotalesPorLinea each rescan the list on every call, so they reflect whatever items
 * holds at that moment, including direct edits to this public list.
 */
package com.alvavan.ventas.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class Cart {
    /**
     * Kept in insertion order: updateCantidad appends new products at the end, so the order in
     * which products were first added is the order the per-line grouping sees.
     */
    public ArrayList<CartItem> items = new ArrayList<>();

    // Retorna el total redondeado a 2 decimales
    public double getTotal() {
        double total = 0.0;
        for (int i = 0; i < items.size(); i++) {
            // Uses precio times cantidad rather than the stored total field, so the sum does not
            // depend on total being refreshed; an empty cart gives 0.0.
            total += items.get(i).precio * items.get(i).cantidad;
        }
        // Rounds half up to cents, e.g. 3 items at 1.335 give 4.005 (400.5 cents), so 4.01.
        return Math.round(total * 100.0) / 100.0;
    }

    /**
     * Linear scan with no early exit, so if two items share an id the last one wins; returns null
     * when no item matches.
     */
    public CartItem getItem(String productoId) {
        CartItem item = null;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(productoId)) item = items.get(i);
        }
        return item;
    }

    // Agrega, actualiza o quita. Retorna el subtotal del item tras el cambio.
    public String updateCantidad(productos_add_model producto, int cantidad) {
        CartItem item = null;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(producto.id)) item = items.get(i);
        }

        // Zero quantity means removal: an existing item is dropped and null is returned, which
        // callers can tell apart from the unit-price string returned when the product was not in
        // the cart.
        if (cantidad == 0) {
            if (item != null) {
                items.remove(item);
                return null;
            }
            // Sin item en el carrito: retorna el precio unitario
            return producto.precio;
        } else {
            double subtotal;
            if (item != null) {
                // An existing item keeps the price and stock it was created with; only quantity
                // and total change, e.g. stored precio 2.5 with cantidad 4 gives total 10.0.
                item.cantidad = cantidad;
                item.total = item.precio * cantidad;
                subtotal = item.total;
            } else {
                // Price and stock strings are parsed here, and Double.parseDouble accepts only a
                // dot separator, so text such as "1,25" throws NumberFormatException before
                // anything is added.
                subtotal = Double.parseDouble(producto.precio) * cantidad;
                items.add(new CartItem(
                    producto.id,
                    producto.nombre,
                    producto.imagen,
                    producto.descripcion,
                    producto.categoria,
                    cantidad,
                    Integer.parseInt(producto.stock),
                    Double.parseDouble(producto.precio),
                    producto.getLineaNombre(),
                    producto.getLineaColor()
                ));
            }
            // Formatted with the default locale, so the decimal separator can be a comma, e.g.
            // 3.75 becomes "3,75" under a Spanish locale.
            return String.format(Locale.getDefault(), "%.2f", subtotal);
        }
    }

    public int getTotalCantidad() {
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += items.get(i).cantidad;
        }
        return total;
    }

    // Clase para agrupar subtotales por línea
    public static class LineaSubtotal {
        public String nombre;
        public String color;
        public double subtotal;

        public LineaSubtotal(String nombre, String color, double subtotal) {
            this.nombre = nombre;
            this.color = color;
            this.subtotal = subtotal;
        }
    }

    // Retorna subtotales agrupados por línea
    public ArrayList<LineaSubtotal> getSubtotalesPorLinea() {
        LinkedHashMap<String, LineaSubtotal> grupos = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            CartItem item = items.get(i);
            // Items with a null or empty line name share one group keyed "Sin línea"; each group
            // keeps the color of the first item that created it.
            String clave = (item.lineaNombre != null && !item.lineaNombre.isEmpty()) ? item.lineaNombre : "Sin línea";
            String color = (item.lineaColor != null && !item.lineaColor.isEmpty()) ? item.lineaColor : "#999999";
            if (grupos.containsKey(clave)) {
                grupos.get(clave).subtotal += item.precio * item.cantidad;
            } else {
                grupos.put(clave, new LineaSubtotal(clave, color, item.precio * item.cantidad));
            }
        }
        return new ArrayList<>(grupos.values());
    }

    public static class CartItem {
        public String id;
        public String nombre;
        public String imagen;
        public String descripcion;
        public String categoria;
        public int cantidad;
        public int stock;
        public double precio;
        public double total;
        public String lineaNombre;
        public String lineaColor;

        public CartItem(String id, String nombre, String imagen, String descripcion,
                        String categoria, int cantidad, int stock, double precio,
                        String lineaNombre, String lineaColor) {
            this.id = id;
            this.nombre = nombre;
            this.imagen = imagen;
            this.descripcion = descripcion;
            this.categoria = categoria;
            this.cantidad = cantidad;
            this.stock = stock;
            this.precio = precio;
            // Initial line total; updateCantidad keeps it in step, but getTotal and
            // getSubtotalesPorLinea recompute from precio and cantidad instead.
            this.total = cantidad * precio;
            this.lineaNombre = lineaNombre;
            this.lineaColor = lineaColor;
        }
    }
}
