package cu.geomix.mwtranstur.beans;

import java.io.Serializable;

import org.oscim.core.GeoPoint;

/**
 * Stop record with the same coordinate rules as TerminalBean.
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

    /**
     * Only checks that both strings are present and non-empty, not that they are numeric.
     */
    public boolean hasPosition() {
        return lat != null && lon != null && !lat.isEmpty() && !lon.isEmpty();
    }

    /**
     * Without a position this returns (0, 0), not null. If the point-decimal parse fails, commas
     * are replaced, so "-82,38" gives -82.38. If that parse also fails, the NumberFormatException
     * reaches the caller.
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
        return String.format("id: %s Nombre: %s Código: %s Lat: %s Lon: %s\n", id, nombre, codigo, lat, lon);
    }
}
