/*
 * Tests the calendar choosers and the masked date documents. The chooser test runs inside
 * invokeAndWait and follows a year change and a day click through CalendarPanel, its DayChooser
 * and their listeners. The document tests type single characters into DateDocument,
 * DateTimeDocument and DateTimeSecondsDocument from a shared table of cases, adding each
 * document's time tail. Because the documents are held as PlainDocument, methods that type lacks
 * are called by reflection.
 */
package it.pellelor.gui.calendar;

import static org.junit.Assert.*;

import it.pellelor.gui.models.ApplicationStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

import org.junit.Test;

public class CalendarTest {

  /**
   * Returns the visible day button labelled with the day number, skipping hidden buttons, or null
   * when none matches.
   */
  static JButton dayButton(DayChooser dc, int day) {
    for (int i = 0; i < dc.dayButtons.length; i++)
      if (dc.dayButtons[i].isVisible() && dc.dayButtons[i].getText().equals("" + day)) return dc.dayButtons[i];
    return null;
  }

  // J9: seconds wrap at 59; year arrow moves the linked DayChooser (29/02/2020 -> 28/02/2021)
  @Test public void j9Choosers() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
      SecondsChooser sc = new SecondsChooser();
      sc.setSeconds(59);
      // eastButton steps up, so 59 wraps to 0 shown as "00", and westButton wraps back to 59.
      sc.eastButton.doClick();
      assertEquals(0, sc.getSeconds());
      assertEquals("00", sc.getText());
      sc.westButton.doClick();
      assertEquals(59, sc.getSeconds());

      CalendarPanel panel = new CalendarPanel(1);
      panel.setCalendar(new GregorianCalendar(2020, Calendar.FEBRUARY, 29));
      final List<Object> fired = new ArrayList<Object>();
      panel.addPropertyChangeListener("calendar", e -> fired.add(e.getNewValue()));
      // One year after 29 February 2020 there is no day 29, so the day drops to 28 and the panel
      // fires "calendar" once.
      panel.yearChooser.eastButton.doClick();
      assertEquals(28, panel.getDayChooser().getDay());
      assertEquals(new GregorianCalendar(2021, Calendar.FEBRUARY, 28).getTime(), panel.getCalendar().getTime());
      assertEquals(1, fired.size());
      // a click on a day: the panel fires "calendar", then the DayChooser fires the action
      panel.getDayChooser().addActionListener(e -> fired.add(e.getSource()));
      dayButton(panel.getDayChooser(), 10).doClick();
      // fired.get(1) is the Calendar from the panel's event and fired.get(2) is the DayChooser as
      // action source, which proves the order.
      assertEquals(new GregorianCalendar(2021, Calendar.FEBRUARY, 10).getTime(), ((Calendar) fired.get(1)).getTime());
      assertSame(panel.getDayChooser(), fired.get(2));
      assertEquals(3, fired.size());
    }});
  }

  /**
   * Looks up the public method by name and single parameter type on the runtime class and invokes
   * it with arg.
   */
  static Object call(Object o, String method, Class<?> type, Object arg) throws Exception {
    return o.getClass().getMethod(method, type).invoke(o, arg);
  }

  /** Sets text into doc, types t at offs and returns the resulting text. */
  static String type(PlainDocument doc, String text, int offs, String t) throws Exception {
    // setText replaces the whole text before the typed string is inserted at offs.
    call(doc, "setText", String.class, text);
    doc.insertString(offs, t, null);
    return doc.getText(0, doc.getLength());
  }

  // the day and month rules of the three date documents: {text, offset, typed, accepted}
  static final String[][] CASES = {
    {"__/__/____", "0", "3", "y"},
    {"__/__/____", "0", "4", "n"}, // day 4_
    {"3_/__/____", "1", "2", "n"}, // day 32
    {"0_/__/____", "1", "0", "n"}, // day 00
    {"01/__/____", "3", "2", "n"}, // month 2_
    {"01/1_/____", "4", "3", "n"}, // month 13
    {"01/0_/____", "4", "0", "n"}, // month 00
    {"31/0_/____", "4", "4", "n"}, // 31 April
    {"30/0_/____", "4", "2", "n"}, // 30 February
    {"29/02/202_", "9", "0", "y"}, // 2020 is a leap year
    {"29/02/202_", "9", "1", "n"}, // 2021 is not
    {"29/02/190_", "9", "0", "n"}, // nor is 1900
    {"12/05/2020", "0", "a", "n"},
  };

  /**
   * Time suffix for each document, in the order of docs: none, hours and minutes, and hours,
   * minutes and seconds.
   */
  static final String[] TAILS = {"", " __:__", " __:__:__"};

  @Test public void dateRules() throws Exception {
    PlainDocument[] docs = {new DateDocument(), new DateTimeDocument(), new DateTimeSecondsDocument()};
    for (int i = 0; i < docs.length; i++)
      for (String[] c : CASES) {
        String text = c[0] + TAILS[i];
        int offs = Integer.parseInt(c[1]);
        // An accepted key overwrites the mask character at offs instead of inserting, so "3" at 0
        // turns "__/__/____" into "3_/__/____". A refused key leaves the text as it was.
        String expected = c[3].equals("y") ? text.substring(0, offs) + c[2] + text.substring(offs + 1) : text;
        assertEquals(docs[i].getClass().getSimpleName() + " " + text + " +" + c[2], expected, type(docs[i], text, offs, c[2]));
      }
    DateDocument d = new DateDocument();
    // The time is dropped: 29/02/2020 15:30 shows only the date, and getCalendar returns midnight
    // of that day.
    d.setCalendar(new GregorianCalendar(2020, Calendar.FEBRUARY, 29, 15, 30));
    assertEquals("29/02/2020", d.getText(0, d.getLength()));
    assertEquals(new GregorianCalendar(2020, Calendar.FEBRUARY, 29).getTime(), d.getCalendar().getTime());
    // A mask character typed into the year leaves the date incomplete, so getCalendar returns
    // null.
    type(d, "29/02/2020", 9, "_");
    assertNull(d.getCalendar());
    d.remove(0, 3); // outside search the mask is only overwritten
    assertEquals("29/02/202_", d.getText(0, d.getLength()));
    // issue 25.43: emptied, the first digit typed fills the blank mask
    d.clear();
    docs = new PlainDocument[] {d, new DateTimeDocument(), new DateTimeSecondsDocument()};
    for (int i = 0; i < docs.length; i++) {
      docs[i].insertString(0, "1", null);
      assertEquals("1_/__/____" + TAILS[i], docs[i].getText(0, docs[i].getLength()));
    }
  }

  // search mode: free text of digits and < = > - / : space; remove works
  @Test public void searchModeCharacters() throws Exception {
    PlainDocument[] docs = {new DateDocument(), new DateTimeDocument(), new DateTimeSecondsDocument()};
    for (int i = 0; i < docs.length; i++) {
      PlainDocument d = docs[i];
      // In SEARCH status the text is free: operators, spaces, dashes and colons are kept as typed,
      // while a letter is still refused.
      call(d, "setApplicationStatus", ApplicationStatus.class, new ApplicationStatus(ApplicationStatus.SEARCH));
      assertEquals(">=01/02/2020 10:00 - 3", type(d, "", 0, ">=01/02/2020 10:00 - 3"));
      assertEquals("<1", type(d, "<1", 1, "a"));
      d.remove(0, 1);
      assertEquals("1", d.getText(0, d.getLength()));
      // With operator search off, ">" is refused even in SEARCH status, so a full date stays
      // unchanged.
      call(d, "setOperatorsSearch", boolean.class, false);
      assertEquals("01/02/2020" + TAILS[i], type(d, "01/02/2020" + TAILS[i], 0, ">"));
    }
  }
}
