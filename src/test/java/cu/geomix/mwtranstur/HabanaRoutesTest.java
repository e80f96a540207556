/*
 * Checks the routes list of La Habana as MainActivity first shows it: the terminal spinner filter,
 * adding and removing favourites from the star, the departures dialog of a long press, and a tap
 * that either opens the map or reports missing data. The other tests push the long press through
 * its failure paths: no active network, a route without departures, and the server stopped while
 * the progress dialog is up.
 */
package cu.geomix.mwtranstur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cu.geomix.mwtranstur.fragments.MapActivity;
import cu.geomix.mwtranstur.utils.C;
import cu.geomix.mwtranstur.utils.VHSingleBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The routes of La Habana (network 0), and the error paths of a request. */
public class HabanaRoutesTest extends AppTest {

    private RecyclerView rv() {
        return activity.findViewById(R.id.rv_main);
    }

    private VHSingleBus row(int i) {
        return (VHSingleBus) rv().findViewHolderForAdapterPosition(i);
    }

    private List<String> routes() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv().getAdapter().getItemCount(); i++)
            l.add(row(i).arriba.getText().toString());
        return l;
    }

    @Test
    public void listFilterFavouritesDeparturesAndTaps() {
        launch();
        assertEquals(List.of("P1", "P2", "A30", "P4"), routes());

        Spinner sp = activity.findViewById(R.id.sn_frag_main);
        List<String> terminals = new ArrayList<>();
        for (int i = 0; i < sp.getCount(); i++)
            terminals.add((String) sp.getItemAtPosition(i));
        // The first spinner entry, Todas, shows every route; choosing a terminal narrows the list.
        assertEquals("Todas", terminals.get(0));
        row(0).fav.performClick();
        idle();
        assertEquals("Desea agregar la ruta P1 a favoritos?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(1).fav.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Each row reads idruta idparada name isida: -1 marks a whole-route favourite, and isida 0
        // pairs with the name suffix Y, 1 with Z.
        assertEquals(List.of("1 -1 P1 Y 0", "2 -1 P2 Z 1"), C.db.getListString(
                "SELECT idruta||' '||idparada||' '||name||' '||isida FROM favoritos ORDER BY name"));
        // The filter reloads the rows with their stars.
        sp.setSelection(terminals.indexOf("Terminal Norte"));
        idle();
        assertEquals(List.of("A30"), routes());
        sp.setSelection(0);
        idle();
        // After the reload P1 shows a full star, and tapping it removes the favourite with a
        // snackbar and no dialog.
        assertEquals(R.drawable.fav_full, shadowOf(row(0).fav.getDrawable()).getCreatedFromResId());
        row(0).fav.performClick();
        idle();
        assertEquals("Ruta P1 quitada de favoritos.", snackbar());
        assertEquals(1, C.db.getListFav().size());

        row(0).clickView.performLongClick();
        // The departures arrive asynchronously; each line is plate, number and time joined by " :
        // ".
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("Chapa : Número : Hora\n"));
        assertTrue(dialogMessage().contains("B100103 : 103 : 09:30\n"));

        row(3).clickView.performClick();
        idle();
        // P4 has no data, so a tap shows a dialog instead of the map.
        assertEquals("Ruta P4 sin datos", dialogMessage());
        row(0).clickView.performClick();
        idle();
        assertTrue(shown() instanceof MapActivity);
    }

    @Test
    public void noNetworkShowsTheMobileDataMessageWithoutARequest() {
        launch();
        // With no active network the long press stops before any request: only the mobile-data
        // snackbar shows, and no dialog is ever created.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        row(0).clickView.performLongClick();
        idle();
        assertEquals(activity.getString(R.string.activeDatosMov), snackbar());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void routeWithoutDeparturesAndServerDown() {
        launch();
        row(3).clickView.performLongClick();
        waitFor(() -> activity.getString(R.string.sin_salidas).equals(dialogMessage()));

        server.stop(0);
        row(0).clickView.performLongClick();
        idle();
        // The dialog shown right after the long press is the progress dialog, and the test waits
        // for it to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The failed request: no dialog, a message.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.no_info), snackbar());
    }
}
