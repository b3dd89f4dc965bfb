/*
 * Lets the user pick items from a source list of models and shows the picked ones in a second
 * list, with four arrow buttons, Enter and double-click in the source list, and Delete in the
 * target list as the ways to move items. The source vector goes to the left list and to a shared
 * TransferListSelectionModel. The target AbstractModel and its index field go to the right list
 * and, once both are set, to the same transfer model. Every move works by changing that selection
 * model's indices over the source vector. The attached ApplicationStatus decides whether the panel
 * is enabled and which background colour both lists use.
 */
package it.pellelor.gui.views;

import it.pellelor.gui.AbstractModelComponent;
import it.pellelor.gui.AbstractModelList;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.TransferListSelectionModel;
import it.pellelor.models.AbstractModel;
import it.pellelor.models.AbstractModelVector;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

public class ListSelectionPanel extends JPanel implements AbstractModelComponent, ObserveListener {
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane pnlScrollFrom = new JScrollPane();
    JScrollPane pnlScrollTo = new JScrollPane();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel pnlButtons = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JButton btnTo = new JButton();
    JButton btnReturn = new JButton();
    /**
     * Source data shown on the left. It is also the index space that the transfer selection model
     * works in, so moves and removals are positions in this vector.
     */
    AbstractModelVector vectorFrom = null;
    AbstractModelVector vectorTo = null;
    JButton btnAddAll = new JButton();
    JButton btnRemAll = new JButton();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    ApplicationStatus applicationStatus;
    boolean isReadOnly = false;
    /**
     * Target model shown on the right. It is passed to the transfer model only when
     * abstractModelIndexField is zero or more.
     */
    AbstractModel modelTo;
    /**
     * A value of -1 means no index field has been given yet. Until one is set, the transfer model
     * is not linked to the target model.
     */
    protected int abstractModelIndexField = -1;
    protected boolean editableSearch = true;
    protected boolean editableInsert = true;
    protected boolean editableUpdate = true;
    protected boolean isError = false;
    protected AbstractModelList abListTo = new AbstractModelList();
    protected AbstractModelList abListFrom = new AbstractModelList();
    protected TransferListSelectionModel tansferSelModel = new TransferListSelectionModel();


    public ListSelectionPanel() {
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds a three-column grid with the source list at x=0, the button strip at x=1 and the
     * target list at x=2. The two lists have weightx 0.5 each, so extra width is split evenly, and
     * the strip has weight 0 and keeps its 50-pixel width.
     */
    private void jbInit() throws Exception {
        this.setBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140)));
        this.setLayout(gridBagLayout3);
        pnlButtons.setBackground(Color.gray);
        pnlButtons.setBorder(BorderFactory.createEtchedBorder());
        pnlButtons.setMinimumSize(new Dimension(50, 60));
        pnlButtons.setPreferredSize(new Dimension(50, 60));
        pnlButtons.setLayout(gridBagLayout2);
        btnTo.setMaximumSize(new Dimension(53, 27));
        btnTo.setMinimumSize(new Dimension(53, 27));
        btnTo.setPreferredSize(new Dimension(53, 27));
        btnTo.setToolTipText("add item");
        btnTo.setIcon(new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/next.gif")));
        btnReturn.setMaximumSize(new Dimension(53, 27));
        btnReturn.setMinimumSize(new Dimension(53, 27));
        btnReturn.setPreferredSize(new Dimension(53, 27));
        btnReturn.setToolTipText("remove item");
        btnReturn.setIcon(new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/previous.gif")));
        btnAddAll.setToolTipText("add all");
        btnAddAll.setIcon(new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/forward.gif")));
        btnRemAll.setToolTipText("remove all");
        btnRemAll.setIcon(new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/backward.gif")));
        pnlScrollFrom.setAutoscrolls(true);
        pnlScrollFrom.setBorder(null);
        pnlScrollFrom.setPreferredSize(new Dimension(260, 648));
        pnlScrollTo.setAutoscrolls(true);
        pnlScrollTo.setBorder(null);
        pnlScrollTo.setPreferredSize(new Dimension(260, 648));
        this.abListTo.setBorder(BorderFactory.createEtchedBorder());
        this.abListFrom.setBorder(BorderFactory.createEtchedBorder());

        this.add(pnlScrollFrom, new GridBagConstraints(0, 0, 1, 1, 0.50, 1.00
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnlScrollFrom.getViewport().add(abListFrom, null);
        this.add(pnlScrollTo, new GridBagConstraints(2, 0, 1, 1, 0.50, 1.00
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnlScrollTo.getViewport().add(abListTo, null);
        this.add(pnlButtons, new GridBagConstraints(1, 0, 1, 1, 0.00, 1.00
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Buttons sit in rows 0 to 3 as add, remove, add all, remove all. The weighty values 0.2,
        // 0, 0.2 and 1.0 with SOUTH/NORTH anchors keep add and remove together as one pair and the
        // two "all" buttons as a second pair, with the leftover height below.
        pnlButtons.add(btnTo, new GridBagConstraints(0, 0, 1, 1, 0.00, 0.20
                , GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
        pnlButtons.add(btnReturn, new GridBagConstraints(0, 1, 1, 1, 0.00, 0.00
                , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
        pnlButtons.add(btnRemAll, new GridBagConstraints(0, 3, 1, 1, 0.00, 1.00
                , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
        pnlButtons.add(btnAddAll, new GridBagConstraints(0, 2, 1, 1, 0.00, 0.20
                , GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
        // The single-item handlers rely on the read-only check inside moveItems and removeItems.
        // The "all" handlers check isReadOnly here and again inside the called methods.
        this.btnTo.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        moveItems();
                    }
                });
        this.btnAddAll.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (isReadOnly())
                            return;
                        moveAllItems();

                    }
                });

        this.btnRemAll.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (isReadOnly())
                            return;
                        removeAllItems();
                    }
                });
        this.btnReturn.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        removeItems();
                    }
                });
        // Enter in the source list moves its current selection, the same as the add button.
        this.abListFrom.addKeyListener(
                new KeyListener() {

                    public void keyTyped(KeyEvent e) {

                    }

                    public void keyReleased(KeyEvent e) {

                    }

                    public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER)
                            moveItems();
                    }
                });

        // A double-click moves the selection. A single click only changes the list's own
        // selection.
        this.abListFrom.addMouseListener(
                new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (e.getClickCount() == 2) {
                            moveItems();
                        }
                    }
                });

        // Delete in the target list removes the items selected there, the same as the remove
        // button.
        this.abListTo.addKeyListener(
                new KeyListener() {

                    public void keyTyped(KeyEvent e) {

                    }

                    public void keyReleased(KeyEvent e) {

                    }

                    public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_DELETE)
                            removeItems();
                    }
                });
    }

    public void setModelFrom(AbstractModel[] items) {
        // A null or empty array returns at once, so the lists keep their current data.
        if (items == null || items.length == 0) return;
        AbstractModelVector vector = new AbstractModelVector(items.getClass(), "", items);
        this.setModelFrom(vector);
    }

    /**
     * A null vector is stored in the field, but the source list and transfer model keep their
     * previous data, and moveAllItems then does nothing.
     */
    public void setModelFrom(AbstractModelVector vectorFrom) {
        this.vectorFrom = vectorFrom;
        if (vectorFrom != null) {
            this.abListFrom.setModel(vectorFrom);
            this.tansferSelModel.setDataFrom(vectorFrom);
        }
    }

    public void setBackgroundColor(Color c) {
        this.abListFrom.setBackground(c);
        this.abListTo.setBackground(c);
    }

    /**
     * A null model is ignored, and the previous target stays in place.
     */
    public void setAbstractModel(AbstractModel am) {
        if (am == null)
            return;
        this.modelTo = am;
        this.abListTo.setAbstractModel(am);
        // setAbstractModel and setAbstractModelIndexField may be called in either order. Whichever
        // comes second links the transfer model, as long as the index is not negative.
        if (abstractModelIndexField >= 0) {
            tansferSelModel.setDataTo(modelTo, abstractModelIndexField);
        }
    }

    public void setAbstractModelIndexField(int index) {
        this.abstractModelIndexField = index;
        this.abListTo.setAbstractModelIndexField(abstractModelIndexField);
        if (modelTo != null && abstractModelIndexField >= 0) {
            tansferSelModel.setDataTo(modelTo, abstractModelIndexField);
        }
    }

    /**
     * The listener moves from the old status to the new one only when they differ. Setting the
     * same status twice therefore never registers this panel twice.
     */
    public void setApplicationStatus(ApplicationStatus status) {
        if (this.applicationStatus != null && this.applicationStatus != status)
            this.applicationStatus.removeObserveListener(this);
        if (status != null && this.applicationStatus != status)
            status.addObserveListener(this);
        this.applicationStatus = status;
        this.abListFrom.setApplicationStatus(this.applicationStatus);
        this.abListTo.setApplicationStatus(this.applicationStatus);
        this.tansferSelModel.setApplicationStatus(this.applicationStatus);
        // NAVIGATION makes the panel read-only. Any other status, or no status, still passes
        // through setReadOnly's per-mode editable checks.
        this.setReadOnly(this.applicationStatus != null && this.applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
    }

    public void setError(boolean error) {
        this.isError = error;
    }

    public Color getBackgroundColor() {
        return this.abListTo.getBackground();
    }


    public AbstractModel getAbstractModel() {
        return this.abListTo.getAbstractModel();
    }

    public int getAbstractModelIndexField() {
        return this.abListTo.getAbstractModelIndexField();
    }

    public ApplicationStatus getApplicationStatus() {
        return applicationStatus;
    }

    public boolean isError() {
        return this.isError;
    }

    /**
     * Read-only is not a separate flag. It is read from the component's enabled state, so
     * setEnabled calls elsewhere change it too.
     */
    public boolean isReadOnly() {
        return !this.isEnabled();
    }

    /**
     * A false request can still turn into true. For example, with status INSERT and editableInsert
     * false, rdOnly becomes true, so the panel is disabled and both lists use NAVIGATION_COLOR.
     */
    public void setReadOnly(boolean rdOnly) {
        if (!rdOnly)
            if (applicationStatus != null && applicationStatus.getStatus() != ApplicationStatus.NAVIGATION) {
                rdOnly =
                        (applicationStatus.getStatus() == ApplicationStatus.INSERT && !this.isEditableInsert()) ||
                                (applicationStatus.getStatus() == ApplicationStatus.SEARCH && !this.isEditableSearch()) ||
                                (applicationStatus.getStatus() == ApplicationStatus.UPDATE && !this.isEditableUpdate());
            }
        // Enabling has to come first, because the colour choice below reads isReadOnly, which
        // depends on the enabled state just set.
        setEnabled(!rdOnly);
        if (applicationStatus != null)
            setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
        else
            setBackgroundColor(!isReadOnly() ? Color.white : SystemColor.control);
    }

    public void setEditableSearch(boolean editable) {
        this.editableSearch = editable;
    }

    public boolean isEditableSearch() {
        return editableSearch;
    }

    public void setEditableNavigation(boolean value) {
        throw new RuntimeException("ListSelectionPanel.setEditableNavigation() not implemented yet");

    }

    public void setEditableInsert(boolean editable) {
        this.editableInsert = editable;
    }

    public boolean isEditableInsert() {
        return editableInsert;
    }

    public void setEditableUpdate(boolean editable) {
        this.editableUpdate = editable;
    }

    public boolean isEditableUpdate() {
        return editableUpdate;
    }

    /**
     * Events from any source other than the current ApplicationStatus are ignored. A status change
     * re-evaluates read-only exactly as setApplicationStatus does.
     */
    public void update(ObserveEvent e) {
        if (e.getSource() != this.applicationStatus) return;
        this.setReadOnly(this.applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);

    }

    /**
     * Copies the source list's selected indices into the transfer model. This replaces the
     * transfer model's index set with the current source selection.
     */
    private void moveItems() {
        if (this.isReadOnly()) return;
        this.tansferSelModel.setSelectedIndices(this.abListFrom.getSelectedIndices());
    }

    private void removeAllItems() {
        if (this.isReadOnly()) return;
        this.tansferSelModel.clearSelection();
    }

    /**
     * Selects every source position. With a vector of 5 items, the interval is 0 to 4.
     */
    private void moveAllItems() {
        if (this.isReadOnly() || vectorFrom == null) return;
        this.tansferSelModel.setSelectionInterval(0, vectorFrom.size() - 1);
    }

    /**
     * Target items are mapped back to source positions by indexOf on vectorFrom. Each position
     * found is removed from the transfer selection as a one-index interval.
     */
    private void removeItems() {
        if (this.isReadOnly()) return;
        AbstractModel[] toRemItems = new AbstractModel[this.abListTo.getSelectedValues().length];
        for (int i = 0; i < this.abListTo.getSelectedValues().length; i++) {
            toRemItems[i] = (AbstractModel) this.abListTo.getSelectedValues()[i];
        }

        for (int j = 0; j < toRemItems.length; j++) {
            int remIdx = this.vectorFrom.indexOf(toRemItems[j]);
            // Items not present in the source vector give -1 and are skipped.
            if (remIdx != -1) {
                this.tansferSelModel.removeSelectionInterval(remIdx, remIdx);
            }
        }
    }
}
