// Stand-in for Google Play services, which a device provides: only what this library calls.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
