/*
 * Holds today's and tomorrow's prayer lists and picks the next prayer to come, falling back to
 * tomorrow's first entry once today's have passed.
 */
package id.web.michsan.adhannotifier.prayer;

import id.web.michsan.praytimes.Prayer;
import id.web.michsan.adhannotifier.PrayerTime;
import id.web.michsan.adhannotifier.helpers.CalendarUtils;

import java.util.Iterator;
import java.util.List;

public class DailySchedule {

    private final List prayers;
    private final List tomorrowPrayers;

    public DailySchedule(List prayers, List tomorrowPrayers) {
        this.prayers = prayers;
        this.tomorrowPrayers = tomorrowPrayers;
    }

    public List getPrayers() {
        return prayers;
    }

    // First upcoming prayer today (sunrise excluded), otherwise the first one tomorrow
    public PrayerTime getNextPrayer() {
        // Walks today's list in stored order, so the first future entry is the earliest only
        // because PrayerTimeCalculator builds the list in day order.
        for (Iterator iterator = prayers.iterator(); iterator.hasNext();) {
            PrayerTime nextPrayer = (PrayerTime) iterator.next();
            if (CalendarUtils.isInFuture(CalendarUtils.calendarAfterHours(nextPrayer.value)) && nextPrayer.time != Prayer.SUNRISE) {
                return nextPrayer;
            }
        }
        // Reached when every entry today is past or is sunrise; tomorrow's list must hold at least
        // one entry, and its first is Fajr.
        return (PrayerTime) tomorrowPrayers.get(0);
    }
}
