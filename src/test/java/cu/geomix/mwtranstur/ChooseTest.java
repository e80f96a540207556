package cu.geomix.mwtranstur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cu.geomix.mwtranstur.fragments.Choose;
import cu.geomix.mwtranstur.utils.VHSingleBus;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 8: Choose, the start screen 0 (terminal, route, direction, stop; arrivals or departures). */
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

    /** "number time" of each row, once the list shown is a new one. */
    private List<String> rows() {
        waitFor(() -> rv().getAdapter() != null && rv().getAdapter() != shownList);
        shownList = rv().getAdapter();
        idle();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < shownList.getItemCount(); i++) {
            VHSingleBus vh = (VHSingleBus) rv().findViewHolderForAdapterPosition(i);
            l.add(vh.arriba.getText() + " " + vh.abajo.getText());
        }
        return l;
    }

    @Test
    public void inactiveTerminalThenDeparturesAtTheFirstStopPolled() {
        start(1);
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

    @Test
    public void arrivalsSoonestFirstAndAllRoutes() {
        start(20);
        pick(R.id.at_choose_terminal, "Terminal Central");
        rows();
        assertEquals(List.of("Terminal Central - Malecón Este", "Malecón Este - Terminal Central"),
                pick(R.id.at_choose_direccion, "Malecón Este - Terminal Central"));
        assertEquals("Malecón Este", text(R.id.at_choose_parada));
        assertEquals(activity.getString(R.string.llegadas), text(R.id.tv_choose_salidas));
        rows();

        pick(R.id.at_choose_parada, "Plaza Mayor");
        // Seconds to the stop: 101 82, 102 68, 103 24 (then P2's 201 89, 202 100).
        assertEquals(List.of("103 menos de 1 min", "102 1 min", "101 1 min"), rows());

        activity.findViewById(R.id.sc_choose_all).performClick();
        assertEquals(List.of("103 menos de 1 min", "102 1 min", "101 1 min", "201 1 min", "202 1 min"),
                rows());
        assertEquals("Todos los ómnibus arribando a Plaza Mayor", snackbar());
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
