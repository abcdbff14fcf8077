/*
 * Implements an arithmetic Islamic calendar with a 30-year cycle of 11 leap years, counted from
 * day number EPOCH_JDN. A day number is split into whole cycles and a day within the cycle, the
 * year is found by binary search in the cycle table, and setDayOfYear derives the month and day
 * and validates them. dateToJdn reverses the same tables.
 */
package app.calendar;

import java.util.Arrays;

public class IslamicCalendar extends OldWorldCalendar {
    private static final int[] leapYearCumulativeDays = new int[]{
            0, 30, 59, 89, 118, 148, 177, 207, 236, 266, 295, 325, 355};
    private static final int[] commonYearCumulativeDays = new int[]{
            0, 30, 59, 89, 118, 148, 177, 207, 236, 266, 295, 325, 354};
    private static final int[] leapYearMonthLengths = new int[]{
            0, 30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 30, 30};
    private static final int[] commonYearMonthLengths = new int[]{
            0, 30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 30, 29};
    private static final int[] cycleCumulativeDays = new int[]{
            0, 354, 709, 1063, 1417, 1772, 2126, 2481, 2835, 3189, 3544,
            3898, 4252, 4607, 4961, 5315, 5670, 6024, 6379, 6733, 7087, 7442,
            7796,8150, 8505, 8859, 9214, 9568, 9922, 10277, 10631};
    /**
     * 10631 days, the total length of one 30-year cycle.
     */
    private static final int daysPerCycle = cycleCumulativeDays[30];
    /**
     * Julian 622-07-16, which julianToJdn turns into 1948440.
     */
    public static final int EPOCH_JDN = julianToJdn(622, 7, 16);

    public IslamicCalendar() {
        this(today());
    }

    public IslamicCalendar(CalendarDate cd) {
        copyFrom(cd);
    }

    protected void setFromJdn(int jdn) {
        if (jdn < EPOCH_JDN)
            throw new IllegalArgumentException("IslamicCalendar jdn2date (int n)");
        // Days since the epoch split into whole 30-year cycles and the rest
        int n = jdn - EPOCH_JDN;
        int cycle = n / daysPerCycle;
        // remainder is the 1-based day within the cycle.
        int remainder = n + 1 - cycle * daysPerCycle;
        // An exact hit marks the last day of that year of the cycle; otherwise the insertion point
        // is the year, e.g. remainder 1 gives year 1, 354 gives year 1 and 355 gives year 2.
        this.year = Arrays.binarySearch(cycleCumulativeDays, remainder);
        if (year < 0) {
            this.year = -this.year - 1;
        }
        setDayOfYear((cycle * 30) + this.year, remainder - cycleCumulativeDays[this.year - 1]);
    }

    protected int dateToJdn(int year, int month, int day) {
        int cycle = (year - 1) / 30;
        // Year 1, month 1, day 1 adds zero in every term and returns EPOCH_JDN.
        return EPOCH_JDN + cycle * daysPerCycle + cycleCumulativeDays[year - cycle * 30 - 1] + getCumulativeDays(year,
                month - 1) + day - 1;
    }

    protected void setDayOfYear(int year, int doy) {
        this.year = year;
        // Months alternate 30 and 29 days, so this counts completed 59-day pairs, capped at 5 so
        // that month 12 can take a thirtieth day; e.g. doy 355 gives 5 pairs, (354 - 295) / 30 =
        // 1, month 12, day 355 - 325 = 30.
        int leap = Math.min(5, (doy - 1) / 59);
        this.month = 2 * leap + (doy - 1 - leap * 59) / 30 + 1;
        // The common table also serves leap years, since the two tables differ only in the year
        // total.
        this.day = doy - commonYearCumulativeDays[this.month - 1];
        // Day 355 of a common year fails here as month 12, day 30.
        if (!isValidDate(this.year, this.month, this.day))
            throw new IllegalArgumentException("IslamicCalendar doy2date" + " this.year=" + this.year +
                    " this.month=" + this.month + " this.day=" + this.day + " doy=" + doy);
    }

    protected int getCumulativeDays(int year, int month) {
        return isLeapYear(year) ? leapYearCumulativeDays[month] : commonYearCumulativeDays[month];
    }

    public boolean isLeapYear(int year) {
        // Year 30 of a cycle gives 0 and is common, matching the 354-day last step of the cycle
        // table.
        switch (year % 30) {
            case 2:
            case 5:
            case 7:
            case 10:
            case 13:
            case 16:
            case 18:
            case 21:
            case 24:
            case 26:
            case 29:
                return true;
            default:
                return false;
        }
    }

    public int getLengthOfMonth(int year, int month) {
        return isLeapYear(year) ? leapYearMonthLengths[month] : commonYearMonthLengths[month];
    }


}
