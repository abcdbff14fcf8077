/*
 * Sends every touch on a registered view to MainActivity's gesture detector, and reports the touch
 * as consumed only when the detector handled it.
 */
package id.web.michsan.adhannotifier;

import android.view.MotionEvent;
import android.view.View;

class TouchForwardListener implements View.OnTouchListener {

  final MainActivity activity;

  TouchForwardListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    return activity.gestureDetector.onTouchEvent(event);
  }
}
