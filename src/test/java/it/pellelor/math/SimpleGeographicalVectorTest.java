/*
 * SimpleGeographicalVector is built from DMS text (degrees°minutes'seconds with two decimals and a
 * hemisphere letter) or from decimal degrees, and is checked for distance between points, DMS
 * formatting and rejection of bad input.
 */
package it.pellelor.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SimpleGeographicalVectorTest {

  @Test
  public void florenceToRome() {
    GeographicalVector firenze = new SimpleGeographicalVector("43°49'45.10N", "11°02'39.04E");
    GeographicalVector roma = new SimpleGeographicalVector("41°54'00.00N", "12°29'22.00E");
    assertEquals(244787, firenze.distanceFrom(roma), 1);
    assertEquals("43°49'45.10N", firenze.getLatitudeAsDms());
    assertEquals("11°02'39.04E", firenze.getLongitudeAsDms());
    // issue 25.15: from a point to itself, at 12°N
    GeographicalVector p = new SimpleGeographicalVector("12°00'00.00N", "13°00'00.00E");
    assertEquals(0, p.distanceFrom(p), 1);
  }

  @Test
  public void signUnderOneDegreeAndRoundingCarry() {
    SimpleGeographicalVector v = new SimpleGeographicalVector("0°07'39.00S", "0°07'39.00W");
    // 0°07'39 is 7/60 + 39/3600 = 0.1275 degrees, negative because of S.
    assertEquals(-0.1275, v.getLatitudeAsDeg(), 1e-9);
    assertEquals("0°07'39.00W", v.getLongitudeAsDms());
    // 0.99999972° is 59.998992 seconds past 10°59', which rounds to 60.00 at two decimals, so the
    // carry must roll into minutes and degrees to give 11°00'00.00S.
    assertEquals("11°00'00.00S", new SimpleGeographicalVector(-10.99999972, 0).getLatitudeAsDms());
  }

  @Test
  public void malformedOrOutOfRange() {
    SimpleGeographicalVector v = new SimpleGeographicalVector();
    // Seconds need two decimals, latitude takes only N or S, and longitude rejects seconds without
    // decimals and an N.
    assertThrows(IllegalArgumentException.class, () -> v.setLatitude("43°49'45.1N"));
    assertThrows(IllegalArgumentException.class, () -> v.setLatitude("43°49'45.10E"));
    assertThrows(IllegalArgumentException.class, () -> v.setLongitude("11°02'39N"));
    // Out-of-range decimal input is clamped rather than rejected: 200 becomes 180.
    v.setLongitude(200.0);
    assertEquals(180.0, v.getLongitudeAsDeg(), 0);
  }
}
