package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThreeStateCheckBoxTest {

  @Test
  public void keepsTextAndSelectionAndClicksCycleThreeStates() {
    assertEquals("Accetto", new ThreeStateCheckBox("Accetto").getText());
    ThreeStateCheckBox box = new ThreeStateCheckBox("X", true);
    assertTrue(box.isSelected());
    box.doClick();
    assertNull(box.getState());
    box.doClick();
    assertEquals(Boolean.FALSE, box.getState());
    box.doClick();
    assertEquals(Boolean.TRUE, box.getState());
  }
}
