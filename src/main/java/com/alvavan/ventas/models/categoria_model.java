package com.alvavan.ventas.models;

/**
 * Category entry with id, icon and name, all kept as given.
 */
public class categoria_model {

    String nombre; //representa el nombre de la categoria
    String id; //representa el id de la categoria
    String icono; //representa el icono de la categoria

    /**
     * The argument order is id, icono, nombre, which differs from the field order.
     */
    public categoria_model(String id, String icono, String nombre) { //constructor de la clase
        this.nombre = nombre;
        this.id = id;
        this.icono = icono;
    }

    //metodos getter para obtener los datos de la categoria
    public String getIdCategoria() { //obtiene el id de la categoria
        return id;
    }

    public String getNombreCategoria() { //obtiene el nombre de la categoria
        return nombre;
    }
    public String getIconoCategoria() { //obtiene el icono de la categoria
        return icono;
    }

}
