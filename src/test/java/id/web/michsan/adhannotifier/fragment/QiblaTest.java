/*
 * Drives the Qibla tab of MainActivity under Robolectric, using a fixed location and fake sensors
 * seeded through Fixtures. start() launches the activity and returns the attached QiblaFragment.
 * The tests then feed readings and check the bearing labels, the magnet icon's blinking, the
 * toasts and how the compass card eases toward its target. The sensors and preferences must be in
 * place before start(), since the no-sensor warning already appears during startup.
 * distanceAfterFrame steps the card's animation by hand through reflection.
 */
package id.web.michsan.adhannotifier.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import id.web.michsan.adhannotifier.Fixtures;
import id.web.michsan.adhannotifier.MainActivity;
import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.view.SpringImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Qibla tab in MainActivity at Jakarta, driven by the sensors' readings.
 */
@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

  /**
   * Idles the main looper so posted work, such as fragment transactions, runs before the fragment
   * list is searched, and fails the test if no QiblaFragment is attached.
   */
  private QiblaFragment start() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    shadowOf(Looper.getMainLooper()).idle();
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof QiblaFragment) return (QiblaFragment) fragment;
    }
    throw new AssertionError("no Qibla tab");
  }

  /**
   * Builds the expected warning from the same format resource the fragment uses, with the field
   * strength given as whole microtesla.
   */
  private static String warning(QiblaFragment qibla, String microtesla) {
    return qibla.getString(R.string.abnormal_magnetic_field_warning, microtesla);
  }

  @Test public void compassTurnsToTheQiblaAndFollowsTheSensors() throws Exception {
    Fixtures.placeAt(-6.2088, 106.8456);
    Sensor accelerometer = Fixtures.addSensor(Sensor.TYPE_ACCELEROMETER);
    Sensor magnetic = Fixtures.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    QiblaFragment qibla = start();
    // Even before any reading, the card is already turned to the Qibla bearing from Jakarta,
    // 295.15 degrees, within 0.01.
    assertEquals(295.15f, (Float) Fixtures.field(qibla.mQView, "rotation"), 0.01f);

    // Flat on a table, turned so that north lies 45 degrees to the left
    Fixtures.sendSensorValues(accelerometer, 0f, 0f, 9.81f);
    // The horizontal part (-14, 14) has equal sides, so north lies at 45 degrees. The magnitude,
    // sqrt(196 + 196 + 1600), is about 44.6 µT, under the warning threshold.
    Fixtures.sendSensorValues(magnetic, -14f, 14f, -40f);
    assertEquals("North: 45.00°", qibla.mTvBearingNorth.getText().toString());
    // The label shows the same 295.15 degrees as the card's rotation.
    assertEquals("Qibla: 295.15°", qibla.mTvBearingQibla.getText().toString());
    assertNull(qibla.mImageMagnet.getAnimation());

    // A field above 55 µT warns and blinks the magnet, one below stops the blinking
    Fixtures.sendSensorValues(magnetic, 0f, 60f, -30f);
    // The magnitude is sqrt(3600 + 900), about 67.1 µT, which is shown as 67. Idling lets the
    // queued toast appear.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowToast.showedToast(warning(qibla, "67")));
    assertNotNull(qibla.mImageMagnet.getAnimation());
    // Back to about 44.6 µT, under 55, which removes the blink animation at once, without idling.
    Fixtures.sendSensorValues(magnetic, -14f, 14f, -40f);
    assertNull(qibla.mImageMagnet.getAnimation());

    ShadowToast.reset();
    // A click repeats the warning with the current strength, 44.6 rounded to 45, as the only toast
    // since the reset.
    qibla.mImageMagnet.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowToast.showedToast(warning(qibla, "45")));
    assertEquals(1, ShadowToast.shownToastCount());
    // A long click adds a second toast with a fixed text of its own.
    qibla.mImageMagnet.performLongClick();
    assertEquals(2, ShadowToast.shownToastCount());
    assertEquals("Taylor loves Jordan", ShadowToast.getTextOfLatestToast());

    // The card eases toward its target frame by frame, without swinging back on the way
    long time = System.currentTimeMillis();
    // Measures the starting gap between the card's value and its target, then steps ten frames 16
    // ms apart. Each frame must shrink the gap strictly, so any overshoot fails.
    float distance = distanceAfterFrame(qibla.mQView, time);
    for (int frame = 1; frame <= 10; frame++) {
      float next = distanceAfterFrame(qibla.mQView, time + frame * 16);
      assertTrue(frame + ": " + next + " after " + distance, next < distance);
      distance = next;
    }
  }

  /**
   * Calls the private updateAnimation(long) for the given frame time, then reads the private value
   * and target floats and returns their absolute difference. Renaming those members breaks this
   * test at run time through reflection errors, not at compile time.
   */
  private static float distanceAfterFrame(SpringImageView view, long time) throws Exception {
    Method update = SpringImageView.class.getDeclaredMethod("updateAnimation", long.class);
    update.setAccessible(true);
    update.invoke(view, time);
    Field value = SpringImageView.class.getDeclaredField("value");
    Field target = SpringImageView.class.getDeclaredField("target");
    value.setAccessible(true);
    target.setAccessible(true);
    return Math.abs(target.getFloat(view) - value.getFloat(view));
  }

  @Test public void orientationSensorWhenChosenInTheSettings() {
    // Stored before start(), so the fragment reads the orientation sensor instead of the
    // accelerometer and magnetometer pair.
    PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit()
        .putBoolean("orientation_sensor_checked", true).commit();
    Fixtures.placeAt(-6.2088, 106.8456);
    Fixtures.addSensor(Sensor.TYPE_ACCELEROMETER);
    Fixtures.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    Sensor orientation = Fixtures.addSensor(Sensor.TYPE_ORIENTATION);
    QiblaFragment qibla = start();
    // The orientation sensor's first value, the azimuth, is shown directly as the north bearing.
    Fixtures.sendSensorValues(orientation, 100f, 0f, 0f);
    assertEquals("North: 100.00°", qibla.mTvBearingNorth.getText().toString());
  }

  @Test public void withoutACompassSensorTheUserIsTold() {
    Fixtures.placeAt(-6.2088, 106.8456);
    // No sensors are added here, so starting the tab alone must show the no-sensor toast.
    start();
    assertTrue(ShadowToast.showedToast(Fixtures.app().getString(R.string.nosensor)));
  }
}
