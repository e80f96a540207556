/*
 * Opens the location map from the drawer and answers its fine-location permission request. It then
 * feeds a GPS fix through Robolectric's shadow LocationManager and reads the Snackbar messages the
 * screen posts. openMapAnd must run first in each test: it enables GPS before launch, waits until
 * the map is built, checks and answers the request, then idles before simulating the fix. The
 * granted test then switches the provider off and on and expects one message per change, while the
 * denied test expects none at all.
 */
package cu.geomix.mwtranstur.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;

import cu.geomix.mwtranstur.AppTest;
import cu.geomix.mwtranstur.R;

import org.junit.Test;
import org.oscim.core.MapPosition;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Arrays;

/** The map from the drawer asks for the location and tells what the providers do. */
public class LocationTest extends AppTest {
    /**
     * Set in openMapAnd and used by the tests to switch the GPS provider and to simulate fixes.
     */
    private ShadowLocationManager gps;

    /** Opens the map from the drawer and answers its permission request. */
    private void openMapAnd(int answer) throws Exception {
        gps = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        // Enabled before the activity starts, so the screen first sees GPS on and the later off
        // and on steps are real changes.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        launch();
        activity.selectDrawerItem(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_map));
        // The permission request is read only after this wait, once the LocationActivity has its
        // bus marker layer.
        waitFor(() -> shown() instanceof LocationActivity && ((LocationActivity) shown()).mBusMarkerList != null);
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        // Android 12 and later take the fine location request only beside the coarse one.
        assertTrue(Arrays.asList(context().getPackageManager().getPackageInfo(context().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        // The runtime request holds the fine permission alone, while coarse appears only among the
        // manifest's declared permissions.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, r.requestedPermissions);
        // On grant the shadow application must also hold the permission so that later permission
        // checks pass; on denial only the result array carries the answer.
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{answer});
        // Runs what the result posted to the main looper, so the screen has reacted to the answer
        // before the fix arrives.
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.0945);
        fix.setLongitude(-82.3560);
        gps.simulateLocation(fix);
    }

    /** The Snackbar shown once the earlier one has gone. */
    private String message() {
        // Advancing the main looper's clock by one second lets the earlier Snackbar go before the
        // next is read; with nothing posted the denied test expects null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return snackbar();
    }

    @Test
    public void locationFoundDisabledAndEnabledOnceAllowed() throws Exception {
        openMapAnd(PackageManager.PERMISSION_GRANTED);
        assertEquals(activity.getString(R.string.ubicacion_encontrada), message());
        // The first fix moves the map there.
        MapPosition at = ((LocationActivity) shown()).mMap.getMapPosition();
        assertEquals(23.0945, at.getLatitude(), 1e-6);
        assertEquals(-82.3560, at.getLongitude(), 1e-6);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(activity.getString(R.string.gps_des), message());
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(activity.getString(R.string.gps_act), message());
    }

    @Test
    public void deniedListensToNothing() throws Exception {
        openMapAnd(PackageManager.PERMISSION_DENIED);
        assertNull(message());
    }
}
