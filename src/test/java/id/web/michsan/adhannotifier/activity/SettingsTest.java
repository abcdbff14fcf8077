/*
 * Opens the preference screens under Robolectric the way the app reaches them: from MainActivity's
 * settings item and through the intents carried by preferences. The tests check which keys each
 * screen holds, how summaries are built from stored values, which input the change listeners
 * refuse, how a picked recitation file is stored, how the volume screen restores and saves each
 * prayer's settings, and how the file picker lists and walks folders. setUp goes through
 * Fixtures.app(), so each test gets fresh singletons and can seed the preferences before a screen
 * opens.
 */
package id.web.michsan.adhannotifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import id.web.michsan.adhannotifier.Fixtures;
import id.web.michsan.adhannotifier.MainActivity;
import id.web.michsan.adhannotifier.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The settings screens, each opened the way the app opens it, on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {

  /**
   * The app's default shared preferences, seeded before a screen opens and read afterwards to see
   * what it stored.
   */
  private SharedPreferences preferences;

  /**
   * Fixtures.app() resets the singletons that outlive a Robolectric test before the preferences
   * are fetched from the new application.
   */
  @Before public void setUp() {
    preferences = PreferenceManager.getDefaultSharedPreferences(Fixtures.app());
  }

  /**
   * placeAt first gives MainActivity a permission, an enabled provider and a fix; the settings
   * screen is then built from the exact intent the menu item started for a result, so it receives
   * whatever extras the app sends.
   */
  private SettingsActivity openSettings() {
    Fixtures.placeAt(-6.2088, 106.8456);
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    shadowOf(main).clickMenuItem(R.id.action_settings);
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
  }

  /** Starts the screen that the preference's intent names. */
  private static <T extends Activity> T open(Preference preference, Class<T> screen) {
    // Asserts that the preference targets the expected class before launching it with the
    // preference's own intent, so a wrong target fails here rather than later.
    assertEquals(screen.getName(), preference.getIntent().getComponent().getClassName());
    return Robolectric.buildActivity(screen, preference.getIntent()).setup().get();
  }

  /**
   * Searches only the screen's direct children by title text; a title that is not found fails the
   * test with its string.
   */
  private static Preference withIntent(PreferenceActivity settings, int title) {
    for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
      Preference preference = settings.getPreferenceScreen().getPreference(i);
      if (settings.getString(title).equals(preference.getTitle())) return preference;
    }
    throw new AssertionError("no preference " + settings.getString(title));
  }

  /** What the preference's own dialog does with a new value. */
  private static boolean change(Preference preference, Object value) {
    // Calls the preference's listener directly, without its dialog; the boolean is the listener's
    // verdict on whether the value may be kept.
    return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
  }

  @Test public void settingsListTheirThreePartsAndEveryKeyTheAppReads() {
    SettingsActivity settings = openSettings();
    String[] general = {"autodetect_location", "screen_must_be_on", "recitation_all", "recitation_fajr",
        "use_indonesian_preset", "orientation_sensor_checked"};
    for (String key : general) assertNotNull(key, settings.findPreference(key));
    CharSequence[] titles = {settings.getString(R.string.pref_header_calculation), settings.getString(R.string.pref_header_advanced)};
    int found = 0;
    for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
      CharSequence title = settings.getPreferenceScreen().getPreference(i).getTitle();
      if (title.equals(titles[0]) || title.equals(titles[1])) found++;
    }
    // Two matches are expected across the calculation and advanced header titles.
    assertEquals(2, found);

    CalculationSettingsActivity calculation = open(withIntent(settings, R.string.pref_title_calculation_settings),
        CalculationSettingsActivity.class);
    String[] keys = {"calculation_method", "imsak_param", "fajr_angle", "dhuhr_minutes", "maghrib_param", "isha_param",
        "asr_method", "midnight_method", "highlat_method", "imsak_offset", "fajr_offset", "sunrise_offset",
        "dhuhr_offset", "asr_offset", "maghrib_offset", "isha_offset", "midnight_offset"};
    // Each key is checked on its own, so a failure names the missing key.
    for (String key : keys) assertNotNull(key, calculation.findPreference(key));
    VolumeSettingsActivity volume = open(withIntent(settings, R.string.pref_title_volume), VolumeSettingsActivity.class);
    assertNotNull(volume.findPreference("vol_adjustment"));

    shadowOf(settings).clickMenuItem(android.R.id.home);
    assertTrue(settings.isFinishing());
  }

  /**
   * Stored values become summaries: "isna" becomes the full method name, "18" becomes "18°", "10
   * min" becomes minutes before Fajr, an offset of 3 becomes late and -2 becomes "2 minutes
   * early", and unset values read Default or On time.
   */
  @Test public void calculationSettingsCheckTheInputAndSummariseIt() {
    preferences.edit().putString("calculation_method", "isna").putString("fajr_angle", "18")
        .putString("imsak_param", "10 min").putString("asr_offset", "3").putString("isha_offset", "-2").commit();
    CalculationSettingsActivity calculation = Robolectric.setupActivity(CalculationSettingsActivity.class);
    assertEquals("Islamic Society of North America", calculation.findPreference("calculation_method").getSummary());
    assertEquals("18°", calculation.findPreference("fajr_angle").getSummary());
    assertEquals("10 minutes before Fajr", calculation.findPreference("imsak_param").getSummary());
    assertEquals("Default", calculation.findPreference("isha_param").getSummary());
    assertEquals("3 minutes late", calculation.findPreference("asr_offset").getSummary());
    assertEquals("2 minutes early", calculation.findPreference("isha_offset").getSummary());
    assertEquals("On time", calculation.findPreference("fajr_offset").getSummary());

    Preference isha = calculation.findPreference("isha_param");
    // isha_param takes either a decimal angle ("17.5" shown as "17.5°") or whole minutes after
    // Maghrib ("90 min").
    assertTrue(change(isha, "17.5"));
    assertEquals("17.5°", isha.getSummary());
    assertTrue(change(isha, "90 min"));
    assertEquals("90 minutes after Maghrib", isha.getSummary());
    // A decimal count of minutes, a missing space and plain words are each refused, with the
    // accept_minutes_angle alert as the latest dialog.
    for (String bad : new String[] {"2.5 min", "90min", "soon"}) {
      assertFalse(bad, change(isha, bad));
      assertEquals(calculation.getString(R.string.accept_minutes_angle),
          shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
    // fajr_angle refuses "five min".
    assertFalse(change(calculation.findPreference("fajr_angle"), "five min"));
    Preference dhuhr = calculation.findPreference("dhuhr_minutes");
    // dhuhr_minutes takes minutes only: a bare "2" is refused with the accept_minutes alert, while
    // "2 min" passes.
    assertFalse(change(dhuhr, "2"));
    assertEquals(calculation.getString(R.string.accept_minutes),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertTrue(change(dhuhr, "2 min"));
  }

  /**
   * Values saved before the summary screen opens show in its text: "90 min" as "ISHA: 90.0 min",
   * "19.5" as "FAJR: 19.5 °", and hanafi as Asr factor 2.0. The method line reads Muslim World
   * League even though this test stores no calculation_method.
   */
  @Test public void calculationSummaryShowsTheLoadedSettings() {
    preferences.edit().putString("isha_param", "90 min").putString("fajr_angle", "19.5").putString("asr_method", "hanafi")
        .putString("midnight_method", "JAFARI").putString("highlat_method", "ANGLE_BASED").putString("asr_offset", "5")
        .commit();
    SettingsActivity settings = openSettings();
    CalculationSummaryActivity summary = open(withIntent(settings, R.string.pref_title_calculation_summary),
        CalculationSummaryActivity.class);
    String text = ((TextView) summary.findViewById(R.id.content)).getText().toString();
    for (String line : new String[] {"Muslim World League", "ISHA: 90.0 min", "FAJR: 19.5 °", "Asr factor: 2.0",
        "Midnight method: JAFARI", "High latitude method: ANGLE_BASED", "ASR: 5 min"}) {
      assertTrue(line + " in " + text, text.contains(line));
    }
  }

  @Test public void audioPickerStoresThePickedRecording() {
    SettingsActivity settings = openSettings();
    Preference all = settings.findPreference("recitation_all");
    // Choosing "custom" is refused, so the preference does not change until a file is picked; the
    // document picker opens for a result.
    assertFalse(change(all, "custom"));
    Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    // The returned URI is stored under the key plus "_fileUri", its permission is persisted, and
    // the summary becomes Custom; choosing "default" then removes that key.
    shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://audio/7")));
    assertEquals("content://audio/7", preferences.getString("recitation_all_fileUri", null));
    assertEquals(Uri.parse("content://audio/7"), settings.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    assertEquals("Custom", all.getSummary());
    assertTrue(change(all, "default"));
    assertFalse(preferences.contains("recitation_all_fileUri"));

    // Where no document picker is installed, the app's own file picker opens
    shadowOf(Fixtures.app()).checkActivities(true);
    settings = openSettings();
    Preference fajr = settings.findPreference("recitation_fajr");
    change(fajr, "custom");
    picker = shadowOf(settings).getNextStartedActivityForResult().intent;
    assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
    // The fallback picker returns a plain path in the file_path extra, which is stored unchanged
    // under recitation_fajr_fileUri.
    shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("file_path", "/sdcard/fajr.mp3"));
    assertEquals("/sdcard/fajr.mp3", preferences.getString("recitation_fajr_fileUri", null));
    assertEquals("Custom", fajr.getSummary());
  }

  /** The page shown beside the headers. */
  private static PreferenceFragment page(PreferenceActivity settings) {
    // Idles so the header's fragment transaction is applied, then takes the most recently added
    // fragment as the page on screen.
    shadowOf(Looper.getMainLooper()).idle();
    List<Fragment> fragments = settings.getFragmentManager().getFragments();
    return (PreferenceFragment) fragments.get(fragments.size() - 1);
  }

  private static void openHeader(PreferenceActivity settings, int index) {
    // Switches to the header at that list position, as clicking it would.
    settings.switchToHeader((PreferenceActivity.Header) settings.getListAdapter().getItem(index));
  }

  /**
   * On an extra-large landscape screen the headers and a page show side by side; the first page
   * opens by default and the others by switching header, and a recitation picked from inside a
   * fragment is still stored.
   */
  @Config(qualifiers = "xlarge-land")
  @Test public void onALargeScreenEachPageOpensBesideTheHeaders() {
    preferences.edit().putString("calculation_method", "isna").putString("fajr_angle", "18").putString("asr_offset", "3")
        .commit();
    CalculationSettingsActivity calculation = Robolectric.setupActivity(CalculationSettingsActivity.class);
    assertEquals("Islamic Society of North America", page(calculation).findPreference("calculation_method").getSummary());
    openHeader(calculation, 1);
    assertEquals("18°", page(calculation).findPreference("fajr_angle").getSummary());
    openHeader(calculation, 2);
    assertEquals("3 minutes late", page(calculation).findPreference("asr_offset").getSummary());

    SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
    Preference all = page(settings).findPreference("recitation_all");
    change(all, "custom");
    Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
    shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://audio/7")));
    assertEquals("content://audio/7", preferences.getString("recitation_all_fileUri", null));
    assertEquals("Custom", all.getSummary());
    openHeader(settings, 1);
    assertNotNull(page(settings).findPreference("use_indonesian_preset"));
  }

  @Test public void volumeScreenRestoresPreviewsAndSavesEachPrayersSettings() {
    // Every media source reports a 60000 ms duration with no preparation delay, so the preview
    // player can prepare and play.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    preferences.edit().putInt("vol_dhuhr", 5).putBoolean("vib_isha", true).commit();
    ActivityController<VolumeSettingsActivity> controller = Robolectric.buildActivity(VolumeSettingsActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    VolumeSettingsActivity volume = controller.get();
    AudioManager audio = (AudioManager) volume.getSystemService(Context.AUDIO_SERVICE);
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    SeekBar fajr = (SeekBar) volume.findViewById(R.id.seekbar_fajr);
    // Volumes with nothing stored start at the music stream's maximum; stored values, such as
    // vol_dhuhr 5 and vib_isha true, are restored into the bars and boxes.
    assertEquals(max, fajr.getMax());
    assertEquals(max, fajr.getProgress());
    assertEquals(5, ((SeekBar) volume.findViewById(R.id.seekbar_dhuhr)).getProgress());
    assertTrue(((CheckBox) volume.findViewById(R.id.cb_vibrate_isha)).isChecked());

    // Touching a bar previews the adhan; moving it sets the preview's volume
    SeekBar asr = (SeekBar) volume.findViewById(R.id.seekbar_asr);
    long t = SystemClock.uptimeMillis();
    // A press in the middle of the bar and a drag to a third of its width start the preview, take
    // audio focus and set the music stream to the bar's new progress, which is below the maximum.
    asr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, asr.getWidth() / 2f, asr.getHeight() / 2f, 0));
    asr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, asr.getWidth() / 3f, asr.getHeight() / 2f, 0));
    assertTrue(shadowOf(audio).getLastAudioFocusRequest() != null);
    assertEquals(asr.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertTrue(asr.getProgress() < max);

    ((CheckBox) volume.findViewById(R.id.cb_vibrate_fajr)).performClick();
    // After pause, stop and destroy, the preferences hold the moved asr bar, the untouched fajr
    // bar at maximum and the ticked fajr vibrate box.
    controller.pause().stop().destroy();
    assertEquals(asr.getProgress(), preferences.getInt("vol_asr", -1));
    assertEquals(max, preferences.getInt("vol_fajr", -1));
    assertTrue(preferences.getBoolean("vib_fajr", false));
  }

  /**
   * Builds a temporary folder tree and expects folders before files, each group in
   * case-insensitive order ("adhans" before "Zikr", "A.ogg" before "b.mp3"), only the accepted
   * extensions, and no dot-prefixed names.
   */
  @Test public void filePickerListsFoldersFirstAndOnlyAudioFiles() throws Exception {
    File start = Files.createTempDirectory("music").toFile();
    File folder = new File(start, "adhans");
    folder.mkdir();
    new File(folder, "makkah.wav").createNewFile();
    new File(start, "Zikr").mkdir();
    for (String name : new String[] {"b.mp3", "A.ogg", "notes.txt", ".hidden.mp3"}) new File(start, name).createNewFile();
    Intent intent = new Intent(Fixtures.app(), FilePickerActivity.class).putExtra("file_path", start.getPath())
        .putExtra("accepted_file_extensions", new String[] {".ogg", ".mp3", ".wav"});
    FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    assertEquals(Arrays.asList("adhans", "Zikr", "A.ogg", "b.mp3"), names(picker));

    View empty = picker.mListView.getEmptyView();
    // Position 1 is the empty Zikr folder, so the list empties and the empty view reads "No files
    // here"; back returns to the start folder.
    picker.mListView.performItemClick(null, 1, 1);
    assertTrue(names(picker).isEmpty());
    assertTrue(empty.isShown());
    assertEquals("No files here", ((TextView) empty).getText().toString());
    picker.onBackPressed();
    assertFalse(empty.isShown());
    assertTrue(picker.mListView.isShown());

    // Position 0 opens adhans, which holds one wav file; back restores the four entries, and back
    // again at the start folder finishes the picker.
    picker.mListView.performItemClick(null, 0, 0);
    assertEquals(Arrays.asList("makkah.wav"), names(picker));
    picker.onBackPressed();
    assertEquals(4, names(picker).size());
    assertFalse(picker.isFinishing());
    picker.onBackPressed();
    assertTrue(picker.isFinishing());

    picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    // In a fresh picker, position 3 is b.mp3; picking a file finishes with RESULT_OK and its
    // absolute path in file_path.
    picker.mListView.performItemClick(null, 3, 3);
    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    assertEquals(new File(start, "b.mp3").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("file_path"));
  }

  /**
   * Reads each File's name from the list's adapter in display order.
   */
  private static List<String> names(FilePickerActivity picker) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < picker.mListView.getAdapter().getCount(); i++) {
      names.add(((File) picker.mListView.getAdapter().getItem(i)).getName());
    }
    return names;
  }
}
