/*
 * Checks the three date fields, for a date, a date with minutes and a date with seconds, bound to
 * a Test model's CALENDAR attribute across INSERT, SEARCH and UPDATE. Each test loops kind from 0
 * to 2, builds the field with newField and binds and shows it with show. It runs each group of
 * steps through onEdt, which passes any failure from the event thread back to the calling thread.
 * PATTERNS and TIMES are indexed by the same kind, so the digits typed, the expected text and the
 * model's formatted date line up. The popup is reached by reflection and its buttons are found by
 * their labels.
 */
package it.pellelor.gui;

import static org.junit.Assert.*;

import it.pellelor.gui.calendar.CalendarPanel;
import it.pellelor.gui.calendar.DateTextField;
import it.pellelor.gui.calendar.OperatorCalendarPanel;
import it.pellelor.gui.models.ApplicationStatus;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;

/** J7: the three bound date fields with their calendar popup and search operators. */
public class AbstractModelDateFieldsTest {

  /**
   * Indexed by kind: 0 is a date alone, 1 adds hours and minutes, 2 adds seconds.
   */
  static final String[] PATTERNS = {"dd/MM/yyyy", "dd/MM/yyyy HH:mm", "dd/MM/yyyy HH:mm:ss"};
  /**
   * The suffix added to expected texts for each kind; with spaces and colons stripped it also
   * gives the digits to type, so kind 2 types "05032020102030".
   */
  static final String[] TIMES = {"", " 10:20", " 10:20:30"};

  JFrame frame;
  JTextField field;
  Test model;
  ApplicationStatus status;

  interface Step { void run() throws Exception; }

  /**
   * Runs the step on the event thread and waits for it, catching Exception and Error separately so
   * that assertion failures, which are Errors, and checked exceptions reach JUnit. An Exception is
   * rethrown before an Error.
   */
  static void onEdt(final Step step) throws Exception {
    final Exception[] failure = {null};
    final Error[] error = {null};
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
      try { step.run(); } catch (Exception ex) { failure[0] = ex; } catch (Error er) { error[0] = er; }
    }});
    if (failure[0] != null) throw failure[0];
    if (error[0] != null) throw error[0];
  }

  /**
   * Kind 0 gives the date field, 1 the date-time field, and any other value the seconds field; the
   * cast in the middle branch gives the conditional expression the type JTextField.
   */
  static JTextField newField(int kind) {
    return kind == 0 ? new AbstractModelDateTextField() : kind == 1 ? (JTextField) new AbstractModelDateTimeTextField() : new AbstractModelDateTimeSecondsTextField();
  }

  /**
   * The status is attached before the model and index field, and the field is kept in the field
   * member for later steps. This builds and shows a frame, so it is only called from onEdt.
   */
  void show(int kind, AbstractModelComponent f, Test m, int index) {
    field = (JTextField) f;
    f.setApplicationStatus(status);
    f.setAbstractModel(m);
    f.setAbstractModelIndexField(index);
    frame = new JFrame();
    frame.getContentPane().add(field);
    frame.pack();
    frame.setVisible(true);
  }

  /**
   * Disposes the last frame shown, so it expects show to have run at least once in the test.
   */
  @After public void dispose() throws Exception {
    onEdt(() -> frame.dispose());
  }

  /**
   * Looks up getPopup on the field's run-time class, so it serves all three kinds, each of which
   * must have a public getPopup returning an OperatorCalendarPanel.
   */
  OperatorCalendarPanel popup() throws Exception {
    return (OperatorCalendarPanel) field.getClass().getMethod("getPopup").invoke(field);
  }

  /** The popup's component of the given class with the given text (null: the first CalendarPanel). */
  static Component find(Container c, Class<?> cls, String text) {
    for (Component child : c.getComponents()) {
      // When a text is given only visible components match, so a hidden button with the same label
      // is passed over.
      if (cls.isInstance(child) && (text == null || (child.isVisible() && text.equals(((AbstractButton) child).getText())))) return child;
      if (child instanceof Container && find((Container) child, cls, text) != null) return find((Container) child, cls, text);
    }
    return null;
  }

  void click(String text) throws Exception {
    ((AbstractButton) find(popup(), AbstractButton.class, text)).doClick();
  }

  /**
   * The field's first child component is the button that opens the popup.
   */
  void openPopup() {
    ((AbstractButton) field.getComponent(0)).doClick();
  }

  /**
   * Formats the model's calendar with the pattern for the kind so it can be compared with the
   * field text; it needs the model to hold a calendar.
   */
  String date(int kind) throws Exception {
    return new SimpleDateFormat(PATTERNS[kind]).format(model.getCalendar(Test.CALENDAR).getTime());
  }

  @org.junit.Test public void j7BoundDateFields() throws Exception {
    for (int i = 0; i < 3; i++) {
      final int kind = i;
      onEdt(() -> {
        model = new Test();
        status = new ApplicationStatus();
        show(kind, (AbstractModelComponent) newField(kind), model, Test.CALENDAR);
        status.setStatus(ApplicationStatus.INSERT);
      });
      // INSERT: typing a date writes the model
      onEdt(() -> {
        ((FocusListener) field).focusGained(null);
        // Only bare digits are typed, so the field itself has to insert the slashes, space and
        // colons seen in the expected text.
        for (char c : ("05032020" + TIMES[kind].replaceAll("[ :]", "")).toCharArray())
          field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        assertEquals("05/03/2020" + TIMES[kind], field.getText());
        assertEquals("05/03/2020" + TIMES[kind], date(kind));
        // a day picked in the popup fills the field and the model, and closes the popup
        openPopup();
        assertTrue(popup().isVisible());
        // "15" is the label of a day button; picking it changes only the day and keeps the month,
        // year and typed time.
        click("15");
        assertEquals("15/03/2020" + TIMES[kind], field.getText());
        assertEquals("15/03/2020" + TIMES[kind], date(kind));
        assertFalse(popup().isVisible());
        // issue 25.43: emptied by the model, the date field takes the typed date again
        model.setCalendar(Test.CALENDAR, null);
        for (char c : ("12032021" + TIMES[kind].replaceAll("[ :]", "")).toCharArray())
          field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        assertEquals("12/03/2021" + TIMES[kind], date(kind));
        // SEARCH, as Frame1 enters it
        status.setStatus(ApplicationStatus.SEARCH);
        // Clearing the model and turning on query by example lets the field store operator
        // criteria as strings instead of dates.
        model.clear();
        model.setQueryByExample(true);
      });
      onEdt(() -> {
        // the popup on an empty criterion starts from "=" today (a date field: no time)
        openPopup();
        if (kind == 0) assertEquals("=" + new SimpleDateFormat(PATTERNS[0]).format(new Date()), field.getText());
        // issue 25.10: hidePopup closes the open popup
        if (kind == 0) {
          ((DateTextField) field).hidePopup();
          assertFalse(popup().isVisible());
        }
        // Closes the popup for every kind, so the next step opens it fresh.
        popup().setVisible(false);
      });
      onEdt(() -> {
        // a criterion in the model reads back into the field and the popup
        model.setString(Test.CALENDAR, ">=05/03/2020" + TIMES[kind]);
        assertEquals(">=05/03/2020" + TIMES[kind], field.getText());
        openPopup();
        // The ">=" read from the model shows up as the selected operator button labelled with the
        // greater-or-equal sign.
        assertTrue(((AbstractButton) find(popup(), AbstractButton.class, "\u2265")).isSelected());
        assertEquals(5, ((CalendarPanel) find(popup(), CalendarPanel.class, null)).getDayChooser().getDay());
        // an operator and a day put the criterion in the model
        click(">");
      });
      onEdt(() -> {
        click("15");
        // The chosen ">" replaces the earlier ">=" and is put in front of the picked date.
        assertEquals(">15/03/2020" + TIMES[kind], field.getText());
        assertEquals(">15/03/2020" + TIMES[kind], model.getString(Test.CALENDAR));
        assertFalse(popup().isVisible());
        frame.dispose();
      });
    }
  }

  // issue 8.4: a lookup date field in query by example shows the child's criterion, not the parent's
  @org.junit.Test public void lookupInSearchReadsTheChild() throws Exception {
    for (int i = 0; i < 3; i++) {
      final int kind = i;
      onEdt(() -> {
        // Parent and child hold different criteria, so the text shown tells which one the field
        // read: TEST is the link to the child and CALENDAR is read inside it.
        Test parent = new Test();
        Test child = new Test();
        parent.setObject(Test.TEST, child);
        parent.setQueryByExample(true);
        parent.setString(Test.CALENDAR, "<01/01/2000");
        child.setString(Test.CALENDAR, ">05/03/2020");
        status = new ApplicationStatus(ApplicationStatus.SEARCH);
        JTextField f = newField(kind);
        // setLookup and setLookupIndexField are called by reflection because the field is held
        // only as a JTextField here.
        f.getClass().getMethod("setLookup", boolean.class).invoke(f, true);
        f.getClass().getMethod("setLookupIndexField", int.class).invoke(f, Test.CALENDAR);
        show(kind, (AbstractModelComponent) f, parent, Test.TEST);
        assertEquals(">05/03/2020", field.getText());
        frame.dispose();
      });
    }
  }

  // issue 22: a lookup field cleared clears the child, unbound from its model still follows the status;
  // a field with no status writes what is typed
  @org.junit.Test public void lookupOrNoStatus() throws Exception {
    for (int i = 0; i < 3; i++) {
      final int kind = i;
      onEdt(() -> {
        Test parent = new Test();
        parent.setObject(Test.TEST, new Test());
        parent.getObject(Test.TEST).setCalendar(Test.CALENDAR, Calendar.getInstance());
        status = new ApplicationStatus();
        JTextField f = newField(kind);
        f.getClass().getMethod("setLookup", boolean.class).invoke(f, true);
        f.getClass().getMethod("setLookupIndexField", int.class).invoke(f, Test.CALENDAR);
        show(kind, (AbstractModelComponent) f, parent, Test.TEST);
        status.setStatus(ApplicationStatus.UPDATE);
        // The whole text is selected so that a single Delete key press empties the field.
        f.setCaretPosition(0);
        f.moveCaretPosition(f.getText().length());
        f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        // In UPDATE, the emptied lookup field writes null into the child's CALENDAR, while the
        // parent keeps its link to the child.
        assertNull(parent.getObject(Test.TEST).getCalendar(Test.CALENDAR));
        ((AbstractModelComponent) f).setAbstractModel(null);
        status.setStatus(ApplicationStatus.INSERT);
        assertTrue(f.isEditable());
        frame.dispose();
        model = new Test();
        // With no status at all, setReadOnly(false) is what lets the typed digits reach the model.
        status = null;
        show(kind, (AbstractModelComponent) newField(kind), model, Test.CALENDAR);
        ((AbstractModelEditableComponent) field).setReadOnly(false);
        ((FocusListener) field).focusGained(null);
        for (char c : ("05032020" + TIMES[kind].replaceAll("[ :]", "")).toCharArray())
          field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        assertEquals("05/03/2020" + TIMES[kind], date(kind));
        frame.dispose();
      });
    }
  }
}
