/*
 * Binds a combo box's selected item to one indexed field of an AbstractModel, and sets its
 * editability and background colour from an ApplicationStatus. Model changes arrive through
 * update(), which schedules syncModelToView. User choices go back through syncViewToModel, which
 * runs when the popup closes, an item changes, a key is typed in free mode, or focus is lost.
 * While a value is being written into the model the updatingModel flag is set, so the model's own
 * notification does not push the value back into the view. The constructor defers font, listener
 * and read-only setup with invokeLater, so it runs after the current event finishes.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Modifier;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class AbstractModelComboBox extends it.pellelor.gui.AutoCompleteComboBox implements AbstractModelEditableComponent, ObserveListener, ItemListener {

	// FIELDS

	protected AbstractModel abstractModel;
	/**
	 * A negative index means the box is unbound: listener registration and both sync directions
	 * require both a model and an index of at least zero.
	 */
	protected int abstractModelIndexField = -1;
	protected ApplicationStatus applicationStatus;

	/**
	 * Editability for each application status; setReadOnly consults these, so with the defaults
	 * the box is read-only in navigation and editable in the other three states.
	 */
	protected boolean editableSearch = true;
	protected boolean editableInsert = true;
	protected boolean editableUpdate = true;
	protected boolean editableNavigation = false;

	protected boolean error = false;
	/**
	 * Set only inside syncViewToModel, so that a model notification raised by its own setValue
	 * does not re-run syncModelToView.
	 */
	protected boolean updatingModel = false;
	/**
	 * When true, any selection or deselection writes to the model; when false, only selections
	 * made while the popup is open do.
	 */
	protected boolean syncModelOnAutoComplete = true;
	
	/**
	 * Free mode for each status, applied through super.setFreeMode whenever the status changes in
	 * update().
	 */
	protected boolean freeModeInUpdate = false;
	protected boolean freeModeInInsert = false;
	protected boolean freeModeInSearch = true;
	
	protected boolean autoSelectionSingleValue = false;
	
	// CONSTRUCTORS

	public AbstractModelComboBox() {
		super();
		SwingUtilities.invokeLater(new Runnable(){ public void run(){
			setFont(new Font("SansSerif", Font.BOLD, 12));
			// With no status assigned yet, the box stays read-only; once a status is set,
			// setApplicationStatus recomputes this.
			setReadOnly(applicationStatus == null || isReadOnly());
			if (isReadOnly())
				setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
			addItemListener(AbstractModelComboBox.this);
			
			((JTextField)getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener(){
				public void changedUpdate(DocumentEvent e) {}
				public void insertUpdate(DocumentEvent e) {}
	
				// The four nested invokeLater calls place the emptiness check behind the events
				// already queued, so the length is read after them; clearing all the text then
				// clears the selection.
				public void removeUpdate(final DocumentEvent e) {
					SwingUtilities.invokeLater(new Runnable(){ public void run(){ 
						SwingUtilities.invokeLater(new Runnable(){ public void run(){ 
							SwingUtilities.invokeLater(new Runnable(){ public void run(){ 
								SwingUtilities.invokeLater(new Runnable(){ public void run(){ 
									if (e.getDocument().getLength() == 0) setSelectedItem(null);
								}});
							}});
						}});
					}});
				}
			});
			
			((JPopupMenu) comboPopup).addPopupMenuListener(new PopupMenuListener(){
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				// Deferred because syncViewToModel returns early while the popup still reports
				// itself visible.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					SwingUtilities.invokeLater(new Runnable(){ public void run(){
						syncViewToModel();
					}});
				}

				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}});
	}

	

	// GETTER/SETTER

	public void setAbstractModel(AbstractModel am) {
		// Assigning the same model again is a no-op, so the listener is never registered twice.
		if (this.abstractModel == am) return;
		// Removal mirrors the add condition, so the listener is removed under the old binding and
		// added under the new one.
		if (abstractModel != null && abstractModelIndexField >= 0)
			abstractModel.removeObserveListener(AbstractModelComboBox.this);
		abstractModel = am;
		if (abstractModel != null && abstractModelIndexField >= 0)
			abstractModel.addObserveListener(AbstractModelComboBox.this);
		// Passing true forces the view to reload even when the shown text already matches.
		syncModelToView(true);
	}

	public AbstractModel getAbstractModel() {
		return abstractModel;
	}

	public void setAbstractModelIndexField(int i) {
		if (this.abstractModelIndexField  == i) return;
		if (abstractModel != null && abstractModelIndexField >= 0)
			abstractModel.removeObserveListener(AbstractModelComboBox.this);
		abstractModelIndexField = i;
		if (abstractModel != null && abstractModelIndexField >= 0)
			abstractModel.addObserveListener(AbstractModelComboBox.this);
		syncModelToView(true);
	}

	public int getAbstractModelIndexField() {
		return abstractModelIndexField;
	}
	
	public void setAutoSelectionSingleValue(boolean asv) {
		autoSelectionSingleValue = asv;
	}
	public boolean isAutoSelectionSingleValue() {
		return autoSelectionSingleValue;
	}

	private void syncModelToView() {
		syncModelToView(false);
	}
	/**
	 * Compares the selection and the model value by their string forms and reloads the view only
	 * on a difference. For example, with "Rome" selected and a null model value, str is "Rome" and
	 * str2 is "", so the selection is cleared.
	 */
	protected void syncModelToView(boolean newModel) {
		if (abstractModel == null || abstractModelIndexField < 0)
			return;

		if (updatingModel)
			return;

		Object o = getSelectedItem();
		String str = (o != null ) ? toString(o) : "";

		Object o2 = (abstractModel != null) ? abstractModel.getValue(abstractModelIndexField) : null;
		String str2 = (o2 != null) ? toString(o2) : "";
		
		// The last test catches a non-null model value while nothing is shown, which the string
		// comparison alone would miss.
		if (newModel || !str.equals(str2) || ("".equals(str) && o2 != null)) {
			// A nested model value is cloned, so the combo box never holds the model's own
			// instance.
			if (o2 instanceof AbstractModel)
				o2 = ((AbstractModel)o2).clone(); 
			
			setSelectedItem((o2 != null && !"".equals(o2)) ? o2 : null);
			
			// A negative index means no list entry equals the value, so entries are matched by
			// their text; if none matches, the raw text is kept only in free mode.
			if (getSelectedIndex() < 0) {
				for (int i=0; i<getModel().getSize(); i++) {
					if (str2.equals(toString(getModel().getElementAt(i)))) {
						setSelectedIndex(i);
						break;
					}
				}
				if (getSelectedIndex() < 0)  {
					setSelectedItem(isFreeMode()? str2: null);
				}
			}
		}

	}

	public void setApplicationStatus(ApplicationStatus status) {
		// The listener moves only when the status object actually changes, which avoids duplicate
		// or lost registrations.
		if (applicationStatus != null && applicationStatus != status)
			applicationStatus.removeObserveListener(AbstractModelComboBox.this);
		if (status != null && applicationStatus != status)
			status.addObserveListener(AbstractModelComboBox.this);
		applicationStatus = status;
		if (status != null) {
			// Passing false here may still end up read-only, because setReadOnly checks the
			// per-status editable flags.
			setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
		}
	}

	public ApplicationStatus getApplicationStatus() {
		return applicationStatus;
	}

	/**
	 * The flag is stored for later, and it changes the current look only if the box is in the
	 * matching mode now.
	 */
	public void setEditableSearch(boolean b) {
		editableSearch = b;
		if (applicationStatus != null) {
			if (applicationStatus.getStatus() == ApplicationStatus.SEARCH) {
				setReadOnly(!b);
				setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
			}
		}
	}

	public boolean isEditableSearch() {
		return editableSearch;
	}

	/**
	 * @see it.pellelor.gui.AbstractModelEditableComponent#setEditableInsert(boolean)
	 */
	public void setEditableInsert(boolean b) {
		editableInsert = b;
		if (applicationStatus != null) {
			if (applicationStatus.getStatus() == ApplicationStatus.INSERT) {
				setReadOnly(!b);
				setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
			}
		}
	}

	/**
	 * @see it.pellelor.gui.AbstractModelEditableComponent#isEditableInsert()
	 */
	public boolean isEditableInsert() {
		return editableInsert;
	}

	/**
	 * @see it.pellelor.gui.AbstractModelEditableComponent#setEditableUpdate(boolean)
	 */
	public void setEditableUpdate(boolean b) {
		editableUpdate = b;
		if (applicationStatus != null) {
			if (applicationStatus.getStatus() == ApplicationStatus.UPDATE) {
				setReadOnly(!b);
				setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
			}
		}
	}

	public void setEditableNavigation(boolean b) {
		editableNavigation = b;
		if (applicationStatus != null) {
			if (applicationStatus.getStatus() == ApplicationStatus.NAVIGATION) {
				setReadOnly(!b);
				setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
			}
		}
	}

	/**
	 * @see it.pellelor.gui.AbstractModelEditableComponent#isEditableUpdate()
	 */
	public boolean isEditableUpdate() {
		return editableUpdate;
	}

	public boolean isEditableNavigation() {
		return editableNavigation;
	}

	/**
	 * A request to make the box editable is overridden to read-only when the editable flag for the
	 * current status is off; the background then follows the result.
	 */
	public void setReadOnly(boolean rdOnly) {

		if (!rdOnly && applicationStatus != null) {
			if (	 (applicationStatus.getStatus() == ApplicationStatus.INSERT && !isEditableInsert()) 
					|| (applicationStatus.getStatus() == ApplicationStatus.SEARCH && !isEditableSearch())
					|| (applicationStatus.getStatus() == ApplicationStatus.UPDATE && !isEditableUpdate())
					|| (applicationStatus.getStatus() == ApplicationStatus.NAVIGATION && !isEditableNavigation())
			) {
				rdOnly = true;
			}
		}

		super.setReadOnly(rdOnly);
		if (applicationStatus != null)
			setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
		else
			setBackgroundColor(!isReadOnly() ? Color.white : SystemColor.control);
	}

	public void setSyncModelOnAutoComplete(boolean b) {
		syncModelOnAutoComplete = b;
	}

	public boolean isSyncModelOnAutoComplete() {
		return syncModelOnAutoComplete;
	}

	public void setModel(javax.swing.ComboBoxModel model) {
		// The bound value is read before the list is replaced and then reselected, so swapping
		// item lists keeps the model's current choice.
		Object prev = (abstractModel != null && abstractModelIndexField >= 0) ? abstractModel.getValue(abstractModelIndexField) : null;
		super.setModel(model);
		setSelectedItem(prev);

		// With single-value selection on, a list holding exactly one entry and no selection
		// selects that entry and writes it to the model.
		if (autoSelectionSingleValue && getModel().getSize() == 1) {
			if (getSelectedItem() == null) {
				setSelectedItem(getModel().getElementAt(0));
				syncViewToModel();
			}
		}
	}

	public void setFreeMode(boolean b) {
		// Free mode cannot be set directly: the method only prints a stack trace and leaves the
		// mode unchanged, because the per-status flags decide it in update().
		try {
			throw new RuntimeException("AutoCompleteComboBox.setFreeMode: Unavailable method.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void update(ObserveEvent e) {
		// Reacts both to the bound model and to the object stored in the bound field, so changes
		// inside a nested model value also refresh the view.
		if (e.getSource() == abstractModel || (abstractModel != null && abstractModelIndexField >= 0 && e.getSource() == abstractModel.getValue(abstractModelIndexField))) {
			SwingUtilities.invokeLater(new Runnable(){ public void run(){
				if (autoSelectionSingleValue && getModel().getSize() == 1) {
					if (getSelectedItem() != getModel().getElementAt(0)) {
						setSelectedItem(getModel().getElementAt(0));
					}
					syncViewToModel();
				} else {
					syncModelToView();
				}
			}});
		} else if (e.getSource() == applicationStatus) {
			if (applicationStatus.isSearch())
				setSelectedItem(null);
			// For example, in INSERT with freeModeInInsert false free mode turns off, while in
			// SEARCH with the default freeModeInSearch true it turns on.
			super.setFreeMode((applicationStatus.isInsert() && freeModeInInsert) || (applicationStatus.isUpdate() && freeModeInUpdate) || (applicationStatus.getStatus() == ApplicationStatus.SEARCH && freeModeInSearch));
			// Re-evaluates editability for the new status; setReadOnly forces read-only where that
			// status's flag is off.
			setReadOnly(false);
			
			if (autoSelectionSingleValue && getModel().getSize() == 1) {
				if (getSelectedItem() != getModel().getElementAt(0)) {
					setSelectedItem(getModel().getElementAt(0));
				}
				syncViewToModel();
			}
		}
	}

	/**
	 * Setting the error paints the box red; clearing it calls setReadOnly with the current state
	 * only to restore the normal background.
	 */
	public void setError(boolean b) {
		error = b;
		if (error)
			setBackgroundColor(Color.red);
		else {
			setReadOnly(isReadOnly());
		}
	}

	public boolean isError() {
		return error;
	}
	

	public void setFreeModeInUpdate(boolean b) {
		freeModeInUpdate = b;
	}
	public void setFreeModeInInsert(boolean b) {
		freeModeInInsert = b;
	}
	public void setFreeModeInSearch(boolean b) {
		freeModeInSearch = b;
	}



	// METHODS

	private void syncViewToModel( ) {
		// While the popup is open the highlighted entry is not yet a choice, so nothing is
		// written.
		if (comboPopup.isVisible())
			return;
		
		// The error flag is cleared before anything else, so even an unbound box loses its red
		// background.
		setError(false);
		if (abstractModel == null || abstractModelIndexField < 0)
			return;

		// controllo il tipo con il modello
		Object o = getSelectedItem();

		final Object themodel = abstractModel.getValue(abstractModelIndexField);
		if (o == null && themodel == null)
			return;
		if (o != null && o.equals(themodel))
			return;

		// The finally block resets the flag on every exit, including the early returns inside the
		// try.
		updatingModel = true;
		
		try {
			// Text typed for a model-typed field, or a selected model instance, is turned into a
			// new value object rather than stored as it is.
			if ((o instanceof String && abstractModel.getAttribute(abstractModelIndexField).isSubclassOf(AbstractModel.class)) || o instanceof AbstractModel) {
				Object newValue = null;
				try {
					if (o instanceof String) {
						// The field's type is created with newInstance, and the text goes into its
						// toString field when one is set, or else through prepareToString.
						newValue = abstractModel.getAttribute(abstractModelIndexField).getType().newInstance();
						((AbstractModel)newValue).setQueryByExample(abstractModel.isQueryByExample());
						if (((AbstractModel)newValue).getToStringIndexField() >= 0) {
							((AbstractModel)newValue).setString(((AbstractModel)newValue).getToStringIndexField(), (String)o);
						} else
							((AbstractModel)newValue).prepareToString((String)o);
					}else {
						if (abstractModel.getAttribute(abstractModelIndexField).isSubclassOf(AbstractModel.class)) {
							// If the class's no-argument constructor is not public, the selected
							// object itself is reused; otherwise a fresh instance is made and
							// filled with copyFrom.
							if ((o.getClass().getDeclaredConstructor((Class<?>[])null).getModifiers() & Modifier.PUBLIC) == 0)
								newValue = o;
							else
								newValue = o.getClass().newInstance();
							((AbstractModel)newValue).copyFrom((AbstractModel)o);
							((AbstractModel)newValue).setQueryByExample(abstractModel.isQueryByExample());
						} else
							newValue = toString(o);
					}
				}catch (Exception ex) { ex.printStackTrace(); return; }

				// Skips writing when the built value already equals the model value, which avoids
				// a needless notification.
				if (newValue != null && newValue.equals(abstractModel.getValue(abstractModelIndexField)))
					return;
				abstractModel.setValue(abstractModelIndexField, newValue);
			} else {
				// Plain values are compared by their toString, so an item that looks the same as
				// the stored value is not written again.
				if ( (o == null && abstractModel.getValue(abstractModelIndexField) == null) || (o != null && abstractModel.getValue(abstractModelIndexField) != null && o.toString().equals(abstractModel.getValue(abstractModelIndexField).toString())) )
					return;
				// An empty query-by-example model counts as no selection, so a null choice does
				// not replace it.
				if (abstractModel.getValue(abstractModelIndexField) != null && abstractModel.getValue(abstractModelIndexField) instanceof AbstractModel && ((AbstractModel)abstractModel.getValue(abstractModelIndexField)).isQueryByExample() && o == null && abstractModel.getValue(abstractModelIndexField).toString().equals(""))
					return;
				abstractModel.setValue(abstractModelIndexField, o);
			}
		} finally {updatingModel = false;}
	}



	// LISTENERS

	public void itemStateChanged(final ItemEvent e) {
		SwingUtilities.invokeLater(new Runnable(){ public void run(){
			// A selection is written when syncModelOnAutoComplete is on or the popup is open; a
			// deselection is written only when syncModelOnAutoComplete is on.
			if (!isReadOnly() && (
					(e.getStateChange() == ItemEvent.SELECTED && (
							syncModelOnAutoComplete 
							|| comboPopup.isVisible() 
							) 
					) || (syncModelOnAutoComplete && e.getStateChange() == ItemEvent.DESELECTED) )) {
				syncViewToModel();
			}
			if (comboPopup.isVisible())
				focusGained(null);
		}});
	}

	public void keyTyped(java.awt.event.KeyEvent e) {
		super.keyTyped(e);
		// The key character is read now, before the event is handed to the deferred task.
		final int charCode = e.getKeyChar();
		SwingUtilities.invokeLater(new Runnable(){ public void run(){
			// In free mode typed text is itself a valid value, so each keystroke updates the
			// model.
			if (isFreeMode())
				syncViewToModel();
			if (charCode == KeyEvent.VK_ENTER)
				focusGained(null);
		}});
	}

	public void focusLost(java.awt.event.FocusEvent e) {
		super.focusLost(e);
		// Leaving the box commits whatever is shown, as long as it is editable and visible.
		if (!isReadOnly() && isVisible())
			syncViewToModel();
	}
	
	
}
