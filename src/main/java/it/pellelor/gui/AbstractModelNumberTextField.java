package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.NumberDocument;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.util.Diagnostic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Associa un valore di tipo numerico ad un elemento di un <I>AbstractModel</I>.
 * <p/> Se l'elemento a cui <I>AbstractModelNumberTextField</I> e' associato e' di
 * tipo <I>Integer</I> viene associato come modello ad
 * <I>AbstractModelNumberTextField</I> un <I>NumberDocument</I>. <p/> E' possibile
 * avere lookup su <I>AbstractModelNumberTextField</I> tramite il metodo
 * <I>setLookup( ... )</I> e <I>setLookupIndexField( ... )</I>.
 *
 * Esempio: <p/>
 *
 * <PRE>
 * public Main extends JFrame {
 *
 *     Main() {
 *         initComponents();
 *
 *         myAbstractModelNumberTextField.setAbstractModel( new MyAbstractModel() );
 *         myAbstractModelNumberTextField.setAbstractModelIndexField( 1 );
 *         myAbstractModelNumberTextField.setLookup( true );
 *         myAbstractModelNumberTextField.setLookupIndexField( 0 );
 *     };
 *
 * }
 * </PRE>
 */
public class AbstractModelNumberTextField extends JTextField implements AbstractModelEditableComponent, ObserveListener {

	protected AbstractModel abstractModel;
	protected int abstractModelIndexField = -1;

	protected ApplicationStatus applicationStatus;
	protected boolean editableSearch = true;
	protected boolean editableInsert = true;
	protected boolean editableUpdate = true;

	protected boolean lookup = false; // se lookup intende leggere/scrivere da/su questa etichetta il to string del child oggetto abstractModel.getObject(...)
	protected int lookupIndexField = -1;

	protected boolean error = false;
	DecimalFormat df = new DecimalFormat();
	/**
	 * Guards between the two sync directions: each stays true while one direction runs so the
	 * other does not echo the change back.
	 */
	boolean synchronizingModelToView = false;
	boolean synchronizingViewToModel = false;
	/**
	 * The first argument is 10, the digit count of Integer.MAX_VALUE (2147483647); the second is
	 * 0.
	 */
	protected NumberDocument numberDocument = new NumberDocument((new Integer(Integer.MAX_VALUE)).toString().length(), 0);

	/**
	 * Importa in un elemento di un <I>AbstractModel</I> le modifiche effettuate sul
	 * contenuto del <I>JTextField</I>. Se questo <I>JTextField</I> e' un lookup
	 * allora e' il <I>toStringIndexField</I> (o il <I>lookupIndexField</I>) del
	 * child del <I>abstractModelIndexField</I> del parent a subire la modifica.
	 */
	private void viewToModel() {

		// Text set by syncModelToView must not be written back to the model, or every model update
		// would loop.
		if (synchronizingModelToView) {
			return;
		}

		setError(false);

		if ((abstractModel == null) || (abstractModelIndexField < 0)) {
			return;
		}

		// Set before deferring and cleared in the finally block, so model events arriving before
		// the write runs do not overwrite the text being typed.
		synchronizingViewToModel = true;
		// Deferred because this runs inside a document notification; writing the model there can
		// lead back to setText, and Swing forbids mutating a document during its own notification.
		SwingUtilities.invokeLater(
				(new Runnable() {

					@Override
					public void run() {
						try {
							if (isLookup()) {
								AbstractModel child = abstractModel.getObject(abstractModelIndexField);

								// An empty field with no child leaves the attribute null instead
								// of creating an empty child.
								if (getText().trim().equals("") && (child == null)) {
									synchronizingViewToModel = false;
									return;
								}

								if (child == null) {
									try {
										// A missing child is created from the attribute's declared
										// type; if that fails the error is logged and nothing is
										// written.
										child = (AbstractModel) abstractModel.getAttributes()[abstractModelIndexField].getType().newInstance();
									} catch (Exception ex) {
										Diagnostic.printStackTrace(ex);
										return;
									}
								}

								// Writes into the child's lookupIndexField, or into its toString
								// field when lookupIndexField is negative.
								child.setString((lookupIndexField < 0) ? child.getToStringIndexField() : lookupIndexField, getText());

								abstractModel.setObject(abstractModelIndexField, child);

							} else {

								if (abstractModel != null) {
									if (getDocument() instanceof NumberDocument) {
										String currentView = getText();
										String modelView = (((NumberDocument) getDocument()).viewOf((Number) abstractModel.getValue(abstractModelIndexField)));
										// Writes only when the text differs from the model value
										// as the document would show it, so reformatting alone
										// never changes the model.
										if (!currentView.equals(modelView)) {
											// The setter follows the attribute type; anything
											// other than Long, Integer, Float or Double throws.
											if (abstractModel.getAttributes()[abstractModelIndexField].getType().equals(Long.class)) {
												abstractModel.setLong(abstractModelIndexField, ((NumberDocument) getDocument()).getLong());
											} else if (abstractModel.getAttributes()[abstractModelIndexField].getType().equals(Integer.class)) {
												abstractModel.setInt(abstractModelIndexField, ((NumberDocument) getDocument()).getInteger());
											} else if (abstractModel.getAttributes()[abstractModelIndexField].getType().equals(Float.class)) {
												abstractModel.setFloat(abstractModelIndexField, ((NumberDocument) getDocument()).getFloat());
											} else if (abstractModel.getAttributes()[abstractModelIndexField].getType().equals(Double.class)) {
												abstractModel.setDouble(abstractModelIndexField, ((NumberDocument) getDocument()).getDouble());
											} else {
												throw new RuntimeException("AbstractModelNumberTextField.viewToModel: not numeric attribute.");
											}
										}
									} else if (getDocument() instanceof PlainDocument) { // in caso di queryByExample
										// A PlainDocument is installed only in query-by-example,
										// where the text is stored as a string.
										abstractModel.setString(abstractModelIndexField, getText());
									} else {
										throw new RuntimeException("AbstractModelNumberTextField.viewToModel: document unknown.");
									}
								}
							}
						} finally {
							synchronizingViewToModel = false;
						}
					}
				})
		);
	}

	private DocumentListener documentListener = new DocumentListener() {

		/**
		 * Gives notification that there was an insert into the document. The range given
		 * by the DocumentEvent bounds the freshly inserted region.
		 *
		 * @param e the document event
		 */
		@Override
		public void insertUpdate(DocumentEvent e) {
			viewToModel();
		}

		/**
		 * Gives notification that a portion of the document has been removed. The range
		 * is given in terms of what the view last saw (that is, before updating sticky
		 * positions).
		 *
		 * @param e the document event
		 */
		@Override
		public void removeUpdate(DocumentEvent e) {
			viewToModel();
		}

		/**
		 * Gives notification that an attribute or set of attributes changed.
		 *
		 * @param e the document event
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {
			viewToModel();
		}
	};

	/**
	 * Costruttore.
	 */
	public AbstractModelNumberTextField() {
		super();

		setDocument(numberDocument);
		setMargin(new Insets(0, 2, 0, 0));
		setFont(new Font("SansSerif", Font.BOLD, 12));
		setReadOnly(true);
		setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);

		addFocusListener(
				new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						// Formats on focus loss only while the NumberDocument is installed, not
						// the query-by-example PlainDocument.
						if (getDocument() == numberDocument) {
							numberDocument.format();
						}
					}
				}
		);
	}

	/**
	 * Sets the abstractModel
	 *
	 * @param am The abstractModel to set
	 */
	@Override
	public void setAbstractModel(AbstractModel am) {
		if (abstractModel == am) {
			return;
		}

		// Listener add and remove use the same condition as setAbstractModelIndexField, so
		// registrations stay paired.
		if ((abstractModel != null) && (abstractModelIndexField >= 0)) {
			abstractModel.removeObserveListener(this);
		}

		abstractModel = am;

		if ((abstractModel != null) && (abstractModelIndexField >= 0)) {
			abstractModel.addObserveListener(this);
		}

		syncModelToView();
	}

	/**
	 * Returns the abstractModel
	 *
	 * @return AbstractModel
	 */
	@Override
	public AbstractModel getAbstractModel() {
		return abstractModel;
	}

	/**
	 * Sets the abstractModelIndexField.
	 *
	 * @param index abstractModelIndexField
	 */
	@Override
	public void setAbstractModelIndexField(int index) {
		if (abstractModelIndexField == index) {
			return;
		}

		if ((abstractModel != null) && (abstractModelIndexField >= 0)) {
			abstractModel.removeObserveListener(this);
		}

		abstractModelIndexField = index;

		if ((abstractModel != null) && (abstractModelIndexField >= 0)) {
			abstractModel.addObserveListener(this);
		}

		syncModelToView();
	}

	/**
	 * Returns the abstractModelIndexField.
	 *
	 * @return abstractModelIndexField
	 */
	@Override
	public int getAbstractModelIndexField() {
		return abstractModelIndexField;
	}

	private void syncModelToView() {
		if ((abstractModel == null) || (abstractModelIndexField < 0)) {
			return;
		}

		// While a view-to-model write is pending, model events must not replace the text the user
		// is typing.
		if (synchronizingViewToModel) {
			return;
		}

		synchronizingModelToView = true;
		// The caret is restored afterwards only if it still fits, e.g. caret 5 with new text of
		// length 3 is left where setText put it.
		int caretPos = getCaretPosition();
		if (isLookup()) {
			AbstractModel child = (abstractModel != null) ? abstractModel.getObject(abstractModelIndexField) : null;
			if (child == null) {
				setText("");
			} else if (!abstractModel.isQueryByExample()) {
				((NumberDocument) getDocument()).setNumber((Number) child.getValue(
						(lookupIndexField < 0)
								? child.getToStringIndexField()
								: lookupIndexField
				)
				);
			} else {
				// In query-by-example the child's value is shown as free text and must be a
				// String.
				setText((String) child.getValue((lookupIndexField < 0) ? child.getToStringIndexField() : lookupIndexField));
			}

		} else if (
				(getDocument() instanceof NumberDocument)
						&& (abstractModel != null)
						&& (abstractModel.getValue(abstractModelIndexField) != null)
						&& !abstractModel.isQueryByExample()
		) {
			((NumberDocument) getDocument()).setNumber((Number) abstractModel.getValue(abstractModelIndexField));

		} else {
			// Used for null values, query-by-example or a non-numeric document: shows toString, or
			// empty for null.
			setText((abstractModel != null) && (abstractModel.getValue(abstractModelIndexField) != null) ? abstractModel.getValue(abstractModelIndexField).toString() : "");
		}

		if ((caretPos >= 0) && (caretPos <= getDocument().getLength()) && (getCaretPosition() != caretPos)) {
			setCaretPosition(caretPos);
		}
		synchronizingModelToView = false;
	}

	/**
	 * Sets the applicationStatus. Un oggetto <I>AbstractModelNumberTextField</I>
	 * cambia la propria modalità di visualizzazione(visualizzabile/non
	 * visualizzabile, abilitato/disabilitato) in relazione al proprio stato.
	 *
	 * @param status stato di questo oggetto.
	 */
	@Override
	public void setApplicationStatus(ApplicationStatus status) {
		if ((applicationStatus != null) && (applicationStatus != status)) {
			applicationStatus.removeObserveListener(this);
		}
		if ((status != null) && (applicationStatus != status)) {
			status.addObserveListener(this);
		}
		applicationStatus = status;
	}

	/**
	 * Returns the applicationStatus.
	 *
	 * @return ApplicationStatus
	 */
	@Override
	public ApplicationStatus getApplicationStatus() {
		return applicationStatus;
	}

	/**
	 * Returns the backgroundColor.
	 *
	 * @return backgroundColor
	 */
	@Override
	public Color getBackgroundColor() {
		return getBackground();
	}

	/**
	 * Sets the backgroundColor.
	 *
	 * @param c backgroundColor.
	 */
	@Override
	public void setBackgroundColor(Color c) {
		setBackground(c);
	}

	/**
	 * Sets the editableSearch.
	 *
	 * @param editable editableSearch
	 */
	@Override
	public void setEditableSearch(boolean editable) {
		editableSearch = editable;

		// A change applies at once only when the current status is the one this flag governs.
		if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.SEARCH) {
			setReadOnly(!editable);
			setBackgroundColor(isReadOnly() ? ApplicationStatus.NAVIGATION_COLOR : applicationStatus.getColor());
		}
	}

	/**
	 * Returns the editableSearch.
	 *
	 * @return editableSearch
	 */
	@Override
	public boolean isEditableSearch() {
		return editableSearch;
	}

	/**
	 * Sets the editableInsert.
	 *
	 * @param editable editableInsert
	 */
	@Override
	public void setEditableInsert(boolean editable) {
		editableInsert = editable;

		if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.INSERT) {
			setReadOnly(!editable);
			setBackgroundColor(isReadOnly() ? ApplicationStatus.NAVIGATION_COLOR : applicationStatus.getColor());
		}
	}

	/**
	 * Returns the editableInsert.
	 *
	 * @return editableInsert
	 */
	@Override
	public boolean isEditableInsert() {
		return editableInsert;
	}

	/**
	 * Sets the editableUpdate.
	 *
	 * @param editable editableUpdate
	 */
	@Override
	public void setEditableUpdate(boolean editable) {
		editableUpdate = editable;

		if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.UPDATE) {
			setReadOnly(!editable);
			setBackgroundColor(isReadOnly() ? ApplicationStatus.NAVIGATION_COLOR : applicationStatus.getColor());
		}
	}

	/**
	 * Returns the editableUpdate.
	 *
	 * @return editableUpdate
	 */
	@Override
	public boolean isEditableUpdate() {
		return editableUpdate;
	}

	/**
	 * Sets the lookup.
	 *
	 * @param b lookup
	 */
	public void setLookup(boolean b) {
		lookup = b;
	}

	/**
	 * Returns the lookup.
	 *
	 * @return lookup
	 */
	public boolean isLookup() {
		return lookup;
	}

	/**
	 * Sets the lookupIndexField.
	 *
	 * @param lif lookupIndexField
	 */
	public void setLookupIndexField(int lif) {
		lookupIndexField = lif;
	}

	/**
	 * Returns the lookupIndexField.
	 *
	 * @return lookupIndexField
	 */
	public int getLookupIndexField() {
		return lookupIndexField;
	}

	//----------- proxy method from NumberDocument

	public void setIntegerDigits(int id) {
		((NumberDocument) getDocument()).setIntegerDigits(id);
	}

	public int getIntegerDigits() {
		return ((NumberDocument) getDocument()).getIntegerDigits();
	}

	public void setFractionDigits(int fd) {
		((NumberDocument) getDocument()).setFractionDigits(fd);
	}

	public int getFractionDigits() {
		return ((NumberDocument) getDocument()).getFractionDigits();
	}

	public void setIntegerZeroFilled(boolean b) {
		((NumberDocument) getDocument()).setIntegerZeroFilled(b);
	}

	public boolean isIntegerZeroFilled() {
		return ((NumberDocument) getDocument()).isIntegerZeroFilled();
	}

	public void setFractionZeroFilled(boolean b) {
		((NumberDocument) getDocument()).setFractionZeroFilled(b);
	}

	public boolean isFractionZeroFilled() {
		return ((NumberDocument) getDocument()).isFractionZeroFilled();
	}

	public void setCurrencyDecimalPoint(boolean b) {
		((NumberDocument) getDocument()).setCurrencyDecimalPoint(b);
	}

	public boolean isCurrencyDecimalPoint() {
		return ((NumberDocument) getDocument()).isCurrencyDecimalPoint();
	}

	public void setMinimum(long number) {
		((NumberDocument) getDocument()).setMinimum(number);
	}

	public void setMinimum(double number) {
		((NumberDocument) getDocument()).setMinimum(number);
	}

	public Number getMinimum() {
		return ((NumberDocument) getDocument()).getMinimum();
	}

	public void setMaximum(long number) {
		((NumberDocument) getDocument()).setMaximum(number);
	}

	public void setMaximum(double number) {
		((NumberDocument) getDocument()).setMaximum(number);
	}

	public Number getMaximum() {
		return ((NumberDocument) getDocument()).getMaximum();
	}

	/**
	 * Imposta se l'oggetto e' <I>ReadOnly</I> oppure no.
	 *
	 * @param rdOnly true se deve essere <I>ReadOnly</I>, false altrimenti.
	 */
	@Override
	public void setReadOnly(boolean rdOnly) {
		// A request to become editable is turned into read-only when the current status disallows
		// editing.
		if (	!rdOnly &&
				applicationStatus != null &&
				applicationStatus.getStatus() != ApplicationStatus.NAVIGATION &&
				(
						(applicationStatus.getStatus() == ApplicationStatus.INSERT && !isEditableInsert()) ||
								(applicationStatus.getStatus() == ApplicationStatus.SEARCH && !isEditableSearch()) ||
								(applicationStatus.getStatus() == ApplicationStatus.UPDATE && !isEditableUpdate())
				)
				) {
			rdOnly = true;
		}

		// Read-only state is kept only in the editable flag; isReadOnly is its negation.
		setEditable(!rdOnly);

		if (applicationStatus != null) {
			setBackgroundColor(isReadOnly() ? ApplicationStatus.NAVIGATION_COLOR : applicationStatus.getColor());

		} else {
			setBackgroundColor(isReadOnly() ? SystemColor.control : Color.white);
		}
	}

	/**
	 * Returns the readOnly.
	 *
	 * @return boolean
	 */
	@Override
	public boolean isReadOnly() {
		return !isEditable();
	}

	/**
	 * Sincronizza questo oggetto con il modello di partenza, e in risposta a
	 * cambiamenti nel modello, in relazione al perfezionarsi di un evento.
	 *
	 * @param e evento
	 */
	@Override
	public void update(ObserveEvent e) {
		// Reacts only to events from the bound model whose name starts with its class name or with
		// the bound attribute's name.
		if (	(e.getSource() == abstractModel) &&
				(e.getName().startsWith(abstractModel.getClassName()) ||
						e.getName().startsWith(abstractModel.getAttribute(abstractModelIndexField).getName()) )
				) {
			syncModelToView();

		} else if (	isLookup() && (abstractModel != null) &&
				(e.getSource() == abstractModel.getObject(abstractModelIndexField)) &&
				(e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getClassName()) ||
						e.getName().startsWith(abstractModel.getObject(abstractModelIndexField)
								.getAttribute(
										(lookupIndexField < 0)
												? abstractModel.getObject(abstractModelIndexField).getToStringIndexField()
												: lookupIndexField
								).getName()
						)
				)
				) {
			syncModelToView();

		} else if (e.getSource() == applicationStatus) {
			setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
			
			// The document swap is deferred so it runs after the status change has been handled.
			SwingUtilities.invokeLater(
					(new Runnable() {
						@Override
						public void run() {
							// in queryByExample il testo viene gestito come testo libero
							if( abstractModel != null && abstractModel.isQueryByExample() ) {
								// super.getText keeps the locale decimal separator instead of the
								// '.' this class returns.
								String s = AbstractModelNumberTextField.super.getText();
								setDocument(new PlainDocument());
								// The flag keeps the copied text from being written back to the
								// model as an edit.
								synchronizingModelToView = true;
								setText(s);
								synchronizingModelToView = false;
							} else {
								if( abstractModel != null && abstractModelIndexField >= 0 && !isLookup() ) {
									// The number is loaded while the NumberDocument is still
									// detached, so the field shows the model value once it is
									// reinstalled.
									numberDocument.setNumber((Number)abstractModel.getValue(abstractModelIndexField));
								}							
								setDocument(numberDocument);
								// il campo lookup mostra il valore del figlio
								if( isLookup() ) syncModelToView();
							}
						}
					})
			);

		}
	}

	@Override
	public void setDocument(Document document) {
		// Only the current document drives viewToModel; the previous one, if any, loses the
		// listener.
		if (getDocument() != null) {
			getDocument().removeDocumentListener(documentListener);
		}
		document.addDocumentListener(documentListener);

		super.setDocument(document);
	}

	/**
	 * Imposta il messaggio di errore. In particolare se quest'oggetto contiene dati
	 * errati viene visualizzato con 'sfondo' di colore <I>red</I>.
	 *
	 * @param b true se si e' verificato un errore nei dati, false altrimenti.
	 */
	@Override
	public void setError(boolean b) {
		error = b;

		if (error) {
			// Clearing the error restores the background through setReadOnly.
			setBackgroundColor(Color.red);

		} else {
			setReadOnly(isReadOnly());
		}
	}

	/**
	 * Controlla se e' stato assegnato un messaggio di errore.
	 *
	 * @return true se e' stato assegnato un messaggio di errore, false altrimenti.
	 */
	@Override
	public boolean isError() {
		return error;
	}

	/**
	 * Returns the text contained in this <code>TextComponent</code>, with the
	 * locale decimal separator replaced by '.'.
	 *
	 * @return String
	 */
	@Override
	public String getText() {
		// The locale decimal separator becomes '.', e.g. "3,5" under a comma-separator locale is
		// returned as "3.5".
		return super.getText().replace(df.getDecimalFormatSymbols().getDecimalSeparator(), '.');
	}

	/**
	 * Returns the text contained in this <code>TextComponent</code>.
	 *
	 * @return String
	 */
	public String getOriginalText() {
		return super.getText();
	}
}
