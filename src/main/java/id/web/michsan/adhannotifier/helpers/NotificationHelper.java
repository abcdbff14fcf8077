/*
 * Posts a vibrating notification that opens MainActivity when tapped and is dismissed by that tap.
 */
package id.web.michsan.adhannotifier.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import id.web.michsan.adhannotifier.MainActivity;
import id.web.michsan.adhannotifier.R;

public class NotificationHelper {
	public static void showNotification(Context context, String title, String text, String category) {
		// The request code and intent never change, so FLAG_UPDATE_CURRENT reuses one
		// PendingIntent for every notification.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_notify, 0)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pIntent)
				.setColor(Color.parseColor("#ff686851"))
				.setCategory(category)
				.setAutoCancel(true)
				.build();
		// Adds the system default vibration on top of what the builder set.
		noti.defaults |= Notification.DEFAULT_VIBRATE;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id is fixed at 84, each new notification replaces the one already shown
		// instead of adding another.
		notificationManager.notify(84, noti);
	}
}
