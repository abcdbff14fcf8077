/*
 * Reads the device location, stores it and subscribes to its changes, using only the network
 * provider and one app-wide instance. fetchLastLocation and startUpdates each check the
 * coarse-location permission and that the provider is enabled, and throw LocationException when
 * either check fails. saveLocation and loadLocation keep the last fix in the default shared
 * preferences as raw double bits through PreferenceDoubles. Updates arrive as broadcasts rather
 * than callbacks, so they reach whatever receiver handles the action built in buildUpdateIntent.
 */
package id.web.michsan.adhannotifier.helpers;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import java.util.Date;

import id.web.michsan.adhannotifier.AdhanLog;

public class LocationHelper {

	private final Context context;
	private final LocationManager locationManager;
	private boolean running;

	private static LocationHelper instance;

	/**
	 * The first context passed in is kept for the life of the instance, and contexts passed in
	 * later calls are ignored.
	 */
	public static LocationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LocationHelper(context);
		}
		return instance;
	}

	private LocationHelper(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location fetchLastLocation() {
		Location currentBestLocation = null;
		String permission = Manifest.permission.ACCESS_COARSE_LOCATION;

		try {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				throw LocationException.permissionDenied(permission);
			}

			if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				throw LocationException.providerDisabled(LocationManager.NETWORK_PROVIDER);
			}

			// This returns null when the provider has no cached fix, and that null is passed on to
			// the caller.
			currentBestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			AdhanLog.logDebug("With permission = " + permission + ", currentBestLocation = " + currentBestLocation);

		} catch (IllegalArgumentException e) {
			// LocationManager rejects an unknown provider name with IllegalArgumentException,
			// which is turned into code 2 here.
			throw LocationException.noProviderError();
		}

		AdhanLog.logDebug("CurrentBestLocation = " + currentBestLocation);
		return currentBestLocation;
	}

	public void saveLocation(Location location) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = settings.edit();
		PreferenceDoubles.putDouble(editor, "geo_latitude", location.getLatitude());
		PreferenceDoubles.putDouble(editor, "geo_longitude", location.getLongitude());
		PreferenceDoubles.putDouble(editor, "geo_altitude", location.getAltitude());
		editor.apply();
	}

	public Location loadLocation() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Location location = null;

		// Double.MAX_VALUE marks a missing value because no saved latitude reaches it, so a
		// Location is built only once a latitude has been stored.
		if (PreferenceDoubles.getDouble(preferences, "geo_latitude", Double.MAX_VALUE) != Double.MAX_VALUE) {
			location = new Location("storage");
			location.setLatitude(PreferenceDoubles.getDouble(preferences, "geo_latitude", 0));
			location.setLongitude(PreferenceDoubles.getDouble(preferences, "geo_longitude", 0));
			location.setAltitude(PreferenceDoubles.getDouble(preferences, "geo_altitude", 0));
			// The timestamp is the time of loading, not the time the fix was saved.
			location.setTime(System.currentTimeMillis());
		}

		return location;
	}

	public void startUpdates() {
		AdhanLog.logDebug("Is Running? " + running);
		if (running) {
			return;
		}
		running = true;

		try {
			AdhanLog.logDebug("LocationUtils.startCheckingLocation()");
			String permission = Manifest.permission.ACCESS_COARSE_LOCATION;

			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				throw LocationException.permissionDenied(permission);
			}

			if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				throw LocationException.providerDisabled(LocationManager.NETWORK_PROVIDER);
			}

			// Updates are requested no more than once every 5000 ms and only after a move of 1000
			// metres, and each one is delivered to the broadcast PendingIntent.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 1000.0F,
					buildUpdateIntent());
		} catch (IllegalArgumentException e) {
			throw LocationException.noProviderError();
		} finally {
			running = false;
		}
	}

	public void stopUpdates() {
		running = false;
		// A newly built PendingIntent with the same action and request code matches the registered
		// one, so this call removes those updates.
		locationManager.removeUpdates(buildUpdateIntent());
	}

	private PendingIntent buildUpdateIntent() {
		Intent locationIntent = new Intent();
		locationIntent.setAction("id.web.michsan.adhannotifier.action.ON_LOCATION_CHANGED");
		return PendingIntent.getBroadcast(context, 0, locationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static String formatLocation(Location location) {
		if (location == null)
			return null;
		return String.format("%s @%s", location.toString(), new Date(location.getTime()).toString());
	}
}
