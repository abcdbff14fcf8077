/*
 * Stand-in for the prayer-time library id.web.michsan.praytimes, which can't be had: a small working
 * replacement with only the members the app calls.
 */
package id.web.michsan.praytimes;

/**
 * Where Fajr or Isha has no angle-based time, or lies further from the night's edge than its
 * share, the time is set at that share of the night: half, a seventh, or the angle / 60. NONE
 * leaves it as it is.
 */
public enum HighLatitudeRule {
    NONE, NIGHT_MIDDLE, ONE_SEVENTH, ANGLE_BASED
}
