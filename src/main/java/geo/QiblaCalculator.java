package geo;

/**
 * Direction of the Kaaba from a place on earth.
 */
public class QiblaCalculator {

    private static final double KAABA_LATITUDE = 21.4225;
    private static final double KAABA_LONGITUDE = 39.8262;

    /**
     * The initial great-circle bearing from the place to the Kaaba, in degrees clockwise from true
     * north, from 0 up to 360.
     */
    public static double qiblaDirection(double latitude, double longitude) {
        double phi = Math.toRadians(latitude);
        double kaabaPhi = Math.toRadians(KAABA_LATITUDE);
        double deltaLambda = Math.toRadians(KAABA_LONGITUDE - longitude);
        double bearing = Math.toDegrees(Math.atan2(
                Math.sin(deltaLambda) * Math.cos(kaabaPhi),
                Math.cos(phi) * Math.sin(kaabaPhi) - Math.sin(phi) * Math.cos(kaabaPhi) * Math.cos(deltaLambda)));
        return (bearing + 360) % 360;
    }
}
