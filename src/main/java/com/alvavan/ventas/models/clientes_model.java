/*
 * Holds one customer's record: identity document and its type, establishment, contact and billing
 * details, a photo reference and a map position. Each value is set once through the constructor
 * and read back through its own getter. Only the coordinates are stored as numbers and every other
 * field is a string. The fields carry no access modifier, so other classes in this package can
 * read or change them directly without going through the getters.
 */
package com.alvavan.ventas.models;

public class clientes_model {
    //atributos de la clase clientes_model (datos del cliente)
    String id;
    String nombres;
    String apellidos;
    String identificacion;
    String tipo_identificacion;
    String establecimiento;
    String foto;
    String email;
    String direccion;
    String ciudad;
    String contacto;
    String telefono;
    String metodo_pago;
    String factura;
    String nota_adicional;
    /**
     * Primitive doubles, so a position can never be null; the caller must always supply a number.
     */
    double latitud;
    double longitud;

    /**
     * Arguments are positional and all but the last two are strings, so swapping two adjacent
     * string arguments still compiles; the order must match the field list, ending with latitud
     * then longitud.
     */
    public clientes_model(String id, String nombres, String apellidos, String identificacion, String tipo_identificacion, String establecimiento, String foto, String email, String direccion, String ciudad, String contacto, String telefono, String metodo_pago, String factura, String nota_adicional, double latitud, double longitud) { //constructor de la clase donde se inicializan los atributos
        this.id = id;
        this.nombres = nombres;
        this.apellidos = apellidos;
        this.identificacion = identificacion;
        this.tipo_identificacion = tipo_identificacion;
        this.establecimiento = establecimiento;
        this.foto = foto;
        this.email = email;
        this.direccion = direccion;
        this.ciudad = ciudad;
        this.contacto = contacto;
        this.telefono = telefono;
        this.metodo_pago = metodo_pago;
        this.factura = factura;
        this.nota_adicional = nota_adicional;
        this.latitud = latitud;
        this.longitud = longitud;
    }
    //metodos getter para obtener los atributos de la clase clientes_model
    public String getIdCliente() {
        return id;
    }
    public String getNombresCliente() {
        return nombres;
    }
    public String getApellidosCliente() {
        return apellidos;
    }
    public String getIdentificacionCliente() {
        return identificacion;
    }
    public String getTipo_identificacionCliente() {
        return tipo_identificacion;
    }
    public String getEstablecimientoCliente() {
        return establecimiento;
    }
    public String getFotoCliente() {
        return foto;
    }
    public String getEmailCliente() {
        return email;
    }
    public String getDireccionCliente() {
        return direccion;
    }
    public String getCiudadCliente() {
        return ciudad;
    }
    public String getContactoCliente() {
        return contacto;
    }
    public String getTelefonoCliente() {
        return telefono;
    }
    public String getMetodo_pagoCliente() {
        return metodo_pago;
    }
    public String getFacturaCliente() {
        return factura;
    }
    public String getNota_adicionalCliente() {
        return nota_adicional;
    }
    public double getLatitudCliente() {
        return latitud;
    }
    public double getLongitudCliente() {
        return longitud;
    }
}
