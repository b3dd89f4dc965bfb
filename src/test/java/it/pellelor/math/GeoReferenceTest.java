/*
 * GeoReference keeps a latitude and longitude that read as signed decimal floats and also as
 * degree, minute and hemisphere-symbol fields reached through index constants. Writing one of
 * those fields changes the decimal value read back.
 */
package it.pellelor.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class GeoReferenceTest {

  @Test
  public void fieldsThroughTheIndexConstants() {
    // -41.5 splits into 41 degrees and 30 minutes (0.5 × 60) with the sign moved into symbol S;
    // 12.25 gives 15 minutes and E.
    GeoReference g = new GeoReference(Float.valueOf(-41.5f), Float.valueOf(12.25f));
    assertEquals(Integer.valueOf(41), g.getInt(GeoReference.LAT_DEG));
    assertEquals(Integer.valueOf(30), g.getInt(GeoReference.LAT_MIN));
    assertEquals("S", g.getString(GeoReference.LAT_SYMBOL));
    assertEquals(Integer.valueOf(15), g.getInt(GeoReference.LON_MIN));
    assertEquals("E", g.getString(GeoReference.LON_SYMBOL));
    g.setInt(GeoReference.LAT_MIN, Integer.valueOf(45));
    g.setString(GeoReference.LON_SYMBOL, "W");
    // With minutes set to 45 the latitude becomes -(41 + 45/60) = -41.75, and symbol W negates
    // 12.25.
    assertEquals(-41.75f, g.getLatitude().floatValue(), 1e-5f);
    assertEquals(-12.25f, g.getLongitude().floatValue(), 1e-5f);
    assertEquals(g, new GeoReference(g));
    // Under one degree the degree field is 0, so the sign must survive through the symbol alone.
    GeoReference small = new GeoReference(Float.valueOf(-0.5f), Float.valueOf(-0.25f));
    assertEquals(-0.5f, small.getLatitude().floatValue(), 1e-5f);
    assertEquals(-0.25f, small.getLongitude().floatValue(), 1e-5f);
  }

  @Test
  public void checkValidityStopsLatitudeAt90AndLongitudeAt180() throws Exception {
    // 90°N and 180°E pass as the exact limits, but one extra minute on either coordinate makes
    // checkValidity throw.
    GeoReference g = new GeoReference(Float.valueOf(90f), Float.valueOf(180f));
    g.checkValidity();
    g.setLatMin(Integer.valueOf(30));
    assertThrows(RuntimeException.class, () -> g.checkValidity());
    g.setLatMin(Integer.valueOf(0));
    g.setLonMin(Integer.valueOf(30));
    assertThrows(RuntimeException.class, () -> g.checkValidity());
  }
}
