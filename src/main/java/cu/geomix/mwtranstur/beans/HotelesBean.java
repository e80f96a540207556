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

    /**
     * Only checks that both strings are present and non-empty, not that they are numeric.
     */
    private boolean hasPosition() {
        return lat != null && lon != null && !lat.isEmpty() && !lon.isEmpty();
    }

    /**
     * Without a position this returns (0, 0), not null. Commas are accepted as the decimal
     * separator when the point-decimal parse fails.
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
}
