/*
 * Checks that an ObservedList keeps a bound ApplicationCounter and a PanelList table in step as
 * items are added and removed. It also checks that a JList built on it loses selections past the
 * end when the list is refilled shorter. List changes go through Edt.run, so work the components
 * queue on the event dispatch thread is done before the assertions.
 */
package it.pellelor.gui.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.Edt;
import it.pellelor.gui.PanelList;

import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

public class ObservedListTest {
  ObservedList list = new ObservedList();
  PanelList panel;

  /** Modello di tabella di un programma: una colonna con gli elementi della lista. */
  static class ListTableModel extends AbstractTableModel implements PanelListTableModel, ListDataListener {
    ObservedList observedList;
    /**
     * Registers this model with the list, so list events become table events.
     */
    public void setObservedList(ObservedList ol) {
      observedList = ol;
      ol.addListDataListener(this);
    }
    public ObservedList getObservedList() { return observedList; }
    /**
     * Zero rows until a list is bound.
     */
    public int getRowCount() { return observedList == null ? 0 : observedList.size(); }
    public int getColumnCount() { return 1; }
    public Object getValueAt(int row, int column) { return observedList.get(row); }
    /**
     * Each list interval event becomes the matching table rows event with the same inclusive
     * indexes.
     */
    public void intervalAdded(ListDataEvent e) { fireTableRowsInserted(e.getIndex0(), e.getIndex1()); }
    public void intervalRemoved(ListDataEvent e) { fireTableRowsDeleted(e.getIndex0(), e.getIndex1()); }
    public void contentsChanged(ListDataEvent e) { fireTableDataChanged(); }
  }

  @org.junit.Test
  public void counterFollowsAddAndRemove() throws Exception {
    ApplicationCounter counter = new ApplicationCounter();
    list.setApplicationCounter(counter);
    Edt.run(() -> {
      panel = new PanelList();
      panel.setModel(new ListTableModel());
      panel.setObservedList(list);
      list.add("a");
      list.add("b");
      list.add(0, "c");
      panel.getTable().setRowSelectionInterval(2, 2);
    });
    // Inserting "c" at 0 gives c, a, b, so row 2 is the last of three, shown as "3 / 3".
    assertEquals("3 / 3", counter.toString());
    assertEquals(3, panel.getTable().getRowCount());
    Edt.run(() -> list.remove("a"));
    // Removing "a" leaves the counter text empty.
    assertEquals("", counter.toString());
    Edt.run(() -> panel.getTable().setRowSelectionInterval(1, 1));
    // Selecting row 1 of c, b reads "2 / 2".
    assertEquals("2 / 2", counter.toString());
    Edt.run(() -> list.removeAll());
    // removeAll empties both the counter and the table.
    assertEquals(0, counter.getRowCount());
    assertEquals(0, panel.getTable().getRowCount());
  }

  @org.junit.Test
  public void populateDropsSelectionsPastTheEnd() throws Exception {
    // Filled before any view exists, so the JList starts with five items.
    list.populate(new Object[] {"a", "b", "c", "d", "e"});
    JList[] view = new JList[1];
    Edt.run(() -> {
      view[0] = new JList(list);
      view[0].setSelectedIndex(4);
      // Replacing five items with two while index 4 is selected must leave no selection past index
      // 1.
      list.populate(new Object[] {"x", "y"});
    });
    assertTrue(view[0].getMaxSelectionIndex() < 2);
  }
}
