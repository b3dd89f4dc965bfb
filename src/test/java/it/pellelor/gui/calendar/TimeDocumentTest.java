package it.pellelor.gui.calendar;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class TimeDocumentTest {
  TimeTextField field;

  // digita sul campo vuoto "__:__", come la tastiera (replaceSelection)
  String type(final String keys) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      field = new TimeTextField();
      field.setText("__:__");
      field.setCaretPosition(0);
      for (int i = 0; i < keys.length(); i++)
        field.replaceSelection(keys.substring(i, i + 1));
    });
    return field.getText();
  }

  @Test
  public void hoursStopAt23AndMinutesAt59() throws Exception {
    assertEquals("2_:__", type("24"));
    assertEquals("23:5_", type("2365"));
  }
}
