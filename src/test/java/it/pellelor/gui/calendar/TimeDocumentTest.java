package it.pellelor.gui.calendar;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class TimeDocumentTest {
  TimeTextField field;

  // digita sul campo vuoto "__:__", come la tastiera (replaceSelection)
  String type(final String keys) throws Exception {
    // A new field is built on the event thread for each call and kept in field, so the second test
    // step reuses the last one.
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
    // "24" refuses the 4 since hours stop at 23; in "2365" the 6 is refused as minute tens, then 5
    // is taken.
    assertEquals("2_:__", type("24"));
    assertEquals("23:5_", type("2365"));
    // issue 25.43: svuotati, documento e campo riprendono le cifre dalla maschera vuota
    TimeDocument d = new TimeDocument();
    d.insertString(0, "1", null);
    assertEquals("1_:__", d.getText(0, d.getLength()));
    SwingUtilities.invokeAndWait(() -> {
      // The field is emptied first; each key goes to keyTyped and then replaceSelection, as a real
      // keystroke would.
      field.setCalendar(null);
      for (char c : "0915".toCharArray()) { // come un tasto: il listener, poi il testo
        field.keyTyped(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        field.replaceSelection("" + c);
      }
    });
    assertEquals("09:15", field.getText());
  }
}
