/*
 * Keeps a Swing text document in a fixed five-character "HH:mm" mask, where underscores mark empty
 * digit slots, so typing overwrites slots instead of shifting text. Each insert is checked by
 * building the text it would produce, and it is dropped if that breaks the mask or gives an hour
 * above 23 or minutes above 59. getCalendar and setCalendar convert between a full mask and a
 * Calendar.
 */
package it.pellelor.gui.calendar;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TimeDocument extends PlainDocument {
  /**
   * Made non-lenient in the constructor, so a value like 25:00 fails to parse instead of rolling
   * over.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

  public TimeDocument() {
    sdf.setLenient(false);
  }

  public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
    // This is the text up to the insert point plus the new text: offs 1 and "4" over "2_:__" gives
    // "24".
    String s = getText(0, offs) + text;
    if (s.equals(""))
      return;
    if (s.length() < 5) {
      // documento svuotato: si riparte dalla maschera vuota
      if (getLength() == 0)
        super.insertString(0, "__:__", null);
      // A short candidate is padded with the rest of the current mask, so "24" becomes "24:__",
      // which the hour check below rejects because 24 > 23.
      s = s + getText(s.length(), 5 - s.length());
    }
    if (s.length() == 5 && s.charAt(2) == ':') {
      for (int i = 0; i < 5; i++)
        if (i != 2 && !Character.isDigit(s.charAt(i)) && s.charAt(i) != '_')
          return;
      // Each half is checked as far as it is filled, so partial entries pass: a first hour digit
      // above 2 fails at once, while "2_" waits for its second digit.
      if ( (s.charAt(0) != '_' && s.charAt(0) > '2') ||
          (s.charAt(0) != '_' && s.charAt(1) != '_' && Integer.parseInt(s.substring(0, 2)) > 23) ||
          (s.charAt(3) != '_' && s.charAt(3) > '5') ||
          (s.charAt(3) != '_' && s.charAt(4) != '_' && Integer.parseInt(s.substring(3, 5)) > 59))
        return;
      // Removes as many characters after offs as the new text covers, so the insert overwrites the
      // mask and the length stays five.
      if (getLength() - offs > 0) {
        if (getLength() - offs <= text.length())
          super.remove(offs, getLength() - offs);
        else
          super.remove(offs, text.length());
      }
      super.insertString(offs, text, attributes);
    }
  }

  protected void plainDocumentInsertString(int offs, String text, AttributeSet attributes) throws
      BadLocationException {
    super.insertString(offs, text, attributes);
  }

  protected void plainDocumentRemove(int offs, int len) throws BadLocationException {
    super.remove(offs, len);
  }

  /**
   * Removals are ignored, so digits are cleared by writing underscores through insertString.
   */
  public void remove(int offs, int len) throws BadLocationException {
  }

  public Calendar getCalendar() {
    Calendar c = null;

    try {
      // Only a fully filled mask is parsed; any underscore leaves the result null.
      if (getText(0, getLength()).indexOf("_") < 0) {
        Date d = sdf.parse(getText(0, getLength()), new ParsePosition(0));
        if (d != null) {
          c = Calendar.getInstance();
          c.setTime(d);
          // Only the hour and minute come from the text; the date fields are whatever the parse
          // yields.
          c.set(Calendar.SECOND, 0);
          c.set(Calendar.MILLISECOND, 0);
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return c;
  }

  public void setCalendar(Calendar cal) {
    try {
      remove(0, getLength());
      if (cal != null)
        insertString(0, sdf.format(cal.getTime()), null);
      else
        super.remove(0, getLength());
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
