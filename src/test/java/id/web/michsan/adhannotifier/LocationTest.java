/*
 * Drives MainActivity's location handling under Robolectric. Each test sets up a permission, a
 * provider and a fix with Fixtures, starts the activity, and then inspects the progress dialog,
 * the provider's pending update requests, the dialog fragments found by tag and the prayer rows
 * shown. Every helper idles the main looper so that posted work and fragment transactions have run
 * before assertions.
 */
package id.web.michsan.adhannotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import id.web.michsan.adhannotifier.helpers.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Locating from MainActivity: the network provider and the permission as Robolectric gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

  /**
   * Goes through Fixtures.app(), so each call also drops the LocationHelper and
   * PrayerTimeCalculator instances and resets the default time zone, even when a test is already
   * underway.
   */
  private static ShadowLocationManager provider() {
    return shadowOf((LocationManager) Fixtures.app().getSystemService(Context.LOCATION_SERVICE));
  }

  /**
   * setupActivity runs create, start and resume; idling afterwards lets tasks posted during
   * startup run before the test looks.
   */
  private static MainActivity start() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /**
   * Idles first so committed fragment transactions are applied; returns null when no fragment
   * carries the tag, which tests use to assert that a dialog was never shown.
   */
  private static AlertDialog dialog(MainActivity activity, String tag) {
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    return fragment == null ? null : (AlertDialog) fragment.getDialog();
  }

  /**
   * Idles after the click so the listener's follow-up work has run before the next assertion.
   */
  private static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static int rows(MainActivity activity) {
    return ((ViewGroup) activity.findViewById(R.id.prayer_times_layout)).getChildCount();
  }

  /**
   * With no last known fix, the activity is expected to show a progress dialog and ask the network
   * provider for updates; with no location yet, the timetable has no rows.
   */
  @Test public void aNewLocationFromTheProviderRefreshesBothTabs() {
    Location place = Fixtures.placeAt(-6.2088, 106.8456);
    provider().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
    MainActivity activity = start();
    assertTrue(activity.progressDialog.isShowing());
    assertEquals(1, provider().getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
    assertEquals(0, rows(activity));

    // Delivering the fix is expected to close the progress dialog, fill six rows, cancel the
    // update request, store the location and turn the compass.
    provider().simulateLocation(place);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(activity.progressDialog);
    assertEquals(-6.2088, activity.location.getLatitude(), 1e-9);
    assertEquals(6, rows(activity));
    assertTrue(provider().getLocationUpdatePendingIntents().isEmpty());
    assertEquals(-6.2088, LocationHelper.getInstance(activity).loadLocation().getLatitude(), 1e-9);
    View compass = activity.findViewById(R.id.qibla_compass);
    // 295.15 lies within the 0.1 tolerance of the 295.2 bearing that QiblaCalculatorTest expects
    // for the same coordinates.
    assertEquals(295.15f, (Float) Fixtures.field(compass, "rotation"), 0.01f);
  }

  /**
   * placeAt gives a fresh fix, so no update request is made at start; the refresh item must open
   * the progress dialog and register exactly one network request.
   */
  @Test public void refreshFromTheMenuAsksTheProviderAgain() {
    Fixtures.placeAt(-6.2088, 106.8456);
    MainActivity activity = start();
    assertNull(activity.progressDialog);
    assertTrue(provider().getLocationUpdatePendingIntents().isEmpty());
    shadowOf(activity).clickMenuItem(R.id.action_refresh);
    assertTrue(activity.progressDialog.isShowing());
    assertEquals(1, provider().getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
  }

  /**
   * Fixtures.app() alone grants no permission, so the first dialog is the one tagged
   * CODE_PERMISSION, and its OK requests coarse location.
   */
  @Test public void withoutThePermissionItsOkAsksForIt() {
    Fixtures.app();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    click(dialog(activity, "CODE_PERMISSION"), DialogInterface.BUTTON_POSITIVE);
    assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

    // Refused: back on the screen, the user is told
    activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
        new int[] {PackageManager.PERMISSION_DENIED});
    // The refusal is delivered directly with request code 2; pausing and resuming then brings the
    // activity back to the foreground, where the refusal is expected to show as the ALERT_SIMPLE
    // message.
    controller.pause().resume();
    assertEquals(activity.getString(R.string.alert_permission_not_granted),
        shadowOf(dialog(activity, "ALERT_SIMPLE")).getMessage().toString());
  }

  /**
   * The positive button opens the location source settings; a second start with the provider still
   * off shows the same dialog, whose negative button reads quit and finishes the activity.
   */
  @Test public void aDisabledProviderIsOfferedForEnablingOrTheAppQuits() {
    Fixtures.placeAt(-6.2088, 106.8456);
    provider().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    MainActivity activity = start();
    click(dialog(activity, "CODE_PROVIDER_DISABLED"), DialogInterface.BUTTON_POSITIVE);
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

    activity = start();
    AlertDialog dialog = dialog(activity, "CODE_PROVIDER_DISABLED");
    assertEquals(activity.getString(R.string.dialog_quit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    click(dialog, DialogInterface.BUTTON_NEGATIVE);
    assertTrue(activity.isFinishing());
  }

  /**
   * With a saved location, the negative button of the disabled-provider dialog keeps the app
   * going: autodetect is stored as false, the location from provider "storage" fills six rows, and
   * a warning button appears.
   */
  @Test public void theStoredLocationStandsInAndItsWarningTurnsAutodetectBackOn() {
    Location place = Fixtures.placeAt(-6.2088, 106.8456);
    LocationHelper.getInstance(Fixtures.app()).saveLocation(place);
    provider().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    MainActivity activity = start();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    click(dialog(activity, "CODE_PROVIDER_DISABLED"), DialogInterface.BUTTON_NEGATIVE);
    assertFalse(preferences.getBoolean("autodetect_location", true));
    assertEquals("storage", activity.location.getProvider());
    assertEquals(6, rows(activity));
    View warning = activity.findViewById(R.id.cache_loc_button);
    assertEquals(View.VISIBLE, warning.getVisibility());

    // Confirming the warning's dialog removes the autodetect key entirely rather than writing
    // true, after which the disabled-provider dialog is shown again.
    warning.performClick();
    click(dialog(activity, "REACTIVATE_AUTODETECT_LOCATION"), DialogInterface.BUTTON_POSITIVE);
    assertFalse(preferences.contains("autodetect_location"));
    assertNotNull(dialog(activity, "CODE_PROVIDER_DISABLED"));
  }

  /**
   * With autodetect already off and nothing stored, the dialog carries the second provider text;
   * once a location is saved, a new start uses it and shows no dialog.
   */
  @Test public void withAutodetectOffTheStoredLocationIsUsedSilentlyOrItsLackTold() {
    Location place = Fixtures.placeAt(-6.2088, 106.8456);
    PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit().putBoolean("autodetect_location", false).commit();
    provider().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    AlertDialog dialog = dialog(start(), "CODE_PROVIDER_DISABLED");
    assertEquals(Fixtures.app().getString(R.string.confirm_provider_to_enable2),
        shadowOf(dialog).getMessage().toString());

    LocationHelper.getInstance(Fixtures.app()).saveLocation(place);
    MainActivity activity = start();
    assertNull(dialog(activity, "CODE_PROVIDER_DISABLED"));
    assertEquals("storage", activity.location.getProvider());
  }

  /**
   * Without any fix the verify item starts nothing; after placeAt it opens a geo URI with the
   * coordinates and zoom 16.
   */
  @Test public void verifyLocationOpensAMapAtTheLocation() {
    Fixtures.app();
    MainActivity activity = start();
    shadowOf(activity).clickMenuItem(R.id.action_verify_location);
    assertNull(shadowOf(activity).getNextStartedActivity());

    Fixtures.placeAt(-6.2088, 106.8456);
    activity = start();
    shadowOf(activity).clickMenuItem(R.id.action_verify_location);
    Intent map = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, map.getAction());
    assertEquals("geo:-6.2088,106.8456?z=16", map.getData().toString());
  }

  /**
   * A fix three hours old is expected to trigger one update request; recreate rebuilds the
   * activity through its saved state, and both the location and the selected tab must come
   * through.
   */
  @Test public void anOldFixIsRenewedAndTheLocationAndTabSurviveRecreation() {
    Location place = Fixtures.placeAt(-6.2088, 106.8456);
    place.setTime(System.currentTimeMillis() - 3 * 3600000L);
    provider().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(1, provider().getLocationUpdatePendingIntents().size());
    ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);

    controller.recreate();
    assertEquals(-6.2088, controller.get().location.getLatitude(), 1e-9);
    assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
  }

  /**
   * A "from" extra of "notification" is expected to select index 1, the qibla tab in the order
   * MainActivityTest checks.
   */
  @Test public void launchExtrasOpenTheQiblaTab() {
    Fixtures.placeAt(-6.2088, 106.8456);
    Intent launch = new Intent(Fixtures.app(), MainActivity.class).putExtra("from", "notification");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
  }
}
