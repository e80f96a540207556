/*
 * Holds a terminal's id, nombre, direccion, an int active flag and its coordinates as text, and
 * turns the coordinates into an org.oscim GeoPoint. Setters return the same instance so calls can
 * be chained.
 */
package cu.geomix.mwtranstur.beans;

import java.io.Serializable;

import org.oscim.core.GeoPoint;

public class TerminalBean implements Serializable
{
    private int id;
    private String nombre;
    private String direccion;
    private String lat;
    private String lon;
    /**
     * Int flag; the default constructor sets it to 0.
     */
    private int active;

    public TerminalBean(int id, String nombre, String direccion, String lat, String lon, int active) {
        this.id = id;
        this.nombre = nombre;
        this.direccion = direccion;
        this.lat = lat;
        this.lon = lon;
        this.active = active;
    }

    public int getActive() {
        return active;
    }

    public TerminalBean setActive(int active) {
        this.active = active;
        return this;
    }

    /**
     * Uses id -1 and empty strings, so a default instance has hasPosition() false and getPoint()
     * returns 0,0.
     */
    public TerminalBean () {
        this(-1, "", "", "", "", 0);
    }

    public int getId() {
        return id;
    }

    public TerminalBean setId(int id) {
        this.id = id;
        return this;
    }

    public String getNombre() {
        return nombre;
    }

    public TerminalBean setNombre(String nombre) {
        this.nombre = nombre;
        return this;
    }

    public String getDireccion() {
        return direccion;
    }

    public TerminalBean setDireccion(String direccion) {
        this.direccion = direccion;
        return this;
    }

    public String getLat() {
        return lat;
    }

    public TerminalBean setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public String getLon() {
        return lon;
    }

    public TerminalBean setLon(String lon) {
        this.lon = lon;
        return this;
    }

    /**
     * Requires both coordinates to be non-null and non-empty; it does not check that they parse.
     */
    public boolean hasPosition() {
        return lat != null && lon != null && !lat.isEmpty() && !lon.isEmpty();
    }

    /**
     * Parses both coordinates as written and, if either fails, retries both with commas turned
     * into dots, so "-82,38" becomes -82.38. A value that fails both ways throws from the retry.
     * Without a position it returns 0,0.
     */
    public GeoPoint getPoint() {
        double plat, plon;
        plat = plon = 0;
        if(hasPosition()) {
            try {
                plat = Double.parseDouble(lat);
                plon = Double.parseDouble(lon);
                return new GeoPoint(plat, plon);
            }catch(Exception e) {
                // coordenadas con coma decimal
                plat = Double.parseDouble(lat.replace(',','.'));
                plon = Double.parseDouble(lon.replace(',','.'));
                return new GeoPoint(plat, plon);
            }
        }else
            return new GeoPoint(plat, plon);
    }

    @Override
    public String toString() {
        // Ends with a newline, so joined instances print one per line.
        return String.format("id: %s Nombre: %s Lat: %s Lon: %s\n", id, nombre, lat, lon);
    }
}
