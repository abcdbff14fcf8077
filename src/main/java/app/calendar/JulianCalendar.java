package app.calendar;

/**
 * The Julian calendar: every fourth year is a leap year. It also holds the month tables and the
 * leap-year rules that GregorianCutoverCalendar combines on either side of its cutover.
 */
class JulianCalendar extends OldWorldCalendar {
    private static final int[] commonMonthLengths = new int[]{
            0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private static final int[] leapMonthLengths = new int[]{
            0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Days before the start of month m + 1, so index 12 holds the length of the year.
     */
    protected static final int[] commonCumulativeDays = new int[]{
            0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365};
    protected static final int[] leapCumulativeDays = new int[]{
            0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366};

    protected void setFromJdn(int jdn) {
        setFromJulianJdn(jdn);
    }

    protected int dateToJdn(int year, int month, int day) {
        return julianToJdn(year, month, day);
    }

    protected void setDayOfYear(int year, int doy) {
        setFromDayOfYear(isLeapYear(year), year, doy);
    }

    // Sets the fields from a day of year counted without any skipped days, e.g. 60 in a leap year
    // gives February 29.
    protected final void setFromDayOfYear(boolean leap, int year, int doy) {
        int[] cumulativeDays = leap ? leapCumulativeDays : commonCumulativeDays;
        int month = 1;
        while (month < 12 && doy > cumulativeDays[month]) {
            ++month;
        }
        this.year = year;
        this.month = month;
        this.day = doy - cumulativeDays[month - 1];
    }

    protected int getCumulativeDays(int year, int month) {
        return isLeapYear(year) ? leapCumulativeDays[month] : commonCumulativeDays[month];
    }

    public boolean isLeapYear(int year) {
        return isJulianLeapYear(year);
    }

    public int getLengthOfMonth(int year, int month) {
        return lengthOfMonth(isLeapYear(year), month);
    }

    protected final int lengthOfMonth(boolean leap, int month) {
        return leap ? leapMonthLengths[month] : commonMonthLengths[month];
    }

    // A date by the plain rules of its year, with no cutover gap
    protected final boolean isValidPlainDate(int year, int month, int day) {
        return year > 0 && 1 <= month && month <= 12
                && 1 <= day && day <= lengthOfMonth(isLeapYear(year), month);
    }

    protected final boolean isJulianLeapYear(int year) {
        return year % 4 == 0;
    }

    protected final boolean isGregorianLeapYear(int year) {
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }
}
