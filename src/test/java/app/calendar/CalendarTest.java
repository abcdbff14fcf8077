/*
 * Checks the date classes through their public calls: GregorianDate against known Julian day
 * numbers, conversion to IslamicCalendar and back, the 1582 cutover, the leap rules of both
 * calendars, and day arithmetic across month and year ends. Impossible dates are expected to throw
 * IllegalArgumentException from the constructor or from setDate.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CalendarTest {

  /**
   * Fails unless the GregorianDate constructor rejects the date with IllegalArgumentException; the
   * failure message names the date in year-month-day form.
   */
  private static void assertRefused(int year, int month, int day) {
    try {
      new GregorianDate(year, month, day);
      fail(year + "-" + month + "-" + day + " is no date");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test public void gregorianDatesConvertToIslamicAndBack() {
    GregorianDate date = new GregorianDate(2000, 1, 1);
    assertEquals(2451545, date.getJulianDay());
    IslamicCalendar islamic = new IslamicCalendar(date);
    assertEquals("1420-9-24", islamic.toString());
    assertEquals("1445-1-1", new IslamicCalendar(new GregorianDate(2023, 7, 19)).toString());
    assertEquals("2000-1-1", new GregorianDate(islamic).toString());
  }

  @Test public void theJulianCalendarRunsUntilTheCutoverGap() {
    GregorianDate date = new GregorianDate(new GregorianDate(2000, 1, 1));
    // Julian day 2299160 is the last Julian date, so one day later lands on October 15 with the
    // very next number, 2299161.
    date.setJulianDay(2299160);
    assertEquals("1582-10-4", date.toString());
    date.addDays(1);
    assertEquals("1582-10-15", date.toString());
    assertEquals(2299161, date.getJulianDay());
    assertRefused(1582, 10, 10);
    // October 1582 loses the ten days 5 to 14, so its length is 31 - 10 = 21.
    assertEquals(21, date.getLengthOfMonth(1582, 10));
    // 1500 is a Julian leap year, 1700 is not a Gregorian one
    assertEquals(29, new GregorianDate(1500, 2, 29).getDay());
    assertRefused(1700, 2, 29);
  }

  @Test public void leapDaysAndDaysAcrossMonthsAndYears() {
    assertEquals(29, new GregorianDate(2024, 2, 29).getDay());
    assertRefused(2023, 2, 29);
    // 1900 divides by 100 but not by 400, so unlike 2024 it has no February 29.
    assertRefused(1900, 2, 29);
    assertRefused(2024, 4, 31);
    assertRefused(2024, 13, 1);
    GregorianDate date = new GregorianDate(2023, 12, 31);
    date.addDays(1);
    assertEquals("2024-1-1", date.toString());
    // From January 1, adding 59 days gives day 60 of a leap year, which is February 29.
    date.addDays(59);
    assertEquals("2024-2-29", date.toString());
    date.addDays(-60);
    assertEquals("2023-12-31", date.toString());
  }

  @Test public void islamicLeapYearsHaveAThirtiethDayOfDhuAlHijjah() {
    IslamicCalendar islamic = new IslamicCalendar(new GregorianDate(2000, 1, 1));
    assertTrue(islamic.isLeapYear(1420));
    assertFalse(islamic.isLeapYear(1421));
    islamic.setDate(1420, 12, 30);
    islamic.addDays(1);
    assertEquals("1421-1-1", islamic.toString());
    try {
      islamic.setDate(1421, 12, 30);
      fail("1421 is a common year");
    } catch (IllegalArgumentException expected) {
    }
  }
}
