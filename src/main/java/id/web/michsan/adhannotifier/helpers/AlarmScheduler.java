/*
 * Schedules a broadcast that wakes the device at a wall-clock time and carries the caller's extras
 * under the given action.
 */
package id.web.michsan.adhannotifier.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Date;

import id.web.michsan.adhannotifier.AdhanLog;

public class AlarmScheduler {

	public static void scheduleAlarm(Context context, long whenInMillis, String action, Bundle extra) {
		// Add alarm
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent serviceIntent = new Intent(action);
		serviceIntent.putExtras(extra);
		// Every alarm uses request code 1, and extras are not part of PendingIntent matching, so a
		// new call with the same action cancels the earlier PendingIntent and replaces its alarm.
		PendingIntent servicePendingIntent = PendingIntent.getBroadcast(context, 1, serviceIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, whenInMillis, servicePendingIntent);

		AdhanLog.logDebug("Setting alarm @" + new Date(whenInMillis));
	}

	private static void setAlarm(AlarmManager alarm, int type, long whenInMillis, PendingIntent action) {
		// From KitKat on, set may defer and batch the alarm, so setExact is used there to keep the
		// requested time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarm.setExact(type, whenInMillis, action);
		} else {
			alarm.set(type, whenInMillis, action);
		}
	}

}
