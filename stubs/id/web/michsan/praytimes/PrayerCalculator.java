/*
 * Stand-in for the prayer-time library id.web.michsan.praytimes, which can't be had: a small working
 * replacement with only the members the app calls.
 */
package id.web.michsan.praytimes;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Computes a day's times from the sun's position for the date and place: Dhuhr at the sun's
 * transit, sunrise and sunset with the sun 0.833 degrees below the horizon (more with elevation),
 * Fajr, Isha, Imsak and Maghrib at their angles or minutes, Asr where a shadow is the factor times
 * an object's length plus its noon shadow.
 */
public class PrayerCalculator {

    private final Map<Prayer, PrayerAdjustment> adjustments = new HashMap<>();
    private Map<Prayer, Integer> minuteAdjustments = new HashMap<>();
    private double asrFactor = 1;
    private MidnightMethod midnightMethod = MidnightMethod.STANDARD;
    private HighLatitudeRule highLatitudeRule = HighLatitudeRule.NIGHT_MIDDLE;

    private double latitude;
    private double julianDate;

    public PrayerCalculator(CalculationMethod method) {
        adjustments.put(Prayer.IMSAK, PrayerAdjustment.minutes(10));
        adjustments.put(Prayer.FAJR, method.fajr);
        adjustments.put(Prayer.DHUHR, PrayerAdjustment.minutes(0));
        adjustments.put(Prayer.MAGHRIB, PrayerAdjustment.minutes(0));
        adjustments.put(Prayer.ISHA, method.isha);
    }

    /**
     * Replaces the method's own parameters for the prayers given.
     */
    public void setTimeAdjustments(Map<Prayer, PrayerAdjustment> timeAdjustments) {
        adjustments.putAll(timeAdjustments);
    }

    public void setAsrFactor(double asrFactor) {
        this.asrFactor = asrFactor;
    }

    public void setMidnightMethod(MidnightMethod midnightMethod) {
        this.midnightMethod = midnightMethod;
    }

    public void setHighLatitudeRule(HighLatitudeRule highLatitudeRule) {
        this.highLatitudeRule = highLatitudeRule;
    }

    /**
     * Minutes added to each result at the end.
     */
    public void setMinuteAdjustments(Map<Prayer, Integer> minuteAdjustments) {
        this.minuteAdjustments = minuteAdjustments;
    }

    /**
     * Hours of the calendar's local day, in its own time zone with daylight saving, e.g. 13.5 for
     * 13:30. A time the sun never reaches is NaN.
     */
    public Map<Prayer, Double> calculate(GregorianCalendar date, Coordinates coordinates) {
        GregorianCalendar noon = (GregorianCalendar) date.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        double zone = noon.getTimeZone().getOffset(noon.getTimeInMillis()) / 3600000.0;
        latitude = coordinates.latitude;
        julianDate = julianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH)) - coordinates.longitude / 360;
        double riseSetAngle = 0.833 + 0.0347 * Math.sqrt(Math.max(0, coordinates.elevation));

        // Hours of local solar time, each computed twice: the second pass takes the sun's
        // position at the first pass's time.
        double imsak = 5, fajr = 5, sunrise = 6, dhuhr = 12, asr = 13, sunset = 18, maghrib = 18, isha = 18;
        for (int pass = 0; pass < 2; pass++) {
            imsak = sunAngleTime(angleOf(Prayer.IMSAK, 10), imsak, true);
            fajr = sunAngleTime(angleOf(Prayer.FAJR, 18), fajr, true);
            sunrise = sunAngleTime(riseSetAngle, sunrise, true);
            dhuhr = midDay(dhuhr);
            asr = asrTime(asr);
            sunset = sunAngleTime(riseSetAngle, sunset, false);
            maghrib = sunAngleTime(angleOf(Prayer.MAGHRIB, riseSetAngle), maghrib, false);
            isha = sunAngleTime(angleOf(Prayer.ISHA, 18), isha, false);
        }

        double shift = zone - coordinates.longitude / 15;
        Map<Prayer, Double> times = new EnumMap<>(Prayer.class);
        times.put(Prayer.IMSAK, imsak + shift);
        times.put(Prayer.FAJR, fajr + shift);
        times.put(Prayer.SUNRISE, sunrise + shift);
        times.put(Prayer.DHUHR, dhuhr + shift + minutesOf(Prayer.DHUHR) / 60);
        times.put(Prayer.ASR, asr + shift);
        times.put(Prayer.MAGHRIB, maghrib + shift);
        times.put(Prayer.ISHA, isha + shift);
        sunrise += shift;
        sunset += shift;

        if (highLatitudeRule != HighLatitudeRule.NONE) {
            double night = hoursBetween(sunset, sunrise);
            limitToNight(times, Prayer.IMSAK, sunrise, night, true);
            limitToNight(times, Prayer.FAJR, sunrise, night, true);
            limitToNight(times, Prayer.MAGHRIB, sunset, night, false);
            limitToNight(times, Prayer.ISHA, sunset, night, false);
        }
        if (isMinutes(Prayer.IMSAK)) {
            times.put(Prayer.IMSAK, times.get(Prayer.FAJR) - minutesOf(Prayer.IMSAK) / 60);
        }
        if (isMinutes(Prayer.MAGHRIB)) {
            times.put(Prayer.MAGHRIB, sunset + minutesOf(Prayer.MAGHRIB) / 60);
        }
        if (isMinutes(Prayer.ISHA)) {
            times.put(Prayer.ISHA, times.get(Prayer.MAGHRIB) + minutesOf(Prayer.ISHA) / 60);
        }
        double nightEnd = midnightMethod == MidnightMethod.JAFARI ? times.get(Prayer.FAJR) : sunrise;
        times.put(Prayer.MIDNIGHT, sunset + hoursBetween(sunset, nightEnd) / 2);

        for (Map.Entry<Prayer, Integer> minutes : minuteAdjustments.entrySet()) {
            times.put(minutes.getKey(), times.get(minutes.getKey()) + minutes.getValue() / 60.0);
        }
        return times;
    }

    private boolean isMinutes(Prayer prayer) {
        return adjustments.get(prayer).getType() == PrayerAdjustment.MINUTES;
    }

    private double minutesOf(Prayer prayer) {
        return isMinutes(prayer) ? adjustments.get(prayer).getValue() : 0;
    }

    // The prayer's angle, or the given one where it is set in minutes
    private double angleOf(Prayer prayer, double otherwise) {
        return isMinutes(prayer) ? otherwise : adjustments.get(prayer).getValue();
    }

    // Moves an angle-based time that is missing or beyond its share of the night to that share
    // from sunrise (before) or sunset (after).
    private void limitToNight(Map<Prayer, Double> times, Prayer prayer, double base, double night, boolean before) {
        if (isMinutes(prayer)) {
            return;
        }
        double angle = adjustments.get(prayer).getValue();
        double portion = night * (highLatitudeRule == HighLatitudeRule.ANGLE_BASED ? angle / 60
                : highLatitudeRule == HighLatitudeRule.ONE_SEVENTH ? 1 / 7.0 : 1 / 2.0);
        double time = times.get(prayer);
        double distance = before ? hoursBetween(time, base) : hoursBetween(base, time);
        if (Double.isNaN(time) || distance > portion) {
            times.put(prayer, before ? base - portion : base + portion);
        }
    }

    private static double hoursBetween(double from, double to) {
        return ((to - from) % 24 + 24) % 24;
    }

    private static double julianDay(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    // The sun's declination in degrees and the equation of time in hours, at the given hour
    private double[] sunPosition(double hours) {
        double d = julianDate + hours / 24 - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double equationOfTime = q / 15 - rightAscension;
        equationOfTime = ((equationOfTime + 12) % 24 + 24) % 24 - 12;
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), equationOfTime};
    }

    private double midDay(double hours) {
        return 12 - sunPosition(hours)[1];
    }

    // When the sun stands the angle below the horizon, before (morning) or after (evening) noon
    private double sunAngleTime(double angle, double hours, boolean morning) {
        double declination = Math.toRadians(sunPosition(hours)[0]);
        double phi = Math.toRadians(latitude);
        double hourAngle = Math.toDegrees(Math.acos((-Math.sin(Math.toRadians(angle))
                - Math.sin(declination) * Math.sin(phi)) / (Math.cos(declination) * Math.cos(phi)))) / 15;
        return midDay(hours) + (morning ? -hourAngle : hourAngle);
    }

    private double asrTime(double hours) {
        double declination = sunPosition(hours)[0];
        double altitude = Math.toDegrees(Math.atan(1 / (asrFactor + Math.tan(Math.toRadians(Math.abs(latitude - declination))))));
        return sunAngleTime(-altitude, hours, false);
    }
}
