/*
 * Holds a message text and a severity level, and notifies registered listeners each time either
 * one is set; getColor turns the severity into a display color.
 */
package it.pellelor.gui.models;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.Vector;

/**
 * Stato di una messagio da visualizzare su Barra.
 */
public class ApplicationMessage implements Observed {
  protected String message;
  protected int severity;

  // Severità dei Messaggi
  public static final int IDLE=0;
  public static final int INFO=1;
  public static final int WARNING=2;
  public static final int ERROR=3;

  public static final Color IDLE_COLOR=SystemColor.control;
  public static final Color INFO_COLOR=Color.green;
  public static final Color WARNING_COLOR=Color.yellow;
  public static final Color ERROR_COLOR=Color.red;

  private Vector observeListeners=new Vector();

  /**
   * Default messaggio IDLE.
   */
  public ApplicationMessage() {
    // This fires a MessageChanged event, but no listener can be registered yet, and the message
    // text stays null.
    setSeverity(IDLE);
  }
  
  /**
   * Imposta messaggio.
   */
  public void setMessage(String message) {
    // Severity is reset to IDLE, so a plain message set after an ERROR one loses the red color.
    setMessage(message, IDLE);
  }
  
  /**
   * Imposta messaggio.
   */
  public void setMessage(String message, int severity) {
    this.message=message;
    this.severity=severity;
    // The event carries no old state; its new value is this object itself, from which listeners
    // can read both the text and the severity.
    fireObserve(new ObserveEvent(this, "MessageChanged", null, this));
  }
  
  /**
   * Ritorna messaggio.
   */
  public String getMessage() {
    return message;
  }
  
  /**
   * Imposta severità del messaggio.
   */
  public void setSeverity(int newSeverity) {
    severity=newSeverity;
    fireObserve(new ObserveEvent(this, "MessageChanged", null, this));
  }
  
  /**
   * Ritorna severità del messaggio.
   */
  public int getSeverity() {
    return severity;
  }

  public Color getColor() {
    // Any severity outside INFO, WARNING and ERROR, for example 7, falls through to IDLE_COLOR.
    switch (severity) {
      case INFO: return INFO_COLOR;
      case WARNING: return WARNING_COLOR;
      case ERROR: return ERROR_COLOR;
      default: return IDLE_COLOR;
    }
  }

  /**
   * Modello Observer.
   */
  public void addObserveListener(ObserveListener l) {
    // Listeners equal to one already added are skipped, so a listener added twice is called once
    // per event.
    if (!observeListeners.contains(l))
      observeListeners.add(l);
  } /** addObserveListener */

  public void removeObserveListener(ObserveListener l) {
    observeListeners.remove(l);
  }

  public void removeAllObserveListener() {
    observeListeners.removeAllElements();
  }

  void fireObserve(ObserveEvent e) {
    // Listeners are called synchronously, in the order they were added.
    for (int i=0;i<observeListeners.size();i++) {
      ((ObserveListener)observeListeners.get(i)).update(e);
    }
  } /** fireObserve */

}
