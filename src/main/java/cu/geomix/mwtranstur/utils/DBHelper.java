/*
 * Wraps one SQLCipher-encrypted SQLite database of bus routes, stops, terminals, provinces,
 * destinations and saved favourites, and turns its rows into beans. The constructor first makes
 * sure the database file exists, copying the bundled raw resource on first run, and then opens one
 * read-write handle in db that every query and write method shares. Each query builds SQL, walks a
 * Cursor and maps rows to beans. On an exception it prints or drops the error and returns whatever
 * it has: a partial or empty list, null, an empty string or a default bean. The nearness methods
 * load a list and then filter it by spherical distance from a GeoPoint.
 */
package cu.geomix.mwtranstur.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.FavBean;
import cu.geomix.mwtranstur.beans.HotelesBean;
import cu.geomix.mwtranstur.beans.ParadasBean;
import cu.geomix.mwtranstur.beans.PosicionBusBean;
import cu.geomix.mwtranstur.beans.ProvinciaBean;
import cu.geomix.mwtranstur.beans.RutasBean;
import cu.geomix.mwtranstur.beans.TerminalBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.oscim.core.GeoPoint;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * One name serves as the helper's database name and as the file name in Path, so both point at
     * the same file.
     */
    private static final String DB_NAME = "bustur.db";
    /**
     * Absolute file location, built as dataDir + "/databases/" + DB_NAME; for example
     * "/data/user/0/app" gives "/data/user/0/app/databases/bustur.db". Existence checks, the copy
     * and the open all use it.
     */
    public final String Path;
    /**
     * The single shared handle. It stays null until openDatabase succeeds and is closed by
     * close().
     */
    private SQLiteDatabase db;

    public DBHelper(Context context) {
        // Version 1 with empty onCreate and onUpgrade, so the schema and the data come only from
        // the copied file.
        super(context, DB_NAME, null, 1);

        Path = String.format("%s%s%s", context
                .getApplicationInfo().dataDir, "/databases/", DB_NAME);

        // Creation must come first, because opening read-write needs the file to be in place at
        // Path.
        createDatabase(context);
        openDatabase();
    }

    // On first run, creates the databases folder and copies the bundled encrypted database into it
    private void createDatabase(Context ctx) {
        // The copy happens only when no file is present, so an existing database, favourites
        // included, is kept across starts.
        if (!checkIfExists()) {
            // Opening through the helper with the passphrase creates the databases folder and a
            // file. close() then releases it so the copy can overwrite it.
            this.getReadableDatabase("YOUR_DB_PASSWORD");
            // db is still null at this point, so close() only runs the helper's own close.
            close();
            try {
                copyDatabase(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openDatabase() {
        // The passphrase has to match the one the bundled file was encrypted with. Exceptions are
        // not caught here, so an open failure leaves the constructor.
        db = SQLiteDatabase.openDatabase(Path, "YOUR_DB_PASSWORD", null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Streams the raw resource over Path, replacing the placeholder file created in
     * createDatabase.
     */
    private void copyDatabase(Context ctx) {
        try {
            InputStream inputStream = ctx.getResources().openRawResource(
                    R.raw.bustur);
            OutputStream outputStream = new FileOutputStream(Path);

            byte[] buff = new byte[1024];
            int length;
            // read returns -1 at end of stream. The > 0 test also ends the loop on a zero-length
            // read.
            while ((length = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, length);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A partial or empty file would be taken for the database on the next start.
            new File(Path).delete();
        }
    }

    private boolean checkIfExists() {
        return (new File(Path)).exists();
    }

    /**
     * Left empty because the tables arrive with the copied file, not through SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Closes the shared handle first, then the helper. Nothing reopens db afterwards, so no query
     * method should be called after this.
     */
    @Override
    public synchronized void close() {
        if (db != null)
            db.close();
        super.close();
    }

    /**
     * Returns all routes, or only those whose ruta contains name, sorted by ruta, across every red
     * value.
     */
    public ArrayList<RutasBean> getListRutas(String name) {
        ArrayList<RutasBean> list = new ArrayList<>();
        String SQL = "SELECT * from rutas ";
        if (name != null && !name.isEmpty())
            SQL += "WHERE ruta LIKE ?";
        SQL += "ORDER BY ruta;";

        try {
            // The argument array is null exactly when the LIKE clause was left out at 108, so the
            // placeholder count always matches.
            Cursor c = db.rawQuery(SQL, name == null || name.isEmpty() ? null : new String[]{"%" + name + "%"});
            while (c.moveToNext()) {
                // Column indexes are looked up by name on each row, so the column order of SELECT
                // * does not matter.
                int id = c.getInt(c.getColumnIndex("id"));
                String ruta = c.getString(c.getColumnIndex("ruta"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String terminal = c.getString(c.getColumnIndex("terminal"));
                String origen = c.getString(c.getColumnIndex("origen"));
                String destino = c.getString(c.getColumnIndex("destino"));
                int id_terminal = c.getInt(c.getColumnIndex("id_terminal"));
                list.add(new RutasBean(id, ruta, nombre, terminal, origen, destino, id_terminal));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }



    /**
     * A null name means no LIKE filter, so this returns every route of the given red, sorted by
     * orden.
     */
    public ArrayList<RutasBean> getListRutas(int red) {
        return getListRutas(null, red);
    }

    public ArrayList<RutasBean> getListRutas(String name, int red) {
        ArrayList<RutasBean> list = new ArrayList<>();
        // red is inlined as a number while name is bound. For example, red=2 and name "10" give
        // "SELECT * from rutas WHERE red=2 AND ruta LIKE ? ORDER BY orden;" with the argument
        // "%10%".
        String SQL = String.format("SELECT * from rutas WHERE red=%s", red);
        String[] args = null;
        if (name != null && !name.isEmpty()) {
            SQL += " AND ruta LIKE ?";
            args = new String[]{"%" + name + "%"};
        }
        SQL += " ORDER BY orden;";

        try {
            Cursor c = db.rawQuery(SQL, args);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String ruta = c.getString(c.getColumnIndex("ruta"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String terminal = c.getString(c.getColumnIndex("terminal"));
                String origen = c.getString(c.getColumnIndex("origen"));
                String destino = c.getString(c.getColumnIndex("destino"));
                int id_terminal = c.getInt(c.getColumnIndex("id_terminal"));
                list.add(new RutasBean(id, ruta, nombre, terminal, origen, destino, id_terminal));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the first row for this id, or null when there is none or on error. The caller's id
     * is reused in the bean instead of being read back.
     */
    public RutasBean getRutaById(int id) {
        try {
            Cursor c = db.rawQuery("SELECT * FROM rutas WHERE id=?", new String[]{String.valueOf(id)});
            if (c.moveToFirst()) {
                String ruta = c.getString(c.getColumnIndex("ruta"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String terminal = c.getString(c.getColumnIndex("terminal"));
                String origen = c.getString(c.getColumnIndex("origen"));
                String destino = c.getString(c.getColumnIndex("destino"));
                int id_terminal = c.getInt(c.getColumnIndex("id_terminal"));
                // The cursor is closed before the early return, because the close at 181 is only
                // reached on a miss.
                c.close();
                return new RutasBean(id, ruta, nombre, terminal, origen, destino, id_terminal);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes a recorridoruta.id, finds its ruta_id through the subquery and returns the first route
     * whose id_traza equals it. If no trace row matches, the subquery yields NULL, no route
     * matches and null is returned.
     */
    public RutasBean getRutaByTraza(int id_Traza) {
        try {
            Cursor c = db.rawQuery("SELECT * FROM rutas WHERE id_traza = (SELECT ruta_id FROM recorridoruta WHERE id =?)", new String[]{String.valueOf(id_Traza)});
            if (c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String ruta = c.getString(c.getColumnIndex("ruta"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String terminal = c.getString(c.getColumnIndex("terminal"));
                String origen = c.getString(c.getColumnIndex("origen"));
                String destino = c.getString(c.getColumnIndex("destino"));
                int id_terminal = c.getInt(c.getColumnIndex("id_terminal"));
                c.close();
                return new RutasBean(id, ruta, nombre, terminal, origen, destino, id_terminal);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public ArrayList<RutasBean> getListRutasXTerminal(String Terminalname, int red) {
        ArrayList<RutasBean> list = new ArrayList<>();
        // Matches the terminal by exact name and the route by red. DISTINCT collapses identical
        // route rows if several terminales rows share that name.
        String SQL = String.format("SELECT DISTINCT rutas.* FROM terminales,rutas WHERE rutas.id_terminal = terminales.id AND rutas.red = %s AND terminales.nombre = ? ORDER BY orden;", red);

        try {
            Cursor c = db.rawQuery(SQL, new String[]{Terminalname});
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String ruta = c.getString(c.getColumnIndex("ruta"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String terminal = c.getString(c.getColumnIndex("terminal"));
                String origen = c.getString(c.getColumnIndex("origen"));
                String destino = c.getString(c.getColumnIndex("destino"));
                int id_terminal = c.getInt(c.getColumnIndex("id_terminal"));
                list.add(new RutasBean(id, ruta, nombre, terminal, origen, destino, id_terminal));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public ArrayList<RutasBean> getListRutasXProvincia(String idprovincia) {
        ArrayList<RutasBean> list = new ArrayList<>();
        // The province id is passed as a string and bound to id_prov.
        String SQL = "SELECT * FROM rutas WHERE id_prov=? ORDER BY orden;";
        try {
            Cursor c = db.rawQuery(SQL, new String[]{idprovincia});
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String ruta = c.getString(c.getColumnIndex("ruta"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String terminal = c.getString(c.getColumnIndex("terminal"));
                String origen = c.getString(c.getColumnIndex("origen"));
                String destino = c.getString(c.getColumnIndex("destino"));
                int id_terminal = c.getInt(c.getColumnIndex("id_terminal"));
                list.add(new RutasBean(id, ruta, nombre, terminal, origen, destino, id_terminal));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Resolves rutas.id to id_traza, then picks the recorridoruta row for that trace in direction
     * ida and returns its geom text. For example, ida=1 and idRuta=7 give "... WHERE ida=1 AND
     * ruta_id=(SELECT DISTINCT id_traza FROM rutas WHERE rutas.id=7);". Returns "" on a miss or an
     * error, which isRutaEmpty relies on.
     */
    public String getGeomXRuta(int idRuta, int ida) {
        String SQL = String.format("SELECT * FROM recorridoruta WHERE ida=%s AND ruta_id=(SELECT DISTINCT id_traza FROM rutas WHERE rutas.id=%s);", ida, idRuta);
        try {
            Cursor c = db.rawQuery(SQL, null);
            if (c.moveToFirst()) {
                String geom = c.getString(c.getColumnIndex("geom"));
                c.close();
                return geom;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The routes that stop at the stop with this listaparadas.id, keyed by rutas.id. SparseArray
     * iterates by ascending key, so the ORDER BY rutas.orden is lost, and a repeated id keeps the
     * last name.
     */
    public SparseArray<String> getListRutasById(int paradaId) {
        // Join path: listaparadas.id gives the stop's codigo, the matching paradasruta rows give
        // idruta, and idruta gives the rutas row and its name.
        String SQL = String.format("SELECT DISTINCT rutas.id,ruta FROM rutas, paradasruta, listaparadas WHERE rutas.id = idruta AND paradasruta.codigo = listaparadas.codigo AND listaparadas.id=%s ORDER BY rutas.orden", paradaId);
        SparseArray<String> list = new SparseArray<>();
        try {
            Cursor c = db.rawQuery(SQL, null);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("ruta"));
                list.put(id, name);
            }
            c.close();
        } catch (Exception ignored) {

        }
        return list;
    }

    public ArrayList<RutasBean> getListRutasXTerminalID(int idTreminal) {
        ArrayList<RutasBean> list = new ArrayList<>();
        // Sorts by orden, with nombre as the tie-break between routes of equal orden.
        String SQL = String.format("SELECT * FROM rutas WHERE id_terminal=%s ORDER BY orden,nombre", idTreminal);
        try {
            Cursor c = db.rawQuery(SQL, null);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String ruta = c.getString(c.getColumnIndex("ruta"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String terminal = c.getString(c.getColumnIndex("terminal"));
                String origen = c.getString(c.getColumnIndex("origen"));
                String destino = c.getString(c.getColumnIndex("destino"));
                int id_terminal = c.getInt(c.getColumnIndex("id_terminal"));
                list.add(new RutasBean(id, ruta, nombre, terminal, origen, destino, id_terminal));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Looks up a terminal by exact name. On a miss it returns a default TerminalBean, not null, so
     * callers can't use a null check to detect absence.
     */
    public TerminalBean getTerminalxNombre(String terminalName) {
        TerminalBean eb = new TerminalBean();
        String SQL = "SELECT * FROM terminales WHERE nombre=?";
        try {
            Cursor c = db.rawQuery(SQL, new String[]{terminalName});
            if (c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String direccion = c.getString(c.getColumnIndex("direccion"));
                // In terminales, column y holds latitude and column x holds longitude.
                String lat = c.getString(c.getColumnIndex("y"));
                String lon = c.getString(c.getColumnIndex("x"));
                int active = c.getInt(c.getColumnIndex("active"));
                eb = new TerminalBean(id, nombre, direccion, lat, lon, active);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eb;
    }

    /**
     * Looks up by id passed as a string. Unlike getTerminalxNombre, this returns null when nothing
     * matches.
     */
    public TerminalBean getTerminalxId(String idTerminal) {
        try {
            Cursor c = db.rawQuery("SELECT * FROM terminales WHERE id=?", new String[]{idTerminal});
            if (c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String direccion = c.getString(c.getColumnIndex("direccion"));
                String lat = c.getString(c.getColumnIndex("y"));
                String lon = c.getString(c.getColumnIndex("x"));
                int active = c.getInt(c.getColumnIndex("active"));
                c.close();
                return new TerminalBean(id, nombre, direccion, lat, lon, active);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public ArrayList<HotelesBean> getListHoteles() {
        return getListHoteles(null);
    }

    /**
     * Maps each row of destinos to a HotelesBean with lat and lon as strings and an integer
     * category. There is no ORDER BY, so rows come in whatever order SQLite returns them.
     */
    public ArrayList<HotelesBean> getListHoteles(String hotelLike) {
        ArrayList<HotelesBean> list = new ArrayList<>();
        String SQL = "SELECT * FROM destinos";

        try {
            Cursor c = db.rawQuery(SQL, null);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String lat = c.getString(c.getColumnIndex("lat"));
                String lon = c.getString(c.getColumnIndex("lon"));
                int category = c.getInt(c.getColumnIndex("category"));
                list.add(new HotelesBean(id, nombre, lat, lon, category));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public ArrayList<TerminalBean> getListTerminal() {
        return getListTerminal(null);
    }

    public ArrayList<TerminalBean> getListTerminal(String terminalLike) {
        ArrayList<TerminalBean> list = new ArrayList<>();
        // Restricted to terminals with id_prov equal to 1. The nearness search at 702 inherits
        // this limit.
        String SQL = "SELECT * FROM terminales WHERE id_prov == 1 ";

        if (terminalLike != null && !terminalLike.isEmpty())
            SQL += " AND nombre like ?";
        SQL += " ORDER BY nombre;";

        try {
            // A non-empty terminalLike is wrapped for a substring match; "Central" binds
            // "%Central%".
            Cursor c = db.rawQuery(SQL, terminalLike == null || terminalLike.isEmpty() ? null : new String[]{"%" + terminalLike + "%"});
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String direccion = c.getString(c.getColumnIndex("direccion"));
                String lat = c.getString(c.getColumnIndex("y"));
                String lon = c.getString(c.getColumnIndex("x"));
                int active = c.getInt(c.getColumnIndex("active"));
                list.add(new TerminalBean(id, nombre, direccion, lat, lon, active));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public ArrayList<TerminalBean> getListTerminalID(int idProv) {
        ArrayList<TerminalBean> list = new ArrayList<>();
        try {
            // Lists every terminal of the given province, sorted by name, with no active filter.
            String SQL = String.format("SELECT * FROM terminales WHERE id_prov=%s ORDER BY nombre",
                    idProv);
            Cursor c = db.rawQuery(SQL, null);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String direccion = c.getString(c.getColumnIndex("direccion"));
                String lat = c.getString(c.getColumnIndex("y"));
                String lon = c.getString(c.getColumnIndex("x"));
                int active = c.getInt(c.getColumnIndex("active"));
                list.add(new TerminalBean(id, nombre, direccion, lat, lon, active));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Exact-name lookup that returns an empty ParadasBean on a miss. listaparadas uses upper-case
     * Y (latitude) and X (longitude) columns.
     */
    public ParadasBean getParada(String ParadaName) {
        ParadasBean eb = new ParadasBean();
        try {
            Cursor c = db.rawQuery("SELECT * FROM listaparadas WHERE nombre=?", new String[]{ParadaName});
            if (c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String direccion = c.getString(c.getColumnIndex("direccion"));
                String lat = c.getString(c.getColumnIndex("Y"));
                String lon = c.getString(c.getColumnIndex("X"));
                String codigo = c.getString(c.getColumnIndex("codigo"));
                eb = new ParadasBean(id, nombre, codigo, direccion, lat, lon);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eb;
    }

    /**
     * Returns null on a miss. Errors are dropped without logging and also give null.
     */
    public ParadasBean getParadaXID(int idParada) {
        try {
            Cursor c = db.rawQuery("SELECT * FROM listaparadas WHERE id=?", new String[]{String.valueOf(idParada)});
            if (c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String direccion = c.getString(c.getColumnIndex("direccion"));
                String lat = c.getString(c.getColumnIndex("Y"));
                String lon = c.getString(c.getColumnIndex("X"));
                String codigo = c.getString(c.getColumnIndex("codigo"));
                c.close();
                return new ParadasBean(id, nombre, codigo, direccion, lat, lon);
            }
            c.close();
        } catch (Exception ignored) {
        }
        return null;
    }


    public ArrayList<ParadasBean> getListParadas() {
        return getListParadas(null);
    }

    /**
     * All stops, or those whose nombre contains name, sorted by name. getParadasCercanas filters
     * the list this returns.
     */
    public ArrayList<ParadasBean> getListParadas(String name) {
        ArrayList<ParadasBean> list = new ArrayList<>();
        String SQL = "SELECT * FROM listaparadas";

        if (name != null && !name.isEmpty())
            SQL += " WHERE nombre LIKE ?";
        SQL += " ORDER BY nombre;";

        try {
            Cursor c = db.rawQuery(SQL, name == null || name.isEmpty() ? null : new String[]{"%" + name + "%"});
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String direccion = c.getString(c.getColumnIndex("direccion"));
                String codigo = c.getString(c.getColumnIndex("codigo"));
                String lat = c.getString(c.getColumnIndex("Y"));
                String lon = c.getString(c.getColumnIndex("X"));
                list.add(new ParadasBean(id, nombre, codigo, direccion, lat, lon));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public SparseArray<String> getListParadasAll() {
        SparseArray<String> list = new SparseArray<>();
        try {
            // Columns are read by position, so 0 and 1 must stay id and nombre in this SELECT.
            Cursor c = db.rawQuery("SELECT DISTINCT id,nombre FROM listaparadas ORDER BY nombre", null);
            while (c.moveToNext()) {
                int id = c.getInt(0);
                String nombre = c.getString(1);
                // append falls back to a sorted insert when a key is not larger than the last one.
                // The map therefore ends up ordered by id, not by the name order of the query.
                list.append(id, nombre);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<ParadasBean> getListParadasXRutas(int idRuta, int ida) {
        ArrayList<ParadasBean> list = new ArrayList<>();
        String data = "";
        // Only an ida below 2 adds a regreso filter, so ida=0 selects regreso=0 and ida=1 selects
        // regreso=1. Any value of 2 or more returns the stops of both directions.
        if (ida < 2)
            data = String.format("AND regreso=%s", ida);
        // For example, idRuta=5 and ida=1 give "... AND idruta = '5' AND regreso=1 ORDER BY
        // orden", so stops come in paradasruta order along the route.
        String SQL = String.format("SELECT listaparadas.id, orden, nombre, direccion,paradasruta.codigo, X, Y FROM paradasruta, listaparadas WHERE paradasruta.codigo = listaparadas.codigo AND idruta = '%s' %s ORDER BY orden", idRuta, data);

        try {
            Cursor c = db.rawQuery(SQL, null);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String direccion = c.getString(c.getColumnIndex("direccion"));
                String lat = c.getString(c.getColumnIndex("Y"));
                String lon = c.getString(c.getColumnIndex("X"));
                String codigo = c.getString(c.getColumnIndex("codigo"));
                list.add(new ParadasBean(id, nombre, codigo, direccion, lat, lon));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public boolean isRutaEmpty(int idRuta, int ida) {
        // The stop count covers every direction of the route, while the geometry check at 563 uses
        // only the given ida.
        String SQL = String.format("SELECT count(*) FROM paradasruta, listaparadas WHERE paradasruta.codigo=listaparadas.codigo AND idruta=%s", idRuta);
        try {
            Cursor c = db.rawQuery(SQL, null);
            // count(*) returns one row, so this branch is the normal path. Reaching 572 means an
            // error, which also reports the route as empty.
            if (c.moveToFirst()) {
                int cant = c.getInt(0);
                c.close();

                String geom = getGeomXRuta(idRuta, ida);
                // True only when the route has no stops and no geometry for that direction. For
                // example, 0 stops with an existing geom gives false.
                return cant == 0 && geom.isEmpty();
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * The id argument is copied into the bean as given, not read back from the row.
     */
    public ProvinciaBean getProvincia(String id) {
        String SQL = "SELECT * FROM provincias WHERE id=?";

        try {
            Cursor c = db.rawQuery(SQL, new String[]{id});
            if (c.moveToFirst()) {
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String abreviatura = c.getString(c.getColumnIndex("abreviatura"));
                String eslogan = c.getString(c.getColumnIndex("eslogan"));
                String color = c.getString(c.getColumnIndex("color"));
                c.close();
                return new ProvinciaBean(id, nombre, abreviatura, eslogan, color);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<ProvinciaBean> getListProvincias() {
        ArrayList<ProvinciaBean> list = new ArrayList<>();
        // The join with rutas keeps only provinces that have at least one route, and DISTINCT
        // removes the duplicates that would otherwise appear once per route.
        String SQL = "SELECT DISTINCT provincias.id,provincias.nombre,abreviatura,eslogan,color from rutas,provincias WHERE rutas.id_prov = provincias.id ORDER BY provincias.id;";
        try {
            Cursor c = db.rawQuery(SQL, null);
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("id"));
                String nombre = c.getString(c.getColumnIndex("nombre"));
                String abreviatura = c.getString(c.getColumnIndex("abreviatura"));
                String eslogan = c.getString(c.getColumnIndex("eslogan"));
                String color = c.getString(c.getColumnIndex("color"));
                list.add(new ProvinciaBean(id, nombre, abreviatura, eslogan, color));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Adds a favourite row with no duplicate check, so saving the same route and stop twice gives
     * two rows.
     */
    public void insertFav(int idruta, int idparada, String nombre, int isida) {
        ContentValues cv = new ContentValues();
        cv.put("idruta", idruta);
        cv.put("idparada", idparada);
        cv.put("name", nombre);
        cv.put("isida", isida);
        db.insert("favoritos", null, cv);
    }

    /**
     * Changes the route, stop and name of one favourite by its id, and leaves isida as stored.
     */
    public void updateFav(int id, int idruta, int idparada, String nombre) {
        ContentValues cv = new ContentValues();
        cv.put("idruta", idruta);
        cv.put("idparada", idparada);
        cv.put("name", nombre);

        db.update("favoritos", cv, "id=" + id, null);
    }

    /**
     * Writes only the active flag of each terminal. One ContentValues is reused, and each pass
     * overwrites active before updating the row with that bean's id.
     */
    public void updateTerm(ArrayList<TerminalBean> tb) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < tb.size(); i++) {
            cv.put("active", tb.get(i).getActive());

            db.update("terminales", cv, "id=" + tb.get(i).getId(), null);
        }
    }

    /**
     * Renames one favourite and leaves its other columns unchanged.
     */
    public void updateFav(int id, String nombre) {
        ContentValues cv = new ContentValues();
        cv.put("name", nombre);

        db.update("favoritos", cv, "id=" + id, null);
    }


    public void deleteFav(int id) {
        db.delete("favoritos", "id=" + id, null);
    }

    public void deleteAllFav() {
        db.delete("favoritos", null, null);
    }

    /**
     * Deletes every favourite for this route and stop pair, including duplicates made by
     * insertFav.
     */
    public void deleteFav(int idruta, int idparada) {
        db.delete("favoritos", "idruta=? AND idparada=?", new String[]{String.valueOf(idruta), String.valueOf(idparada)});
    }


    public ArrayList<FavBean> getListFav() {
        ArrayList<FavBean> list = new ArrayList<>();
        // Columns are read by position, so the SELECT order must stay id, idruta, idparada, name,
        // isida.
        String SQL = "SELECT id,idruta,idparada,name,isida FROM favoritos ORDER BY name";

        try {
            Cursor c = db.rawQuery(SQL, null);
            while (c.moveToNext()) {
                int id = c.getInt(0);
                int idruta = c.getInt(1);
                int idparada = c.getInt(2);
                String name = c.getString(3);
                int isida = c.getInt(4);
                list.add(new FavBean(id, idruta, idparada, name, isida));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the geom text of every ida = 0 trace keyed by recorridoruta.id, with no distance
     * filter. Those keys are what getRutaByTraza accepts, and the map iterates by ascending key,
     * not by ruta_id.
     */
    public SparseArray<String> getRutasCercanas() {
        SparseArray<String> list = new SparseArray<>();
        try {
            Cursor c = db.rawQuery("SELECT id,geom FROM recorridoruta WHERE ida = 0 ORDER BY ruta_id", null);
            while (c.moveToNext()) {
                int id = c.getInt(0);
                String geom = c.getString(1);
                list.append(id, geom);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<TerminalBean> getTerminalesCercanas(GeoPoint p, int distance) {
        // The loop runs from the end so that removing an item does not shift the ones not yet
        // checked. A terminal exactly at distance is kept, because only > removes it.
        ArrayList<TerminalBean> l = new ArrayList<>(getListTerminal());
        for (int i = l.size() - 1; i >= 0; i--) {
            if (p.sphericalDistance(l.get(i).getPoint()) > distance)
                l.remove(i);
        }
        return l;
    }

    public ArrayList<ParadasBean> getParadasCercanas(GeoPoint p, int distance) {
        // getListParadas builds a new list on each call, so it is filtered in place without a
        // copy.
        ArrayList<ParadasBean> l = getListParadas();

        for (int i = l.size() - 1; i >= 0; i--) {
            double dist = p.sphericalDistance(l.get(i).getPoint());
            if (dist > distance)
                l.remove(i);
        }

        return l;
    }


    public ArrayList<PosicionBusBean> getBusCercanas(ArrayList<PosicionBusBean> list, GeoPoint p, int distance) {
        // Filters a copy so the caller's list is left unchanged.
        ArrayList<PosicionBusBean> l = new ArrayList<>(list);

        for (int i = l.size() - 1; i >= 0; i--) {
            double dist = p.sphericalDistance(l.get(i).getPoint());
            if (dist > distance)
                l.remove(i);
        }

        return l;
    }

    /**
     * Runs the given SQL with no arguments and collects the first column of each row as a string.
     * Errors are dropped, so a failed query looks like an empty result.
     */
    public ArrayList<String> getListString(String SQL) {
        ArrayList<String> list = new ArrayList<>();
        try {
            Cursor c = db.rawQuery(SQL, null);
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
            c.close();
        } catch (Exception ignored) {
        }
        return list;
    }
}
