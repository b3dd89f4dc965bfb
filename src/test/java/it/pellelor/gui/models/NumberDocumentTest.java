/*
 * Checks NumberDocument built with a digit count and a scale. Characters typed one at a time at
 * the end are kept only if the text still keeps the sign, scale, minimum and maximum. It also
 * checks conversion to numbers and formatting.
 */
package it.pellelor.gui.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.DecimalFormatSymbols;

import org.junit.Test;

public class NumberDocumentTest {
  /**
   * Decimal separator of the default locale, so the expected texts match whatever the locale uses.
   */
  static final String SEP = "" + new DecimalFormatSymbols().getDecimalSeparator();

  // digita un carattere alla volta in coda, come il campo
  static String type(NumberDocument doc, String keys) throws Exception {
    // Inserts each character at the current end, one call per key.
    for (int i = 0; i < keys.length(); i++)
      doc.insertString(doc.getLength(), keys.substring(i, i + 1), null);
    return doc.getText(0, doc.getLength());
  }

  @Test
  public void typingKeepsTheScale() throws Exception {
    NumberDocument doc = new NumberDocument(5, 2);
    // Scale 2 refuses the third decimal digit, so "12.345" stops at "12.34".
    assertEquals("12" + SEP + "34", type(doc, "12" + SEP + "345"));
    assertEquals(Double.valueOf(12.34), doc.getDouble());
  }

  @Test
  public void rulesOnDigitsSignAndBounds() throws Exception {
    NumberDocument doc = new NumberDocument(5, 2);
    // Only the leading minus is kept, the letter and second minus are refused, and digits after
    // the fifth are dropped: "-1-x234567" gives "-12345".
    assertEquals("-12345", type(doc, "-1-x234567"));
    NumberDocument integer = new NumberDocument(3, 0);
    integer.setMinimum(0);
    integer.setMaximum(500);
    // segno sotto un minimo non negativo, separatore senza decimali, zero in testa
    assertEquals("0", type(integer, "-" + SEP + "04"));
    integer.remove(0, 1);
    // With the "0" removed, "6" and "0" are kept, but a third digit would give 600, above the
    // maximum 500.
    assertEquals("60", type(integer, "600"));
    assertThrows(IllegalArgumentException.class, () -> doc.setMinimum(0));
    assertThrows(IllegalArgumentException.class, () -> integer.setMaximum(1000));
    NumberDocument fraction = new NumberDocument(5, 2);
    type(fraction, "7" + SEP + "5");
    // format pads the fraction to the scale, so "7.5" becomes "7.50".
    fraction.format();
    assertEquals("7" + SEP + "50", fraction.getText(0, fraction.getLength()));
    integer.setInteger(Integer.valueOf(42));
    assertEquals(Integer.valueOf(42), integer.getInteger());
    // un valore impostato da programma si vede anche con gli zeri in testa
    NumberDocument zeros = new NumberDocument(5, 0, true, true);
    zeros.setInteger(Integer.valueOf(42));
    assertEquals("00042", zeros.getText(0, zeros.getLength()));
  }
}
