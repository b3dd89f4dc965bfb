/*
 * Renders one JTable cell by rebuilding this same panel on every call. First, when the table sits
 * two parents inside an AbstractModelTable, selection is widened across a spanned group. Then
 * colours come from the table model's ApplicationStatus, or from the table itself when there is
 * none. Finally one child is chosen by column class: a formatted label, a three-state checkbox, a
 * text area, or nothing for Color columns. Calendar columns pick their date pattern from the
 * component of the column's DefaultCellEditor, so the display matches what the editor accepts.
 */
package it.pellelor.gui.renderers;

import it.pellelor.gui.AbstractModelTable;
import it.pellelor.gui.ThreeStateCheckBox;
import it.pellelor.gui.calendar.DateTextField;
import it.pellelor.gui.calendar.DateTimeSecondsTextField;
import it.pellelor.gui.calendar.TimeTextField;
import it.pellelor.gui.models.AbstractModelTableModel;
import it.pellelor.gui.models.ApplicationStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * renderizzatore del componenti alJTable. Cicla sul tipo delle colonne e rende
 * opportunamente il componente di visualizzazione Permette di visualizzare
 * anche le CheckBox
 */
public class AbstractModelDefaultRenderer extends JPanel implements
		TableCellRenderer {

	/** Allows only in visualization time to show both time and date */
	private SimpleDateFormat tdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	/**
	 * Pattern with seconds, used only when the Calendar column's editor component is a
	 * DateTimeSecondsTextField.
	 */
	private SimpleDateFormat dtsf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/** only date format */
	private SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	/** hour in format tt:mm ussually not edited */
	private SimpleDateFormat tf = new SimpleDateFormat("HH:mm");

	/** draw sub focus on top of component if it has it */
	private boolean drawSubFocus = false;
	/**
	 * Reloaded from the table model on each render; when null, the cell uses the table's own
	 * colours and no status colour.
	 */
	private ApplicationStatus applicationStatus;
	private final ThreeStateCheckBox checkBox = new ThreeStateCheckBox("");
	private JLabel label = new JLabel();
	private JTextArea textArea = new JTextArea();
	/**
	 * Five pixels of left and right padding. It is restored on every render because focused cells
	 * may have swapped in the focus border.
	 */
	private final javax.swing.border.Border plainBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);

	/**
	 * With drawSubFocus_ true, a selected cell that has focus shows the focus border and keeps its
	 * status background instead of the selection colours.
	 */
	public AbstractModelDefaultRenderer(boolean drawSubFocus_) {
		drawSubFocus = drawSubFocus_;
		label.setFont(new Font("SansSerif", Font.BOLD, 12));
		textArea.setFont(new Font("SansSerif", Font.BOLD, 12));
		setOpaque(true); // MUST do this for background to show up.
		setLayout(new BorderLayout());
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.setOpaque(false);
		setBorder(plainBorder);
	}

	public AbstractModelDefaultRenderer() {
		this(false);
	}

	/**
	 * The label's alignment also picks the BorderLayout slot for the label and the text area:
	 * CENTER stays CENTER, RIGHT goes EAST, and any other value goes WEST.
	 */
	public void setHorizontalAlignment(int type) {
		label.setHorizontalAlignment(type);
	}

	/**
	 * Only the label's font changes; the multi-line text area keeps bold SansSerif 12.
	 */
	public void setRendererFont(Font font) {
		label.setFont(font);
	}

	/**
	 * Implements TableCellRenderer method
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasSubFocus, int row, int column) {

		/** calculate of selected spanned set */
		if (table.getParent().getParent() instanceof AbstractModelTable) {
			// For a spanned column, getGroupInfo gives {position of this row in its group, group
			// size}. If any row of the group is selected, the cell renders as selected. Example:
			// row 7, position 2, size 4 checks rows 5 to 8.
			if (((AbstractModelTable) table.getParent().getParent())
					.isSpan(column)) {
				int driver = ((AbstractModelTable) table.getParent()
						.getParent()).getSpanDrivers()[column];
				int[] groupInfo = ((AbstractModelTable) table.getParent()
						.getParent()).getGroupInfo(row, driver);
				int indexInGroup = groupInfo[0];
				int groupSize = groupInfo[1];
				if (groupSize > 1)
					for (int i = row - indexInGroup; i < row - indexInGroup + groupSize; i++)
						if (table.isRowSelected(i)) {
							isSelected = true;
							break;
						}
			}
		}

		label.setOpaque(false);
		// The panel is shared by every cell, so the child added for the previous cell must be
		// dropped first.
		this.removeAll();

		// gestione del editabile

		AbstractModelTableModel tableModel = (AbstractModelTableModel) table
				.getModel();

		applicationStatus = tableModel.getApplicationStatus();

		boolean editable = false;

		// Editable needs both the model-wide flag and the column flag for the current status; any
		// other status leaves it false. It only drives the checkbox background.
		if (applicationStatus != null)
			switch (applicationStatus.getStatus()) {
			case ApplicationStatus.INSERT:
				editable = (tableModel.isEditableInsert() && tableModel
						.isEditableInsert(column));
				break;
			case ApplicationStatus.UPDATE:
				editable = (tableModel.isEditableUpdate() && tableModel
						.isEditableUpdate(column));
				break;
			case ApplicationStatus.SEARCH:
				editable = (tableModel.isEditableSearch() && tableModel
						.isEditableSearch(column));
				break;
			}
		// gestione del background
		if (applicationStatus != null) {
			// The status colour depends on table.isCellEditable, not on the editable flag above;
			// non-editable cells get NAVIGATION_COLOR.
			setBackground(table.isCellEditable(row, column) ? applicationStatus
					.getColor() : ApplicationStatus.NAVIGATION_COLOR);
			textArea.setBackground(this.getBackground());
			label.setForeground(Color.black);
			textArea.setForeground(Color.black);
		} else {
			setBackground(table.getBackground());
			textArea.setBackground(this.getBackground());
			label.setForeground(table.getForeground());
			textArea.setForeground(table.getForeground());
		}

		// gestione componenti selezionate
		setBorder(plainBorder);
		// Selection colours apply unless the cell has focus and drawSubFocus is on; in that case
		// only the focus border marks it.
		if (isSelected && (!hasSubFocus || !drawSubFocus)) {
			setBackground(table.getSelectionBackground());
			textArea.setBackground(this.getBackground());
			label.setForeground(table.getSelectionForeground());
			textArea.setForeground(table.getSelectionForeground());
		} else if (hasSubFocus && drawSubFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		}

		// gestione componenti
		if (table.getModel().getColumnClass(column).equals(Calendar.class)) {
			SimpleDateFormat sdf = tdf;
			// The column's own editor is checked first, then the table's default Calendar editor.
			// Only DefaultCellEditor components are inspected; any other case keeps tdf, whose
			// pattern applyPattern can change.
			if (table.getColumnModel().getColumn(column).getCellEditor() instanceof DefaultCellEditor
					|| (table.getColumnModel().getColumn(column)
							.getCellEditor() == null && table
							.getDefaultEditor(Calendar.class) instanceof DefaultCellEditor)) {
				DefaultCellEditor dce = (DefaultCellEditor) table
						.getColumnModel().getColumn(column).getCellEditor();
				if (dce == null)
					dce = (DefaultCellEditor) table
							.getDefaultEditor(Calendar.class);
				if (dce.getComponent() instanceof DateTextField)
					sdf = df;
				else if (dce.getComponent() instanceof TimeTextField)
					sdf = tf;
				else if (dce.getComponent() instanceof DateTimeSecondsTextField)
					sdf = dtsf;
			}
			// A value that is not a Calendar falls back to toString(), and null shows as an empty
			// label.
			label.setText(value instanceof Calendar ? sdf
					.format(((Calendar) value).getTime()) : value != null ? value
					.toString()
					: "");
			String pos = label.getHorizontalAlignment() == SwingConstants.CENTER ? BorderLayout.CENTER
					: label.getHorizontalAlignment() == SwingConstants.RIGHT ? BorderLayout.EAST
							: BorderLayout.WEST;
			add(label, pos);
		} else if (table.getModel().getColumnClass(column).equals(Boolean.class)) {
			// The status colour is reached only when editable is true, which already implies that
			// applicationStatus is not null.
			checkBox
					.setBackgroundColor(editable ? applicationStatus.getColor()
							: SystemColor.control);
			// A non-Boolean value is checked only if it equals the string "true"; null or an empty
			// string also turns on the third state.
			if (value instanceof Boolean)
				checkBox.setSelected(Boolean.TRUE.equals(value));
			else {
				checkBox.setSelected(Boolean.TRUE.toString().equals(value));
				if (value == null || value.equals(""))
					checkBox.setThreeStateEnabled(true);
			}
			add(checkBox, BorderLayout.CENTER);
		} else if (table.getModel().getColumnClass(column).equals(Color.class)) {
			// A Color column shows just the value's colour with no child, replacing any selection
			// background set above.
			this.setBackground((Color) value);
		} else {
			String text = value != null ? value.toString() : "";
			// Text containing a newline goes to the JTextArea so that every line is drawn;
			// single-line text uses the label.
			if (text.indexOf("\n") < 0) {
				label.setText(text);
				String pos = label.getHorizontalAlignment() == SwingConstants.CENTER ? BorderLayout.CENTER
						: label.getHorizontalAlignment() == SwingConstants.RIGHT ? BorderLayout.EAST
								: BorderLayout.WEST;
				add(label, pos);
			} else {
				textArea.setText(text);
				String pos = label.getHorizontalAlignment() == SwingConstants.CENTER ? BorderLayout.CENTER
						: label.getHorizontalAlignment() == SwingConstants.RIGHT ? BorderLayout.EAST
								: BorderLayout.WEST;
				add(textArea, pos);
			}
		}
		return this;
	}

	/**
	 * Changes only the default Calendar pattern, not the date-only, time-only or seconds formats.
	 */
	public void applyPattern(String pattern) {
		tdf.applyPattern(pattern);
	}
}
