/*
 * Callbacks that GPSLocationManager forwards: each fix, each raw provider status, and the provider
 * state mapped to a GPS_* value.
 */
package net.teldator.webcore.ui.gps;

import android.location.Location;
import android.os.Bundle;

public interface GPSLocationListener {

    void UpdateLocation(Location location);

    void UpdateStatus(String provider, int status, Bundle extras);

    /**
     * One of GPSLocationManager's GPS_* states.
     */
    void UpdateGPSProviderStatus(int gpsStatus);
}
