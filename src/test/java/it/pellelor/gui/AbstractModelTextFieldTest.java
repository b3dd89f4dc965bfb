/*
 * Checks text fields and a text area bound to Test fields, where keystrokes reach the model and
 * model changes reach the components. type() feeds one character at a time through
 * replaceSelection, so length, upper-case and document-size limits act on each keystroke. Further
 * cases cover lookup fields bound to a nested object and read-only state and colour driven by the
 * status. A final case covers auto-trim after the model value was cleared to null.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.TextDocument;

import javax.swing.text.JTextComponent;

public class AbstractModelTextFieldTest {
  Test test = new Test();
  ApplicationStatus status = new ApplicationStatus();
  AbstractModelTextField field, lookup;
  AbstractModelTextArea area;

  /**
   * Inserting each character separately lets per-keystroke filters run, much as real typing would.
   */
  static void type(JTextComponent c, String keys) {
    for (int i = 0; i < keys.length(); i++)
      c.replaceSelection(keys.substring(i, i + 1));
  }

  /**
   * The field is set up in a fixed order: lookup flag, model, index field, then status.
   */
  AbstractModelTextField bind(int index, boolean isLookup) {
    AbstractModelTextField f = new AbstractModelTextField();
    f.setLookup(isLookup);
    f.setAbstractModel(test);
    f.setAbstractModelIndexField(index);
    f.setApplicationStatus(status);
    return f;
  }

  @org.junit.Test
  public void typedTextReachesTheModelAndTheModelTheField() throws Exception {
    Test other = new Test();
    Edt.run(() -> {
      field = bind(Test.FIELD, false);
      // With length 3 and upper case, typing "abcd" leaves "ABC" in both the field and the model.
      field.setTextMaxLength(3);
      field.setUpperCase(true);
      // A lookup on TEST writes typed text into the nested object's field, read back through the
      // path "test/field".
      lookup = bind(Test.TEST, true);
      area = new AbstractModelTextArea();
      TextDocument doc = new TextDocument();
      // A TextDocument of size 3 cuts the typed "wxyz" to "wxy".
      doc.setSize(3);
      area.setDocument(doc);
      area.setAbstractModel(other);
      area.setAbstractModelIndexField(Test.FIELD);
      area.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.INSERT);
    });
    Edt.run(() -> {
      type(field, "abcd");
      type(lookup, "kid");
      type(area, "wxyz");
    });
    assertEquals("ABC", field.getText());
    assertEquals("ABC", test.getString(Test.FIELD));
    assertEquals("kid", test.getValue("test/field"));
    assertEquals("wxy", other.getString(Test.FIELD));
    Edt.run(() -> {
      test.setString(Test.FIELD, "XY");
      // Changing the nested object's field is enough for the lookup field to show the new text.
      test.getObject(Test.TEST).setString(Test.FIELD, "y");
      other.setString(Test.FIELD, "molto");
    });
    assertEquals("XY", field.getText());
    assertEquals("y", lookup.getText());
    // un valore del modello oltre il limite si vede intero e resta nel modello
    assertEquals("molto", area.getText());
    assertEquals("molto", other.getString(Test.FIELD));
  }

  @org.junit.Test
  public void blankLookupTextStillFollowsTheModel() throws Exception {
    Edt.run(() -> {
      lookup = bind(Test.TEST, true);
      status.setStatus(ApplicationStatus.INSERT);
      type(lookup, " ");
    });
    // Typing only a blank into the lookup creates no nested object.
    assertEquals(null, test.getObject(Test.TEST));
    Edt.run(() -> test.setObject(Test.TEST, new Test("k")));
    assertEquals("k", lookup.getText());
  }

  @org.junit.Test
  public void statusGivenBeforeTheModelSetsEditabilityAndColour() throws Exception {
    Edt.run(() -> {
      lookup = new AbstractModelTextField();
      lookup.setLookup(true);
      // The field is made not editable in UPDATE before it gets a model, so the status alone must
      // set read-only and colour.
      lookup.setEditableUpdate(false);
      status.setStatus(ApplicationStatus.UPDATE);
      lookup.setApplicationStatus(status);
    });
    assertTrue(lookup.isReadOnly());
    assertEquals(ApplicationStatus.NAVIGATION_COLOR, lookup.getBackground());
    Edt.run(() -> status.setStatus(ApplicationStatus.SEARCH));
    assertFalse(lookup.isReadOnly());
    assertEquals(ApplicationStatus.SEARCH_COLOR, lookup.getBackground());
  }

  @org.junit.Test
  public void trimmedFieldTakesAnEmptyModelValueAndTyping() throws Exception {
    Edt.run(() -> {
      field = bind(Test.FIELD, false);
      field.setAutoTrim(true);
      test.setString(Test.FIELD, "x");
      // The value goes from "x" to null before typing, so the auto-trimmed field must accept a
      // null model value.
      test.setString(Test.FIELD, null);
      status.setStatus(ApplicationStatus.INSERT);
      type(field, "a");
    });
    assertEquals("a", test.getString(Test.FIELD));
  }
}
