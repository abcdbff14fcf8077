/*
 * Plays a fixed vibration pattern, once or on a loop, and cancels it through the system Vibrator.
 */
package id.web.michsan.adhannotifier.helpers;

import android.content.Context;
import android.os.Vibrator;

import id.web.michsan.adhannotifier.AdhanLog;

public class VibrationHelper {

	/**
	 * Overwritten on each vibrate call with the caller's context.
	 */
	public static Context context;

	/**
	 * Durations in milliseconds that alternate between off and on, starting with a zero wait.
	 */
	private static final long[] vibrationPattern = new long[] { 0, 100, 100, 100, 300, 300, 300, 100, 300, 100, 100, 100, 100, 100, 700, 100, 100, 300, 100, 300, 100, 100, 300, 100, 100, 300, 100, 100, 300, 100, 100, 300, 300, 300, 100, 100, 100, 300, 100, 300, 700, 300, 300, 100, 100, 100, 300, 300, 100, 300, 300, 100, 0 };

	public static void vibrate(Context context, boolean loop) {
		VibrationHelper.context = context;
		// Cancelling first stops any earlier pattern, a looping one included, before the new one
		// starts.
		cancelVibration(context);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of 0 restarts the pattern from its start until it is cancelled, and -1
		// plays it once.
		vibrator.vibrate(vibrationPattern, loop ? 0 : -1);
	}

	public static void cancelVibration(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		AdhanLog.logDebug("Context --------------> " + context.getClass());
		vibrator.cancel();
	}

}
