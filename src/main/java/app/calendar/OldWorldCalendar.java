/*
 * Supplies twelve-month validation, setting a date from its fields, and the arithmetic that turns
 * a day number back into year, month and day under the Gregorian or Julian rules.
 */
package app.calendar;

abstract class OldWorldCalendar extends FieldsCalendarDate {

    public boolean isValidDate(int year, int month, int day) {
        return
                year > 0 &&
                        1 <= month && month <= getLastMonthOfYear(year) &&
                        1 <= day && day <= getLengthOfMonth(year, month);
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // The fields are written before dateToJdn and checkValid run, so a date that fails
        // checkValid has already overwritten the fields and julianDay when the exception is
        // thrown.
        julianDay = dateToJdn(getYear(), getMonth(), getDay());
        checkValid("OldWorldCalendar set (int year, int month, int day)");
    }

    protected boolean checkValid(String message) {
        if (!isValidDate(getYear(), getMonth(), getDay())) {
            throw new IllegalArgumentException(message + ":" + "\n year=" + getYear() + " month=" + getMonth() +
                    " day=" + getDay() + " jdn=" + getJulianDay());
        }
        return true;
    }

    public int getLastMonthOfYear(int year) {
        return 12;
    }

    // Sets year, month and day from a century count and the day offset within it
    private final void setYmdFromCycle(int K, int n) {
        // Reverses the day-number formulas: j counts 1461-day four-year groups, i is the day
        // within the group, m counts months from March, and m/10 moves January and February into
        // the next year.
        int j = (4 * n + 3) / 1461;
        int i = n - (1461 * j) / 4;
        int m = (5 * i + 2) / 153;
        this.year = 100 * K - 4800 + j + m / 10;
        this.month = m + 3 - 12 * (m / 10);
        this.day = i - (153 * m + 2) / 5 + 1;
    }

    protected final void setFromGregorianJdn(int n) {
        // Example: 2451545 gives n = 2483589, K = 67 and a remainder of 36465, which leads to
        // 2000-1-1.
        n += 32044;
        int K = (4 * n + 3) / 146097;
        n = n - (146097 * K) / 4;
        setYmdFromCycle(K, n);
    }

    protected final void setFromJulianJdn(int n) {
        // The Julian rule has no century correction, so the whole offset is passed on with K set
        // to 0.
        n += 32082;
        setYmdFromCycle(0, n);
    }


}
