/*
 * Follows prayer alarms from scheduling through MuazzinService's static helpers to the
 * AlarmManager entries. Alarms are fired by sending their saved PendingIntent, and the service is
 * run with Robolectric's intent-service controller. Two alarms are found by action: the wake-up
 * carries the prayer's name as an extra, and the precaution is set the stored minutes earlier.
 * Playback is faked by a ShadowMediaPlayer info provider that records each data source in played.
 * The tests check notifications, wake locks, ringer modes, vibration, and stopping the adhan on a
 * call or a double tap.
 */
package id.web.michsan.adhannotifier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import id.web.michsan.adhannotifier.Fixtures;
import id.web.michsan.adhannotifier.MainActivity;
import id.web.michsan.adhannotifier.PrayerTime;
import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.fragment.InputDialogFragment;
import id.web.michsan.adhannotifier.helpers.CalendarUtils;
import id.web.michsan.praytimes.Prayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Alarms from their start: scheduled through the app's own code, fired through the PendingIntent
 * that AlarmManager holds, received by the manifest's receivers and handled by MuazzinService.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

  /**
   * Actions of the two scheduled alarms, matched against the intent saved in each PendingIntent.
   */
  private static final String WAKE_UP = "id.web.michsan.adhannotifier.action.WAKE_UP_MUAZZIN";
  private static final String PRECAUTION = "example.app.adhannotifier.action.PRECAUTION";

  private Application app;
  /**
   * Every data source handed to the media player in this test, in order, so index 0 is the first
   * adhan played.
   */
  private final List<DataSource> played = new ArrayList<>();

  @Before public void setUp() {
    app = Fixtures.app();
    // The player sits in a static field, so one left over from an earlier test would make
    // isAdhanPlaying report it.
    MuazzinService.adhanPlayer = null;
    // Fajr's own clip is short, so that a test can outlast it
    ShadowMediaPlayer.setMediaInfoProvider(source -> {
      played.add(source);
      // Durations are 300 ms for the Fajr clip and 60000 ms otherwise. The second argument, 0, is
      // the preparation delay.
      return new ShadowMediaPlayer.MediaInfo(source.equals(resource(R.raw.adhan_fajr)) ? 300 : 60000, 0);
    });
  }

  private ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
  }

  /**
   * Returns the first scheduled alarm whose saved intent has this action, or null if there is
   * none.
   */
  private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
      if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
    }
    return null;
  }

  /**
   * Reads the prayer name that the wake-up intent carries as an extra, such as DHUHR.
   */
  private static String prayerOf(ShadowAlarmManager.ScheduledAlarm alarm) {
    return shadowOf(alarm.operation).getSavedIntent().getStringExtra("id.web.michsan.adhannotifier.extra.PRAYER");
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  private static String title(Notification notification) {
    return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
  }

  private void setRingerMode(int mode) {
    ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
  }

  private Vibrator vibrator() {
    return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
  }

  @Test public void nextAlarmSkipsSunriseAndSetsThePrecautionBeforeIt() {
    // At hour 5 the next entry would be Sunrise, which is skipped, so Dhuhr is chosen.
    Fixtures.placeWithClockAt(-6.2, 5);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("precaution_mins_DHUHR", 10).commit();
    PrayerTime next = MuazzinService.computeNextAlarm(app);
    assertEquals(Prayer.DHUHR, next.time);
    ShadowAlarmManager.ScheduledAlarm wakeUp = alarm(WAKE_UP);
    assertEquals("DHUHR", prayerOf(wakeUp));
    // The expected time is converted from next.value hours through the same CalendarUtils call, so
    // the milliseconds match exactly.
    assertEquals(calendarAt(next.value), wakeUp.triggerAtTime);
    // The stored 10 minutes put the precaution alarm 600000 ms earlier.
    assertEquals(wakeUp.triggerAtTime - 10 * 60000, alarm(PRECAUTION).triggerAtTime);
  }

  private static long calendarAt(double hours) {
    return CalendarUtils.calendarAfterHours(hours).getTimeInMillis();
  }

  @Test public void afterIshaTheNextAlarmIsTomorrowsFajr() {
    // At 23 o'clock the day's prayers are over, so the next day's Fajr is chosen. It is checked by
    // day of year and by an hour of 4, give or take 1.
    Fixtures.placeWithClockAt(-6.2, 23);
    assertEquals(Prayer.FAJR, MuazzinService.computeNextAlarm(app).time);
    ShadowAlarmManager.ScheduledAlarm wakeUp = alarm(WAKE_UP);
    GregorianCalendar tomorrow = new GregorianCalendar();
    tomorrow.add(Calendar.DATE, 1);
    GregorianCalendar at = new GregorianCalendar();
    at.setTimeInMillis(wakeUp.triggerAtTime);
    assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
    assertEquals(4, at.get(Calendar.HOUR_OF_DAY), 1);
  }

  @Test public void withoutALocationTheFailureIsNotified() {
    // No location was placed, so the safe variant returns null, posts a failure notification and
    // schedules nothing.
    assertNull(MuazzinService.computeNextAlarmSafely(app));
    assertEquals("Failed to configure alarm", title(notifications().get(0)));
    assertNull(alarm(WAKE_UP));
  }

  @Test public void fakeScheduleFromTheMenuSetsTheAlarmSecondsAhead() {
    Fixtures.placeWithClockAt(-6.2, 10);
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // The menu item opens the FAKE input dialog. Entering 600 seconds sets a SUNRISE wake-up ten
    // minutes ahead, announced as 10:00 in a toast.
    shadowOf(activity).clickMenuItem(R.id.action_fire_fake_schedule);
    shadowOf(Looper.getMainLooper()).idle();
    InputDialogFragment input = (InputDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FAKE");
    ((EditText) input.getDialog().findViewById(R.id.input_edit)).setText("600");
    long before = System.currentTimeMillis();
    ((AlertDialog) input.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowToast.showedToast("Alarm will fire in 10:00"));
    ShadowAlarmManager.ScheduledAlarm wakeUp = alarm(WAKE_UP);
    assertEquals("SUNRISE", prayerOf(wakeUp));
    // Two seconds are allowed between reading the clock and the scheduling.
    assertEquals(before + 600000, wakeUp.triggerAtTime, 2000);
    // This path sets its precaution 5 minutes ahead of the wake-up, which is 300000 ms.
    assertEquals(wakeUp.triggerAtTime - 5 * 60000, alarm(PRECAUTION).triggerAtTime);
  }

  @Test public void aSunriseWarningAlreadyPastIsNotScheduled() {
    // With a lead of 90, the five-minute warning time has already passed, so only the wake-up
    // alarm is set.
    MuazzinService.scheduleSunriseAlarm(app, 90);
    assertNotNull(alarm(WAKE_UP));
    assertNull(alarm(PRECAUTION));
  }

  @Test public void theAlarmReachesTheServiceWhichNotifiesAndPlaysTheAdhan() throws Exception {
    Fixtures.placeWithClockAt(-6.2, 10);
    // The screen is off and the ringer is normal, so the service takes both wake locks and plays
    // the sound.
    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
    setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    MuazzinService.scheduleSunriseAlarm(app, 60);
    // AlarmManager sends the alarm's PendingIntent; the receiver starts the service with its intent
    alarm(WAKE_UP).operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    // The receiver only started the service. The intent it passed is handled here through
    // onHandleIntent.
    Intent started = shadowOf(app).getNextStartedService();
    MuazzinService service = Robolectric.buildIntentService(MuazzinService.class, started).create().handleIntent().get();

    assertEquals(app.getString(R.string.its_pray_time), title(notifications().get(0)));
    assertTrue(MuazzinService.isAdhanPlaying());
    // Prayers other than Fajr play the default adhan resource.
    assertEquals(resource(R.raw.adhan), played.get(0));
    assertTrue(held(service, "screenWakeLock"));
    assertTrue(held(service, "cpuWakeLock"));
    // Without a stored vibration setting for this prayer, the phone does not vibrate.
    assertFalse(shadowOf(vibrator()).isVibrating());
    // Handling the alarm has already scheduled the next one, for Dhuhr.
    assertEquals("DHUHR", prayerOf(alarm(WAKE_UP)));

    // A ringing call stops the adhan, and its end lets the wake locks go
    TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    // The checks follow straight after setting the call state, so the service must react without
    // any looper idling.
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
    assertFalse(MuazzinService.isAdhanPlaying());
    assertFalse(held(service, "screenWakeLock"));
    assertFalse(held(service, "cpuWakeLock"));
  }

  private DataSource resource(int raw) {
    // Builds the android.resource URI for a raw resource, so DataSource equality compares the same
    // path the service plays.
    return DataSource.toDataSource(app, Uri.parse("android.resource://id.web.michsan.adhannotifier/" + raw));
  }

  private static boolean held(MuazzinService service, String name) {
    // Reads the named private wake-lock field through Fixtures.field.
    return ((PowerManager.WakeLock) Fixtures.field(service, name)).isHeld();
  }

  @Test public void fajrHasItsOwnAdhanAndEachPrayerItsVolumeAndVibration() throws Exception {
    Fixtures.placeWithClockAt(-6.2, 10);
    setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("vol_fajr", 3).putBoolean("vib_fajr", true).commit();
    // vol_fajr sets the music stream to 3 and vib_fajr turns vibration on. The 4.5 is the prayer's
    // time in hours, carried by the intent.
    Robolectric.buildIntentService(MuazzinService.class, MuazzinService.buildAlarmIntent(app, "FAJR", 4.5)).create().handleIntent();
    assertEquals(resource(R.raw.adhan_fajr), played.get(0));
    assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    assertTrue(shadowOf(vibrator()).isVibrating());

    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("recitation_fajr_fileUri", "/sdcard/fajr.ogg").commit();
    // A stored file path takes the place of the bundled Fajr clip, and played.get(1) is the second
    // source in this test.
    Robolectric.buildIntentService(MuazzinService.class, MuazzinService.buildAlarmIntent(app, "FAJR", 4.5)).create().handleIntent();
    assertEquals(DataSource.toDataSource(app, Uri.parse("/sdcard/fajr.ogg")), played.get(1));
    // The first, shorter adhan's end doesn't cut the second one short
    Thread.sleep(600);
    assertTrue(MuazzinService.isAdhanPlaying());

    // A file that can't be read plays nothing, and the alarm goes through
    ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("/sdcard/gone.ogg")), new IOException());
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("recitation_fajr_fileUri", "/sdcard/gone.ogg").commit();
    Robolectric.buildIntentService(MuazzinService.class, MuazzinService.buildAlarmIntent(app, "FAJR", 4.5)).create().handleIntent();
    // Nothing plays, yet handleIntent returns without an exception.
    assertFalse(MuazzinService.isAdhanPlaying());
  }

  @Test public void ringerModeDecidesBetweenVibrationAndSilence() throws Exception {
    Fixtures.placeWithClockAt(-6.2, 10);
    // In vibrate mode the service vibrates and plays nothing, and in silent mode it does neither.
    setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    Robolectric.buildIntentService(MuazzinService.class, MuazzinService.buildAlarmIntent(app, "ASR", 15.5)).create().handleIntent();
    assertTrue(shadowOf(vibrator()).isVibrating());
    assertTrue(played.isEmpty());

    // Cancels the earlier vibration so the silent-mode check is not misled by it.
    vibrator().cancel();
    setRingerMode(AudioManager.RINGER_MODE_SILENT);
    Robolectric.buildIntentService(MuazzinService.class, MuazzinService.buildAlarmIntent(app, "MAGHRIB", 18.1)).create().handleIntent();
    assertFalse(shadowOf(vibrator()).isVibrating());
    assertTrue(played.isEmpty());
  }

  @Test public void anAlarmForTheNextPrayerItselfPlaysNothing() throws Exception {
    Fixtures.placeWithClockAt(-6.2, 10);
    setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    // With the clock at 10, an intent for Dhuhr at 12 names the prayer still to come. The service
    // only reschedules, with no sound and no notification.
    Robolectric.buildIntentService(MuazzinService.class, MuazzinService.buildAlarmIntent(app, "DHUHR", 12)).create().handleIntent();
    assertTrue(played.isEmpty());
    assertTrue(notifications().isEmpty());
    assertEquals("DHUHR", prayerOf(alarm(WAKE_UP)));
  }

  @Test public void thePrecautionAlarmNotifiesThatThePrayerApproaches() throws Exception {
    Fixtures.placeWithClockAt(-6.2, 10);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("precaution_mins_DHUHR", 10).commit();
    // Schedules Dhuhr with its 10-minute precaution, whose PendingIntent is then sent directly.
    MuazzinService.computeNextAlarm(app);
    alarm(PRECAUTION).operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    Notification notification = notifications().get(0);
    assertEquals(app.getString(R.string.notif_praytime_approaching), title(notification));
    // The text combines the stored minutes with the prayer's display name.
    assertEquals("10 minutes to Dhuhr", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // The warning sounds the attoriyah raw resource and includes the default vibration.
    assertEquals("android.resource://id.web.michsan.adhannotifier/" + R.raw.attoriyah, notification.sound.toString());
    assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
  }

  @Test public void doubleTapOnTheTimetableStopsThePlayingAdhan() throws Exception {
    Fixtures.placeWithClockAt(-6.2, 10);
    setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vib_asr", true).commit();
    // An Asr adhan with vibration is already running when the activity opens, which makes it show
    // the stop hint toast.
    Robolectric.buildIntentService(MuazzinService.class, MuazzinService.buildAlarmIntent(app, "ASR", 15.5)).create().handleIntent();
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_stop_recitation)));

    View timetable = activity.findViewById(R.id.scrollview_timetable);
    long t = SystemClock.uptimeMillis();
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
    for (int i = 0; i < actions.length; i++) {
      // Down and up come 50 ms apart, and the second tap's down time is 100 ms after the first, a
      // timing that counts as a double tap and stops the adhan.
      long down = t + (i / 2) * 100;
      timetable.dispatchTouchEvent(MotionEvent.obtain(down, t + i * 50, actions[i], 20, 20, 0));
    }
    assertFalse(MuazzinService.isAdhanPlaying());
    // the looping pattern gave way to the short buzz that tells of the stop
    assertEquals(300, shadowOf(vibrator()).getMilliseconds());
  }
}
