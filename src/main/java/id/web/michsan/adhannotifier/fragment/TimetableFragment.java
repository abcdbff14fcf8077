/*
 * Shows a day's prayer timetable for a Location and lets the user set reminder minutes per prayer.
 * onAttach takes the host as LocationHost, and onResume reads the host's location.
 * refreshTimetable then computes prayerTimes, shows the Hijri date and a phrase for the current
 * prayer, rebuilds one row per prayer, sets the background and starts a CityLookupTask. Rows are
 * kept in viewsByPrayer for the alarm toggle and for dialog results. onDialogResult handles those
 * results by code: 110 and 111 set or clear a "precaution_mins_" preference, and 112 turns
 * location detection back on.
 */
package id.web.michsan.adhannotifier.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.calendar.IslamicCalendar;

import id.web.michsan.adhannotifier.AdhanLog;
import id.web.michsan.adhannotifier.MainActivity;
import id.web.michsan.adhannotifier.PrayerTime;
import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.prayer.PrayerTimeCalculator;
import id.web.michsan.adhannotifier.helpers.CalendarUtils;
import id.web.michsan.adhannotifier.helpers.PrayerNameMapper;
import id.web.michsan.praytimes.Prayer;
import id.web.michsan.praytimes.TimeFormatter;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TimetableFragment extends android.support.v4.app.Fragment implements DialogResultListener {

	@Bind(R.id.hijri_date_text) TextView mHijriDateText;
	@Bind(R.id.city_text) TextView mCityText;
	@Bind(R.id.cache_loc_button)	ImageView mWarningCacheLocationBtn;
	@Bind(R.id.prayer_times_layout) ViewGroup mPrayerTimesLayout;
	@Bind(R.id.humanized_time_text) TextView mHumanizedTimeText;
	@Bind(R.id.background_holder) ImageView mBackgroundHolder;
	@Bind(R.id.scrollview_timetable) View mTimetableScrollView;

	/**
	 * Read by refreshTimetable and startCityLookup, and must be non-null when either runs.
	 */
	Location location;

	/**
	 * Set in onAttach and cleared in onDetach; onResume and result code 112 dereference it.
	 */
	private LocationHost listener;
	/**
	 * Each refresh overwrites this, so onDetach cancels only the latest lookup.
	 */
	private AsyncTask cityTask;
	/**
	 * Maps each Prayer to its row view; populateRows overwrites entries on each refresh but never
	 * clears the map.
	 */
	private AbstractMap viewsByPrayer = new HashMap();
	/**
	 * List of PrayerTime read by fixed index in isAfterSunset and updateNextPrayer, so it needs at
	 * least six entries in the order those indexes assume. It stays null until the first refresh.
	 */
	private List prayerTimes;

	public static TimetableFragment newInstance(Location location) {
		TimetableFragment fragment = new TimetableFragment();

		Bundle args = new Bundle();
		// The location is stored under "location" and read back under the same key in
		// onCreateView.
		args.putParcelable("location", location);
		fragment.setArguments(args);

		return fragment;
	}

	@OnClick(R.id.cache_loc_button)
	void showDialogToUseAutoDetectLocation() {

		// The tag check stops a second dialog when the button is tapped while one is already
		// showing. Of this dialog's codes only 112 has a branch in onDialogResult, so 113 does
		// nothing.
		if (getFragmentManager().findFragmentByTag("REACTIVATE_AUTODETECT_LOCATION") == null) {

			ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(null,
					"The location used for calculation is retrieved from your disk (last location) not from network. Do you want to use network location instead?",
					112,
					113, -1, null, true);

			dialog.show(getFragmentManager().beginTransaction(), "REACTIVATE_AUTODETECT_LOCATION");
		}
	}

	@OnClick(R.id.alarm_button)
	void showPrecautionAlarm() {

		// Toggles each row: a hidden alarm layout is shown and the row made clickable, while a
		// shown one is hidden and its click removed. Prayers with no row are skipped.
		for (Prayer prayer : Prayer.values()) {

			View row = (View) viewsByPrayer.get(prayer);

			if (row != null) {

				View alarmLayout = row.findViewById(R.id.alarmLayout);

				if (alarmLayout.getVisibility() == View.GONE) {

					if (prayer != Prayer.SUNRISE) {

						setPrecautionClick(row, prayer);
						alarmLayout.setVisibility(View.VISIBLE);
					} else {

						// Sunrise gets INVISIBLE and no click, so its alarm layout keeps its
						// space. Because it is not GONE, the next toggle sends it to GONE with the
						// rest.
						alarmLayout.setVisibility(View.INVISIBLE);
					}
				} else {

					alarmLayout.setVisibility(View.GONE);
					clearPrecautionClick(row);
				}
			}
		}
	}

	// Inflates the timetable layout and reads the location argument
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_timetable, container, false);
		// Binding must come before registerDoubleTapEventOn, because that call uses
		// mTimetableScrollView, which bind sets. The cast to MainActivity throws for any other
		// host activity.
		ButterKnife.bind(this, view);

		((MainActivity) getActivity()).registerDoubleTapEventOn(mTimetableScrollView);

		Bundle args = getArguments();
		// onResume() later replaces this with the host's location.
		location = args.getParcelable("location");

		return view;
	}

	// The hosting context must provide the location
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {

			listener = (LocationHost) context;
		} catch (ClassCastException e) {

			throw new ClassCastException(context.toString() + " must implement LocationHost");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;

		if (cityTask != null) {

			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a lookup
			// that finishes after detach does not deliver its result.
			cityTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		location = listener.getLocation();

		AdhanLog.logDebug("Location for Activity is not null? " + (location != null));

		// With no location from the host, the views keep whatever they last showed.
		if (location != null) {

			refreshTimetable();
		}
	}

	private void refreshTimetable() {

		cityTask = startCityLookup();

		// A provider of "storage" shows the warning button, whose dialog offers network location;
		// any other provider hides it.
		if ("storage".equals(location.getProvider())) {

			mWarningCacheLocationBtn.setVisibility(View.VISIBLE);
		} else {

			mWarningCacheLocationBtn.setVisibility(View.GONE);
		}
		// Order matters: prayerTimes must be filled before formatHijriDate reads it through
		// isAfterSunset and before updateNextPrayer runs. populateRows then needs the prayer that
		// updateNextPrayer returns.
		prayerTimes = PrayerTimeCalculator.getInstance(getActivity()).getSchedule(location).getPrayers();

		mHijriDateText.setText(formatHijriDate(new IslamicCalendar()));

		Prayer nextPrayer = updateNextPrayer();
		populateRows(nextPrayer);
	}

	private AsyncTask startCityLookup() {

		AsyncTask task = new CityLookupTask(this);
		task.execute(new Location[] {
				location
		});

		return task;
	}

	String findCityName(Location location) {

		Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());

		try {

			// Geocoder blocks while it asks for at most one result. The method returns that
			// result's locality, which may itself be null; an IOException or an empty list both
			// give null.
			List<Address> addrs = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

			if (addrs.size() > 0) {

				return addrs.get(0).getLocality();
			}
		} catch (IOException e) {
		}

		return null;
	}

	private String formatHijriDate(IslamicCalendar calendar) {

		boolean beyond = false;

		// The Hijri day starts at sunset
		if (isAfterSunset()) {

			// Example: if the calendar reads day 14 and now is past the index-4 time, day 15 is
			// shown with its month and year.
			calendar.addDays(1);
			beyond = true;
			AdhanLog.logDebug("After sunset!");
		}
		int day = calendar.getDay();

		String[] hijriMonths = this.getResources().getStringArray(R.array.hijri_months);
		// getMonth is 1-based, so month 1 reads element 0 of hijri_months.
		String monthStr = hijriMonths[calendar.getMonth() - 1];
		int year = calendar.getYear();

		if (beyond) {

			// Undoes the shift so the caller's calendar ends as it began.
			calendar.addDays(-1);
		}

		return getString(R.string.hijri_format, day, monthStr, year);
	}

	private boolean isAfterSunset() {
		GregorianCalendar now = new GregorianCalendar();
		GregorianCalendar maghrib = CalendarUtils.calendarAfterHours(((PrayerTime) prayerTimes.get(4)).value);

		AdhanLog.logDebug(
		now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND) + ".compareTo(" + maghrib.get(Calendar.HOUR_OF_DAY) + ":" + maghrib.get(Calendar.MINUTE) + ":" + maghrib.get(Calendar.SECOND) + ")");
		// Equal times count as after, because compareTo returns 0 for them and 0 passes the >= 0
		// test.
		return now.compareTo(maghrib) >= 0;
	}

	private void populateRows(Prayer nextPrayer) {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Old rows are removed first so each refresh replaces the list instead of adding to it.
		mPrayerTimesLayout.removeAllViews();

		for (PrayerTime prayerTime : (List<PrayerTime>) prayerTimes) {

			View row = inflater.inflate(R.layout.timetable_row, mPrayerTimesLayout, false);

			viewsByPrayer.put(prayerTime.time, row);

			TextView prayerName = row.findViewById(R.id.prayerName);
			TextView prayTime = row.findViewById(R.id.prayTime);
			TextView prayTimeAmPm = row.findViewById(R.id.prayTimeAmPm);

			updatePrecautionMinutes(prayerTime.time, row);
			int prayerNameRes = PrayerNameMapper.getPrayerNameRes(prayerTime.time);
			prayerName.setText(prayerNameRes);

			String time = TimeFormatter.format(prayerTime.value, true);
			prayTime.setText(time);

			// value is the hour as a fraction and runs past 24 after midnight (below 0 before the
			// previous one), so the label follows the minute of the day that the time shows: 12:00
			// and later is PM. For example, 12.25 is 12:15 PM and 24.25 is 12:15 AM.
			int amPm = (Math.round(prayerTime.value * 60) % 1440 + 1440) % 1440 >= 720 ? R.string.pm
					: R.string.am;
			prayTimeAmPm.setText(amPm);

			if (prayerTime.time == nextPrayer) {

				highlightRow(row, prayerName, prayTime, prayTimeAmPm);
			}

			mPrayerTimesLayout.addView(row);
		}

		// Dhuhr or Asr gives the day background, Fajr or Isha gives the night one, and any other
		// prayer, such as Maghrib, gives dusk.
		if (nextPrayer != Prayer.DHUHR && nextPrayer != Prayer.ASR) {

			if (nextPrayer != Prayer.FAJR && nextPrayer != Prayer.ISHA) {

				mBackgroundHolder.setImageResource(R.drawable.bg_timetable_dusk);
			} else {

				mBackgroundHolder.setImageResource(R.drawable.bg_timetable_night);
			}
		} else {

			mBackgroundHolder.setImageResource(R.drawable.bg_timetable_day);
		}
	}

	private void updatePrecautionMinutes(Prayer prayer, View row) {

		TextView prayerPrecautionMins = row.findViewById(R.id.prayTimePrecautionMinute);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// A prayer with no stored key shows 0; a stored value of 10 shows as "10'".
		int precautionMins = sharedPreferences.getInt("precaution_mins_" + prayer.name(), 0);
		prayerPrecautionMins.setText(precautionMins + "'");
	}

	private void highlightRow(View row, TextView prayerName, TextView prayTime, TextView prayTimeAmPm) {

		row.setBackgroundResource(R.drawable.rounded_shape2);
		prayerName.setTextColor(Color.WHITE);
		prayTime.setTextColor(Color.WHITE);
		prayTimeAmPm.setTextColor(Color.WHITE);

		TextView prayerPrecautionMins = row.findViewById(R.id.prayTimePrecautionMinute);
		prayerPrecautionMins.setTextColor(Color.WHITE);

		ImageView precautionImageView = row.findViewById(R.id.prayTimePrecautionImageView);
		precautionImageView.setImageResource(R.drawable.ic_alarm_24dp_white);
	}

	private Prayer updateNextPrayer() {

		Calendar now = Calendar.getInstance();
		// Minutes since local midnight. Each prayer value, in hours, is converted the same way
		// with the fraction truncated, so 12.25 gives 735.
		int minutesNow = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

		int fajrTime = (int) (((PrayerTime) prayerTimes.get(0)).value * 60.0);
		int dhuhrTime = (int) (((PrayerTime) prayerTimes.get(2)).value * 60.0);
		int asrTime = (int) (((PrayerTime) prayerTimes.get(3)).value * 60.0);
		int maghribTime = (int) (((PrayerTime) prayerTimes.get(4)).value * 60.0);
		int ishaTime = (int) (((PrayerTime) prayerTimes.get(5)).value * 60.0);

		int untilNext;
		Prayer nextPrayer;

		// A prayer stays the current one for a while after its time has begun
		if (minutesNow < fajrTime + 65) {

			untilNext = fajrTime - minutesNow;
			nextPrayer = Prayer.FAJR;
		} else if (minutesNow < dhuhrTime + 65) {

			untilNext = dhuhrTime - minutesNow;
			nextPrayer = Prayer.DHUHR;
		} else if (minutesNow < asrTime + 65) {

			untilNext = asrTime - minutesNow;
			nextPrayer = Prayer.ASR;
		} else if (minutesNow < maghribTime + 30) {

			untilNext = maghribTime - minutesNow;
			nextPrayer = Prayer.MAGHRIB;
		} else {

			untilNext = ishaTime - minutesNow;
			nextPrayer = Prayer.ISHA;
		}

		mHumanizedTimeText.setText(describeTimeUntil(getActivity(), untilNext, nextPrayer));

		return nextPrayer;
	}

	public static String describeTimeUntil(Context context, int untilNext, Prayer nextPrayer) {

		int nextPrayerRes = PrayerNameMapper.getPrayerNameRes(nextPrayer);

		String name = context.getString(nextPrayerRes);
		String timeString;

		// Bands by minutes: 1 to 4 is almost; -7 to 0 is now; 60 and over is whole hours to, so
		// 135 gives 2; 5 to 59 is minutes to; -60 and below is whole hours since, so -90 gives 1;
		// -59 to -8 is minutes since.
		if (untilNext > 0 && untilNext < 5) {

			timeString = context.getString(R.string.its_almost_the_time_of, name);
		} else if (untilNext <= 0 && untilNext >= -7) {

			timeString = context.getString(R.string.now_is_the_time_of, name);
		} else {

			Resources resources = context.getResources();
			int hours;

			if (untilNext >= 60) {

				hours = untilNext / 60;
				// The count is passed twice: once to pick the plural form and once as the first
				// format argument, with the prayer name second.
				timeString = resources.getQuantityString(R.plurals.hours_to, hours, hours, name);
			} else if (untilNext > 0) {

				timeString = resources.getQuantityString(R.plurals.minutes_to, untilNext, untilNext, name);
			} else if (untilNext <= -60) {

				hours = -untilNext / 60;
				timeString = resources.getQuantityString(R.plurals.hours_since, hours, hours, name);
			} else {

				timeString = resources.getQuantityString(R.plurals.minutes_since, -untilNext, -untilNext, name);
			}
		}

		return timeString;
	}

	public void updateLocation(Location loc) {

		// Skipped while getActivity() returns null, since refreshTimetable calls it for the calculator
		// and the inflater.
		if (getActivity() != null) {
			this.location = loc;
			refreshTimetable();
		}
	}

	private void setPrecautionClick(View row, Prayer prayer) {
		row.setOnClickListener(new PrayerClickListener(this, prayer));
	}

	private void clearPrecautionClick(View row) {
		row.setOnClickListener(null);
	}

	void showPrecautionInput(Prayer prayer) {

		if (getFragmentManager().findFragmentByTag("PRECAUTION") == null) {

			String dialogMessage = "Remind me certain minutes before " + getString(PrayerNameMapper.getPrayerNameRes(prayer));
			String dialogTitle = "Precaution Notification";

			Bundle inputParams = new Bundle();
			// The enum name is stored so that onDialogResult can rebuild the Prayer with valueOf.
			// "value" is prefilled with the stored minutes, or 0 when none are stored.
			inputParams.putString("prayer", prayer.name());
			inputParams.putInt("value",
					PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("precaution_mins_" + prayer.name(), 0));
			inputParams.putString("positiveButtonLabel", getString(R.string.dialog_set));
			inputParams.putString("negativeButtonLabel", getString(R.string.dialog_unset));

			// Codes 110 and 111 come back to onDialogResult as set and unset.
			InputDialogFragment dialog = InputDialogFragment.newInstance(dialogTitle, dialogMessage,
					110, 111, -1, inputParams, false);

			dialog.show(getFragmentManager().beginTransaction(), "PRECAUTION");
		}
	}

	@Override
	public void onDialogResult(int requestCode, Bundle args) {

		if (requestCode == 110) {

			int value = args.getInt("value");

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String key = "precaution_mins_" + args.getString("prayer");

			// A value of 0 or below removes the key, which then reads back as 0, the same as
			// unset.
			if (value <= 0) {
				sharedPreferences.edit().remove(key).apply();
			} else {
				sharedPreferences.edit().putInt(key, value).apply();
			}
			Prayer prayer = Prayer.valueOf(args.getString("prayer"));
			// apply updates the in-memory preferences at once, so the row label read right after
			// already shows the new value.
			updatePrecautionMinutes(prayer, (View) viewsByPrayer.get(prayer));
		} else if (requestCode == 111) {

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String key = "precaution_mins_" + args.getString("prayer");

			sharedPreferences.edit().remove(key).apply();
			Prayer prayer = Prayer.valueOf(args.getString("prayer"));
			updatePrecautionMinutes(prayer, (View) viewsByPrayer.get(prayer));
		} else if (requestCode == 112) {

			// Clears the stored "autodetect_location" and asks the host to start locating via
			// setLocating(true). Other codes, 113 among them, match no branch.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			preferences.edit().remove("autodetect_location").apply();
			listener.setLocating(true);
		}
	}
}
