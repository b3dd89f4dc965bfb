/*
 * Shows an AbstractModel as a Swing table: rows are the elements of an array model, or of the
 * array attribute at modelIndex, and each column is an attribute path read with getValue and
 * written with setValue. The class listens both to the data model and to an ApplicationStatus. It
 * turns model events into table events and turns the current mode (navigation, insert, update,
 * search) into per-column editability. With editNewRow on, a trailing row backed by newRow, a
 * clone of emptyRow, lets the user type a new element, which is appended once it differs from
 * emptyRow. Sorting and distinct-value filters rearrange the live container while original keeps
 * the full row set for restoring it.
 */
package it.pellelor.gui.models;

import it.pellelor.models.AbstractModel;
import it.pellelor.models.AbstractModelVector;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.util.Diagnostic;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * AbstractModelTableModel is an Abstract Table Model that shows the data
 * contained in an AbstractModel.
 * 
 */
@SuppressWarnings(value = {"unchecked","rawtypes"})
public class AbstractModelTableModel extends AbstractTableModel implements ObserveListener
{
	/**
	 * Builds an Abstract Model Table Model.
	 * @param columns - columns names of the abstract model to display (not localized)
	 * @param captions - captions of the columns to display (localized)
	 * @param apStatus Application Status that controls this table model
	 * @param editable array of boolean which  indicates if the corresponding
	 * column is editable in any update mode
	 * 
	 */
	public AbstractModelTableModel(String[] columns,String[] captions, ApplicationStatus apStatus, boolean[] editable)
	{
		// Passing null status and editable, as the two-argument constructor does, gives mode-free
		// editing in which isCellEditable reads only the master array, and setTableStructure turns
		// the null editable into all-false.
		setApplicationStatus(apStatus);
		setTableStructure(columns,captions,editable);
	}	/**
	 * Builds an Abstract Model Table Model. editable defaults false for all columns.
	 * @param columns - columns names of the abstract model to display (not localized)
	 * @param captions - captions of the columns to display (localized)
	 * 
	 */
	public AbstractModelTableModel(String[] columns,String[] captions)
	{
		this(columns,captions,null,null);
	}
	
	// Leaves attributePathList and the filter arrays null, so getColumnCount returns 0 and
	// getDistinctValues returns null until setTableStructure is called.
	public AbstractModelTableModel()
	{
	}
	
	// Either an array model whose elements are the rows, or a model whose array attribute at
	// modelIndex holds the rows.
	protected AbstractModel dataModel;
	// -1 means no index field, and rows then exist only if dataModel itself is an array.
	protected int modelIndex=-1;
	protected String[] attributePathList;
	protected String[] captions;
	// Master per-column switch: the four mode arrays below only matter for columns this array
	// allows.
	protected boolean[] editable = new boolean[0];
	// setTableStructure starts these all false, while the insert, update and search arrays start
	// as independent copies of editable.
	protected boolean[] navigationEditables=new boolean[0];
	protected boolean[] insertEditables=new boolean[0];
	protected boolean[] updateEditables=new boolean[0];
	protected boolean[] searchEditables=new boolean[0];
	
	protected ApplicationStatus apStatus;
	
	// When true, non-navigation modes show an extra row after the real ones, backed by newRow.
	protected boolean editNewRow;
	// Template of a blank element; newRow is its clone edited in the trailing row and tagged with
	// the "newRow" property so isCellEditable can recognise it.
	AbstractModel emptyRow;
	AbstractModel newRow;
	
	// Read by setValueAt to delete a row once a cleared value leaves every column empty or
	// default.
	protected boolean removeOnEmptyView;
	// -1 means unsorted; sortAscending keeps the direction so update can re-apply the sort after
	// model changes.
	protected int sortedColumn=-1;
	protected boolean sortAscending;
	
	/**
	 * if true, the last row is used for insert new rows. Default=false
	 * @param value - true/false
	 */
	public void setEditNewRow(boolean value)
	{
		editNewRow=value;
	}
	
	/**
	 * if true, a new row is added to allow the insert new rows. Default=false
	 * @return True if a new row 
	 */
	public boolean isEditNewRow()
	{
		return editNewRow;
	}
	
	// Builds emptyRow reflectively from the element class: the vector's class type for an array
	// model, otherwise the component type of the array attribute at modelIndex. An emptyRow that
	// is already set is reused and only re-registered, so a template given through setEmptyRow
	// survives structure changes. Returns early until model, index or array model, and columns are
	// all present.
	void createNewRow()
	{
		if (dataModel==null || (modelIndex<0 && !dataModel.isArray()) || attributePathList==null)
			return;
		try
		{
			// Removing before the add below keeps this table registered only once on a reused
			// template.
			if (emptyRow!=null)
				emptyRow.removeObserveListener(this);
			else if (dataModel.isArray())
				emptyRow=(AbstractModel)((AbstractModelVector)dataModel).getClassType().newInstance();
			else
				emptyRow=(AbstractModel) dataModel.getAttributes()[modelIndex].getType().getComponentType().newInstance();
			// Listening on the template lets update rebuild newRow whenever emptyRow changes.
			emptyRow.addObserveListener(this);
			newRow=(AbstractModel) emptyRow.clone();
			newRow.setProperty("newRow",true);
		}
		catch (Exception ex)
		{
			// Reflective failures, for example an element class without an accessible no-argument
			// constructor, are rethrown unchecked.
			throw new UndeclaredThrowableException(ex);
		}
	}

	// Attaches the listener only when rows can be derived (array model or index field set), the
	// same guard getRowCount uses.
	public void setAbstractModel(AbstractModel model)
	{
		if (dataModel!=null)
			dataModel.removeObserveListener(this);
		dataModel=model;
		if (dataModel!=null && (modelIndex!=-1 || dataModel.isArray()))
			dataModel.addObserveListener(this);
		createNewRow();
		fireTableDataChanged();
	}
	
	public AbstractModel getAbstractModel()
	{
		return dataModel;
	}
	
	// Detaches and reattaches only when an index is set; an array model observed with index -1
	// keeps the registration made in setAbstractModel.
	public void setAbstractModelIndexField(int index)
	{
		if (dataModel!=null && modelIndex!=-1)
			dataModel.removeObserveListener(this);
		modelIndex=index;
		if (dataModel!=null && modelIndex!=-1)
			dataModel.addObserveListener(this);
		createNewRow();
		fireTableDataChanged();
	}
	
	public int getAbstractModelIndexField()
	{
		return modelIndex;
	}
	
	// Moves the listener so update hears mode changes from the current status only.
	public void setApplicationStatus(ApplicationStatus _apStatus)
	{
		if (apStatus!=null)
			apStatus.removeObserveListener(this);
		apStatus = _apStatus;
		if (apStatus!=null)
			apStatus.addObserveListener(this);
	}

	public ApplicationStatus getApplicationStatus()
	{
		return apStatus;
	}
	
    /**
     * Sets ths model inner structure using a not localized columns list.
     * All columns allow modifications.
     * @param columns - columns names of the abstract model to display
     * @param captions - captions of the columns to display
	 */
	public void setTableStructure(String[] columns, String[] captions)
	{
		// This overload makes every column editable before delegating.
		editable = new boolean[columns.length];
		for (int i=0;i<columns.length;i++) editable[i]=true;
		setTableStructure(columns,captions,editable);		
	}

    /**
     * Sets ths model inner structure using a not localized columns list
     * @param attributePathList - columns names of the abstract model to display
     * @param captions - captions of the columns to display
     * @param editable - boolean array for indicating if the corresponding column allows modifications.
	 */
	public void setTableStructure(String[] attributePathList,String[] captions,boolean[] editable)
	  {
		// A null editable becomes an all-false array of matching length, so the check below really
		// compares columns with captions and with explicit editable arrays.
		if (editable==null) editable=new boolean[attributePathList.length];
		if (attributePathList.length!=captions.length || (editable!=null && attributePathList.length!=editable.length))
			throw new IllegalArgumentException("AbstractModelTableModel.setModel: columns, captions and editable different lengths.");
		this.attributePathList=attributePathList;
		this.captions=captions;
		this.editable=editable;
		// Cells start read-only in navigation until setEditableNavigation is called; the copied
		// arrays let later per-mode changes leave the master array alone.
		navigationEditables=new boolean[editable.length];
		insertEditables=new boolean[editable.length];
		System.arraycopy(editable,0,insertEditables,0,editable.length);
		updateEditables=new boolean[editable.length];
		System.arraycopy(editable,0,updateEditables,0,editable.length);
		searchEditables=new boolean[editable.length];
		System.arraycopy(editable,0,searchEditables,0,editable.length);
		// Runs after the assignments because createNewRow returns early while attributePathList is
		// null.
		createNewRow();
		// Each column gets a null filter slot, filled lazily by getDistinctValues.
		distinctValues=new Object[getColumnCount()][];
		distinctValuesIndexes=new int[getColumnCount()][][];
		filters=new boolean[getColumnCount()][];
		filterRun=new boolean[getColumnCount()];
		fireTableStructureChanged();
	  }

	// Replaces the template without registering this table as its listener; newRow becomes a fresh
	// clone tagged "newRow".
	public void setEmptyRow(AbstractModel row)
	{
		emptyRow=row;
		newRow=(AbstractModel) emptyRow.clone();
		newRow.setProperty("newRow",true);
	}
	
	/**
	 * @return empty row
	 */
	public AbstractModel getEmptyRow()
	{
		return emptyRow;
	}
	
    /**
     * Sets the localized columns names.
     * @param names String array contains new columns names
     */

	public void setColumnNames(String[] names)
	{
		// No length check; getColumnName returns "" for indexes beyond the new array.
		captions = names;
		fireTableStructureChanged();
	}

    /**
     * Sets the localized new column name.
     * @param index Column index
     * @param name New column name
     */

	public void setColumnName(int index, String name)
	  {
		captions[index] = name;
		fireTableStructureChanged();
	  }

	public int getRowCount()
	{
		// Zero when there is no model or no way to reach its rows.
		if (dataModel==null || !(dataModel.isArray() || modelIndex>=0)) return 0;
		int rowCount=dataModel.isArray()?dataModel.size():dataModel.getArrayCount(modelIndex);
		// Adds the trailing row only when the current mode has an editable column. Example: 3
		// elements in insert mode with one insert-editable column give 4 rows.
		if (editNewRow && apStatus!=null && 
				!apStatus.isNavigation()) 
		{
			if (apStatus.isInsert() && isEditableInsert()) rowCount++;
			else if (apStatus.isUpdate() && isEditableUpdate()) rowCount++;
			else if (apStatus.isSearch() && isEditableSearch()) rowCount++;
		}
		
		return rowCount;
	}
	
	public int getColumnCount()
	{
		return attributePathList!=null?attributePathList.length:0;
	}
	
	public String getColumnName(int columnIndex) 
	{
		// Indexes past the captions yield "" rather than an exception.
		return captions!=null && columnIndex<captions.length?captions[columnIndex]:"";
	}
	
	public String getColumnPath(int column)
	  {
		return attributePathList!=null && column<attributePathList.length?attributePathList[column]:null;
	  }

	  
	public Class getColumnClass(int columnIndex)
	{
		// The column type comes from emptyRow's attribute metadata, looked up by path; null until
		// model, index and columns are set.
		return dataModel==null || (modelIndex<0 && !dataModel.isArray()) || attributePathList==null?null:AbstractModel.getAttribute(emptyRow.getAttributes(),attributePathList[columnIndex]).getType();
	}

	// Indexes at or past the container size resolve to newRow, which is how the trailing row maps
	// to a model.
	public AbstractModel getModelByRow(int row)
	{
		// The container is dataModel itself when it is one, otherwise the object at modelIndex.
		AbstractModel container=dataModel.isContainer()?dataModel:dataModel.getObject(modelIndex);
		int size=container!=null?container.size():0;
		if (row<size) return container.get(row);
		else return newRow;
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Without a status only the master array decides.
		if (apStatus==null) return editable[columnIndex];
		// Locks the cell when the master forbids the column or the current mode has no editable
		// column; in update mode a row tagged "newRow" also needs some insert-editable column.
		if (!editable[columnIndex] || 
			(apStatus.isUpdate() && getModelByRow(rowIndex).getProperty("newRow")!=null && !isEditableInsert()) || 
		   (apStatus.isInsert() && !isEditableInsert()) ||
           (apStatus.isUpdate() && !isEditableUpdate()) ||
		   (apStatus.isSearch() && !isEditableSearch()) ||
		   (apStatus.isNavigation() && !isEditableNavigation())) return false; 
		// A tagged new row is edited under insert rules even in update mode.
		if (apStatus.isUpdate() && getModelByRow(rowIndex).getProperty("newRow")!=null)
			return insertEditables[columnIndex];
		// Otherwise the current mode's array decides, with search as the final branch.
		return
			apStatus.isNavigation()?navigationEditables[columnIndex]:
			apStatus.isInsert()?insertEditables[columnIndex]:
			apStatus.isUpdate()?updateEditables[columnIndex]:
			searchEditables[columnIndex];
	}

	// Replaces only the master array; the mode arrays keep their flags.
	public void setCellEditable(boolean[] booleanArray)
	  {
		if (attributePathList!=null && attributePathList.length!=booleanArray.length)
			throw new IllegalArgumentException("AbstractModelTableModel.setIsCellEditable: columns and editable different lengths.");
		editable=booleanArray;
		fireTableRowsUpdated(0,getRowCount());
	  }
	
	// Applies one value to every column through setCellEditable.
	public void setEditable(boolean value)
	{
		boolean[] editableArray=new boolean[getColumnCount()];
		for (int i=0;i<editableArray.length;i++) editableArray[i]=value;
		setCellEditable(editableArray);
	}

	public boolean isEditable()
	{
		// False for zero columns.
		for (int i=0;i<editable.length;i++) if (editable[i]) return true;
		return false;
	}
	
	// Indexes below the real element count read that element by attribute path; the trailing index
	// reads newRow.
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		int rows=dataModel.isArray()?dataModel.size():dataModel.getArrayCount(modelIndex);
		if (rowIndex<rows)
		{
			if (dataModel.isArray()) return dataModel.get(rowIndex).getValue(attributePathList[columnIndex]);
			else return dataModel.getArrayElement(modelIndex,rowIndex).getValue(attributePathList[columnIndex]);
		}
		else return newRow.getValue(attributePathList[columnIndex]);
	}

	public void setRemoveOnEmptyView(boolean value)
	{
		removeOnEmptyView=value;
	}
	
	public boolean isRemoveOnEmptyView()
	{
		return removeOnEmptyView;
	}

	static boolean isEmpty(Object obj)
	  {
		// Null and the empty string both count as empty.
		return obj==null || "".equals(obj);
	  }

	// Writes to an existing element or to newRow. Once newRow differs from emptyRow it is appended
	// and replaced by a fresh tagged clone, so the trailing row is blank again. Afterwards, with
	// editNewRow in a non-navigation mode, a row other than the last is removed if it now equals
	// emptyRow, or, with removeOnEmptyView and an empty value written, if all its columns are
	// empty, default or Boolean.
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	 {
		// Counted before the write, so rows>0 below refers to the model as it was before any
		// append.
		int rows=dataModel.isArray()?dataModel.size():dataModel.getArrayCount(modelIndex);
		if (rowIndex<rows)
		{
			if (dataModel.isArray()) dataModel.get(rowIndex).setValue(attributePathList[columnIndex], aValue);
			else dataModel.getArrayElement(modelIndex,rowIndex).setValue(attributePathList[columnIndex], aValue);
		}
		else 
		{
			newRow.setValue(attributePathList[columnIndex],aValue);
			if (!newRow.equals(emptyRow))
			{
				if (dataModel.isArray()) dataModel.add(newRow);
				else dataModel.addArrayElement(modelIndex,newRow);
				newRow=(AbstractModel) emptyRow.clone();
				newRow.setProperty("newRow",true);
			}
		}
		// Looked up with a fresh count, so an element just appended from newRow is found at its
		// index.
		AbstractModel currModel=null;
		int nelem=dataModel.isArray()?dataModel.size():dataModel.getArrayCount(modelIndex);
		if (rowIndex<nelem)
			currModel=dataModel.isArray()?dataModel.get(rowIndex):dataModel.getArrayElement(modelIndex,rowIndex);
		// Example: 3 elements with a trailing row at 3; typing there appends a fourth element,
		// getRowCount becomes 5, and index 3 passes the check with currModel set to the appended
		// element.
		if (editNewRow && apStatus!=null && !apStatus.isNavigation() && rowIndex<getRowCount()-1 && rows>0)
		{
			if (emptyRow.equals(currModel))
			{
				if (dataModel.isArray()) dataModel.remove(rowIndex);
				else dataModel.removeArrayElement(modelIndex,rowIndex);
			}
			else if (removeOnEmptyView && isEmpty(aValue))
			{
				// This local flag shadows the field and records whether every column is still
				// blank.
				boolean emptyRow=true;
				for (int i=0;emptyRow && i<getColumnCount();i++)
				{
					boolean isDefault=currModel.isDefault(currModel.getAttributeIndexByPath(attributePathList[i]));
					// Boolean values never keep a row alive, since a checkbox always holds a
					// value.
					if (!isEmpty(getValueAt(rowIndex,i)) && !isDefault && !(getValueAt(rowIndex,i) instanceof Boolean))
						emptyRow=false;
				}
				if (emptyRow)
				{
					if (dataModel.isArray()) dataModel.remove(rowIndex);
					else dataModel.removeArrayElement(modelIndex,rowIndex);
				}
			}
		}
	 }

    /**
     * Sorts the abstract model content in ascending or descending mode.
     * A negative column removes the sorting.
     * @param col -
     * @param ascending -
     */
    public boolean sortColumn(int col,boolean ascending)
      {
        boolean executed=false;
	    // The rows live in dataModel itself when it is a container, otherwise in its object at
	    // modelIndex.
	    AbstractModel container=dataModel!=null && !dataModel.isContainer()?dataModel.getObject(modelIndex):dataModel;
		// An empty or missing container leaves all sort state unchanged.
		if (container==null || (container.size()==0)) return executed;
		if (col>=0) 
		  {
		    // The snapshot is retaken only when none exists or the view is neither sorted nor
		    // filtered, so re-sorting a sorted or filtered view keeps the earlier baseline.
		    if (original==null || (sortedColumn<0 && !isFilterActive())) original=container.toArray();
			String[] target=new String[] {attributePathList[col]};
			// Skips the sort, and the events it would raise, when rows are already in order.
			if (!container.isSorted(target,ascending))
		    {
			  container.sort(target,ascending);
			  executed=true;
			}
			sortAscending=ascending;
			sortedColumn=col;
		  } 
		else
		  {
		    sortedColumn=-1;
			// Raised while rows are restored so update neither resyncs the snapshot nor resets
			// filters because of these events.
			sortingFiltering=true;
		    if (isFilterActive()) applyFilters();
            else if (original!=null)
			  {
			    container.clear();
			    container.add(original);
			  }
			sortingFiltering=false;
		    fireTableDataChanged();
		  }
		return executed;
	  }

    public boolean isFilterActive()
      {
	    // True once applyFilters has hidden rows through at least one column.
	    for (int i=0;i<getColumnCount();i++) if (filterRun!=null && filterRun[i]) return true;
		return false;
      }

    public boolean isFilterActive(int column)
      {
        return filterRun!=null && filterRun[column];
      }

    public boolean isSortActive()
      {
        return sortedColumn>=0;
      }

	/**
	 * All columns are editable while insert
	 * @param editable -
	 */
	public void setEditableInsert(boolean editable)
	{
		// Ignored until setTableStructure has sized the array.
		for (int i=0;i<insertEditables.length;i++) insertEditables[i]=editable;
	}

	/**
	 * All columns are editable while navigation
	 * @param editable -
	 */
	public void setEditableNavigation(boolean editable)
	{
		for (int i=0;i<navigationEditables.length;i++) navigationEditables[i]=editable;
	}
	
	/**
	 * All columns are editable while update
	 * @param editable -
	 */
	public void setEditableUpdate(boolean editable)
	{
		for (int i=0;i<updateEditables.length;i++) updateEditables[i]=editable;
	}
	
	/**
	 * All columns are editable while search
	 * @param editable -
	 */
	public void setEditableSearch(boolean editable)
	{
		for (int i=0;i<searchEditables.length;i++) searchEditables[i]=editable;
	}

	/**
	 * It is true when one or more columns are editable while insert
	 * @return True if editable
	 */
	public boolean isEditableInsert()
	{
		// With no columns this returns true, while the navigation version below returns false.
		for (int i=0;i<insertEditables.length;i++) if (insertEditables[i]) return true;
		return insertEditables.length<=0;
	}

	/**
	 * It is true when one or more columns are editable while navigation
	 * @return True if editable
	 */
	public boolean isEditableNavigation()
	{
		for (int i=0;i<navigationEditables.length;i++) if (navigationEditables[i]) return true;
		return false;
	}
	
	/**
	 * It is true when one or more columns are editable while update
	 * @return True if editable
	 */
	public boolean isEditableUpdate()
	{
		for (int i=0;i<updateEditables.length;i++) if (updateEditables[i]) return true;
		return updateEditables.length<=0;
	}

	/**
	 * It is true when one or more columns are editable while search
	 * @return True if editable
	 */
	public boolean isEditableSearch()
	{
		for (int i=0;i<searchEditables.length;i++) if (searchEditables[i]) return true;
		return searchEditables.length<=0;
	}
	
	// No bounds check; an out-of-range column throws.
	public void setEditableInsert(int column,boolean editable)
	{
		insertEditables[column]=editable;
	}

	public void setEditableNavigation(int column,boolean editable)
	{
		navigationEditables[column]=editable;
	}

	public void setEditableUpdate(int column,boolean editable)
	{
		updateEditables[column]=editable;
	}

	public void setEditableSearch(int column,boolean editable)
	{
		searchEditables[column]=editable;
	}

	public boolean isEditableInsert(int column)
	{
		// Out-of-range columns read as not editable.
		return column>=0 && column<insertEditables.length && insertEditables[column];
	}

	public boolean isEditableNavigation(int column)
	{
		return column>=0 && column<navigationEditables.length && navigationEditables[column];
	}

	public boolean isEditableUpdate(int column)
	{
		return column>=0 && column<updateEditables.length && updateEditables[column];
	}

	public boolean isEditableSearch(int column)
	{
		return column>=0 && column<searchEditables.length && searchEditables[column];
	}

	// Stored as given, with no length check against the columns.
	public void setEditableInsert(boolean[] editables)
	{
		insertEditables=editables;
	}
	
	public void setEditableNavigation(boolean[] editables)
	{
		navigationEditables=editables;
	}
	public void setEditableUpdate(boolean[] editables)
	{
		updateEditables=editables;
	}
	public void setEditableSearch(boolean[] editables)
	{
		searchEditables=editables;
	}
	
    // Out-of-range indexes, including the trailing new row, are ignored.
    public void removeRow(int rowIndex)
    {
	if (dataModel.isArray())
	{
	    if (rowIndex>=0 && rowIndex<dataModel.size()) dataModel.remove(rowIndex);
	}
	else 
	{
	    if (rowIndex>=0 && rowIndex<dataModel.getArrayCount(modelIndex)) 
	        dataModel.removeArrayElement(modelIndex,rowIndex);
	}
    }
  
  // Orders null first, strings without regard to case, and other values by natural order; values
  // that are not mutually Comparable throw ClassCastException. Strings differing only in case
  // compare equal and share one distinct value.
  static class FilterComparator implements Comparator
  {
    public int compare(Object o1,Object o2)
	{
	  Comparable c1=(Comparable) o1,c2=(Comparable) o2;
      if (c1==null && c2==null) return 0;
	  else if (c1==null && c2!=null) return -1;
	  else if (c1!=null && c2==null) return 1;
	  else if (c1 instanceof String)
        return ((String) c1).compareToIgnoreCase((String)c2);
	  else return c1.compareTo(c2);
	}
  }
  
  // Inserts element into the sorted prefix array[0..loaded) found by binary search. A hit returns
  // its index, at least 0, and changes nothing. A miss returns -(insertion point)-1 and moves the
  // tails of array, indexes and indexesLoaded one slot right, giving the new value an empty
  // 50-slot index row. Example: array [a,c], loaded 2, element b: the search gives -2, so c moves
  // to slot 2 and b goes to slot 1. The caller must grow loaded and provide room for loaded+1
  // items.
  static synchronized int addOrderedArray(Object[] array,int[][] indexes,int[] indexesLoaded,int loaded,Object[] tmpDistinct,int[][] tmpIndexes,int[] tmpIndexesLoaded,Object element)
  {
    int result=Arrays.binarySearch(array,0,loaded,element,filterComparator);
    if (result<0)
      {
        int insertionPoint=-result-1;
	  
        // At the end of the prefix nothing moves, and the slot keeps the index row and zero count
        // set up by the caller.
        if (insertionPoint<loaded)
          {
            System.arraycopy(array,insertionPoint,tmpDistinct,0,loaded-insertionPoint);
            System.arraycopy(tmpDistinct,0,array,insertionPoint+1,loaded-insertionPoint);
            System.arraycopy(indexes,insertionPoint,tmpIndexes,0,loaded-insertionPoint);
            System.arraycopy(tmpIndexes,0,indexes,insertionPoint+1,loaded-insertionPoint);
	        indexes[insertionPoint]=new int[50];
			System.arraycopy(indexesLoaded,insertionPoint,tmpIndexesLoaded,0,loaded-insertionPoint);
			System.arraycopy(tmpIndexesLoaded,0,indexesLoaded,insertionPoint+1,loaded-insertionPoint);
			indexesLoaded[insertionPoint]=0;
          }
        array[insertionPoint]=element;
      }
    return result;
  }

  static FilterComparator filterComparator=new FilterComparator();

  //DISTINCT VALUES AND INDEXES MATRICES
  AbstractModel[] original;
  Object[][] distinctValues;
  int[][][] distinctValuesIndexes;
  boolean[][] filters;
  boolean[] filterRun;
  boolean sortingFiltering;
  
  // Builds, for one column, the sorted distinct values found in original and for each value the
  // original positions holding it, trimmed to exact sizes. Example: values [x, y, x] give distinct
  // [x, y] and indexes [[0,2],[1]].
  private void prepareDistinctValuesAndIndexes(int column)
	{
	  // Takes the snapshot lazily when no sort has done so.
	  if (original==null) 
	    {
	      AbstractModel container=dataModel!=null && !dataModel.isContainer()?dataModel.getObject(modelIndex):dataModel;
          original=container.toArray();
		}
	  Object[] localDistinctValues=new Object[original.length];
      Object[] tmpDistinct=new Object[original.length];
	  int[][] tmpIndexes=new int[original.length][];
	  int[] tmpIndexesLoaded=new int[original.length];
	  int distinctValuesLoaded=0;
	  int[][] indexes=new int[original.length][50];
	  int[] indexesLoaded=new int[original.length];
      Arrays.fill(indexesLoaded,0);
      for (int i=0;i<original.length;i++)
	    {
         Object value=original[i].getValue(attributePathList[column]);
		 int index=addOrderedArray(localDistinctValues,indexes,indexesLoaded,distinctValuesLoaded,tmpDistinct,tmpIndexes,tmpIndexesLoaded,value);
		 // A negative result marks a new value, decoded to its slot.
		 if (index<0)
		   {
		     distinctValuesLoaded++;
		     index=-index-1;
		   }
		 // A full index row grows by 50 entries.
		 if (indexesLoaded[index]==indexes[index].length)
		   {
		     int[] ints=new int[indexes[index].length+50];
			 System.arraycopy(indexes[index],0,ints,0,indexes[index].length);
			  indexes[index]=ints;
		   }
		 indexes[index][indexesLoaded[index]++]=i;
	    }
	  
	  //REDIMENSION ARRAYS: DISTINCT VALUES
	  Object[] exactDistincValues=new Object[distinctValuesLoaded];
	  System.arraycopy(localDistinctValues,0,exactDistincValues,0,distinctValuesLoaded);
	  distinctValues[column]=exactDistincValues;
	  //REDIMENSION ARRAYS: INDEX MATRIX
	  int[][] exactIndexMatrix=new int[distinctValuesLoaded][];
      for (int i=0;i<exactIndexMatrix.length;i++)
        {
		  int[] exactIndexRow=new int[indexesLoaded[i]];
	      System.arraycopy(indexes[i],0,exactIndexRow,0,indexesLoaded[i]);
	      exactIndexMatrix[i]=exactIndexRow;
		}
	  distinctValuesIndexes[column]=exactIndexMatrix;
	}
	
    // Computes a column on first request and starts all its filter flags at true, so every value
    // shows; returns null before setTableStructure.
    public Object[] getDistinctValues(int column)
      {
	    if (distinctValues!=null && distinctValues[column]==null) 
          {
			prepareDistinctValuesAndIndexes(column);
            filters[column]=new boolean[distinctValues[column].length];
	      	Arrays.fill(filters[column],true);
	      }
	    return distinctValues!=null?distinctValues[column]:null;
      }
       
    public boolean[] getFilters(int column)
      {
        return filters[column];
      }
      
    static boolean equalsNull(Object o1,Object o2)
      {
	    return o1!=null?o1.equals(o2):o2==null;
      }
      
    // flts must line up with getDistinctValues(column), one flag per distinct value; false hides
    // rows with that value.
    public void applyFilters(int column,boolean[] flts)
      {
        filters[column]=flts;
        applyFilters();
      }

    // Every original row starts as passed; each false flag fails the rows at that value's
    // positions, so a row hidden by any column stays hidden. Survivors, in original order, replace
    // the container content while sortingFiltering is raised.
    public void applyFilters()
      {
	     if (original==null) 
	       {
             AbstractModel container=dataModel.isArray()?dataModel:dataModel.getObject(modelIndex);
		     original=container.toArray();
		   }
		 AbstractModel tmpContainer=AbstractModel.getContainerInstance(AbstractModel.class,"tmp");
		 
	     boolean[] passed=new boolean[original.length];
		 Arrays.fill(passed,true);
         // Recomputed from scratch, so a column whose flags are all true counts as unfiltered.
         Arrays.fill(filterRun,false);
		 for (int i=0;i<filters.length;i++)
		   for (int j=0;filters[i]!=null && j<filters[i].length;j++)
		     if (!filters[i][j])
			   {
				 for (int k=0;k<distinctValuesIndexes[i][j].length;k++)
				   {
                     passed[distinctValuesIndexes[i][j][k]]=false;
                     filterRun[i]=true;
				   }
			   }
		 for (int i=0;i<original.length;i++)
           if (passed[i])
             tmpContainer.add(original[i]);
		 AbstractModel container=modelIndex>=0?dataModel.getObject(modelIndex):dataModel;
		 sortingFiltering=true;
		 ((AbstractModelVector) container).copyFromFast(tmpContainer);
		 sortingFiltering=false;
		 fireTableDataChanged();
	  }

    // Resets all flags to true, or discards distinct values when resetDistinctValues, marks no
    // column filtered, refills the container from original when sizes differ, and drops the
    // snapshot unless a sort still needs it.
    public void resetFiltering(boolean resetDistinctValues)
      {
        for (int i=0;distinctValues!=null && i<getColumnCount();i++) 
          {
            if (resetDistinctValues)
              {
                distinctValues[i]=null;
                distinctValuesIndexes[i]=null;
                filters[i]=null;
              }
            else if (filters[i]!=null) Arrays.fill(filters[i],true);
            filterRun[i]=false;
          }
	    AbstractModel container=modelIndex>=0 && dataModel!=null?dataModel.getObject(modelIndex):dataModel;
        // A size mismatch means the container shows a filtered subset.
        if (original!=null && container!=null && container.size()!=original.length) 
          {
            sortingFiltering=true;
            container.clear();
            container.add(original);
            sortingFiltering=false;
          }
        if (sortedColumn<0) original=null;
      }

    public AbstractModel[] getOriginal()
      {
        return original;
      }

    /**
     * Keeps the original rows in step with the container's adds and removes:
     * the rows still there (or filtered out) keep their order, new rows follow them.
     */
    void keepOriginal(AbstractModel container)
      {
        // Identity map, so equal but separate row objects are tracked apart. While a filter is
        // active, rows absent from the container are kept, since they may be hidden rather than
        // deleted. Example: original [a,b,c], container [c,a,d], no filter: the result is [a,c,d].
        IdentityHashMap rows=new IdentityHashMap();
        for (int i=0;i<container.size();i++) rows.put(container.get(i),container.get(i));
        Vector kept=new Vector();
        boolean filtered=isFilterActive();
        for (int i=0;i<original.length;i++)
          if (rows.remove(original[i])!=null || filtered) kept.add(original[i]);
        for (int i=0;i<container.size();i++)
          if (rows.containsKey(container.get(i))) kept.add(container.get(i));
        original=(AbstractModel[]) kept.toArray(new AbstractModel[kept.size()]);
      }

	// Handles two kinds of events: mode changes from apStatus and changes from the data, including
	// emptyRow. A status event rebuilds filtering and the trailing row for the new mode. A data
	// event turns into the narrowest matching table event, or into a re-sort when a column is
	// sorted.
	public void update(ObserveEvent evt)	
	{
		Diagnostic.trace(9,"AbstractModelTableModel: update "+evt.getName());
		if (evt.getSource()==apStatus)
		{
	    	// Any mode but navigation starts with no filter and no distinct values.
	    	if (!apStatus.isNavigation()) resetFiltering(true);
	    	switch (apStatus.getStatus())
			{
				case ApplicationStatus.NAVIGATION:
					AbstractModel container=dataModel!=null?dataModel.isContainer()?dataModel:modelIndex>=0?dataModel.getObject(modelIndex):null:null;
					for (int i=0;container!=null && i<container.size();i++)
						container.get(i).removeProperty("newRow");
					if (emptyRow!=null)
					{
						newRow=(AbstractModel) emptyRow.clone();
						newRow.setProperty("newRow",true);
					}
					break;
				case ApplicationStatus.SEARCH:
					if (newRow!=null) 
					{
						// In search mode the trailing row becomes a query-by-example template.
						newRow.setQueryByExample(true);
					}
					break;
			}
		}
		else
		{
			if (dataModel==null) return;
			if (evt.getSource()==emptyRow)
			{
				newRow=(AbstractModel) emptyRow.clone();
				newRow.setProperty("newRow",true);
			}
			else
			{
				AbstractModel container=modelIndex>=0?dataModel.getObject(modelIndex):dataModel;
				if (container==null) return;
				// While sorted, every event except one whose name ends in "Reordered" resyncs the
				// snapshot and re-applies the sort.
				if (sortedColumn>=0 && !evt.getName().endsWith("Reordered"))
				{
				    if (original!=null && evt.getSource()==container && !sortingFiltering) keepOriginal(container);
				    // Full refresh when the sort moved rows or the container itself changed.
				    if (sortColumn(sortedColumn,sortAscending) || evt.getSource()==container) fireTableDataChanged();
				    return;
				}
				if (modelIndex>=0)
				{
					// Whole-model event names are the model's class name plus a suffix; these
					// refresh everything and, unless a sort or filter is running, reset filtering.
					boolean changed=evt.getName().equals(dataModel.getClassName()+"Changed");
					boolean cleared=evt.getName().equals(dataModel.getClassName()+"Cleared");
					boolean emptied=evt.getName().equals(dataModel.getClassName()+"Emptied");
					if (changed || cleared || emptied) 
					{
						fireTableDataChanged();
						if (!sortingFiltering) resetFiltering(true);
						return;
					}
					boolean replaced=evt.getName().equals(dataModel.getClassName()+"Replaced");
					if (replaced)
					{
					    // For replacements the row index arrives as the old value.
					    int index=((Integer)evt.getOldValue()).intValue();
						fireTableRowsUpdated(index,index);
						return;
					}
				}
				// An array value (bulk add) falls through to the full refresh at the end.
				if (evt.getSource()==container && evt.getName().endsWith("Added") && !evt.getNewValue().getClass().isArray())
				{
					int index=container.indexOf((AbstractModel) evt.getNewValue());
					fireTableRowsInserted(index,index);
				}
				else if (evt.getSource()==container && evt.getName().endsWith("Removed"))
				{
					// For removals the row index arrives as the new value.
					int index=((Integer)evt.getNewValue()).intValue();
					fireTableRowsDeleted(index,index);
				}
				else if (evt.getSource()==container && evt.getName().endsWith("Replaced"))
				{
				    int index=((Integer)evt.getOldValue()).intValue();
				    fireTableRowsUpdated(index,index);
				}
				else if (evt.getSource()!=container && !evt.getName().startsWith(container.getName()))
				{
					int[] indexes=container.nestingsOf((AbstractModel) evt.getSource());
					
					String oldValueDescr=evt.getOldValue()!=null?evt.getOldValue().getClass().getName()+"@"+evt.getOldValue().hashCode()+
						"("+evt.getOldValue()+")":null;
					String newValueDescr=evt.getNewValue()!=null?evt.getNewValue().getClass().getName()+"@"+evt.getNewValue().hashCode()+
					"("+evt.getNewValue()+")":null;
					
					Diagnostic.trace(9,"AbstractModelTableModel: changed "+indexes.length+" rows. "+
							"Event = "+evt.getName()+", source = "+evt.getSource().getClass().getName()+"@"+evt.getSource().hashCode()+
							", old = "+oldValueDescr+
							", new = "+newValueDescr);
					// A source found in no row raises no table event.
					if (indexes.length==0) return;
					for (int i=0;i<indexes.length;i++)
						fireTableRowsUpdated(indexes[i],indexes[i]);
				}
				else fireTableDataChanged();			
			}
		}
	}
	
	// Prints an overlapping System.arraycopy: copying two elements from index 1 to index 2 of
	// {1,5,7,0} gives 1,5,5,7, since the copy acts as if made through a temporary array.
	public static void main(String[] args)
	{
		int[] values= {1,5,7,0};
		System.arraycopy(values,1,values,2,2);
		for (int i=0;i<values.length;i++) System.err.println(values[i]);
	}
}
