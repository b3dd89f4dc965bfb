/*
 * Binds a toggle button to one field of an AbstractModel, so that the field's value decides the
 * selection and a click writes the next value back into the field. The inner ButtonModel holds the
 * model, the field index and the values meaning selected, unselected and third state, and the
 * outer class forwards its accessors to it. The button observes both the AbstractModel and an
 * ApplicationStatus. Each update recomputes three-state mode, read-only state and background, then
 * syncs the selection from the field. Read-only is applied by detaching the mouse and key
 * listeners captured at construction.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.EventListener;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/** <p>
 *  AbstractModelToggleButton e' un JToggleButton collegabile ad un AbstractModel.
 *  </p>
 */
public class AbstractModelToggleButton extends JToggleButton implements AbstractModelEditableComponent, ObserveListener {
    protected ApplicationStatus applicationStatus;

    protected boolean editableSearch = true;
    protected boolean editableInsert = true;
    protected boolean editableUpdate = true;
    /**
     * Unlike the other modes, the button starts read-only in navigation unless this is set.
     */
    protected boolean editableNavigation = false;

    /**
     * Allows the third state. It takes effect only in search mode, and only at the next update.
     */
    protected boolean threeStateEnabled = true;

    protected boolean readOnly;
    protected boolean error = false;

    /**
     * Field initializers run after the JToggleButton constructor, so these arrays hold the mouse
     * and key listeners it installed. setReadOnly removes and re-adds exactly these, and listeners
     * added later are not touched.
     */
    EventListener mouseListeners[] = getListeners(MouseListener.class);
    EventListener keyListeners[] = getListeners(KeyListener.class);

    class ButtonModel extends JToggleButton.ToggleButtonModel {
        protected AbstractModel abstractModel;
        /**
         * -1 means unbound. Then sync does nothing, isThirdState is false, and setArmed behaves
         * like a plain toggle button.
         */
        protected int abstractModelIndexField = -1; // indice di default

        protected Object selectedValue = Boolean.TRUE;
        protected Object unselectedValue = Boolean.FALSE;
        /**
         * Starts null, so with three-state on and no value set, a null field or an empty string
         * counts as the third state.
         */
        protected Object thirdStateValue;

        /**
         * When true, a click on a selected button keeps the value, so the user can turn it on but
         * not off.
         */
        protected boolean selectedOnly = false;

        protected boolean threeState = false;

        public ButtonModel() {
        }

        public void setAbstractModel(AbstractModel am) {
            this.abstractModel = am;
        }

        public AbstractModel getAbstractModel() {
            return abstractModel;
        }

        public void setAbstractModelIndexField(int index) {
            this.abstractModelIndexField = index;
        }

        public int getAbstractModelIndexField() {
            return abstractModelIndexField;
        }

        public void setSelectedValue(Object value) {
            selectedValue = value;
            // Re-syncs because the meaning of the current field value may have changed.
            sync();
        }

        public Object getUnselectedValue() {
            return unselectedValue;
        }

        public void setUnselectedValue(Object value) {
            unselectedValue = value;
            sync();
        }

        public Object getSelectedValue() {
            return selectedValue;
        }

        public void setThirdStateValue(Object value) {
            thirdStateValue = value;
            sync();
        }

        public Object getThirdStateValue() {
            return thirdStateValue;
        }

        public void setThreeState(boolean b) {
            threeState = b;
        }

        public boolean isThreeState() {
            return threeState;
        }

        public void setSelectedOnly(boolean value) {
            selectedOnly = value;
        }

        public boolean isSelectedOnly() {
            return selectedOnly;
        }

        /**
         * Compares the raw field value and ignores the threeState flag, so a field holding the
         * third value shows the navigation colour in any mode.
         */
        public boolean isThirdState() {
            if((abstractModel == null) || (abstractModelIndexField == -1))
                return false;

            return equalsRadioButton(abstractModel.getValue(abstractModelIndexField), thirdStateValue);
        }

        public void sync() {
            if((abstractModel == null) || (abstractModelIndexField == -1))
                return;

            // Only a value matching selectedValue under equalsRadioButton selects the button. Any
            // other value, including the third-state value, shows it unselected.
            super.setSelected(equalsRadioButton(abstractModel.getValue(abstractModelIndexField), selectedValue));
        }

        public void setArmed(boolean armed) {

            if((abstractModel == null) || (abstractModelIndexField == -1)) {
                super.setArmed(armed);
                return;
            }

            // When bound, the armed flag is never stored and disarming is ignored. Instead, the
            // next value is written into the field on a later event-queue turn, using the field's
            // value at that time.
            if(armed) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        abstractModel.setValue(abstractModelIndexField, nextValue(abstractModel.getValue(abstractModelIndexField)));
                    }
                });
            }
        }

        /**
         * Cycles selected to unselected, third to selected, and anything else to third (in
         * three-state mode) or to selected. For example, with default values and a field holding
         * "true", equalsBooleanString matches Boolean.TRUE, so the result is Boolean.FALSE, turned
         * into "false" below.
         */
        private Object nextValue(Object value) {
            final boolean selected = equalsRadioButton(value, selectedValue);
            if(selectedOnly && selected)
                return value;

            // Selected is checked first, so a value matching both selectedValue and
            // thirdStateValue is treated as selected.
            final boolean thirdState = threeState && equalsRadioButton(value, thirdStateValue);
            final boolean unselected = !selected && !thirdState;

            Object nextValue = null;

            if(selected)
                nextValue = unselectedValue;
            else if(thirdState)
                nextValue = selectedValue;
            else if(unselected)
                nextValue = threeState ? thirdStateValue : selectedValue;

            // Keeps a String field a String: a null next value becomes "" and any other becomes
            // its toString.
            if(value instanceof String && !(nextValue instanceof String))
                nextValue = nextValue==null ? "" : nextValue.toString();

            return nextValue;
        }
    }

    public AbstractModelToggleButton() {
        super();
        // Every forwarding method below casts getModel() to ButtonModel, so setting a model of
        // another type would make them throw ClassCastException.
        setModel(new ButtonModel());
    }

    public void setAbstractModel(AbstractModel am) {
        // Moves the observer registration from the old model to the new one, so only the current
        // model triggers update. Passing null just unbinds.
        if(((ButtonModel)getModel()).getAbstractModel() != null) {
            ((ButtonModel)getModel()).getAbstractModel().removeObserveListener(this);
        }
        ((ButtonModel)getModel()).setAbstractModel(am);
        if(((ButtonModel)getModel()).getAbstractModel() != null) {
            ((ButtonModel)getModel()).getAbstractModel().addObserveListener(this);
        }

        ((ButtonModel)getModel()).sync();
    }

    public AbstractModel getAbstractModel() {
        return ((ButtonModel)getModel()).getAbstractModel();
    }

    /**
     * Does not sync. The selection catches up at the next setAbstractModel, value setter or
     * update.
     */
    public void setAbstractModelIndexField(int index) {
        ((ButtonModel)getModel()).setAbstractModelIndexField(index);
    }

    public int getAbstractModelIndexField() {
        return ((ButtonModel)getModel()).getAbstractModelIndexField();
    }

    public void setSelectedValue(Object value) {
        ((ButtonModel)getModel()).setSelectedValue(value);
    }

    public Object getSelectedValue() {
        return ((ButtonModel)getModel()).getSelectedValue();
    }

    public void setUnselectedValue(Object value) {
        ((ButtonModel)getModel()).setUnselectedValue(value);
    }

    public Object getUnselectedValue() {
        return ((ButtonModel)getModel()).getUnselectedValue();
    }

    public void setSelectedOnly(boolean value) {
        ((ButtonModel)getModel()).setSelectedOnly(value);
    }

    public boolean isSelectedOnly() {
        return ((ButtonModel)getModel()).isSelectedOnly();
    }

    /** Imposta l' ApplicationStatus
     * @param status ApplicationStatus
     */ 
    public void setApplicationStatus(ApplicationStatus status) {
        // Registration changes only when the status differs, so setting the same status again does
        // not add this button a second time.
        if(!equalsWithNull(applicationStatus, status)) {
            if(applicationStatus!=null)
                applicationStatus.removeObserveListener(this);

            applicationStatus = status;

            if(applicationStatus!=null)
                applicationStatus.addObserveListener(this);

            // Passes false outside navigation, letting setReadOnly apply the insert, search or
            // update flag. In navigation it passes true, and the check below then applies
            // editableNavigation. For example, a navigation status with editableNavigation true
            // ends up editable.
            setReadOnly(applicationStatus!=null && applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
        }

        if(applicationStatus!=null && applicationStatus.isNavigation())
            setReadOnly(!editableNavigation);
    }

    public ApplicationStatus getApplicationStatus() {
        return applicationStatus;
    }

    /** Determina se il componente e' editabile durante la ricerca
     * @param editable editabile durante la ricerca
     */
    public void setEditableSearch(boolean editable) {
        editableSearch = editable;
        // In navigation this passes true, making the button read-only. Otherwise setReadOnly
        // applies the flag of the current mode.
        setReadOnly(applicationStatus!=null && applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
    }

    /** Determina se il componente e' editabile durante la ricerca
     * @return editabile durante la ricerca
     */
    public boolean isEditableSearch() {
        return editableSearch;
    }

    /** Determina se il componente e' editabile durante l' inserimento
     * @param editable editabile durante l' inserimento
     */
    public void setEditableInsert(boolean editable) {
        editableInsert = editable;
        // Same recomputation as in setEditableSearch.
        setReadOnly(applicationStatus!=null && applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
    }

    /** Determina se il componente e' editabile durante l' inserimento
     * @return editabile durante l' inserimento
     */
    public boolean isEditableInsert() {
        return editableInsert;
    }

    /** Determina se il componente e' editabile durante la modifica
     * @param editable editabile durante la modifica
     */
    public void setEditableUpdate(boolean editable) {
        editableUpdate = editable;
        // Same recomputation as in setEditableSearch.
        setReadOnly(applicationStatus!=null && applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
    }

    /** Determina se il componente e' editabile durante la modifica
     * @return editabile durante la modifica
     */
    public boolean isEditableUpdate() {
        return editableUpdate;
    }

    /** Determina se il componente e' editabile durante la navigazione
     * @param editable editabile durante la navigazione
     */
    public void setEditableNavigation(boolean editable) {
        editableNavigation = editable;

        // Only the navigation mode reads this flag here. In other modes the change waits for the
        // next status change or update.
        if(applicationStatus!=null && applicationStatus.isNavigation())
            setReadOnly(!editable);
    }

    /** Determina se il componente e' editabile durante la navigation
     * @return editabile durante la navigation
     */
    public boolean isEditableNavigation() {
        return editableNavigation;
    }

    /** Determina se il componente e' in errore
     * @param b in errore
     */
    public void setError(boolean b) {
        error = b;

        // Red overrides the mode colour. Clearing the error re-runs setReadOnly, which restores
        // the colour and the listeners.
        if(error) {
            setBackgroundColor(Color.red);
        } else {
            setReadOnly(isReadOnly());
        }
    }

    /** Determina se il componente e' in errore
     * @return in errore
     */
    public boolean isError() {
        return error;
    }

    /** Determina se il componente e' in sola lettura
     * @param rdOnly sola lettura
     */
    public void setReadOnly(boolean rdOnly) {
        // A request to be editable is overridden when the current non-navigation mode forbids
        // editing, while a read-only request is always kept. For example, in INSERT with
        // editableInsert false, setReadOnly(false) still makes the button read-only.
        if(!rdOnly && applicationStatus!=null && applicationStatus.getStatus()!=ApplicationStatus.NAVIGATION) {
            if((applicationStatus.getStatus()==ApplicationStatus.INSERT && !isEditableInsert()) ||
                (applicationStatus.getStatus()==ApplicationStatus.SEARCH && !isEditableSearch()) ||
                (applicationStatus.getStatus()==ApplicationStatus.UPDATE && !isEditableUpdate())) {
                rdOnly = true;
            }
        }

        readOnly = rdOnly;

        // Removing first and re-adding only when editable keeps each captured listener registered
        // at most once, however often this runs.
        for(int i=0; i<mouseListeners.length; i++)
            removeMouseListener((MouseListener)mouseListeners[i]);
        for(int i=0; i<keyListeners.length; i++)
            removeKeyListener((KeyListener)keyListeners[i]);

        if(!rdOnly) {
            for(int i=0; i<mouseListeners.length; i++)
                addMouseListener((MouseListener)mouseListeners[i]);
            for(int i=0; i<keyListeners.length; i++)
                addKeyListener((KeyListener)keyListeners[i]);
        }

        // A missing status, a read-only button or a field in the third state shows the navigation
        // colour; otherwise the button takes the mode's colour.
        setBackgroundColor(applicationStatus==null || readOnly || ((ButtonModel)getModel()).isThirdState() ? ApplicationStatus.NAVIGATION_COLOR : applicationStatus.getColor());
    }

    /** Determina se il componente e' in sola lettura
     * @return sola lettura
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /** Imposta il colore di sfondo del componente
     * @param c colore di sfondo
     */
    public void setBackgroundColor(Color c) {
        setBackground(c);
    }

    /** Restituisce il colore di sfondo del componente
     * @return colore di sfondo
     */
    public Color getBackgroundColor() {
        return getBackground();
    }

    /** Aggiorna il componente alla notifica di un ObserveEvent
     * @param e ObserveEvent
     */
    public void update(ObserveEvent e) {
        ((ButtonModel)getModel()).setThreeState(threeStateEnabled && applicationStatus!=null && applicationStatus.isSearch());

        // With a status, each mode applies its own editable flag, which setReadOnly's own check
        // then confirms.
        if(applicationStatus==null) {
            // senza stato dell'applicazione l'editabilita' resta quella impostata
        } else if(applicationStatus.isInsert()) {
            setReadOnly(!editableInsert);
        } else if(applicationStatus.isSearch()) {
            setReadOnly(!editableSearch);
        } else if(applicationStatus.isUpdate()) {
            setReadOnly(!editableUpdate);
        } else if(applicationStatus.isNavigation()) {
            setReadOnly(!editableNavigation);
        }

        // Repeats setReadOnly's colour choice so the colour is also set when there is no status,
        // where setReadOnly is not called. The selection is synced after this.
        setBackgroundColor(applicationStatus==null || readOnly || ((ButtonModel)getModel()).isThirdState() ? ApplicationStatus.NAVIGATION_COLOR : applicationStatus.getColor());

        ((ButtonModel)getModel()).sync();
    }

    /**
     * Loose equality used for every value comparison: plain equals, an empty string matching null,
     * or a Boolean matching its string form. For example, "" equals null and "true" equals
     * Boolean.TRUE, but "TRUE" does not, since the string comparison is case-sensitive.
     */
    private boolean equalsRadioButton(Object a, Object b) {
        return equalsWithNull(a, b) ||
            equalsWithNullString(a, b) ||
            equalsBooleanString(a, b);
    }

    boolean equalsWithNull(Object o1, Object o2) {
        // Two nulls are equal, and one null is unequal to anything non-null.
        return o1!=null && o2!=null ? o1.equals(o2) : o1==null && o2==null;
    }

    boolean equalsWithNullString(Object o1, Object o2) {
        return (o1 instanceof String && o1.equals("") && o2==null) || (o2 instanceof String && o2.equals("") && o1==null);
    }

    /** determina se i valori boolean e String sono uguali
     */
    boolean equalsBooleanString(Object o1, Object o2) {
        return (o1 instanceof String && o2 instanceof Boolean && o2.toString().equals(o1)) || (o2 instanceof String && o1 instanceof Boolean && o1.toString().equals(o2));
    }

    public void setThreeStateEnabled(boolean enabled) {
        // Read only in update, so the change takes effect at the next notification.
        threeStateEnabled = enabled;
    }

}
