/*
 * AdhanPlayer.stop calls this on every stop, even when nothing was played.
 */
package id.web.michsan.adhannotifier.helpers;

public interface PlaybackListener {
	void onFinished();
}
