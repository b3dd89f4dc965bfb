/*
 * Diagnostic writes only messages whose level is within the current trace level, each with a
 * timestamp and a level tag. The global log stream and level are swapped for a byte buffer and
 * restored in finally so later tests see the original settings.
 */
package it.pellelor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DiagnosticTest {

  @Test
  public void traceLevelFiltersMessages() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream err = Diagnostic.getLogStream();
    int level = Diagnostic.getTraceLevel();
    Diagnostic.setLogStream(new PrintStream(bytes, true));
    try {
      Diagnostic.setTraceLevel(Diagnostic.WARNING);
      // At WARNING the ERROR message passes while the INFO message and stack trace are dropped.
      Diagnostic.trace(Diagnostic.ERROR, "guasto");
      Diagnostic.trace(Diagnostic.INFO, "informazione");
      Diagnostic.printStackTrace(Diagnostic.INFO, new Exception("nascosta"));
      // Plain numeric levels work too: 5 passes at level 5, and 6 does not.
      Diagnostic.setTraceLevel(5);
      Diagnostic.trace(5, "dettaglio");
      Diagnostic.trace(6, "troppo");
    } finally {
      Diagnostic.setTraceLevel(level);
      Diagnostic.setLogStream(err);
    }
    String log = bytes.toString();
    assertTrue(log, log.matches("(?s)\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3} .*\\[ ERROR \\] guasto.*\\[TRACE-5\\] dettaglio.*"));
    assertFalse(log, log.contains("informazione") || log.contains("nascosta") || log.contains("troppo"));
  }
}
