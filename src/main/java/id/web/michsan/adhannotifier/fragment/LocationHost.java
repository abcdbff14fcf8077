/*
 * Declares a host that supplies a Location and sets a locating state.
 */
package id.web.michsan.adhannotifier.fragment;

import android.location.Location;

public interface LocationHost {
    void setLocating(boolean cancelable);
    Location getLocation();
}
