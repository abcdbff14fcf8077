/*
 * Stand-in for the prayer-time library id.web.michsan.praytimes, which can't be had: a small working
 * replacement with only the members the app calls.
 */
package id.web.michsan.praytimes;

/**
 * Degrees north and east, elevation in metres.
 */
public class Coordinates {

    final double latitude;
    final double longitude;
    final double elevation;

    public Coordinates(double latitude, double longitude, double elevation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
    }
}
