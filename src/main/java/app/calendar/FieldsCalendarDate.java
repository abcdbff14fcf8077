/*
 * Holds a date as separate year, month and day fields with fixed getters, and prints them
 * unpadded, e.g. 1582-10-4.
 */
package app.calendar;

abstract class FieldsCalendarDate extends CalendarDate {
    protected int year;
    protected int month;
    protected int day;

    public final int getYear() {
        return year;
    }
    public final int getMonth() {
        return month;
    }
    public final int getDay() {
        return day;
    }

    public String toString() {
        return getYear() + "-" + getMonth() + "-" + getDay();
    }
}
