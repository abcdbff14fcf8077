/*
 * Produces today's and tomorrow's prayer times for a location. getSchedule runs
 * calculatePrayerTimes for each day. Each run reloads settings from preferences, configures a
 * PrayerCalculator with them and turns the result map into an ordered list of six PrayerTime
 * entries. The two lists then form a DailySchedule. One shared instance is kept, created with the
 * first context passed to getInstance.
 */
package id.web.michsan.adhannotifier.prayer;

import android.content.Context;
import android.location.Location;

import id.web.michsan.praytimes.Coordinates;
import id.web.michsan.praytimes.Prayer;
import id.web.michsan.praytimes.PrayerCalculator;
import id.web.michsan.praytimes.TimeFormatter;
import id.web.michsan.adhannotifier.AdhanLog;
import id.web.michsan.adhannotifier.PrayerTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PrayerTimeCalculator {

    private final Context context;
    /**
     * Created once by getInstance; later calls reuse it and ignore their context argument.
     */
    private static PrayerTimeCalculator instance;

    private PrayerTimeCalculator(Context context) {
        this.context = context;
    }

    private List calculatePrayerTimes(GregorianCalendar calendar, Location location) {
        AdhanLog.logDebug("# calcPrayTimes()");
        AdhanLog.logDebug("## Input:");
        AdhanLog.logDebug("* Day = " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(calendar.getTime()));
        // Settings are loaded on every call rather than cached, so a preference change applies to
        // the next schedule.
        PrayerSettings settings = new PrayerSettingsLoader(context).loadSettings();
        PrayerCalculator calculator = new PrayerCalculator(settings.getMethod());
        calculator.setTimeAdjustments(settings.getTimeAdjustments());
        if (settings.getAsrFactor() != null){
            calculator.setAsrFactor(settings.getAsrFactor());
        }
        if (settings.getMidnightMethod() != null) {
            calculator.setMidnightMethod(settings.getMidnightMethod());
        }
        if (settings.getHighLatitudeMethod() != null) {
            calculator.setHighLatitudeRule(settings.getHighLatitudeMethod());
        }
        calculator.setMinuteAdjustments(settings.getMinuteAdjustments());

        Coordinates coordinates = toCoordinates(location);
        AdhanLog.logDebug("* Location = " + coordinates);

        Map timeNumbers = calculator.calculate(calendar, coordinates);

        AdhanLog.logDebug("## Result:");
        List prayerTimes = new ArrayList();
        // Only these six are copied out, in day order, whatever else the result map holds;
        // DailySchedule relies on this order and on Fajr being first.
        Prayer[] prayers = {
                Prayer.FAJR,
                Prayer.SUNRISE,
                Prayer.DHUHR,
                Prayer.ASR,
                Prayer.MAGHRIB,
                Prayer.ISHA
        };
        for (Prayer prayer : prayers) {
            // Each of these prayers must be present in the map, since its value is cast to Double
            // and unboxed.
            PrayerTime prayerTime = new PrayerTime(prayer, ((Double) timeNumbers.get(prayer)).doubleValue());
            prayerTimes.add(prayerTime);
            AdhanLog.logDebug("* " + prayer + ":" + TimeFormatter.format(((Double) timeNumbers.get(prayer)).doubleValue(), false));
        }
        return prayerTimes;
    }

    public DailySchedule getSchedule(Location location) {
        // Both days keep the current time of day; tomorrow's day of month is moved forward with
        // add, which rolls month and year, so 31 January becomes 1 February.
        GregorianCalendar currentDate = new GregorianCalendar();
        List prayerTimes = calculatePrayerTimes(currentDate, location);

        GregorianCalendar tomorrow = new GregorianCalendar();
        tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
        List tomorrowPrayers = calculatePrayerTimes(tomorrow, location);
        return new DailySchedule(prayerTimes, tomorrowPrayers);
    }

    public static PrayerTimeCalculator getInstance(Context context) {
        if (instance == null) {
            instance = new PrayerTimeCalculator(context);
        }
        return instance;
    }

    private Coordinates toCoordinates(Location location) {
        // Altitude is passed as Location reports it, which is 0.0 when the fix has none.
        return new Coordinates(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }
}
