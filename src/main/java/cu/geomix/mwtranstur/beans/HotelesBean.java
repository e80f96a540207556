package cu.geomix.mwtranstur.beans;

import org.oscim.core.GeoPoint;

/**
 * Destination record (table destinos). category 1 is a hotel, 2 a campsite and 3 a restaurant.
 * Coordinates follow TerminalBean's rules.
 */
public class HotelesBean
{
    private int id;
    private String nombre;
    private String lat;
    private String lon;
    private int category;

    public HotelesBean(int id, String nombre, String lat, String lon, int category) {
        this.id = id;
        this.nombre = nombre;
        this.lat = lat;
        this.lon = lon;
        this.category = category;
    }

    public String getNombre() {
        return nombre;
    }

    public int getcategory() {
        return category;
    }

    public GeoPoint getPoint() {
        return new TerminalBean().setLat(lat).setLon(lon).getPoint();
    }
}
