/*
 * Starts the app with Matanzas (province 4) stored in the preferences, so the province screen
 * comes up instead of the La Habana routes. It checks the coloured header, the two rows with their
 * texts and icon, the departures of a long press on M2, and that tapping M1 opens the map.
 */
package cu.geomix.mwtranstur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cu.geomix.mwtranstur.fragments.LocationActivity;
import cu.geomix.mwtranstur.fragments.ProvinceFragment;
import cu.geomix.mwtranstur.utils.VHSingleBus;

import org.junit.Test;

/** The routes of another province (Matanzas). */
public class ProvinceRoutesTest extends AppTest {

    @Test
    public void headerRowsDeparturesAndTap() {
        // commit writes synchronously, so the province is stored before launch reads it.
        prefs().edit().putString(context().getString(R.string.pref_key_provincia), "4").commit();
        launch();
        assertTrue(shown() instanceof ProvinceFragment);
        assertEquals(activity.getString(R.string.rutas), activity.getTitle().toString());
        TextView header = activity.findViewById(R.id.tv_provincia);
        assertEquals("Matanzas se mueve contigo", header.getText().toString());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) header.getBackground()).getColor());

        RecyclerView rv = activity.findViewById(R.id.rv_provincia);
        assertEquals(2, rv.getAdapter().getItemCount());
        VHSingleBus m1 = (VHSingleBus) rv.findViewHolderForAdapterPosition(0);
        VHSingleBus m2 = (VHSingleBus) rv.findViewHolderForAdapterPosition(1);
        assertEquals("M1", m1.arriba.getText().toString());
        assertEquals("Terminal Este - Puerto", m1.abajo.getText().toString());
        assertEquals("M2", m2.arriba.getText().toString());
        // The row icon is checked by the resource id the drawable was created from.
        assertEquals(R.drawable.bus_mt, shadowOf(m2.logo.getDrawable()).getCreatedFromResId());

        m2.clickView.performLongClick();
        // contains checks each departure line without fixing their order.
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("Chapa : Número : Hora\n"));
        assertTrue(dialogMessage().contains("M100502 : 502 : 08:00\n"));
        assertTrue(dialogMessage().contains("M100501 : 501 : 15:00\n"));

        // A plain tap opens the route on the map.
        m1.clickView.performClick();
        idle();
        assertTrue(shown() instanceof LocationActivity);
    }
}
