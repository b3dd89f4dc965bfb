/*
 * Checks that NavigationToolbar buttons move the ApplicationCounter's selected index and are
 * enabled by position and by status. It also checks that each press is reported by name to observe
 * listeners.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationContext;
import it.pellelor.gui.models.ApplicationCounter;
import it.pellelor.gui.models.ApplicationStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** J23: navigation toolbar moving an ApplicationCounter. */
public class NavigationToolbarTest {

  @Test
  public void nextAndLastMoveTheCounterAndDisableAtTheEnd() {
    ApplicationStatus status = new ApplicationStatus();
    ApplicationCounter counter = new ApplicationCounter();
    NavigationToolbar bar = new NavigationToolbar(new ApplicationContext(status, counter, null));
    final List names = new ArrayList();
    bar.addObserveListener(e -> names.add(e.getName()));
    counter.setRowCount(10);
    counter.setSelectedIndex(0);
    // At index 0 nothing comes before, so PREVIOUS is disabled while NEXT is enabled.
    assertFalse(bar.getButton(NavigationToolbar.PREVIOUS).isEnabled());
    assertTrue(bar.getButton(NavigationToolbar.NEXT).isEnabled());
    bar.getButton(NavigationToolbar.NEXT).doClick();
    assertEquals(1, counter.getSelectedIndex());
    bar.getButton(NavigationToolbar.LAST).doClick();
    // LAST jumps to the final index, the row count minus one, so 10 rows give 9.
    assertEquals(9, counter.getSelectedIndex());
    for (int b : new int[] { NavigationToolbar.NEXT, NavigationToolbar.FORWARD, NavigationToolbar.LAST })
      assertFalse(bar.getButton(b).isEnabled());
    assertTrue(bar.getButton(NavigationToolbar.FIRST).isEnabled());
    // The listener sees exactly the two presses; the counter changes made directly in the test add
    // no names.
    assertEquals(Arrays.asList("nextPressed", "lastPressed"), names);
    // outside navigation every button is disabled
    status.setStatus(ApplicationStatus.UPDATE);
    assertFalse(bar.getButton(NavigationToolbar.FIRST).isEnabled());
  }
}
