/*
 * Presents a list of model objects as a Swing table whose column 0 is a checkbox and whose
 * remaining columns are read by path from each row object. Checking a row stores a clone of that
 * list element in the container that target.getObject(targetIndex) returns, and the other cells of
 * a checked row then read and write that copy rather than the list element. Rows whose "visible"
 * property is Boolean.FALSE are hidden, so view rows and list indices are converted by counting
 * visible elements. The model observes three sources: the list through an inner listener, the
 * target, and the application status, whose mode selects which of four per-mode masks becomes the
 * active editable mask. Column-number helpers such as getColumnPath add one to skip the checkbox,
 * while the TableModel methods take table indices directly.
 */
package it.pellelor.gui.models;

import it.pellelor.models.AbstractModel;
import it.pellelor.models.AbstractModelVector;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import javax.swing.table.AbstractTableModel;

public class SelectableTableModel extends AbstractTableModel implements ObserveListener {

AbstractModel list;
/**
 * Holder of the selection; the container of selected copies is the attribute at targetIndex, and
 * -1 means no attribute is chosen and no listener is attached to target.
 */
AbstractModel target;
int targetIndex = -1;
/**
 * Slot 0 of colPaths and captions stays null for the checkbox column; data paths start at slot 1.
 */
String colPaths[];
String captions[];
ApplicationStatus apStatus;

/**
 * Active mask consulted by isCellEditable, indexed by table column; status changes overwrite it
 * from one of the four per-mode masks below.
 */
boolean editable[];
protected boolean
	insertEditables[],
	updateEditables[],
	searchEditables[],
	navigationEditables[];

/**
 * Mode-wide switches checked before any per-column mask; one false switch makes every cell
 * read-only in that mode.
 */
boolean editableSearch = true;
boolean editableInsert = true;
boolean editableUpdate = true;
boolean editableNavigation = false;

/**
 * When the list itself fires, stale selections are pruned and the whole table is refreshed; when
 * one of its elements fires, only that element's row is repainted, except in navigation, where the
 * whole table is refreshed.
 */
ObserveListener listObserveListener =
	new ObserveListener() {
		@Override
		public void update(ObserveEvent event) {
			if(event.getSource() == list) {
			// Walks backwards so each removal does not shift entries not yet checked; with three
			// entries, removing index 2 leaves indices 1 and 0 still valid.
			if(target != null && targetIndex >= 0 && target.getObject(targetIndex) != null)
				for(int i = target.getObject(targetIndex).size() - 1; i >= 0; i--) {
					if(!list.contains(target.getObject(targetIndex).get(i)))
					target.getObject(targetIndex).remove(i);
				}
				fireTableDataChanged();
			}
			else {
				if(apStatus.isNavigation()) // caso del cursore
				fireTableDataChanged();
				else {
					// A source that is not in the list has no row, so nothing is repainted.
					int index = list.indexOf((AbstractModel)event.getSource());
					if(index < 0)
						return;
					index = getRowIndex(index);
					fireTableRowsUpdated(index, index);
				}
			}
		}
	};

public SelectableTableModel() {}

public SelectableTableModel(AbstractModel list, AbstractModel target, int targetIndex, ApplicationStatus apStatus, String colPaths[], String captions[], boolean editable[]) {
	// setList needs a non-null list because it registers a listener on it; target is still null
	// here, so no pruning happens yet.
	setList(list);
	// targetIndex is still -1 at this point, so no listener is added to target;
	// setAbstractModelIndexField attaches it once, in the next call.
	setAbstractModel(target);
	setAbstractModelIndexField(targetIndex);
	setApplicationStatus(apStatus);
	setTableStructure(colPaths, captions, editable);
}

public void setList(AbstractModel list) {
	this.list = list;
	// Drops selected copies whose element no longer appears in the new list, so every selection
	// keeps a matching row.
	if(target != null && targetIndex >= 0 && target.getObject(targetIndex) != null)
		for(int i = target.getObject(targetIndex).size() - 1; i >= 0; i--) {
			if(!list.contains(target.getObject(targetIndex).get(i)))
			target.getObject(targetIndex).remove(i);
		}
	list.addObserveListener(listObserveListener);
	fireTableDataChanged();
}

public AbstractModel getList() {
	return list;
}

public void setAbstractModel(AbstractModel target) {
	// Removal and addition use the same condition, so a listener is only detached if it could have
	// been attached.
	if(this.target != null && targetIndex >= 0)
		this.target.removeObserveListener(this);
	this.target = target;
	if(this.target != null && targetIndex >= 0)
		this.target.addObserveListener(this);
	fireTableDataChanged();
}

public AbstractModel getAbstractModel() {
	return target;
}

public void setAbstractModelIndexField(int targetIndex) {
	// The old targetIndex decides removal and the new one decides addition, keeping registration
	// paired with the current target and index.
	if(target != null && this.targetIndex >= 0)
		this.target.removeObserveListener(this);
	this.targetIndex = targetIndex;
	if(target != null && this.targetIndex >= 0)
		this.target.addObserveListener(this);
	fireTableDataChanged();
}

public int getAbstractModelIndexField() {
	return targetIndex;
}

public void setApplicationStatus(ApplicationStatus apStatus) {
	if(this.apStatus != null)
		this.apStatus.removeObserveListener(this);
	this.apStatus = apStatus;
	if(this.apStatus != null)
		this.apStatus.addObserveListener(this);
	fireTableDataChanged();
}

public ApplicationStatus getApplicationStatus() {
	return apStatus;
}

/**
 * Every data column starts editable; slot 0 of the resulting mask is later left false by the
 * three-argument overload.
 */
public void setTableStructure(String paths[],String captions[]) {
	editable = new boolean[paths.length];
	for(int i = 0; i < paths.length; i++)
		editable[i] = true;
	setTableStructure(paths, captions, editable);
}

public void setTableStructure(String paths[], String captions[], boolean editable[]) {
	// All three arrays describe the same data columns, so their lengths must match.
	if( paths.length != captions.length ||
		paths.length != editable.length)
		throw new IllegalArgumentException("SelectableTableModel.setTableStructure: columns, captions and editable not equals in size.");
	// Shifts by one for the checkbox: paths {"a","b"} become {null,"a","b"}, giving getColumnCount
	// 3.
	this.colPaths = new String[paths.length + 1];
	System.arraycopy(paths, 0, this.colPaths, 1, paths.length);
	this.captions = new String[captions.length + 1];
	System.arraycopy(captions, 0, this.captions, 1, captions.length);
	this.editable = new boolean[editable.length + 1]; // offset del checkbox
	System.arraycopy(editable, 0, this.editable, 1, editable.length);

	// Each per-mode mask starts as a copy of the active mask, so all modes behave alike until
	// changed with the setEditable methods.
	insertEditables = new boolean[this.editable.length]; // offset del checkbox
	System.arraycopy(this.editable, 0, insertEditables, 0, this.editable.length);
	updateEditables = new boolean[this.editable.length]; // offset del checkbox
	System.arraycopy(this.editable, 0, updateEditables, 0, this.editable.length);
	navigationEditables = new boolean[this.editable.length]; // offset del checkbox
	System.arraycopy(this.editable, 0, navigationEditables, 0, this.editable.length);
	searchEditables = new boolean[this.editable.length]; // offset del checkbox
	System.arraycopy(this.editable, 0, searchEditables, 0, this.editable.length);

	fireTableStructureChanged();
}

public String getColumnPath(int col) {
	return colPaths[col + 1]; // offset del checkbox
}

public void changeColumnName(int col, String caption) {
	captions[col + 1] = caption; // offset del checkbox
}


/**
 * Only an explicit Boolean.FALSE hides a row; a missing or null "visible" property counts as
 * shown.
 */
public int getRowCount() {
	int result = 0;
	for(int i = 0; list != null && i < list.size(); i++) {
		Object obj = list.get(i).getProperty("visible");
		if(Boolean.FALSE.equals(obj))
			continue;
		result++;
	}
	return result;
}
public int getTargetVisibleCount() {
	int result = 0;
	// Counts selected copies whose matching list element is visible; copies with no match in the
	// list are not counted.
	for(int i = 0; target != null && target.getObject(targetIndex) != null && target.getObject(targetIndex).isContainer() && i < target.getObject(targetIndex).size(); i++) {
		AbstractModel listElem = list.get(target.getObject(targetIndex).get(i));
		if(listElem != null) {
			Object obj = listElem.getProperty("visible");
			if(Boolean.FALSE.equals(obj))
				continue;
			result++;
		}
	}
	return result;
}
public int getColumnCount() {
	return colPaths != null ? colPaths.length : 0;
}

public String getColumnName(int columnIndex) {
	return columnIndex > 0 ? captions[columnIndex] : ".";
}
/**
 * The attribute's declared type is an array, and its component type is the row class from which
 * each column path's type is resolved; null is returned while no target is set.
 */
public Class getColumnClass(int columnIndex) {
	if(columnIndex == 0) // offset del checkbox
		return Boolean.class;

	return
		(target != null && targetIndex >= 0 ?
		 AbstractModel.getTypeByPath(target.getAttributes()[targetIndex].getType().getComponentType(), colPaths[columnIndex]) :
		 null);
}

public void setEditableSearch(boolean editableSearch) {
	this.editableSearch = editableSearch;
}
public void setEditableInsert(boolean editableInsert) {
	this.editableInsert = editableInsert;
}
public void setEditableUpdate(boolean editableUpdate) {
	this.editableUpdate = editableUpdate;
}
public void setEditableNavigation(boolean editableNavigation) {
	this.editableNavigation = editableNavigation;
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

public boolean isCellEditable(int rowIndex, int columnIndex) {
	// Navigation mode and a missing status make the whole table read-only.
	if(apStatus == null || apStatus.isNavigation())
		return false;

	if(apStatus.isInsert() && !editableInsert)
		return false;
	if(apStatus.isUpdate() && !editableUpdate)
		return false;
	if(apStatus.isNavigation() && !editableNavigation)
		return false;
	if(apStatus.isSearch() && !editableSearch)
		return false;

	// The checkbox is editable in any allowed mode; a data cell is editable only when its row is
	// selected and the active mask allows that column, so unselected rows are never edited in
	// place.
	return
		columnIndex == 0 ?
			!apStatus.isNavigation() : //se metto false rimuovo dall'elenco la classe controllata
			(target.getObject(targetIndex) != null && ((AbstractModelVector)target.getObject(targetIndex)).contains(list.get(getVisibleRowIndex(rowIndex))) ?
			editable[columnIndex] :
			false);
}

public void changeEditable(boolean editable[]) {
	// The mask covers data columns only, so its length must be one less than colPaths.
	if(colPaths.length != editable.length + 1)
		throw new IllegalArgumentException("SelectableTableModel.changeEditable: edit mask size doesn't match the column size.");
	this.editable = new boolean[editable.length + 1]; // offset del checkbox
	System.arraycopy(editable, 0, this.editable, 1, editable.length);

	insertEditables = new boolean[this.editable.length]; // offset del checkbox
	System.arraycopy(this.editable, 0, insertEditables, 0, this.editable.length);
	updateEditables = new boolean[this.editable.length]; // offset del checkbox
	System.arraycopy(this.editable, 0, updateEditables, 0, this.editable.length);
	navigationEditables = new boolean[this.editable.length]; // offset del checkbox
	System.arraycopy(this.editable, 0, navigationEditables, 0, this.editable.length);
	searchEditables = new boolean[this.editable.length]; // offset del checkbox
	System.arraycopy(this.editable, 0, searchEditables, 0, this.editable.length);

	fireTableDataChanged();
}

/**
 * Sets every slot including the checkbox and leaves the per-mode masks alone, so the next status
 * change replaces these values.
 */
public void changeEditable(boolean editable) {
	for(int i = 0; i < this.editable.length; i++){
			this.editable[i]=editable;
	}
	fireTableDataChanged();
}

/**
 * Maps a view row to a list index: with visibility [shown, FALSE, shown], row 1 skips index 1 and
 * returns 2; rows past the visible count give -1.
 */
int getVisibleRowIndex(int rowIndex) {
	int count = -1;
	for(int i = 0; i < list.size(); i++){
		Object obj = list.get(i).getProperty("visible");
		if(!Boolean.FALSE.equals(obj)) {
			count++;
			if(count == rowIndex)
				return i;
		}
	}
	return -1;
}

// la riga visibile dell'elemento di indice listIndex nella lista
int getRowIndex(int listIndex) {
	// Inverse of getVisibleRowIndex: list index 2 with [shown, FALSE, shown] counts two visible
	// elements and returns row 1; listIndex -1 returns -1.
	int row = -1;
	for(int i = 0; i <= listIndex; i++)
		if(!Boolean.FALSE.equals(list.get(i).getProperty("visible")))
			row++;
	return row;
}

public Object getValueAt(int rowIndex, int columnIndex) {
	return getValueAt0(rowIndex, columnIndex, false);
}
/**
 * editMode true means rowIndex is already a list index; the recursive call for the checkbox state
 * uses it to avoid remapping twice.
 */
private Object getValueAt0(int rowIndex, int columnIndex, boolean editMode) {
	if(!editMode)
		rowIndex = getVisibleRowIndex(rowIndex);
	if(rowIndex == -1)
		return null;
	if(columnIndex == 0)  {// offset  per il checkbox
		return new Boolean(
				target.getObject(targetIndex)!=null?((AbstractModelVector)target.getObject(targetIndex)).contains( list.get(rowIndex) ):
				false);
	} else{
		Object val = getValueAt0(rowIndex, 0, true);
		boolean flgSel = val!=null? ((Boolean)val).booleanValue():false;
		if(flgSel) {
			AbstractModel cont = target.getObject(targetIndex);
			if(cont!=null){
				// The copy in the container that matches this list element supplies the displayed
				// values of a selected row.
				AbstractModel curObj = cont.get((list.get(rowIndex)));
				if(curObj!=null){
					return curObj.getValue(colPaths[columnIndex]);
				}
			}
		} else{
			return list.get(rowIndex)!=null?list.get(rowIndex).getValue(colPaths[columnIndex]):null;
		}
	}
	// Reached for a selected row whose container or matching copy is absent.
	return null;
}
/**
 * Does not fire any table event; the refresh comes from the target's own notifications reaching
 * update.
 */
public synchronized void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	rowIndex = getVisibleRowIndex(rowIndex);
	if(columnIndex == 0) { // offset checkbox
		Boolean val = (Boolean) aValue;
		if(val.booleanValue()) {
			// A clone is stored, so later edits change the copy and leave the list element
			// untouched.
			target.addArrayElement(targetIndex, (AbstractModel)list.get(rowIndex).clone());
		} else {
			target.removeArrayElement(targetIndex, list.get(rowIndex));
		}
	} else {
		// Writes into the selected copy; an unselected row has no copy, which isCellEditable
		// guards against.
		target.getObject(targetIndex).get(list.get(rowIndex)).setValue(colPaths[columnIndex], aValue);
	}
}

/**
 * Returns the text after the last slash: "a/b/c" gives "c", and a path without a slash is returned
 * whole.
 */
static String pathField(String path) {
	int slash = path.lastIndexOf("/");
	return (slash < 0 ? path : path.substring(slash + 1));
}

public void setEditableInsert(int column, boolean value) {
	// Per-mode masks take effect only when the next status event copies them into the active mask.
	insertEditables[column + 1] = value; // offset del checkbox
}
public void setEditableUpdate(int column, boolean value) {
	updateEditables[column + 1] = value; // offset del checkbox
}
public void setEditableNavigation(int column, boolean value) {
	navigationEditables[column + 1] = value; // offset del checkbox
}
public void setEditableSearch(int column, boolean value) {
	searchEditables[column + 1] = value; // offset del checkbox
}
public boolean isEditableInsert(int column) {
	return insertEditables[column + 1]; // offset del checkbox
}
public boolean isEditableUpdate(int column) {
	return updateEditables[column + 1]; // offset del checkbox
}
public boolean isEditableNavigation(int column) {
	return navigationEditables[column + 1]; // offset del checkbox
}
public boolean isEditableSearch(int column) {
	return searchEditables[column + 1]; // offset del checkbox
}
public void setEditableInsert(boolean value[]) {
	// Fills data slots from 1; an array longer than the data columns makes arraycopy throw
	// IndexOutOfBoundsException.
	System.arraycopy(value, 0, insertEditables, 1, value.length); // offset del checkbox
}
public void setEditableUpdate(boolean value[]) {
	System.arraycopy(value, 0, updateEditables, 1, value.length); // offset del checkbox
}
public void setEditableNavigation(boolean value[]) {
	System.arraycopy(value, 0, navigationEditables, 1, value.length); // offset del checkbox
}
public void setEditableSearch(boolean value[]) {
	System.arraycopy(value, 0, searchEditables, 1, value.length); // offset del checkbox
}
public synchronized void update(it.pellelor.observe.ObserveEvent event) {

// se la sorgente è il target di collegamento o un oggetto contenuto in essa
// devo aggiornare i campi della griglia
// se la sorgente è l'apStatus copio gli editables dello stato corrente

if(event.getSource() == apStatus) { // lo stato di ingresso
	// Copies the mask for the new mode into the active one; a status outside the four cases leaves
	// it unchanged, and no table event is fired.
	switch (apStatus.getStatus()) {
		case ApplicationStatus.NAVIGATION: // navigazione
			System.arraycopy(navigationEditables, 0, editable, 0, editable.length);
			break;
		case ApplicationStatus.INSERT: // inserimento
			System.arraycopy(insertEditables, 0, editable, 0, editable.length);
			break;
		case ApplicationStatus.UPDATE: // modifica
			System.arraycopy(updateEditables, 0, editable, 0, editable.length);
			break;
		case ApplicationStatus.SEARCH: // ricerca
			System.arraycopy(searchEditables, 0, editable, 0, editable.length);
			break;
	}
}
else { // update dei campi
	// Events named after the target's class plus "Changed", "Cleared" or "Emptied" mean the whole
	// selection may differ, so every row is redrawn.
	boolean full = event.getName().equals(target.getClassName() + "Changed") ||
		event.getName().equals(target.getClassName() + "Cleared") ||
		event.getName().equals(target.getClassName() + "Emptied");
	if(full) {
		fireTableDataChanged();
		return;
	}
	AbstractModel targetSel = target.getObject(targetIndex);
	if(targetSel == null)
		return;
	// Changes to the container itself, or events whose name starts with its name, refresh every
	// row.
	if((event.getSource() == target.getObject(targetIndex))	||
	   (event.getName().startsWith(target.getObject(targetIndex).getName()))) {
		fireTableDataChanged();
	}
	else {
		// Otherwise the source is nested inside some selected copies; nestingsOf gives their
		// positions in the container, and each is mapped to a list index and then to a visible row
		// to repaint.
		int array[] = target.getObject(targetIndex).nestingsOf((AbstractModel) event.getSource());
		if (array.length == 0) {
			return;
		}
		for(int i = 0; array.length > 0 && i < array.length; i++){
			// forzo il rendering della riga
			int visIx = getRowIndex(list.indexOf(target.getObject(targetIndex).get(array[i])));
			fireTableRowsUpdated(visIx, visIx);
		}
	}
}
}
public boolean isSortable(int col) {
	if(col == 0) // ordinamento sul checkbox non è permesso
		return false;
	return true;
}

/**
 * col is a table index used directly into colPaths, so column 0 would sort by a null path;
 * isSortable rules it out.
 */
public void sortColumn(int col, boolean direction) {
	AbstractModel list2 = AbstractModel.getContainerInstance(((AbstractModelVector)list).getClassType(), "merged");
	AbstractModel auxTargetComponent = target.getObject(targetIndex);
	for(int i = 0; i < list.size(); i++){
		AbstractModel obj = list.get(i);
		// A selected row is sorted by its copy's values, so the order matches what the table
		// shows.
		if(auxTargetComponent != null && auxTargetComponent.contains(obj)) {
			obj = auxTargetComponent.get(obj);
		}
		list2.add(obj);
	}
	list2.sort(new String[] {colPaths[col]}, direction);
	for(int i = 0; i < list2.size(); i++){
		// Maps each sorted item back to the list's own instance, so the list keeps its original
		// objects.
		AbstractModel obj = list.get(list2.get(i));
		list2.replaceAt(i, obj);
	}
	// The inner listener is detached while replacing elements, so the replacements do not trigger
	// pruning and refreshes one by one; a single refresh follows.
	list.removeObserveListener(listObserveListener);
	for(int i = 0; i < list.size(); i++) {
		((AbstractModelVector)list).replaceAt(i, list2.get(i));
	}
	list.addObserveListener(listObserveListener);
	fireTableDataChanged();
}

public synchronized void toggleAll() {
	AbstractModel aux = target.getObject(targetIndex);
	boolean allUnselected = (getTargetVisibleCount() == 0);
	// Treats the selection as full only when some visible row is selected and the container holds
	// as many copies as the list has elements, visible or not.
	boolean allSelected = !allUnselected && getList().size()==aux.size();
	if(allSelected) {
		if(aux == null) {
			for(int i = 0; i < list.size(); i++)
				if(Boolean.FALSE.equals(list.get(i).getProperty("visible")))
					target.remove(list.get(i));
		}
		else {
			// Deselects only visible selected rows; hidden selections survive.
			for(int i = 0; i < list.size(); i++)
				if(!Boolean.FALSE.equals(list.get(i).getProperty("visible")) && aux.contains(list.get(i)))
					aux.remove(list.get(i));
		}
	}
	else {
		if(aux == null) {
			for(int i = 0; i < list.size(); i++)
				if(!Boolean.FALSE.equals(list.get(i).getProperty("visible")))
					target.addArrayElement(targetIndex, (AbstractModel) list.get(i).clone());
		}else{// aggiungi solo se lo stato è visibile
			// Selects each visible row not yet selected, adding a clone as setValueAt does.
			for(int i = 0; i < list.size(); i++){
				if(!Boolean.FALSE.equals(list.get(i).getProperty("visible"))
						&& !aux.contains(list.get(i)))
					aux.add((AbstractModel) list.get(i).clone());
			}
		}
	}
}
}
