/*
 * Holds an application's status, counter and message, and acts as one Observed source for all
 * three. The constructor subscribes a shared relay listener to each part that is not null, and
 * each event that a part raises is passed on to this context's own listeners in registration
 * order. The parts are fixed at construction.
 */
package it.pellelor.gui.models;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;

import java.util.Vector;

/**
 * Description: Contesto di un'applicazione
 * Raggruppa stato, contatore e messaggio (ciascuno puo' essere null)
 * e ne rilancia gli eventi ai propri osservatori.
 */
public class ApplicationContext implements Observed {
  ApplicationStatus applicationStatus;
  ApplicationCounter applicationCounter;
  ApplicationMessage applicationMessage;

  Vector observeListeners=new Vector();

  // rilancia gli eventi di stato, contatore e messaggio
  ObserveListener relay=new ObserveListener() {
    // Forwards the same event object, so listeners receive it with its original source.
    public void update(ObserveEvent e) {
      fireObserve(e);
    }
  };

  public ApplicationContext(ApplicationStatus status, ApplicationCounter counter, ApplicationMessage message) {
    applicationStatus=status;
    applicationCounter=counter;
    applicationMessage=message;
    if (status!=null)
      status.addObserveListener(relay);
    if (counter!=null)
      counter.addObserveListener(relay);
    if (message!=null)
      message.addObserveListener(relay);
  }

  public ApplicationStatus getApplicationStatus() {
    return applicationStatus;
  }

  public ApplicationCounter getApplicationCounter() {
    return applicationCounter;
  }

  public ApplicationMessage getApplicationMessage() {
    return applicationMessage;
  }

  public void addObserveListener(ObserveListener l) {
    // Adding the same listener again has no effect, so each listener is notified once per event.
    if (!observeListeners.contains(l))
      observeListeners.add(l);
  }

  public void removeObserveListener(ObserveListener l) {
    observeListeners.remove(l);
  }

  void fireObserve(ObserveEvent e) {
    for (int i=0;i<observeListeners.size();i++) {
      ((ObserveListener)observeListeners.get(i)).update(e);
    }
  } /** fireObserve */
}
