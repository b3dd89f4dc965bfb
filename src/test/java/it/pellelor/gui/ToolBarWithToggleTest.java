/*
 * Checks that a toggle button added to a ToolBarWithToggle fires "lockSelected" and
 * "lockDeselected" on alternate clicks. It also checks that its Ctrl+L binding toggles it like a
 * click.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.junit.Test;

public class ToolBarWithToggleTest {

  @Test
  public void toggleFiresSelectedThenDeselectedAndKeyStrokeActsAsClick() {
    final List names = new ArrayList();
    ToolBarWithToggle bar = new ToolBarWithToggle();
    KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);
    ToggleToolBarButton lock = new ToggleToolBarButton("lock", null, InputEvent.CTRL_MASK, KeyEvent.VK_L, "Blocca");
    bar.addToggleButton(lock);
    bar.addObserveListener(e -> names.add(e.getName()));
    lock.doClick();
    lock.doClick();
    // Ctrl+L come lo consegna Swing: l'azione legata al tasto nella finestra
    Object key = lock.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ctrlL);
    lock.getActionMap().get(key).actionPerformed(new ActionEvent(lock, ActionEvent.ACTION_PERFORMED, null));
    // Two clicks left the button deselected; the key action selects it again and fires the third
    // event.
    assertTrue(lock.isSelected());
    assertEquals(Arrays.asList("lockSelected", "lockDeselected", "lockSelected"), names);
  }
}
