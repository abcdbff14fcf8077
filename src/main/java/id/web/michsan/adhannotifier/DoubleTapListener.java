/*
 * Stops a playing adhan through MuazzinService when MainActivity's gesture detector reports a
 * double tap, and returns true to mark the event as consumed.
 */
package id.web.michsan.adhannotifier;

import android.view.MotionEvent;

import id.web.michsan.adhannotifier.gesture.SimpleGestureListener;
import id.web.michsan.adhannotifier.service.MuazzinService;

class DoubleTapListener extends SimpleGestureListener {

  final MainActivity activity;

  DoubleTapListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onDoubleTap(MotionEvent e) {
    AdhanLog.logDebug("On double tap!");
    MuazzinService.stopAdhan(activity);
    return true;
  }
}
