package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

/**
 * Label whose background shows a color stored as an int field of the model; a click opens a color
 * dialog to change it.
 */
public class AbstractModelColorChooser extends JLabel
                               implements AbstractModelComponent, ObserveListener {

  /**
   *  contiene la classe della quale la classe attuale deve rappresentare un campo.
   */
  protected AbstractModel  abstractModel;
  /**
   * indica quale campo nella classe si deve connettere con il compoente attuale
   */
  protected int            abstractModelIndexField = -1;
  /**
   * indica se il componente è editabile
   */
  protected boolean        readOnly;
  /**
   * indica se nell'input del compoente ci sono stati errori
   */
  protected boolean        error;

  /**
   * Mantiene lo stato dell'applicazione. Il componente si registra come observer
   * per mezzo della funzione <code>applicationStatus.addObserveListener(this);</code>.
   */
  protected ApplicationStatus applicationStatus;


  /**
   * selettore di colore del componente
   */
  protected JColorChooser colChooser;

  /**
   * JLabel is not opaque by default and would not paint its background, which is the whole display
   * of the value.
   */
  public AbstractModelColorChooser() {

    /* abilita il colore di background del compoente */
    setOpaque(true);
    // Initial border uses NAVIGATION_COLOR; update replaces it with the current status color on
    // each status event.
    setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED ,
                                              ApplicationStatus.NAVIGATION_COLOR,
                                              Color.white,
                                              new Color(148,145,140),
                                              new Color(103,101,98)));

    colChooser = new JColorChooser();

    /* al click apre la scelta del colore */
    addMouseListener(new MouseAdapter() {

      // Clicks are gated on the application status, not on readOnly; in navigation nothing
      // happens.
      public void mouseClicked(MouseEvent e) {
        //se lo stato dell'applicazione è diverso da navigazione fa scegliere il colore
        // e lo salva nell'abstractmodel
        if(applicationStatus.getStatus() != ApplicationStatus.NAVIGATION)
            viewToModel();
      }
    });
  }///:~



  /**
   * Same-instance check avoids registering twice; the removal condition mirrors the add condition
   * so listeners stay paired.
   */
  public void setAbstractModel(AbstractModel am) {

	//se il compoente è gia stato assegnato all'abstractModel esata
	if(abstractModel == am)return;

    /* togli l'observer di questa classe dal modello precedente */
    if(abstractModel != null && abstractModelIndexField >= 0)abstractModel.removeObserveListener(this);

    abstractModel = am;

    if( abstractModel != null &&  abstractModelIndexField >=0){
	  abstractModel.addObserveListener(this);
	  syncModelToView();
	}
  }//:~

  /**
   * Restitusce la classe contenuta nel componente.
   * @return AbstractModel
   */
  public AbstractModel getAbstractModel(){
    return (abstractModel);
  }///:~

  /**
   * Setta il campo all'interno dell'abstractModel che sara rappresentato dagli oggetti di questa
   * gui class.
   * @param index int
   * @return void
   */
  public void setAbstractModelIndexField(int index){

	//se il compoente è gia stato assegnato all'abstractModelIndexField
	if(abstractModelIndexField == index)return;

	/* togli l'observer di questa classe dal modello */
    if(abstractModel != null && abstractModelIndexField >= 0)abstractModel.removeObserveListener(this);

    // Observer is moved from the old index to the new one; a negative index leaves it
    // unregistered.
    abstractModelIndexField = index;

	  if( abstractModel != null &&  abstractModelIndexField >=0){
	    abstractModel.addObserveListener(this);
	    syncModelToView();
	}
  }///:~


  /**
   * Restituisce il campo all'interno dell'abstract model che sarà rappresentato dagli oggetti di
   * questa gui class.
   * @return int
   */
  public int getAbstractModelIndexField(){
    return(abstractModelIndexField);
  }///:~


  /**
   * Imposta il valore del compoente uguale al valore dell'oggetto
   * presente nell'abstractModel all' indice abstractModelIndexField
   * @return void
   */
  private void syncModelToView(){

	// A null field value shows NAVIGATION_COLOR instead of a color.
	if(abstractModel != null && abstractModelIndexField != -1){

	  if(abstractModel.getInt(abstractModelIndexField) != null)
		  setBackground(new Color(abstractModel.getInt(abstractModelIndexField).intValue()));
		else
		  setBackground(ApplicationStatus.NAVIGATION_COLOR);
	}
  }///:~

  /**
   * Imposta il valore dell'oggetto presente all'interno dell'abstractModel con il colore
   * scelto dall'utente
   * @return void
   */
  private void viewToModel() {

	if(abstractModel != null && abstractModelIndexField != -1){

	  // White is the dialog's starting color when the field holds null.
	  Color selectedColor = Color.white;

	  if(abstractModel.getInt(abstractModelIndexField) != null)
		selectedColor = new Color(abstractModel.getInt(abstractModelIndexField).intValue());

	  /* cerca il Frame che contiene il componente */
	  Component c = getParent();
	  // Climbs to the enclosing Frame to own the dialog; if there is none, c ends as null.
	  while(c != null && !(c instanceof Frame)) {
		  c = c.getParent();
	  }
	  // Modal call; returns null when the user cancels.
	  Color ret = JColorChooser.showDialog(c, "Color Chooser", selectedColor);

	  // On cancel the model and background are left unchanged.
	  if(ret != null){
		// getRGB includes alpha in the high byte, e.g. Color.red gives 0xFFFF0000; new Color(int)
		// reads back only the low 24 bits, so the color returns opaque.
		abstractModel.setInt(abstractModelIndexField, new Integer(ret.getRGB()));
		setBackground(ret);
	  }
	}
  }///:~

  /**
   * Imposta l'oggetto che mantiene lo stato dell'applicazione e registra il componente
   * come suo observer.
   * @param status ApplicationStatus
   */
  public void setApplicationStatus(ApplicationStatus status){

	  /* cancella la classe dalla lista degli observers associati all'oggetto */
	  if( (applicationStatus != null) && (applicationStatus != status) )
		  applicationStatus.removeObserveListener(this);

	  /* aggiunge la classe alla lista degli observers associati all'oggetto */
	  if( (status != null) && (applicationStatus != status) )
		  status.addObserveListener(this);

	  // Unlike the other components, readOnly and border are not refreshed here; they change only
	  // at the next status event.
	  applicationStatus = status;

  }///:~

  /**
   * Restituisce il riferimento all'oggetto che mantiene lo stato dell'applicazione.
   * @return ApplicationStatus
   */
  public ApplicationStatus getApplicationStatus(){
	  return(applicationStatus);
  }///:~

  /**
   * Imposta l'attributo readOnly del componente e ne aggiorna l'abilitazione.
   * @param rdOnly indica se il campo è modificabile o no.
   */
  public void setReadOnly(boolean rdOnly){
    this.readOnly = rdOnly;

    setEnabled(!readOnly);
  }//:~

  /**
   * Restituisce se il componente è o no editabile
   * @return boolean
   */
  public boolean isReadOnly(){
    return(readOnly);
  }///:~

  /**
   * @param c Color
   * @return void
   */
  public void setBackgroundColor(Color c) {
	  setBackground(c);
  }///:~

  /**
   * @param _error boolean
   * @return void
   */
  public void setError(boolean _error) {
	  error = _error;
  }///:~

  /**
   * @return Color
   */
  public Color getBackgroundColor() {
    return (null);
  }///:~

 /**
   * Restituisce se il componente è nello stato di errore.
   * @return boolean
   */
  public boolean isError(){
	return(error);
  }///:~

  /**
   * Richiamato dagli oggetti observable presso i quali il componente si è registrato
   * con addObserveListener.
   * @param e ObserveEvent
   */
  public void update(ObserveEvent e) {

	//se ha ricevuto l'evento dall'abstractModel
	if(e.getSource() == abstractModel &&
    (e.getName().startsWith(abstractModel.getClassName()) ||
     e.getName().startsWith(abstractModel.getAttribute(abstractModelIndexField).getName())))
	  syncModelToView();

	/* altrimenti, se l'evento arriva dall'applicationStatus, aggiorna
	 * readOnly e bordo */
	else{

	  // Model events with unrelated names fall here too and are ignored by this check.
	  if(e.getSource() == applicationStatus){

		// Read-only exactly in navigation; there are no per-status editable flags in this
		// component.
		setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);

	    //setta il border del componente con il colore del border della applicazione
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED ,
		                                          applicationStatus.getColor(),
		                                          Color.white,
		                                          new Color(148,145,140),
		                                          new Color(103,101,98)));

	  }
	}
  }///:~
}///:~
