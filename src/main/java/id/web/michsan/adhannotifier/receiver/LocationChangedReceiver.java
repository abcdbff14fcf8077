/*
 * Handles an intent that carries a Location under the key location. The location is saved through
 * LocationHelper, the next alarm is recomputed, the location is broadcast within the app with
 * recalculation flagged, and location updates are then stopped. An intent without that extra
 * changes nothing.
 */
package id.web.michsan.adhannotifier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import id.web.michsan.adhannotifier.AdhanLog;
import id.web.michsan.adhannotifier.helpers.LocationHelper;
import id.web.michsan.adhannotifier.service.MuazzinService;

public class LocationChangedReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      // getParcelableExtra returns null when the key is absent, and only a non-null location
      // starts the save and alarm steps below.
      Location loc = intent.getParcelableExtra("location");

      AdhanLog.logDebug("LocationChangedReceiver.onReceive()#loc = " + loc);

      if (loc != null) {

         // a new location is delivered
         LocationHelper.getInstance(context).saveLocation(loc);

         MuazzinService.computeNextAlarm(context);

         // broadcast the location information
         sendLocationChanged(context, loc, true);

         //  and then stop requesting updates
         LocationHelper.getInstance(context).stopUpdates();
      }

   }

   /**
    * LocalBroadcastManager delivers the intent only to receivers registered in this app, with the
    * location and a flag saying whether listeners must recompute.
    */
   static void sendLocationChanged(Context context, Location loc, boolean recalculationRequired) {
      LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
      Intent intent = new Intent("example.app.adhannotifier.action.ON_LOCATION_CHANGED_WITH_EXTRA");
      intent.putExtra("example.app.adhannotifier.extra.NEW_LOCATION", loc);
      intent.putExtra("example.app.adhannotifier.extra.RECALCULATION_REQUIRED", recalculationRequired);

      lbm.sendBroadcast(intent);
   }

}
