/*
 * Stand-in for the prayer-time library id.web.michsan.praytimes, which can't be had: a small working
 * replacement with only the members the app calls.
 */
package id.web.michsan.praytimes;

/**
 * The usual Fajr and Isha parameters of each method.
 */
public enum CalculationMethod {
    MWL("Muslim World League", PrayerAdjustment.angle(18), PrayerAdjustment.angle(17)),
    ISNA("Islamic Society of North America", PrayerAdjustment.angle(15), PrayerAdjustment.angle(15)),
    EGYPT("Egyptian General Authority of Survey", PrayerAdjustment.angle(19.5), PrayerAdjustment.angle(17.5)),
    MAKKAH("Umm al-Qura University, Makkah", PrayerAdjustment.angle(18.5), PrayerAdjustment.minutes(90)),
    KARACHI("University of Islamic Sciences, Karachi", PrayerAdjustment.angle(18), PrayerAdjustment.angle(18));

    private final String name;
    final PrayerAdjustment fajr;
    final PrayerAdjustment isha;

    CalculationMethod(String name, PrayerAdjustment fajr, PrayerAdjustment isha) {
        this.name = name;
        this.fajr = fajr;
        this.isha = isha;
    }

    public String getName() {
        return name;
    }
}
