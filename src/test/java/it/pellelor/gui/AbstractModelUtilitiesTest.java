/*
 * Binds a whole form in two calls, one setting the model and one setting the status on its bound
 * components, including a check box inside a nested panel. Values are read from the model into the
 * components. Editability and background then change with the status. Rebinding to a new record
 * shows defaults without writing them into the model.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationStatus;

import java.awt.Color;

import javax.swing.JPanel;

public class AbstractModelUtilitiesTest {
  AbstractModelTextField field;
  AbstractModelCheckBox box;

  @org.junit.Test
  public void bindsAWholeFormToModelAndStatus() throws Exception {
    Test test = new Test("uno");
    test.setBoolean(Test.TWOSTATE, Boolean.TRUE);
    ApplicationStatus status = new ApplicationStatus();
    Edt.run(() -> {
      JPanel form = new JPanel();
      JPanel inner = new JPanel();
      form.add(inner);
      field = new AbstractModelTextField();
      field.setAbstractModelIndexField(Test.FIELD);
      form.add(field);
      box = new AbstractModelCheckBox();
      box.setAbstractModelIndexField(Test.TWOSTATE);
      inner.add(box);
      // The field is a direct child of the form and the box sits one panel lower, so both calls
      // must search nested containers.
      AbstractModelUtilities.setAbstractModelToComponents(form, test);
      AbstractModelUtilities.setApplicationStatusToComponents(form, status);
    });
    assertEquals("uno", field.getText());
    assertEquals(Boolean.TRUE, box.getState());
    // Before the status is changed both components are read-only.
    assertFalse(field.isEditable());
    assertTrue(box.isReadOnly());
    Edt.run(() -> status.setStatus(ApplicationStatus.INSERT));
    assertTrue(field.isEditable());
    assertEquals(Color.white, field.getBackground());
    assertFalse(box.isReadOnly());
    assertEquals(Color.white, box.getBackgroundColor());
    // un record nuovo: la casella a due stati si vede non spuntata, il modello resta null
    Test nuovo = new Test();
    // box.getParent().getParent() is the form itself, so the whole form is rebound.
    Edt.run(() -> AbstractModelUtilities.setAbstractModelToComponents(box.getParent().getParent(), nuovo));
    assertEquals(Boolean.FALSE, box.getState());
    // The check box shows unticked, but nothing is written back, so the model's value stays null.
    assertNull(nuovo.getBoolean(Test.TWOSTATE));
    assertEquals("", field.getText());
  }
}
