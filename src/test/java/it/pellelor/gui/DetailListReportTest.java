/*
 * Checks that the List tab of a DetailListReport is enabled only in NAVIGATION status with enough
 * rows, while the Report tab stays enabled. The counter is driven directly and no message is
 * bound.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationContext;
import it.pellelor.gui.models.ApplicationCounter;
import it.pellelor.gui.models.ApplicationStatus;

import javax.swing.JPanel;

import org.junit.Test;

/** J26: the List tab follows the status and the row count. */
public class DetailListReportTest {

  @Test
  public void listTabEnabledOnlyInNavigationWithRows() {
    ApplicationStatus status = new ApplicationStatus(ApplicationStatus.INSERT);
    ApplicationCounter counter = new ApplicationCounter();
    DetailListReport dlr = new DetailListReport(new JPanel(), new JPanel(), new JPanel());
    dlr.setApplicationContext(new ApplicationContext(status, counter, null));
    counter.setRowCount(5);
    // Five rows are not enough while the status is still INSERT.
    assertFalse(dlr.isEnabledAt(DetailListReport.LIST));
    status.setStatus(ApplicationStatus.NAVIGATION);
    assertTrue(dlr.isEnabledAt(DetailListReport.LIST));
    assertTrue(dlr.isEnabledAt(DetailListReport.REPORT));
    counter.setRowCount(1);
    // A single row disables the List tab again, even in NAVIGATION.
    assertFalse(dlr.isEnabledAt(DetailListReport.LIST));
  }
}
