/*
 * A Swing table bound to a SelectableTableModel, whose column 0 holds a per-row Boolean selection
 * flag drawn as a checkbox. Nearly every accessor forwards to that model, which also holds the
 * ApplicationStatus that drives the colours and the selection behaviour. Cells are tinted with the
 * status colour when the current mode is not navigation and the cell is editable. On each status
 * change the table clears its selection and installs the default row-selection model in navigation
 * mode, or a NoneSelectionModel in any other mode. Releasing the mouse on the header either
 * toggles every selection flag (column 0) or sorts the clicked column.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.NoneSelectionModel;
import it.pellelor.gui.models.SelectableTableModel;
import it.pellelor.gui.renderers.SortHeaderRenderer;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class AbstractModelSelectableTable extends JTable implements AbstractModelEditableComponent, MouseListener, ObserveListener { 
    
    boolean error; 
    
    /**
     * Checkbox renderer for the selection column, installed on column 0 by setTableStructure; the
     * tint depends on the table-wide editable flag for the current mode, not on a per-column flag.
     */
    class SelectionColumnRenderer extends JCheckBox implements TableCellRenderer {
    
        public SelectionColumnRenderer() {
        	super();
            setHorizontalAlignment(JLabel.CENTER);
        }
            public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean cellHasFocus,
                int row,
                int col) {

            // Column 0 values must be non-null Booleans here; unlike BooleanRenderer, there is no
            // null check, so a null value would throw.
            setSelected(((Boolean)value).booleanValue());
            boolean editable = false; 
            // Reads the status from the model, so a status must be set before the table is
            // painted.
            ApplicationStatus status = getApplicationStatus();
            SelectableTableModel tableModel = (SelectableTableModel)table.getModel();
            
            // Picks the whole-table editable flag that matches the current mode; if no mode
            // matches, editable stays false and the cell keeps its plain background.
            if (status.isInsert()){
            	editable = tableModel.isEditableInsert();
            } else if (status.isUpdate()){
            	editable = tableModel.isEditableUpdate();
            } else if (status.isNavigation()){
            	editable = tableModel.isEditableNavigation();
            } else if (status.isSearch()){
            	editable = tableModel.isEditableSearch();
            }
            
            // Example: in insert mode with isEditableInsert true the cell takes the status colour;
            // in navigation mode it always gets the selection or plain background.
            setBackground(!status.isNavigation() && editable?
            			  AbstractModelSelectableTable.this.getApplicationStatus().getColor():
            			  isSelected?table.getSelectionBackground():table.getBackground()
            	);
            
            return this;
        }
        
        public void paint(Graphics g) {
        // The look and feel paints the box interior from this UIManager key, so it is swapped for
        // this paint only and restored afterwards; skipping the restore would recolour every other
        // checkbox drawn later.
        Color previousHighlightColor = UIManager.getColor("CheckBox.interiorBackground");
        
        // Insert, update or search mode without the matching editable flag counts as disabled;
        // navigation mode never does, so it always uses the status colour.
        boolean disabled = (AbstractModelSelectableTable.this.getApplicationStatus().isInsert() && 
        			 	   !AbstractModelSelectableTable.this.isEditableInsert()) ||
			 	           (AbstractModelSelectableTable.this.getApplicationStatus().isUpdate() && 
			 	           !AbstractModelSelectableTable.this.isEditableUpdate()) 
			 	           ||
			 	           (AbstractModelSelectableTable.this.getApplicationStatus().isSearch() && 
			 	           !AbstractModelSelectableTable.this.isEditableSearch());
        Color color = disabled? ApplicationStatus.NAVIGATION_COLOR: 
        				AbstractModelSelectableTable.this.getApplicationStatus().getColor();
        
        UIManager.put("CheckBox.interiorBackground",color);
        super.paint(g);
        UIManager.put("CheckBox.interiorBackground", previousHighlightColor);
    }
    }
    
    /**
     * Default renderer for Boolean columns other than column 0 once setTableStructure has run; it
     * follows the usual selection and focus colours and treats null as unchecked.
     */
    class BooleanRenderer extends JCheckBox implements TableCellRenderer, UIResource {

    /**
     * Border used for cells without focus; focused cells get the look-and-feel focus border
     * instead.
     */
    private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    public BooleanRenderer() {
    	super();
        setHorizontalAlignment(JLabel.CENTER);
        setBorderPainted(true);
    }

    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setSelected((value != null && ((Boolean)value).booleanValue()));

        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(noFocusBorder);
        }

        return this;
    }

    public void paint(Graphics g) {
        Color previousHighlightColor = UIManager.getColor("CheckBox.interiorBackground");
        boolean disabled = (AbstractModelSelectableTable.this.getApplicationStatus().isInsert() && 
        			 	   !AbstractModelSelectableTable.this.isEditableInsert()) ||
			 	           (AbstractModelSelectableTable.this.getApplicationStatus().isUpdate() && 
			 	           !AbstractModelSelectableTable.this.isEditableUpdate()) 
			 	           ||
			 	           (AbstractModelSelectableTable.this.getApplicationStatus().isSearch() && 
			 	           !AbstractModelSelectableTable.this.isEditableSearch());
        Color color = disabled? ApplicationStatus.NAVIGATION_COLOR: 
        				AbstractModelSelectableTable.this.getApplicationStatus().getColor();
        
        UIManager.put("CheckBox.interiorBackground",color);
        super.paint(g);
        UIManager.put("CheckBox.interiorBackground", previousHighlightColor);
    }
}
    
    /**
     * Default renderer for all other values: shows toString, or an empty text for null, and
     * highlights a cell only when the mode is not navigation, the row's selection flag is set and
     * the model reports that cell as editable.
     */
    class ToStringRenderer extends JLabel implements TableCellRenderer{
    	public ToStringRenderer(){
    		super();
    		setOpaque(true); 
    	}
    	
    	public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean cellHasFocus,
                int row,
                int col){
    		
    		setText(value!=null? value.toString(): "");
    		
    		boolean isAssigned = false; 
    		
    		
    		try{
    			
    			// Looks up where model column 0 sits in the view, because getValueAt takes view
    			// indices. Any failure, such as a non-Boolean, null or missing column, is
    			// swallowed and leaves isAssigned false, so the cell is drawn plainly.
    			isAssigned = ((Boolean)AbstractModelSelectableTable.this.getValueAt(row, table.convertColumnIndexToView(0))).booleanValue();
    		}catch(Exception ecc){}
    		
    		setBackground(
    						!AbstractModelSelectableTable.this.getApplicationStatus().isNavigation() && isAssigned && 
    						table.getModel().isCellEditable(row, table.convertColumnIndexToModel(col))? 
    						AbstractModelSelectableTable.this.getApplicationStatus().getColor():
            			    isSelected?table.getSelectionBackground():table.getBackground()
    		);
    		
    		// Highlighted cells get black text so it stays readable on the status colour; the
    		// condition must match the background test above.
    		setForeground(
    				!AbstractModelSelectableTable.this.getApplicationStatus().isNavigation() && isAssigned && 
				    table.getModel().isCellEditable(row, table.convertColumnIndexToModel(col))? 
				    Color.black: isSelected?table.getSelectionForeground():table.getForeground()
    		);
    		
    		return this; 
    		
    	}
    }
	
    /**
     * View index of the last sorted column; -1 means no column has been sorted yet, so the first
     * click on any column sorts ascending.
     */
    protected int sortedColumnIndex = -1; 
	protected boolean sortedColumnAscending = true; 
	/**
	 * Captured in the no-argument constructor after single-selection mode is set, so navigation
	 * mode gets back a single-selection model.
	 */
	ListSelectionModel defaultSelectionModel; 
	NoneSelectionModel noneSelectionModel = new NoneSelectionModel(); 
	
	/**
	 * Order matters: the model is installed before its listener is attached, and the selection
	 * model is saved only after its mode has been set.
	 */
	public AbstractModelSelectableTable(){
		super();
		setModel(new SelectableTableModel()); 
		// Redraws the header whenever the model's data changes.
		getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e){
				getTableHeader().repaint();
            }
        });  
		setBackground(ApplicationStatus.NAVIGATION_COLOR);
		setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		initSortHeader();
		defaultSelectionModel = getSelectionModel();
		
		setDefaultRenderer(Object.class, new ToStringRenderer());
		setDefaultRenderer(Boolean.class, new BooleanRenderer());
		
	}
	
	/**
	 * this() first installs an empty model; replacing it leaves the earlier header listener on the
	 * discarded model, so a fresh listener is attached to the new one.
	 */
	public AbstractModelSelectableTable(AbstractModel list,
	AbstractModel target,
	int targetIndex, 
	ApplicationStatus status, String[] paths, String captions[], boolean[] editable)
	{
		this();
		setModel(new SelectableTableModel(list, target, targetIndex, status, paths, captions, editable)); 
		getModel().addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e){
                getTableHeader().repaint();
            }
        });
		
		// Keeps the selection model in step with the status passed here; selection is cleared
		// first so no stale row stays selected across the swap.
		status.addObserveListener(new ObserveListener(){
			public void update(ObserveEvent e){
				getSelectionModel().clearSelection();
				AbstractModelSelectableTable.this.setSelectionModel(
					status.isNavigation()? defaultSelectionModel: noneSelectionModel
						);
				getTableHeader().repaint();
			}
		});
		
	}
        
	public void setAbstractModel(AbstractModel am){ ((SelectableTableModel)getModel()).setAbstractModel(am); }
	public void setAbstractModelIndexField(int index){ ((SelectableTableModel)getModel()).setAbstractModelIndexField(index); }
	public void setList(AbstractModel list){ ((SelectableTableModel)getModel()).setList(list); }
        public AbstractModel getList(){ return ((SelectableTableModel)getModel()).getList(); }

	/**
	 * Moves this table's observer from the old status to the new one only when the status actually
	 * changes, so setting the same status twice registers it once; passing null just detaches it.
	 */
	public void setApplicationStatus(ApplicationStatus status){
		ApplicationStatus as = ((SelectableTableModel)getModel()).getApplicationStatus(); 
		if (as != null && as != status){ as.removeObserveListener(this);  }
		if (status != null && as != status){ status.addObserveListener(this);  }
		((SelectableTableModel)getModel()).setApplicationStatus(status); 
		
	}
	
	//implementazione di un observer per la classe osservata ApplicationStatus
	public void update(ObserveEvent e){
		// Same steps as the constructor's status listener; outside navigation, the
		// NoneSelectionModel is installed.
		getSelectionModel().clearSelection();
		setSelectionModel(
			((SelectableTableModel)getModel()).getApplicationStatus().isNavigation()? defaultSelectionModel: noneSelectionModel
				);
		getTableHeader().repaint();
	}
	
	/**
	 * The checkbox renderer and the width are applied after the model call, so they land on the
	 * column 0 that exists after the new structure.
	 */
	public void setTableStructure(String[] paths, String captions[], boolean[] editables){
		((SelectableTableModel)getModel()).setTableStructure(paths, captions, editables); 
		getColumnModel().getColumn(0).setCellRenderer(new SelectionColumnRenderer());
		// Equal min and max pin the selection column at 35 pixels.
		getColumnModel().getColumn(0).setMaxWidth(35); 
		getColumnModel().getColumn(0).setMinWidth(35); 
	}
	
	protected void initSortHeader(){
		JTableHeader header = getTableHeader();
	    header.setDefaultRenderer(new SortHeaderRenderer());
	    // Header clicks reach mouseReleased through this listener.
	    header.addMouseListener(this);
	}
	
	public void changeColumnName(int column, String name){
		((SelectableTableModel)getModel()).changeColumnName(column, name); 
	}
	
	/**
	 * Read-only is expressed as the component's disabled state.
	 */
	public void setReadOnly(boolean b){ setEnabled(!b); }
	public void setEditableSearch(boolean editable){ ((SelectableTableModel)getModel()).setEditableSearch(editable); }
	public void setEditableInsert(boolean editable){ ((SelectableTableModel)getModel()).setEditableInsert(editable); }
	public void setEditableUpdate(boolean editable){ ((SelectableTableModel)getModel()).setEditableUpdate(editable); }
	public void setEditableNavigation(boolean editable){ ((SelectableTableModel)getModel()).setEditableNavigation(editable); }
	public void setEditableInsert(int column, boolean editable){ ((SelectableTableModel)getModel()).setEditableInsert(column, editable); }
	public void setEditableUpdate(int column, boolean editable){ ((SelectableTableModel)getModel()).setEditableUpdate(column, editable); }
	public void setEditableNavigation(int column, boolean editable){ ((SelectableTableModel)getModel()).setEditableNavigation(column, editable); }
	public void setEditableSearch(int column, boolean editable){ ((SelectableTableModel)getModel()).setEditableSearch(column, editable); }
	
	
	public boolean isEditableInsert(int column){ return ((SelectableTableModel)getModel()).isEditableInsert(column); }
	public boolean isEditableUpdate(int column){ return ((SelectableTableModel)getModel()).isEditableUpdate(column); }
	public boolean isEditableNavigation(int column){ return ((SelectableTableModel)getModel()).isEditableNavigation(column); }
	public boolean isEditableSearch(int column){ return ((SelectableTableModel)getModel()).isEditableSearch(column); }
	
	public void setEditableInsert(boolean[] editables){ ((SelectableTableModel)getModel()).setEditableInsert(editables); }
	public void setEditableUpdate(boolean[] editables){ ((SelectableTableModel)getModel()).setEditableUpdate(editables); }
	public void setEditableNavigation(boolean[] editables){ ((SelectableTableModel)getModel()).setEditableNavigation(editables); }
	public void setEditableSearch(boolean[] editables){ ((SelectableTableModel)getModel()).setEditableSearch(editables); }
        
        public void setBackgroundColor(Color c) { setBackground(c); }
	public void setError(boolean error){}
	
	public boolean isReadOnly(){ return !isEnabled(); }
	public boolean isEditableSearch(){ return ((SelectableTableModel)getModel()).isEditableSearch(); }
	public boolean isEditableInsert(){ return ((SelectableTableModel)getModel()).isEditableInsert(); }
	public boolean isEditableUpdate(){ return ((SelectableTableModel)getModel()).isEditableUpdate(); }
	public boolean isEditableNavigation(){ return ((SelectableTableModel)getModel()).isEditableNavigation(); }
	public Color getBackgroundColor(){ return getBackground(); }
	public AbstractModel getAbstractModel(){ return ((SelectableTableModel)getModel()).getAbstractModel();}
	public int getAbstractModelIndexField(){ return ((SelectableTableModel)getModel()).getAbstractModelIndexField(); }
    public ApplicationStatus getApplicationStatus(){ return ((SelectableTableModel)getModel()).getApplicationStatus(); }
	public boolean isError(){ return error; }
	
	public int getSortedColumnIndex(){ return sortedColumnIndex; }
    public boolean isSortedColumnAscending(){ return sortedColumnAscending; }
	
	/**
	 * Stretches the table to the viewport height when its rows are shorter, so the table
	 * background fills the empty area. Example: a 400-pixel viewport with a 200-pixel preferred
	 * height returns true.
	 */
	public boolean getScrollableTracksViewportHeight() {
        Component parent = getParent();
        if (parent instanceof JViewport)
            return parent.getHeight() > getPreferredSize().getHeight();
        else
            return false;
    }
	
	//eventi generati dal mouse 
	public void mouseReleased(MouseEvent event){ if (((Component)event.getSource()).getCursor().getType()!=Cursor.DEFAULT_CURSOR) return; 
	// Releases while the header shows a non-default cursor, as when dragging a column border to
	// resize, are ignored on the line above. The clicked view column is mapped to its model index,
	// and model column 0 is the selection column.
	int n = convertColumnIndexToModel(getTableHeader().columnAtPoint(event.getPoint())); 
	if (n==0){ ApplicationStatus status = getApplicationStatus(); 
    // && binds tighter than ||, so the flags are toggled only when the table is editable in the
    // current mode.
    if (status!=null && (status.isNavigation() && isEditableNavigation() || status.isInsert() && isEditableInsert() ||    status.isUpdate() && isEditableUpdate() || status.isSearch() && isEditableSearch())){
		((SelectableTableModel)getModel()).toggleAll();
    	getTableHeader().repaint(); 
    }
	        return; }
        TableColumnModel colModel = getColumnModel();
	// View index under the click; it is -1 past the last column.
	int index = colModel.getColumnIndexAtX(event.getX());
        if (index < 0) return;
        int modelIndex = colModel.getColumn(index).getModelIndex();
        SelectableTableModel model = (SelectableTableModel)getModel();
        if (model.isSortable(modelIndex)){
	// Clicking the same column again flips the direction; a different column keeps the current
	// direction. Example: clicking view column 2 twice sorts ascending, then descending, and
	// clicking column 3 next also sorts descending.
	if (sortedColumnIndex == index) sortedColumnAscending = !sortedColumnAscending;
		sortedColumnIndex = index;
		// The model sorts by model index, while sortedColumnIndex keeps the view index.
		model.sortColumn(modelIndex, sortedColumnAscending);
	}
    }
	 /**
	  * The other MouseListener events are required by the interface and do nothing.
	  */
	 public void mousePressed(MouseEvent event) { }
	 public void mouseClicked(MouseEvent event) { }
	 public void mouseEntered(MouseEvent event) { }
	 public void mouseExited(MouseEvent event) { }


}
