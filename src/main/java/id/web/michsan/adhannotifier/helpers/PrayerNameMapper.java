package id.web.michsan.adhannotifier.helpers;

import id.web.michsan.praytimes.Prayer;
import id.web.michsan.adhannotifier.R;

public class PrayerNameMapper {

	/**
	 * Get resource ID of a prayer name string
	 * 
	 * @param prayer
	 *            Prayer Object
	 * @return Resource ID of prayer's name
	 */
	public static int getPrayerNameRes(Prayer prayer) {
		// Any other value, including null, gives -1, which is no valid resource id, so callers
		// must check it before using it.
		return prayer == Prayer.IMSAK ? R.string.imsak
				: prayer == Prayer.FAJR ? R.string.fajr : prayer == Prayer.SUNRISE ? R.string.sunrise
						: prayer == Prayer.DHUHR ? R.string.dhuhr : prayer == Prayer.ASR ? R.string.asr
								: prayer == Prayer.MAGHRIB ? R.string.maghrib : prayer == Prayer.ISHA ? R.string.isha
										: -1;
	}

}
