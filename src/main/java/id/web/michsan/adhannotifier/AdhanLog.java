/*
 * Writes Android log entries tagged "eAdhan", each message prefixed with the current time in
 * hours, minutes and seconds. Debug messages are dropped.
 */
package id.web.michsan.adhannotifier;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdhanLog {

  @SuppressWarnings("SpellCheckingInspection")
  private static final DateFormat formatter = new SimpleDateFormat("HH:mm:ss");

  // Debug output is disabled.
  public static void logDebug(String message) {
  }

  public static void error(String message, Throwable t) {
    Log.e("eAdhan", timestamp(message), t);
  }

  public static void info(String message) {
    Log.i("eAdhan", timestamp(message));
  }

  /**
   * For example, "Fix found" logged at 5 past noon reads "12:05:09 - Fix found".
   */
  private static String timestamp(String m) {
    return formatter.format(new Date()) + " - " + m;
  }

}
