/*
 * Drives the map fragment, MapActivity and its LocationActivity subclass, in through the Choose
 * screen, route list rows, the drawer, favourites and saved state. It reads the state straight
 * from VTM layers, marker items and view fields. Helpers follow one pattern: click or gesture,
 * then idle the main looper so posted work runs before any assertion. map() is the shared wait
 * point: it returns only once the shown fragment is a MapActivity with its bus marker layer set.
 * Names, coordinates and bus numbers are the data the app is launched with.
 */
package cu.geomix.mwtranstur.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import cu.geomix.mwtranstur.AppTest;
import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.beans.FavBean;
import cu.geomix.mwtranstur.utils.BusMarker;
import cu.geomix.mwtranstur.utils.C;
import cu.geomix.mwtranstur.utils.DestinoMarker;
import cu.geomix.mwtranstur.utils.MenPosMarker;
import cu.geomix.mwtranstur.utils.ParadaCercanaMarker;
import cu.geomix.mwtranstur.utils.ParadaMarker;

import org.junit.Test;
import org.oscim.android.input.AndroidMotionEvent;
import org.oscim.core.GeoPoint;
import org.oscim.event.Gesture;
import org.oscim.layers.PathLayer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.vector.VectorLayer;
import org.oscim.theme.styles.LineStyle;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The map screen, read off its layers, their items and its views. */
public class MapTest extends AppTest {
    /**
     * Expected route line colours: GREEN in direction 0, and BLUE once the direction toggle has
     * set isida to 1.
     */
    private static final int GREEN = 0xff03f303, BLUE = 0xff0900ee;

    private MapActivity map() {
        // Readiness is judged by mBusMarkerList being set, so fields read right after this are
        // built.
        waitFor(() -> shown() instanceof MapActivity && ((MapActivity) shown()).mBusMarkerList != null);
        return (MapActivity) shown();
    }

    private void drawer(int id) {
        // Selects the item as a drawer tap would, then idles so the fragment switch and its posted
        // work finish.
        activity.selectDrawerItem(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
        idle();
    }

    /** Taps row pos of the shown route list. */
    private MapActivity routeRow(int pos) {
        RecyclerView rv = activity.findViewById(R.id.rv_main);
        // Row pos must already be bound in the RecyclerView, otherwise
        // findViewHolderForAdapterPosition returns null and the click throws.
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.view_click).performClick();
        return map();
    }

    private static void click(MapActivity f, int id) {
        // The button is looked up in the fragment's root view, and the click's posted work runs
        // before the caller asserts.
        f.root.findViewById(id).performClick();
        idle();
    }

    /** The gesture at p, as VTM hands it to the map's layers, with the map centred on p at zoom. */
    private static boolean gesture(MapActivity f, Gesture g, GeoPoint p, int zoom) {
        // Scale 1 << zoom is the map scale for that zoom, e.g. zoom 17 gives 131072; centring on p
        // puts p under the view's centre, where the touch lands.
        f.mMap.setMapPosition(p.getLatitude(), p.getLongitude(), 1 << zoom);
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, f.mMap.getWidth() / 2f,
                f.mMap.getHeight() / 2f, 0);
        // True when a layer consumed the gesture, e.g. a tap that hits a bus marker.
        boolean done = f.mMap.handleGesture(g, new AndroidMotionEvent().wrap(e));
        idle();
        return done;
    }

    private static List<String> titles(ItemizedLayer l) {
        List<String> t = new ArrayList<>();
        // Titles keep layer order, so a route's stops compare in travel order.
        for (MarkerInterface m : l.getItemList()) t.add(((MarkerItem) m).getTitle());
        return t;
    }

    private static int color(PathLayer pl) throws Exception {
        // PathLayer keeps its LineStyle in the private field mLineStyle, read by reflection;
        // renaming that field breaks every colour check.
        Field f = PathLayer.class.getDeclaredField("mLineStyle");
        f.setAccessible(true);
        return ((LineStyle) f.get(pl)).color;
    }

    private static String panel(MapActivity f) {
        // Route ends, selected stop and link text joined by "|", e.g. "Terminal Central - Malecón
        // Este|Terminal Central|P1, P2".
        return f.tv_header.getText() + "|" + f.tv_name.getText() + "|" + f.tv_link.getText();
    }

    /** The bus icon drawable whose lower half (below the number drawn on top) the marker shows. */
    private String icon(BusMarker m) {
        int[] px = m.getMarker().getBitmap().getPixels();
        String best = null;
        long bestDiff = Long.MAX_VALUE;
        for (String name : new String[]{"poimove", "poinorte", "poine", "poieste", "poise", "poisur", "poiso",
                "poioeste", "poino", "poimover", "poinorter", "poiner", "poiester", "poiser", "poisurr",
                "poisor", "poioester", "poinor"}) {
            Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
                    activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()));
            long diff = 0;
            // Index i runs over the lower half of the marker's pixels and is mapped to x and y on
            // the resource bitmap, so both bitmaps must share a width.
            for (int i = px.length / 2; i < px.length; i++) {
                int c = b.getPixel(i % b.getWidth(), i / b.getWidth());
                // Adds the absolute difference of each 8-bit ARGB channel at shifts 0, 8, 16 and
                // 24; identical pixels add 0, so the closest drawable has the lowest sum.
                for (int s = 0; s < 32; s += 8) diff += Math.abs((px[i] >>> s & 255) - (c >>> s & 255));
            }
            // Strict less keeps the earlier name in the array when two sums tie.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = name;
            }
        }
        return best;
    }

    private static void clickSpan(TextView tv, String text) {
        Spannable s = (Spannable) tv.getText();
        // In "A30, M1, M2, P1, P2" the text "P1" starts at 12, so spans over 12 to 14 are searched
        // and the first ClickableSpan found is fired.
        int at = s.toString().indexOf(text);
        s.getSpans(at, at + text.length(), ClickableSpan.class)[0].onClick(tv);
        idle();
    }

    @Test
    public void routeFromChooseWithItsStopsFirstStopPanelArrowsAndRouteLinks() throws Exception {
        // Starts on Choose with terminal, route, direction and stop preset, so the Choose map
        // button opens route P1 in direction 0.
        prefs().edit().putString(context().getString(R.string.pref_key_inicio), "0")
                .putString(context().getString(R.string.pref_key_terminal), "1")
                .putString(context().getString(R.string.pref_key_ruta), "1")
                .putString(context().getString(R.string.pref_key_direccion), "0")
                .putString(context().getString(R.string.pref_key_parada), "1").commit();
        launch();
        shown().getView().findViewById(R.id.im_choose_map).performClick();
        MapActivity f = map();
        assertEquals("Ruta: P1", activity.getTitle().toString());
        assertEquals(GREEN, color(f.pl));
        assertEquals(Arrays.asList(new GeoPoint(23.0905, -82.3620), new GeoPoint(23.0925, -82.3590),
                new GeoPoint(23.0945, -82.3560), new GeoPoint(23.0965, -82.3530), new GeoPoint(23.0985, -82.3500)),
                f.pl.getPoints());
        assertEquals(Arrays.asList("Terminal Central", "Parque de los Pinos", "Plaza Mayor", "Mercado Viejo",
                "Malecón Este"), titles(f.mListParadas));
        assertEquals("Terminal Central - Malecón Este|Terminal Central|P1, P2", panel(f));
        // The first stop is the selected one: its item has no marker of its own, and the left
        // arrow is hidden with no earlier stop.
        assertNull(f.lparadas.get(0).getMarker());
        assertEquals(View.INVISIBLE, f.im_left.getVisibility());
        assertEquals(View.VISIBLE, f.im_rigt.getVisibility());

        click(f, R.id.im_map_rigth);
        assertEquals("Terminal Central - Malecón Este|Parque de los Pinos|P1", panel(f));
        assertEquals(View.VISIBLE, f.im_left.getVisibility());
        // Three more steps reach index 4, the last stop, where the right arrow hides; one step
        // left returns to index 3.
        for (int i = 0; i < 3; i++) click(f, R.id.im_map_rigth);
        assertEquals("Malecón Este", f.tv_name.getText().toString());
        assertEquals(View.INVISIBLE, f.im_rigt.getVisibility());
        click(f, R.id.im_map_left);
        assertEquals("Mercado Viejo", f.tv_name.getText().toString());
        assertEquals(3, f.paradaPos);

        // Following the A30 link keeps Mercado Viejo selected, which sits at index 3 in both stop
        // lists.
        clickSpan(f.tv_link, "A30");
        assertEquals("Ruta: A30", activity.getTitle().toString());
        assertEquals(Arrays.asList("Terminal Norte", "Estadio", "Cine Central", "Mercado Viejo", "Universidad"),
                titles(f.mListParadas));
        assertEquals("Terminal Norte - Universidad|Mercado Viejo|A30, P1", panel(f));
        assertEquals(3, f.paradaPos);
    }

    @Test
    public void routeFromTheListDirectionToggleAndAFavouriteOpenedFromFavourites() throws Exception {
        launch();
        MapActivity f = routeRow(0);
        assertEquals("Ruta: P1", activity.getTitle().toString());
        assertEquals(5, f.mListParadas.size());
        // The toggle sets isida to 1, draws the line BLUE from the former last point and reverses
        // the stop list.
        click(f, R.id.fab_map_idaOregreso);
        assertEquals(1, f.isida);
        assertEquals(BLUE, color(f.pl));
        assertEquals(new GeoPoint(23.0985, -82.3500), f.pl.getPoints().get(0));
        assertEquals(Arrays.asList("Malecón Este", "Mercado Viejo", "Plaza Mayor", "Parque de los Pinos",
                "Terminal Central"), titles(f.mListParadas));
        assertEquals("Malecón Este - Terminal Central|Malecón Este|P1", panel(f));

        // One step right in the reversed list selects Mercado Viejo, which the favourite dialog
        // then names with route P1.
        click(f, R.id.im_map_rigth);
        click(f, R.id.fab_map_fav);
        assertEquals("Desea agregar la parada Mercado Viejo de la ruta P1 a favoritos?", dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("P1 agregada a favoritos.", snackbar());
        FavBean fav = C.db.getListFav().get(0);
        // The stored favourite holds route id 1, stop id 4 and direction 1.
        assertEquals(Arrays.asList(1, 4, 1), Arrays.asList(fav.getIdruta(), fav.getIdparada(), fav.getIsida()));

        drawer(R.id.nav_fav);
        RecyclerView rv = activity.findViewById(R.id.rv_fav);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_click).performClick();
        // The favourite opens a LocationActivity in direction 1 with Mercado Viejo at paradaPos 1.
        MapActivity g = map();
        assertTrue(g instanceof LocationActivity);
        assertEquals(1, g.isida);
        assertEquals(BLUE, color(g.pl));
        assertEquals("Malecón Este - Terminal Central|Mercado Viejo|A30, P1", panel(g));
        assertEquals(1, g.paradaPos);
    }

    private static List<String> sorted(ItemizedLayer l, Class<?> type) {
        List<String> t = new ArrayList<>();
        // The shared layer mixes marker kinds, so only items of the given class are kept and then
        // sorted, making the check ignore layer order.
        for (MarkerInterface m : l.getItemList()) if (type.isInstance(m)) t.add(((MarkerItem) m).getTitle());
        Collections.sort(t);
        return t;
    }

    private static List<String> buses(MapActivity f) {
        List<String> t = new ArrayList<>();
        for (MarkerInterface m : f.mBusMarkerList.getItemList())
            if (m instanceof BusMarker) t.add(((BusMarker) m).getData().getNumero());
        Collections.sort(t);
        return t;
    }

    @Test
    public void routeBusesWithIconsDetailsComingBusesAndPolling() {
        // The update interval preference is set to 1, which the polling wait at the end of this
        // test depends on.
        prefs().edit().putInt(context().getString(R.string.pref_key_tiempoAct), 1).commit();
        launch();
        MapActivity f = routeRow(0);
        waitFor(() -> buses(f).size() == 3);
        List<String> icons = new ArrayList<>();
        BusMarker b101 = null;
        for (MarkerInterface m : f.mBusMarkerList.getItemList()) {
            BusMarker b = (BusMarker) m;
            icons.add(b.getData().getNumero() + " " + icon(b));
            if (b.getData().getNumero().equals("101")) b101 = b;
        }
        Collections.sort(icons);
        // Each bus is paired with the drawable whose pixels lie closest to its marker's.
        assertEquals(Arrays.asList("101 poine", "102 poisor", "103 poimove"), icons);
        // The tap at zoom 17 on bus 101 must be consumed and open its details; the next-stop time
        // is matched as two digits, a colon and two digits, because it depends on the clock.
        assertTrue(gesture(f, Gesture.TAP, b101.getPoint(), 17));
        assertTrue(dialogMessage(), dialogMessage().matches("Chapa: B100101\nNúmero: 101\nSentido: Ida\nVelocidad: 25 Km/h\n"
                + "Estado: Encendido\nPróxima parada: Parque de los Pinos \\d\\d:\\d\\d\n"));

        // A long press on stop index 2 selects Plaza Mayor and, after the wait, lists the buses
        // coming to it.
        gesture(f, Gesture.LONG_PRESS, f.lparadas.get(2).getPoint(), 17);
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("1 ómnibus"));
        assertEquals("1 ómnibus \n\nRuta   Número   Tiempo\nP1      101       1 min\n", dialogMessage());
        assertEquals("Plaza Mayor", f.tv_name.getText().toString());

        MarkerInterface before = f.mBusMarkerList.getItemList().get(0);
        // Polling shows as the first item becoming a different object; identity is compared, not
        // content.
        waitFor(() -> f.mBusMarkerList.size() > 0 && f.mBusMarkerList.getItemList().get(0) != before);
    }

    @Test
    public void aroundALongPressedPoint() {
        launch();
        drawer(R.id.nav_map);
        MapActivity f = map();
        GeoPoint p = new GeoPoint(23.0950, -82.3560);
        // A long press at zoom 14 stores p as centro, shows the panel and puts a MenPosMarker at p
        // first in the shared layer.
        assertTrue(gesture(f, Gesture.LONG_PRESS, p, 14));
        assertEquals(p, f.centro);
        assertEquals(View.VISIBLE, f.clickView.getVisibility());
        assertEquals(p, ((MenPosMarker) f.mBusMarkerList.getItemList().get(0)).getPoint());

        click(f, R.id.im_map_rutas);
        // The link text fills only once the nearby routes have loaded.
        waitFor(() -> f.tv_link.getText().length() > 0);
        assertEquals("Rutas cercanas||A30, M1, M2, P1, P2", panel(f));
        clickSpan(f.tv_link, "P2");
        assertEquals("Ruta: P2", activity.getTitle().toString());
        assertEquals(5, f.mListParadas.size());
        // After the last stop of P2, M1 (3 stops) from the panel: its stops show theirs.
        gesture(f, Gesture.TAP, f.lparadas.get(4).getPoint(), 17);
        click(f, R.id.im_map_rutas);
        waitFor(() -> panel(f).startsWith("Rutas cercanas"));
        clickSpan(f.tv_link, "M1");
        gesture(f, Gesture.TAP, f.lparadas.get(1).getPoint(), 17);
        // M1's stop at index 1 is Fábrica, and M1 is the only route in its link.
        assertEquals("Terminal Este - Puerto|Fábrica|M1", panel(f));
        // Restores the view at p and zoom 14, which the zoom-17 taps above changed.
        f.mMap.setMapPosition(p.getLatitude(), p.getLongitude(), 1 << 14);

        // Nearby places arrive as ParadaMarker items in the shared layer; Plaza Mayor appears
        // twice.
        click(f, R.id.im_map_contatcs);
        assertEquals(Arrays.asList("Campismo Los Pinos", "Hotel Parque Central", "Hotel Vista Mar", "Plaza Mayor",
                "Plaza Mayor", "Restaurante El Patio", "Restaurante La Bodeguita"),
                sorted(f.mBusMarkerList, ParadaMarker.class));
        for (MarkerInterface m : f.mBusMarkerList.getItemList())
            if (m instanceof ParadaMarker && ((MarkerItem) m).getTitle().equals("Restaurante El Patio"))
                assertEquals(new GeoPoint(23.0950, -82.3555), ((MarkerItem) m).getPoint());
        // The panel's radius: Campismo Los Pinos lies 690 m away.
        f.sb.setProgress(300);
        // With the seek bar at 300 the same search drops only Campismo Los Pinos.
        click(f, R.id.im_map_contatcs);
        assertEquals(Arrays.asList("Hotel Parque Central", "Hotel Vista Mar", "Plaza Mayor", "Plaza Mayor",
                "Restaurante El Patio", "Restaurante La Bodeguita"), sorted(f.mBusMarkerList, ParadaMarker.class));
        // The radius returns to 1000 for the stop search that follows.
        f.sb.setProgress(1000);

        // Nearby stops come as ParadaCercanaMarker items and change the title.
        click(f, R.id.im_map_paradas);
        assertEquals("Paradas cercanas", activity.getTitle().toString());
        assertEquals(Arrays.asList("Biblioteca", "Cine Central", "Estadio", "Fábrica", "Hospital Central",
                "Malecón Este", "Mercado Viejo", "Parque de los Pinos", "Plaza Mayor", "Puerto", "Reparto Sur",
                "Terminal Central", "Terminal Norte", "Universidad"), sorted(f.mBusMarkerList, ParadaCercanaMarker.class));

        click(f, R.id.im_map_guaguas);
        waitFor(() -> buses(f).size() > 0);
        assertEquals(Arrays.asList("101", "102", "103", "201", "202", "301", "302", "502"), buses(f));
        // Layer 4 is a VectorLayer while nearby buses are shown; it is checked by position, so
        // adding a layer before index 4 changes what this reads.
        assertTrue(f.mMap.layers().get(4) instanceof VectorLayer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of looper time the panel is GONE, and a tap at p shows it again.
        assertEquals(View.GONE, f.clickView.getVisibility());
        gesture(f, Gesture.TAP, p, 17);
        assertEquals(View.VISIBLE, f.clickView.getVisibility());
        // Exit hides the panel, empties the shared layer and leaves no VectorLayer at index 4.
        click(f, R.id.im_map_exit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, f.clickView.getVisibility());
        assertEquals(0, f.mBusMarkerList.size());
        assertFalse(f.mMap.layers().get(4) instanceof VectorLayer);
    }

    /** Chooses item which in the places chooser that is open. */
    private static void choosePlace(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void placesOfEachCategoryAndTheirNames() {
        launch();
        drawer(R.id.nav_map);
        MapActivity f = map();
        click(f, R.id.fab_map_places);
        // Row 3 of the chooser is Campismos, and rows 1 to 3 each show one category.
        assertEquals("Campismos", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(3));
        choosePlace(1);
        assertEquals(Arrays.asList("Hotel Parque Central", "Hotel Vista Mar"), sorted(f.mDestinosMarkerList, DestinoMarker.class));
        choosePlace(2);
        assertEquals(Arrays.asList("Restaurante El Patio", "Restaurante La Bodeguita"), sorted(f.mDestinosMarkerList, DestinoMarker.class));
        choosePlace(3);
        assertEquals(Arrays.asList("Campismo La Loma", "Campismo Los Pinos"), sorted(f.mDestinosMarkerList, DestinoMarker.class));
        // The first choice of row 0 leaves no place markers and the second shows all six, two from
        // each category.
        choosePlace(0);
        assertEquals(0, f.mDestinosMarkerList.size());
        choosePlace(0);
        assertEquals(6, f.mDestinosMarkerList.size());
        // The tap at 23.0960, -82.3570 falls on Hotel Vista Mar, whose name fills the dialog.
        gesture(f, Gesture.TAP, new GeoPoint(23.0960, -82.3570), 17);
        assertEquals("Hotel Vista Mar", dialogMessage());
    }

    @Test
    public void leavingTheMapWhileItsFileIsCopied() {
        launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.selectDrawerItem(nav.getMenu().findItem(R.id.nav_map));
        // executePendingTransactions switches at once, without map()'s wait, so the route list
        // replaces the map before the map has finished starting.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof MapActivity);
        activity.selectDrawerItem(nav.getMenu().findItem(R.id.nav_rutas));
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertTrue(shown() instanceof HabanaFragment);
    }

    @Test
    public void aRouteOfAnInactiveTerminalAsksNoBusesAndWithoutNetworkTheUserIsAskedForData() {
        launch();
        // Row 2 opens A30, whose terminal is not active: a dialog says so, and neither a bus URL
        // nor a timer is set.
        MapActivity f = routeRow(2);
        assertEquals("Ruta: A30", activity.getTitle().toString());
        assertEquals(activity.getString(R.string.noesterminal), dialogMessage());
        assertNull(f.URL);
        assertNull(f.timer);
        drawer(R.id.nav_rutas);
        // With no active network, the next route opened asks for mobile data and shows no buses.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MapActivity g = routeRow(0);
        assertEquals(activity.getString(R.string.activeDatosMov), snackbar());
        assertEquals(0, g.mBusMarkerList.size());
    }

    @Test
    public void anEmptyBusAnswerShowsNoInfo() {
        // Province setting 4 starts on that province's route list, where row 1 opens M2, whose bus
        // answer is empty.
        prefs().edit().putString(context().getString(R.string.pref_key_provincia), "4").commit();
        launch();
        RecyclerView rv = activity.findViewById(R.id.rv_provincia);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_click).performClick();
        MapActivity f = map();
        assertEquals("Ruta: M2", activity.getTitle().toString());
        waitFor(() -> activity.getString(R.string.no_info).equals(dialogMessage()));
        assertEquals(0, f.mBusMarkerList.size());
    }

    @Test
    public void withBothDirectionsOffOnlyTheDirectionsBusesAndWithoutAutoUpdateNoPolling() {
        // With both directions off, direction 0 shows only buses 101 and 103 and direction 1 only
        // 102; with auto update off, no timer exists.
        prefs().edit().putBoolean(context().getString(R.string.pref_key_ambas), false)
                .putBoolean(context().getString(R.string.pref_key_actualizar), false).commit();
        launch();
        MapActivity f = routeRow(0);
        waitFor(() -> f.mBusMarkerList.size() > 0);
        assertEquals(Arrays.asList("101", "103"), buses(f));
        assertNull(f.timer);
        click(f, R.id.fab_map_idaOregreso);
        waitFor(() -> f.mBusMarkerList.size() > 0);
        assertEquals(Arrays.asList("102"), buses(f));
    }

    @Test
    public void savedStateKeepsRadiusDirectionStopCentreAndUrl() {
        launch();
        drawer(R.id.nav_map);
        MapActivity f = map();
        GeoPoint p = new GeoPoint(23.0950, -82.3560);
        gesture(f, Gesture.LONG_PRESS, p, 14);
        // Radius 500, then route P1, direction 1 and stop index 1 are set before the state is
        // saved.
        f.sb.setProgress(500);
        click(f, R.id.im_map_rutas);
        waitFor(() -> f.tv_link.getText().length() > 0);
        clickSpan(f.tv_link, "P1");
        click(f, R.id.fab_map_idaOregreso);
        click(f, R.id.im_map_rigth);
        click(f, R.id.im_map_guaguas);
        String url = f.URL;
        // The bus URL ends with the centre's lat and lon and radio=500.
        assertTrue(url, url.endsWith("/bus/punto?lat=23.095&lon=-82.356&radio=500"));
        MapActivity g = LocationActivity.newInstance(null);
        // The new fragment gets f's saved state before it is shown, as when the screen is
        // recreated.
        g.setInitialSavedState(activity.getSupportFragmentManager().saveFragmentInstanceState(f));
        activity.setFragment(g);
        assertEquals(g, map());
        assertEquals(Arrays.asList(500, 1, 1), Arrays.asList(g.TMP_RadioBusqueda, g.isida, g.paradaPos));
        assertEquals(p, g.centro);
        assertEquals(url, g.URL);
    }
}
