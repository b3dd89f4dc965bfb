package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.models.AbstractModelVector;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractListModel;
import javax.swing.JList;

/**
 * Associa una lista di valori (ad esempio <I>String</I> o <I>Integer</I> o
 * <I>AbstractModel</I>) ad un elemento di un <I>AbstractModel</I>. <p/> Esempio: <p/> <PRE>
 * public Main extends JFrame { Main() { initComponents();
 * myAbstractModelList.setAbstractModel(new MyAbstractModel());
 * myAbstractModelList.setAbstractModelIndexField(1); }; } </PRE>
 */
public class AbstractModelList
		extends JList
		implements AbstractModelEditableComponent, ObserveListener, KeyListener {

	protected ApplicationStatus applicationStatus;
	protected AbstractModel abstractModel;
	protected int abstractModelIndexField = -1;
	protected boolean editableSearch = true;
	protected boolean editableInsert = true;
	protected boolean editableUpdate = true;
	protected boolean error = false;
	protected boolean readOnly;
	protected String searchKey = "";
	protected long searchTime = 0;
	protected int timeKey = 800;
	protected boolean visibleOnNavigation = true;
	protected AbstractModel listContainer;
	protected ObserveListener listContainerListener;

	/**
	 * Costruttore.
	 */
	public AbstractModelList() {
		super();
		setFont(new Font("SansSerif", Font.BOLD, 12));
		setReadOnly(true);
		setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);

		addKeyListener(this);
	}

	/**
	 * Costruttore.
	 *
	 * @param _lstAbsModel definisce la lista di oggetti <I>AbstractModel</I> che
	 * saranno visualizzati in questo oggetto.
	 */
	public AbstractModelList(AbstractModel[] _lstAbsModel) {
		this();
		setModel(_lstAbsModel);
	}

	/**
	 * Costruttore.
	 *
	 * @param _absModelVector definisce la lista di oggetti <I>AbstractModel</I>
	 * che saranno visualizzati in questo oggetto.
	 */
	public AbstractModelList(AbstractModelVector _absModelVector) {
		this();
		setModel(_absModelVector);
	}

	/**
	 * Costruttore.
	 *
	 * @param _am <I>AbstractModel</I> padre dell'oggetto da visualizzare tramite
	 * questo oggetto.
	 * @param _index indice dell'oggetto da visualizzare tramite questo oggetto.
	 */
	public AbstractModelList(AbstractModel _am, int _index) {
		this();
		setAbstractModel(_am);
		setAbstractModelIndexField(_index);
	}

	/**
	 * Sets the abstractModel
	 *
	 * @param am The abstractModel to set
	 */
	@Override
	public void setAbstractModel(AbstractModel am) {
		// Reassigning the same model returns early, so this list is never registered twice as a
		// listener on one model.
		if (abstractModel == am) {
			return;
		}

		// The old model loses this listener before the new one gains it, so events from a replaced
		// model no longer reload this list.
		if (abstractModel != null) {
			abstractModel.removeObserveListener(this);
		}
		abstractModel = am;
		if (abstractModel != null) {
			abstractModel.addObserveListener(this);
		}

		// Reloads only when a model is set and the index is zero or more; otherwise the current
		// rows stay.
		syncViewToModel();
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
	 * @param index abstractModelIndexField da impostare
	 */
	@Override
	public void setAbstractModelIndexField(int index) {
		if (abstractModelIndexField == index) {
			return;
		}

		abstractModelIndexField = index;

		syncViewToModel();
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

	/**
	 * Sets the abstractModelVector.
	 *
	 * @param lstAbsModel abstractModelVector
	 */
	public void setModel(AbstractModel[] lstAbsModel) {
		// A null array is passed on as null, which the vector overload shows as an empty list.
		setModel(lstAbsModel == null ? null : new AbstractModelVector(lstAbsModel.getClass(), "", lstAbsModel));
	}

	/**
	 * Sets the abstractModelVector.
	 *
	 * @param _absModelVector abstractModelVector
	 */
	public void setModel(AbstractModelVector _absModelVector) {
		setListData(_absModelVector == null ? new AbstractModel[0] : _absModelVector.toArray());
	}

	/**
	 * Binds the rows to a container model; the listener on any previous container is removed first
	 * so it stops reloading this list.
	 */
	public void setModel(final AbstractModel container) {
		if (listContainer != null) {
			listContainer.removeObserveListener(listContainerListener);
		}
		listContainer = container;
		setListData(container == null ? new AbstractModel[0] : container.toArray());
		if (container == null) {
			return;
		}
		container.addObserveListener(listContainerListener = new ObserveListener() {
			@Override
			public void update(ObserveEvent e) {
				// Only events whose name starts with the container's name reload the rows.
				if (e.getName().startsWith(container.getName())) {
					setListData(container == null ? new AbstractModel[0] : container.toArray());
				}
			}
		});
	}

	private void syncViewToModel() {
		if ((abstractModel != null) && (abstractModelIndexField >= 0)) {
			// The attribute at the index must hold an AbstractModelVector or be null; a null value
			// shows an empty list, any other type fails the cast.
			setModel((AbstractModelVector) abstractModel.getObject(abstractModelIndexField));
		}
	}

	/**
	 * Sets the applicationStatus. Un oggetto <I>AbstractModelList</I> cambia la
	 * propria modalità di visualizzazione(visualizzabile/non visualizzabile,
	 * abilitato/disabilitato) in relazione al proprio stato.
	 *
	 * @param status stato di questo oggetto.
	 */
	@Override
	public void setApplicationStatus(ApplicationStatus status) {
		// The listener moves only when the status object changes, so setting the same status twice
		// never registers twice.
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
	 * Sets the editableSearch.
	 *
	 * @param editable editableSearch
	 */
	@Override
	public void setEditableSearch(boolean editable) {
		editableSearch = editable;
	}

	/**
	 * Returns the editableSearch.
	 *
	 * @return boolean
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
	}

	/**
	 * Returns the editableInsert.
	 *
	 * @return boolean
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
	}

	/**
	 * Returns the editableUpdate.
	 *
	 * @return boolean
	 */
	@Override
	public boolean isEditableUpdate() {
		return editableUpdate;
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
	 * @param c backgroundColor
	 */
	@Override
	public void setBackgroundColor(Color c) {
		setBackground(c);
	}

	/**
	 * Imposta il messaggio di errore. In particolare se quest'oggetto contiene
	 * dati errati viene visualizzato con 'sfondo' di colore <I>red</I>.
	 *
	 * @param b true se si e' verificato un errore nei dati, false altrimenti.
	 */
	@Override
	public void setError(boolean b) {
		error = b;

		if (error) {
			setBackgroundColor(Color.red);

		} else {
			// Clearing the error recomputes the background from the current read-only state
			// instead of a fixed color.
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
	 * Sincronizza questo oggetto con il modello di partenza, e in risposta a
	 * cambiamenti nel modello, in relazione al perfezionarsi di un evento.
	 *
	 * @param e The event that characterizes the change.
	 */
	@Override
	public void update(ObserveEvent e) {
		// In NAVIGATION the list is read-only and hidden unless visibleOnNavigation is true; in
		// every other status it is shown.
		if (e.getSource() == applicationStatus) {
			setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);

			setVisible((applicationStatus.getStatus() != ApplicationStatus.NAVIGATION) || visibleOnNavigation);

		} else if (e.getSource() instanceof AbstractModel) {
			// Any event from an AbstractModel source reloads the rows, whatever its name.
			syncViewToModel();
		}
	}

	/**
	 * Imposta se l'oggetto e' <I>ReadOnly</I> oppure no.
	 *
	 * @param readOnly true se deve essere <I>ReadOnly</I>, false altrimenti.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		// A request to become editable is turned into read-only when the current INSERT, SEARCH or
		// UPDATE status disallows editing.
		if (!readOnly
				&& (applicationStatus != null)
				&& (applicationStatus.getStatus() != ApplicationStatus.NAVIGATION)
				&& (((applicationStatus.getStatus() == ApplicationStatus.INSERT) && !isEditableInsert())
						|| ((applicationStatus.getStatus() == ApplicationStatus.SEARCH) && !isEditableSearch())
						|| ((applicationStatus.getStatus() == ApplicationStatus.UPDATE) && !isEditableUpdate()))) {
			readOnly = true;
		}

		this.readOnly = readOnly;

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
		return readOnly;
	}

	/**
	 * Sets the visibleOnNavigation.
	 *
	 * @param _visible boolean
	 */
	public void setVisibleOnNavigation(boolean _visible) {
		visibleOnNavigation = _visible;
	}

	/**
	 * Returns the visibleOnNavigation.
	 *
	 * @return boolean
	 */
	public boolean isVisibleOnNavigation() {
		return visibleOnNavigation;
	}

	/**
	 * Invoked when a key has been typed. See the class description for {@link
	 * KeyEvent} for a definition of a key typed event.
	 *
	 * @param e keyTyped
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		char ch = e.getKeyChar();
		if (!Character.isLetterOrDigit(ch)) {
			return;
		}

		// Type-ahead: a key more than 800 ms after the previous one starts a new prefix, e.g. "m"
		// then "a" within 800 ms searches "ma", after a pause only "a".
		if (searchTime + timeKey < System.currentTimeMillis()) {
			searchKey = "";
		}
		searchTime = System.currentTimeMillis();
		// Lower-cased because elements are compared by their lower-cased toString.
		searchKey += Character.toLowerCase(ch);

		int posKey = getKeyPosition(searchKey);
		if (posKey != -1) {
			setSelectedIndex(posKey);
			ensureIndexIsVisible(posKey);
		}
	}

	/**
	 * Invoked when a key has been pressed. See the class description for {@link
	 * KeyEvent} for a definition of a key pressed event.
	 *
	 * @param e keyPressed
	 */
	@Override
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Invoked when a key has been released. See the class description for {@link
	 * KeyEvent} for a definition of a key released event.
	 *
	 * @param e keyReleased
	 */
	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Returns the first row whose lower-cased toString starts with the typed prefix, or -1 when
	 * none matches or the key is null.
	 */
	private int getKeyPosition(String key) {
		int pos = -1;
		if (key == null) {
			return pos;
		}
		for (int k = 0; k < getModel().getSize(); k++) {
			String currEl = ((AbstractListModel) getModel()).getElementAt(k).toString().toLowerCase();
			if (currEl.startsWith(searchKey)) {
				pos = k;
				break;
			}
		}
		return pos;
	}
}
