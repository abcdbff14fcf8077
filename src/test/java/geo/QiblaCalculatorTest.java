/*
 * Checks qiblaDirection for three places spread around the compass, each bearing within 0.1 degree
 * of its expected value.
 */
package geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QiblaCalculatorTest {

  @Test public void bearingsToTheKaabaFromTrueNorth() {
    assertEquals(295.2, QiblaCalculator.qiblaDirection(-6.2088, 106.8456), 0.1);
    assertEquals(119.0, QiblaCalculator.qiblaDirection(51.5074, -0.1278), 0.1);
    assertEquals(58.5, QiblaCalculator.qiblaDirection(40.7128, -74.0060), 0.1);
  }
}
