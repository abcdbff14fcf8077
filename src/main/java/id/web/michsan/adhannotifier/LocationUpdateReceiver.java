/*
 * Handles new-location broadcasts for MainActivity. It closes the activity's progress and provider
 * dialogs, stores the delivered location on the activity, and refreshes both fragments only when
 * the broadcast asks for recalculation.
 */
package id.web.michsan.adhannotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import id.web.michsan.adhannotifier.helpers.LocationHelper;

class LocationUpdateReceiver extends BroadcastReceiver {

  final MainActivity activity;

  LocationUpdateReceiver(MainActivity activity) {this.activity = activity;}

  @Override public void onReceive(Context context, Intent intent) {
    if (activity.progressDialog != null) {
      activity.progressDialog.dismiss();
      // Clearing the field means onResume finds no progress dialog left to dismiss.
      activity.progressDialog = null;
    }
    if (activity.providerDialog != null)
      activity.providerDialog
          .dismiss();
    activity.location = intent.getParcelableExtra("example.app.adhannotifier.extra.NEW_LOCATION");
    boolean recalculationRequired = intent.getBooleanExtra(
        "example.app.adhannotifier.extra.RECALCULATION_REQUIRED", false);
    // Without the flag, the stored location changes but the fragments keep their previous one
    // until refreshFragments runs again.
    if (recalculationRequired)
      activity.refreshFragments();
    activity.isLocationOutdated(activity.location);

    AdhanLog.logDebug("MainActivity.mLocationUpdateReceiver.onReceive()#newLocation = "
        + LocationHelper.formatLocation(activity.location));
  }
}
