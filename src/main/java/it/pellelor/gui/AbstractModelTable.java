package it.pellelor.gui;

import it.pellelor.gui.models.AbstractModelTableModel;
import it.pellelor.gui.renderers.AbstractModelDefaultRenderer;
import it.pellelor.gui.renderers.SortHeaderRenderer;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.util.Compare;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;

/** <p>
 *  AbstractModelTable mostra in una JTable, attraverso un AbstractModelTableModel,
 *  un AbstractModel contenitore (o un attributo array di un AbstractModel),
 *  con le celle disegnate da AbstractModelDefaultRenderer.
 *  Un click sull'intestazione di una colonna la ordina: crescente, poi
 *  decrescente, poi di nuovo nell'ordine originale; il popup sull'intestazione
 *  filtra la colonna sui suoi valori distinti.
 *  </p>
 */
public class AbstractModelTable extends JScrollPane {

    /**
     * A change of the application status re-lays out and repaints the table on top of the model's
     * own handling of the event.
     */
    protected AbstractModelTableModel model = new AbstractModelTableModel() {
        public void update(ObserveEvent evt) {
            super.update(evt);
            // con lo stato cambiano la riga nuova e le celle editabili
            if (evt.getSource() == getApplicationStatus()) {
                table.revalidate();
                repaint();
            }
        }
    };
    protected JTable table = new JTable(model);

    /**
     * View index of the sorted column, or -1 when unsorted. It is kept as a view index and
     * converted to a model index only when sorting.
     */
    protected int sortedColumnIndex = -1;
    protected boolean sortedColumnAscending = true;

    /** intestazione in grassetto per le colonne obbligatorie editabili */
    protected boolean requiredBold = true;

    /** per ogni colonna la colonna che ne guida il raggruppamento (-1: nessuno); null: nessun raggruppamento */
    protected int[] spanDrivers;

    public AbstractModelTable() {
        // Every model change repaints the header, so the header is redrawn after sorting,
        // filtering or any data change.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                table.getTableHeader().repaint();
            }
        });
        AbstractModelDefaultRenderer renderer = new AbstractModelDefaultRenderer();
        // JTable keeps its own default renderers for Number, Float, Double and Boolean, and its
        // class lookup finds those before the Object one. Each must be replaced so every cell uses
        // the same renderer.
        table.setDefaultRenderer(Object.class, renderer);
        table.setDefaultRenderer(Number.class, renderer);
        table.setDefaultRenderer(Float.class, renderer);
        table.setDefaultRenderer(Double.class, renderer);
        table.setDefaultRenderer(Boolean.class, renderer);
        JTableHeader header = table.getTableHeader();
        header.setDefaultRenderer(new SortHeaderRenderer());
        header.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The popup trigger is tested on both press and release because platforms raise it
                // on different events.
                if (e.isPopupTrigger())
                    showFilterPopup(e);
            }
            public void mouseReleased(MouseEvent e) {
                // A left release sorts only under the default cursor. While a column border is
                // being dragged the header shows a resize cursor, so ending a resize does not also
                // sort.
                if (e.isPopupTrigger())
                    showFilterPopup(e);
                else if (SwingUtilities.isLeftMouseButton(e) && table.getTableHeader().getCursor().getType() == Cursor.DEFAULT_CURSOR)
                    sortColumn(table.getColumnModel().getColumnIndexAtX(e.getX()));
            }
        });
        setViewportView(table);
    }

    /**
     * Ordina la colonna (indice della vista): crescente se non era ordinata,
     * poi decrescente, poi toglie l'ordinamento.
     */
    void sortColumn(int index) {
        // A click outside any column (index -1) does nothing. Repeated clicks on one column cycle
        // ascending, descending, unsorted; clicking another column restarts at ascending.
        if (index < 0)
            return;
        if (sortedColumnIndex != index) {
            sortedColumnIndex = index;
            sortedColumnAscending = true;
        }
        else if (sortedColumnAscending)
            sortedColumnAscending = false;
        else
            sortedColumnIndex = -1;
        // Columns may be reordered in the view, so the model is sorted by model index; -1 removes
        // the sort.
        model.sortColumn(sortedColumnIndex < 0 ? -1 : table.convertColumnIndexToModel(index), sortedColumnAscending);
        table.getTableHeader().repaint();
    }

    /**
     * Popup con i valori distinti della colonna: togliendo la spunta ad un
     * valore le righe che lo contengono sono nascoste.
     */
    void showFilterPopup(MouseEvent e) {
        int index = table.getColumnModel().getColumnIndexAtX(e.getX());
        AbstractModel am = model.getAbstractModel();
        // There is nothing to filter without a model. There is also nothing when the model is not
        // a container and its array attribute at the index field is still null.
        if (index < 0 || am == null || (!am.isContainer() && am.getObject(model.getAbstractModelIndexField()) == null))
            return;
        final int column = table.convertColumnIndexToModel(index);
        Object[] values = model.getDistinctValues(column);
        // filters runs parallel to values, one flag per distinct value, and all the items share
        // it. Each toggle updates its own flag and reapplies the whole array to the column.
        final boolean[] filters = model.getFilters(column);
        JPopupMenu popup = new JPopupMenu();
        for (int i = 0; i < values.length; i++) {
            final int valueIndex = i;
            // A null value is listed with an empty label.
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(values[i] != null ? values[i].toString() : "", filters[i]);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    filters[valueIndex] = item.isSelected();
                    model.applyFilters(column, filters);
                }
            });
            popup.add(item);
        }
        popup.show(table.getTableHeader(), e.getX(), e.getY());
    }

    public JTable getTable() { return table; }
    public AbstractModelTableModel getModel() { return model; }

    public AbstractModel getAbstractModel() { return model.getAbstractModel(); }
    public void setAbstractModel(AbstractModel am) { model.setAbstractModel(am); }

    public int getSortedColumnIndex() { return sortedColumnIndex; }
    public boolean isSortedColumnAscending() { return sortedColumnAscending; }
    public boolean isRequiredBold() { return requiredBold; }

    public boolean isSpan(int column) {
        // When spanDrivers is set it needs an entry for every column passed here; a negative
        // driver means the column is not grouped.
        return spanDrivers != null && spanDrivers[column] >= 0;
    }

    public int[] getSpanDrivers() { return spanDrivers; }

    /**
     * Il gruppo della riga: le righe consecutive con lo stesso valore nella
     * colonna guida.
     * @return {indice della riga nel gruppo, numero di righe del gruppo}
     */
    public int[] getGroupInfo(int row, int driverColumn) {
        // Only consecutive rows count. With driver values A, A, B, B, B and row 3, the group runs
        // from row 2 to row 4, giving {1, 3}.
        Object value = model.getValueAt(row, driverColumn);
        int first = row;
        int last = row;
        while (first > 0 && Compare.areEqual(model.getValueAt(first - 1, driverColumn), value))
            first--;
        while (last < model.getRowCount() - 1 && Compare.areEqual(model.getValueAt(last + 1, driverColumn), value))
            last++;
        return new int[] {row - first, last - first + 1};
    }

}
