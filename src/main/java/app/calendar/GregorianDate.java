/*
 * Uses a fixed cutover from Julian 1582-10-4 to Gregorian 1582-10-15, set from fields, from
 * another date or from today.
 */
package app.calendar;

public class GregorianDate extends GregorianCutoverCalendar {
    public GregorianDate() {
        this(today());
    }

    public GregorianDate(int year, int month, int day) {
        super(1582, 10, 4, 1582, 10, 15);
        setDate(year, month, day);
    }

    public GregorianDate(CalendarDate cd) {
        super(1582, 10, 4, 1582, 10, 15);
        copyFrom(cd);
    }

}
