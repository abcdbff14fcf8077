/*
 * No-op listener for both GestureDetector callback interfaces: each void callback does nothing and
 * each boolean one returns false, reporting the event as not consumed. A subclass can override
 * only the callbacks it needs.
 */
package id.web.michsan.adhannotifier.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureListener implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	public boolean onSingleTapUp(MotionEvent e) { return false; }
	public void onShowPress(MotionEvent e) { }
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	public void onLongPress(MotionEvent e) { }
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	public boolean onDown(MotionEvent e) { return false; }
	public boolean onSingleTapConfirmed(MotionEvent e) { return false; }
	public boolean onDoubleTap(MotionEvent e) { return false; }
	public boolean onDoubleTapEvent(MotionEvent e) { return false; }

}
