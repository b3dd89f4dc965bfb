package it.pellelor.observe;

/**
 * Oggetto osservabile: notifica i cambiamenti ai propri ObserveListener.
 */
public interface Observed {

  public void addObserveListener(ObserveListener l);

  public void removeObserveListener(ObserveListener l);

}
