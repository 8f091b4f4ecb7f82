// Stand-in for Google Play services' LocationServices: the fused location API hands on the
// device's own location, the platform LocationManager's GPS fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api<Void> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        public Location getLastLocation(GoogleApiClient client) {
            return getManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // Each fix reaches the listener while the client stays connected; the first fix after
        // the client disconnects unregisters it instead.
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            final LocationManager manager = getManager(client);
            // Only GPS fixes are asked for, and the request's priority and fastest interval play
            // no part.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.mInterval, 0,
                    new android.location.LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (client.isConnected())
                                listener.onLocationChanged(location);
                            else
                                manager.removeUpdates(this);
                        }
                    });
        }

        private LocationManager getManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
