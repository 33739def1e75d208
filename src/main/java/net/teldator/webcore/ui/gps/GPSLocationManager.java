/*
 * Wraps the system LocationManager for the GPS provider only. start installs a LocationListener
 * that forwards fixes and statuses to one GPSLocationListener, and stop removes it. Each
 * getInstances call builds a separate manager, and start first stops any earlier request on the
 * same instance, so one instance never holds two system registrations.
 */
package net.teldator.webcore.ui.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

/**
 * Continuous fixes from the system GPS provider. The GPS_* states are what WebFragment turns into
 * the page's err values (enabled/available 11, disabled/out of service/unavailable 10).
 */
public class GPSLocationManager {
    public static final int GPS_ENABLED = 0;
    public static final int GPS_DISABLED = 1;
    public static final int GPS_OUT_OF_SERVICE = 2;
    public static final int GPS_TEMPORARILY_UNAVAILABLE = 3;
    public static final int GPS_AVAILABLE = 4;

    /**
     * A one-second hint between fixes; the distance argument of 0 passed with it adds no movement
     * filter.
     */
    private static final long MIN_TIME_MS = 1000;

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    private GPSLocationManager(Context context) {
        // Uses the application context, so this object keeps no reference to the Activity passed
        // in.
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static GPSLocationManager getInstances(Activity activity) {
        return new GPSLocationManager(activity);
    }

    /**
     * Replaces the listener of an earlier start. Needs the location permissions.
     */
    public void start(final GPSLocationListener listener) {
        stop();
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.UpdateLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.UpdateStatus(provider, status, extras);
                // The raw status is forwarded first. Only the three known codes also map to a
                // GPS_* state; any other code gets no mapped call.
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                        listener.UpdateGPSProviderStatus(GPS_OUT_OF_SERVICE);
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        listener.UpdateGPSProviderStatus(GPS_TEMPORARILY_UNAVAILABLE);
                        break;
                    case LocationProvider.AVAILABLE:
                        listener.UpdateGPSProviderStatus(GPS_AVAILABLE);
                        break;
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                // The provider name is not passed on; these two callbacks are the only source of
                // GPS_ENABLED and GPS_DISABLED.
                listener.UpdateGPSProviderStatus(GPS_ENABLED);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.UpdateGPSProviderStatus(GPS_DISABLED);
            }
        };
        // Callbacks arrive on the Looper of the calling thread, so start must be called from a
        // thread that has one, such as the main thread.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, mLocationListener);
    }

    public void stop() {
        // Does nothing when no listener is registered; clearing the field lets a later stop skip
        // the system call.
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationListener = null;
        }
    }
}
