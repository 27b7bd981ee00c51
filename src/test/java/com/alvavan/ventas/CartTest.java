/*
 * Unit tests of Cart: cent rounding of the total, adding, changing and removing products by
 * quantity, and subtotals grouped by product line.
 */
package com.alvavan.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvavan.ventas.models.Cart;
import com.alvavan.ventas.models.productos_add_model;

import org.junit.Test;

import java.util.List;

public class CartTest {
    /**
     * Builds a product in which only id, price, line and line colour vary.
     */
    static productos_add_model p(String id, String precio, String linea, String color) {
        return new productos_add_model(id, "P" + id, "", "50", "", precio, "Bebidas", linea, color);
    }

    @Test
    public void totalRedondeaMitadHaciaArribaEnCentavos() {
        Cart c = new Cart();
        // 3 × 1.335 = 4.005, expected as 4.01: the half cent rounds up.
        c.updateCantidad(p("1", "1.335", "", ""), 3);
        assertEquals(4.01, c.getTotal(), 0);
        // A quantity of 0 removes the product, so the total becomes 3 × 1.10 + 3 × 0.80 = 5.70.
        c.updateCantidad(p("1", "1.335", "", ""), 0);
        c.updateCantidad(p("2", "1.10", "", ""), 3);
        c.updateCantidad(p("3", "0.80", "", ""), 3);
        assertEquals(5.70, c.getTotal(), 0);
    }

    @Test
    public void actualizaYQuitaPorCantidad() {
        Cart c = new Cart();
        productos_add_model gaseosa = p("102", "1.10", "Andina", "#1E88E5");
        // updateCantidad returns the line total as two-decimal text and replaces the quantity
        // rather than adding to it: 3, then 5, leaves one item of 5.
        assertEquals("3.30", c.updateCantidad(gaseosa, 3));
        assertEquals("5.50", c.updateCantidad(gaseosa, 5));
        assertEquals(1, c.items.size());
        assertEquals(5, c.getItem("102").cantidad);
        assertEquals(5.5, c.getItem("102").total, 1e-9);
        c.updateCantidad(p("101", "0.45", "Andina", "#1E88E5"), 2);
        assertEquals(7, c.getTotalCantidad());
        // Removing returns null; a 0 for a product already absent is expected to return its unit
        // price and leave the cart unchanged.
        assertNull(c.updateCantidad(gaseosa, 0));
        assertNull(c.getItem("102"));
        assertEquals("1.10", c.updateCantidad(gaseosa, 0));
        assertEquals(1, c.items.size());
    }

    @Test
    public void subtotalesPorLineaEnOrdenDeLlegada() {
        Cart c = new Cart();
        c.updateCantidad(p("103", "1.75", "Sol", "#FB8C00"), 2);
        c.updateCantidad(p("101", "0.45", "Andina", "#1E88E5"), 3);
        // Sol keeps the colour of its first product, #FB8C00, not #000000: 2 × 1.75 + 1.20 = 4.70.
        c.updateCantidad(p("105", "1.20", "Sol", "#000000"), 1);
        // A product without a line is grouped under "Sin línea" with #999999, after the lines that
        // arrived first.
        c.updateCantidad(p("200", "2.00", "", ""), 1);
        List<Cart.LineaSubtotal> l = c.getSubtotalesPorLinea();
        assertEquals(3, l.size());
        assertEquals("Sol", l.get(0).nombre);
        assertEquals("#FB8C00", l.get(0).color);
        assertEquals(4.70, l.get(0).subtotal, 1e-9);
        assertEquals("Andina", l.get(1).nombre);
        assertEquals(1.35, l.get(1).subtotal, 1e-9);
        assertEquals("Sin línea", l.get(2).nombre);
        assertEquals("#999999", l.get(2).color);
    }
}
