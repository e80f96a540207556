package cu.geomix.mwtranstur.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.utils.C;

import org.oscim.core.MapPosition;

import java.util.List;

/**
 * Adds location tracking to the map fragment; each fix is stored in location and the first one
 * moves the map there.
 */
public class LocationActivity extends MapActivity implements LocationListener {

    private LocationManager locationManager;
    private Location location = null;
    /**
     * Reused for every recentring, so gotoPosition changes only its coordinates.
     */
    private final MapPosition mapPosition = new MapPosition();
    /**
     * Reset whenever a provider is disabled, so the next fix recentres the map again.
     */
    boolean foundPosition = false;


    public LocationActivity(){
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);


        // Location updates are registered only later, in onStart.
        locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);

        return v;
    }

    public static LocationActivity newInstance(Bundle b){
        LocationActivity fragment = new LocationActivity();
        fragment.setArguments(b);
      return fragment;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 0 is the request made by enableAvailableProviders. If the permission is granted,
        // that method runs again and now gets past the check.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Llamar al método nuevamente para configurar los proveedores de manera adecuada
                enableAvailableProviders();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        enableAvailableProviders();
    }

    @Override
    public void onStop() {

        // Stops updates while the fragment is stopped; onStart registers them again.
        locationManager.removeUpdates(this);

        super.onStop();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix since onStart, or since a provider was disabled, moves the map and
        // shows ubicacion_encontrada.
        if (! foundPosition) {
            foundPosition = true;
            C.MsgBelow(mMapView, getString(R.string.ubicacion_encontrada));
            gotoPosition(location);
        }

        // Every fix, including the first, is kept in the field.
        this.location = location;
    }

    @Override
    public void onProviderDisabled(String provider) {
        C.MsgBelow(mMapView, getString(R.string.gps_des));
        foundPosition = false;
    }

    @Override
    public void onProviderEnabled(String provider) {
        C.MsgBelow(mMapView, getString(R.string.gps_act));
    }

    private void enableAvailableProviders() {

        // From Android 6.0 (API 23), fine location must be granted at run time. Without it, a
        // request is made and no updates are registered until the permission result arrives.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                return;
            }
        }
        // Clears any earlier registration of this listener, so only the providers enabled right
        // now are listened to.
        locationManager.removeUpdates(this);

        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            // Of the enabled providers, only "gps" and "network" are used; any other provider is
            // skipped.
            if ("gps".equals(provider)  || "network".equals(provider)) {
                // Asks for updates at most every 5000 ms, and only after the device has moved at
                // least 5 metres.
                locationManager.requestLocationUpdates(provider, 5000, 5, this);
            }
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    public void gotoPosition(Location loc) {

            // Reads the map's current position into mapPosition first, so only latitude and
            // longitude change and the rest of the view is kept.
            mMap.getMapPosition(mapPosition);
        mapPosition.setPosition(loc.getLatitude(), loc.getLongitude());
         mMap.setMapPosition(mapPosition);

    }

}
