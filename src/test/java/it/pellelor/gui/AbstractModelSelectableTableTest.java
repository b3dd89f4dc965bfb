/*
 * Checks a table whose tick column copies ticked rows into the TESTS array of an owner model, and
 * whose header sorts the shared row list itself. Each test calls table() to fill the list with
 * three rows and bind a fresh table to the owner, the list and an UPDATE status. The tests then
 * tick, edit and click on the event thread through invokeAndWait. Results are read back from the
 * owner's array, from the list order and from the table's own cell values.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;

import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.SwingUtilities;

/** J19: selectable table with sortable header; issue 8 items 15 and 16 (SelectableTableModel). */
public class AbstractModelSelectableTableTest {

  ApplicationStatus status = new ApplicationStatus();
  Test owner = new Test("owner");
  /**
   * The row list the table shows; header sorting reorders this container, so its toString order is
   * what the sort asserts check.
   */
  AbstractModel list = AbstractModel.getContainerInstance(Test.class, "tests");

  /**
   * Adds three rows on each call; JUnit 4 creates a new test instance per method, so the list
   * starts empty every time.
   */
  AbstractModelSelectableTable table() {
    list.add(new Test("uno"));
    list.add(new Test("due"));
    list.add(new Test("tre"));
    AbstractModelSelectableTable table = new AbstractModelSelectableTable();
    table.setAbstractModel(owner);
    table.setAbstractModelIndexField(Test.TESTS);
    // One data column; the tick column comes first, so in table terms the data column is index 1.
    table.setTableStructure(new String[] {"field"}, new String[] {"Campo"}, new boolean[] {true});
    table.setList(list);
    table.setApplicationStatus(status);
    status.setStatus(ApplicationStatus.UPDATE);
    return table;
  }

  @org.junit.Test
  public void tickedRowLandsInTheArrayAndHeaderClickSorts() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      AbstractModelSelectableTable table = table();
      // Row 2 of the tick column holds "tre"; clicking the cell's centre ticks it.
      Rectangle cell = table.getCellRect(2, 0, true);
      AbstractModelSelectableListTest.click(table, cell.x + cell.width / 2, cell.y + cell.height / 2);
      assertEquals("[tre]", Arrays.toString(owner.getObject(Test.TESTS).toArray()));
      Rectangle header = table.getTableHeader().getHeaderRect(1);
      AbstractModelSelectableListTest.click(table.getTableHeader(), header.x + 5, header.y + 5);
      // Sorting ascending on the data column turns uno, due, tre into due, tre, uno in the list.
      assertEquals("[due, tre, uno]", Arrays.toString(list.toArray()));
      // The tick moved with "tre" from row 2 to its new row 1.
      assertEquals(Boolean.TRUE, table.getValueAt(1, 0));
      // The index counts the tick column, so the data column reports 1.
      assertEquals(1, table.getSortedColumnIndex());
    });
  }

  @org.junit.Test
  public void rebindingWithoutArrayAndHiddenRows() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      AbstractModelSelectableTable table = table();
      // item 15: the old owner's array is still null
      table.setAbstractModelIndexField(Test.TESTS);
      Test other = new Test("other");
      table.setAbstractModel(other);
      // item 16: with "due" hidden, visible row 1 is "tre"
      list.get(1).setProperty("visible", Boolean.FALSE);
      // With "due" hidden, visible rows are uno and tre, so ticking visible row 1 puts "tre" into
      // the new owner's array.
      table.setValueAt(Boolean.TRUE, 1, 0);
      assertEquals("[tre]", Arrays.toString(other.getObject(Test.TESTS).toArray()));
      // Only the ticked visible row has an editable data cell; unticked row 0 does not.
      assertTrue(table.isCellEditable(1, 1));
      assertFalse(table.isCellEditable(0, 1));
    });
  }

  @org.junit.Test
  public void editedTickedRowKeepsItsTick() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      AbstractModelSelectableTable table = table();
      table.setValueAt(Boolean.TRUE, 1, 0);
      // Row 1 ("due") is ticked first, so its edited value "duex" shows up in the owner's array.
      table.setValueAt("duex", 1, 1);
      assertEquals("[duex]", Arrays.toString(owner.getObject(Test.TESTS).toArray()));
      assertEquals(Boolean.TRUE, table.getValueAt(1, 0));
      assertEquals("duex", table.getValueAt(1, 1));
      assertTrue(table.isCellEditable(1, 1));
      // the header sorts on the edited value
      Rectangle header = table.getTableHeader().getHeaderRect(1);
      AbstractModelSelectableListTest.click(table.getTableHeader(), header.x + 5, header.y + 5);
      // The list still holds "due" after sorting, so the edit changed the array's element and not
      // the list row.
      assertEquals("[due, tre, uno]", Arrays.toString(list.toArray()));
      // the header's tick column selects all, keeping the edited row, then deselects all
      Rectangle tick = table.getTableHeader().getHeaderRect(0);
      AbstractModelSelectableListTest.click(table.getTableHeader(), tick.x + 5, tick.y + 5);
      // Selecting all keeps "duex" instead of adding a second copy of "due".
      assertEquals("[duex, tre, uno]", Arrays.toString(owner.getObject(Test.TESTS).toArray()));
      // a row ticked by select all is edited in the array, not in the list
      table.setValueAt("trex", 1, 1);
      AbstractModelSelectableListTest.click(table.getTableHeader(), tick.x + 5, tick.y + 5);
      assertEquals("[]", Arrays.toString(owner.getObject(Test.TESTS).toArray()));
      // The second click empties the array and leaves the list order from the sort untouched.
      assertEquals("[due, tre, uno]", Arrays.toString(list.toArray()));
    });
  }
}
