/*
 * Exercises MainActivity's navigation: each drawer item here either swaps the shown fragment and
 * sets the toolbar title, starts MySettings, or finishes the activity. A step is observed by
 * reading the shown fragment after the looper idles, or by reading the queued intent. Back
 * handling is checked as a sequence: one press closes an open drawer, the next only warns, and a
 * second press within the warning's window finishes.
 */
package cu.geomix.mwtranstur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import cu.geomix.mwtranstur.fragments.About;
import cu.geomix.mwtranstur.fragments.Choose;
import cu.geomix.mwtranstur.fragments.Favorites;
import cu.geomix.mwtranstur.fragments.HabanaFragment;
import cu.geomix.mwtranstur.fragments.LocationActivity;
import cu.geomix.mwtranstur.utils.C;

import org.junit.Test;

import java.time.Duration;

/** The drawer, the toolbar menu and About, all from MainActivity. */
public class DrawerTest extends AppTest {

    private void select(int id) {
        // selectDrawerItem is called directly with the menu item, as a tap would, and idle lets
        // the fragment transaction run before anything is checked.
        activity.selectDrawerItem(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
        idle();
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next intent
        // in the order they were started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndTheTitleFollows() {
        launch();
        select(R.id.nav_home);
        assertTrue(shown() instanceof Choose);
        assertEquals(activity.getString(R.string.buscarcercanos), title());
        select(R.id.nav_rutas);
        assertTrue(shown() instanceof HabanaFragment);
        assertEquals(activity.getString(R.string.rutas), title());
        select(R.id.nav_map);
        assertTrue(shown() instanceof LocationActivity);
        assertEquals("Mapa", title());
        // Favourites needs at least one row; otherwise the drawer item falls back to the routes
        // screen, as the next test shows.
        C.db.insertFav(1, 1, "P1", 0);
        select(R.id.nav_fav);
        assertTrue(shown() instanceof Favorites);
        assertEquals(activity.getString(R.string.favoritos), title());
        select(R.id.nav_perfil);
        assertEquals(MySettings.class.getName(), started());
        select(R.id.nav_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouritesWithoutAnyShowOnlyTheMessage() {
        launch();
        select(R.id.nav_fav);
        // With no favourites, the routes screen is shown instead and keeps its own title.
        assertTrue(shown() instanceof HabanaFragment);
        assertEquals("Ud aún no tiene favoritos.", snackbar());
        assertEquals(activity.getString(R.string.rutas), title());
    }

    /** No frames are drawn here: lets the slide's time pass, then runs the drawer's frame step. */
    private static void slide(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() {
        launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The toolbar's home button opens the drawer, and slide lets the opening finish before
        // visibility is checked.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // Closing the drawer uses up this press, so no exit warning is shown yet.
        assertNull(snackbar());
        activity.onBackPressed();
        idle();
        assertEquals("Presione nuevamente para cerrar.", snackbar());
        assertFalse(activity.isFinishing());
        // After five idle seconds the earlier press no longer counts: the next press only warns
        // again, and the one right after it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarSearchShowsTheTextAndSettingsOpensMySettings() {
        launch();
        MenuItem search = activity.menu.findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("P1", false);
        idle();
        assertEquals("P1", snackbar());
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(MySettings.class.getName(), started());
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        launch();
        select(R.id.nav_about);
        assertTrue(shown() instanceof About);
        assertEquals(activity.getString(R.string.about), title());
        // The text pairs a fixed prefix with the version name.
        assertEquals("Versión 1.0", ((TextView) activity.findViewById(R.id.tv_ab_version)).getText().toString());
    }
}
