/*
 * Stand-in for the prayer-time library id.web.michsan.praytimes, which can't be had: a small working
 * replacement with only the members the app calls.
 */
package id.web.michsan.praytimes;

/**
 * STANDARD: midnight halfway from sunset to sunrise; JAFARI: halfway from sunset to Fajr.
 */
public enum MidnightMethod {
    STANDARD, JAFARI
}
