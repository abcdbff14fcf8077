/*
 * Pairs a Prayer with a value that toString passes to CalendarUtils.calendarAfterHours, printing
 * the returned calendar's date and time.
 */
package id.web.michsan.adhannotifier;

import id.web.michsan.praytimes.Prayer;
import id.web.michsan.adhannotifier.helpers.CalendarUtils;

import java.text.SimpleDateFormat;

public class PrayerTime {

  public Prayer time;
  public double value;

  public PrayerTime(Prayer time, double value) {
    this.time = time;
    this.value = value;
  }

  @Override public String toString() {
    return "PTime [time=" + time + ", value="
        + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z")
        .format(CalendarUtils.calendarAfterHours(value).getTime()) + "]";
  }

}
