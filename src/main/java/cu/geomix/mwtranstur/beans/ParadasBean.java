/*
 * Holds one stop's id, name, code and address, with its coordinates kept as text. hasPosition and
 * getPoint hand those texts to a new TerminalBean, so stops follow the same coordinate rules as
 * terminals. The setters return the instance, so calls can be chained, for example new
 * ParadasBean().setLat(a).setLon(b).getPoint().
 */
package cu.geomix.mwtranstur.beans;

import java.io.Serializable;

import org.oscim.core.GeoPoint;

/**
 * Stop record with the coordinate rules of TerminalBean.
 */
public class ParadasBean implements Serializable
{
    private int id;
    private String nombre;
    private String codigo;
    private String direccion;
    private String lat;
    private String lon;

    /**
     * id -1 and empty texts mark an instance that was built without data.
     */
    public ParadasBean() {
        this(-1, "", "", "", "", "");
    }

    public ParadasBean(int id, String nombre, String codigo, String direccion, String lat, String lon) {
        this.id = id;
        this.nombre = nombre;
        this.codigo = codigo;
        this.direccion = direccion;
        this.lat = lat;
        this.lon = lon;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public ParadasBean setNombre(String nombre) {
        this.nombre = nombre;
        return this;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDireccion() {
        return direccion;
    }

    public ParadasBean setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public ParadasBean setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public boolean hasPosition() {
        return position().hasPosition();
    }

    public GeoPoint getPoint() {
        return position().getPoint();
    }

    /**
     * TerminalBean holds the coordinate rules that stops share.
     */
    private TerminalBean position() {
        // Built again from the current texts on every call and never cached, so a value set
        // through setLat or setLon counts at once for the next hasPosition or getPoint.
        return new TerminalBean().setLat(lat).setLon(lon);
    }

    @Override
    public String toString() {
        // The trailing newline puts each stop on its own line when several are joined.
        return String.format("id: %s Nombre: %s Código: %s Lat: %s Lon: %s\n", id, nombre, codigo, lat, lon);
    }
}
