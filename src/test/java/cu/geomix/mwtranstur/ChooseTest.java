package cu.geomix.mwtranstur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import cu.geomix.mwtranstur.fragments.Choose;
import cu.geomix.mwtranstur.utils.C;
import cu.geomix.mwtranstur.utils.VHSingleBus;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Choose, the start screen 0 (terminal, route, direction, stop; arrivals or departures). */
@Config(qualifiers = "h1000dp")
public class ChooseTest extends AppTest {
    private static final Pattern EN = Pattern.compile("\\d+ en (?:( \\d|[1-9]\\d) h y )?(\\d\\d) min");

    private void start(int tiempoAct) {
        prefs().edit().putString(context().getString(R.string.pref_key_inicio), "0")
                .putInt(context().getString(R.string.pref_key_tiempoAct), tiempoAct).commit();
        launch();
        assertTrue(shown() instanceof Choose);
    }

    private RecyclerView.Adapter<?> shownList;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView rv() {
        return activity.findViewById(R.id.lv_choose);
    }

    /** Opens the pop-up of a field, taps the item and returns the items listed. */
    private List<String> pick(int field, String item) {
        activity.findViewById(field).performClick();
        idle();
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_prompt);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            items.add((String) lv.getAdapter().getItem(i));
        lv.performItemClick(null, items.indexOf(item), 0);
        idle();
        return items;
    }

    /** "number time" of each row of the list shown. */
    private List<String> shownRows() {
        List<String> l = new ArrayList<>();
        for (int i = 0; rv().getAdapter() != null && i < rv().getAdapter().getItemCount(); i++) {
            VHSingleBus vh = (VHSingleBus) rv().findViewHolderForAdapterPosition(i);
            if (vh != null) l.add(vh.arriba.getText() + " " + vh.abajo.getText());
        }
        return l;
    }

    /** The rows, once the list shown is a new one. */
    private List<String> rows() {
        waitFor(() -> rv().getAdapter() != null && rv().getAdapter() != shownList);
        shownList = rv().getAdapter();
        idle();
        return shownRows();
    }

    /** Runs the main looper until the list shown holds these rows. */
    private void waitForRows(String... expected) {
        waitFor(() -> shownRows().equals(List.of(expected)));
        shownList = rv().getAdapter();
    }

    @Test
    public void inactiveTerminalThenDeparturesAtTheFirstStopPolled() {
        start(1);
        // No stop yet: the switches cannot be used.
        assertFalse(activity.findViewById(R.id.sc_choose_all).isEnabled());
        assertFalse(activity.findViewById(R.id.sc_choose_direccion).isEnabled());
        assertEquals(List.of("Terminal Central", "Terminal Norte  En proceso"),
                pick(R.id.at_choose_terminal, "Terminal Norte  En proceso"));
        assertEquals(activity.getString(R.string.sinterminal), text(R.id.at_choose_terminal));

        pick(R.id.at_choose_terminal, "Terminal Central");
        assertEquals("P1", text(R.id.at_choose_rutas));
        assertEquals("Terminal Central - Malecón Este", text(R.id.at_choose_direccion));
        assertEquals("Terminal Central", text(R.id.at_choose_parada));
        assertEquals(activity.getString(R.string.proximassalidas), text(R.id.tv_choose_salidas));
        // P1 leaves at 06:00, 09:30, 13:00, 16:30 and 20:00: soonest first, 210 min apart (600 overnight).
        List<String> times = rows();
        assertEquals(5, times.size());
        int before = -1;
        for (String t : times) {
            Matcher m = EN.matcher(t);
            assertTrue(t, m.matches());
            int min = (m.group(1) == null ? 0 : Integer.parseInt(m.group(1).trim()) * 60)
                    + Integer.parseInt(m.group(2));
            assertTrue(t, before < 0 || min - before == 210 || min - before == 600);
            before = min;
        }

        // Auto-update asks again after the update time (1 s here).
        rows();

        assertEquals(List.of("P1", "P2", "P4"), pick(R.id.at_choose_rutas, "P2"));
        assertEquals("Terminal Central - Estadio", text(R.id.at_choose_direccion));
        waitFor(() -> rv().getAdapter() != null && rv().getAdapter().getItemCount() == 4);
    }

    /** Terminal Central, P1 on the return, stop Plaza Mayor: arrivals of the chosen direction. */
    private void arrivalsAtPlazaMayor(int tiempoAct) {
        start(tiempoAct);
        pick(R.id.at_choose_terminal, "Terminal Central");
        rows();
        assertEquals(List.of("Terminal Central - Malecón Este", "Malecón Este - Terminal Central"),
                pick(R.id.at_choose_direccion, "Malecón Este - Terminal Central"));
        assertEquals("Malecón Este", text(R.id.at_choose_parada));

        pick(R.id.at_choose_parada, "Plaza Mayor");
        // Seconds to the stop: 102 68 and 202 100 (regreso), 101 82 and 201 89 (ida); 103 has
        // passed it. Only the chosen direction (REGRESO) while "Ambas direcciones" is off.
        waitForRows("102 1 min");
        assertEquals(activity.getString(R.string.llegadas), text(R.id.tv_choose_salidas));
    }

    @Test
    public void arrivalsSoonestFirstOfAllRoutesWhilePolled() {
        arrivalsAtPlazaMayor(1);
        activity.findViewById(R.id.sc_choose_all).performClick();
        waitForRows("102 1 min", "202 1 min");
        assertEquals("Todos los ómnibus arribando a Plaza Mayor", snackbar());
        // The next poll still asks for every route.
        assertEquals(List.of("102 1 min", "202 1 min"), rows());
        // Back to the first stop of the outbound: the switch turned off asks for no arrivals.
        pick(R.id.at_choose_direccion, "Terminal Central - Malecón Este");
        assertEquals(5, rows().size());
        assertEquals(activity.getString(R.string.proximassalidas), text(R.id.tv_choose_salidas));
    }

    @Test
    public void bothDirectionsLoadsTheListAgain() {
        arrivalsAtPlazaMayor(20);
        activity.findViewById(R.id.sc_choose_direccion).performClick();
        waitForRows("102 1 min", "101 1 min");
    }

    @Test
    public void aSearchedTerminalIsTakenByItsName() {
        start(20);
        // Terminal Norte active and Terminal Central not: the one searched for is listed second.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(C.db.Path, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE terminales SET active = 1 - active WHERE id IN (?, ?)", new Object[]{1, 2});
        db.close();
        activity.findViewById(R.id.at_choose_terminal).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((SearchView) d.findViewById(R.id.SearchET)).setQuery("Norte", false);
        ListView lv = d.findViewById(R.id.lv_prompt);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(null, 0, 0);
        idle();
        assertEquals("Terminal Norte", text(R.id.at_choose_terminal));
    }

    @Test
    public void noNetworkShowsTheMobileDataMessage() {
        start(20);
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        pick(R.id.at_choose_terminal, "Terminal Central");
        waitFor(() -> activity.getString(R.string.activeDatosMov).equals(snackbar()));
        assertNull(rv().getAdapter());
    }
}
