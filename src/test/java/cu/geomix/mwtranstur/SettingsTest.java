/*
 * Opens MySettings from MainActivity's toolbar, drives its preference screen through a hand-built
 * pick, then pauses the activity to check what C holds. The list preferences form a chain from
 * province to terminal, route, direction and stop; in the cases checked here, picking one level
 * refills the levels below with the first entry of each. C's fields are checked only after pause,
 * which is when the tests expect them reloaded.
 */
package cu.geomix.mwtranstur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import cu.geomix.mwtranstur.utils.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MySettings, opened from MainActivity's toolbar menu. */
public class SettingsTest extends AppTest {
    /**
     * Controller of the MySettings activity started by open; its lifecycle is stepped by hand with
     * pause, resume and recreate.
     */
    private ActivityController<MySettings> settings;

    private void open() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // The activity is built from the intent that the menu click queued, and setup runs it
        // through create, start and resume.
        settings = Robolectric.buildActivity(MySettings.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();
    }

    private <T extends Preference> T pref(int key) {
        // Preferences are looked up on the activity's fragment by their key string.
        return settings.get().fragment.findPreference(context().getString(key));
    }

    /** The user taps the list, then picks the entry with that value. */
    private boolean pick(int key, String value) {
        ListPreference p = pref(key);
        p.performClick();
        // A listener that refuses the value returns false, and then the value is not stored, as
        // the framework does for a real pick.
        boolean ok = p.callChangeListener(value);
        if (ok) p.setValue(value);
        idle();
        return ok;
    }

    private void check(int key, String value, String summary) {
        ListPreference p = pref(key);
        assertEquals(value, p.getValue());
        assertEquals(summary, p.getSummary());
    }

    @Test
    public void settingsShowTheStoredChoicesAndLeavingReloadsC() {
        open();
        check(R.string.pref_key_provincia, "1", "Provincia: La Habana");
        check(R.string.pref_key_inicio, "1", "Pantalla inicial: Rutas");
        assertFalse(pref(R.string.pref_key_ruta).isEnabled());
        assertTrue(pick(R.string.pref_key_inicio, "0"));
        assertEquals("Pantalla inicial: Cercanos", pref(R.string.pref_key_inicio).getSummary());
        SwitchPreference ambas = pref(R.string.pref_key_ambas);
        ambas.performClick();
        assertEquals("En una dirección", ambas.getSummary());
        SeekBarPreference radio = pref(R.string.pref_key_radio);
        // The seek bar follows the same accept-then-store rule as pick.
        if (radio.callChangeListener(2000)) radio.setValue(2000);
        assertEquals("Búsqueda de objetos a 2000 metros", radio.getSummary());
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        assertTrue(settings.get().isFinishing());
        // Pausing is what reloads C: inicio 0 is Cercanos, the switch was turned off and the
        // radius is 2000.
        settings.pause();
        assertEquals(0, C.inicio);
        assertFalse(C.ambas);
        assertEquals(2000, C.RADIOBUSQUEDA);
    }

    @Test
    public void eachLevelTakesTheFirstEntryOfItsParent() {
        // No province yet: the terminal waits for one.
        prefs().edit().putString(context().getString(R.string.pref_key_provincia), "").commit();
        open();
        assertFalse(pref(R.string.pref_key_terminal).isEnabled());
        // Picking Matanzas enables the terminal and fills the chain below it: terminal 3, route 5
        // (M1), direction 0 and stop 12, the first entry at each level.
        assertTrue(pick(R.string.pref_key_provincia, "4"));
        assertTrue(pref(R.string.pref_key_terminal).isEnabled());
        assertArrayEquals(new CharSequence[]{"La Habana", "Matanzas"}, ((ListPreference) pref(R.string.pref_key_provincia)).getEntries());
        check(R.string.pref_key_provincia, "4", "Provincia: Matanzas");
        check(R.string.pref_key_terminal, "3", "Terminal: Terminal Este");
        check(R.string.pref_key_ruta, "5", "Ruta: M1");
        check(R.string.pref_key_direccion, "0", "Dirección: Ida");
        check(R.string.pref_key_parada, "12", "Parada: Terminal Este");
        assertTrue(pick(R.string.pref_key_ruta, "6"));
        assertArrayEquals(new CharSequence[]{"M1", "M2"}, ((ListPreference) pref(R.string.pref_key_ruta)).getEntries());
        // Choosing the return direction of M2 resets the stop to that direction's first stop, 16,
        // Reparto Sur.
        assertTrue(pick(R.string.pref_key_direccion, "1"));
        check(R.string.pref_key_direccion, "1", "Dirección: Reparto Sur - Terminal Este");
        check(R.string.pref_key_parada, "16", "Parada: Reparto Sur");
        assertTrue(pick(R.string.pref_key_parada, "15"));
        assertArrayEquals(new CharSequence[]{"Reparto Sur", "Policlínico", "Terminal Este"}, ((ListPreference) pref(R.string.pref_key_parada)).getEntries());
        check(R.string.pref_key_parada, "15", "Parada: Policlínico");
        settings.pause();
        assertEquals("Matanzas", C.PROVINCIA.getNombre());
        assertEquals(3, C.TERMINAL.getId());
        assertEquals("M2", C.RUTA.getRuta());
        assertEquals(1, C.DIRECCION);
        assertEquals(15, C.PARADA.getId());
    }

    @Test
    public void aRouteWithoutStopsEmptiesTheStopAndCDropsIt() {
        open();
        // Terminal 1 brings route 1 (P1) and its first stop, 1.
        assertTrue(pick(R.string.pref_key_terminal, "1"));
        check(R.string.pref_key_ruta, "1", "Ruta: P1");
        check(R.string.pref_key_parada, "1", "Parada: Terminal Central");
        settings.pause();
        assertEquals(1, C.PARADA.getId());
        // resume brings the screen back after the pause so the picks can continue.
        settings.resume();
        assertTrue(pick(R.string.pref_key_ruta, "4"));
        check(R.string.pref_key_direccion, "0", "Dirección: Ida");
        // P4 has no stops, so the stop value is emptied and C.PARADA becomes null on pause.
        check(R.string.pref_key_parada, "", "Parada: Sin seleccionar");
        settings.pause();
        assertEquals("P4", C.RUTA.getRuta());
        assertNull(C.PARADA);
    }

    @Test
    public void favouritesRefusedAsStartScreenUntilOneExists() {
        open();
        // The choice of Favoritos (2) is refused while the table is empty: the value stays 1 and a
        // snackbar shows on the settings window.
        assertFalse(pick(R.string.pref_key_inicio, "2"));
        check(R.string.pref_key_inicio, "1", "Pantalla inicial: Rutas");
        assertEquals("Ud aún no tiene favoritos.", snackbar(settings.get().getWindow().getDecorView()));
        C.db.insertFav(1, 1, "P1", 0);
        assertTrue(pick(R.string.pref_key_inicio, "2"));
        check(R.string.pref_key_inicio, "2", "Pantalla inicial: Favoritos");
        settings.pause();
        assertEquals(2, C.inicio);
    }

    @Test
    public void theMenuItemRestoresTheDefaults() {
        open();
        pick(R.string.pref_key_provincia, "4");
        pick(R.string.pref_key_inicio, "0");
        // Rotated: the restored screen takes the menu item.
        settings.recreate();
        idle();
        SwitchPreference ambas = pref(R.string.pref_key_ambas);
        ambas.performClick();
        // In MySettings this menu id restores the defaults after a confirmation dialog.
        shadowOf(settings.get()).clickMenuItem(R.id.menu_settings);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The changed values are back to their defaults: La Habana, no route, start screen 1 and
        // the both-directions switch on again.
        check(R.string.pref_key_provincia, "1", "Provincia: La Habana");
        ListPreference terminal = pref(R.string.pref_key_terminal);
        // The first terminal entry is read after the list is clicked open.
        terminal.performClick();
        assertEquals("Terminal Central", terminal.getEntries()[0].toString());
        check(R.string.pref_key_ruta, "", "Buscar...");
        // With no route, the stop list is disabled.
        assertFalse(pref(R.string.pref_key_parada).isEnabled());
        check(R.string.pref_key_inicio, "1", "Pantalla inicial: Rutas");
        assertTrue(ambas.isChecked());
        settings.pause();
        assertEquals("La Habana", C.PROVINCIA.getNombre());
        assertNull(C.RUTA);
        assertEquals(1, C.inicio);
        assertTrue(C.ambas);
    }
}
