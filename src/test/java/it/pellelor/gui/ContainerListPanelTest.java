/*
 * Checks the editable grid over a container of Test rows. Header clicks cycle between ascending,
 * descending and the original order, and each sort reorders the container itself. In INSERT status
 * a trailing new-row line turns typed values into new rows. A header popup filters rows out by
 * value. Further cases check that rows added or removed while sorted survive unsorting, and how
 * group selection is painted. show() fills b, a, c and builds the panel in a frame for each test.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.AbstractModelTableModel;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/** J20: editable grid (ContainerListPanel, AbstractModelTable, AbstractModelTableModel). */
public class ContainerListPanelTest {

  ApplicationStatus status = new ApplicationStatus();
  /**
   * Sorting and filtering reorder or drop entries in this container, so rows() reflects what the
   * grid shows.
   */
  AbstractModel rows = AbstractModel.getContainerInstance(Test.class, "tests");
  ContainerListPanel panel;
  JFrame frame = new JFrame();

  String rows() {
    return Arrays.toString(rows.toArray());
  }

  void clickHeader() {
    JTableHeader header = panel.getTable().getTable().getTableHeader();
    // The point (5, 5) falls on the header of the only data column.
    AbstractModelSelectableListTest.click(header, 5, 5);
  }

  void show() {
    rows.add(new Test("b"));
    rows.add(new Test("a"));
    rows.add(new Test("c"));
    panel = new ContainerListPanel();
    AbstractModelTableModel model = panel.getTable().getModel();
    model.setTableStructure(new String[] {"field"}, new String[] {"Campo"}, new boolean[] {true});
    model.setApplicationStatus(status);
    // With editing of a new row on, INSERT status adds an empty line after the last row.
    model.setEditNewRow(true);
    panel.setContainer(rows);
    frame.add(panel);
    frame.setSize(300, 200);
    frame.setVisible(true);
  }

  @org.junit.Test
  public void sortUnsortNewRowAndFilter() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      show();
      clickHeader();
      assertEquals("[a, b, c]", rows());
      clickHeader();
      assertEquals("[c, b, a]", rows());
      clickHeader();
      // The third click restores the load order b, a, c.
      assertEquals("[b, a, c]", rows());
    });
    SwingUtilities.invokeAndWait(() -> status.setStatus(ApplicationStatus.INSERT));
    SwingUtilities.invokeAndWait(() -> {
      // the new-row line is laid out and takes the typed value
      JTable table = panel.getTable().getTable();
      // Three rows plus the new-row line give a height of four rows.
      assertEquals(4 * table.getRowHeight(), table.getHeight());
      table.editCellAt(3, 0);
      ((JTextField) table.getEditorComponent()).setText("d");
      table.getCellEditor().stopCellEditing();
      // The typed "d" is appended to the container, and a fresh new-row line brings the count to
      // 5.
      assertEquals("[b, a, c, d]", rows());
      assertEquals(5, table.getRowCount());
      status.setStatus(ApplicationStatus.NAVIGATION);
      // cells take the status colour
      assertEquals(ApplicationStatus.NAVIGATION_COLOR, table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground());

      JTableHeader header = table.getTableHeader();
      // The popup trigger is a right-button release on the header.
      header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
      JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
      // The popup has four entries, and the second is "b".
      assertEquals(4, popup.getComponentCount());
      JCheckBoxMenuItem b = (JCheckBoxMenuItem) popup.getComponent(1);
      assertEquals("b", b.getText());
      b.doClick();
      popup.setVisible(false);
      // Unticking "b" removes it from the container and marks column 0 as filtered.
      assertEquals("[a, c, d]", rows());
      assertTrue(panel.getTable().getModel().isFilterActive(0));
      frame.dispose();
    });
  }

  @org.junit.Test
  public void rowsAddedAndDeletedWhileSortedSurviveUnsorting() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      show();
      clickHeader();
    });
    SwingUtilities.invokeAndWait(() -> status.setStatus(ApplicationStatus.INSERT));
    SwingUtilities.invokeAndWait(() -> {
      JTable table = panel.getTable().getTable();
      table.setValueAt("d", 3, 0);
      // Sorted, the rows read a, b, c plus "d" on the new line, so removing row 2 drops "c".
      panel.getTable().getModel().removeRow(2);
      assertEquals("[a, b, d]", rows());
      status.setStatus(ApplicationStatus.NAVIGATION);
      clickHeader();
      clickHeader();
      // Two more clicks go to descending then unsorted, giving the load order minus "c" with "d"
      // at the end.
      assertEquals("[b, a, d]", rows());
      frame.dispose();
    });
  }

  @org.junit.Test
  public void unsortingKeepsTheRowsAddedWhileUnsorted() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      show();
      // no sort yet: removing the sorting leaves the rows as they are
      panel.getTable().getModel().sortColumn(-1, true);
      assertEquals("[b, a, c]", rows());
      for (int i = 0; i < 3; i++) clickHeader();
      rows.add(new Test("d"));
      // Three clicks make one full cycle, so "d", added while unsorted, stays at the end
      // afterwards.
      for (int i = 0; i < 3; i++) clickHeader();
      assertEquals("[b, a, c, d]", rows());
      frame.dispose();
    });
  }

  @org.junit.Test
  public void rowsAddedOrRemovedInOrderWhileSortedReachTheTable() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      show();
      clickHeader();
    });
    SwingUtilities.invokeAndWait(() -> rows.add(new Test("d")));
    SwingUtilities.invokeAndWait(() -> {
      JTable table = panel.getTable().getTable();
      // A row added to the container while sorted reaches the table, which grows to four rows.
      assertEquals(4 * table.getRowHeight(), table.getHeight());
      table.setRowSelectionInterval(3, 3);
      rows.remove(3);
      // Removing the selected row clears the selection.
      assertEquals(-1, table.getSelectedRow());
      frame.dispose();
    });
  }

  @org.junit.Test
  public void rendererPaintsOnlySelectedGroupsSelected() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      rows.add(new Test("a\na"));
      rows.add(new Test("a\na"));
      rows.add(new Test("b"));
      AbstractModelTable grid = new AbstractModelTable();
      // Column 0 is listed in spanDrivers, and rows 0 and 1 hold the same two-line value.
      grid.spanDrivers = new int[] {0};
      grid.getModel().setTableStructure(new String[] {"field"}, new String[] {"Campo"}, new boolean[] {true});
      grid.setAbstractModel(rows);
      JTable table = grid.getTable();
      table.setRowSelectionInterval(2, 2);
      // Row 2 is rendered selected first, so the shared renderer holds selected colours before row
      // 1 is prepared.
      table.prepareRenderer(table.getCellRenderer(2, 0), 2, 0);
      // the group of rows 0-1 is not selected, nor is its multi-line text
      JComponent cell = (JComponent) table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
      assertEquals(table.getBackground(), cell.getBackground());
      // The child component that shows the two-line text also keeps the table's background.
      assertEquals(table.getBackground(), cell.getComponent(0).getBackground());
    });
  }
}
