/*
 * Turns a JTextField into an overwrite-style time entry over a TimeDocument, and the field acts as
 * its own focus, key and caret listener. Since the document ignores removals, Backspace, Delete
 * and typed digits first turn any selection into underscores and then write single characters in
 * place. Caret moves hop over the colon at index 2. On focus gain the caret goes to the first
 * empty slot, and on focus loss an incomplete value is cleared. lastPosition carries the previous
 * caret index between caret events.
 */
package it.pellelor.gui.calendar;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TimeTextField extends JTextField implements FocusListener, KeyListener, ChangeListener, DocumentListener {
  int lastPosition = 0;

  public TimeTextField() {
    addFocusListener(this);
    addKeyListener(this);
    getCaret().addChangeListener(this);
    setDocument(new TimeDocument());
    setMargin(new Insets(0, 2, 0, 0));
    setFont(new Font("SansSerif", Font.BOLD, 12));
  }

  public void setText(String text) {
    // Plain removals are ignored by the document, so empty or null text is cleared through
    // setCalendar(null).
    if (text == null || text.equals(""))
      setCalendar(null);
    super.setText(text);
  }

  /**
   * Imposta i valori del calendario
   * @param calendar
   */
  public void setCalendar(Calendar calendar) {
    ( (TimeDocument) getDocument()).setCalendar(calendar);
  }

  /**
   * Restituisce il valore del calendario
   * @return
   */
  public Calendar getCalendar() {
    return ( (TimeDocument) getDocument()).getCalendar();
  }

  /**
   * Cancella la seleione del controllo
   */
  private void clearSelection() {
    // Acts only when dot and mark differ: "12:34" with 1..4 selected becomes "1_:_4" and the caret
    // collapses to 1.
    if (getCaret().getDot() != getCaret().getMark()) {
      char[] sc = getText().toCharArray();
      int startSel = StrictMath.min(getCaret().getDot(), getCaret().getMark());
      int endSel = StrictMath.max(getCaret().getDot(), getCaret().getMark());
      for (int i = startSel; i < endSel; i++)
        if (i != 2)
          sc[i] = '_';
      try {
        ( (TimeDocument) getDocument()).insertString(0, new String(sc), null);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      setCaretPosition(startSel);
      moveCaretPosition(startSel);
    }
  }

  public void focusGained(FocusEvent e) {
    // An empty editable field gets the blank mask. Otherwise the caret goes to the first
    // underscore, or the whole text is selected when none is left.
    if (!isReadOnly() && getText().trim().equals("")) {
      setText("__:__");
      setCaretPosition(0);
    }
    else {
      char[] sc = getText().trim().toCharArray();
      for (int i = 0; i < sc.length; i++)
        if (sc[i] == '_') {
          setCaretPosition(i);
          moveCaretPosition(i);
          return;
        }
      setCaretPosition(0);
      moveCaretPosition(getText().length());
    }
  }

  public void focusLost(FocusEvent e) {
    // "__:__", or any text that is not five characters with a colon at 2, is wiped to empty.
    if (! (getText().length() == 5 && !getText().equals("__:__") && getText().charAt(2) == ':'))
      setCalendar(null);
  }

  public void keyTyped(KeyEvent e) {
    if (isReadOnly())
      return;
    try {
      if (Character.isDigit(e.getKeyChar())) {
        // campo svuotato mentre ha il focus: si riparte dalla maschera vuota
        if (getText().equals("")) {
          // After the field is emptied, the mask is restored so the digit has a slot to overwrite.
          setText("__:__");
          setCaretPosition(0);
        }
        // Blanks any selection so the typed digit lands at its start.
        clearSelection();
      }
      else if (e.getKeyChar() == '\b') {
        clearSelection();
        if (getCaretPosition() > 0) {
          // From index 3 the step back skips the colon: caret 3 writes "_" at 1 and moves to 1,
          // while caret 4 writes at 3.
          int delta = getCaretPosition() != 3 ? 1 : 2;
          ( (TimeDocument) getDocument()).insertString(getCaretPosition() - delta, "_", null);
          setCaretPosition(getCaretPosition() - delta);
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void keyPressed(KeyEvent e) {
    if (isReadOnly())
      return;
    // Delete only blanks a selection; with no selection nothing changes.
    if (e.getKeyCode() == KeyEvent.VK_DELETE)
      clearSelection();
  }

  public void keyReleased(KeyEvent e) {
    if (isReadOnly())
      return;
  }

  public void stateChanged(ChangeEvent e) {
    int startSel = StrictMath.min(getCaret().getDot(), getCaret().getMark());
    int endSel = StrictMath.max(getCaret().getDot(), getCaret().getMark());
    // Landing on the colon with no selection or a one-character selection jumps past it in the
    // direction of travel: coming from 1 goes to 3, and coming from 3 or 4 goes to 1.
    if (getCaretPosition() == 2 && (startSel == endSel || endSel - startSel == 1))
      setCaretPosition( (lastPosition < 2) ? 3 : 1);
    lastPosition = getCaretPosition();
  }

  public void insertUpdate(DocumentEvent e) {
    try {
      if ( ( (TimeDocument) getDocument()).getCalendar() == null && getText().equals("") && hasFocus())
        getDocument().insertString(0, "__:__", null);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void removeUpdate(DocumentEvent e) {
    try {
      if ( ( (TimeDocument) getDocument()).getCalendar() == null && getText().equals("") && hasFocus())
        getDocument().insertString(0, "__:__", null);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void changedUpdate(DocumentEvent e) {
  }

  /**
   * Abilita/disabilita la modifica del contenuto del campo
   * @param readOnly
   */
  public void setReadOnly(boolean readOnly) {
    setEditable(!readOnly);
  }

  /**
   * Restituisce true se il controllo non e' modificabile
   * @return
   */
  public boolean isReadOnly() {
    return !isEditable();
  }
}
