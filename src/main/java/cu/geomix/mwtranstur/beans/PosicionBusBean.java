/*
 * Holds one reported bus position as strings, mostly as received, plus an integer heading, and
 * turns them into map and text forms. Numeric text is parsed on demand: getVelocidad and
 * getMinutes fall back to 0, getPoint builds an org.oscim GeoPoint, and getRumbo folds the heading
 * into one of eight compass codes. toString and toString2 build a format string from only the
 * non-empty fields, so every string field must be non-null before they run. Setters return the
 * same instance so calls can be chained.
 */
package cu.geomix.mwtranstur.beans;

import java.io.Serializable;

import org.oscim.core.GeoPoint;

public class PosicionBusBean implements Serializable
{
    /**
     * Compass codes returned by getRumbo, numbered clockwise from north (1) to north-west (8); as
     * the comments in getRumbo show, O is west and SO and NO are south-west and north-west.
     */
    public static final int N = 1;
    public static final int NE = 2;
    public static final int E = 3;
    public static final int SE = 4;
    public static final int S = 5;
    public static final int SO = 6;
    public static final int O = 7;
    public static final int NO = 8;

    private String numero;
    private String chapa;
    private String chofer;
    private String ruta;
    private String id_ruta;
    private String lon;
    private String lat;
    private String velocidad;
    private String ubicacion;
    private String estado;
    private String estado_ruta;
    private String minutos;
    private String hora_salida;
    private String eta_ult_parada;
    private String proxima_parada;
    private String eta_proxima_parada;
    private String eta_parada;
    private String minutos_parada;
    private String fecha_reporte;
    /**
     * Raw heading value; getRumbo maps it to one of the codes above instead of returning it, while
     * toString prints this raw number.
     */
    private int rumbo;

    /**
     * Starts every string as empty rather than null so hasPosition, toString and toString2 can
     * call isEmpty without failing; the heading 0 maps to N.
     */
    public PosicionBusBean() {
        this("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 0);
    }

    /**
     * The parameters take chofer second and chapa third, the reverse of the field order, so
     * positional callers must follow this signature and not the field list.
     */
    public PosicionBusBean(String numero, String chofer, String chapa, String ruta, String id_ruta, String lon, String lat,
                           String velocidad, String ubicacion, String estado, String estado_ruta, String minutos,
                           String hora_salida, String eta_ult_parada, String proxima_parada, String eta_proxima_parada,
                           String eta_parada, String minutos_parada, String fecha_reporte, int rumbo) {
        this.numero = numero;
        this.chapa = chapa;
        this.chofer = chofer;
        this.ruta = ruta;
        this.id_ruta = id_ruta;
        this.lon = lon;
        this.lat = lat;
        this.velocidad = velocidad;
        this.ubicacion = ubicacion;
        this.estado = estado;
        this.estado_ruta = estado_ruta;
        this.minutos = minutos;
        this.hora_salida = hora_salida;
        this.eta_ult_parada = eta_ult_parada;
        this.proxima_parada = proxima_parada;
        this.eta_proxima_parada = eta_proxima_parada;
        this.eta_parada = eta_parada;
        this.minutos_parada = minutos_parada;
        this.fecha_reporte = fecha_reporte;
        this.rumbo = rumbo;
    }

    /**
     * Speed is stored as text; any parse failure, including an empty or null value, yields 0
     * instead of an exception. For example, "42.5" gives 42.5f and "" gives 0.
     */
    public float getVelocidad() {
        try {
            return Float.parseFloat(velocidad);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True only when both coordinates are non-null and non-empty; it does not check that they
     * parse as numbers.
     */
    public boolean hasPosition() {
        return lat != null && lon != null && !lat.isEmpty() && !lon.isEmpty();
    }

    /**
     * Returns 0,0 when there is no position. Otherwise it first parses both coordinates as
     * written; if either fails, it retries both with commas turned into dots, so "23,1" becomes
     * 23.1 and a value with a dot passes through unchanged. A value that fails both ways lets the
     * NumberFormatException from the retry reach the caller.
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

    public String getNumero() {
        return numero;
    }

    public PosicionBusBean setNumero(String numero) {
        this.numero = numero;
        return this;
    }

    public String getChapa() {
        return chapa;
    }

    public PosicionBusBean setChapa(String chapa) {
        this.chapa = chapa;
        return this;
    }

    public String getRuta() {
        return ruta;
    }

    public PosicionBusBean setRuta(String ruta) {
        this.ruta = ruta;
        return this;
    }

    public String getId_ruta() {
        return id_ruta;
    }

    public PosicionBusBean setId_ruta(String id_ruta) {
        this.id_ruta = id_ruta;
        return this;
    }

    public String getLon() {
        return lon;
    }

    public PosicionBusBean setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public String getLat() {
        return lat;
    }

    public PosicionBusBean setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public PosicionBusBean setVelocidad(String velocidad) {
        this.velocidad = velocidad;
        return this;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public PosicionBusBean setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
        return this;
    }

    public String getEstado() {
        return estado;
    }

    public PosicionBusBean setEstado(String estado) {
        this.estado = estado;
        return this;
    }

    public String getEstado_ruta() {
        return estado_ruta;
    }

    public PosicionBusBean setEstado_ruta(String estado_ruta) {
        this.estado_ruta = estado_ruta;
        return this;
    }

    public String getMinutos() {
        return minutos;
    }

    public PosicionBusBean setMinutos(String minutos) {
        this.minutos = minutos;
        return this;
    }

    public String getHora_salida() {
        return hora_salida;
    }

    public PosicionBusBean setHora_salida(String hora_salida) {
        this.hora_salida = hora_salida;
        return this;
    }

    public String getEta_ult_parada() {
        return eta_ult_parada;
    }

    public PosicionBusBean setEta_ult_parada(String eta_ult_parada) {
        this.eta_ult_parada = eta_ult_parada;
        return this;
    }

    public String getProxima_parada() {
        return proxima_parada;
    }

    public PosicionBusBean setProxima_parada(String proxima_parada) {
        this.proxima_parada = proxima_parada;
        return this;
    }

    public String getEta_proxima_parada() {
        return eta_proxima_parada;
    }

    public PosicionBusBean setEta_proxima_parada(String eta_proxima_parada) {
        this.eta_proxima_parada = eta_proxima_parada;
        return this;
    }

    public String getEta_parada() {
        return eta_parada;
    }

    public PosicionBusBean setEta_parada(String eta_parada) {
        this.eta_parada = eta_parada;
        return this;
    }

    public String getMinutos_parada() {
        return minutos_parada;
    }

    public PosicionBusBean setMinutos_parada(String minutos_parada) {
        this.minutos_parada = minutos_parada;
        return this;
    }

    public PosicionBusBean setFecha_reporte(String fecha_reporte) {
        this.fecha_reporte = fecha_reporte;
        return this;
    }

    /**
     * Splits the heading into eight 45-degree sectors that are tested in order. Anything below 23
     * (including negatives) or at least 338 is N, and 293 to 337 falls through to NO. Example: 45
     * fails the N test, passes 23 <= 45 < 68 and returns NE; 300 fails every test and returns NO.
     */
    public int getRumbo() {
        if(this.rumbo>=338 || this.rumbo < 23) {
            //si el rumbo está entre 338 y 23 el ómnibus va al Norte
            return N;
        }
        if(this.rumbo>=23 && this.rumbo < 68) {
            //si el rumbo está entre 23 y 68 el ómnibus va al Noreste
            return NE;
        }
        if(this.rumbo>=68 && this.rumbo < 113) {
            //si el rumbo está entre 68 y 113 el ómnibus va al Este
            return E;
        }
        if(this.rumbo>=113 && this.rumbo < 158) {
            //si el rumbo está entre 113 y 158 el ómnibus va al Sureste
            return SE;
        }
        if(this.rumbo>=158 && this.rumbo < 203) {
            //si el rumbo está entre 158 y 203 el ómnibus va al Sur
            return S;
        }
        if(this.rumbo>=203 && this.rumbo < 248) {
            //si el rumbo está entre 203 y 248 el ómnibus va al Suroeste
            return SO;
        }
        if(this.rumbo>=248 && this.rumbo < 293) {
            //si el rumbo está entre 248 y 293 el ómnibus va al Oeste
            return O;
        }
        //en cualquier otro caso el ómnibus va al Noroeste
        return NO;
    }

    public PosicionBusBean setRumbo(int rumbo) {
        this.rumbo = rumbo;
        return this;
    }

    /**
     * Case-insensitive substring match on estado_ruta, so "Ida" or "IDA" gives true and any value
     * without those three letters gives false; estado_ruta must be non-null.
     */
    public boolean isIda() {
        return estado_ruta.toLowerCase().contains("ida");
    }

    public String getChofer() {
        return chofer;
    }

    public PosicionBusBean setChofer(String chofer) {
        this.chofer = chofer;
        return this;
    }

    /**
     * Each line uses an explicit argument index, so leaving out an empty field keeps the remaining
     * indexes valid; the argument list below must stay in this order.
     */
    @Override
    public String toString() {
        StringBuilder format = new StringBuilder();
        if(!numero.isEmpty())
            format.append("Número: %1$s\n");
        if(!chapa.isEmpty())
            format.append("Chapa: %2$s\n");
        if(!ruta.isEmpty())
            format.append("Ruta: %3$s\n");
        if(!id_ruta.isEmpty())
            format.append("ID_ruta: %4$s\n");
        if(!lon.isEmpty())
            format.append("Lon: %5$s\n");
        if(!lat.isEmpty())
            format.append("Lat: %6$s\n");
        if(!velocidad.isEmpty())
            format.append("Velocidad: %7$s Km/h\n");
        if(!ubicacion.isEmpty())
            format.append("Ubicacion: %8$s\n");
        if(!estado.isEmpty())
            format.append("Estado: %9$s\n");
        if(!estado_ruta.isEmpty())
            format.append("Dirección: %10$s\n");
        if(!minutos.isEmpty())
            format.append("Minutos: %11$s\n");
        if(!hora_salida.isEmpty())
            format.append("Salida %12$s\n");
        if(!eta_ult_parada.isEmpty())
            format.append("Llegada: %13$s\n");
        if(!proxima_parada.isEmpty())
            format.append("Próxima parada: %14$s\n");
        if(!eta_proxima_parada.isEmpty())
            format.append("Llega en:%15$s\n");
        if(!eta_parada.isEmpty())
            format.append("llega: %16$s\n");
        if(!minutos_parada.isEmpty())
            format.append("Minutos: %17$s\n");
        // Rumbo has no empty check because it is an int, so this line always appears.
        format.append("Rumbo: %18$s\n");
        if(!fecha_reporte.isEmpty())
            format.append("Fecha de reporte: %19$s\n");

        return String.format(format.toString(), numero, chapa, ruta, id_ruta, lon, lat, velocidad, ubicacion, estado,
                estado_ruta, minutos, hora_salida, eta_ult_parada, proxima_parada, eta_proxima_parada, eta_parada,
                minutos_parada, rumbo, fecha_reporte, chofer );
    }

    /**
     * Shorter summary: the direction line is fixed text chosen through isIda, and the next stop
     * and its time share one line via %5$s%6$s with no separator between them.
     */
    public String toString2() {
        StringBuilder format = new StringBuilder();
        if(!chapa.isEmpty())
            format.append("Chapa: %1$s\n");
        if(!numero.isEmpty())
            format.append("Número: %2$s\n");
        if(!estado_ruta.isEmpty()) {
            if (isIda())
                format.append("Sentido: Ida\n");
            else
                format.append("Sentido: Regreso\n");
        }
        if(!velocidad.isEmpty())
            format.append("Velocidad: %3$s Km/h\n");
        if(!estado.isEmpty())
            format.append("Estado: %4$s\n");
        if(!proxima_parada.isEmpty())
            format.append("Próxima parada: %5$s%6$s\n");

        if(!fecha_reporte.isEmpty())
            format.append("Fecha reporte: %7$s\n");

        // When the time text has at least 16 characters, only characters 10 to 15 are kept; for a
        // value shaped like "YYYY-MM-DD hh:mm:ss" that gives " hh:mm", whose leading space
        // separates it from the stop name. Shorter values are printed whole.
        if(!eta_proxima_parada.isEmpty() && eta_proxima_parada.length()>=16)
            return String.format(format.toString(), chapa, numero, velocidad, estado, proxima_parada,
                    eta_proxima_parada.substring(10, 16), fecha_reporte, chofer );
        else
            return String.format(format.toString(), chapa, numero, velocidad, estado, proxima_parada,
                    eta_proxima_parada, fecha_reporte, chofer );
    }

    /**
     * Parses minutos_parada, not minutos; non-numeric, empty or null text gives 0.
     */
    public int getMinutes() {
        try {
            return Integer.parseInt(minutos_parada);
        } catch (Exception e) {
            return 0;
        }
    }
}
