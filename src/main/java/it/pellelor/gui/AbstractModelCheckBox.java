package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.models.Attribute;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Check box bound two ways to a boolean field. It observes the model to refresh its state and
 * writes the state back when the user acts. By default it is editable in search, insert and update
 * and read-only in navigation.
 */
public class AbstractModelCheckBox extends ThreeStateCheckBox implements
  ObserveListener, AbstractModelEditableComponent {

  /** contiene la classe della quale la classe attuale deve rappresentare un campo. */
  protected AbstractModel abstractModel;
  /** indica quale campo nella classe si deve connettere con il compoente attuale */
  protected int abstractModelIndexField = -1;
  /** Mantiene lo stato dell'applicazione ( ApplicationStatus.INSERT...). Il componente si
   * registra come observer per mezzo della funzione
   * <code>applicationStatus.addObserveListener(this);</code>.
   */
  protected ApplicationStatus applicationStatus;

  protected ApplicationStatus oldApplicationStatus;

  /** indica se il componente è abilitato in ricerca */
  protected boolean editableSearch = true;
  /** indica se il componente è abilitato in inserimento */
  protected boolean editableInsert = true;
  /** indica se il componente è abilitato in aggiornamento */
  protected boolean editableUpdate = true;
  /** indica se è possibile modificare il componente quando ci si trova in navigazione */
  protected boolean editableNavigation = false;

  /** indica se il componente è nello stato di error. */
  protected boolean error = false;

  /** indica se il compoente può essere 3 state solo nell'applicazione di ricerca. se false è
   * possibile settare il 3 stati in tutti gli stati dell'applicazione.
   */
  protected boolean enableThreeStateOnlyInSearch = true;

  /** indica se il text del componente deve essere visualizzato in grassetto se l'attributo
   * collegato al componente è obbligatorio (<code>isRequired()</code>).
   */
  protected boolean requiredBold = true;


  /**
   * Until an application status is set, the box stays read-only with three-state selection off.
   */
  public AbstractModelCheckBox() {
    super();

    /* imposta di default il checkbox readonly */
    setReadOnly(true);
    // This must come after setReadOnly(true), which with no status sets SystemColor.control.
    // Placed earlier, it would be overwritten.
    setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
    setThreeStateEnabled(false);

    // The viewToModel field is initialised before the constructor body runs, so it is never null
    // here.
    addActionListener(viewToModel);
  }///:~

  /**
   * Setta la classe che rappresenterà il modello del componente. Se l'indice del campo è
   * valido il componente si registra come observer e visualizza il valore del modello.
   * @param am AbstractModel
   * @return void
   */
  public void setAbstractModel(AbstractModel am) {

    /* modello già impostato, esci */
    if (abstractModel == am)
      return;

    /* togli l'observer di questa classe ad abstractModel */
    if (abstractModel != null && abstractModelIndexField >= 0)
      abstractModel.removeObserveListener(this);

    // The old listener is removed before the field changes. The remove condition mirrors the add
    // condition, so every registration is matched by exactly one removal.
    abstractModel = am;

    /* se abstractModel valido e abstractModelIndexField valido, allora
     * aggiungi l'observer di questa classe ad abstractModel e setta il valore
     * presente in abstractModel. */
    if (abstractModel != null && abstractModelIndexField >= 0) {
      abstractModel.addObserveListener(this);
      // Both preconditions of syncModelToView hold here.
      syncModelToView();
    }
    // setBold also runs when the model is null, in which case it resets the font to plain.
    setBold();
  }///:~

  /**
   * Restitusce la classe contenuta nel componente.
   * @return AbstractModel
   */
  public AbstractModel getAbstractModel() {
    return (abstractModel);
  }///:~

  /**
   * Setta il campo all'interno dell'abstractModel che sara rappresentato dagli oggetti di questa
   * gui class.
   * @param index int
   * @return void
   */
  public void setAbstractModelIndexField(int index) {

    /* indice già impostato, esci */
    if (abstractModelIndexField == index)
      return;

    /* togli l'observe da abstractModel */
    if (abstractModel != null && abstractModelIndexField >= 0)
      abstractModel.removeObserveListener(this);

    // Same pairing rule as setAbstractModel: unregister under the old index, then register under
    // the new one. Setting the same index again is a no-op.
    abstractModelIndexField = index;

    /* aggiungi l'observe a abstractModel */
    if (abstractModel != null && abstractModelIndexField >= 0) {
      abstractModel.addObserveListener(this);
      syncModelToView();
    }
  }///:~

  /**
   * Restituisce il campo all'interno dell'abstract model che sarà rappresentato dagli oggetti di
   * questa gui class.
   * @return int
   */
  public int getAbstractModelIndexField() {
    return (abstractModelIndexField);
  }///:~

  /**
   * Set il valore dell'oggetto che viene visualizzato nel componente al valore
   * presente nell'abstractModel al campo indicato da abstractModelIndexField.
   * @pre
   *   <ul>
   *    <li>gli attributi abstractModel e abstractModelIndexField sono validi. </li>
   *   </ul>
   * @return void
   */
  private void syncModelToView() {
    // The model and index are not checked here. Callers must ensure abstractModel is non-null and
    // the index is non-negative.
    setState(abstractModel.getBoolean(abstractModelIndexField));
  }///:~

  /**
   * Imposta l'oggetto che mantiene lo stato dell'applicazione, registra il componente
   * come suo observer e aggiorna readOnly e colore di sfondo.
   * @param status ApplicationStatus
   */
  public void setApplicationStatus(ApplicationStatus status) {
    /* cancella la classe dalla lista degli observers associati all'oggetto */
    if ((applicationStatus != null) && (applicationStatus != status))
      applicationStatus.removeObserveListener(this);

    /* aggiunge la classe alla lista degli observers associati all'oggetto */
    if ((status != null) && (applicationStatus != status))
      status.addObserveListener(this);

    /* aggiorna l'applicationStatus */
    applicationStatus = status;

    /* se applicationStatus è valido imposta readOnly e colore di sfondo
     * in base allo stato dell'applicazione. */
    if (applicationStatus != null) {

      // The statuses are checked in the order insert, update, search, navigation. If none matches,
      // readOnly is left alone, but the background below is still recomputed.
      if (applicationStatus.isInsert())
        setReadOnly(!editableInsert);

      else if (applicationStatus.isUpdate())
        setReadOnly(!editableUpdate);

      else if (applicationStatus.isSearch())
        setReadOnly(!editableSearch);

      else if (applicationStatus.isNavigation())
        setReadOnly(!editableNavigation);

      // The background is the status color when editable and NAVIGATION_COLOR when read-only. This
      // is repeated here so the color is also refreshed when no status branch ran.
      setBackgroundColor(isReadOnly() == false ? applicationStatus.getColor() :
                         ApplicationStatus.NAVIGATION_COLOR);
    }
  }///:~

  /**
   * Restituisce il riferimento all'oggetto che mantiene lo stato dell'applicazione.
   * @return ApplicationStatus
   */
  public ApplicationStatus getApplicationStatus() {
    return (applicationStatus);
  }///:~


  /**
   * Setta l'attributo editableSearch della classe, che rappresenta la possibilita' che
   * il campo sia editabile in ricerca. Se il componente è editabile solo in ricerca
   * bisogna chiamare la funzione setEditableSearch(true) e se applicationStatus != null
   * tutte le funzioni della classe funzioneranno correttamente, perche nel
   * metodo dei listerner verrà utilizzato l'oggetto applicationStatus per capire quando
   * si trova la finestra principale.
   *
   * @param editable boolean
   * @return void
   */
  public void setEditableSearch(boolean editable) {

    // This setter compares getStatus() with the SEARCH constant, where the other paths use
    // isSearch(). Both forms select the same status.
    editableSearch = editable;

    /* se esiste applicationStatus ed è attiva la funzionalita' di ricerca,
     * imposta readOnly a editable */
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.SEARCH) {
      setReadOnly(!editable);

      /* setta il background del componente in base allo stato dell'applicazione,
       * i ccolori sono settati nella classe ApplicationStatus. */
      setBackgroundColor(isReadOnly() == false ? applicationStatus.getColor() :
                         ApplicationStatus.NAVIGATION_COLOR);
    }
  }///:~

  /**
   * Restituisce l'attributo editableSearch della classe.
   * @return boolean
   */
  public boolean isEditableSearch() {
    return (editableSearch);
  }///:~


  /**
   * Setta l'attributo editableInsert della classe, che rappresenta la possibilita'
   * che il campo sia editabile in inserimento. Se il componente è editabile solo
   * in inserimento bisogna chiamare la funzione setEditableInsert(true) e se
   * applicationStatus != null tutte le funzioni della classe funzioneranno correttamente,
   * perche nel metodo dei listerner verrà utilizzato l'oggetto applicationStatus
   * per capire quando si trova la finestra principale.
   * @param editable boolean
   * @return void
   */
  public void setEditableInsert(boolean editable) {
    editableInsert = editable;

    /* se esiste applicationStatus ed è attiva la funzionalita' di inserimento,
     * imposta readOnly a editable */
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.INSERT) {
      setReadOnly(!editable);

      /* setta il background del componente in base allo stato dell'applicazione,
       * i ccolori sono settati nella classe ApplicationStatus. */
      setBackgroundColor(isReadOnly() == false ? applicationStatus.getColor() :
                         ApplicationStatus.NAVIGATION_COLOR);
    }
  }///:~

  /**
   * Restituisce l'attributo editableInsert della classe.
   * @return boolean
   */
  public boolean isEditableInsert() {
    return (editableInsert);
  }///:~


  /**
   * Setta l'attributo editableUpdate della classe, che rappresenta la possibilita' che
   * il campo sia editabile in aggiornamento. Se il componente è editabile solo in
   * aggiornamento bisogna chiamare la funzione setEditableUpdate(true) e se
   * applicationStatus != null tutte le funzioni della classe funzioneranno correttamente,
   * perche nel metodo dei listerner verrà utilizzato l'oggetto applicationStatus
   * per capire quando si trova la finestra principale.
   * @param editable boolean
   * @return void
   */
  public void setEditableUpdate(boolean editable) {
    editableUpdate = editable;

    /* se esiste applicationStatus ed è attiva la funzionalita' di aggiornamento,
     * imposta readOnly a editable */
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.UPDATE) {
      setReadOnly(!editable);

      /* setta il background del componente in base allo stato dell'applicazione,
       * i ccolori sono settati nella classe ApplicationStatus. */
      setBackgroundColor(isReadOnly() == false ? applicationStatus.getColor() :
                         ApplicationStatus.NAVIGATION_COLOR);
    }
  }///:~

  /**
   * Restituisce l'attributo editableUpdate della classe.
   * @return boolean
   */
  public boolean isEditableUpdate() {
    return (editableUpdate);
  }///:~


  /**
   * Setta l'attributo editableNavigation della classe, che rappresenta la possibilita' che
   * il campo sia editabile in navigazione. Se il componente è editabile solo in
   * navigazione bisogna chiamare la funzione setEditableNavigation(true) e se
   * applicationStatus != null tutte le funzioni della classe funzioneranno correttamente,
   * perche nel metodo dei listerner verrà utilizzato l'oggetto applicationStatus
   * per capire quando si trova la finestra principale.
   * @param editable boolean
   * @return void
   */
  public void setEditableNavigation(boolean editable) {
    editableNavigation = editable;

    /* se esiste applicationStatus ed è attiva la navigazione,
     * imposta readOnly a editable */
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.NAVIGATION) {
      setReadOnly(!editable);

      /* setta il background del componente in base allo stato dell'applicazione,
       * i ccolori sono settati nella classe ApplicationStatus. */
      setBackgroundColor(isReadOnly() == false ? applicationStatus.getColor() :
                         ApplicationStatus.NAVIGATION_COLOR);
    }

  }///:~

  /**
   * Restituisce l'attributo editableNavigation della classe.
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
   * Setta lo stato del componente, se readOnly è true lo rende non modificabile
   * in modo che l'utente non possa modificare il valore presente. Il valore viene
   * corretto in base agli attributi editable e allo stato dell'applicazione.
   * @param rdOnly indica se il campo è modificabile o no.
   */
  public void setReadOnly(boolean rdOnly) {
    /* controlla che lo stato sia diverso da Navigation e da editableInsert e aggiorna il
     * dato */
    if (rdOnly == false && applicationStatus != null &&
        applicationStatus.isNavigation() == false) {
      /* se l'applicazione si trova in insert e editableInsert = false allora
       * disabilito il campo */
      if ((applicationStatus.isInsert() && isEditableInsert() == false) ||
          (applicationStatus.isSearch() && isEditableSearch() == false) ||
          (applicationStatus.isUpdate() && isEditableUpdate() == false))
        rdOnly = true;
    }
    /* in navigazione il campo resta modificabile se editableNavigation è true */
    else if (rdOnly == true && applicationStatus != null &&
             applicationStatus.isNavigation() == true && isEditableNavigation() == true)
      rdOnly = false;

    /* esegui la funzionalita della classe padre. */
    super.setReadOnly(rdOnly);

    /* setta il background del componente in base allo stato dell'applicazione,
     * i ccolori sono settati nella classe ApplicationStatus. */
    if (applicationStatus != null)
      setBackgroundColor(isReadOnly() == false ? applicationStatus.getColor() :
                         ApplicationStatus.NAVIGATION_COLOR);
    else
      setBackgroundColor(isReadOnly() == false ? Color.white : SystemColor.control);
  }//:~

  /**
   * Richiamato dagli oggetti observable presso i quali il componente si è registrato
   * con addObserveListener.
   * @param e ObserveEvent
   */
  public void update(ObserveEvent e) {

    /* se ha ricevuto l'evento dall'abstractModel e il nome dell'evento inizia con il nome
     * della classe del modello oppure con il nome dell'attributo allora ricarica i dati. */
    if (e.getSource() == abstractModel &&
        (e.getName().startsWith(abstractModel.getClassName()) ||
         e.getName().
         startsWith(abstractModel.getAttribute(abstractModelIndexField).getName())))
      syncModelToView();

    /* altrimenti aggiorna il componente in base allo stato dell'applicazione */
    else {

      // This branch runs for events from the application status and also for model events whose
      // name matches neither the class name nor the attribute name. setReadOnly then adjusts the
      // request. For example, in UPDATE with editableUpdate false, a request for editable becomes
      // read-only. In NAVIGATION with editableNavigation true, a request for read-only becomes
      // editable.
      if (applicationStatus != null) {
        /* disabilita in navigazione */
        setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);

        /* abilita l'impostazione del 3 state solo durante la ricerca oppure a prescindere dallo
         * status dell'applicazione. Dipende se sotto l'opzione enableThreeStateOnlyInSearch = true
         * oppure false. */
        if (enableThreeStateOnlyInSearch == true)
          setThreeStateEnabled(applicationStatus.getStatus() == ApplicationStatus.SEARCH);
        else
          setThreeStateEnabled(true);
      }
      // setBold is queued on the event dispatch thread and runs after update returns, so it reads
      // the status as it is then. It is queued even when applicationStatus is null, in which case
      // it sets a plain font.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          setBold();
        }
      });
    }
  }

  /**
   * Setta la possibilta di abilitare il tasto Three State in qualsiasi stato dell'applicazione,
   * se vuole invece abilitarlo solo in ricerca eseguire la funzione
   * setEnableThreStateInAllApplicationState(false).
   * @param value boolean
   * @return void
   */
  public void setEnableThreStateInAllApplicationState(boolean value) {
    // The flag is stored inverted: true here means three-state is allowed in every status. The
    // change applies at the next status update.
    enableThreeStateOnlyInSearch = !value;
  }///:~


  /**
   * Veridica se il tasto Three State è abilitato in qualsiasi stato dell'applicazione
   * @return boolean
   */
  public boolean isEnabledThreeStateInAllApplicationState() {
    return (!enableThreeStateOnlyInSearch);
  }///:~


  /**
   * Questo metodo viene usato per segnalare all'utente-programmatore che nell'input del
   * compoente ci sono stati degli errori. Se l'input del compoente è errato viene settato
   * a rosso.
   * @param b boolean
   * @return void
   */
  public void setError(boolean b) {
    // Error mode paints the background red. Clearing it calls setReadOnly with the current value,
    // which recomputes the normal background. That call can also flip readOnly if the editable
    // flags for the current status disagree.
    error = b;
    if (error)
      setBackgroundColor(Color.red);
    else
      setReadOnly(isReadOnly());
  }///:~


  /**
   * Restituisce se il componente è nello stato di errore.
   * @return boolean
   */
  public boolean isError() {
    return (error);
  }///:~

  /**
   * Setta il valore dell'attributo bold, se è true allora il text componente
   * sarà visualizzato in grassetto se il suo attributo collegato è di tipo required
   * @param value boolean
   * @return void
   */
  public void setRequiredBold(boolean value) {
    requiredBold = value;
  }///:~

  /**
   * Restituisce il valore dell'attributo requiredBold
   * @return boolean
   */
  public boolean isRequiredBold() {
    return (requiredBold);
  }///:~

  /**
   * @todo cambiare la funzione per settare il font solo quando viene attivato l'applicationStatus.
   */
  public void setBold() {

    /* se non posso settare un grassetto esco */
    if (requiredBold == false)
      return;

    // Bold needs the model, a valid index and a status. Missing any of them gives plain text.
    if (abstractModel != null && abstractModelIndexField >= 0 &&
        applicationStatus != null) {

      // The result is 12-point SansSerif: bold only for a required attribute when the status is
      // neither search nor navigation, and plain in every other case.
      Attribute att = abstractModel.getAttribute(abstractModelIndexField);

      /* grassetto solo fuori da ricerca e navigazione */
      if (applicationStatus.getStatus() != ApplicationStatus.SEARCH &&
          applicationStatus.getStatus() != ApplicationStatus.NAVIGATION)
        setFont(new java.awt.Font("SansSerif",
                                  att.isRequired() == true ? Font.BOLD : Font.PLAIN, 12));

      else
        setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));

    } else
      setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
  }///:~

  ////////////////////////////////////////////////
  //                                            //
  //                 Listener
  //                                            //
  ////////////////////////////////////////////////
  private ActionListener viewToModel = new ActionListener() {
    // Runs on user action.
    public void actionPerformed(ActionEvent e) {

      // The error is cleared first so the red background gives way to the status color before the
      // value is stored.
      setError(false);

      // The box state is written to the model only when both the model and the index are set.
      if (abstractModel != null && abstractModelIndexField >= 0)
        abstractModel.setBoolean(abstractModelIndexField, getState());
    }
  };///:~

}///:~
