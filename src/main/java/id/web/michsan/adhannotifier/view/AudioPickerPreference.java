/*
 * A list preference for choosing an audio file. The "default" entry clears a stored file URI,
 * while the "custom" entry opens a picker and only becomes the value once a file comes back. The
 * owning activity must call attach before the user picks "custom", and must pass its own
 * onActivityResult calls here, because both pickers are started through that activity with the
 * attached request code. On KitKat and later the system document picker is tried first, with
 * FilePickerActivity as the fallback. Which picker was launched is written to shared preferences
 * so the result handler reads the reply in the matching format.
 */
package id.web.michsan.adhannotifier.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import id.web.michsan.adhannotifier.AdhanLog;
import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.activity.FilePickerActivity;

public class AudioPickerPreference extends ListPreference implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Which picker was launched last, kept in step with the stored "kitkat_file_picker" flag.
	 */
	private boolean kitKatPicker;
	private Activity activity;
	private int requestCode;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AudioPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupPreference();
	}

	public AudioPickerPreference(Context context) {
		super(context);
		setupPreference();
	}

	private void setupPreference() {
		setEntries(R.array.pref_recitation_all_prayers_titles);
		setEntryValues(R.array.pref_recitation_all_prayers_values);
		setOnPreferenceChangeListener(this);
	}

	/**
	 * Must run before launchPicker, which uses both values; requestCode is also what
	 * onActivityResult matches replies against.
	 */
	public void attach(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false leaves the stored value unchanged: "custom" is only set later, by
		// onActivityResult, once a file is actually chosen, and any other value is rejected.
		if ("default".equals(newValue)) {
			// Hapus file uri
			saveFileUri(null);
			return true;
		} else if ("custom".equals(newValue)) {
			// Tampilkan file picker
			launchPicker();
		}

		return false;
	}

	private String getFileUriKey() {
		// For a preference keyed "recitation_all" this gives "recitation_all_fileUri", the key
		// VolumeAdjustmentPreference reads for its preview sound.
		return getKey() + "_fileUri";
	}

	private void launchPicker() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Gunakan SAF
				startDocumentPicker();
				// Set only once startDocumentPicker returned without throwing. Otherwise the flag
				// is cleared below and the old picker is used.
				kitKatPicker = true;
				saveKitKatFlag();
				return;
			}
		} catch (ActivityNotFoundException ex) {
			// SAF tidak ditemukan
		}

		// Gunakan file picker lama
		kitKatPicker = false;
		saveKitKatFlag();
		startFilePicker();
	}

	private void saveKitKatFlag() {
		getSharedPreferences().edit()
				.putBoolean("kitkat_file_picker", kitKatPicker).commit();
	}

	private boolean loadKitKatFlag() {
		return getSharedPreferences().getBoolean("kitkat_file_picker", false);
	}

	private void startDocumentPicker() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("audio/*");
		activity.startActivityForResult(intent, requestCode);
	}

	private void startFilePicker() {
		Intent intent = new Intent(activity, FilePickerActivity.class);
		String initPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		AdhanLog.logDebug("InitialPath = " + initPath);
		intent.putExtra("file_path", initPath);
		intent.putExtra("accepted_file_extensions",
				new String[] { ".ogg", ".mp3", ".wav" });
		activity.startActivityForResult(intent, requestCode);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Read from storage rather than taken from the field, so the branch follows the picker
		// that launchPicker last recorded, even in a new instance.
		kitKatPicker = loadKitKatFlag();

		// Replies with another request code, or a cancelled pick, change nothing.
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			AdhanLog.logDebug("KitKat's way? " + kitKatPicker);
			if (kitKatPicker) {

				if (data != null) {
					Uri uri = data.getData();
					AdhanLog.logDebug(">= KitKat's URI: " + uri.toString());
					// Keeps the right to read the document after the app or the device restarts.
					getContext().getContentResolver().takePersistableUriPermission(uri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION);
					saveFileUri(uri);
					setValue("custom");
				}
			} else {
				// The fallback picker returns a plain path in the "file_path" extra, and it is
				// stored through Uri.parse, so a path like /sdcard/a.mp3 becomes a URI with no
				// scheme.
				if (data.hasExtra("file_path")) {
					String filePath = data
							.getStringExtra("file_path");
					AdhanLog.logDebug("< KitKat's Filename: "
							+ filePath);
					saveFileUri(Uri.parse(filePath));
					setValue("custom");
				}
			}
		}

		return false;
	}

	/**
	 * Writes to the app's default shared preferences under the per-preference key; null removes
	 * the entry so readers fall back to their default sound.
	 */
	private void saveFileUri(Uri uri) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		if (uri == null) {
			prefs.edit().remove(getFileUriKey()).commit();
		} else {
			prefs.edit()
					.putString(getFileUriKey(), uri.toString()).commit();
		}
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
		// Shows the chosen entry's title as the summary; a value not among the entry values gives
		// index -1 and clears the summary.
		int index = findIndexOfValue(value);
		CharSequence summary = null;
		if (index >= 0) {
			summary = getEntries()[index];
		}
		setSummary(summary);
	}
}
