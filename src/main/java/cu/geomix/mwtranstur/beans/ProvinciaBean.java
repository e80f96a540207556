/*
 * Holds five string fields (id, nombre, abreviatura, eslogan, color) with chainable setters, a
 * short text form and an emptiness test that looks at id alone.
 */
package cu.geomix.mwtranstur.beans;

import java.io.Serializable;

public class ProvinciaBean implements Serializable
{
    private String id;
    private String nombre;
    private String abreviatura;
    private String eslogan;
    private String color;

    /**
     * Sets every field to an empty string, so an instance built this way reports isEmpty() as
     * true.
     */
    public ProvinciaBean () {
        this("", "", "", "","");
    }

    public ProvinciaBean(String id, String nombre, String abreviatura, String eslogan, String color){
        this.id = id;
        this.nombre = nombre;
        this.abreviatura = abreviatura;
        this.eslogan = eslogan;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public ProvinciaBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getNombre() {
        return nombre;
    }

    public ProvinciaBean setNombre(String nombre) {
        this.nombre = nombre;
        return this;
    }

    public String getAbreviatura() {
        return abreviatura;
    }

    public ProvinciaBean setAbreviatura(String abreviatura) {
        this.abreviatura = abreviatura;
        return this;
    }

    public String getEslogan() {
        return eslogan;
    }

    public ProvinciaBean setEslogan(String eslogan) {
        this.eslogan = eslogan;
        return this;
    }

    public String getColor() {
        return color;
    }

    public ProvinciaBean setColor(String color) {
        this.color = color;
        return this;
    }

    @Override
    public String toString() {
        // Only nombre and abreviatura appear; id, eslogan and color are left out.
        return String.format("Provincia: %s - %s", nombre, abreviatura);
    }

    /**
     * Checks only id, so other filled fields do not make the instance non-empty, and a null id
     * makes this call throw.
     */
    public boolean isEmpty() {
       return id.isEmpty();
    }

}
