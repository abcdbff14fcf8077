/*
 * Checks the Timetable tab of MainActivity with the clock placed so the prayers fall at known
 * local hours. startAtHour sets the place and clock, makes AsyncTasks run inline, builds the
 * activity and idles the looper. row and text then read the per-prayer rows of
 * prayer_times_layout. The tests cover names, the AM/PM labels, highlighting of the next prayer
 * and the background image, and the city label through a shadow geocoder. They also cover the
 * Hijri date turning over at Maghrib and reminder minutes set through InputDialogFragment, which
 * are stored as precaution_mins_ plus the prayer's name.
 */
package id.web.michsan.adhannotifier.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.IslamicCalendar;

import id.web.michsan.adhannotifier.Fixtures;
import id.web.michsan.adhannotifier.MainActivity;
import id.web.michsan.adhannotifier.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The Timetable tab as MainActivity shows it, with the clock set so that the prayers fall at known
 * hours of the local day.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

  /**
   * The expected order of rows, index 0 to 5. The tests address Dhuhr as 2, Asr as 3 and Isha as 5
   * by this order.
   */
  private static final String[] NAMES = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"};

  /** A geocoder that knows every place as Jakarta, and counts the lookups. */
  @Implements(Geocoder.class)
  public static class KnownPlaceGeocoder {
    /**
     * Static, so the test reads it without reaching a shadow instance. It is zeroed by the test
     * before use.
     */
    static int lookups;

    /**
     * Ignores the coordinates and the limit and returns a single US-locale address with locality
     * Jakarta, counting each call.
     */
    @Implementation protected List<Address> getFromLocation(double latitude, double longitude, int max) {
      lookups++;
      Address address = new Address(Locale.US);
      address.setLocality("Jakarta");
      return Collections.singletonList(address);
    }
  }

  private MainActivity startAtHour(int hour) {
    Fixtures.placeWithClockAt(-6.2, hour);
    // Runs AsyncTask work on the calling thread, so the geocoder lookup and its result land before
    // the assertions. It has to be set before the activity starts its tasks.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static View row(MainActivity activity, int index) {
    return ((ViewGroup) activity.findViewById(R.id.prayer_times_layout)).getChildAt(index);
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  @Test public void showsTodaysSixPrayersWithTheNextOneHighlighted() {
    MainActivity activity = startAtHour(10);
    ViewGroup rows = (ViewGroup) activity.findViewById(R.id.prayer_times_layout);
    assertEquals(6, rows.getChildCount());
    for (int i = 0; i < NAMES.length; i++) {
      assertEquals(NAMES[i], text(rows.getChildAt(i), R.id.prayerName));
      // Times show one or two hour digits in 12-hour form. The AM/PM suffix sits in a view of its
      // own.
      assertTrue(text(rows.getChildAt(i), R.id.prayTime).matches("\\d{1,2}:\\d\\d"));
    }
    // At 10 o'clock Fajr falls before noon and Asr after it, so these rows show AM and PM.
    assertEquals("AM", text(row(activity, 0), R.id.prayTimeAmPm));
    assertEquals("PM", text(row(activity, 3), R.id.prayTimeAmPm));
    // Dhuhr, a little before noon, is next: highlighted, and the day background shows
    assertEquals(-1, ((TextView) row(activity, 2).findViewById(R.id.prayerName)).getCurrentTextColor());
    // Fajr, already past, keeps a colour other than white.
    assertTrue(((TextView) row(activity, 0).findViewById(R.id.prayerName)).getCurrentTextColor() != -1);
    // The countdown reads in whole hours, with "hour" or "hours".
    assertTrue(text(activity.getWindow().getDecorView(), R.id.humanized_time_text).matches("\\d+ hours? to Dhuhr"));
    ImageView background = (ImageView) activity.findViewById(R.id.background_holder);
    // Before Maghrib, the day background resource is used.
    assertEquals(R.drawable.bg_timetable_day, shadowOf(background.getDrawable()).getCreatedFromResId());
    // This machine's geocoder knows no place: the city label hides
    assertEquals(View.GONE, activity.findViewById(R.id.city_text).getVisibility());
  }

  @Test public void aPrayerAfterMidnightIsLabelledAm() {
    // Longitude 0 puts solar noon near 12:00 UTC. With the default zone six hours ahead, Isha
    // falls just past local midnight.
    Fixtures.placeAt(30, 0);
    TimeZone.setDefault(new SimpleTimeZone(6 * 3600000, "Clock")); // six hours ahead of the sun
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // Only 12, 1 or 2 o'clock are accepted, and the row must be labelled AM, not PM.
    assertTrue(text(row(activity, 5), R.id.prayTime).matches("(12|1|2):\\d\\d"));
    assertEquals("AM", text(row(activity, 5), R.id.prayTimeAmPm));
  }

  @Config(shadows = KnownPlaceGeocoder.class)
  @Test public void showsTheCityWhereTheGeocoderKnowsThePlace() {
    // Reset, since the counter is static and shared by every use of this shadow.
    KnownPlaceGeocoder.lookups = 0;
    TextView city = (TextView) startAtHour(10).findViewById(R.id.city_text);
    assertEquals(View.VISIBLE, city.getVisibility());
    assertEquals("@Jakarta", city.getText().toString());
    // The place is looked up exactly once during startup.
    assertEquals(1, KnownPlaceGeocoder.lookups);
  }

  @Test public void hijriDateTurnsOverAtMaghrib() {
    MainActivity activity = startAtHour(10);
    // At 10 o'clock, before Maghrib, the shown date equals today's Hijri date.
    assertEquals(hijri(activity, 0), text(activity.getWindow().getDecorView(), R.id.hijri_date_text));
    // A fresh activity at 21 o'clock, after Maghrib, must already show the next Hijri day,
    // together with the night background.
    activity = startAtHour(21);
    assertEquals(hijri(activity, 1), text(activity.getWindow().getDecorView(), R.id.hijri_date_text));
    ImageView background = (ImageView) activity.findViewById(R.id.background_holder);
    assertEquals(R.drawable.bg_timetable_night, shadowOf(background.getDrawable()).getCreatedFromResId());
  }

  /**
   * Formats the expected date with the app's own format string and month names. The month index is
   * reduced by one before looking it up in the names array.
   */
  private static String hijri(MainActivity activity, int daysAhead) {
    IslamicCalendar today = new IslamicCalendar();
    today.addDays(daysAhead);
    return activity.getString(R.string.hijri_format, today.getDay(),
        activity.getResources().getStringArray(R.array.hijri_months)[today.getMonth() - 1], today.getYear());
  }

  @Test public void reminderMinutesAreSetAndUnsetFromTheRows() {
    MainActivity activity = startAtHour(10);
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    View alarmButton = activity.findViewById(R.id.alarm_button);
    // The alarm button shows the reminder area on the Asr row but leaves it invisible on the
    // Sunrise row.
    alarmButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.alarmLayout).getVisibility());
    assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.alarmLayout).getVisibility());

    // Clicking the row opens the PRECAUTION dialog. Confirming 15 stores precaution_mins_ASR and
    // the row shows 15'.
    row(activity, 3).performClick();
    AlertDialog dialog = answer(activity, "15", DialogInterface.BUTTON_POSITIVE);
    assertFalse(dialog.isShowing());
    assertEquals(15, preferences.getInt("precaution_mins_ASR", 0));
    assertEquals("15'", text(row(activity, 3), R.id.prayTimePrecautionMinute));

    row(activity, 3).performClick();
    // Confirming 0 removes the key rather than storing zero.
    answer(activity, "0", DialogInterface.BUTTON_POSITIVE);
    assertFalse(preferences.contains("precaution_mins_ASR"));

    preferences.edit().putInt("precaution_mins_ISHA", 5).commit();
    // Cancelling the dialog clears Isha's stored 5, whatever was typed, and the row falls back to
    // 0'.
    row(activity, 5).performClick();
    answer(activity, "20", DialogInterface.BUTTON_NEGATIVE);
    assertFalse(preferences.contains("precaution_mins_ISHA"));
    assertEquals("0'", text(row(activity, 5), R.id.prayTimePrecautionMinute));

    alarmButton.performClick();
    shadowOf(Looper.getMainLooper()).idle(); // lets the debounced buttons take clicks again
    // A second press hides the reminder areas and detaches the row click listeners.
    assertEquals(View.GONE, row(activity, 3).findViewById(R.id.alarmLayout).getVisibility());
    assertFalse(row(activity, 3).hasOnClickListeners());
  }

  /**
   * Idles so the dialog fragment is shown, types the minutes and presses the given button. It then
   * idles again so dismissal and preference writes finish before the dialog is returned.
   */
  private static AlertDialog answer(MainActivity activity, String minutes, int button) {
    shadowOf(Looper.getMainLooper()).idle();
    InputDialogFragment input = (InputDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PRECAUTION");
    AlertDialog dialog = (AlertDialog) input.getDialog();
    input.mInputEditText.setText(minutes);
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return dialog;
  }
}
