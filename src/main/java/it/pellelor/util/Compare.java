package it.pellelor.util;

import java.net.URL;
import java.util.Calendar;

/**
 * Confronti null-safe tra valori.
 */
public class Compare {

  private Compare() {
  }

  /**
   * Vero se entrambi null o uguali; i Calendar si confrontano sull'istante,
   * gli URL sulla forma esterna.
   */
  public static boolean areEqual(Object a, Object b) {
    // Both null gives true and exactly one null gives false, so equals is never called on null.
    if (a==null || b==null) return a==b;
    // Calendars for the same instant count as equal even with different time zones or fields.
    if (a instanceof Calendar && b instanceof Calendar)
      return ((Calendar)a).getTimeInMillis()==((Calendar)b).getTimeInMillis();
    if (a instanceof URL && b instanceof URL)
      return ((URL)a).toExternalForm().equals(((URL)b).toExternalForm());
    return a.equals(b);
  }

  public static boolean areDifferent(Object a, Object b) {
    return !areEqual(a, b);
  }

}
