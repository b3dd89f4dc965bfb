/*
 * Renders each header cell as this JLabel: the column title, a sort or filter icon, a bold font
 * for required editable columns, and an optional per-column background. An
 * AbstractModelSelectableTable supplies sort state directly. An AbstractModelTable found two
 * parents above the JTable supplies sort state and, in addition, filter state. Editability and the
 * required flag come from the table model for the current ApplicationStatus, with
 * SelectableTableModel columns shifted by one. For view column 0 of a selectable table, a panel
 * holding a select-all checkbox is returned instead of the label.
 */
package it.pellelor.gui.renderers;

import it.pellelor.gui.AbstractModelSelectableTable;
import it.pellelor.gui.AbstractModelTable;
import it.pellelor.gui.models.AbstractModelTableModel;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.SelectableTableModel;
import it.pellelor.models.AbstractModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * rappresenta il renderizzatore per ogni cella di intestazione colonna
 * secondo lo sequente standard. Nel caso in cui il renderizzatore associato
 * a una AbstractModelSelectableTable rappresenta un CheckBox (colonna 0)
 */
public class SortHeaderRenderer extends JLabel implements TableCellRenderer {

	/**
	 * Returned in place of the label for view column 0 of an AbstractModelSelectableTable.
	 */
	protected JPanel panel = new JPanel();

	protected JCheckBox checkBox = new JCheckBox();

	/**
	 * attraverso questi membri si controlla comunque l'aspetto dell'header per cercare di mantenerlo
	 * come impostato dal look and feel per quanto rigurarda il required
	 */
	protected Font normalHeaderFont;
	protected Font boldHeaderFont;

	/**
	 * Keys are column indexes wrapped as Integer; a column with no entry falls back to the header
	 * background.
	 */
	Hashtable columnColors = new Hashtable();
	
	/**
	 * All icons are loaded as resources relative to AbstractModelTable's package.
	 */
	ImageIcon ascendingFilteringIcon = new ImageIcon(
			AbstractModelTable.class
					.getResource("resources/images/ascendingFiltering.png"));

	ImageIcon descendingFilteringIcon = new ImageIcon(
			AbstractModelTable.class
					.getResource("resources/images/descendingFiltering.png"));
	
	ImageIcon ascendingIcon = new ImageIcon(
					AbstractModelTable.class
							.getResource("resources/images/ascending.png"));

	ImageIcon descendingIcon = new ImageIcon(
			AbstractModelTable.class
					.getResource("resources/images/descending.png"));

	ImageIcon filteringIcon = new ImageIcon(AbstractModelTable.class
			.getResource("resources/images/filtering.png"));


	/**
	 * Costruttore
	 */
	public SortHeaderRenderer() {
		super();
		setHorizontalTextPosition(SwingConstants.LEFT);
		setHorizontalAlignment(SwingConstants.CENTER);
		
		checkBox.setBorder(null);
		panel.setLayout(new GridBagLayout());
		panel.add(checkBox);
		panel.setBorder(new BevelBorder(BevelBorder.RAISED));
		setOpaque(true);
	}
	
	/**
	 * mette al colore c la colonna column
	 */
	public void setBackgroundColumn(int column, Color c) {
		columnColors.put(new Integer(column), c);
	}
	
	/**
	 * Renderizza la cella di intestazione colonna
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		boolean sorting = false;
		boolean ascending = true;
		boolean filtering = false;

		if (table instanceof AbstractModelSelectableTable) {
			AbstractModelSelectableTable sortTable = (AbstractModelSelectableTable) table;
			// Filtering stays false on this path, so this table type only shows the plain sort
			// icons.
			sorting = sortTable.getSortedColumnIndex() == col;
			ascending = sortTable.isSortedColumnAscending();
		} else if (table != null && table.getParent() != null
				&& table.getParent().getParent() instanceof AbstractModelTable) {
			AbstractModelTable sortTable = (AbstractModelTable) table.getParent()
					.getParent();

			sorting = sortTable.getSortedColumnIndex() == col;
			ascending = sortTable.isSortedColumnAscending();
			filtering = sortTable.getModel().isFilterActive(col);
		}

		
		boolean required = false;
		boolean editable = false;
		ApplicationStatus status = null;
		
		// The selectable model's column 0 is the checkbox, so data columns are read at col - 1.
		// Required is taken from the first row of the list.
		if (table.getModel() instanceof SelectableTableModel) {
			SelectableTableModel tableModel = (SelectableTableModel) table.getModel();
			status = tableModel.getApplicationStatus();
			
			if (status != null) {
				if (status.isInsert())
					editable = tableModel.isEditableInsert(col - 1);
				else if (status.isUpdate())
					editable = tableModel.isEditableUpdate(col - 1);
				else if (status.isSearch())
					editable = tableModel.isEditableSearch(col - 1);
				
				String columnPath =  tableModel.getColumnPath(col - 1);
				
				if ((tableModel.getList() != null) && (tableModel.getList().size() > 0) && (tableModel.getList().get(0) != null)
						&& (tableModel.getColumnPath(col - 1) != null) && (!columnPath.equals("")))
					required = tableModel.getList().get(0).isRequired(columnPath);
			}
		} else if (table.getModel() instanceof AbstractModelTableModel) {
			AbstractModelTableModel tableModel = (AbstractModelTableModel) table.getModel();
			status = tableModel.getApplicationStatus();
			
			if (status != null) {
				if (status.isInsert())
					editable = tableModel.isEditableInsert(col);
				else if (status.isUpdate())
					editable = tableModel.isEditableUpdate(col);
				else if (status.isSearch())
					editable = tableModel.isEditableSearch(col);
				
				String columnPath =  tableModel.getColumnPath(col);
				
				AbstractModel abstractModel = tableModel.getAbstractModel();
				int abstractModelIndex = tableModel.getAbstractModelIndexField();
				
				// Required is checked only in insert or update. For a container model, the empty
				// row decides; otherwise the empty row is consulted only when the attribute at the
				// index field is itself required.
				if (status != null && (status.isInsert() || status.isUpdate()) && (columnPath != null) && (!columnPath.equals(""))
						&& (tableModel.getEmptyRow() != null)) {
					if (abstractModel != null && abstractModel.isContainer())
						required = tableModel.getEmptyRow().isRequired(columnPath);
					else if (abstractModel != null && abstractModelIndex != -1) {
						if (abstractModel.getAttribute(abstractModelIndex).isRequired())
							required = tableModel.getEmptyRow().isRequired(columnPath);
					}
				}

			}
		}
		
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				
				// Bold needs all three: the enclosing AbstractModelTable asks for required columns
				// in bold, the column is required, and it is editable in the current status.
				boolean renderRequired = ((table != null) && (table.getParent() != null) && (table.getParent().getParent() instanceof AbstractModelTable)
						&& (((AbstractModelTable)table.getParent().getParent()).isRequiredBold()));
				
				// Both fonts are built once from the header font's name at size 12, then reused
				// for every cell.
				if (normalHeaderFont == null) {
					normalHeaderFont = new Font(header.getFont().getName(), Font.PLAIN, 12);
					boldHeaderFont = new Font(header.getFont().getName(), Font.BOLD, 12);
				}
				
				setFont((renderRequired && required && editable) ? boldHeaderFont : normalHeaderFont);
			}
		}

		Icon icon = null;
		// Sorting wins over filtering: a sorted and filtered column gets the directional filter
		// icon, and a filter alone gets the plain filter icon.
		if (sorting)
			if (filtering)
				icon = ascending ? ascendingFilteringIcon : descendingFilteringIcon;
			else
			icon = ascending ? ascendingIcon : descendingIcon;
		else if (filtering)
			icon = filteringIcon;

		setIcon(icon);
		setText(value == null ? "" : value.toString());
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		// The checkbox target is the model itself when it is a container; otherwise it is the
		// object at the index field, or null when neither applies.
		if (table.convertColumnIndexToView(col) == 0
				&& table instanceof AbstractModelSelectableTable) {
			AbstractModelSelectableTable amst = (AbstractModelSelectableTable) table;
			AbstractModel target = (amst.getAbstractModel() != null && amst
					.getAbstractModel().isContainer()) ? amst
					.getAbstractModel() : (amst.getAbstractModel() != null && amst
					.getAbstractModelIndexField() >= 0) ? amst
					.getAbstractModel()
					.getObject(amst.getAbstractModelIndexField())
					: null;

			if (target != null) {

				int targetVisibleCount = ((SelectableTableModel) amst.getModel())
						.getTargetVisibleCount();

				// The box is checked when any target row is visible-selected, and it is enabled
				// only then and when the visible rows number no more than the target. Example: 5
				// visible rows against a target of 8 gives checked and enabled.
				boolean allDeselected = targetVisibleCount == 0;

				int countVisible = amst.getRowCount();

				boolean allSelected = (!allDeselected) ? countVisible <= target
						.size() : false;

				checkBox.setSelected(!allDeselected);
				checkBox.setEnabled(allSelected);
			}
			return panel;
		}
		// A colour set with setBackgroundColumn replaces the header background applied earlier in
		// this method.
		Color c =  (columnColors.get(new Integer(col)) != null) ? (Color) columnColors
				.get(new Integer(col)) : table.getTableHeader().getBackground();
		setBackground(c);
		return this;
	}

}
