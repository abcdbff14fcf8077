/*
 * Declares one method for supplying the current Location to callers.
 */
package id.web.michsan.adhannotifier.fragment;

import android.location.Location;

public interface LocationProvider {
    Location getLocation();
}
