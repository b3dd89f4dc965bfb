/*
 * Checks that a DefaultStatusBar bound to an ApplicationContext shows the counter, message and
 * status in three tagged labels. The labels stay current when those parts change after binding.
 * Rebinding to a context with no counter or message blanks those two labels and keeps the status
 * label.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;

import it.pellelor.gui.models.ApplicationContext;
import it.pellelor.gui.models.ApplicationCounter;
import it.pellelor.gui.models.ApplicationMessage;
import it.pellelor.gui.models.ApplicationStatus;

import org.junit.Test;

/** J22: status bar over an ApplicationContext. */
public class DefaultStatusBarTest {

  /**
   * Joins the texts of the three tagged labels with " | " in counter, message, status order, so
   * one assertion covers all three.
   */
  static String texts(DefaultStatusBar bar) {
    return bar.getText(DefaultStatusBar.TAG_COUNTER) + " | " + bar.getText(DefaultStatusBar.TAG_MESSAGE) + " | " + bar.getText(DefaultStatusBar.TAG_STATUS);
  }

  @Test
  public void showsCounterMessageAndStatusAndFollowsThem() {
    ApplicationStatus status = new ApplicationStatus();
    ApplicationCounter counter = new ApplicationCounter();
    ApplicationMessage message = new ApplicationMessage();
    DefaultStatusBar bar = new DefaultStatusBar();
    bar.setApplicationContext(new ApplicationContext(status, counter, message));
    // the parts change after binding: the context relays their events
    counter.setRowCount(10);
    // The counter shows the selected index plus one, so index 2 of 10 rows reads "3 / 10".
    counter.setSelectedIndex(2);
    message.setMessage("message", ApplicationMessage.ERROR);
    status.setStatus(ApplicationStatus.INSERT);
    assertEquals("3 / 10 | message | Inserimento", texts(bar));
    // Besides the text, the message and status labels take the background colour tied to the ERROR
    // kind and the INSERT status.
    assertEquals(ApplicationMessage.ERROR_COLOR, bar.getLabel(DefaultStatusBar.TAG_MESSAGE).getBackground());
    assertEquals(ApplicationStatus.INSERT_COLOR, bar.getLabel(DefaultStatusBar.TAG_STATUS).getBackground());
    // no counter or message: blank, the status still shown
    bar.setApplicationContext(new ApplicationContext(status, null, null));
    assertEquals(" |  | Inserimento", texts(bar));
  }
}
