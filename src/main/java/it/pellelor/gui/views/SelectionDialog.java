/*
 * Shows a modal dialog with a list of models and reports the chosen one to registered
 * ObserveListeners. OK or a double-click on a row fires an EVT_SELECTED_ITEM event carrying the
 * list's selected value and then hides the dialog. ANNULLA only hides it. Listeners are kept in a
 * Vector without duplicates and called in the order they were added.
 */
package it.pellelor.gui.views;

import it.pellelor.gui.AbstractModelList;
import it.pellelor.gui.renderers.AbstractModelRenderer;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * Viene mostrata una lista di oggetti in modo da permettere la selezione di uno
 * di essi
 */

public class SelectionDialog extends JDialog implements Observed, ActionListener {

    private JScrollPane scrollPanel = new JScrollPane();

    protected AbstractModelRenderer renderer;

    private AbstractModelList lstSelection = new AbstractModelList();

    /**
     * Array last passed to setModel. The list displays this array.
     */
    private AbstractModel[] lstModel;
    /*
      * Lista degli ObserveListener registrati al dialog.
      */
    protected Vector observeListeners = new Vector();

    private static String TITLE_DIALOG = "SELECTION DIALOG";

    /**
     * Event name used for both OK and double-click, so listeners handle one kind of event
     * whichever way the user confirms.
     */
    public static final String EVT_SELECTED_ITEM = "SelectedItem";

    private JPanel pnlButton = new JPanel();
    private JButton btnAnnulla = new JButton();
    private JButton btnoK = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    public SelectionDialog() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK sits at column 0 and ANNULLA at column 1 with a 16-pixel left inset. The list takes all
     * extra space above them. Because the dialog is modal, setVisible(true) blocks the caller
     * until one of the paths below hides it.
     */
    private void jbInit() throws Exception {
        btnAnnulla.setMaximumSize(new Dimension(90, 27));
        btnAnnulla.setMinimumSize(new Dimension(90, 27));
        btnAnnulla.setPreferredSize(new Dimension(90, 27));
        btnAnnulla.setText("ANNULLA");
        btnoK.setMaximumSize(new Dimension(60, 27));
        btnoK.setMinimumSize(new Dimension(60, 27));
        btnoK.setPreferredSize(new Dimension(60, 27));
        btnoK.setText("OK");
        this.getContentPane().setLayout(gridBagLayout1);
        pnlButton.setLayout(gridBagLayout2);
        this.getContentPane().add(scrollPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.getContentPane().add(pnlButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.3
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pnlButton.add(btnAnnulla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 16, 0, 0), 0, 0));
        pnlButton.add(btnoK, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.btnoK.addActionListener(this);
        this.btnAnnulla.addActionListener(this);
        this.scrollPanel.getViewport().add(lstSelection, null);
        this.setModal(true);
        this.setSize(210, 140);
        this.setTitle(TITLE_DIALOG);

        this.lstSelection.addMouseListener(
                new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {

                        // Listeners are notified before the dialog is hidden, so they run while it
                        // is still visible.
                        if (e.getClickCount() == 2) {
                            SelectionDialog.this.fireObserve(
                                    new ObserveEvent(SelectionDialog.this, EVT_SELECTED_ITEM, null,
                                            SelectionDialog.this.lstSelection.getSelectedValue()));
                            SelectionDialog.this.setVisible(false);


                        }
                    }
                });

    }

    public void setModel(AbstractModel[] _lstModel) {
        this.lstModel = _lstModel;
        this.lstSelection.setModel(lstModel);
    }

    public void setCellRenderer(ListCellRenderer renderer) {
        this.lstSelection.setCellRenderer(renderer);
    }

    public ListCellRenderer getRenderer() {
        return this.lstSelection.getCellRenderer();
    }

    public void removeAllObserveListener() {
        observeListeners.removeAllElements();
    }

    /**
     * Adding a listener that is already present has no effect, so each listener gets one update
     * per event.
     */
    public void addObserveListener(ObserveListener l) {
        if (!observeListeners.contains(l)) {
            observeListeners.add(l);
        }
    }

    public void removeObserveListener(ObserveListener l) {
        observeListeners.remove(l);
    }

    /**
     * Listeners are called in the order they were added, each with the same event object.
     */
    protected void fireObserve(ObserveEvent e) {
        for (int i = 0; i < observeListeners.size(); i++) {
            ((ObserveListener) observeListeners.get(i)).update(e);
        }
    }

    /**
     * A JButton's action command defaults to its text, so only OK matches here. ANNULLA, like any
     * other button, just hides the dialog. The selected value sent with OK is null when no row is
     * selected.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JButton) {
            if (e.getActionCommand().equalsIgnoreCase("OK"))
                fireObserve(new ObserveEvent(this, EVT_SELECTED_ITEM, null,
                        lstSelection.getSelectedValue()));
            this.setVisible(false);
        }
    }
}
