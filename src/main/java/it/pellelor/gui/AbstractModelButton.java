package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is an AbstractModelComponent based on JButton. It is used to connect the pressed
 * state of the button to a boolean field of an AbstractModel. The button is enabled or disabled
 * according to the application status.<br/><br/>
 * <b>The abstract model, the index field, the application status can be set in whatever order.
 * For example in the gui editor you can set this component as follow:</b>
 * <ul>
 * <li>set the component <b>application status</b> to the value <code>applicationStatusVariable</code>;</li>
 * <li>set the component <b>abstract model</b> to the value <code>abstractModelVariable</code>;</li>
 * <li>set the component <b>index field</b> to the value <code>ClassIndexField</code>.</li>
 * </ul>
 * In the code we have something like:
 * <pre>
 * <code>
 * abstractModelButton.setApplicationStatus(applicationStatusVariable);
 * abstractModelButton.setAbstractModel(abstractModelVariable);
 * abstractModelButton.setAbstractModelIndexField(ClassIndexField);
 * </code>
 * </pre>
 * but we can have this too:
 * <pre>
 * <code>
 * abstractModelButton.setAbstractModelIndexField(ClassIndexField);
 * abstractModelButton.setApplicationStatus(applicationStatusVariable);
 * abstractModelButton.setAbstractModel(abstractModelVariable);
 * </code>
 * </pre>
 * <br/>
 * @todo imposta il bold ed il colore di sfondo del componente in base alla proprieta' obbligatoria dell'attributo. <br/>
 * Set the Bold property of the text in the component in base to property require of Attribute.
 */
public class AbstractModelButton extends JButton implements
  ObserveListener,
  ChangeListener,
  AbstractModelEditableComponent {
  /** contiene la classe della quale la classe attuale deve rappresentare un campo. */
  protected AbstractModel abstractModel;
  /** indica quale campo nella classe si deve connettere con il compoente attuale */
  protected int abstractModelIndexField = -1;
  /** Mantiene lo stato dell'applicazione ( ApplicationStatus.INSERT...). Il componente si
   * registra come observer per mezzo della funzione
   * <code>applicationStatus.addObserveListener(this);</code>.
   */
  protected ApplicationStatus applicationStatus;

  /** indica se il componente è abilitato in ricerca */
  protected boolean editableSearch = false;
  /** indica se il componente è abilitato in inserimento */
  protected boolean editableInsert = false;
  /** indica se il componente è abilitato in aggiornamento */
  protected boolean editableUpdate = false;
  /** indica se è possibile modificare il componente quando ci si trova in navigazione */
  protected boolean editableNavigation = true;

  /**
   * The button registers itself as its own ChangeListener, so stateChanged runs on every
   * ButtonModel change (press, release, arm, rollover, enable), not only on clicks. By default it
   * is enabled only in navigation: editableNavigation starts true and the other three flags start
   * false.
   */
  public AbstractModelButton() {
    addChangeListener(this);
  }///:~


  /**
   *
   * @param am AbstractModel
   */
  public void setAbstractModel(AbstractModel am) {
    // No observer is registered on the model and nothing is read from it. The button only writes
    // to the field, so the model and index may be set in any order.
    abstractModel = am;
  }///:~

  /**
   *
   * @return AbstractModel
   */
  public AbstractModel getAbstractModel() {
    return (abstractModel);
  }///:~


  /**
   * No range check is made. Any negative index, including the default -1, disables writes in
   * stateChanged.
   */
  public void setAbstractModelIndexField(int index) {
    abstractModelIndexField = index;
  }///:~

  /**
   *
   * @return int
   */
  public int getAbstractModelIndexField() {
    return (abstractModelIndexField);
  }///:~

  /**
   * Imposta l'oggetto che mantiene lo stato dell'applicazione e registra il componente
   * come suo observer.
   * @param status ApplicationStatus
   */
  public void setApplicationStatus(ApplicationStatus status) {
    /* cancella la classe dalla lista degli observers associati all'oggetto */
    if ((applicationStatus != null) && (applicationStatus != status))
      applicationStatus.removeObserveListener(this);

    /* aggiunge la classe alla lista degli observers associati all'oggetto */
    if ((status != null) && (applicationStatus != status))
      status.addObserveListener(this);

    // The assignment comes after the remove and add steps, because both of them compare against
    // the previous status. Setting the same status twice therefore neither unregisters nor
    // registers it a second time.
    applicationStatus = status;

    /* allinea l'abilitazione allo stato corrente */
    if (applicationStatus != null)
      update((ObserveEvent)null);
  }///:~

  /**
   *
   * @return ApplicationStatus
   */
  public ApplicationStatus getApplicationStatus() {
    return (applicationStatus);
  }///:~


  /**
   * Setta l'attributo editableSearch, che rappresenta la possibilita' che il campo sia
   * editabile in ricerca. Se il componente è editabile solo in ricerca bisogna chiamare
   * la funzione setEditableSearch(true) e se applicationStatus != null tutte le funzioni
   * della classe funzioneranno correttamente, perche nel metodo dei listerner verrà utilizzato
   * l'oggetto applicationStatus per capire quando si trova la finestra principale.
   * @param editable boolean
   * @return void
   */
  public void setEditableSearch(boolean editable) {
    // This takes effect at once only when the current status is search. Otherwise the flag is
    // stored and applied at the next update call.
    editableSearch = editable;

    /* se esiste applicationStatus ed è attiva la funzionalita' di ricerca,
     * imposta readOnly a editable */
    if (applicationStatus != null && applicationStatus.isSearch())
      setReadOnly(!editable);
  }///:~

  /**
   * Restituisce l'attributo editableSearch
   * @return boolean
   */
  public boolean isEditableSearch() {
    return (editableSearch);
  }///:~


  /**
   * Setta l'attributo editableInsert, che rappresenta la possibilita' che il campo sia
   * editabile in inserimento. Se il componente è editabile solo in inserimento bisogna chiamare
   * la funzione setEditableInsert(true) e se applicationStatus != null tutte le funzioni
   * della classe funzioneranno correttamente, perche nel metodo dei listerner verrà utilizzato
   * l'oggetto applicationStatus per capire quando si trova la finestra principale.
   * @param editable boolean
   * @return void
   */
  public void setEditableInsert(boolean editable) {
    editableInsert = editable;

    /* se esiste applicationStatus ed è attiva la funzionalita' di inserimento,
     * imposta readOnly a editable */
    if (applicationStatus != null && applicationStatus.isInsert())
      setReadOnly(!editable);
  }///:~

  /**
   * Restituisce l'attributo editableInsert
   * @return boolean
   */
  public boolean isEditableInsert() {
    return (editableInsert);
  }///:~


  /**
   * Setta l'attributo editableUpdate, che rappresenta la possibilita' che il campo sia
   * editabile in aggiornamento. Se il componente è editabile solo in aggiornamento bisogna chiamare
   * la funzione setEditableUpdate(true) e se applicationStatus != null tutte le funzioni
   * della classe funzioneranno correttamente, perche nel metodo dei listerner verrà utilizzato
   * l'oggetto applicationStatus per capire quando si trova la finestra principale.
   * @param editable boolean
   * @return void
   */
  public void setEditableUpdate(boolean editable) {
    editableUpdate = editable;

    /* se esiste applicationStatus ed è attiva la funzionalita' di aggiornamento,
     * imposta readOnly a editable */
    if (applicationStatus != null && applicationStatus.isUpdate())
      setReadOnly(!editable);
  }///:~

  /**
   * Restituisce l'attributo editableUpdate
   * @return boolean
   */
  public boolean isEditableUpdate() {
    return (editableUpdate);
  }///:~


  /**
   * Setta l'attributo editableNavigation, che rappresenta la possibilita' che il campo sia
   * editabile in navigazione. Se il componente è editabile solo in navigazione bisogna chiamare
   * la funzione setEditableNavigation(true) e se applicationStatus != null tutte le funzioni
   * della classe funzioneranno correttamente, perche nel metodo dei listerner verrà utilizzato
   * l'oggetto applicationStatus per capire quando si trova la finestra principale.
   * @param editable boolean
   * @return void
   */
  public void setEditableNavigation(boolean editable) {
    editableNavigation = editable;

    // Same rule as the other editable setters: the enable state changes now only if the
    // application is in navigation.
    if (applicationStatus != null && applicationStatus.isNavigation())
      setReadOnly(!editable);
  }///:~

  /**
   * Restituisce l'attributo editableNavigation
   * @return boolean
   */
  public boolean isEditableNavigation() {
    return (editableNavigation);
  }///:~



  ///////////////////////////////////
  //                               //
  //Metodi implementati da interfacce
  //                               //
  ///////////////////////////////////
  /**
   * Setta lo stato del componente: se readOnly è true il pulsante viene disabilitato
   * in modo che l'utente non possa modificare il valore presente.
   * @param rdOnly indica se il campo è modificabile o no.
   */
  public void setReadOnly(boolean rdOnly) {
    // Read-only is the same thing as disabled here. Because isReadOnly reads isEnabled back, any
    // direct setEnabled call also changes the read-only answer.
    setEnabled(!rdOnly);
  }//:~

  /**
   * Restituisce se il componente è o no editabile
   * @return boolean
   */
  public boolean isReadOnly() {
    return (!isEnabled());
  }///:~


  /**
   * Il pulsante non gestisce lo stato di errore: non fa nulla.
   */
  public void setError(boolean value) {
  }
//:~


  /**
   * Restituisce se il componente è nello stato di errore.
   * @return boolean
   */
  public boolean isError() {
    // Always false, since setError ignores its argument.
    return (false);
  }///:~


  /**
   * Imposta il colore di background del componente al colore passato come input
   * @param c
   */
  public void setBackgroundColor(Color c) {
    setBackground(c);
  }//:~


  /**
   * Restituisce il colore di background del compoente.
   * @return Color
   */
  public java.awt.Color getBackgroundColor() {
    return (getBackground());
  }///:~


  /**
   * Richiamato dagli oggetti observable presso i quali il componente si è registrato
   * con addObserveListener; aggiorna l'abilitazione in base allo stato dell'applicazione.
   * @param e ObserveEvent
   */
  public void update(ObserveEvent e) {

    // The event argument is never read, so setApplicationStatus may pass null. The statuses are
    // checked in the order insert, search, update, navigation, and the first match wins. If none
    // matches, the enable state stays as it was.
    if (applicationStatus.isInsert())
      setReadOnly(!editableInsert);
    else if (applicationStatus.isSearch())
      setReadOnly(!editableSearch);
    else if (applicationStatus.isUpdate())
      setReadOnly(!editableUpdate);
    else if (applicationStatus.isNavigation())
      setReadOnly(!editableNavigation);
  }

  ///////////////////////////////////
  //                               //
  //Metodi dell'interfaccia ChangeListner
  //                               //
  ///////////////////////////////////
  /**
   * Invoked when the target of the listener has changed its state.
   * @param e a ChangeEvent object
   */
  public void stateChanged(ChangeEvent e) {
    // The value written is the ButtonModel pressed flag. It is true only while the mouse is held
    // down, and each rollover or arm change writes the current value again. Nothing is written
    // until both a model and a non-negative index are set.
    if (abstractModel != null && abstractModelIndexField >= 0)
      abstractModel.setBoolean(abstractModelIndexField,
                               new Boolean(getModel().isPressed()));
  }

}///:~
