/*
 * Checks the value-mapped buttons bound to a shared Test model. Radio buttons write their own
 * value to FIELD when clicked and are selected when FIELD matches it. Toggle buttons map TRUE or
 * FALSE onto TWOSTATE in both directions. A plain AbstractModelButton writes into the model when
 * clicked and is disabled once the status leaves navigation. A last test shows that a toggle with
 * no status still follows the model.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AbstractModelRadioButtonTest {
  Test test = new Test();
  ApplicationStatus status = new ApplicationStatus();
  AbstractModelRadioButton prova, other;
  AbstractModelToggleButton yes, no;
  AbstractModelButton push;

  /**
   * Each radio is bound to the same FIELD and differs only by the value it stands for.
   */
  AbstractModelRadioButton radio(String value) {
    AbstractModelRadioButton r = new AbstractModelRadioButton();
    r.setApplicationStatus(status);
    r.setAbstractModel(test);
    r.setAbstractModelIndexField(Test.FIELD);
    r.setSelectedValue(value);
    return r;
  }

  /**
   * The unselected value is the opposite of the selected one, so both toggles write to TWOSTATE;
   * setEditableNavigation(true) is set before the status is attached.
   */
  AbstractModelToggleButton toggle(Boolean selected) {
    AbstractModelToggleButton t = new AbstractModelToggleButton();
    t.setAbstractModel(test);
    t.setAbstractModelIndexField(Test.TWOSTATE);
    t.setSelectedValue(selected);
    t.setUnselectedValue(Boolean.valueOf(!selected.booleanValue()));
    t.setEditableNavigation(true);
    t.setApplicationStatus(status);
    return t;
  }

  @org.junit.Test
  public void buttonsMapTheirValuesToTheModel() throws Exception {
    Edt.run(() -> {
      prova = radio("A");
      other = radio("Z");
      yes = toggle(Boolean.TRUE);
      no = toggle(Boolean.FALSE);
      status.setStatus(ApplicationStatus.INSERT);
    });
    Edt.run(() -> prova.doClick(0));
    assertEquals("A", test.getString(Test.FIELD));
    assertTrue(prova.isSelected());
    // A model write selects the matching radio and deselects the other, though no button group is
    // made here.
    Edt.run(() -> test.setString(Test.FIELD, "Z"));
    assertTrue(other.isSelected());
    assertFalse(prova.isSelected());

    Edt.run(() -> yes.doClick(0));
    assertEquals(Boolean.TRUE, test.getBoolean(Test.TWOSTATE));
    assertTrue(yes.isSelected());
    // Clicking no writes FALSE, which also deselects yes because TRUE no longer matches.
    Edt.run(() -> no.doClick(0));
    assertEquals(Boolean.FALSE, test.getBoolean(Test.TWOSTATE));
    assertTrue(no.isSelected());
    assertFalse(yes.isSelected());

    // il pulsante scrive nel modello il suo stato premuto; attivo solo in navigazione
    Test pressed = new Test();
    List<Object> values = new ArrayList<Object>();
    // The listener records the new value of every change on the pressed model, whatever attribute
    // it is.
    pressed.addObserveListener(e -> values.add(e.getNewValue()));
    ApplicationStatus own = new ApplicationStatus();
    Edt.run(() -> {
      push = new AbstractModelButton();
      push.setAbstractModel(pressed);
      push.setAbstractModelIndexField(Test.TWOSTATE);
      push.setApplicationStatus(own);
      // The click comes before INSERT, while the button is still active.
      push.doClick(0);
      own.setStatus(ApplicationStatus.INSERT);
    });
    // Only the last two recorded values are compared, so any earlier changes are ignored: the
    // click wrote TRUE and then FALSE.
    assertEquals(Arrays.asList(Boolean.TRUE, Boolean.FALSE), values.subList(values.size() - 2, values.size()));
    // Once the status is INSERT the button is disabled.
    assertFalse(push.isEnabled());
  }

  @org.junit.Test
  public void toggleWithoutStatusFollowsTheModel() throws Exception {
    // No status is attached here, so only the model drives the selection.
    Edt.run(() -> {
      yes = new AbstractModelToggleButton();
      yes.setAbstractModel(test);
      yes.setAbstractModelIndexField(Test.TWOSTATE);
      test.setBoolean(Test.TWOSTATE, Boolean.TRUE);
    });
    assertTrue(yes.isSelected());
  }
}
