/*
 * Checks AbstractModelList bound to the TESTS array of a Test model: typing moves the selection to
 * the first item that starts with the letters typed, and items added to the model show up in the
 * list. It also checks that a double click in a SelectionDialog fires exactly one
 * EVT_SELECTED_ITEM event carrying the clicked item. Last, it checks that the list background
 * keeps the colour set for UPDATE after the error flag is turned on and off.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.views.SelectionDialog;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

public class AbstractModelListTest {
  AbstractModelList list;

  @org.junit.Test
  public void typeAheadAndDoubleClickPick() throws Exception {
    Test test = new Test();
    for (String s : new String[] {"alpha", "beta", "bravo"})
      test.addArrayElement(Test.TESTS, new Test(s));
    Edt.run(() -> {
      list = new AbstractModelList(test, Test.TESTS);
      // keyTyped is called directly; "b" and then "r" build the prefix "br", which passes over
      // "beta" and selects "bravo".
      list.keyTyped(new KeyEvent(list, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'b'));
      list.keyTyped(new KeyEvent(list, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'r'));
    });
    assertEquals("bravo", list.getSelectedValue().toString());
    // Adding to the model's array grows the list from 3 to 4 items without binding it again.
    Edt.run(() -> test.addArrayElement(Test.TESTS, new Test("charlie")));
    assertEquals(4, list.getModel().getSize());

    List<ObserveEvent> picked = new ArrayList<ObserveEvent>();
    Edt.run(() -> {
      SelectionDialog dialog = new SelectionDialog();
      dialog.setModel(test.getObject(Test.TESTS).toArray());
      dialog.addObserveListener(e -> picked.add(e));
      // The dialog's first content child is a scroll pane whose view is the list of items.
      JList items = (JList) ((JScrollPane) dialog.getContentPane().getComponent(0)).getViewport().getView();
      Rectangle beta = items.getCellBounds(1, 1);
      // Press, release and click two pixels inside row 1, each with click count 2, make a double
      // click on "beta"; the button-1 mask is set on press and release only.
      for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
        items.dispatchEvent(new MouseEvent(items, id, 0, id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
            beta.x + 2, beta.y + 2, 2, false, MouseEvent.BUTTON1));
      dialog.dispose();
    });
    // The whole event sequence must produce exactly one event.
    assertEquals(1, picked.size());
    assertEquals(SelectionDialog.EVT_SELECTED_ITEM, picked.get(0).getName());
    assertEquals("beta", picked.get(0).getNewValue().toString());
  }

  @org.junit.Test
  public void followsEveryStatusAndClearsTheError() throws Exception {
    ApplicationStatus status = new ApplicationStatus();
    Edt.run(() -> {
      list = new AbstractModelList(new Test(), Test.TESTS);
      list.setApplicationStatus(status);
      // INSERT and then UPDATE, so the cyan checked next is the UPDATE background.
      status.setStatus(ApplicationStatus.INSERT);
      status.setStatus(ApplicationStatus.UPDATE);
    });
    assertEquals(Color.cyan, list.getBackground());
    Edt.run(() -> {
      // Setting and clearing the error must bring back the status background.
      list.setError(true);
      list.setError(false);
    });
    assertEquals(Color.cyan, list.getBackground());
  }
}
