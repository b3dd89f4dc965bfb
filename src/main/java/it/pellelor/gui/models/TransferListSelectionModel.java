package it.pellelor.gui.models;

import it.pellelor.models.AbstractModel;
import it.pellelor.models.AbstractModelVector;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;

import java.util.Vector;

import javax.swing.DefaultListSelectionModel;

//=======================================================
/**
 * Gestore delle selezioni sulla tabella inerente alla trasferibilita fra due
 * liste
 */
public class TransferListSelectionModel extends DefaultListSelectionModel
		implements ObserveListener, Observed {

	/** modello con i dati della lista di partenza */
	protected AbstractModelVector modelFrom;

	/** modello con i dati della lista di destinazione */
	protected AbstractModelVector modelTo;

	/** stato dell'applicazione */
	protected ApplicationStatus applicationStatus;

	/** listeners */
	protected Vector observeListeners = new Vector();

	/** stringa che descrive l'evento di attivazione lista dati "FROM" */
	public static final String DATA_FROM_CHANGED = "DataFromChanged";

	/** stringa che descrive l'evento di attivazione lista dati "TO" */
	public static final String DATA_TO_CHANGED = "DataToChanged";

	/**
	 * allorche questo Model viene aggiornato dalle operazioni in corso la
	 * syncronyze non deve essere attiva
	 */
	protected boolean updatingModel = false;

	/**
	 * allorche stiamo aggiornando gli indici selezionati nella reinitializeSelection
	 * non dobbiamo far rientrare in synchronyze
	 */
	protected boolean updatingSelection = false;

	//-------------------------------------------------------

	/**
	 * seta il modello della tabella.
	 */
	public void setDataFrom(AbstractModelVector _absModelVector) {
		if (_absModelVector == null)
			throw new IllegalArgumentException(
					"ListSelectionPanelModel.setDataFrom: attempted to set a null model.");

		if (modelFrom != null)
			modelFrom.removeObserveListener(this);

		modelFrom = _absModelVector;

		fireObserve(new ObserveEvent(this, DATA_FROM_CHANGED, null, modelFrom));
	}
	//-----------------------------------------------------

	/**
	 * setta i dati relativi alla lista from attraverso un array di AbstractModel
	 * @param _lstAbsModel
	 */
	public void setDataFrom(AbstractModel[] _lstAbsModel) {
		if (_lstAbsModel == null || _lstAbsModel.length == 0)
			return;

		setDataFrom(new AbstractModelVector(_lstAbsModel.getClass(), "",
				_lstAbsModel));
	}
	//-----------------------------------------------------

	/**
	 * Setta il Modello con i Dati della lista di partenza
	 * @param abstractModel AbstractModel
	 * @param abstractModelIndexField int
	 */
	public void setDataFrom(AbstractModel abstractModel, int abstractModelIndexField) {
		if (abstractModel == null || abstractModelIndexField < 0)
			return;

		setDataFrom((AbstractModelVector) abstractModel.getObject(
				abstractModelIndexField));
	}
	//-------------------------------------------------------

	/**
	 * ritorna il Modello con i Dati
	 * @return ModelToVector
	 */
	public AbstractModelVector getDataFrom() {
		return modelFrom;
	}
	//-------------------------------------------------------

	/**
	 * setta il Modello relativo ai dati inerenti alla lista di destinazione
	 * @param abstractModel AbstractModel
	 * @param abstractModelIndexField int
	 */
	public void setDataTo(AbstractModel abstractModel, int abstractModelIndexField) {
		if (abstractModel == null || abstractModelIndexField < 0)
			return;

		if ((AbstractModelVector) abstractModel.getObject(abstractModelIndexField) == null)
			abstractModel.setArray(abstractModelIndexField, new AbstractModel[0]);

		abstractModel.addObserveListener(this);

		setDataTo((AbstractModelVector) abstractModel.getObject(
				abstractModelIndexField));
	}
	//-------------------------------------------------------

	/**
	 * setta il modello con i dati destinazione da una lista di AbstractModel
	 * @param _lstAbsModel
	 */
	public void setDataTo(AbstractModel[] _lstAbsModel) {
		if (_lstAbsModel == null || _lstAbsModel.length == 0)
			return;

		setDataTo(new AbstractModelVector(_lstAbsModel.getClass(), "",
				_lstAbsModel));
	}
	//-------------------------------------------------------

	/**
	 * setta un oggetto AbstractModelVector direttamente
	 * @param _absModelVector
	 */
	public void setDataTo(AbstractModelVector _absModelVector) {
		modelTo = _absModelVector;

		modelTo.addObserveListener(this);

		fireObserve(new ObserveEvent(this, DATA_TO_CHANGED, null, modelTo));
	}
	//-------------------------------------------------------

	/**
	 * ettiene il Modello con i Dati della lista di destinazione
	 * @return AbstractModelVector
	 */
	public AbstractModelVector getDataTo() {
		return modelTo;
	}
	//-------------------------------------------------------
	
	/**
	 * inserisce l'information lets about the status of the application
	 */
	public void setApplicationStatus(ApplicationStatus status) {

		if (applicationStatus != null && applicationStatus != status)
			applicationStatus.removeObserveListener(this);

		if (status != null && applicationStatus != status)
			status.addObserveListener(this);

		applicationStatus = status;
	}
	//-------------------------------------------------------------

	/**
	 * ettiene l'information about lo status attuale dell'appplicazione
	 */
	public ApplicationStatus getApplicationStatus() {
		return applicationStatus;
	}
	
	/**
	 * metodo di callback da ObserveListener
	 * @param e
	 */
	public void update(ObserveEvent e) {
		if (e.getSource() instanceof AbstractModel) {
			/**
			 * ogni qualvolta la lista To e' aggiornata aggiorna i dati
			 * sull'oggetto visuale selezionato
			 */
			reinitializeSelection();

			fireObserve(new ObserveEvent(this, DATA_TO_CHANGED, null, modelTo));
		}
	}
	//--------------------------------------------------------------------------

	/**
	 * metodi di Observed interface
	 */
	public void addObserveListener(ObserveListener l) {
		if (!observeListeners.contains(l))
			observeListeners.add(l);
	}
	//--------------------------------------------------------------------------

	/**
	 * metodi di Observed interface
	 */
	public void removeObserveListener(ObserveListener l) {
		observeListeners.remove(l);
	}
	//--------------------------------------------------------------------------

	/**
	 * Gets the selected indices.
	 */
	private int[] getSelectedIndexes() {

		int iMin = getMinSelectionIndex();
		int iMax = getMaxSelectionIndex();

		if ((iMin < 0) || (iMax < 0))
			return new int[0];

		int[] rvTmp = new int[1 + (iMax - iMin)];

		int n = 0;
		for (int i = iMin; i <= iMax; i++) {
			if (isSelectedIndex(i))
				rvTmp[n++] = i;
		}
		int[] rv = new int[n];

		System.arraycopy(rvTmp, 0, rv, 0, n);

		return rv;
	}

	//--------------------------------------------------------------------------

	/**
	 * inserisce un indice selectiondo
	 */
	public void setSelectedIndices(int[] indices) {
		/***
		 * Conto che ogni riga potrebbe corrispondere a un intervallo e non ad
		 * una singola cella; duqnue non ragiono per righe ma per intervalli di
		 * un unica riga
		 */
		for (int i = 0; i < indices.length; i++)
			addSelectionInterval(indices[i], indices[i]);
	}

	//--------------------------------------------------------------------------

	/**
	 * fa in modo di sincronizzare (posizionare in modo selectioni sugli indeci
	 * da synchronizzare)
	 */
	public void reinitializeSelection() {
		if (updatingModel)
			return;
		updatingSelection = true;
		clearSelection();

		/***
		 * Senza preoccuparsi se il numero di record sara' coincidente al
		 * minimo ci limitiamo a seleziaonare gli elementi presenti
		 */
		for (int j = 0; j < modelTo.size(); j++) {
			int selIdx = modelFrom.indexOf(modelTo.get(j));
			if (selIdx != -1)
				addSelectionInterval(selIdx, selIdx);
		}
		updatingSelection = false;
	}

	/**
	 * Sycronizza i dati fra i modelli
	 */
	public void sychronyzeSelection() {
		if (updatingSelection)
			return;
		updatingModel = true;
		int[] indxs = getSelectedIndexes();

		modelTo.removeAllElements();

		for (int i = 0; i < indxs.length; i++) {
			AbstractModel toInsObj = modelFrom.get(indxs[i]);

			if (!modelTo.contains(toInsObj))
				modelTo.add(toInsObj);
		}
		updatingModel = false;
	}


	/**
	 * metodi di Observed interface
	 */
	void fireObserve(ObserveEvent e) {
		for (int i = 0; i < observeListeners.size(); i++)
			((ObserveListener) observeListeners.get(i)).update(e);
	}
	//--------------------------------------------------------------------------

	/**
	 * pulisce la selezione
	 */
	public void clearSelection() {
		super.clearSelection();

		sychronyzeSelection();
	}

	/**
	 * imposta l'intervallo selezionato
	 * @param index0
	 * @param index1
	 */
	public void setSelectionInterval(int index0, int index1) {
		super.setSelectionInterval(index0, index1);

		sychronyzeSelection();
	}

	/**
	 * rimuove un intervallo dalla selezione
	 * @param index0
	 * @param index1
	 */
	public void removeSelectionInterval(int index0, int index1) {
		super.removeSelectionInterval(index0, index1);

		sychronyzeSelection();
	}

	/**
	 * aggiunge un intervallo alla selezione
	 * @param index0
	 * @param index1
	 */
	public void addSelectionInterval(int index0, int index1) {
		super.addSelectionInterval(index0, index1);

		sychronyzeSelection();
	}
}
