/*
 * Shows a Qibla compass that turns with the device heading and warns when the measured magnetic
 * field is unusually strong. onAttach takes the host as a LocationProvider. onCreateView binds the
 * views, reads the location argument and picks a sensor mode from preferences. onResume fetches
 * the location again and registers the sensor listener for the chosen mode, and onPause
 * unregisters it. Sensor events go to a QiblaSensorListener built with this fragment;
 * updateBearing redraws the compass and text from a heading, and checkMagneticField computes the
 * field strength from magneticValues and toggles the warning.
 */
package id.web.michsan.adhannotifier.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import id.web.michsan.adhannotifier.AdhanLog;
import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.view.QiblaCompassView;

import geo.QiblaCalculator;

import java.text.DecimalFormat;
import java.text.Format;

public class QiblaFragment extends Fragment {

  /**
   * String format for displaying locale specific decimals. eg. in Indonesja
   * it's comma ',' for separator
   */
  private static final Format twoDecimalFormat = new DecimalFormat("0.00");
  private static final Format wholeNumberFormat = new DecimalFormat("0");
  /**
   * Mode codes: 1 uses the magnetic field sensor plus the accelerometer, and 2 uses the
   * orientation sensor. sensorMode also takes -1 for "not chosen yet" and 0 for "no usable
   * sensors".
   */
  private final int magnetAccMode = 1;
  final int orientationMode = 2;
  private final SensorEventListener sensorListener;
  /**
   * Location of user.
   */
  private Location location;
  private LocationProvider listener;
  @Bind(R.id.qibla_compass) QiblaCompassView mQView;
  /**
   * TextView for displaying the current bearing in numbers from north and from
   * Qibla
   */
  @Bind(R.id.textview_bearing_north) TextView mTvBearingNorth;
  @Bind(R.id.textview_bearing_qibla) TextView mTvBearingQibla;
  @Bind(R.id.imageview_magnet) ImageView mImageMagnet;

  private SensorManager sensorManager;
  /**
   * Last computed field magnitude in micro Tesla, which both warning toasts display.
   */
  private double magneticStrength;
  /**
   * True while the magnet icon blinks; only setMagnetAnimation sets it, so the warning toast
   * appears once each time the strength rises above 55.
   */
  private boolean magneticWarningShown;

  /**
   * Tracks the current bearing, used to actively rotate the qibla compass
   */
  private double lastBearing;

  long lastUpdate;

  int sensorMode = -1;

  float[] accelerometerValues = new float[3];
  float[] magneticValues = new float[3];

  /**
   * One listener instance is created per fragment, and that same instance is registered on resume
   * and unregistered on pause.
   */
  public QiblaFragment() {
    sensorListener = new QiblaSensorListener(this);
  }

  public static QiblaFragment newInstance(Location location) {
    QiblaFragment f = new QiblaFragment();
    Bundle args = new Bundle();
    args.putParcelable("location", location);
    f.setArguments(args);
    return f;
  }

  void updateBearing(double north) {
    // Changes under 2 degrees are ignored, and nothing happens until a location is known. With
    // lastBearing 100, a heading of 101.5 is skipped and 102 is drawn; since lastBearing starts at
    // 0, headings within 2 of 0 are skipped at first.
    if (location == null || Math.abs(lastBearing - north) < 2) return;
    lastBearing = north;

    // The Qibla direction is recomputed from the location on every accepted update.
    float qibla = (float) QiblaCalculator.qiblaDirection(location.getLatitude(), location.getLongitude());
    mQView.setOrientation((float) north, qibla);
    updateBearingText(north, qibla);
  }

  /**
   * Read basic earth geomagnetic field strength (micro Tesla)
   */
  protected void checkMagneticField() {
    // Euclidean length of the three-axis reading; for example (30, 40, 0) gives 50, which is below
    // the 55 limit.
    magneticStrength = Math.sqrt(magneticValues[0] * magneticValues[0]
        + magneticValues[1] * magneticValues[1]
        + magneticValues[2] * magneticValues[2]);
    // A strength strictly above 55 starts the warning once and a strength strictly below 55 stops
    // it, while exactly 55 changes nothing.
    if (magneticStrength > 55 && !magneticWarningShown) {
      setMagnetAnimation(true);
      Toast.makeText(getActivity(), getString(
          R.string.abnormal_magnetic_field_warning, wholeNumberFormat.format(magneticStrength)), Toast.LENGTH_LONG).show();
      AdhanLog.logDebug("High Magnetic = " + magneticStrength);
    } else if (magneticStrength < 55 && magneticWarningShown) {
      setMagnetAnimation(false);
      AdhanLog.logDebug("Low Magnetic = " + magneticStrength);
    }
  }

  private void setMagnetAnimation(boolean enabled) {
    if (enabled) {
      // Fades from opaque to invisible over 800 ms and back again, repeating until the animation
      // is cleared.
      Animation anim = new AlphaAnimation(1.0f, 0.0f);
      anim.setDuration(800);
      anim.setInterpolator(new LinearInterpolator());
      anim.setRepeatCount(Animation.INFINITE);
      anim.setRepeatMode(Animation.REVERSE);
      mImageMagnet.startAnimation(anim);
    } else {
      mImageMagnet.clearAnimation();
    }
    magneticWarningShown = enabled;
  }

  // remaps the rotation matrix to the current display rotation
  float[] remapForRotation(float[] R) {
    WindowManager window = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    // Before API level 8 the older getOrientation call is used instead of getRotation.
    int rotation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ?
        window.getDefaultDisplay().getRotation() : window.getDefaultDisplay().getOrientation();

    // For ROTATION_0 the input array itself is returned, not a copy.
    float[] result = new float[R.length];
    switch (rotation) {
      case Surface.ROTATION_0:
        result = R;
        break;
      case Surface.ROTATION_180:
        // Each case negates or swaps device axes so the heading is measured relative to the screen
        // as it is currently turned; at ROTATION_90, for example, the new X axis is the device Y
        // axis.
        SensorManager.remapCoordinateSystem(R,
            SensorManager.AXIS_MINUS_X,
            SensorManager.AXIS_MINUS_Y,
            result);
        break;
      case Surface.ROTATION_270:
        SensorManager.remapCoordinateSystem(R,
            SensorManager.AXIS_MINUS_Y,
            SensorManager.AXIS_X,
            result);
        break;
      case Surface.ROTATION_90:
        SensorManager.remapCoordinateSystem(R,
            SensorManager.AXIS_Y,
            SensorManager.AXIS_MINUS_X,
            result);
        break;
      default:
        break;
    }

    return result;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View result = inflater.inflate(R.layout.fragment_qibla, container, false);
    ButterKnife.bind(this, result);

    // The argument may be null; the compass is drawn at once only when a location was passed in.
    location = getArguments().getParcelable("location");
    sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

    if (location != null) updateCompass();

    // choose which sensors to use
    chooseSensorMode();

    return result;
  }

  /**
   * Draws the Qibla marker with a fixed north value of 30 until a sensor update supplies a real
   * heading.
   */
  private void updateCompass() {
    float qibla = (float) QiblaCalculator.qiblaDirection(location.getLatitude(), location.getLongitude());
    mQView.setOrientation(30, qibla);
  }

  /**
   * Chooses appropriate sensors for use to find bearing, etc
   */
  private void chooseSensorMode() {
    SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

    // The orientation sensor is chosen only when the preference is on and the device has one;
    // otherwise -1 leaves the choice to onResume.
    if (sPref.getBoolean("orientation_sensor_checked", false) &&
        orientationSensor != null) {
      sensorMode = orientationMode;
    } else sensorMode = -1;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // Rethrows with a message naming the context when the host does not implement
      // LocationProvider.
      listener = (LocationProvider) context;
    } catch (ClassCastException ex) {
      throw new ClassCastException(context.toString()
          + " must implement LocationProvider");
    }
  }

  /**
   * Registers the sensorListener(s)
   */
  @Override
  public void onResume() {
    super.onResume();

    // get current location
    location = listener.getLocation();

    final Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

    AdhanLog.logDebug("magneticSensor is present? " + (magneticSensor != null));
    AdhanLog.logDebug("accelSensor is present? " + (accelSensor != null));
    AdhanLog.logDebug("orientationSensor is present? " + (orientationSensor != null));

    // Only an unchosen mode is resolved here, preferring magnetic plus accelerometer and then
    // orientation. Mode 0 is kept for later resumes, so the no-sensor toast shows once per
    // fragment.
    if (sensorMode == -1) {
      // chooses MAGNETIC_FIELD and ACCELEROMETER
      if (magneticSensor != null && accelSensor != null) {
        sensorMode = magnetAccMode;
      } else if (orientationSensor != null) {
        sensorMode = orientationMode;
      } else {
        // no sufficient sensors present
        Toast.makeText(getActivity(), R.string.nosensor, Toast.LENGTH_SHORT).show();
        sensorMode = 0;
      }
    }

    if (sensorMode == magnetAccMode) {
      AdhanLog.logDebug("Sensor MAGNET_ACC is being used");
      // One listener receives both sensor types, so it has to tell the events apart by their
      // sensor.
      sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
      sensorManager.registerListener(sensorListener, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
    } else if (sensorMode == orientationMode) {
      AdhanLog.logDebug("Sensor ORIENTATION is being used");
      registerOrientationListener();
    }
  }

  private void registerOrientationListener() {
    Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
  }

  @Override
  public void onPause() {
    // kill listening to sensors if outside view
    sensorManager.unregisterListener(sensorListener);
    super.onPause();
  }

  private void updateBearingText(double north, float qibla) {

    // Uses two decimals with the default locale's separator, so 123.456 becomes "123.46".
    String direction = getString(R.string.bearing_north, twoDecimalFormat.format(north));
    String qiblaDir = getString(R.string.bearing_qibla, twoDecimalFormat.format(qibla));
    mTvBearingNorth.setText(direction);
    mTvBearingQibla.setText(qiblaDir);
  }

  /**
   * Repeats the warning with the last measured strength, whether or not the field is still high.
   */
  @OnClick(R.id.imageview_magnet) void onMagnetViewClicked() {
    Toast.makeText(getActivity(), getString(
        R.string.abnormal_magnetic_field_warning, wholeNumberFormat.format(magneticStrength)), Toast.LENGTH_LONG).show();
  }

  @OnLongClick(R.id.imageview_magnet) void onMagnetViewLongClicked() {
    Toast.makeText(getActivity(), "Taylor loves Jordan", Toast.LENGTH_SHORT).show();
  }

  /**
   * Updates the location and the compass
   */
  public void setLocation(Location location) {
    // Does nothing while the fragment is detached. Otherwise the location must be non-null,
    // because updateCompass reads its latitude and longitude.
    if (getActivity() == null) return;

    this.location = location;
    updateCompass();
  }
}
