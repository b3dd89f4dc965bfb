/*
 * Checks ApplicationCounter used as a JList selection model. It counts rows from a bound
 * container, builds its text from the given prefix, separator and empty text, and keeps a required
 * selection within the rows. Container changes go through Edt.run, so updates queued on the event
 * dispatch thread finish before the assertions.
 */
package it.pellelor.gui.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import it.pellelor.gui.Edt;
import it.pellelor.gui.Test;
import it.pellelor.models.AbstractModel;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class ApplicationCounterTest {
  /**
   * Prefix "Rec. ", separator "/", and the text shown when there are no rows.
   */
  ApplicationCounter counter = new ApplicationCounter("Rec. ", "/", "vuoto");

  @org.junit.Test
  public void countsTheContainerAndFollowsTheSelection() throws Exception {
    AbstractModel tests = AbstractModel.getContainerInstance(Test.class, "tests");
    tests.add(new Test("a"));
    counter.setContainer(tests);
    JList list = new JList(new Object[] {"a", "b", "c"});
    list.setSelectionModel(counter);
    Edt.run(() -> {
      tests.add(new Test("b"));
      tests.add(new Test("c"));
    });
    list.setSelectedIndex(1);
    // Index 1 is shown as record 2 of the three rows.
    assertEquals("Rec. 2/3", counter.toString());
    Edt.run(() -> tests.remove(2));
    assertEquals("Rec. 2/2", counter.toString());
    Edt.run(() -> tests.clear());
    assertEquals("vuoto", counter.toString());
    // With no rows, any index is out of range, and multiple-interval selection is refused.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> counter.setSelectedIndex(0));
    assertThrows(IllegalArgumentException.class, () -> counter.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION));
  }

  @org.junit.Test
  public void requiredSelectionFollowsShrinkingRows() {
    counter.setSelectionRequired(true);
    counter.setRowCount(5);
    // With selection required, the rows that appear select the first one, shown as 1/5.
    assertEquals("Rec. 1/5", counter.toString());
    counter.setSelectedIndex(4);
    counter.setRowCount(2);
    // Shrinking to 2 rows while index 4 was selected moves the selection to the first row.
    assertEquals("Rec. 1/2", counter.toString());
    counter.clearSelection();   // rifiutato: la selezione e' obbligatoria
    assertEquals(0, counter.getSelectedIndex());
    counter.setRowCount(0);
    // With no rows left, even a required selection becomes -1.
    assertEquals(-1, counter.getSelectedIndex());
  }
}
