/*
 * Keeps a date as one Julian day number and leaves year, month and day handling to subclasses,
 * whose hooks here throw UnsupportedOperationException until overridden. Setting a day number runs
 * setFromJdn to fill the fields, stores the number, then calls checkValid, and copying and adding
 * days go through that same path. Equality, ordering and hashing use only the day number, so dates
 * from different calendars that name the same day compare equal. Static helpers turn Julian or
 * Gregorian dates into day numbers and order year-month-day triples.
 */
package app.calendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class CalendarDate
        implements Serializable, Cloneable, Comparable {
    protected int julianDay;

    public int getYear() {
        throw new UnsupportedOperationException("getYear");
    }
    public int getMonth() {
        throw new UnsupportedOperationException("getMonth");
    }
    public int getDay() {
        throw new UnsupportedOperationException("getDay");
    }

    public int getJulianDay() {
        return julianDay;
    }

    public boolean isValidDate(int year, int month, int day) {
        throw new UnsupportedOperationException("isDate (int year, int month, int day)");
    }

    public void setDate(int year, int month, int day) {
        throw new UnsupportedOperationException("set (int year, int month, int day)");
    }

    public void setJulianDay(int jd) {
        // The fields are filled before julianDay is stored, so a throwing setFromJdn leaves
        // julianDay unchanged; checkValid runs last, on the completed state.
        setFromJdn(jd);
        julianDay = jd;
        checkValid("Calendar set (int jd)");
    }

    public void copyFrom(CalendarDate cd) {
        setJulianDay(cd.getJulianDay());
    }

    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a CalendarDate.
        return Integer.compare(getJulianDay(), ((CalendarDate) o).getJulianDay());
    }

    public void addDays(int days) {
        setJulianDay(getJulianDay() + days);
    }

    public static final CalendarDate today() {
        GregorianCalendar today = new GregorianCalendar();
        // Calendar.MONTH counts from zero, so one is added to get months 1 to 12.
        return new GregorianDate(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
    }

    public Object clone() {
        Object cal = null;
        try {
            cal = super.clone();
        }
        catch (CloneNotSupportedException cloneNotSupported) {
        }
        return cal;
    }

    public boolean equals(Object obj) {
        return obj instanceof CalendarDate && getJulianDay() == ((CalendarDate)obj).getJulianDay();
    }

    public int hashCode() {
        long l = getJulianDay();
        // For a non-negative day number the shift yields zero, so the hash equals the day number.
        return (int) (l >> 32 ^ l);
    }

    public boolean isLeapYear(int year) {
        throw new UnsupportedOperationException("isLeapYear (int year)");
    }

    public int getLengthOfMonth(int year, int month) {
        throw new UnsupportedOperationException("getLengthOfMonth (int year, int month");
    }

    public int getLastMonthOfYear(int year) {
        throw new UnsupportedOperationException("getLastMonthOfYear (int year)");
    }

    protected int getCumulativeDays(int year, int month) {
        throw new UnsupportedOperationException("getCumulativeDays (int year, int month)");
    }

    protected void setDayOfYear(int year, int doy) {
        throw new UnsupportedOperationException("doy2date (int year, int doy)");
    }

    protected int dateToJdn(int year, int month, int day) {
        throw new UnsupportedOperationException("date2jdn (int year, int month, int day)");
    }

    // Julian day number of a date in the Julian calendar
    protected final static int julianToJdn(int year, int month, int day) {
        int a, y, m;
        // a is 1 for January and February and 0 otherwise, so the year is counted from March and
        // any leap day falls at its end.
        a = (14 - month) / 12;
        y = year + 4800 - a;
        m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + y * 365 + y / 4 - 32083;
    }

    // Julian day number of a date in the Gregorian calendar
    protected final static int gregorianToJdn(int year, int month, int day) {
        int a, y, m;
        a = (14 - month) / 12;
        y = year + 4800 - a;
        m = month + 12 * a - 3;
        // Example: 2000-01-01 gives a=1, y=6799, m=10, so 1 + 306 + 2481635 + 1699 - 67 + 16 -
        // 32045 = 2451545.
        return day + (153 * m + 2) / 5 + y * 365 + y / 4 - y / 100
                + y / 400 - 32045;
    }

    // Negative, zero or positive as the first date is before, equal to or after the second
    static final int compareDates(int y1, int m1, int d1,
                                  int y2, int m2, int d2) {
        if (y1 < y2) {
            return -1;
        }
        if (y1 > y2) {
            return 1;
        }
        if (m1 < m2) {
            return -1;
        }
        if (m1 > m2) {
            return 1;
        }
        // Only the year and month steps return exactly -1 or 1; the day step returns the day
        // difference, e.g. 15 against 4 gives 11.
        return d1 - d2;
    }

    protected abstract boolean checkValid(String title);
    protected abstract void setFromJdn(int jdn);
}
