/*
 * Stand-in for the prayer-time library id.web.michsan.praytimes, which can't be had: a small working
 * replacement with only the members the app calls.
 */
package id.web.michsan.praytimes;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Hours of the day as "h:mm" (twelve-hour) or "HH:mm", rounded to the minute, e.g. 13.5 gives
     * "1:30" or "13:30".
     */
    public static String format(double hours, boolean twelveHour) {
        long minutes = Math.round(hours * 60);
        minutes = ((minutes % 1440) + 1440) % 1440;
        int hour = (int) (minutes / 60);
        if (twelveHour) {
            return String.format(Locale.US, "%d:%02d", (hour + 11) % 12 + 1, minutes % 60);
        }
        return String.format(Locale.US, "%02d:%02d", hour, minutes % 60);
    }
}
