/*
 * A JList of AbstractModel items whose SelectableListSelectionModel is bound to an AbstractModel
 * and an optional index field. Read-only is the disabled state, and setReadOnly refuses to enable
 * the list while the current ApplicationStatus state's editable flag is false. The list observes
 * the status to re-evaluate read-only, observes the bound model to repaint, and reloads its items
 * through a separate anonymous listener on the list container.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.SelectableListSelectionModel;
import it.pellelor.gui.renderers.SelectableListCellRenderer;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class AbstractModelSelectableList extends JList implements AbstractModelEditableComponent, ObserveListener {

	ApplicationStatus applicationStatus;
	AbstractModel abstractModel;
	/**
	 * -1 means no field; the bound model is then observed only if it is a container.
	 */
	int abstractModelIndexField = -1;

	boolean editableSearch = true;
	boolean editableInsert = true;
	boolean editableUpdate = true;
	/**
	 * Defaults: editable in search, insert and update, read-only in navigation.
	 */
	boolean editableNavigation = false;
	boolean error;
	AbstractModel listContainer;
	ObserveListener listContainerListener;

	public AbstractModelSelectableList() {
		super();
		setCellRenderer(new SelectableListCellRenderer());
		setSelectionModel(new SelectableListSelectionModel());

		setBackground(ApplicationStatus.NAVIGATION_COLOR);
		setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
		// Starts disabled with the navigation colour until a status event or setter enables it.
		setReadOnly(true);
	}

	public void setAbstractModel(AbstractModel am) {
		if (abstractModel != null)
			abstractModel.removeObserveListener(this);

		abstractModel = am;
		((SelectableListSelectionModel) getSelectionModel()).
			setAbstractModel(am);
		// The listener is attached only when the model is a container or an index field is set;
		// otherwise the model is not observed.
		if (abstractModel != null && (abstractModel.isContainer() ||
			abstractModelIndexField >= 0)) {
			invalidate();
			validate();
			repaint();
			abstractModel.addObserveListener(this);
		}
	}

	public void setAbstractModelIndexField(int index) {
		// An unchanged index returns early; otherwise the listener is removed first so the add
		// below pairs with it.
		if (abstractModelIndexField == index)
			return;
		if (abstractModel != null)
			abstractModel.removeObserveListener(this);

		abstractModelIndexField = index;

		((SelectableListSelectionModel) getSelectionModel()).
			setAbstractModelIndexField(index);

		if (abstractModel != null && abstractModelIndexField >= 0) {
			invalidate();
			validate();
			repaint();
			abstractModel.addObserveListener(this);
		}
	}

	/**
	 * Unsubscribes the previous container, loads the new one's items (an empty array for null),
	 * and subscribes a listener that reloads whenever an event name starts with the container's
	 * name.
	 */
	public void setListData(final AbstractModel container) {
		if (listContainer != null)
			listContainer.removeObserveListener(listContainerListener);
		listContainer = container;
		setListData(container != null ? container.toArray() : new AbstractModel[]{});
		if (container == null)
			return;
		container.addObserveListener(listContainerListener = new ObserveListener() {

			public void update(ObserveEvent e) {
				if (e.getName().startsWith(container.getName()))
					setListData(container != null ? container.toArray() : new AbstractModel[]{});
			}
		});
	}

	/**
	 * A DefaultListSelectionModel is swapped in while JList replaces its model, so the selection
	 * clearing that JList does then does not reach the SelectableListSelectionModel. The later
	 * cast requires data to be an AbstractModel array at run time.
	 */
	public void setListData(Object[] data) {

		ListSelectionModel selectionModel = getSelectionModel();
		setSelectionModel(new DefaultListSelectionModel());
		super.setListData(data);
		setSelectionModel(selectionModel);

		((SelectableListSelectionModel) getSelectionModel()).
			setList((AbstractModel[]) data);


		if (abstractModel != null && abstractModelIndexField >= 0) {
			invalidate();
			validate();
			repaint();
		}
	}

	public void setReadOnly(boolean rdOnly) {
		// A request to enable is overridden when the current state forbids editing; for example,
		// in navigation with editableNavigation false, setReadOnly(false) still disables the list.
		if (rdOnly == false && applicationStatus != null && ((applicationStatus.isNavigation() && isEditableNavigation() == false) ||
			(applicationStatus.isInsert() && isEditableInsert() == false) ||
			(applicationStatus.isSearch() && isEditableSearch() == false) ||
			(applicationStatus.isUpdate() && isEditableUpdate() == false))) {
			rdOnly = true;
		}
		setEnabled(!rdOnly);
		// Editable lists take the status colour, or white without a status; read-only lists take
		// the navigation colour.
		setBackground(!isReadOnly() ? (applicationStatus != null ? applicationStatus.getColor() : Color.white) : ApplicationStatus.NAVIGATION_COLOR);
		setBackgroundColor(!isReadOnly() ? (applicationStatus != null ? applicationStatus.getColor() : Color.white) : ApplicationStatus.NAVIGATION_COLOR);
	}

	public void setEditableSearch(boolean editable) {
		editableSearch = editable;
		if (applicationStatus != null && applicationStatus.getStatus()
			== ApplicationStatus.SEARCH) {
			setReadOnly(!editable);
			setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
		}
	}

	public void setEditableInsert(boolean editable) {
		editableInsert = editable;
		if (applicationStatus != null && applicationStatus.getStatus()
			== ApplicationStatus.INSERT) {
			setReadOnly(!editable);
			setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
		}
	}

	public void setEditableUpdate(boolean editable) {
		editableUpdate = editable;
		if (applicationStatus != null && applicationStatus.getStatus()
			== ApplicationStatus.UPDATE) {
			setReadOnly(!editable);
			setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
		}
	}

	public void setEditableNavigation(boolean editable) {
		editableNavigation = editable;
		if (applicationStatus != null && applicationStatus.getStatus()
			== ApplicationStatus.NAVIGATION) {
			setReadOnly(!editable);
			setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
		}
	}

	public boolean isReadOnly() {
		// Read-only is derived from the enabled state, which setReadOnly sets.
		return !isEnabled();
	}

	public boolean isEditableSearch() {
		return editableSearch;
	}

	public boolean isEditableInsert() {
		return editableInsert;
	}

	public boolean isEditableUpdate() {
		return editableUpdate;
	}

	public boolean isEditableNavigation() {
		return editableNavigation;
	}

	public void setBackgroundColor(Color c) {
		setBackground(c);
	}

	public void setApplicationStatus(ApplicationStatus status) {
		if (applicationStatus != null && applicationStatus != status)
			applicationStatus.removeObserveListener(this);
		if (status != null && applicationStatus != status)
			status.addObserveListener(this);
		applicationStatus = status;
	}

	public void setError(boolean error) {
	}

	public Color getBackgroundColor() {
		return getBackground();
	}

	public AbstractModel getAbstractModel() {
		return abstractModel;
	}

	public int getAbstractModelIndexField() {
		return abstractModelIndexField;
	}

	public ApplicationStatus getApplicationStatus() {
		return applicationStatus;
	}

	public boolean isError() {
		return error;
	}

	public void update(ObserveEvent e) {
		// A status change asks for editable mode, and setReadOnly downgrades it according to the
		// new state's flag.
		if (e.getSource() == applicationStatus) {
			setReadOnly(false);
			return;
		}
		if (abstractModel == null)
			return;

		// The watched object is the field value at the index, or the model itself when no index is
		// set.
		AbstractModel am = abstractModelIndexField >= 0 ? abstractModel.getObject(abstractModelIndexField) : abstractModel;

		// Repaints only for events from that object whose name starts with its class name or field
		// name.
		if (e.getSource() == am && (e.getName().startsWith(am.getClassName()) ||
			e.getName().startsWith(am.getFieldName()))) {
			invalidate();
			validate();
			repaint();
		}
	}
}
