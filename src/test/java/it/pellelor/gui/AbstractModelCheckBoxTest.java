/*
 * Binds an AbstractModelCheckBox to the TWOSTATE boolean of a Test model and an ApplicationStatus,
 * then clicks the box inside Edt.run blocks and checks the model's value after each click. In
 * SEARCH status, with the model in query by example, clicks cycle through three states. In
 * NAVIGATION status the box goes back to two states and a click leaves the model unchanged.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import it.pellelor.gui.models.ApplicationStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AbstractModelCheckBoxTest {
  AbstractModelCheckBox box;

  @org.junit.Test
  public void clicksCycleThreeStatesInSearchAndTheModelFollows() throws Exception {
    Test test = new Test();
    test.setBoolean(Test.TWOSTATE, Boolean.FALSE);
    ApplicationStatus status = new ApplicationStatus();
    List<Boolean> seen = new ArrayList<Boolean>();
    Edt.run(() -> {
      box = new AbstractModelCheckBox();
      box.setAbstractModel(test);
      box.setAbstractModelIndexField(Test.TWOSTATE);
      box.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.SEARCH);
      test.setQueryByExample(true);
      for (int i = 0; i < 3; i++) {
        box.doClick(0);
        seen.add(test.getBoolean(Test.TWOSTATE));
      }
    });
    // Starting from FALSE, the three clicks give TRUE, then null, then FALSE again, so the cycle
    // ends where it began.
    assertEquals(Arrays.asList(Boolean.TRUE, null, Boolean.FALSE), seen);
    Edt.run(() -> test.setBoolean(Test.TWOSTATE, null));
    assertNull(box.getState());
    // in navigazione il campo e' di sola lettura e torna a due stati
    Edt.run(() -> {
      status.setStatus(ApplicationStatus.NAVIGATION);
      box.doClick(0);
    });
    assertFalse(box.isThreeStateEnabled());
    // The value is still the null set earlier, so the click made in navigation did not write to
    // the model.
    assertNull(test.getBoolean(Test.TWOSTATE));
  }
}
