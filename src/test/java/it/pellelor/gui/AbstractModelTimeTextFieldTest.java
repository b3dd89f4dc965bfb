package it.pellelor.gui;

import static org.junit.Assert.assertEquals;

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
      time.setText("__:__");
      time.setCaretPosition(0);
      AbstractModelTextFieldTest.type(time, "0915");
    });
    Calendar c = test.getCalendar(Test.CALENDAR);
    assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
    assertEquals(15, c.get(Calendar.MINUTE));
    Calendar evening = (Calendar) c.clone();
    evening.set(Calendar.HOUR_OF_DAY, 18);
    Edt.run(() -> test.setCalendar(Test.CALENDAR, evening));
    assertEquals("18:15", time.getText());
  }
}
