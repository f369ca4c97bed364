package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for the Play services location listener (Play services location works only through
 * the Google Play services app on a device).
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
