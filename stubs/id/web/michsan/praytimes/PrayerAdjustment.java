/*
 * Stand-in for the prayer-time library id.web.michsan.praytimes, which can't be had: a small working
 * replacement with only the members the app calls.
 */
package id.web.michsan.praytimes;

/**
 * A prayer's parameter: the sun's angle below the horizon, or minutes from the time it follows.
 */
public class PrayerAdjustment {

    static final int ANGLE = 1;
    static final int MINUTES = 2;

    private final int type;
    private final double value;

    private PrayerAdjustment(int type, double value) {
        this.type = type;
        this.value = value;
    }

    public static PrayerAdjustment angle(double degrees) {
        return new PrayerAdjustment(ANGLE, degrees);
    }

    public static PrayerAdjustment minutes(double minutes) {
        return new PrayerAdjustment(MINUTES, minutes);
    }

    public int getType() {
        return type;
    }

    public double getValue() {
        return value;
    }
}
