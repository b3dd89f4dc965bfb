/*
 * Date and time formatting and parsing in Conversions and Converter, number padding, and
 * Utilities.getInstanceByName, which builds an object from a simple class name looked up in a list
 * of packages.
 */
package it.pellelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ConversionsTest {
  /**
   * 5 March 2020 09:15:30 in local time; Calendar months are 0-based, hence Calendar.MARCH.
   */
  Calendar c = new GregorianCalendar(2020, Calendar.MARCH, 5, 9, 15, 30);

  @Test
  public void conversionsAndInstanceByName() throws Exception {
    // Numbers are padded with zeros to three digits.
    assertEquals("007", Converter.formatNumber(7));
    assertEquals("05/03/2020 09:15", Conversions.toDateTimeString(c));
    assertEquals("05/03/2020", Conversions.toDateString(Conversions.dateStringToCalendar("05/03/2020")));
    // Packages may be written with / or ., a package lacking the class is skipped, and an unknown
    // name yields null rather than an exception.
    assertTrue(Utilities.getInstanceByName(new String[] { "it/pellelor/nessuno", "java/util" }, "ArrayList") instanceof ArrayList);
    assertNull(Utilities.getInstanceByName(new String[] { "java.util" }, "Nessuna"));
    // alias da it/pellelor/util/alias.properties
    assertTrue(Utilities.getInstanceByName(new String[] { "it.pellelor.util", "java.util" }, "lista") instanceof ArrayList);
  }

  @Test
  public void patternsDoNotLeakIntoTheSharedFormats() {
    // A custom pattern must not alter the default formats, which the parsing and formatting calls
    // that follow rely on.
    assertEquals("2020", Conversions.toDateString(c, "yyyy"));
    assertEquals("09.15", Conversions.toTimeString(c, "HH.mm"));
    assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 5).getTime(), Conversions.dateStringToCalendar("05/03/2020").getTime());
    assertEquals("09:15", Conversions.toTimeString(Conversions.timeStringToCalendar("09:15")));
    // Text not in dd/MM/yyyy form parses to null.
    assertNull(Conversions.dateStringToCalendar("5 marzo"));
  }

  @Test
  public void stringToCalendarReadsWhatCalendarToStringWrites() throws Exception {
    // calendarToString includes seconds, stringToCalendar reads that layout back to the same
    // instant, and blank text gives null.
    assertEquals("05/03/2020 09:15:30", Converter.calendarToString(c));
    assertEquals(c.getTime(), Converter.stringToCalendar("05/03/2020 09:15:30").getTime());
    assertNull(Converter.stringToCalendar(" ", Converter.dd_MM_yyyy));
  }
}
