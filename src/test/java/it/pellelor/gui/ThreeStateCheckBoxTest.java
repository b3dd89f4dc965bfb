/*
 * Checks that a ThreeStateCheckBox keeps its text and initial selection, and that
 * ThreeStateButtonModel equality treats a null state as different from FALSE but equal to another
 * null model.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ThreeStateButtonModel;

import org.junit.Test;

public class ThreeStateCheckBoxTest {

  @Test
  public void keepsTextAndSelection() {
    assertEquals("Accetto", new ThreeStateCheckBox("Accetto").getText());
    assertTrue(new ThreeStateCheckBox("X", true).isSelected());
  }

  @Test
  public void indeterminateModelCompares() {
    ThreeStateButtonModel model = new ThreeStateButtonModel(null);
    assertFalse(model.equals(new ThreeStateButtonModel(Boolean.FALSE)));
    assertTrue(model.equals(new ThreeStateButtonModel(null)));
  }
}
