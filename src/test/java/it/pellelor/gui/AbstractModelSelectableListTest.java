/*
 * Each test runs its whole body in one invokeAndWait call on the event thread. The first test
 * binds an AbstractModelSelectableList and an AbstractModelSelectableCombo to the same items
 * container and the same owner TESTS array. Ticks made in either one edit that single array, and
 * the combo's editor shows its contents as text. It then uses the scroll pane's header controls to
 * select every item and then none. The other tests check that only the container set last feeds
 * the list, and that a combo given its status before being shown ends up writable with its
 * background restored after an error.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;

/** J13: check-list, check-combo and "select all" over the owner's array attribute. */
public class AbstractModelSelectableListTest {

  /**
   * Press, release and click share one timestamp and a click count of 1, so they form a single
   * button-1 click at (x, y); only the press carries the button-down mask.
   */
  static void click(Component c, int x, int y) {
    long now = System.currentTimeMillis();
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  /**
   * Clicks 5 pixels in from the left edge, halfway down the row at the given index.
   */
  static void tick(JList list, int index) {
    Rectangle r = list.getCellBounds(index, index);
    click(list, r.x + 5, r.y + r.height / 2);
  }

  /**
   * Prints the owner's TESTS array as, for example, "[uno, tre]", using each item's text.
   */
  static String tests(Test owner) {
    return Arrays.toString(owner.getObject(Test.TESTS).toArray());
  }

  @org.junit.Test
  public void tickingFillsAndEmptiesTheArray() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      ApplicationStatus status = new ApplicationStatus();
      Test owner = new Test("owner");
      // One container holds the three items, and both the list and the combo take it as their
      // data.
      AbstractModel items = AbstractModel.getContainerInstance(Test.class, "items");
      items.add(new Test("uno"));
      items.add(new Test("due"));
      items.add(new Test("tre"));
      AbstractModelSelectableList list = new AbstractModelSelectableList();
      list.setListData(items);
      list.setAbstractModel(owner);
      list.setAbstractModelIndexField(Test.TESTS);
      list.setApplicationStatus(status);
      AbstractModelScrollPane pane = new AbstractModelScrollPane(list);
      AbstractModelSelectableCombo combo = new AbstractModelSelectableCombo();
      combo.setListData(items);
      combo.setAbstractModel(owner);
      combo.setAbstractModelIndexField(Test.TESTS);
      combo.setApplicationStatus(status);
      // The combo's popup list is taken from its UI as accessible child 0, so it can be ticked
      // without opening the popup.
      JList popupList = ((ComboPopup) combo.getUI().getAccessibleChild(combo, 0)).getList();
      status.setStatus(ApplicationStatus.UPDATE);

      // "tre" is ticked first and "uno" second, yet the array reads uno before tre, so its order
      // is not the order of the ticks.
      tick(list, 2);
      tick(popupList, 0);
      assertEquals("[uno, tre]", tests(owner));
      // The combo's editor joins the ticked names with ", " after a leading space.
      assertEquals(" uno, tre", ((JTextField) combo.getEditor().getEditorComponent()).getText());
      // The renderer draws each item as a check box, ticked when that item is in the owner's
      // array.
      JCheckBox box = (JCheckBox) list.getCellRenderer().getListCellRendererComponent(list, items.get(2), 2, list.isSelectedIndex(2), false);
      assertTrue(box.isSelected());
      assertEquals("tre", box.getText());
      assertFalse(popupList.isSelectedIndex(1));
      // A second tick on the same row takes "tre" out again.
      tick(list, 2);
      assertEquals("[uno]", tests(owner));

      // The scroll pane puts a panel in its column header; its first two children are the controls
      // clicked next.
      JPanel header = (JPanel) pane.getColumnHeader().getView();
      click(header.getComponent(0), 5, 5); // Seleziona tutti
      assertEquals("[uno, due, tre]", tests(owner));
      click(header.getComponent(1), 5, 5); // Deseleziona tutti
      assertEquals("[]", tests(owner));
    });
  }

  @org.junit.Test
  public void listFollowsTheLastContainerAndOpensWithoutStatus() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      AbstractModel old = AbstractModel.getContainerInstance(Test.class, "items");
      AbstractModel items = AbstractModel.getContainerInstance(Test.class, "items");
      items.add(new Test("uno"));
      AbstractModelSelectableList list = new AbstractModelSelectableList();
      // The list shows only the container set last; an item added to the earlier container
      // afterwards does not appear.
      list.setListData(old);
      list.setListData(items);
      old.add(new Test("due"));
      assertEquals(1, list.getModel().getSize());
      assertEquals("uno", list.getModel().getElementAt(0).toString());
      // With no status attached, setReadOnly(false) alone makes the list writable.
      list.setReadOnly(false);
      assertFalse(list.isReadOnly());
    });
  }

  @org.junit.Test
  public void comboTakesTheStatusSetBeforeItIsShownAndClearsTheError() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      ApplicationStatus status = new ApplicationStatus();
      AbstractModelSelectableCombo combo = new AbstractModelSelectableCombo();
      // The status is UPDATE before the combo is placed in a frame, and editableUpdate is switched
      // off and then on again before pack.
      combo.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.UPDATE);
      combo.setEditableUpdate(false);
      combo.setEditableUpdate(true);
      JFrame frame = new JFrame();
      frame.add(combo);
      frame.pack();
      assertFalse(combo.isReadOnly());
      combo.setError(true);
      combo.setError(false);
      // After the error is set and cleared, the background goes back to cyan.
      assertEquals(Color.cyan, combo.getBackgroundColor());
      frame.dispose();
    });
  }
}
