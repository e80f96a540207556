// Stands in for the bus-tracking server that the app asks for live buses, departures and terminal
// states (utils/C builds the URLs, utils/PostRequest fetches them, utils/Json reads the answers).
// That server cannot be had here, so this small JDK-only HTTP server answers the same paths on
// 127.0.0.1, working on its own plain data files (stubs/server/data).
//
// Run:   java stubs/server/TrackingServer.java PORT [DATA_DIR]   (PORT 0 = any free port)
// Tests: HttpServer s = TrackingServer.start(0, dataDir); s.getAddress().getPort(); s.stop(0);
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer {

    // A bus reporting under 1 km/h (waiting at a stop or a light) is taken to move on at this
    // city pace when its arrival times are computed, so every bus of the stop gets a time.
    private static final double DEFAULT_SPEED = 15;
    private static final double EARTH_RADIUS = 6371000;
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static class Bus {
        String movil, chapa, chofer, ruta, lat, lon, velocidad, estadoRuta, ignicion;
        int idRuta, angulo;
    }

    private static class Parada {
        String codigo, nombre;
        double lat, lon;
        List<Integer> rutas = new ArrayList<>();
    }

    private static class Salida {
        int idRuta, minutoDelDia;
        String numero, chapa, hora;
    }

    private static class Terminal {
        int idProv, id;
        String nombre;
        boolean active;
    }

    private final List<Bus> buses = new ArrayList<>();
    private final List<Parada> paradas = new ArrayList<>();
    private final List<Salida> salidas = new ArrayList<>();
    private final List<Terminal> terminales = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Loads the data files of dataDir and serves them on 127.0.0.1:port (0 = any free port). The
     * returned server gives the port (getAddress().getPort()) and is stopped with stop(0).
     */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        TrackingServer data = new TrackingServer(dataDir);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", data::handle);
        server.start();
        return server;
    }

    private TrackingServer(Path dir) throws IOException {
        for (String[] f : read(dir.resolve("omnibus.csv"))) {
            Bus b = new Bus();
            b.movil = f[0];
            b.chapa = f[1];
            b.chofer = f[2];
            b.idRuta = Integer.parseInt(f[3]);
            b.ruta = f[4];
            b.lat = f[5];
            b.lon = f[6];
            b.velocidad = f[7];
            b.angulo = Integer.parseInt(f[8]);
            b.estadoRuta = f[9];
            b.ignicion = f[10];
            buses.add(b);
        }
        for (String[] f : read(dir.resolve("paradas.csv"))) {
            Parada p = new Parada();
            p.codigo = f[0];
            p.nombre = f[1];
            p.lat = Double.parseDouble(f[2]);
            p.lon = Double.parseDouble(f[3]);
            for (String r : f[4].split(" +")) p.rutas.add(Integer.parseInt(r));
            paradas.add(p);
        }
        for (String[] f : read(dir.resolve("salidas.csv"))) {
            Salida s = new Salida();
            s.idRuta = Integer.parseInt(f[0]);
            s.numero = f[1];
            s.chapa = f[2];
            s.hora = f[3];
            String[] hm = f[3].split(":");
            s.minutoDelDia = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
            salidas.add(s);
        }
        for (String[] f : read(dir.resolve("terminales.csv"))) {
            Terminal t = new Terminal();
            t.idProv = Integer.parseInt(f[0]);
            t.id = Integer.parseInt(f[1]);
            t.nombre = f[2];
            t.active = Boolean.parseBoolean(f[3]);
            terminales.add(t);
        }
    }

    // Comma-separated columns, one record a line; blank lines and lines starting with # are skipped.
    private static List<String[]> read(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            rows.add(f);
        }
        return rows;
    }

    private void handle(HttpExchange ex) throws IOException {
        List<Map<String, Object>> lista;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestURI().getPath()) {
                case "/bus/ruta":
                    lista = busesRuta(Integer.parseInt(required(q, "id")));
                    break;
                case "/bus/parada":
                    String ruta = q.get("ruta");
                    lista = busesParada(required(q, "codigo"),
                            ruta == null || ruta.isEmpty() ? null : Integer.valueOf(ruta));
                    break;
                case "/bus/punto":
                    lista = busesPunto(number(q, "lat"), number(q, "lon"), number(q, "radio"));
                    break;
                case "/salidas":
                    lista = salidas(Integer.parseInt(required(q, "ruta")));
                    break;
                case "/terminales":
                    lista = terminales(Integer.parseInt(required(q, "provincia")));
                    break;
                default:
                    reply(ex, 404, null);
                    return;
            }
        } catch (IllegalArgumentException e) {
            // A missing parameter, or one that is not a number where a number is needed.
            reply(ex, 400, null);
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("lista", lista);
        reply(ex, 200, json(answer));
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException(name);
        return value;
    }

    private static double number(Map<String, String> q, String name) {
        double value = Double.parseDouble(required(q, name));
        if (Double.isNaN(value) || Double.isInfinite(value)) throw new IllegalArgumentException(name);
        return value;
    }

    private List<Map<String, Object>> busesRuta(int idRuta) {
        List<Map<String, Object>> lista = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (Bus b : buses)
            if (b.idRuta == idRuta) lista.add(bus(b, null, now));
        return lista;
    }

    // Buses coming to the stop (it lies ahead of them) of the routes through it, or of idRuta
    // when given. An unknown stop has none.
    private List<Map<String, Object>> busesParada(String codigo, Integer idRuta) {
        List<Map<String, Object>> lista = new ArrayList<>();
        Parada parada = null;
        for (Parada p : paradas)
            if (p.codigo.equals(codigo)) parada = p;
        if (parada == null) return lista;
        LocalDateTime now = LocalDateTime.now();
        for (Bus b : buses)
            if ((idRuta == null ? parada.rutas.contains(b.idRuta) : b.idRuta == idRuta) && ahead(b, parada))
                lista.add(bus(b, parada, now));
        return lista;
    }

    private List<Map<String, Object>> busesPunto(double lat, double lon, double radio) {
        List<Map<String, Object>> lista = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (Bus b : buses)
            if (distance(lat, lon, lat(b), lon(b)) <= radio) lista.add(bus(b, null, now));
        return lista;
    }

    // minutos counts from now to hora, wrapping past midnight to the next day; soonest first.
    private List<Map<String, Object>> salidas(int idRuta) {
        LocalDateTime now = LocalDateTime.now();
        int minutoActual = now.getHour() * 60 + now.getMinute();
        List<Salida> deRuta = new ArrayList<>();
        for (Salida s : salidas)
            if (s.idRuta == idRuta) deRuta.add(s);
        int[] minutos = new int[deRuta.size()];
        Integer[] orden = new Integer[deRuta.size()];
        for (int i = 0; i < orden.length; i++) {
            minutos[i] = ((deRuta.get(i).minutoDelDia - minutoActual) % 1440 + 1440) % 1440;
            orden[i] = i;
        }
        Arrays.sort(orden, (a, b) -> minutos[a] - minutos[b]);
        List<Map<String, Object>> lista = new ArrayList<>();
        for (int i : orden) {
            Salida s = deRuta.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("numero", s.numero);
            m.put("chapa", s.chapa);
            m.put("hora", s.hora);
            m.put("minutos", String.valueOf(minutos[i]));
            lista.add(m);
        }
        return lista;
    }

    private List<Map<String, Object>> terminales(int idProv) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Terminal t : terminales) {
            if (t.idProv != idProv) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.id);
            m.put("nombre", t.nombre);
            m.put("active", t.active);
            lista.add(m);
        }
        return lista;
    }

    /**
     * The keys utils/Json reads. ubicacion names the nearest stop; proxima_parada is the nearest
     * stop of the bus's route ahead of it (within 90 degrees of its heading), when there is one.
     * With a stop, segundos_parada and eta_parada give when the bus reaches it at its speed.
     */
    private Map<String, Object> bus(Bus b, Parada parada, LocalDateTime now) {
        double lat = lat(b), lon = lon(b);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("movil", b.movil);
        m.put("chapa", b.chapa);
        m.put("chofer", b.chofer);
        m.put("ruta", b.ruta);
        m.put("id_ruta", String.valueOf(b.idRuta));
        m.put("lat", b.lat);
        m.put("lon", b.lon);
        m.put("velocidad", b.velocidad);
        m.put("angulo", b.angulo);
        m.put("estado_ruta", b.estadoRuta);
        m.put("ignicion", b.ignicion);

        Parada cerca = null, proxima = null;
        for (Parada p : paradas) {
            double d = distance(lat, lon, p.lat, p.lon);
            if (cerca == null || d < distance(lat, lon, cerca.lat, cerca.lon)) cerca = p;
            if (p.rutas.contains(b.idRuta) && ahead(b, p)
                    && (proxima == null || d < distance(lat, lon, proxima.lat, proxima.lon)))
                proxima = p;
        }
        if (cerca != null) m.put("ubicacion", "Cerca de " + cerca.nombre);
        if (proxima != null) {
            m.put("proxima_parada", proxima.nombre);
            long s = seconds(distance(lat, lon, proxima.lat, proxima.lon), b);
            m.put("eta_proxima_parada", now.plusSeconds(s).format(FECHA));
        }
        if (parada != null) {
            long s = seconds(distance(lat, lon, parada.lat, parada.lon), b);
            m.put("segundos_parada", String.valueOf(s));
            m.put("eta_parada", now.plusSeconds(s).format(FECHA));
        }
        return m;
    }

    // Whether the stop lies within 90 degrees of the bus's heading.
    private static boolean ahead(Bus b, Parada p) {
        double diff = Math.abs(bearing(lat(b), lon(b), p.lat, p.lon) - b.angulo) % 360;
        return Math.min(diff, 360 - diff) < 90;
    }

    private static double lat(Bus b) {
        return Double.parseDouble(b.lat);
    }

    private static double lon(Bus b) {
        return Double.parseDouble(b.lon);
    }

    private static long seconds(double metres, Bus b) {
        double kmh = Double.parseDouble(b.velocidad);
        if (kmh < 1) kmh = DEFAULT_SPEED;
        return Math.round(metres / (kmh / 3.6));
    }

    // Great-circle distance in metres (haversine).
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    // Initial bearing from the first point to the second, degrees clockwise from north.
    private static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    @SuppressWarnings("unchecked")
    private static String json(Object o) {
        StringBuilder s = new StringBuilder();
        if (o instanceof Map) {
            s.append('{');
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (s.length() > 1) s.append(',');
                s.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            s.append('}');
        } else if (o instanceof List) {
            s.append('[');
            for (Object item : (List<Object>) o) {
                if (s.length() > 1) s.append(',');
                s.append(json(item));
            }
            s.append(']');
        } else if (o instanceof String) {
            s.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') s.append('\\').append(c);
                else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
                else s.append(c);
            }
            s.append('"');
        } else {
            s.append(o);
        }
        return s.toString();
    }
}
