/*
 * A model with one String attribute, "application", read and written through getApplication and
 * setApplication using the APPLICATION index.
 */
package it.pellelor.models;

/**
 * Richiesta di un'applicazione: il testo (HTML) dell'applicazione.
 */
public class AbstractModelRequest extends AbstractModel {

  /**
   * Index of the "application" attribute, used by the typed getter and setter; this class itself
   * assigns it no value.
   */
  public static int APPLICATION;

  /**
   * Built once when the class loads, before any instance exists.
   */
  public static final Attribute[] attributes =
      buildAttributes(
      AbstractModelRequest.class,
      new Attribute[] {
      new Attribute("application",String.class,false)});

  public AbstractModelRequest() {
  }

  public String getApplication() {
    return getString(APPLICATION);
  }

  public void setApplication(String application) {
    setString(APPLICATION,application);
  }

}
