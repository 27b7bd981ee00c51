/*
 * Describes one route entry that combines a place (name, address, photo), its estado, the
 * customer's identification, contact and payment details, coordinates and a linked pedidoId. Each
 * value is assigned once in the constructor and exposed through its own getter. Unlike
 * clientes_model, latitude and longitude are kept as strings here, so a caller that needs numbers
 * must parse them.
 */
package com.alvavan.ventas.models;

public class ruta_model {

   //declaracion de atributos
    String nombre;
    String direccion;
    String estado;
    String foto;
    String cliente;
    String cedula_ruc;
    String contacto;
    String telefono;
    String email;
    String metodo_pago;
    String factura;
    String nota_adicional;
    String id;
    /**
     * Coordinates as text with no validation, so Double.parseDouble on an empty or non-numeric
     * value throws NumberFormatException.
     */
    String lat;
    String lng;
    String pedidoId;
    //constructor de la clase ruta_model
    public ruta_model(String id, String nombre, String direccion, String estado, String foto, String cliente, String cedula_ruc, String contacto, String telefono, String email, String metodo_pago, String factura, String nota_adicional, String lat, String lng, String pedidoId) {
        // All sixteen parameters are strings, with id first and pedidoId last, so a misordered
        // argument still compiles and silently ends up in the wrong field.
        this.nombre = nombre;
        this.id = id;
        this.direccion = direccion;
        this.estado = estado;
        this.foto = foto;
        this.cliente = cliente;
        this.cedula_ruc = cedula_ruc;
        this.contacto = contacto;
        this.telefono = telefono;
        this.email = email;
        this.metodo_pago = metodo_pago;
        this.factura = factura;
        this.nota_adicional = nota_adicional;
        this.lat = lat;
        this.lng = lng;
        this.pedidoId = pedidoId;
    }
    //metodos getter para obtener los atributos de la clase ruta_model
    public String getIdRuta() {
        return id;
    }
    public String getNombreRuta() {
        return nombre;
    }
    public String getDireccionRuta() {
        return direccion;
    }
    public String getEstadoRuta() {
        return estado;
    }
    public String getFotoRuta() {
        return foto;
    }
    public String getClienteRuta() {
        return cliente;
    }
    public String getCedula_rucRuta() {
        return cedula_ruc;
    }
    public String getContactoRuta() {
        return contacto;
    }
    public String getTelefonoRuta() {
        return telefono;
    }
    public String getEmailRuta() {
        return email;
    }
    public String getMetodo_pagoRuta() {
        return metodo_pago;
    }
    public String getFacturaRuta() {
        return factura;
    }
    public String getNota_adicionalRuta() {
        return nota_adicional;
    }
    public String getLatRuta() {
        return lat;
    }
    public String getLngRuta() {
        return lng;
    }
    public String getPedidoIdRuta() {
        return pedidoId;
    }
}
