/*
 * Plays the adhan at computed prayer times and keeps the next alarm scheduled. computeNextAlarm
 * picks a location, finds the next prayer and schedules an alarm carrying the prayer name and hour
 * value; AlarmHandler turns such a broadcast into a wakeful start of this service. onHandleIntent
 * reschedules the following alarm, shows a notification and, by ringer mode, plays sound, vibrates
 * or stays silent, holding wake locks and a call listener while alerting. Those are released by
 * the playback listener or by timer tasks tracked in pendingTasks, and the player is static so
 * stopAdhan and the call listener reach it.
 */
package id.web.michsan.adhannotifier.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import id.web.michsan.praytimes.Prayer;
import id.web.michsan.adhannotifier.AdhanLog;
import id.web.michsan.adhannotifier.PrayerTime;
import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.helpers.AdhanPlayer;
import id.web.michsan.adhannotifier.helpers.AlarmScheduler;
import id.web.michsan.adhannotifier.helpers.CalendarUtils;
import id.web.michsan.adhannotifier.helpers.LocationException;
import id.web.michsan.adhannotifier.helpers.LocationHelper;
import id.web.michsan.adhannotifier.helpers.NotificationHelper;
import id.web.michsan.adhannotifier.helpers.PrayerNameMapper;
import id.web.michsan.adhannotifier.helpers.VibrationHelper;
import id.web.michsan.adhannotifier.prayer.PrayerTimeCalculator;
import id.web.michsan.adhannotifier.receiver.PrecautionReceiver;
import id.web.michsan.adhannotifier.view.VolumeAdjustmentPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service built to recite muazzin at prescribed time, referencing settings
 * given by user, also guards against phone call notification as it can
 * interfere with Adhan.
 */
public class MuazzinService extends IntentService {

    /**
     * Action on intents that run the adhan sequence; onHandleIntent acts on this action and no
     * other.
     */
    private static final String ACTION_NOTIFY_ADHAN =
            "id.web.michsan.adhannotifier.action.NOTIFY_ADHAN";
    /**
     * Action passed to AlarmScheduler with each scheduled alarm; onHandleIntent does not act on it
     * directly.
     */
    private static final String ACTION_WAKE_UP_MUAZZIN =
            "id.web.michsan.adhannotifier.action.WAKE_UP_MUAZZIN";
    /**
     * Extra holding a Prayer constant's name, which must match a Prayer value because
     * performMuazzinSequence passes it to Prayer.valueOf.
     */
    private static final String EXTRA_PRAYER =
            "id.web.michsan.adhannotifier.extra.PRAYER";
    /**
     * Extra holding the prayer time as an hour-of-day double, read back with -1 as the default
     * when absent.
     */
    private static final String EXTRA_TIME_INFO =
            "id.web.michsan.adhannotifier.extra.TIME_INFO";

    /**
     * A single listener instance, so stopListeningForCalls unregisters the same object that
     * listenForCalls registered.
     */
    private final PhoneStateListener phoneStateListener = new CallStateListener(this);
    private Timer timer = new Timer();
    /**
     * Every task scheduled on timer, kept so a reset task can cancel the others; it holds
     * TimerTask objects only.
     */
    private List pendingTasks = new ArrayList();

    /**
     * Static so it outlives service instances and is reachable from stopAdhan, isAdhanPlaying and
     * CallStateListener; onHandleIntent creates it lazily.
     */
    static AdhanPlayer adhanPlayer;
    /**
     * Set only by acquireWakeLocks, so both stay null until an alert begins with the screen off.
     */
    private PowerManager.WakeLock screenWakeLock;
    private PowerManager.WakeLock cpuWakeLock;

    /**
     * timeInfo is the prayer's hour value; the intent's ACTION_NOTIFY_ADHAN action is what makes
     * onHandleIntent run the sequence.
     */
    public static Intent buildAlarmIntent(Context context, String prayer, double timeInfo) {
        Intent intent = new Intent(context, MuazzinService.class);
        intent.setAction(ACTION_NOTIFY_ADHAN);
        intent.putExtra(EXTRA_PRAYER, prayer);
        intent.putExtra(EXTRA_TIME_INFO, timeInfo);
        return intent;
    }

    /**
     * Vibration is cancelled even when nothing plays; the 300 ms buzz and the stop happen only
     * while the player is playing.
     */
    public static void stopAdhan(Context context) {
        VibrationHelper.cancelVibration(context);
        if (adhanPlayer == null || !adhanPlayer.isPlaying()) {
            return;
        }

        // Vibrate device to notify that Adhan is stopped
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300L);

        adhanPlayer.stop();
    }

    public MuazzinService() {
        super("MuazzinService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AdhanLog.logDebug("Starting service @" + SystemClock.elapsedRealtime());

        if (adhanPlayer == null) {
            adhanPlayer = new AdhanPlayer(this);
        }

        // A null intent or any other action skips the sequence but still releases the receiver's
        // wake lock below.
        boolean dealt = intent != null && ACTION_NOTIFY_ADHAN.equals(intent.getAction());
        if (dealt) {
            String prayer = intent.getStringExtra(EXTRA_PRAYER);
            double timeInfo = intent.getDoubleExtra(EXTRA_TIME_INFO, -1);
            performMuazzinSequence(prayer, timeInfo);
        }

        // The receiver's wake lock goes once the intent is handled; playback holds its own.
        AlarmHandler.completeWakefulIntent(intent);
    }

    private void performMuazzinSequence(String prayer, double timeInfo) {
        AdhanLog.logDebug("Doing muazzin sequence...");

        // Prayer.valueOf needs a non-null name equal to a Prayer constant, otherwise it throws.
        PrayerTime prayerTime = new PrayerTime(Prayer.valueOf(prayer), timeInfo);
        // The next alarm is scheduled before any playback so the chain of alarms continues; a null
        // result means scheduling failed and a notice was shown instead.
        PrayerTime nextTime = computeNextAlarmSafely(this);

        // Alerts only when the newly scheduled prayer differs from this one: a Dhuhr alarm that
        // computes Asr next plays, while one that computes Dhuhr again does not.
        if (nextTime != null && nextTime.time != prayerTime.time) {
            showPrayerNotification(prayerTime.time);
            playByRingerMode(prayerTime);
        } else {
            // Next alarm could not be scheduled or is for the same prayer,
            // so we will just release wake locks
            releaseWakeLocks();
        }

    }

    /**
     * Title and text come from string resources, the text filled with the prayer's localized name.
     */
    private void showPrayerNotification(Prayer prayer) {
        NotificationHelper.showNotification(this,
                getString(R.string.its_pray_time),
                getString(R.string.its_time_for, getString(PrayerNameMapper.getPrayerNameRes(prayer))),
                "alarm");
    }

    private void playByRingerMode(PrayerTime prayerTime) {
        // Determine how to notify user
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Vibrate mode gives vibration only, normal mode gives sound, and silent mode adds nothing
        // beyond the notification already shown.
        switch (audioManager.getRingerMode()) {
        case AudioManager.RINGER_MODE_VIBRATE:
            playWithVibration(prayerTime);
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            playWithSound(prayerTime);
            break;
        case AudioManager.RINGER_MODE_SILENT:
            break;
        }
    }

    private void playWithSound(PrayerTime prayerTime) {
        // Keep the device awake while the screen is off
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Locks are taken only when the screen is off; releaseWakeLocks checks isHeld, so an alert
        // that took no locks releases nothing.
        if (!powerManager.isScreenOn()) {
            acquireWakeLocks(powerManager);
        }

        // Detects any call to prevent thing from playing
        listenForCalls();

        // Vibrate if enabled for this prayer
        if (shouldVibrate(prayerTime)) {
            VibrationHelper.vibrate(this, true);
        }

        playAdhanSound(prayerTime);

        // Release after certain time
        timer.schedule(trackTask(new ResetTask(this)), 300000L);
    }

    private TimerTask trackTask(TimerTask task) {
        // Tasks stay in the list after they run until cancelPendingTasks clears them.
        pendingTasks.add(task);
        return task;
    }

    final void cancelPendingTasks() {
        // TimerTask allows cancelling a task that already ran, including the one calling this
        // method; the list is then emptied.
        for (Object timerTaskObj : pendingTasks) {
            ((TimerTask) timerTaskObj).cancel();
        }

        pendingTasks.clear();
    }

    private void playWithVibration(PrayerTime prayerTime) {
        // Keep the device awake while the screen is off
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            acquireWakeLocks(powerManager);
        }

        // Detects any call
        listenForCalls();

        // Vibrate, longer if enabled for this prayer
        long duration;
        // The per-prayer setting picks VibrationHelper's true flag and a reset after 120000 ms
        // (two minutes); otherwise the false flag and 30000 ms.
        if (!shouldVibrate(prayerTime)) {
            duration = 30000L;
            VibrationHelper.vibrate(this, false);
        } else {
            duration = 120000L;
            VibrationHelper.vibrate(this, true);
        }

        // Release after certain time
        timer.schedule(trackTask(new DelayedResetTask(this)), duration);
    }

    private void playAdhanSound(PrayerTime prayerTime) {
        // Each play gets a fresh completion listener, which releases the locks and call listening
        // when the sound ends.
        adhanPlayer.setListener(new AdhanCompletionListener(this));

        int volume = getAdhanVolume(prayerTime);
        // Fajr uses its own preference key and raw resource as the fallback, while every other
        // prayer shares the general ones.
        adhanPlayer.play(
                prayerTime.time == Prayer.FAJR ?
                        VolumeAdjustmentPreference.getAdhanUri(this, "recitation_fajr_fileUri", R.raw.adhan_fajr) :
                        VolumeAdjustmentPreference.getAdhanUri(this, "recitation_all_fileUri", R.raw.adhan),
                volume);
    }

    private int getAdhanVolume(PrayerTime prayerTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Volume is in STREAM_MUSIC steps, and the stream maximum is the default when a prayer has
        // no saved value.
        final int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        int customVolume = maxVolume;

        // Example: with a maximum of 15 and vol_asr unset, Asr plays at 15; a prayer outside these
        // five, such as SUNRISE, also gets the maximum.
        if (prayerTime.time == Prayer.FAJR) {
            customVolume = sharedPreferences.getInt("vol_fajr", maxVolume);
        } else if (prayerTime.time == Prayer.DHUHR) {
            customVolume = sharedPreferences.getInt("vol_dhuhr", maxVolume);
        } else if (prayerTime.time == Prayer.ASR) {
            customVolume = sharedPreferences.getInt("vol_asr", maxVolume);
        } else if (prayerTime.time == Prayer.MAGHRIB) {
            customVolume = sharedPreferences.getInt("vol_maghrib", maxVolume);
        } else if (prayerTime.time == Prayer.ISHA) {
            customVolume = sharedPreferences.getInt("vol_isha", maxVolume);
        }

        return customVolume;
    }

    private boolean shouldVibrate(PrayerTime prayerTime) {
        boolean vibrate = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each of the five prayers reads its own vib_ key, defaulting to false; any other prayer,
        // SUNRISE included, never vibrates.
        if (prayerTime.time == Prayer.FAJR) {
            vibrate = sharedPreferences.getBoolean("vib_fajr", false);
        } else if (prayerTime.time == Prayer.DHUHR) {
            vibrate = sharedPreferences.getBoolean("vib_dhuhr", false);
        } else if (prayerTime.time == Prayer.ASR) {
            vibrate = sharedPreferences.getBoolean("vib_asr", false);
        } else if (prayerTime.time == Prayer.MAGHRIB) {
            vibrate = sharedPreferences.getBoolean("vib_maghrib", false);
        } else if (prayerTime.time == Prayer.ISHA) {
            vibrate = sharedPreferences.getBoolean("vib_isha", false);
        }

        return vibrate;
    }

    private void acquireWakeLocks(PowerManager powerManager) {
        // Create a bright full wake lock
        screenWakeLock = powerManager
                .newWakeLock(
                        (PowerManager.ACQUIRE_CAUSES_WAKEUP) |
                        (PowerManager.FULL_WAKE_LOCK) |
                        (PowerManager.ON_AFTER_RELEASE),
                        "Alarm.ScreenLock");
        // Not reference-counted, so a single release frees the lock however many times it was
        // acquired.
        screenWakeLock.setReferenceCounted(false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The screen lock is always created but only acquired when screen_must_be_on is set, which
        // defaults to true; the CPU lock below is always acquired.
        if (sharedPreferences.getBoolean("screen_must_be_on", true)) {
            screenWakeLock.acquire();
        }

        // Create a partial wake lock
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Alarm.CpuLock");
        cpuWakeLock.setReferenceCounted(false);
        cpuWakeLock.acquire();
    }

    /**
     * Called from the completion listener and the reset tasks, possibly more than once; the isHeld
     * checks make repeated calls do nothing.
     */
    final void releaseWakeLocks() {
        AdhanLog.logDebug("releaseWakeLocks() is called");

        if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
            cpuWakeLock.release();
        }

        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }
    }

    private void listenForCalls() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (tm != null) {
            // When no telephony service is returned, calls are simply not watched.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    final void stopListeningForCalls() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            // LISTEN_NONE unregisters phoneStateListener from call-state events.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Calculates the next prayer time and schedules an alarm for it.
     * @param context A non-null {@link Context}
     * @throws IllegalStateException If no location is available.
     * @see MuazzinService#computeNextAlarmSafely
     */
    public static PrayerTime computeNextAlarm(Context context) {
        // Location comes from the last detected fix when autodetect_location is on, which is the
        // default, and from the stored location otherwise.
        Location location;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean("autodetect_location", true)) {
            location = LocationHelper.getInstance(context).fetchLastLocation();
        } else {
            location = LocationHelper.getInstance(context).loadLocation();
        }
        PrayerTimeCalculator calculator = PrayerTimeCalculator.getInstance(context);

        // The check runs before any scheduling, so a missing location schedules nothing and
        // surfaces as IllegalStateException.
        if (location == null) {
            throw new IllegalStateException("Null location");
        }

        PrayerTime nextPrayer = calculator.getSchedule(location).getNextPrayer();
        // nextPrayer.value is an hour-of-day number; it is turned into a calendar and passed
        // through advanceToFuture before scheduling.
        GregorianCalendar nextPrayerTime = CalendarUtils.advanceToFuture(
                CalendarUtils.calendarAfterHours(nextPrayer.value)
        );

        AdhanLog.logDebug("::NEXT ALARM:: " + nextPrayer.time + " @" + nextPrayerTime.getTime());

        // The bundle uses the same extra keys that AlarmHandler reads back, so the prayer name and
        // hour value survive the alarm.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PRAYER, nextPrayer.time.name());
        bundle.putDouble(EXTRA_TIME_INFO, nextPrayer.value);

        AlarmScheduler.scheduleAlarm(context, nextPrayerTime.getTimeInMillis(),
                ACTION_WAKE_UP_MUAZZIN, bundle);
        // A PrecautionReceiver alarm is scheduled for the same prayer and time alongside the main
        // one.
        PrecautionReceiver.schedule(context, nextPrayer, nextPrayerTime);

        return nextPrayer;
    }

    public static PrayerTime computeNextAlarmSafely(Context context) {
        // Both handled failures show a notification and return null, which performMuazzinSequence
        // treats as no playback; other exceptions propagate. LocationException is caught with no
        // throws clause on computeNextAlarm, so it is unchecked.
        try {
            return computeNextAlarm(context);
        } catch (LocationException e) {
            NotificationHelper.showNotification(context, "Failed to configure alarm",
                    "Unable to autodetect location. Please turn on your location or disable autodetect location in settings.",
                    "msg");
        } catch (IllegalStateException e) {
            NotificationHelper.showNotification(context, "Failed to configure alarm",
                    "Location required to do calculation needs to be acquired at least once. Please ensure that you can see timetable correctly.",
                    "msg");
        }

        return null;
    }

    /**
     * Schedule a sunrise alarm the given number of seconds from now.
     * @param context A non-null {@link Context}
     * @param delay Delay in seconds
     */
    public static PrayerTime scheduleSunriseAlarm(Context context, int delay) {
        Calendar now = GregorianCalendar.getInstance();
        // The hour value is now plus delay seconds: at 14:30:20 with a delay of 40 it is 14 + 0.5
        // + 60/3600 = 14.5167, that is 14:31:00.
        PrayerTime nextPrayer = new PrayerTime(Prayer.SUNRISE,
                now.get(Calendar.HOUR_OF_DAY) +
                        now.get(Calendar.MINUTE) / 60.0 +
                        (now.get(Calendar.SECOND) + delay) / 60.0 / 60.0
        );

        // Unlike computeNextAlarm, this calendar is used without advanceToFuture.
        GregorianCalendar nextPrayerTime = CalendarUtils.calendarAfterHours(nextPrayer.value);

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PRAYER, nextPrayer.time.name());
        bundle.putDouble(EXTRA_TIME_INFO, nextPrayer.value);

        AlarmScheduler.scheduleAlarm(context, nextPrayerTime.getTimeInMillis(),
                ACTION_WAKE_UP_MUAZZIN, bundle);
        PrecautionReceiver.schedule(context, nextPrayer, nextPrayerTime);

        return nextPrayer;
    }

    public static boolean isAdhanPlaying() {
        return adhanPlayer != null && adhanPlayer.isPlaying();
    }

    /**
     * Copies the prayer extras into an ACTION_NOTIFY_ADHAN intent and starts the service under a
     * wake lock that onHandleIntent releases through completeWakefulIntent.
     */
    public static class AlarmHandler extends WakefulBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String prayer = intent.getStringExtra(EXTRA_PRAYER);
            // A missing time extra becomes -1 and is passed on unchanged.
            double timeInfo = intent.getDoubleExtra(EXTRA_TIME_INFO, -1);
            AdhanLog.logDebug("Muazzin has been woken up to recite Adhan " + prayer);

            Intent muazzinService = buildAlarmIntent(context, prayer, timeInfo);
            startWakefulService(context, muazzinService);
        }
    }
}
