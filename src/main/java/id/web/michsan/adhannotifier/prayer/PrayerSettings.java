/*
 * Carries calculation parameters from PrayerSettingsLoader to PrayerTimeCalculator. The setters
 * are package-private, so only code in this package fills an instance, while the public getters
 * let the calculator read it.
 */
package id.web.michsan.adhannotifier.prayer;

import id.web.michsan.praytimes.CalculationMethod;
import id.web.michsan.praytimes.HighLatitudeRule;
import id.web.michsan.praytimes.MidnightMethod;
import id.web.michsan.praytimes.Prayer;
import id.web.michsan.praytimes.PrayerAdjustment;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the values PrayerTimeCalculator passes to PrayerCalculator. A null Asr factor, midnight
 * method or high-latitude rule means unset, and the calculator then keeps its own default.
 */
public class PrayerSettings {

    /**
     * Null when the stored method name has no entry in the loader's table.
     */
    private CalculationMethod method;
    /**
     * Keyed by prayer, so a second setTimeAdjustment call for the same prayer replaces the first.
     */
    private Map<Prayer, PrayerAdjustment> timeAdjustments;
    /**
     * Boxed so that null can mean unset; a primitive double would read as 0.0.
     */
    private Double asrFactor;
    private MidnightMethod midnightMethod;
    private HighLatitudeRule highLatitudeMethod;
    /**
     * The loader skips zero offsets, so a missing key here means no shift for that prayer.
     */
    private Map<Prayer, Integer> minuteAdjustments;

    public PrayerSettings() {
        // Both maps start empty rather than null, so the calculator can be handed them directly
        // even when nothing was set.
        timeAdjustments = new HashMap<>();
        minuteAdjustments = new HashMap<>();
    }

    void setMethod(CalculationMethod method) {
        this.method = method;
    }

    void setTimeAdjustment(Prayer prayer, PrayerAdjustment adjustment) {
        timeAdjustments.put(prayer, adjustment);
    }

    void setAsrFactor(double asrFactor) {
        this.asrFactor = asrFactor;
    }

    void setMidnightMethod(MidnightMethod midnightMethod) {
        this.midnightMethod = midnightMethod;
    }

    void setHighLatitudeMethod(HighLatitudeRule highLatitudeMethod) {
        this.highLatitudeMethod = highLatitudeMethod;
    }

    void setMinuteAdjustment(Prayer prayer, int minutes) {
        minuteAdjustments.put(prayer, minutes);
    }

    public CalculationMethod getMethod() {
        return method;
    }

    public Map<Prayer, PrayerAdjustment> getTimeAdjustments() {
        return timeAdjustments;
    }

    public Double getAsrFactor() {
        return asrFactor;
    }

    public MidnightMethod getMidnightMethod() {
        return midnightMethod;
    }

    public HighLatitudeRule getHighLatitudeMethod() {
        return highLatitudeMethod;
    }

    public Map<Prayer, Integer> getMinuteAdjustments() {
        return minuteAdjustments;
    }
}
