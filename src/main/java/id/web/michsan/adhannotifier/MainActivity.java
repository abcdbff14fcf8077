/*
 * Hosts two tabs, a prayer timetable and a qibla view, that share one device location held by the
 * activity. onCreate loads the last known location, builds the pager and sets up double-tap
 * handling; between onStart and onStop, local location broadcasts go to LocationUpdateReceiver.
 * After each resume, a location update starts when one was requested, when no location is held, or
 * when the held one is over two hours old. Location failures open permission or provider dialogs.
 * Their answers come back through onDialogResult, onActivityResult and onRequestPermissionsResult,
 * which set flags read at the next onPostResume.
 */
package id.web.michsan.adhannotifier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import id.web.michsan.adhannotifier.activity.SettingsActivity;
import id.web.michsan.adhannotifier.fragment.AlertDialogFragment;
import id.web.michsan.adhannotifier.fragment.ConfirmDialogFragment;
import id.web.michsan.adhannotifier.fragment.DialogResultListener;
import id.web.michsan.adhannotifier.fragment.InputDialogFragment;
import id.web.michsan.adhannotifier.fragment.LocationHost;
import id.web.michsan.adhannotifier.fragment.LocationProvider;
import id.web.michsan.adhannotifier.fragment.QiblaFragment;
import id.web.michsan.adhannotifier.fragment.TimetableFragment;
import id.web.michsan.adhannotifier.gesture.SimpleGestureListener;
import id.web.michsan.adhannotifier.helpers.LocationException;
import id.web.michsan.adhannotifier.helpers.LocationHelper;
import id.web.michsan.adhannotifier.service.MuazzinService;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements DialogResultListener,
    LocationProvider, LocationHost {

  @SuppressWarnings("unused") @Bind(R.id.pager) ViewPager mViewPager;
  private BroadcastReceiver locationReceiver;
  private LocationHelper locationFinder;
  private TimetableFragment timetableFragment;
  private QiblaFragment qiblaFragment;
  /**
   * Set by setLocating; cleared by onResume or by LocationUpdateReceiver when a location arrives.
   */
  ProgressDialog progressDialog;
  ConfirmDialogFragment providerDialog;
  /**
   * Stays null until a fix, a stored location or saved state supplies one; refreshFragments passes
   * it on even when null.
   */
  Location location;
  /**
   * Request code for the fake alarm input dialog, kept apart from the fixed codes 1, 2, 3, 4, 100
   * and 999 used elsewhere in this class.
   */
  private int fakeAlarmRequestCode = 9001;
  GestureDetector gestureDetector;
  /**
   * Alert text held for onPostResume, set when a permission request is refused.
   */
  private String pendingMessage;
  /**
   * Set on return from the permission request or location settings, so the next onPostResume
   * restarts location updates.
   */
  private boolean updateOnResume;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // Must run before setupViewPager, because binding is what fills mViewPager.
    ButterKnife.bind(this);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    locationFinder = LocationHelper.getInstance(this);
    // Runs before setupViewPager so the fragments are created with the last known location.
    loadCurrentLocation();

    setupViewPager(mViewPager);
    TabLayout tabLayout = findViewById(R.id.main_tab);
    tabLayout.setupWithViewPager(mViewPager);

    // Any launch extras select position 1, the qibla tab, instead of the timetable.
    if (hasLaunchExtras())
      mViewPager.setCurrentItem(1);

    // Created here, but registered only while the activity is started.
    locationReceiver = new LocationUpdateReceiver(this);
    gestureDetector = createGestureDetector(this);
  }

  /**
   * The pager must already be set up, since both fragment fields are assigned in setupViewPager.
   */
  final void refreshFragments() {
    timetableFragment.updateLocation(location);
    qiblaFragment.setLocation(location);
  }

  @Override protected void onStart() {
    super.onStart();
    // Only broadcasts with this exact action reach the receiver, and only between onStart and
    // onStop.
    LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
        new IntentFilter("example.app.adhannotifier.action.ON_LOCATION_CHANGED_WITH_EXTRA"));
  }

  @Override protected void onStop() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
    super.onStop();
  }

  private void setupViewPager(ViewPager viewPager) {
    timetableFragment = TimetableFragment.newInstance(location);
    qiblaFragment = QiblaFragment.newInstance(location);
    // The argument order fixes the tab positions: 0 is the timetable and 1 is qibla, matching
    // TabPagerAdapter.getPageTitle.
    TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
    tabPagerAdapter.setFragments(
        timetableFragment,
        qiblaFragment);
    viewPager.setAdapter(tabPagerAdapter);
  }

  private void loadCurrentLocation() {
    try {
      // A LocationException is only logged and location keeps its previous value, which
      // onPostResume treats as needing an update when null.
      location = locationFinder.fetchLastLocation();
    } catch (LocationException e) {
      AdhanLog.logDebug("Failure to getCurrentBestLocation: " + e.getMessage());
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    int itemId = item.getItemId();
    // A refresh from the menu can be cancelled by the user; automatic updates from onPostResume
    // cannot.
    if (itemId == R.id.action_refresh)
      setLocating(true);
    else if (itemId == R.id.action_verify_location)
      openLocationInMaps();
    else if (itemId == R.id.action_settings)
      startActivityForResult(new Intent(this, SettingsActivity.class), 1);
    else if (itemId == R.id.action_fire_fake_schedule)
      showFakeAlarmDialog();
    else
      handled = super.onOptionsItemSelected(item);
    return handled;
  }

  private void showFakeAlarmDialog() {
    // The tag check stops a second dialog from stacking on repeated menu taps.
    if (getSupportFragmentManager().findFragmentByTag("FAKE") == null)
      InputDialogFragment.newInstance(
          "Fake Alarm Distance",
          "Please specify how long in seconds is the distance for the alarm",
          fakeAlarmRequestCode, -1, -1, null, false
      ).show(getSupportFragmentManager().beginTransaction(), "FAKE");
  }

  private void openLocationInMaps() {
    if (location != null) {
      // For latitude -6.2 and longitude 106.8 this gives geo:-6.2,106.8?z=16, a map view at zoom
      // level 16.
      String uriWithLatLng = "geo:" + location.getLatitude() + "," + location.getLongitude();
      Uri uri = Uri.parse(uriWithLatLng + "?z=16");
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
  }

  @Override public Location getLocation() {
    return location;
  }

  public boolean isAutoDetectLocation() {
    // Defaults to true when the preference has never been set.
    return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autodetect_location", true);
  }

  @Override protected void onResume() {
    super.onResume();
    if (MuazzinService.isAdhanPlaying())
      Toast.makeText(this, R.string.toast_stop_recitation, Toast.LENGTH_LONG).show();
    // A progress dialog left over from before the pause is closed; onPostResume may then open a
    // fresh one.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override protected void onPostResume() {
    super.onPostResume();
    // The null check comes first, so isLocationOutdated never receives a null location here.
    if (updateOnResume || location == null || isLocationOutdated(location)) {
      AdhanLog.logDebug("Update location @onPostResume");
      setLocating(false);
      updateOnResume = false;
    }
    if (pendingMessage != null) {
      // Shown here, after resume, instead of inside onActivityResult where the message was stored.
      showAlert(pendingMessage);
      pendingMessage = null;
    }
  }

  // A location older than two hours is considered outdated.
  boolean isLocationOutdated(Location location) {
    AdhanLog.logDebug("Time of current location = " + new Date(location.getTime()));
    AdhanLog.logDebug("Diff = " + (System.currentTimeMillis() - location.getTime()) + " ms");
    // 7200000 ms is two hours. A fix taken three hours ago gives 10800000 and counts as outdated;
    // a difference of exactly 7200000 does not, because the test is strict.
    boolean outdated = System.currentTimeMillis() - location.getTime() > 7200000L;
    AdhanLog.info("is beyond maxTimeDiff(7200000)? " + outdated);
    return outdated;
  }

  @Override public void setLocating(boolean cancelable) {
    AdhanLog.logDebug("updateLocation(cancelable = " + cancelable + ")");
    progressDialog = ProgressDialog.show(this, null,
        getString(R.string.dialog_updating_location), true, cancelable);
    try {
      // The progress dialog is dismissed in both catch branches; other exceptions are only logged,
      // with no message to the user.
      locationFinder.startUpdates();
    } catch (LocationException e) {
      progressDialog.dismiss();
      handleLocationFailure(e);
    } catch (Exception e) {
      AdhanLog.error("Failed to update location", e);
      progressDialog.dismiss();
    }
  }

  private void handleLocationFailure(LocationException e) {
    AdhanLog.logDebug("Handling LocationFailureException: " + e.getMessage());
    // Codes other than 1, 2 and 3 are ignored and the user sees nothing.
    if (e.getCode() == 1) { // permission missing
      if (getSupportFragmentManager().findFragmentByTag("CODE_PERMISSION") == null) {
        Bundle args = new Bundle();
        args.putString("permission", e.getPermission());
        // Code 2 and the permission in args let onDialogResult ask for exactly that permission.
        AlertDialogFragment.newInstance(null,
            getString(R.string.info_permission_required_for_calculation),
            2, -1, args, true)
            .show(getSupportFragmentManager().beginTransaction(), "CODE_PERMISSION");
      }
    } else if (e.getCode() == 3) { // provider disabled
      tellUserToActivateProvider();
    } else if (e.getCode() == 2) { // no provider found
      showAlert(getString(R.string.alert_no_provider_found));
    }
  }

  private void tellUserToActivateProvider() {
    AdhanLog.logDebug("tellUserToActivateProviderOrElse...");
    String message = null;
    // 999 is the default code; onDialogResult finishes the activity on it.
    int requestCode = 999;
    boolean hasLastLocation = LocationHelper.getInstance(this).loadLocation() != null;
    String positiveActLabel = getString(R.string.dialog_ok);
    String negativeActLabel = getString(R.string.dialog_quit);
    // Four cases. With auto-detect on, the user is asked to enable a provider; when a stored
    // location exists, code 4 is offered as well. With auto-detect off, a stored location is used
    // silently. With auto-detect off and no stored location, the second prompt is shown with code
    // 999.
    if (isAutoDetectLocation()) {
      message = getString(R.string.confirm_provider_to_enable);
      positiveActLabel = getString(R.string.dialog_yes);
      if (hasLastLocation) {
        requestCode = 4;
        negativeActLabel = getString(R.string.dialog_use_last_location);
      }
    } else {
      if (hasLastLocation) {
        // Here message stays null, so no dialog is shown.
        location = LocationHelper.getInstance(this).loadLocation();
        refreshFragments();
      } else {
        message = getString(R.string.confirm_provider_to_enable2);
      }
    }
    if (message != null) {
      if (getSupportFragmentManager().findFragmentByTag("CODE_PROVIDER_DISABLED") == null) {
        Bundle extras = new Bundle();
        extras.putString("_positiveActionLabel", positiveActLabel);
        extras.putString("_negativeActionLabel", negativeActLabel);
        // Code 3 leads to location settings through onDialogResult; requestCode is 4 or 999
        // depending on the case above.
        providerDialog = ConfirmDialogFragment.newInstance(
            null, message, 3, requestCode, -1,
            extras, true);
        providerDialog.show(getSupportFragmentManager().beginTransaction(), "CODE_PROVIDER_DISABLED");
      }
    }
  }

  @Override public void onDialogResult(int requestCode, Bundle args) {
    // Request code 3 makes onActivityResult set updateOnResume once settings return.
    if (requestCode == 3) {
      if (providerDialog != null)
        providerDialog.dismiss();
      startActivityForResult(
          new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
          3);
    } else if (requestCode == 2) {
      String permission = args.getString("permission");
      ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
    } else if (requestCode == 4) {
      // Once auto-detect is off, a provider that is still disabled makes
      // tellUserToActivateProvider load the stored location instead of asking again.
      PreferenceManager.getDefaultSharedPreferences(this)
          .edit().putBoolean("autodetect_location", false).commit();
      setLocating(false);
    } else if (requestCode == fakeAlarmRequestCode) {
      // For example, 90 seconds shows "Alarm will fire in 01:30" and schedules the alarm 90
      // seconds ahead.
      int seconds = args.getInt("value");
      Toast.makeText(this, String.format("Alarm will fire in %s",
          DateUtils.formatElapsedTime(seconds)), Toast.LENGTH_LONG).show();
      MuazzinService.scheduleSunriseAlarm(this, seconds);
    } else if (requestCode == 999) {
      finish();
    } else
      timetableFragment.onDialogResult(requestCode, args);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 2) {
      if (resultCode == Activity.RESULT_OK)
        updateOnResume = true;
      else
        pendingMessage = getString(R.string.alert_permission_not_granted);
    } else if (requestCode == 3) {
      // Returning from location settings always schedules an update, whatever the result code.
      updateOnResume = true;
    }
  }

  /**
   * The answer to the permission asked with code 2 takes the same path as a returning screen.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty results array counts as refused; only the first entry is checked, since one
    // permission is requested at a time.
    onActivityResult(requestCode, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
  }

  private void showAlert(String message) {
    if (getSupportFragmentManager().findFragmentByTag("ALERT_SIMPLE") == null) {
      AlertDialogFragment.newInstance(null,
          message, 100, -1, null, false)
          .show(getSupportFragmentManager().beginTransaction(), "ALERT_SIMPLE");
    }
  }

  private boolean hasLaunchExtras() {
    Intent intent = getIntent();
    // True for any extras at all, whatever their content.
    return intent != null && intent.getExtras() != null;
  }

  private GestureDetector createGestureDetector(Context context) {
    DoubleTapListener doubleTapListener = new DoubleTapListener(this);
    // The SimpleGestureListener receives basic gestures; double taps go to DoubleTapListener.
    GestureDetector gestureDetector = new GestureDetector(context, new SimpleGestureListener());
    gestureDetector.setOnDoubleTapListener(doubleTapListener);
    return gestureDetector;
  }

  public void registerDoubleTapEventOn(View view) {
    // Relies on gestureDetector having been created in onCreate.
    view.setOnTouchListener(new TouchForwardListener(this));
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // A null location is not saved, so a restore reads null for it.
    if (location != null)
      outState.putParcelable("location", location);
    outState.putInt("current_tab", mViewPager.getCurrentItem());
    super.onSaveInstanceState(outState);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // -1 marks a missing tab entry and leaves the pager as it is.
    int currentTab = savedInstanceState.getInt("current_tab", -1);
    if (currentTab != -1)
      mViewPager.setCurrentItem(currentTab);
    // Replaces the location loaded in onCreate with the saved one, or null; the fragments are not
    // refreshed here.
    location = savedInstanceState.getParcelable("location");
    AdhanLog.logDebug("savedInstanceState[KEY_LOCATION] = " + LocationHelper.formatLocation(location));
    super.onRestoreInstanceState(savedInstanceState);
  }
}
