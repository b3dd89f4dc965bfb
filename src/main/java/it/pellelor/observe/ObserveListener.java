package it.pellelor.observe;

/**
 * Osservatore di un oggetto Observed.
 */
public interface ObserveListener {

  public void update(ObserveEvent e);

}
