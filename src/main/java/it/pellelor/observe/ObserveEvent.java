package it.pellelor.observe;

import java.util.EventObject;

/**
 * Evento notificato da un oggetto Observed: nome del cambiamento,
 * valore precedente e nuovo valore.
 */
public class ObserveEvent extends EventObject {

  String name;
  Object oldValue;
  Object newValue;

  public ObserveEvent(Object source, String name, Object oldValue, Object newValue) {
    super(source);
    this.name = name;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public String getName() {
    return name;
  }

  public Object getOldValue() {
    return oldValue;
  }

  public Object getNewValue() {
    return newValue;
  }

}
