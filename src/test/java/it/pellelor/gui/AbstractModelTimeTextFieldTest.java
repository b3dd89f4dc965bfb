/*
 * Checks a time field bound to a Calendar field of a Test model. Digits typed into the "__:__"
 * mask become the hour and minute in the model, and a Calendar set on the model is shown back as
 * "HH:mm" text. The second test swaps models after typing and builds a lookup field that has only
 * a status.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import it.pellelor.gui.models.ApplicationStatus;

import java.util.Calendar;

public class AbstractModelTimeTextFieldTest {
  AbstractModelTimeTextField time;

  @org.junit.Test
  public void typedTimeReachesTheModelAndBack() throws Exception {
    Test test = new Test();
    ApplicationStatus status = new ApplicationStatus();
    Edt.run(() -> {
      time = new AbstractModelTimeTextField();
      time.setAbstractModel(test);
      time.setAbstractModelIndexField(Test.CALENDAR);
      time.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.INSERT);
    });
    Edt.run(() -> {
      // The mask is filled from position 0, so "0915" reads as 09:15.
      time.setText("__:__");
      time.setCaretPosition(0);
      AbstractModelTextFieldTest.type(time, "0915");
    });
    Calendar c = test.getCalendar(Test.CALENDAR);
    assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
    assertEquals(15, c.get(Calendar.MINUTE));
    // A clone changed only in its hour keeps minute 15, so the field must show "18:15".
    Calendar evening = (Calendar) c.clone();
    evening.set(Calendar.HOUR_OF_DAY, 18);
    Edt.run(() -> test.setCalendar(Test.CALENDAR, evening));
    assertEquals("18:15", time.getText());
  }

  // issue 22: a model cleared before the typed time reaches it does not stop the next model showing;
  // a lookup field with no model still follows the status
  @org.junit.Test
  public void clearedModelOrLookupWithoutModel() throws Exception {
    Test next = new Test();
    Calendar evening = Calendar.getInstance();
    evening.set(Calendar.HOUR_OF_DAY, 18);
    evening.set(Calendar.MINUTE, 15);
    next.setCalendar(Test.CALENDAR, evening);
    ApplicationStatus status = new ApplicationStatus();
    Edt.run(() -> {
      time = new AbstractModelTimeTextField();
      time.setAbstractModel(new Test());
      time.setAbstractModelIndexField(Test.CALENDAR);
      time.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.INSERT);
      time.setText("__:__");
      time.setCaretPosition(0);
      AbstractModelTextFieldTest.type(time, "0915");
      // The model is removed after typing, and the next model's own value must still be shown.
      time.setAbstractModel(null);
    });
    Edt.run(() -> time.setAbstractModel(next));
    assertEquals("18:15", time.getText());
    Edt.run(() -> {
      time = new AbstractModelTimeTextField();
      // A lookup field with no model still follows the UPDATE status and stays editable.
      time.setLookup(true);
      time.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.UPDATE);
    });
    assertFalse(time.isReadOnly());
  }
}
