/*
 * Stand-in for the prayer-time library id.web.michsan.praytimes, which can't be had: a small working
 * replacement with only the members the app calls.
 */
package id.web.michsan.praytimes;

/**
 * The times of a day, in their order. toString() is name(): preference keys are built with both.
 */
public enum Prayer {
    IMSAK, FAJR, SUNRISE, DHUHR, ASR, MAGHRIB, ISHA, MIDNIGHT
}
