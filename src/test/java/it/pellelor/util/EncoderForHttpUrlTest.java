/*
 * Growing random strings go through EncoderForHttpUrl and must decode back unchanged, with the
 * encoded text made only of letters, digits and %.
 */
package it.pellelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class EncoderForHttpUrlTest {

  @Test
  public void roundTripAcrossBase64LineBreaksAndLimit() throws Exception {
    // A fixed seed gives the same strings on every run.
    Random r = new Random(7);
    String s = "";
    // lunghezze base64 a cavallo dei multipli di 76
    while (s.length() < 300) {
      s += (char) ('a' + r.nextInt(26));
      String encoded = EncoderForHttpUrl.encode(s);
      assertTrue(encoded.matches("[A-Za-z0-9%]*"));
      assertEquals(s, EncoderForHttpUrl.decode(encoded));
    }
    // Around 4000 random letters compress poorly, and encode is expected to throw beyond its size
    // limit.
    while (s.length() < 4000)
      s += (char) ('a' + r.nextInt(26));
    final String incompressible = s;
    assertThrows(Exception.class, () -> EncoderForHttpUrl.encode(incompressible));
  }
}
