/*
 * Checks the favourites list: the text and icon of each row, the departure dialogs of a long
 * press, opening the map on a tap, and deleting rows by the star, by the swipe-revealed buttons
 * and by the floating button. Rows are read through their VHSingleBus holders, so each check
 * assumes every row is bound. Swipes are built by hand from MotionEvents. Deletions are verified
 * both in C.db and in the adapter's count.
 */
package cu.geomix.mwtranstur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import cu.geomix.mwtranstur.fragments.Choose;
import cu.geomix.mwtranstur.fragments.Favorites;
import cu.geomix.mwtranstur.fragments.LocationActivity;
import cu.geomix.mwtranstur.utils.C;
import cu.geomix.mwtranstur.utils.VHSingleBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The favourites screen. */
public class FavoritesTest extends AppTest {

    /** M2 on the return (a route without buses), P1 outbound and P1's stop Plaza Mayor on the return. */
    private void openWithFavourites() {
        launch();
        // insertFav takes the route id, the stop id (-1 for the whole route), the name and the
        // direction flag; the rows below show 1 as the return.
        C.db.insertFav(6, -1, "M2 Z", 1);
        C.db.insertFav(1, -1, "P1 Y", 0);
        C.db.insertFav(1, 3, "P1 Plaza Mayor", 1);
        openFavourites();
    }

    private void openFavourites() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.selectDrawerItem(nav.getMenu().findItem(R.id.nav_fav));
        idle();
        assertTrue(shown() instanceof Favorites);
    }

    private RecyclerView rv() {
        return activity.findViewById(R.id.rv_fav);
    }

    private VHSingleBus row(int i) {
        return (VHSingleBus) rv().findViewHolderForAdapterPosition(i);
    }

    private List<String> rows() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv().getAdapter().getItemCount(); i++)
            l.add(row(i).arriba.getText() + " | " + row(i).abajo.getText());
        return l;
    }

    private List<String> dialogItems() {
        List<String> l = new ArrayList<>();
        // A progress dialog or no dialog gives an empty list, which lets waitFor keep polling
        // until the list dialog arrives.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) return l;
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++)
            l.add(lv.getAdapter().getItem(i).toString());
        return l;
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void touch(int action, long down, long at, float x, float y) {
        // obtain takes the down time, the event time, the action, the coordinates and no meta
        // state; at is the offset from the down.
        MotionEvent e = MotionEvent.obtain(down, down + at, action, x, y, 0);
        rv().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Swipes row 0 to the left, then taps its underlay button (0 the rightmost). */
    private void swipeAndTap(int button) {
        RecyclerView rv = rv();
        float w = rv.getWidth(), y = row(0).itemView.getTop() + row(0).itemView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, 0, w - 5, y);
        // Ten moves 16 ms apart each shift the finger w/12 to the left. With w = 480 the finger
        // goes from 475 to 75, a drag of 400 px, and the up follows at 176 ms.
        for (int i = 1; i <= 10; i++)
            touch(MotionEvent.ACTION_MOVE, down, i * 16, w - 5 - i * w / 12, y);
        touch(MotionEvent.ACTION_UP, down, 176, w - 5 - w * 10 / 12, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list is drawn once onto an off-screen bitmap so the swiped row's buttons are drawn
        // before they are tapped.
        rv.draw(new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888)));
        // Buttons are 80 dp wide, counted from the right edge, so button i is centred (i + 0.5) ×
        // 80 dp in; at density 1 and w = 480, button 2 lies at x = 280.
        float x = w - (button + 0.5f) * 80 * activity.getResources().getDisplayMetrics().density;
        down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, 0, x, y);
        touch(MotionEvent.ACTION_UP, down, 50, x, y);
        idle();
    }

    @Test
    public void listComingBusesTapAndDeleteOneByOne() {
        openWithFavourites();
        assertEquals(List.of("M2 - REGRESO | Reparto Sur - Terminal Este",
                "P1 - REGRESO | Plaza Mayor",
                "P1 - IDA | Terminal Central - Malecón Este"), rows());
        assertEquals(R.drawable.parada, shadowOf(row(1).logo.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bus_blue, shadowOf(row(2).logo.getDrawable()).getCreatedFromResId());

        row(1).clickView.performLongClick();
        // For a stop favourite the dialog lists only the buses still before that stop, soonest
        // first.
        waitFor(() -> dialogItems().size() == 2);
        // Seconds to Plaza Mayor: 101 82, 102 68; 103 has passed it.
        assertEquals(List.of("P1-102 en 1 min", "P1-101 en 1 min"), dialogItems());
        ShadowDialog.getLatestDialog().dismiss();
        row(2).clickView.performLongClick();
        waitFor(() -> dialogItems().size() == 3);
        // The whole-route favourite lists all three buses; only the first item's prefix is fixed,
        // so the rest of its text is not checked.
        assertTrue(dialogItems().get(0), dialogItems().get(0).startsWith("P1-101 en Cerca de "));
        ShadowDialog.getLatestDialog().dismiss();

        row(1).clickView.performClick();
        idle();
        assertTrue(shown() instanceof LocationActivity);

        // The tap replaced the favourites screen with the map, so it is reopened before the
        // deletions.
        openFavourites();
        row(0).fav.performClick();
        idle();
        assertEquals("Desea eliminar Terminal Este - Reparto Sur de favoritos", dialogMessage());
        confirm();
        // Confirming removed the M2 favourite from the table and from the adapter alike.
        assertEquals(List.of("P1 Plaza Mayor", "P1 Y"), C.db.getListString("SELECT name FROM favoritos ORDER BY name"));
        assertEquals(2, rv().getAdapter().getItemCount());
        row(0).fav.performClick();
        idle();
        confirm();
        row(0).fav.performClick();
        idle();
        confirm();
        assertEquals(0, C.db.getListFav().size());
        // Once the last favourite is gone, the screen falls back to Choose.
        assertTrue(shown() instanceof Choose);
    }

    @Test
    public void swipeButtonsAndDeleteAll() {
        openWithFavourites();
        // Button 2 is the leftmost of three; on M2, a route without buses, it ends in the
        // no-information dialog.
        swipeAndTap(2);
        waitFor(() -> activity.getString(R.string.no_info).equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        // Button 0 deletes the row at once, with no confirmation.
        swipeAndTap(0);
        assertEquals(List.of("P1 Plaza Mayor", "P1 Y"), C.db.getListString("SELECT name FROM favoritos ORDER BY name"));
        assertEquals(2, rv().getAdapter().getItemCount());
        // Button 1 opens the row on the map.
        swipeAndTap(1);
        assertTrue(shown() instanceof LocationActivity);

        openFavourites();
        // The floating button asks once, then clears all favourites.
        activity.findViewById(R.id.fab_favorites).performClick();
        idle();
        assertEquals("Desea eliminar todos los favoritos?.", dialogMessage());
        confirm();
        assertEquals(0, C.db.getListFav().size());
        assertTrue(shown() instanceof Choose);
    }
}
