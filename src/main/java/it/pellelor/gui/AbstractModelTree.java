/*
 * A JTree that shows a right-click popup with insert, update and delete actions for the node under
 * the pointer. When an action is chosen, it sends an ObserveEvent carrying that node's model to
 * the registered observe listeners. Which actions appear depends on popupEnabledMatrix, indexed by
 * action and by the value of the ApplicationStatus set through setApplicationStatus, so no popup
 * appears until a status is set. Once an ApplicationCounter is attached, selection follows it both
 * ways: selecting a node below the root moves the counter to that child's position, and a counter
 * change selects the matching root child. The selectionOn flag stops this round trip from echoing
 * back.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.AbstractModelTreeModel;
import it.pellelor.gui.models.AbstractModelTreeNode;
import it.pellelor.gui.models.ApplicationCounter;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;
import it.pellelor.resources.ResourceProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/** <p>
 *	AbstractModelTree e' un JTree collegabile ad un AbstractModel.
 *  </p>
 */

public class AbstractModelTree extends JTree implements Observed, ObserveListener {
    /**
     * Shared bundle that supplies the popup labels.
     */
    static ResourceBundle res = ResourceProvider.resourceBundle;

    /**
     * Row indices into popupEnabledMatrix, also passed as the first argument of setPopupEnabled.
     */
    public final static int INSERT = 0;
    public final static int UPDATE = 1;
    public final static int DELETE = 2;

    /**
     * Listeners notified by fireObserve; addObserveListener keeps out duplicates.
     */
    private Vector observeListeners = new Vector();

    protected ApplicationStatus applicationStatus;
    protected ApplicationCounter applicationCounter;

    /**
     * Rows are INSERT, UPDATE and DELETE; columns are ApplicationStatus.getStatus values, which
     * must lie in 0..3 or the lookup throws. Every entry starts false, so each action stays hidden
     * until it is enabled.
     */
    protected boolean[][] popupEnabledMatrix = new boolean[3][4];

    /**
     * Set to false by the selection listener just before it moves the counter, so that update
     * skips one reselection and then restores it.
     */
    protected boolean selectionOn = true;

    public AbstractModelTree() {
        addMouseListener(new MouseAdapter() {
            // Delegates to mouseReleased so the popup works whichever of press or release the
            // platform reports as the popup trigger.
            public void mousePressed(final MouseEvent e) {
                mouseReleased(e);
            }
            public void mouseReleased(final MouseEvent e) {
                if(!isEnabled())
                    return;

                if(e.isPopupTrigger()) {
                    final TreePath path = getPathForLocation(e.getX(), e.getY());

                    // Selects the clicked node before building the menu, so the selection listener
                    // updates the counter. A click on empty space gives a null path and clears the
                    // selection.
                    setSelectionPath(path);

                    if(path!=null) {

                        final AbstractModelTreeNode node = (AbstractModelTreeNode)path.getLastPathComponent();
                        final String descriptions[] = node.getInsertDescriptions();

                        if(applicationStatus != null) {
                            final JPopupMenu popup = new JPopupMenu();

                            // The insert submenu appears only when the node offers at least one
                            // description. Each item's action command defaults to its text, so
                            // description X fires the command "insertX".
                            if(popupEnabledMatrix[INSERT][applicationStatus.getStatus()] && descriptions.length>0) {
                                JMenu insertMenu = new JMenu(res.getString("Inserisce"));
                                popup.add(insertMenu);
                                for(int i=0; i<descriptions.length; i++) {
                                    JMenuItem item = new JMenuItem(descriptions[i]);
                                    insertMenu.add(item);
                                    item.addActionListener(new ActionListener() {
                                            public void actionPerformed(ActionEvent e) {
                                                fireObserve(new ObserveEvent(AbstractModelTree.this, "insert"+e.getActionCommand(), node.getAbstractModel(), null));
                                            }
                                        });
                                }
                            }

                            // A path count above 1 excludes the root, so update and delete are
                            // offered only for nodes below it.
                            if(path.getPathCount()>1 && popupEnabledMatrix[UPDATE][applicationStatus.getStatus()]) {
                                JMenuItem item = new JMenuItem(res.getString("Modifica"));
                                popup.add(item);
                                item.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        fireObserve(new ObserveEvent(AbstractModelTree.this, "updatePressed", node.getAbstractModel(), null));
                                    }
                                });
                            }

                            if(path.getPathCount()>1 && popupEnabledMatrix[DELETE][applicationStatus.getStatus()]) {
                                JMenuItem item = new JMenuItem(res.getString("Cancella"));
                                popup.add(item);
                                item.addActionListener(new ActionListener() {
                                        public void actionPerformed(ActionEvent e) {
                                            fireObserve(new ObserveEvent(AbstractModelTree.this, "deletePressed", node.getAbstractModel(), null));
                                        }
                                    });
                            }

                            // Menus with no permitted item are not shown at all.
                            if(popup.getComponentCount()>0)
                                popup.show(AbstractModelTree.this, e.getX(), e.getY());
                        }
                    }
                }
            }
        });
    }

    /**
     * function is INSERT, UPDATE or DELETE; status must be 0..3 to fit the matrix.
     */
    public void setPopupEnabled(int function, int status, boolean enabled) {
        popupEnabledMatrix[function][status] = enabled;
    }

    public void setApplicationStatus(ApplicationStatus as) {
        applicationStatus = as;
    }

    /**
     * ac must be non-null. Each call adds one more counter listener and one more selection
     * listener, so this is meant to be called once.
     */
    public void setApplicationCounter(ApplicationCounter ac) {
        applicationCounter = ac;
        applicationCounter.addObserveListener(this);
        addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    TreePath path = getSelectionPath();
                    if(path!=null && path.getPathCount()>1) {
                        AbstractModelTreeNode root = (AbstractModelTreeNode)path.getPathComponent(0);
                        AbstractModelTreeNode rootChild = (AbstractModelTreeNode)path.getPathComponent(1);

                        // Acts only when the selected root child's index differs from the
                        // counter's. The flag is cleared first so the counter notification that
                        // follows is consumed instead of reselecting the same node.
                        if(applicationCounter.getSelectedIndex() != root.getIndex(rootChild)) {
                            selectionOn = false;
                            applicationCounter.setRowCount(root.getChildCount());
                            applicationCounter.setSelectedIndex(root.getIndex(rootChild));
                        }
                    } else {
                        // No selection, or only the root selected, resets the counter to index -1
                        // with zero rows.
                        applicationCounter.setSelectedIndex(-1);
                        applicationCounter.setRowCount(0);
                    }
                }
            });
    }

    /**
     * searchInTree yields the node path from the root, or null when the model is absent. The
     * return value tells whether a selection was made. The tree model must be an
     * AbstractModelTreeModel.
     */
    public boolean setSelectionByModel(AbstractModel am) {
        Object path[] = ((AbstractModelTreeModel)getModel()).searchInTree(am);
        if(path != null) {
            setSelectionPath(new TreePath(path));
            return true;
        }
        return false;
    }

    public void addObserveListener(ObserveListener l) {
        if(!observeListeners.contains(l))
            observeListeners.add(l);
    }

    public void removeObserveListener(ObserveListener l) {
        observeListeners.remove(l);
    }

    /**
     * Listeners run synchronously, in the order they were registered.
     */
    protected void fireObserve(ObserveEvent e) {
        for(int i=0; i<observeListeners.size(); i++) {
            ((ObserveListener)observeListeners.get(i)).update(e);
        }
    }

    /**
     * Responds only to the attached counter, and only while its index is non-negative.
     */
    public void update(ObserveEvent evt) {
        if(evt.getSource()==applicationCounter && applicationCounter.getSelectedIndex()>=0) {
            if(selectionOn) {
                // For example, index 2 selects the root's third child, found again through its
                // model.
                setSelectionByModel(((AbstractModelTreeNode)getModel().getChild(getModel().getRoot(), applicationCounter.getSelectedIndex())).getAbstractModel());
            } else selectionOn = true;
        }
    }
}
