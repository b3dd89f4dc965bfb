/*
 * Tracks which of four editing modes an application is in, an optional transaction within that
 * mode, and a table of named properties, and notifies registered listeners of each change. A
 * transaction must return to TRANSACTION_NONE before another can start, and changing the mode
 * first resets the transaction to TRANSACTION_NONE. Static helpers map a mode to a color, an icon
 * and a localized label, and four shared instances are built, one for each mode. Property changes
 * produce events named after the key plus an Added, Changed or Removed suffix.
 */
package it.pellelor.gui.models;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;
import it.pellelor.resources.ResourceProvider;
import it.pellelor.util.Utilities;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Description: Gestione stato di un'applicazione
 * Stati previsti:
 * - NAVIGATION
 * - INSERT
 * - UPDATE
 * - SEARCH
 */
public class ApplicationStatus implements Observed {
  /**
   * Normally one of NAVIGATION, INSERT, UPDATE or SEARCH; setStatus accepts other values too,
   * which map to red, no icon and an empty label.
   */
  int status=NAVIGATION;

  // gestione transazionale
  int transaction=TRANSACTION_NONE;
  public static final int TRANSACTION_NONE=0;
  public static final int TRANSACTION_REFRESH=1;
  public static final int TRANSACTION_PRINT=2;
  public static final int TRANSACTION_HELP=3;
  public static final int TRANSACTION_NAVIGATION=4;
  public static final int TRANSACTION_INSERT=5;
  public static final int TRANSACTION_SEARCH=6;
  public static final int TRANSACTION_UPDATE=7;
  public static final int TRANSACTION_DELETE=8;
  public static final int TRANSACTION_COMMIT=9;
  public static final int TRANSACTION_ROLLBACK=10;

  // Sono disponibili anche delle proprietà esterne
  Hashtable properties=new Hashtable();

  // *** Stati del Modello ***
  public static final int NAVIGATION=0;
  public static final int INSERT=1;
  public static final int UPDATE=2;
  public static final int SEARCH=3;

  // Colori specifici dello stato
  public static final Color NAVIGATION_COLOR=SystemColor.control;
  public static final Color INSERT_COLOR=Color.white;
  public static final Color UPDATE_COLOR=Color.cyan;
  public static final Color SEARCH_COLOR=Color.yellow;

  // Icone specifiche dello stato
  public static final Icon NAVIGATION_ICON=null;
  public static final Icon INSERT_ICON=Utilities.getGifJpgResource("/it/pellelor/resources/images/insert.gif");
  public static final Icon UPDATE_ICON=Utilities.getGifJpgResource("/it/pellelor/resources/images/update.gif");
  public static final Icon SEARCH_ICON=Utilities.getGifJpgResource("/it/pellelor/resources/images/find.gif");

  // Stati predefiniti
  public static ApplicationStatus navigation=new ApplicationStatus(NAVIGATION);
  public static ApplicationStatus insert=new ApplicationStatus(INSERT);
  public static ApplicationStatus update=new ApplicationStatus(UPDATE);
  public static ApplicationStatus search=new ApplicationStatus(SEARCH);

  // Eventi
  public static final String EVENT_APPLICATION_STATUS_CHANGED="ApplicationStatusChanged";
  public static final String EVENT_TRANSACTION_STARTED="TransactionStarted";
  public static final String EVENT_TRANSACTION_COMPLETED="TransactionCompleted";
  public static final String ADDED_SUFFIX="Added";
  public static final String CHANGED_SUFFIX="Changed";
  public static final String REMOVED_SUFFIX="Removed";

  Vector observeListeners=new Vector();

  // default resource bundle
  static ResourceBundle res=ResourceProvider.resourceBundle;

  /**
   * Default: NAVIGATION
   */
  public ApplicationStatus() {
  }

  public ApplicationStatus(int status) {
    // Going through setStatus means any status other than NAVIGATION fires a change event, which
    // no listener can receive yet.
    setStatus(status);
  }

  /**
   * Il settaggio dello Status implica il reset della Transaction
   */
  public void setStatus(int newStatus) {
    // Setting the same status again does nothing: no event is fired and the current transaction is
    // kept.
    if (status!=newStatus) {
      int oldStatus=status;
      status=newStatus;
      //reset transaction
      setTransaction(TRANSACTION_NONE);
      fireObserve(new ObserveEvent(this, EVENT_APPLICATION_STATUS_CHANGED, new Integer(oldStatus), new Integer(newStatus)));
    }
  } /** setStatus */

  /**
   * Settaggio TRANSACTION. Default: TRANSACTION_NONE
   */
  public void setTransaction(int newTransaction) {
    // Direct moves between two active transactions are refused: going from INSERT (5) to COMMIT
    // (9) throws, while 5 to 0 and then 0 to 9 is allowed.
    if (transaction!=newTransaction && transaction!=TRANSACTION_NONE && newTransaction!=TRANSACTION_NONE)
      throw new RuntimeException("ApplicationStatus: transaction doesn't passed through IDLE."+
                                 " Actual transaction is "+getTransaction());
    if (transaction!=newTransaction) {
      int oldTransaction=transaction;
      transaction=newTransaction;
      // Leaving TRANSACTION_NONE fires TransactionStarted; because of the check above, the only
      // other change that reaches here is back to NONE, which fires TransactionCompleted with the
      // finished transaction as the old value.
      if (oldTransaction==TRANSACTION_NONE)
        fireObserve(new ObserveEvent(this, EVENT_TRANSACTION_STARTED, new Integer(oldTransaction), new Integer(newTransaction)));
      else
        fireObserve(new ObserveEvent(this, EVENT_TRANSACTION_COMPLETED, new Integer(oldTransaction), new Integer(newTransaction)));
    }
  } /** setTransaction */

  public int getTransaction() {
    return transaction;
  }

  /**
   * E' TRUE se viene settata una transazione.
   */
  public boolean isTransactionActive() {
    return transaction!=TRANSACTION_NONE;
  }

  /**
   * Setta una proprietà collegata all'applicazione.
   * E' sostanzialmente analoga a una Hashtable con i seguenti aggiustamenti:
   * - Trigger di EventProperties in stile PropertyChanged
   * - setProperty(key, null) rimuove la proprietà
   */
  public void setProperty(String key, Object value) {
    // Hashtable accepts no null values, so a null value removes the key instead; both calls return
    // the previous value, or null if the key was absent, and a null key throws
    // NullPointerException.
    Object oldValue=(value!=null ? properties.put(key, value) : properties.remove(key));
    // No event is fired when nothing changes: the same object, an equal value, or the removal of a
    // key that was absent.
    if (oldValue==value || (oldValue!=null && value!=null && oldValue.equals(value)))
      return;
    // For example, setProperty("user", x) on an absent key fires userAdded, a different value
    // later fires userChanged, and setProperty("user", null) fires userRemoved carrying the old
    // value.
    if (oldValue==null)
      fireObserve(new ObserveEvent(this, key+ADDED_SUFFIX, oldValue, value));
    else if (value==null)
      fireObserve(new ObserveEvent(this, key+REMOVED_SUFFIX, oldValue, value));
    else
      fireObserve(new ObserveEvent(this, key+CHANGED_SUFFIX, oldValue, value));
  } /** setProperty */

  /**
   * Ritorna il valore della proprietà. Null se inesistente.
   */
  public Object getProperty(String key) {
    return properties.get(key);
  }

  public int getStatus() {
    return status;
  }

  /**
   * Colore associato to Stato.
   */
  public static Color getColor(int status) {
    switch (status) {
      case NAVIGATION: return NAVIGATION_COLOR;
      case INSERT: return INSERT_COLOR;
      case UPDATE: return UPDATE_COLOR;
      case SEARCH: return SEARCH_COLOR;
    }
    // An unknown status, for example 9, gets red.
    return Color.red;
  }

  /**
   * Icona associata allo Stato.
   */
  public Icon getIcon() {
    return getIcon(getStatus());
  }

  /**
   * Icona associata allo Stato.
   */
  public static Icon getIcon(int status) {
    switch (status) {
      case INSERT: return INSERT_ICON;
      case UPDATE: return UPDATE_ICON;
      case SEARCH: return SEARCH_ICON;
      // NAVIGATION and unknown statuses have no icon.
      default: return null;
    }
  }

  /**
   * Colore associato to Stato corrente.
   */
  public Color getColor() {
    return getColor(getStatus());
  }

  /** Override Object toString
   */
  public String toString() {
    // Labels come from the shared resource bundle by key; an unknown status gives an empty string.
    switch (status) {
      case NAVIGATION:
        return res.getString("NAVIGAZIONE");
      case INSERT:
        return res.getString("INSERIMENTO");
      case UPDATE:
        return res.getString("MODIFICA");
      case SEARCH:
        return res.getString("RICERCA");
      default:
        return "";
    }
  } /** toString */

  public boolean equals(Object o) {
    // Only the status is compared, so two instances in the same mode are equal even if their
    // transactions, properties or listeners differ.
    return (o instanceof ApplicationStatus ? ((ApplicationStatus)o).getStatus()==status : false);
  } /** equals */

  public void addObserveListener(ObserveListener l) {
    if (!observeListeners.contains(l))
      observeListeners.add(l);
  }

  public void removeObserveListener(ObserveListener l) {
    observeListeners.remove(l);
  }

  /**
   * Rimuove tutti i Listeners attivi.
   */
  public void removeAllObserveListener() {
    observeListeners.removeAllElements();
  }

  void fireObserve(ObserveEvent e) {
    // Listeners run synchronously in the order they were added; an exception thrown by one stops
    // the rest from being called.
    for (int i=0;i<observeListeners.size();i++) {
      ((ObserveListener)observeListeners.get(i)).update(e);
    }
  } /** fireObserve */

  public boolean isNavigation() {
    return status==NAVIGATION;
  }

  public boolean isInsert() {
    return status==INSERT;
  }

  public boolean isSearch() {
    return status==SEARCH;
  }

  public boolean isUpdate() {
    return status==UPDATE;
  }

}
