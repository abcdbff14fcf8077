package id.web.michsan.adhannotifier.helpers;

import android.content.SharedPreferences;

public class PreferenceDoubles {

	/**
	 * Workaround for SharedPreferences Editor to store double by converting
	 * double bits into long bits stored by Editor
	 *
	 * @param edit
	 *            SharedPreferences Editor
	 * @param key
	 *            Preference Key
	 * @param value
	 *            Double Value of Preference
	 * @return Passed SharedPreferences Editor with updated value
	 */
	public static SharedPreferences.Editor putDouble(SharedPreferences.Editor edit, String key, double value) {
		// Raw bits keep every double, including NaN payloads, so a stored value reads back bit for
		// bit.
		return edit.putLong(key, Double.doubleToRawLongBits(value));
	}

	/**
	 * Get SharedPreferences double value from preferences, returning defValue if
	 * it is not exist
	 *
	 * @param prefs
	 *            SharedPreferences Object
	 * @param key
	 *            Key for preference
	 * @param defValue
	 *            Default Return Value if preference for given key is not exist
	 * @return double of prefs or defValue
	 */
	public static double getDouble(SharedPreferences prefs, String key, double defValue) {
		// The default is encoded the same way, so an absent key decodes back to defValue. A key
		// holding a non-long value makes getLong throw ClassCastException.
		return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defValue)));
	}

}
