/*
 * Checks PrayerTimeCalculator's output for fixed dates and places against expected clock times,
 * within two minutes, with settings taken from the default SharedPreferences. times() builds a
 * midnight calendar in the given zone and a Location, then calls the private calculatePrayerTimes
 * through reflection. It maps each returned PrayerTime's prayer to its value in hours. Preferences
 * written before a call change the calculation method, the Asr rule, the high-latitude rule, the
 * angles and the minute offsets. The last test checks that PrayerSettingsLoader removes values it
 * cannot parse.
 */
package id.web.michsan.adhannotifier.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import id.web.michsan.adhannotifier.Fixtures;
import id.web.michsan.adhannotifier.PrayerTime;
import id.web.michsan.praytimes.Prayer;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The times as PrayerTimeCalculator computes them from the stored settings, for set dates and
 * places, against figures worked out independently (within two minutes).
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {

  /**
   * The test application's default preferences. Each test writes its settings here before calling
   * times().
   */
  private SharedPreferences preferences;

  @Before public void setUp() {
    preferences = PreferenceManager.getDefaultSharedPreferences(Fixtures.app());
  }

  private Map<Prayer, Double> times(String zone, int year, int month, int day, double latitude, double longitude)
      throws Exception {
    GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone(zone));
    // clear() resets every field, so only the date at midnight remains. The month is turned from
    // 1-based into Calendar's 0-based form.
    date.clear();
    date.set(year, month - 1, day, 0, 0);
    Location location = new Location("test");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    Method calculate = PrayerTimeCalculator.class.getDeclaredMethod("calculatePrayerTimes",
        GregorianCalendar.class, Location.class);
    calculate.setAccessible(true);
    Map<Prayer, Double> times = new EnumMap<>(Prayer.class);
    // Values are decimal hours of the local day, such as about 13.03 for 13:02. Isha can exceed
    // 24, as the London test shows.
    for (Object time : (List<?>) calculate.invoke(PrayerTimeCalculator.getInstance(Fixtures.app()), date, location)) {
      times.put(((PrayerTime) time).time, ((PrayerTime) time).value);
    }
    return times;
  }

  /**
   * Turns HH:MM into minutes and compares it with hours × 60, allowing 2 minutes either way. For
   * example, 04:43 is 283 minutes, which accepts 4.683 to 4.75 hours.
   */
  private static void assertTime(String expected, double hours) {
    String[] hhmm = expected.split(":");
    double minutes = Integer.parseInt(hhmm[0]) * 60 + Integer.parseInt(hhmm[1]);
    assertEquals(expected, minutes, hours * 60, 2);
  }

  @Test public void londonSummerNightLeavesFajrAndIshaToTheHighLatitudeRule() throws Exception {
    Map<Prayer, Double> t = times("Europe/London", 2024, 6, 21, 51.5074, -0.1278);
    assertTime("04:43", t.get(Prayer.SUNRISE));
    assertTime("13:02", t.get(Prayer.DHUHR));
    assertTime("17:25", t.get(Prayer.ASR));
    assertTime("21:22", t.get(Prayer.MAGHRIB));
    // 18 and 17 degrees are never reached: both meet in the middle of the night (the default rule)
    double middle = (t.get(Prayer.MAGHRIB) + t.get(Prayer.SUNRISE) + 24) / 2;
    assertTime("01:02", middle - 24);
    // Fajr is expected on the day's own clock, while Isha lies past 24.
    assertEquals(middle - 24, t.get(Prayer.FAJR), 2 / 60.0);
    assertEquals(middle, t.get(Prayer.ISHA), 2 / 60.0);

    preferences.edit().putString("highlat_method", "ONE_SEVENTH").commit();
    t = times("Europe/London", 2024, 6, 21, 51.5074, -0.1278);
    // The night from Maghrib to sunrise is about 7.35 hours, and a seventh of it is about 63
    // minutes. Fajr falls that long before sunrise and Isha that long after Maghrib.
    double seventh = (t.get(Prayer.SUNRISE) + 24 - t.get(Prayer.MAGHRIB)) / 7;
    assertEquals(t.get(Prayer.SUNRISE) - seventh, t.get(Prayer.FAJR), 1 / 60.0);
    assertEquals(t.get(Prayer.MAGHRIB) + seventh, t.get(Prayer.ISHA), 1 / 60.0);
  }

  @Test public void makkahIshaFollowsMaghribByNinetyMinutesAndHanafiAsrIsLater() throws Exception {
    preferences.edit().putString("calculation_method", "makkah").commit();
    Map<Prayer, Double> t = times("GMT+03:00", 2024, 3, 20, 21.4225, 39.8262);
    assertTime("05:08", t.get(Prayer.FAJR));
    assertTime("06:24", t.get(Prayer.SUNRISE));
    assertTime("12:28", t.get(Prayer.DHUHR));
    assertTime("15:53", t.get(Prayer.ASR));
    assertTime("18:32", t.get(Prayer.MAGHRIB));
    assertTime("20:02", t.get(Prayer.ISHA));
    // Isha is a fixed 1.5 hours after Maghrib, checked far more tightly than two minutes.
    assertEquals(1.5, t.get(Prayer.ISHA) - t.get(Prayer.MAGHRIB), 1e-9);

    preferences.edit().putString("asr_method", "hanafi").commit();
    // The Hanafi shadow rule, twice the object's length, moves Asr from 15:53 to 16:50.
    assertTime("16:50", times("GMT+03:00", 2024, 3, 20, 21.4225, 39.8262).get(Prayer.ASR));
  }

  @Test public void indonesianPresetAddsItsAnglesAndMinutes() throws Exception {
    // The preset applies over the chosen ISNA method, giving the angles and added minutes noted
    // below.
    preferences.edit().putBoolean("use_indonesian_preset", true).putString("calculation_method", "isna").commit();
    Map<Prayer, Double> t = times("GMT+07:00", 2024, 1, 1, -6.2088, 106.8456);
    assertTime("04:18", t.get(Prayer.FAJR));   // 20 degrees, then 2 minutes
    assertTime("05:40", t.get(Prayer.SUNRISE)); // 2 minutes earlier
    assertTime("11:58", t.get(Prayer.DHUHR));
    assertTime("15:25", t.get(Prayer.ASR));
    assertTime("18:13", t.get(Prayer.MAGHRIB)); // the sun 1 degree down, then 2 minutes
    assertTime("19:28", t.get(Prayer.ISHA));    // 18 degrees, then 2 minutes
  }

  @Test public void storedAdjustmentsAndOffsetsMoveTheTimes() throws Exception {
    // A baseline with default settings, against which the offsets are measured as differences.
    Map<Prayer, Double> plain = times("GMT+07:00", 2024, 1, 1, -6.2088, 106.8456);
    preferences.edit()
        .putString("fajr_angle", "20")
        .putString("maghrib_param", "3 min")
        .putString("isha_param", "90 min")
        .putString("dhuhr_minutes", "4 min")
        .putString("asr_offset", "-5")
        .commit();
    Map<Prayer, Double> t = times("GMT+07:00", 2024, 1, 1, -6.2088, 106.8456);
    // A 20 degree Fajr angle alone gives 04:16, two minutes before the preset's 04:18.
    assertTime("04:16", t.get(Prayer.FAJR));
    // A minute string such as "4 min" and a plain signed number such as "-5" both move a time by
    // exactly that many minutes: 4/60 and -5/60 of an hour.
    assertEquals(4 / 60.0, t.get(Prayer.DHUHR) - plain.get(Prayer.DHUHR), 1e-9);
    assertEquals(-5 / 60.0, t.get(Prayer.ASR) - plain.get(Prayer.ASR), 1e-9);
    assertEquals(3 / 60.0, t.get(Prayer.MAGHRIB) - plain.get(Prayer.MAGHRIB), 1e-9);
    // An isha_param in minutes counts from Maghrib, so 90 minutes gives a gap of 1.5 hours.
    assertEquals(1.5, t.get(Prayer.ISHA) - t.get(Prayer.MAGHRIB), 1e-9);
  }

  @Test public void unparsableValuesAreRemovedFromThePreferences() {
    preferences.edit().putString("isha_param", "2.5 min").putString("fajr_offset", "soon")
        .putString("maghrib_param", "2 min").commit();
    // Loading deletes entries that do not parse, here a fractional minute count and a word, while
    // the whole-minute Maghrib value survives.
    PrayerSettings settings = new PrayerSettingsLoader(Fixtures.app()).loadSettings();
    assertFalse(preferences.contains("isha_param"));
    assertFalse(preferences.contains("fajr_offset"));
    assertFalse(settings.getTimeAdjustments().containsKey(Prayer.ISHA));
    assertTrue(settings.getTimeAdjustments().containsKey(Prayer.MAGHRIB));
  }
}
