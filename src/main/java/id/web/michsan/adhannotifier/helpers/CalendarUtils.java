package id.web.michsan.adhannotifier.helpers;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarUtils {

	/**
	 * Creates Calendar Object which will be set to given double value of hours
	 * retaining homogeny date and time information other than time of the day
	 * 
	 * @param calendarTime
	 *            Time in double value of hour e.g. 1.9 means 1 hour and nearly
	 *            54 minutes past
	 * @return Calendar of today at the given time of the day
	 */
	public static GregorianCalendar calendarAfterHours(double calendarTime) {
		// Starts at local midnight today and adds the hours as milliseconds, e.g. 1.9 gives
		// 6,840,000 ms, which is 01:54. The cast truncates partial milliseconds.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Adding elapsed milliseconds differs from setting clock fields on a day with a clock
		// change. Values of 24 or more, or below 0, land on another day.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + (long) (calendarTime * 60.0 * 60.0 * 1000.0));
		return calendar;
	}

	/**
	 * Advance given calendar by one day if it is not in the future, otherwise
	 * do nothing
	 * 
	 * @param calendarToSet
	 *            Calendar object to be examined
	 * @return The given calendar object, advanced if needed
	 */
	public static GregorianCalendar advanceToFuture(GregorianCalendar calendarToSet) {
		// A time equal to now counts as past and moves to tomorrow. The given object is changed
		// and returned.
		if (!isInFuture(calendarToSet))
			calendarToSet.add(Calendar.DATE, 1);

		return calendarToSet;
	}

	/**
	 * Check if given calendar Object is in the future
	 * 
	 * @param calendar
	 *            Calendar to check
	 * @return True if given calendar is in the future, otherwise false
	 */
	public static boolean isInFuture(GregorianCalendar calendar) {
		GregorianCalendar now = new GregorianCalendar();
		// True only when now is strictly earlier, since compareTo returns 0 for equal instants.
		return now.compareTo(calendar) == -1;
	}
}
