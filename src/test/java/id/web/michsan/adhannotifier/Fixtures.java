package id.web.michsan.adhannotifier;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import id.web.michsan.adhannotifier.helpers.LocationHelper;
import id.web.michsan.adhannotifier.prayer.PrayerTimeCalculator;

import java.lang.reflect.Field;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * What the tests and the launcher share: each Robolectric test has a new application while static
 * fields stay, so the singletons that keep their first context are dropped first.
 */
public final class Fixtures {

  public static Application app() {
    resetSingletons();
    TimeZone.setDefault(null);
    return RuntimeEnvironment.getApplication();
  }

  private static void resetSingletons() {
    try {
      for (Class<?> type : new Class<?>[] {LocationHelper.class, PrayerTimeCalculator.class}) {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
      }
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Sets the time zone so that the clock reads about the given hour now, and returns the longitude
   * where the sun keeps that clock: the prayers then fall at their usual hours.
   */
  public static double clockAt(int hour) {
    long day = 86400000L;
    long offset = Math.floorMod(hour * 3600000L - System.currentTimeMillis() % day, day);
    if (offset > day / 2) offset -= day;
    TimeZone.setDefault(new SimpleTimeZone((int) offset, "Clock"));
    return offset / 240000.0;
  }

  /** The permission granted and the network provider's last fix at the place, taken now. */
  public static Location placeAt(double latitude, double longitude) {
    Application app = app();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(System.currentTimeMillis());
    shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    return location;
  }

  /** A private field's value, for what the app keeps to itself. */
  public static Object field(Object target, String name) {
    try {
      Field field = target.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(target);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** placeAt a longitude where the clock now reads about the given hour. */
  public static Location placeWithClockAt(double latitude, int hour) {
    Location location = placeAt(latitude, clockAt(hour));
    clockAt(hour); // placeAt set this machine's zone back
    return location;
  }

  private static SensorManager sensors() {
    return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
  }

  public static Sensor addSensor(int type) {
    Sensor sensor = ShadowSensor.newInstance(type);
    shadowOf(sensors()).addSensor(sensor);
    return sensor;
  }

  public static void sendSensorValues(Sensor sensor, float... values) {
    shadowOf(sensors()).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
            .setTimestamp(System.nanoTime()).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
  }
}
