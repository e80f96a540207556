/*
 * Checks which screen the app shows first for each start-screen setting. With none set, it shows
 * the route list (HabanaFragment) over the bundled La Habana data. With "0" it shows Choose. With
 * "2" and no favourites saved, it shows no fragment, only a Snackbar.
 */
package cu.geomix.mwtranstur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cu.geomix.mwtranstur.fragments.Choose;
import cu.geomix.mwtranstur.fragments.HabanaFragment;
import cu.geomix.mwtranstur.utils.C;

import org.junit.Test;

/** The start screen follows the start-screen setting. */
public class StartTest extends AppTest {

    private void startWith(String inicio) {
        // commit() writes synchronously, so the setting is stored before launch() starts the
        // activity that reads it.
        prefs().edit().putString(context().getString(R.string.pref_key_inicio), inicio).commit();
        launch();
    }

    @Test
    public void routesByDefaultWithTheBundledDatabase() {
        launch();
        assertTrue(shown() instanceof HabanaFragment);
        assertEquals(activity.getString(R.string.rutas), activity.getTitle().toString());
        assertEquals("La Habana", C.PROVINCIA.getNombre());
        assertTrue(C.db.getListRutas(0).size() > 0);
    }

    @Test
    public void choose() {
        startWith("0");
        assertTrue(shown() instanceof Choose);
    }

    @Test
    public void favouritesWithoutAnyShowOnlyTheMessage() {
        startWith("2");
        assertNull(shown());
        assertEquals("Ud aún no tiene favoritos.", snackbar());
    }
}
