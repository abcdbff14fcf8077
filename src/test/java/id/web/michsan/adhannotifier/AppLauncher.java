package id.web.michsan.adhannotifier;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host, at the place given with -Dlatitude and -Dlongitude
 * (and the place's -Dtimezone, by default this machine's), prints what the two tabs show and saves a screenshot to target/screenshot.png. Not a test: the
 * plain test run leaves it out; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

  @Test public void start() throws Exception {
    Fixtures.placeAt(Double.parseDouble(System.getProperty("latitude", "-6.2088")),
        Double.parseDouble(System.getProperty("longitude", "106.8456")));
    TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("timezone", TimeZone.getDefault().getID())));
    Sensor accelerometer = Fixtures.addSensor(Sensor.TYPE_ACCELEROMETER);
    Sensor magnetic = Fixtures.addSensor(Sensor.TYPE_MAGNETIC_FIELD);

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The phone lies flat, its top turned towards the north-east.
    Fixtures.sendSensorValues(accelerometer, 0f, 0f, 9.81f);
    Fixtures.sendSensorValues(magnetic, -14f, 14f, -40f);
    shadowOf(Looper.getMainLooper()).idle();

    System.out.println(text(activity, R.id.hijri_date_text) + "  " + text(activity, R.id.city_text));
    ViewGroup rows = (ViewGroup) activity.findViewById(R.id.prayer_times_layout);
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i);
      System.out.println(String.format("%-10s %6s %s", text(row, R.id.prayerName), text(row, R.id.prayTime),
          text(row, R.id.prayTimeAmPm)));
    }
    System.out.println(text(activity, R.id.humanized_time_text));
    System.out.println(text(activity, R.id.textview_bearing_north) + "  " + text(activity, R.id.textview_bearing_qibla));

    View screen = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File file = new File("target/screenshot.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + file.getAbsolutePath());
  }

  private static String text(Object parent, int id) {
    View view = parent instanceof View ? ((View) parent).findViewById(id)
        : ((MainActivity) parent).findViewById(id);
    return view.getVisibility() == View.VISIBLE ? String.valueOf(((TextView) view).getText()) : "";
  }
}
