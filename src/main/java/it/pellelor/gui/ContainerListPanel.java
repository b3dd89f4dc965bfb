/*
 * Shows an AbstractModel container in an AbstractModelTable and keeps an ApplicationCounter,
 * installed as the table's selection model, informed of the container's row count. The panel
 * observes the current container and, on each notification, copies the container size into the
 * counter when the container is an array.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationCounter;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/** <p>
 *  Pannello che mostra in una tabella un AbstractModel contenitore.
 *  </p>
 */
public class ContainerListPanel extends JPanel implements ObserveListener {

    protected BorderLayout borderLayout1 = new BorderLayout();
    protected AbstractModelTable listTable = new AbstractModelTable();

    public ContainerListPanel() {
        try {
            // Layout errors are printed rather than thrown, so construction still completes.
            jbInit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        setLayout(borderLayout1);
        add(listTable, BorderLayout.CENTER);
    }

    public void setContainer(AbstractModel container) {
        if(listTable.getAbstractModel() != container) {
            if(listTable.getAbstractModel() != null)
                listTable.getAbstractModel().removeObserveListener(this);
            // The container must be non-null when it differs from the current one, because it is
            // registered as observed before being passed to the table.
            container.addObserveListener(this);
        }

        listTable.setAbstractModel(container);
    }

    public AbstractModel getContainer() {
        return listTable.getAbstractModel();
    }

    public void setCounter(ApplicationCounter counter) {
        // The counter becomes the table's row selection model, which is where update later finds
        // it.
        listTable.getTable().setSelectionModel(counter);
    }

    public ApplicationCounter getCounter() {
        ListSelectionModel selectionModel = listTable.getTable().getSelectionModel();
        return selectionModel instanceof ApplicationCounter ? (ApplicationCounter)selectionModel : null;
    }

    public AbstractModelTable getTable() {
        return listTable;
    }

    public void update(ObserveEvent evt) {
        // Nothing happens unless a counter is installed and the container is an array. For
        // example, a container of 5 elements sets the row count to 5.
        if(listTable.getTable().getSelectionModel() instanceof ApplicationCounter &&
        listTable.getAbstractModel()!=null && listTable.getAbstractModel().isArray()) {
            ApplicationCounter counter = (ApplicationCounter)listTable.getTable().getSelectionModel();
            counter.setRowCount(listTable.getAbstractModel().size());
        }
    }

}
