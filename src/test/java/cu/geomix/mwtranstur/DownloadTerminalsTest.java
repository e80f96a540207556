/*
 * Drives the drawer's download item through its confirmation dialog and checks terminal 2's active
 * flag in C.db. With the server up, the flag changes from 0 to 1 after the success snackbar; with
 * the server stopped, it stays 0 while the mobile-data message shows.
 */
package cu.geomix.mwtranstur;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import cu.geomix.mwtranstur.utils.C;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Download the terminals' active state from the server. */
public class DownloadTerminalsTest extends AppTest {

    private void download() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.selectDrawerItem(nav.getMenu().findItem(R.id.nav_dowterm));
        idle();
        // The warning text is checked before the positive button is clicked, so the click lands on
        // the download's own confirmation.
        assertEquals(activity.getString(R.string.advertenciastr), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void storesTheActiveStates() {
        launch();
        assertEquals(0, C.db.getTerminalxId("2").getActive());
        download();
        waitFor(() -> activity.getString(R.string.downok).equals(snackbar()));
        assertEquals(1, C.db.getTerminalxId("2").getActive());
    }

    @Test
    public void serverDownShowsTheMobileDataMessage() {
        launch();
        server.stop(0);
        download();
        waitFor(() -> activity.getString(R.string.activeDatosMov).equals(snackbar()));
        assertEquals(0, C.db.getTerminalxId("2").getActive());
    }
}
