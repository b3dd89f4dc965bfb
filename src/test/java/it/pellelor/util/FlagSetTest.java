/*
 * FlagSet parses comma-separated acronyms, each with an optional true or false prefix (here "" and
 * "no"), and writes them back in the same form.
 */
package it.pellelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlagSetTest {

  @Test
  public void roundTrip() {
    // With an empty true prefix, ro is true and noins makes ins false.
    FlagSet flags = new FlagSet("ro, noins", "", "no");
    assertTrue(flags.getValue("ro"));
    assertFalse(flags.getValue("ins"));
    assertEquals("ro, noins", flags.toString());
    flags.setValue("ins", true);
    flags.add("del", false);
    // setValue changes an existing flag in place and add appends, so the text lists ro, ins, nodel
    // in that order; toString(false) lists only the false flags.
    assertEquals("ro, ins, nodel", new FlagSet(flags.toString(), "", "no").toString());
    assertEquals("nodel", flags.toString(false));
  }

  @Test
  public void unknownAcronymsAndAmbiguousPrefixes() {
    final FlagSet flags = new FlagSet(new String[] { "ro" }, "si", "no");
    assertFalse(flags.getValueOrFalse("x"));
    assertTrue(flags.getValueOrTrue("x"));
    assertThrows(IllegalArgumentException.class, () -> flags.getValue("x"));
    assertThrows(IllegalArgumentException.class, () -> flags.setValue("x", true));
    assertThrows(IllegalArgumentException.class, () -> flags.add("ro", true));
    // Rejected: an unknown acronym in getValue or setValue, a duplicate add, a true prefix equal
    // to the false one, and the text "siro, xx".
    assertThrows(IllegalArgumentException.class, () -> flags.setTruePrefix("no"));
    assertThrows(IllegalArgumentException.class, () -> new FlagSet("siro, xx", "si", "no"));
  }
}
