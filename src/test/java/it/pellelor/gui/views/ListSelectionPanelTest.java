/*
 * Drives a ListSelectionPanel through its buttons and checks that the owner model's Test.TESTS
 * array follows the right-hand list. The panel gets its source models, owner, index field and
 * ApplicationStatus in one Edt.run block before any button is pressed. Later blocks change only
 * the shared status object, so the panel reads the status when a button is clicked.
 */
package it.pellelor.gui.views;

import static org.junit.Assert.assertEquals;

import it.pellelor.gui.Edt;
import it.pellelor.gui.Test;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;

import java.util.Arrays;

public class ListSelectionPanelTest {
  ListSelectionPanel panel;

  @org.junit.Test
  public void movedItemsFillTheOwnerArray() throws Exception {
    Test owner = new Test();
    ApplicationStatus status = new ApplicationStatus(ApplicationStatus.INSERT);
    Edt.run(() -> {
      panel = new ListSelectionPanel();
      panel.setModelFrom(new AbstractModel[] {new Test("a"), new Test("b"), new Test("c"), new Test("d")});
      panel.setAbstractModel(owner);
      panel.setAbstractModelIndexField(Test.TESTS);
      panel.setApplicationStatus(status);
    });
    Edt.run(() -> {
      // Indices 1 and 2 pick b and c, which is why the owner array then reads [b, c] and the
      // right-hand list holds two entries.
      panel.abListFrom.setSelectedIndices(new int[] {1, 2});
      panel.btnTo.doClick(0);
    });
    assertEquals("[b, c]", Arrays.toString(owner.getObject(Test.TESTS).toArray()));
    assertEquals(2, panel.abListTo.getModel().getSize());
    // in navigazione i pulsanti non agiscono
    Edt.run(() -> {
      status.setStatus(ApplicationStatus.NAVIGATION);
      panel.btnRemAll.doClick(0);
    });
    assertEquals(2, owner.getArrayCount(Test.TESTS));
    Edt.run(() -> {
      status.setStatus(ApplicationStatus.UPDATE);
      panel.btnRemAll.doClick(0);
    });
    assertEquals(0, owner.getArrayCount(Test.TESTS));
    assertEquals(0, panel.abListTo.getModel().getSize());
    // staccato dallo stato, il pannello resta usabile come appena creato
    Edt.run(() -> panel.setApplicationStatus(null));
    // Once detached from any status the panel is expected to be editable again.
    assertEquals(false, panel.isReadOnly());
  }
}
