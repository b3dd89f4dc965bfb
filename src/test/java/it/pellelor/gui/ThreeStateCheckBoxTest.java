package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThreeStateCheckBoxTest {

  @Test
  public void keepsTextAndSelection() {
    assertEquals("Accetto", new ThreeStateCheckBox("Accetto").getText());
    assertTrue(new ThreeStateCheckBox("X", true).isSelected());
  }
}
