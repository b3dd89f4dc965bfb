/*
 * Launches the application through its main method and finds the visible Frame1 it opened. The
 * test then clicks the frame's buttons on the event thread and checks colours, editability, radio
 * and toggle state, and the values stored in the frame's Test model. The finally block disposes
 * the frame and restores the look and feel that was active before main ran.
 */
package it.pellelor.gui;

import static org.junit.Assert.*;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.SelectableTableModel;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class Application1Test {

  @org.junit.Test
  public void testWindowDrivesItsBoundComponents() throws Exception {
    // main changes the global look and feel, so the old one is saved for restoring.
    LookAndFeel previous = UIManager.getLookAndFeel();
    Application1.main(new String[0]);
    Edt.run(() -> {});
    Frame1 f = null;
    // Takes the last visible Frame1 found; if none is found the frame stays null.
    for (Frame frame : Frame.getFrames())
      if (frame instanceof Frame1 && frame.isVisible())
        f = (Frame1) frame;
    final Frame1 frame = f;
    try {
      assertEquals("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", UIManager.getLookAndFeel().getClass().getName());

      Edt.run(() -> frame.jButton2.doClick());
      assertEquals(ApplicationStatus.INSERT_COLOR, frame.abstractModelTextField1.getBackground());
      assertTrue(frame.abstractModelTextField1.isEditable());
      // in Update the combo on field 0 takes values outside its list
      Edt.run(() -> frame.jButton3.doClick());
      assertEquals(ApplicationStatus.UPDATE_COLOR, frame.abstractModelNumberTextField1.getBackground());
      Edt.run(() -> frame.jButton5.doClick());
      assertEquals("A", frame.test.getString(0));
      assertTrue(frame.abstractModelRadioButton1.isSelected());
      Edt.run(() -> frame.jButton6.doClick());
      assertTrue(frame.abstractModelRadioButton2.isSelected() && !frame.abstractModelRadioButton1.isSelected());
      Edt.run(() -> frame.jButton8.doClick());
      // Field 4 holds TRUE after jButton8, and jButton11 then clears it back to null.
      assertEquals(Boolean.TRUE, frame.test.getBoolean(4));
      assertTrue(frame.abstractModelToggleButton1.isSelected() && !frame.abstractModelToggleButton2.isSelected());
      Edt.run(() -> frame.jButton11.doClick());
      assertNull(frame.test.getBoolean(4));
      Edt.run(() -> frame.jButton13.doClick());
      assertEquals("100", frame.abstractModelNumberTextField1.getText());
      Edt.run(() -> frame.jButton12.doClick());
      assertEquals("", frame.abstractModelNumberTextField1.getText());

      // Ticking row 2 puts "tre" into the TESTS array, as in the table test.
      Edt.run(() -> frame.abstractModelSelectableTable1.setValueAt(Boolean.TRUE, 2, 0));
      assertEquals("[tre]", Arrays.toString(frame.test.getObject(Test.TESTS).toArray()));
      // la colonna aggiunta da Frame1 non si modifica e non si ordina
      SelectableTableModel model = (SelectableTableModel) frame.abstractModelSelectableTable1.getModel();
      // Column 2 is the one Frame1 adds; it is neither editable nor sortable.
      assertFalse(model.isCellEditable(2, 2) || model.isSortable(2));
      // Row -1 asks the renderer to draw that column's header cell.
      Edt.run(() -> frame.abstractModelSelectableTable1.getTableHeader().getDefaultRenderer()
          .getTableCellRendererComponent(frame.abstractModelSelectableTable1, "Extra", false, false, -1, 2));

      Edt.run(() -> frame.jButton1.doClick());
      assertEquals(ApplicationStatus.SEARCH_COLOR, frame.abstractModelTextField1.getBackground());
      assertTrue(frame.test.isQueryByExample());
      // Search mode turns on query by example and leaves the TESTS array empty.
      assertEquals(0, frame.test.getArrayCount(Test.TESTS));
      Edt.run(() -> frame.jButton4.doClick());
      assertFalse(frame.abstractModelTextField1.isEditable());
      assertFalse(frame.test.isQueryByExample());
    }
    finally {
      Edt.run(() -> frame.dispose());
      // The frame is disposed and the look and feel restored even when an assertion fails.
      UIManager.setLookAndFeel(previous);
    }
  }
}
