/*
 * Builds a tree over two records, the first with a child in its TESTS array, and shows it in a
 * frame. A right-button press on a node opens a popup whose items fire observe events naming the
 * action and the node. An ApplicationCounter and the tree's selection update each other in both
 * directions. Adding an array element to a model adds a node to the tree.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;

import it.pellelor.gui.models.AbstractModelTreeModel;
import it.pellelor.gui.models.AbstractModelTreeNode;
import it.pellelor.gui.models.ApplicationCounter;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/** J21: tree with context menu, counter following the selection. */
public class AbstractModelTreeTest {

  @org.junit.Test
  public void popupOnNodeFiresEventsAndCounterFollowsSelection() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      Test uno = new Test("uno");
      Test figlio = new Test("figlio");
      // The child sits in uno's TESTS array, so it appears below uno in the tree.
      uno.addArrayElement(Test.TESTS, figlio);
      Test due = new Test("due");
      AbstractModel records = AbstractModel.getContainerInstance(Test.class, "tests");
      records.add(uno);
      records.add(due);
      AbstractModelTree tree = new AbstractModelTree();
      AbstractModelTreeModel model = new AbstractModelTreeModel(records);
      tree.setModel(model);
      tree.setApplicationStatus(new ApplicationStatus());
      // Enables every popup function from INSERT to DELETE, counting through their constant
      // values, in NAVIGATION status.
      for (int f = AbstractModelTree.INSERT; f <= AbstractModelTree.DELETE; f++)
        tree.setPopupEnabled(f, ApplicationStatus.NAVIGATION, true);
      ApplicationCounter counter = new ApplicationCounter();
      tree.setApplicationCounter(counter);
      List events = new ArrayList();
      // Each event is recorded as its name plus its old value, which here is the node's record.
      tree.addObserveListener(e -> events.add(e.getName() + " " + e.getOldValue()));
      JFrame frame = new JFrame();
      frame.add(tree);
      frame.setSize(200, 200);
      frame.setVisible(true);

      // popup trigger on press, as X11 sends it, on "uno"
      Rectangle r = tree.getRowBounds(1);
      // The popup trigger flag is set on the press event itself.
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
      // The open popup is the first element of the menu selection path.
      JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
      JMenu insert = (JMenu) popup.getComponent(0);
      assertEquals("Inserisce", insert.getText());
      assertEquals("Modifica", ((JMenuItem) popup.getComponent(1)).getText());
      assertEquals("Cancella", ((JMenuItem) popup.getComponent(2)).getText());
      insert.getItem(0).doClick();
      ((JMenuItem) popup.getComponent(1)).doClick();
      ((JMenuItem) popup.getComponent(2)).doClick();
      popup.setVisible(false);
      assertEquals("[inserttests uno, updatePressed uno, deletePressed uno]", events.toString());
      // "uno" is selected, so the counter reads 1 of 2 records.
      assertEquals("1 / 2", counter.toString());

      // Index 1 on the counter selects "due" in the tree.
      counter.setSelectedIndex(1);
      assertEquals(due, ((AbstractModelTreeNode) tree.getSelectionPath().getLastPathComponent()).getAbstractModel());
      tree.setSelectionPath(new TreePath(model.searchInTree(figlio)));
      // Selecting the child "figlio" moves the counter to index 0, the record that holds it.
      assertEquals(0, counter.getSelectedIndex());

      // the tree follows the models: a child added to "due" gets its node
      Test nuovo = new Test("nuovo");
      due.addArrayElement(Test.TESTS, nuovo);
      // The new node's path has three parts: root, "due" and "nuovo".
      assertEquals(3, model.searchInTree(nuovo).length);
      frame.dispose();
    });
  }
}
