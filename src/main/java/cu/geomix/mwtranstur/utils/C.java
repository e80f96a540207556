package cu.geomix.mwtranstur.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.ParadasBean;
import cu.geomix.mwtranstur.beans.PosicionBusBean;
import cu.geomix.mwtranstur.beans.ProvinciaBean;
import cu.geomix.mwtranstur.beans.RutasBean;
import cu.geomix.mwtranstur.beans.TerminalBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Shared state of the app: the database, the settings chosen in MySettings and the tracking
 * server's URLs. init loads it and MySettings.onPause calls init again after a change.
 */
public class C {
    public static DBHelper db = null;
    /**
     * Selection saved in the settings. An emptied list setting leaves its bean null and
     * DIRECCION -1.
     */
    public static ProvinciaBean PROVINCIA = null;
    public static TerminalBean TERMINAL = null;
    public static RutasBean RUTA = null;
    public static int DIRECCION = -1;
    public static ParadasBean PARADA = null;
    /**
     * Start screen: 0 Cercanos (Choose), 1 Rutas, 2 Favoritos.
     */
    public static int inicio = 1;
    /**
     * Search radius in metres.
     */
    public static int RADIOBUSQUEDA = 1000;
    /**
     * Seconds between two requests while following buses.
     */
    public static int TIEMPOACTUALIZACION = 20;
    public static boolean AutoUpdate = true;
    /**
     * true shows the buses of both directions of a route, false only those of the chosen one.
     */
    public static boolean ambas = true;
    /**
     * Base URL of the tracking server, without a trailing slash.
     */
    public static String URL = "https://mobile.transitapp.example";

    private static Context context = null;

    /**
     * Opens the database on the first call only, then reads every setting again.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (db == null)
            db = new DBHelper(context);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String provincia = sp.getString(context.getString(R.string.pref_key_provincia), "1");
        PROVINCIA = provincia.isEmpty() ? null : db.getProvincia(provincia);

        String terminal = sp.getString(context.getString(R.string.pref_key_terminal), "");
        TERMINAL = terminal.isEmpty() ? null : db.getTerminalxId(terminal);

        int ruta = toInt(sp.getString(context.getString(R.string.pref_key_ruta), ""), -1);
        RUTA = ruta == -1 ? null : db.getRutaById(ruta);

        DIRECCION = toInt(sp.getString(context.getString(R.string.pref_key_direccion), ""), -1);

        int parada = toInt(sp.getString(context.getString(R.string.pref_key_parada), ""), -1);
        PARADA = parada == -1 ? null : db.getParadaXID(parada);

        inicio = toInt(sp.getString(context.getString(R.string.pref_key_inicio), "1"), -1);
        URL = sp.getString(context.getString(R.string.pref_key_url), "https://mobile.transitapp.example");
        RADIOBUSQUEDA = sp.getInt(context.getString(R.string.pref_key_radio), 1000);
        TIEMPOACTUALIZACION = sp.getInt(context.getString(R.string.pref_key_tiempoAct), 20);
        AutoUpdate = sp.getBoolean(context.getString(R.string.pref_key_actualizar), true);
        ambas = sp.getBoolean(context.getString(R.string.pref_key_ambas), true);
    }

    /**
     * A value that is null or not a whole number gives def.
     */
    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * A null view shows nothing.
     */
    public static void MsgBelow(View v, String msg) {
        if (v == null)
            return;
        Snackbar.make(v, msg, Snackbar.LENGTH_LONG).show();
    }

    private static boolean isConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Returns true when the request was started and false when there is no connected network, in
     * which case no request is made and action never runs.
     */
    public static boolean descargar(Context ctx, String url, boolean showDialog, PostRequest.Action action) {
        if (!isConnected(ctx))
            return false;
        new PostRequest(ctx, showDialog, url).start(action);
        return true;
    }

    /**
     * The opposite meaning of the four-argument form: returns true when no request was made (no
     * connected network) and false when it was started with its progress dialog.
     */
    public static boolean descargar(Context ctx, String url, PostRequest.Action action) {
        return !descargar(ctx, url, true, action);
    }

    public static String getURLBusxRuta(int idRuta) {
        return URL + "/bus/ruta?id=" + idRuta;
    }

    /**
     * An empty or null idRuta asks for the buses of every route through the stop.
     */
    public static String getURLBusXParada(String codigo, String idRuta) {
        return URL + "/bus/parada?codigo=" + encode(codigo) + "&ruta=" + (idRuta == null ? "" : idRuta);
    }

    /**
     * String.valueOf keeps the decimal point whatever the locale.
     */
    public static String getURLBusXPoint(double lat, double lon, int radio) {
        return URL + "/bus/punto?lat=" + String.valueOf(lat) + "&lon=" + String.valueOf(lon) + "&radio=" + radio;
    }

    public static String getURLSalidasXRuta(int idRuta) {
        return URL + "/salidas?ruta=" + idRuta;
    }

    public static String getURLTerminales(String idProvincia) {
        return URL + "/terminales?provincia=" + idProvincia;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Removes, in the list given, the buses whose direction is not ida.
     */
    public static void busFilter(ArrayList<PosicionBusBean> list, boolean ida) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).isIda() != ida)
                list.remove(i);
        }
    }

    /**
     * Only terminals marked active (1) have their buses tracked.
     */
    public static boolean isMyBase(TerminalBean tb) {
        return tb != null && tb.getActive() == 1;
    }

    public static boolean isTerminalActive(RutasBean rb) {
        return isMyBase(db.getTerminalxId(String.valueOf(rb.getId_terminal())));
    }

    /**
     * Seconds for a bus to reach a stop, as text: under a minute "menos de 1 min", under an hour
     * "5 min", else "1 h 05 min". A value that is not a whole number gives "".
     */
    public static String getdateTiempo(String segundos) {
        int s = toInt(segundos, Integer.MIN_VALUE);
        if (s == Integer.MIN_VALUE)
            return "";
        if (s < 60)
            return "menos de 1 min";
        int min = s / 60;
        if (min < 60)
            return String.format("%d min", min);
        return String.format("%d h %02d min", min / 60, min % 60);
    }

    /**
     * Whole hours in a number of minutes; a value that is not a whole number gives 0.
     */
    public static int gethours(String minutos) {
        return toInt(minutos, 0) / 60;
    }

    /**
     * Minutes left over after the whole hours; a value that is not a whole number gives 0.
     */
    public static int getmin(String minutos) {
        return toInt(minutos, 0) % 60;
    }

    /**
     * The file of that name in the app's files folder. init must have run.
     */
    public static File getDir(String name) {
        return new File(context.getFilesDir(), name);
    }

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
