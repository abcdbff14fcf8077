package id.web.michsan.adhannotifier.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import java.util.Timer;
import java.util.TimerTask;

import id.web.michsan.adhannotifier.AdhanLog;

/**
 * Plays one adhan at a time on the music stream. It raises that stream's volume for playback and
 * restores it on stop.
 */
public class AdhanPlayer {

	private final Context context;

	private final int streamType;
	private final int savedVolume;
	private final AudioManager audioManager;

	private final AudioManager.OnAudioFocusChangeListener focusListener;

	private PlaybackListener listener;
	private MediaPlayer player;

	private Timer timer;
	private TimerTask stopTask;

	public AdhanPlayer(Context context) {
		this.context = context;

		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		streamType = AudioManager.STREAM_MUSIC;
		// Captured once here, and every stop() restores this value, even if the volume was changed
		// later.
		savedVolume = audioManager.getStreamVolume(streamType);

		timer = new Timer();

		// The audio focus API exists only from Froyo, so older versions get a null listener and
		// skip the focus calls.
		focusListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new AudioFocusListener(this) : null;
		AdhanLog.logDebug("mAudioFocus = " + focusListener);
	}

	/**
	 * Play adhan, releasing the previous player if any, set volume as volume
	 * if volume > 0, and register stop action on end of adhan
	 * 
	 * @param adhanUri
	 *            URI of adhan audio file
	 * @param volume
	 *            volume to play adhan, if <= 0, then adhan would not be played,
	 *            otherwise adhan would be played
	 */
	@SuppressLint("NewApi")
	public void play(Uri adhanUri, int volume) {
		if (player != null) {
			// The earlier clip's stop task would otherwise end this one at that clip's length.
			stopTask.cancel();
			player.release();
			player = null;
		}
		AdhanLog.logDebug("Audio file to play = " + adhanUri);
		player = MediaPlayer.create(context, adhanUri);
		// A file that can't be opened or decoded gives no player: that ends like a refused focus.
		if (player == null) {
			this.stop();
			return;
		}
		// Keeps the CPU running while the screen is off for the length of playback.
		player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			AdhanLog.logDebug("mAudioFocus on playing sound = " + focusListener);
			// If focus is refused, stop() still restores the volume and notifies the listener, so
			// callers always see a finish.
			if (audioManager.requestAudioFocus(focusListener, streamType,
					AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				this.stop();
				return;
			}
		}

		// A volume of 0 or less never starts playback but still goes through stop(), and the
		// listener fires.
		if (volume > 0) {
			// The end is timed by the clip duration in milliseconds on the Timer thread rather
			// than by a completion callback.
			scheduleStopAfter(player);

			setVolume(volume);

			AdhanLog.logDebug("Start playing audio until end");
			player.start();
		} else {
			this.stop();
		}
	}

	/**
	 * Stops playback after mediaPlayer finishes playing
	 * 
	 * @param mediaPlayer
	 *            Player which plays media
	 */
	private void scheduleStopAfter(final MediaPlayer mediaPlayer) {
		AdhanLog.logDebug("registerActionOnAudioEnd");

		stopTask = new StopPlaybackTask(this);
		timer.schedule(stopTask, mediaPlayer.getDuration());
	}

	/**
	 * Stop audio playback
	 */
	public void stop() {
		// Can be called when nothing is playing. The listener fires on every call, on whichever
		// thread calls it, including the timer thread.
		audioManager.setStreamVolume(streamType, savedVolume, 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			audioManager.abandonAudioFocus(focusListener);
		}

		AdhanLog.logDebug("mMediaPlayer to release: " + player);
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}

		if (listener != null) {
			AdhanLog.logDebug("Calling listener");
			listener.onFinished();
		}

		if (stopTask != null) {
			// Cancelling from inside the running task is harmless, and it prevents a second stop
			// when playback ended early.
			stopTask.cancel();
		}
	}

	/**
	 * Set volume of the player's audio stream.
	 * 
	 * @param volume
	 *            volume in int to set
	 */
	public void setVolume(int volume) {
		// The stream's volume index, 0 up to AudioManager.getStreamMaxVolume for the music stream.
		audioManager.setStreamVolume(streamType, volume, 0);
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	/**
	 * @return True if audio is presently playing
	 */
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}
}
