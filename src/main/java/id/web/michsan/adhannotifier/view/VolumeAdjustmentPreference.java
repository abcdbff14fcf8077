/*
 * A non-persisted preference showing one volume seek bar and one vibrate check box for each of the
 * five prayers, loaded from and saved to the default shared preferences under vol_ and vib_ keys.
 * Values are read when the view is bound but written only when the owner calls saveSettings, which
 * also stops any preview. Touching a seek bar starts a single preview of the chosen recitation at
 * volume 1, and later progress changes set the player volume. PreviewFinishedListener clears the
 * previewing flag when playback ends, so the next touch can start a new preview.
 */
package id.web.michsan.adhannotifier.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import id.web.michsan.adhannotifier.AdhanLog;
import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.helpers.AdhanPlayer;

public class VolumeAdjustmentPreference extends Preference implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Every seek bar range and stored default comes from the maximum volume of this music stream.
	 */
	private final int streamType = AudioManager.STREAM_MUSIC;
	private final Context context;
	private final AudioManager audioManager;
	private final SharedPreferences prefs;

	private SeekBar fajrSeekBar;
	private SeekBar dhuhrSeekBar;
	private SeekBar asrSeekBar;
	private SeekBar maghribSeekBar;
	private SeekBar ishaSeekBar;

	private CheckBox fajrVibrate;
	private CheckBox dhuhrVibrate;
	private CheckBox asrVibrate;
	private CheckBox maghribVibrate;
	private CheckBox ishaVibrate;

	private AdhanPlayer player;
	/**
	 * Package-visible so PreviewFinishedListener can reset it; while true, touching a bar starts
	 * no second preview.
	 */
	boolean previewing;

	public VolumeAdjustmentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPersistent(false);
		setLayoutResource(R.layout.vol_adjust_pref);
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// Views are looked up on every bind, so saveSettings reads the latest bound widgets and
		// needs onBindView to have run first.
		fajrSeekBar = view.findViewById(R.id.seekbar_fajr);
		dhuhrSeekBar = view.findViewById(R.id.seekbar_dhuhr);
		asrSeekBar = view.findViewById(R.id.seekbar_asr);
		maghribSeekBar = view.findViewById(R.id.seekbar_maghrib);
		ishaSeekBar = view.findViewById(R.id.seekbar_isha);

		for (SeekBar seekBar : new SeekBar[] { fajrSeekBar, dhuhrSeekBar,
				asrSeekBar, maghribSeekBar, ishaSeekBar }) {
			// The range is set before progress is restored, so progress is bounded by the stream
			// maximum. The listener is already attached, so restoring fires onProgressChanged,
			// which then only logs.
			setupSeekBar(seekBar);
		}

		restoreProgress("vol_fajr", fajrSeekBar);
		restoreProgress("vol_dhuhr", dhuhrSeekBar);
		restoreProgress("vol_asr", asrSeekBar);
		restoreProgress("vol_maghrib", maghribSeekBar);
		restoreProgress("vol_isha", ishaSeekBar);

		fajrVibrate = view.findViewById(R.id.cb_vibrate_fajr);
		dhuhrVibrate = view.findViewById(R.id.cb_vibrate_dhuhr);
		asrVibrate = view.findViewById(R.id.cb_vibrate_asr);
		maghribVibrate = view.findViewById(R.id.cb_vibrate_maghrib);
		ishaVibrate = view.findViewById(R.id.cb_vibrate_isha);

		restoreChecked("vib_fajr", fajrVibrate);
		restoreChecked("vib_dhuhr", dhuhrVibrate);
		restoreChecked("vib_asr", asrVibrate);
		restoreChecked("vib_maghrib", maghribVibrate);
		restoreChecked("vib_isha", ishaVibrate);
	}

	public void saveSettings() {
		saveProgress("vol_fajr", fajrSeekBar);
		saveProgress("vol_dhuhr", dhuhrSeekBar);
		saveProgress("vol_asr", asrSeekBar);
		saveProgress("vol_maghrib", maghribSeekBar);
		saveProgress("vol_isha", ishaSeekBar);

		saveChecked("vib_fajr", fajrVibrate);
		saveChecked("vib_dhuhr", dhuhrVibrate);
		saveChecked("vib_asr", asrVibrate);
		saveChecked("vib_maghrib", maghribVibrate);
		saveChecked("vib_isha", ishaVibrate);

		stopPreview();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The player stays null until the first preview, for example while onBindView restores
		// progress.
		if (player != null) {
			player.setVolume(progress);
		}
		AdhanLog.logDebug("Changed progress = " + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (!previewing) {
			// Starts at volume 1 regardless of the bar's position; the next progress change sets
			// the real level.
			startPreview(1);
			previewing = true;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	private void setupSeekBar(SeekBar seekBar) {
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(audioManager.getStreamMaxVolume(streamType));
	}

	private void restoreProgress(String key, SeekBar seekBar) {
		int maxVolume = audioManager.getStreamMaxVolume(streamType);
		// With no stored value the bar starts at the stream's maximum volume.
		int progress = prefs.getInt(key, maxVolume);
		seekBar.setProgress(progress);

	}

	private void saveProgress(String key, SeekBar seekBar) {
		prefs.edit().putInt(key, seekBar.getProgress()).commit();
	}

	private void restoreChecked(String key, CheckBox checkbox) {
		boolean isChecked = prefs.getBoolean(key, false);
		checkbox.setChecked(isChecked);
	}

	private void saveChecked(String key, CheckBox checkbox) {
		prefs.edit().putBoolean(key, checkbox.isChecked()).commit();
	}

	private void startPreview(int volume) {
		player = new AdhanPlayer(context);
		player.setListener(new PreviewFinishedListener(this));
		// "recitation_all_fileUri" is the key AudioPickerPreference writes for a preference keyed
		// "recitation_all"; without it the bundled adhan resource plays.
		player.play(getAdhanUri(context, "recitation_all_fileUri",
				R.raw.adhan), volume);
	}

	public static Uri getAdhanUri(Context context, String recitationKey,
			int adhan) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A fallback URI naming the raw resource by its numeric id, used when the key holds no
		// stored string.
		String def = "android.resource://id.web.michsan.adhannotifier/" + adhan;
		String recitation = prefs.getString(recitationKey, null);

		return recitation != null ? Uri.parse(recitation)
				: Uri.parse(def);
	}

	private void stopPreview() {
		if (player != null) {
			player.stop();
		}
	}
}
