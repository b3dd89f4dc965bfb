/*
 * Checks the events ApplicationStatus sends to observe listeners for status changes, transactions
 * and named properties. Each event is recorded as "name:old>new" so that whole sequences can be
 * compared at once.
 */
package it.pellelor.gui.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import it.pellelor.observe.ObserveEvent;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ApplicationStatusTest {
  /**
   * JUnit builds a new instance for each test, so each test starts with an empty list.
   */
  List events = new ArrayList();

  /**
   * Adds a listener that records each event's name, old value and new value, and returns the same
   * status for chaining.
   */
  ApplicationStatus observed(ApplicationStatus status) {
    status.addObserveListener((ObserveEvent e) -> events.add(e.getName() + ":" + e.getOldValue() + ">" + e.getNewValue()));
    return status;
  }

  @Test
  public void statusAndTransactions() {
    final ApplicationStatus status = observed(new ApplicationStatus());
    status.setStatus(ApplicationStatus.INSERT);
    assertEquals("Inserimento", status.toString());
    assertEquals(Color.white, status.getColor());
    status.setTransaction(ApplicationStatus.TRANSACTION_INSERT);
    // una transazione non ne segue un'altra senza passare da NONE
    assertThrows(RuntimeException.class, () -> status.setTransaction(ApplicationStatus.TRANSACTION_SEARCH));
    status.setTransaction(ApplicationStatus.TRANSACTION_NONE);
    status.setTransaction(ApplicationStatus.TRANSACTION_SEARCH);
    assertEquals(Arrays.asList("ApplicationStatusChanged:0>1", "TransactionStarted:0>5",
        "TransactionCompleted:5>0", "TransactionStarted:0>6"), events);
  }

  @Test
  public void statusChangeEndsTransactionAndPropertiesFireOnlyOnChange() {
    ApplicationStatus status = new ApplicationStatus();
    // The transaction starts before the listener is added, so its start is not recorded.
    status.setTransaction(ApplicationStatus.TRANSACTION_UPDATE);
    observed(status).setStatus(ApplicationStatus.UPDATE);
    // Setting the same status again fires nothing: the list holds a single
    // ApplicationStatusChanged.
    status.setStatus(ApplicationStatus.UPDATE);
    // The change to UPDATE ended the transaction, firing TransactionCompleted before
    // ApplicationStatusChanged.
    assertFalse(status.isTransactionActive());
    status.setProperty("utente", "a");
    // Repeating "a" fires nothing; the first value fires Added, a new value Changed, and null
    // Removed.
    status.setProperty("utente", "a");
    status.setProperty("utente", "b");
    status.setProperty("utente", null);
    assertEquals(Arrays.asList("TransactionCompleted:7>0", "ApplicationStatusChanged:0>2",
        "utenteAdded:null>a", "utenteChanged:a>b", "utenteRemoved:b>null"), events);
  }
}
