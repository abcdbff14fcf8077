/*
 * Turns sensor events into a compass bearing that is passed to QiblaFragment.updateBearing. The
 * latest accelerometer and magnetic readings are stored on the fragment, so each bearing uses the
 * newest pair, and both must have arrived at least once before any bearing is produced. When the
 * fragment's sensorMode equals orientationMode, the first event value is used as the bearing
 * directly.
 */
package id.web.michsan.adhannotifier.fragment;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import id.web.michsan.adhannotifier.AdhanLog;

/**
 * Turns accelerometer and magnetic readings into a compass bearing for the fragment. Events are
 * dropped until fragment.getActivity() is non-null and fragment.isAdded() returns true.
 */
class QiblaSensorListener implements SensorEventListener {
    final QiblaFragment fragment;

    QiblaSensorListener(QiblaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (!fragment.isAdded()) {
            return;
        }
        // Unreliable readings are only logged and may restamp lastUpdate; the event still goes on
        // to update the bearing.
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            String label = "unknown";
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    label = "ACCELEROMETER";
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    label = "MAGNETIC_FIELD";
                    break;
            }
            AdhanLog.logDebug("Sensor " + label + " not reliable");
            // lastUpdate is moved to now only when it is more than 30000 ms old; with a stamp 40 s
            // old it is reset, and with one 10 s old it is left alone.
            if (System.currentTimeMillis() - fragment.lastUpdate > 30000L) {
                fragment.lastUpdate = System.currentTimeMillis();
            }
        }

        // The orientation mode reads the bearing directly from the orientation sensor
        if (fragment.sensorMode == fragment.orientationMode) {
            // In this mode values[0] is passed straight on, without remapForRotation.
            fragment.updateBearing(event.values[0]);
            return;
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The values array is copied, so the fragment keeps its own stored reading apart
                // from the event object.
                fragment.accelerometerValues = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                fragment.magneticValues = event.values.clone();
                break;
        }

        // The field check runs only for magnetic events and comes before the test for a complete
        // pair, so it runs even before the accelerometer has reported.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            fragment.checkMagneticField();
        }
        
        if (fragment.accelerometerValues == null || fragment.magneticValues == null) {
            return;
        }
        // Arrays of 16 hold 4x4 matrices, a size that getRotationMatrix accepts.
        float R[] = new float[16];
        float I[] = new float[16];
        // getRotationMatrix returns false when it cannot build a matrix from the readings, and
        // that event then produces no bearing.
        if (!SensorManager.getRotationMatrix(R, I, fragment.accelerometerValues, fragment.magneticValues)) {
            return;
        }

        // The fragment's remapped matrix replaces R before the angles are read.
        R = fragment.remapForRotation(R);

        float orientation[] = new float[3];
        SensorManager.getOrientation(R, orientation);
        // orientation[0] is the azimuth in radians, from -pi to pi, so the bearing runs from -180
        // to 180 degrees; pi/2 becomes 90.
        double azimuth = Math.toDegrees(orientation[0]);

        fragment.updateBearing(azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
