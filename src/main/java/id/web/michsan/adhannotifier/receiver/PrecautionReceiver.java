/*
 * Shows a prayer-approaching notification when a precaution alarm fires, and schedules such alarms
 * ahead of prayer times. schedule reads the lead time in minutes, moves the given calendar back by
 * that many minutes and registers an alarm through AlarmScheduler only when that time is still in
 * the future. The prayer name and the minute distance travel as intent extras into onReceive,
 * which turns them into the notification text.
 */
package id.web.michsan.adhannotifier.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import id.web.michsan.praytimes.Prayer;
import id.web.michsan.adhannotifier.AdhanLog;
import id.web.michsan.adhannotifier.MainActivity;
import id.web.michsan.adhannotifier.PrayerTime;
import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.fragment.TimetableFragment;
import id.web.michsan.adhannotifier.helpers.AlarmScheduler;
import id.web.michsan.adhannotifier.helpers.CalendarUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PrecautionReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String precautionFor = intent.getStringExtra("example.app.adhannotifier.extra.PRAYER");
        // A missing minute extra reads as -1 and is still passed to the text builder.
        int distanceMin = intent.getIntExtra("example.app.adhannotifier.extra.MINUTE_DISTANCE", -1);

        AdhanLog.logDebug("Precaution for " + precautionFor + " with distance minutes " + distanceMin);

        showNotification(context, precautionFor, distanceMin);
    }

    private void showNotification(Context context, String precautionFor, int distanceMin) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent contentIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its
        // extras, so a tap always opens MainActivity.
        PendingIntent pi = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getString(R.string.notif_praytime_approaching);
        // Prayer.valueOf needs the name stored by scheduleAlarm; a missing or unknown name throws
        // here, before any notification is built.
        String describe = TimetableFragment.describeTimeUntil(context, distanceMin, Prayer.valueOf(precautionFor));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_notify, 0)
                .setContentTitle(title)
                .setTicker(describe)
                .setContentText(describe)
                .setContentIntent(pi)
                .setColor(Color.parseColor("#ff686851"))
                .setCategory("alarm")
                .setAutoCancel(true);

        // The sound Uri is built from the package name and the raw resource id, so it plays the
        // bundled file.
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.attoriyah);
        builder.setSound(sound);

        Notification notif = builder.build();
        // Vibration is added by setting the flag on the built notification, on top of the custom
        // sound.
        notif.defaults |= Notification.DEFAULT_VIBRATE;

        // A fixed id makes each new precaution notification replace the previous one, not stack
        // with it.
        mgr.notify(84, notif);
    }

    /**
     * set the precaution based on prayer time, this method takes user settings to compute the alarm time
     * and schedule it
     * @param context the context
     * @param prayerTime the prayer time proper
     * @param triggerAtTime the time of prayer time
     */
    public static void schedule(Context context, PrayerTime prayerTime, GregorianCalendar triggerAtTime) {
        // A lead time of 0 or less, including an unset preference, schedules nothing.
        int precautionMin = getPrecautionMinutes(context, prayerTime);
        if (precautionMin > 0) {
            scheduleAlarm(context, prayerTime, triggerAtTime, precautionMin);
        }
    }

    private static int getPrecautionMinutes(Context context, PrayerTime prayerTime) {
        // Sunrise always uses 5 minutes; other prayers read the setting precaution_mins_ plus the
        // prayer name, which defaults to 0.
        return prayerTime.time == Prayer.SUNRISE ?
                5 :
                PreferenceManager.getDefaultSharedPreferences(context).getInt("precaution_mins_" + prayerTime.time.toString(), 0);
    }

    /**
     * triggerAtTime is changed in place, so the caller's calendar is moved back by the lead time;
     * a 12:00 prayer with 10 minutes becomes 11:50.
     */
    private static void scheduleAlarm(Context context, PrayerTime prayerTime, GregorianCalendar triggerAtTime, int precautionMin) {
        //calculate actual alarm time, i.e., triggerAtTime minus precautionMin
        triggerAtTime.add(Calendar.MINUTE, -precautionMin);

        Bundle bundle = new Bundle();
        bundle.putString("example.app.adhannotifier.extra.PRAYER", prayerTime.time.name());
        bundle.putInt("example.app.adhannotifier.extra.MINUTE_DISTANCE", precautionMin);

        // An alarm time that has already passed is dropped rather than fired late.
        if (CalendarUtils.isInFuture(triggerAtTime)) {
            AlarmScheduler.scheduleAlarm(context, triggerAtTime.getTimeInMillis(), "example.app.adhannotifier.action.PRECAUTION", bundle);
        }

    }
}
