/*
 * Checks the six items of TransactionPopupMenu, how a click changes the bound ApplicationStatus
 * and is passed to observe listeners, and how the items are enabled by status. JUnit builds a new
 * instance for each test, so each test starts with a fresh menu, status and names list.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TransactionPopupMenuTest {
  List names = new ArrayList();
  TransactionPopupMenu menu = new TransactionPopupMenu();
  ApplicationStatus status = new ApplicationStatus();

  @Test
  public void insertSetsStatusAndFiresInsertPressed() {
    menu.setApplicationStatus(status);
    menu.addObserveListener(e -> names.add(e.getName()));
    String[] labels = { "Inserisce", "Ricerca", "Modifica", "Cancella", "Aggiorna", "Stampa" };
    for (int i = 0; i < labels.length; i++)
      assertEquals(labels[i], menu.getItem(i).getText());
    // With a status bound and automatic change on, INSERT switches the status to INSERT and fires
    // insertPressed.
    menu.getItem(TransactionPopupMenu.INSERT).doClick();
    assertEquals(ApplicationStatus.INSERT, status.getStatus());
    assertEquals(Arrays.asList("insertPressed"), names);
    // fuori da NAVIGATION le voci sono spente
    assertFalse(menu.getItem(TransactionPopupMenu.SEARCH).isEnabled());
    status.setStatus(ApplicationStatus.NAVIGATION);
    assertTrue(menu.getItem(TransactionPopupMenu.SEARCH).isEnabled());
  }

  @Test
  public void withoutStatusOrAutoChangeTheEventIsOnlyPassedOn() {
    menu.addObserveListener(e -> names.add(e.getName()));
    // No status is bound yet, so the click only fires deletePressed.
    menu.getItem(TransactionPopupMenu.DELETE).doClick();
    menu.setApplicationStatus(status);
    menu.setAutoChangeStatus(false);
    menu.setEnableable(TransactionPopupMenu.PRINT, false);
    menu.getItem(TransactionPopupMenu.UPDATE).doClick();
    // With automatic change off, the status stays NAVIGATION although updatePressed fired.
    assertEquals(ApplicationStatus.NAVIGATION, status.getStatus());
    assertEquals(Arrays.asList("deletePressed", "updatePressed"), names);
    // Leaving NAVIGATION and coming back enables the items again, yet PRINT stays off after
    // setEnableable(false).
    status.setStatus(ApplicationStatus.SEARCH);
    status.setStatus(ApplicationStatus.NAVIGATION);
    assertFalse(menu.getItem(TransactionPopupMenu.PRINT).isEnabled());
  }
}
