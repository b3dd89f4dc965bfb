/*
 * Checks AbstractModelNumberTextField bound to the integer NUMBER field of a Test model. The first
 * test limits input to three digits and checks that an Integer reaches the model and that model
 * writes reach the text. In search with query by example it checks that operators pass through as
 * a string, and that leaving search drops that string and filters letters again. The second test
 * binds a lookup field that reads NUMBER from a child model, with the status set before the model.
 * It checks that clearing in search empties the field and that the number document comes back
 * after search.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.NumberDocument;

public class AbstractModelNumberTextFieldTest {
  AbstractModelNumberTextField number;

  @org.junit.Test
  public void integerAttributeGetsIntegerAndSearchTakesOperators() throws Exception {
    Test test = new Test();
    ApplicationStatus status = new ApplicationStatus();
    Edt.run(() -> {
      number = new AbstractModelNumberTextField();
      number.setAbstractModel(test);
      number.setAbstractModelIndexField(Test.NUMBER);
      number.setApplicationStatus(status);
      // With three integer digits, typing "1234" keeps "123" and the fourth digit is refused.
      number.setIntegerDigits(3);
      status.setStatus(ApplicationStatus.INSERT);
    });
    Edt.run(() -> AbstractModelTextFieldTest.type(number, "1234"));
    // The model receives an Integer, matching the attribute's type, and not a String.
    assertEquals(Integer.valueOf(123), test.getValue(Test.NUMBER));
    Edt.run(() -> test.setInt(Test.NUMBER, Integer.valueOf(45)));
    assertEquals("45", number.getText());
    // ricerca come in Frame1: stato, pulizia del modello, query by example
    Edt.run(() -> {
      status.setStatus(ApplicationStatus.SEARCH);
      test.clear();
      test.setQueryByExample(true);
    });
    // In query by example the field lets operator characters through, and the model keeps ">=100"
    // as a string.
    Edt.run(() -> AbstractModelTextFieldTest.type(number, ">=100"));
    assertEquals(">=100", test.getValue(Test.NUMBER));
    Edt.run(() -> {
      status.setStatus(ApplicationStatus.INSERT);
      test.setQueryByExample(false);
    });
    // Turning off query by example in INSERT leaves the field with no value, and the model holds
    // null.
    assertNull(test.getValue(Test.NUMBER));
    Edt.run(() -> AbstractModelTextFieldTest.type(number, "7x"));
    // "7x" stores 7, because the letter is refused.
    assertEquals(Integer.valueOf(7), test.getValue(Test.NUMBER));
  }

  @org.junit.Test
  public void lookupFieldTakesStatusBeforeTheModelAndEmptiesInSearch() throws Exception {
    Test test = new Test();
    ApplicationStatus status = new ApplicationStatus();
    Test child = new Test();
    child.setInt(Test.NUMBER, Integer.valueOf(7));
    test.setObject(Test.TEST, child);
    Edt.run(() -> {
      number = new AbstractModelNumberTextField();
      // The lookup settings and the UPDATE status are all in place before the model is bound, so
      // the child's 7 shows as soon as the model arrives.
      number.setLookup(true);
      number.setLookupIndexField(Test.NUMBER);
      number.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.UPDATE);
      number.setAbstractModel(test);
      number.setAbstractModelIndexField(Test.TEST);
    });
    assertEquals("7", number.getText());
    Edt.run(() -> {
      status.setStatus(ApplicationStatus.SEARCH);
      test.setQueryByExample(true);
    });
    // A clear during search has to empty the lookup field's text.
    Edt.run(() -> test.clear());
    assertEquals("", number.getText());
    // leaving search, the lookup field takes its number document back
    Edt.run(() -> test.setObject(Test.TEST, new Test()));
    Edt.run(() -> {
      test.setQueryByExample(false);
      status.setStatus(ApplicationStatus.UPDATE);
    });
    // NumberDocument back in place means digit filtering is active again outside search.
    assertTrue(number.getDocument() instanceof NumberDocument);
  }
}
