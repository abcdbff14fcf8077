/*
 * Stops the AdhanPlayer that owns this listener when audio focus is lost for good.
 */
package id.web.michsan.adhannotifier.helpers;

import android.media.AudioManager;

import id.web.michsan.adhannotifier.AdhanLog;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

	final AdhanPlayer adhanPlayer;

	AudioFocusListener(AdhanPlayer adhanPlayer) {
		this.adhanPlayer = adhanPlayer;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		AdhanLog.logDebug("AudioFocus = " + focusChange);
		// Transient loss and ducking fall through to default and leave the adhan playing.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS:
			adhanPlayer.stop();
			break;

		default:
			break;

		}
	}
}
