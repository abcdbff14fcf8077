/*
 * Follows the Julian rules up to a given last Julian date and the Gregorian rules from a given
 * first Gregorian date, dropping the days in between from the cutover year. The constructor checks
 * the two dates and precomputes the cutover year's month lengths, running totals and per-month day
 * bounds, plus the day number of the last Julian date and the count of skipped days. Conversion
 * from a day number picks the Julian or Gregorian routine by comparing it with that last Julian
 * day number. Validity, leap-year and month-length answers switch to the precomputed values for
 * the cutover year.
 */
package app.calendar;

class GregorianCutoverCalendar extends JulianCalendar {
    private final int lastJulianYear;
    private final int lastJulianMonth;
    private final int lastJulianDay;
    private final int firstGregorianYear;
    private final int firstGregorianMonth;
    private final int firstGregorianDay;
    private final int cutoverDayOfYear;
    private final int[] cutoverMonthLengths;
    private final int[] cutoverCumulativeDays;
    private final int[] minDayOfMonth;
    private final int[] maxDayOfMonth;
    private final int lastJulianJdn;
    private final int skippedDays;

    protected GregorianCutoverCalendar(int jY, int jM, int jD, int gY, int gM, int gD) {
        lastJulianYear = jY;
        lastJulianMonth = jM;
        lastJulianDay = jD;
        firstGregorianYear = gY;
        firstGregorianMonth = gM;
        firstGregorianDay = gD;

        // The last Julian date must come strictly before the first Gregorian date, otherwise
        // construction fails.
        if (compareDates(this.lastJulianYear, this.lastJulianMonth, this.lastJulianDay,
                this.firstGregorianYear, this.firstGregorianMonth, this.firstGregorianDay) >= 0) {
            throw new IllegalArgumentException("GregorianCalendarGenerator compare");
        }

        if (this.lastJulianYear == this.firstGregorianYear) {
            // computeCumulativeDays reads cutoverMonthLengths, so the lengths must be assigned
            // first; cutoverDayOfYear becomes the day-of-year of the last Julian date.
            cutoverMonthLengths = computeMonthLengths();
            cutoverCumulativeDays = computeCumulativeDays();
            cutoverDayOfYear = cutoverCumulativeDays[lastJulianMonth - 1] + lastJulianDay;
        } else {
            // A cutover spanning two years is accepted only when the Julian side ends on 31
            // December and the Gregorian side starts in January of the next year.
            if (this.lastJulianYear + 1 != this.firstGregorianYear) {
                throw new IllegalArgumentException("GregorianCalendarGenerator lastJulianYear");
            }
            if (this.lastJulianMonth != 12) {
                throw new IllegalArgumentException("GregorianCalendarGenerator lastJulianMonth");
            }
            if (this.lastJulianDay != 31) {
                throw new IllegalArgumentException("GregorianCalendarGenerator lastJulianDay");
            }
            if (this.firstGregorianMonth != 1) {
                throw new IllegalArgumentException("GregorianCalendarGenerator firstGregorianMonth");
            }
            cutoverMonthLengths = computeMonthLengths();
            cutoverCumulativeDays = computeCumulativeDays();
            // With cutoverDayOfYear at 0, every day of the first Gregorian year counts as after
            // the cutover in setDayOfYear.
            cutoverDayOfYear = 0;
        }

        minDayOfMonth = computeMinDays();
        maxDayOfMonth = computeMaxDays();
        lastJulianJdn = julianToJdn(this.lastJulianYear, this.lastJulianMonth, this.lastJulianDay);
        // Both ends use the Julian formula: for 1582-10-4 to 1582-10-15 this is 11 - 1 = 10, and
        // for a cross-year cutover it is the first Gregorian day minus one.
        skippedDays = julianToJdn(this.firstGregorianYear, this.firstGregorianMonth, this.firstGregorianDay)
                - lastJulianJdn - 1;
    }


    public boolean isValidDate(int year, int month, int day) {
        boolean isValid = false;
        // Only the last Julian month and the first Gregorian month need special bounds; every
        // other month goes to isValidPlainDate.
        if (year != lastJulianYear || month != lastJulianMonth) {
            if (year != firstGregorianYear || month != firstGregorianMonth) {
                isValid = isValidPlainDate(year, month, day);
            } else if (lastJulianYear == firstGregorianYear && lastJulianMonth == firstGregorianMonth) {
                // When the cutover falls inside one month both pieces are allowed, e.g. October
                // 1582 accepts 1 to 4 and 15 up to the month's length.
                if (1 <= day && day <= lastJulianDay || firstGregorianDay <= day && day <= lengthOfMonth(isLeapYear(year), month)) {
                    isValid = true;
                }
            } else {
                // The first Gregorian month starts at firstGregorianDay and the last Julian month
                // ends at lastJulianDay, as set by computeMinDays and computeMaxDays.
                if (minDayOfMonth[month] <= day && day <= maxDayOfMonth[month]) {
                    isValid = true;
                }
            }
        } else {
            if (lastJulianYear == firstGregorianYear && lastJulianMonth == firstGregorianMonth) {
                if (1 <= day && day <= lastJulianDay || firstGregorianDay <= day && day <= lengthOfMonth(isLeapYear(year), month)) {
                    isValid = true;
                }
            } else {
                if (minDayOfMonth[month] <= day && day <= maxDayOfMonth[month]) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    protected void setFromJdn(int jdn) {
        // With the 1582 cutover lastJulianJdn is 2299160 (1582-10-4), so 2299161 is converted as
        // Gregorian and gives 1582-10-15.
        if (jdn > lastJulianJdn) {
            setFromGregorianJdn(jdn);
        } else {
            setFromJulianJdn(jdn);
        }
        checkValid("GregorianCalendarGenerator.jdn2date");
    }

    protected int dateToJdn(int year, int month, int day) {
        if (compareDates(year, month, day, lastJulianYear, lastJulianMonth, lastJulianDay) > 0) {
            return gregorianToJdn(year, month, day);
        }
        return julianToJdn(year, month, day);
    }

    protected void setDayOfYear(int year, int doy) {
        // Days after the cutover in its year are shifted past the skipped days
        if (year != firstGregorianYear || doy <= cutoverDayOfYear) {
            // For 1582 the cutover day-of-year is the days of January to September plus 4, and any
            // later doy is moved on by 10 before setFromDayOfYear.
            setFromDayOfYear(isLeapYear(year), year, doy);
        } else {
            setFromDayOfYear(isLeapYear(year), year, skippedDays + doy);
        }
    }

    protected int getCumulativeDays(int year, int month) {
        // Only the cutover year uses the shortened table; other years use the inherited leap or
        // common tables.
        return year != firstGregorianYear ?
                (isLeapYear(year) ? leapCumulativeDays[month] : commonCumulativeDays[month]) :
                cutoverCumulativeDays[month];
    }

    public boolean isLeapYear(int year) {
        // In the cutover year the Gregorian rule applies only when the switch is in January, a
        // February switch makes the year not leap, and any later switch keeps the Julian rule.
        if (year > firstGregorianYear) {
            return isGregorianLeapYear(year);
        }
        if (year == firstGregorianYear) {
            if (firstGregorianMonth == 1) {
                return isGregorianLeapYear(year);
            }
            if (firstGregorianMonth == 2) {
                return false;
            }
        }
        return isJulianLeapYear(year);
    }

    public int getLengthOfMonth(int year, int month) {
        if (year == firstGregorianYear) {
            // The cutover year reports shortened lengths, e.g. October 1582 is its normal length
            // less 10.
            return cutoverMonthLengths[month];
        }
        return lengthOfMonth(isLeapYear(year), month);
    }

    private final int[] computeCumulativeDays() {
        int[] cd = new int[13];
        for (int month = 1; month < cd.length; ++month) {
            // Entry m is the total days of months 1 through m; entry 0 stays 0.
            cd[month] = cd[month - 1] + cutoverMonthLengths[month];
        }
        return cd;
    }

    private final int[] computeMinDays() {
        int[] m = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        // A cutover inside one month is left out here because isValidDate checks it with its own
        // two ranges.
        if (lastJulianMonth != firstGregorianMonth) {
            m[firstGregorianMonth] = firstGregorianDay;
        }
        return m;
    }

    private final int[] computeMaxDays() {
        int[] m = new int[13];
        for (int month = 1; month <= 12; ++month) {
            // Upper bounds are the cutover year's normal month lengths, except that the last
            // Julian month is capped at lastJulianDay.
            m[month] = lengthOfMonth(isLeapYear(firstGregorianYear), month);
        }
        if (lastJulianMonth != firstGregorianMonth) {
            m[lastJulianMonth] = lastJulianDay;
        }
        return m;
    }

    // Month lengths of the cutover year, without the skipped days
    private final int[] computeMonthLengths() {
        int[] m = new int[13];
        for (int month = 1; month <= 12; ++month) {
            m[month] = lengthOfMonth(isLeapYear(firstGregorianYear), month);
        }

        if (lastJulianYear != firstGregorianYear) {
            // Cross-year case: January of the first Gregorian year loses the days before
            // firstGregorianDay.
            m[firstGregorianMonth] -= (firstGregorianDay - 1);
        } else {
            if (lastJulianMonth == firstGregorianMonth) {
                // Same-month case: only the gap is removed, e.g. 15 - 4 - 1 = 10 days for October
                // 1582.
                m[firstGregorianMonth] -= (firstGregorianDay - lastJulianDay - 1);
            } else {
                // The last Julian month ends at lastJulianDay and the first Gregorian month loses
                // the days before firstGregorianDay.
                m[lastJulianMonth] = lastJulianDay;
                m[firstGregorianMonth] -= (firstGregorianDay - 1);
            }
        }
        return m;
    }
}
