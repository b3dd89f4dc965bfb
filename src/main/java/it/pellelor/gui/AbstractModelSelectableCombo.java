/*
 * A combo box that shows the values of an AbstractModel, or of one of its fields, as comma-joined
 * text in a typed-in-blocked editor, with an AbstractModelSelectableList as its popup list. The
 * model, index field, application status and per-state editable flags all live on that list
 * (amsl), and the combo's getters forward to it. The combo observes both the model and the
 * ApplicationStatus: model events rewrite the text, and status events switch read-only mode.
 * Read-only detaches the mouse and key listeners captured on the first addNotify, and hides the
 * arrow button both on screen and inside BasicComboBoxUI through reflection.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.SelectableListSelectionModel;
import it.pellelor.gui.renderers.SelectableListCellRenderer;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class AbstractModelSelectableCombo extends JComboBox implements AbstractModelEditableComponent, ObserveListener {

	/**
	 * Reflective handle on BasicComboBoxUI's private arrowButton field, looked up once in the
	 * static block; if the lookup failed it stays null and setReadOnlyCore's set call throws,
	 * which is caught there.
	 */
	static Field arrowButtonUIField;

	/**
	 * Popup list taken from the UI in the constructor; it owns the model, index field, status and
	 * editable flags.
	 */
	AbstractModelSelectableList amsl;
	protected JButton arrowButton;
	/**
	 * Listener snapshots taken once in addNotify; setReadOnlyCore removes or re-adds exactly these
	 * instances.
	 */
	EventListener[] mouseListeners;
	EventListener[] keyListeners;
	boolean readOnly;
	protected boolean error = false;

	/**
	 * Popup sized from amsl's own item count rather than from the combo's model, which this class
	 * never fills.
	 */
	class MyBasicComboPopup extends BasicComboPopup {

		MyBasicComboPopup(JComboBox combo) {
			super(combo);
		}

                /**
                 * Height is one row's height times the smaller of the list size and the combo's
                 * maximum row count, so 3 items with a maximum of 8 rows give 3 rows; width is the
                 * combo width minus the popup insets.
                 */
                private Point getPopupLocation() {
                        Dimension popupSize = comboBox.getSize();
                        Insets insets = getInsets();

                        int listHeight = getPopupHeightForRowCount(1) * Math.min(
                          amsl.getModel().getSize(), comboBox.getMaximumRowCount());

                        popupSize.setSize(popupSize.width-(insets.right + insets.left),
                            listHeight);
                        Rectangle popupBounds = computePopupBounds(
                            0,comboBox.getBounds().height,popupSize.width,popupSize.height);
                        Dimension scrollSize = popupBounds.getSize();
                        Point popupLocation = popupBounds.getLocation();
                        
                        
                        // All three sizes are pinned so the scroller's layout keeps exactly the
                        // computed bounds.
                        scroller.setMaximumSize(scrollSize);
                        scroller.setPreferredSize(scrollSize);
                        scroller.setMinimumSize(scrollSize);

                        list.revalidate();
			return popupLocation;
                }

		@Override
		public void show() {
		    Point location = getPopupLocation();
		    // The location comes from bounds starting at the combo's height, so the popup opens
		    // just below the combo.
		    show( comboBox, location.x, location.y );
		}

		/**
		 * Intentionally empty: the default list configuration must not be applied.
		 */
		@Override
		protected void configureList() {
		}

		/**
		 * Creates the list used by this combo's popup.
		 */
		@Override
		protected JList createList() {
			// The constructor casts this list back to AbstractModelSelectableList; refusing focus
			// keeps keyboard focus out of the popup.
			return new AbstractModelSelectableList() {

				@Override
				public boolean isManagingFocus() {
					return false;
				}

				@Override
				public boolean isFocusTraversable() {
					return false;
				}

				@Override
				public boolean isRequestFocusEnabled() {
					return false;
				}
			};
		}
	}

	/**
	 * This component does not handle its own focus.
	 * @return always false
	 */
	public boolean isManagingFocus() {
		return false;
	}

	/**
	 * This component is skipped by focus traversal.
	 * @return always false
	 */
	public boolean isFocusTraversable() {
		return false;
	}

	/**
	 * This component cannot be focused through <code>requestFocus</code>.
	 * @return always false
	 */
	public boolean isRequestFocusEnabled() {
		return false;
	}

	/**
	 * UI whose only change is building MyBasicComboPopup, which makes amsl the popup's list.
	 */
	class MyBasicComboBoxUI extends BasicComboBoxUI {

		@Override
		protected ComboPopup createPopup() {
			if (editor != null)
				unconfigureEditor();
			return new MyBasicComboPopup(comboBox);
		}
	}

	boolean initialized = false;

	static {
		try {
			arrowButtonUIField = BasicComboBoxUI.class.getDeclaredField("arrowButton");
			arrowButtonUIField.setAccessible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public AbstractModelSelectableCombo() {
		setUI(new MyBasicComboBoxUI());
		// The popup is accessible child 0 of the basic UI, and its list is the one made by
		// createList, so this cast holds only while MyBasicComboBoxUI is installed.
		amsl = (AbstractModelSelectableList)
			((ComboPopup) getUI().getAccessibleChild(this, 0)).getList();
		amsl.setCellRenderer(new SelectableListCellRenderer());
		amsl.setSelectionModel(new SelectableListSelectionModel());
	}

	public void setUI(ComboBoxUI cbui) {
		// Any other UI, such as one from a look-and-feel update, is ignored, keeping the custom
		// popup and amsl in place.
		if (cbui instanceof MyBasicComboBoxUI)
			super.setUI(cbui);
	}

	public void addNotify() {
		if (!initialized) {
			// Captured after the UI has installed its listeners, so read-only mode can strip them
			// and later restore the same objects.
			mouseListeners = getListeners(MouseListener.class);
			for (int i = 0; i < getComponentCount(); i++)
				if (getComponent(i) instanceof JButton)
					arrowButton = (JButton) getComponent(i);
			keyListeners = getEditor().getEditorComponent().getListeners(KeyListener.class);

			// Read-only is applied before the combo turns editable, and the editor is then
			// disabled, so its text shows (in black) but cannot be typed.
			setReadOnlyCore(true);
			setEditable(true);
			getEditor().getEditorComponent().setEnabled(false);
			((JTextField) getEditor().getEditorComponent()).setDisabledTextColor(Color.black);
			getEditor().getEditorComponent().setFont(new Font("SansSerif", Font.BOLD, 12));
			((JTextField) getEditor().getEditorComponent()).setMargin(new java.awt.Insets(0, 10, 0, 0));
			setBackground(ApplicationStatus.NAVIGATION_COLOR);
			setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
			getEditor().getEditorComponent().setEnabled(false);
			((JTextField) getEditor().getEditorComponent()).setDisabledTextColor(Color.black);
			initialized = true;
			// An event whose source is the status takes the status branch of update, so the
			// current state's editability and colour apply right away.
			if (getApplicationStatus() != null)
				update(new ObserveEvent(getApplicationStatus(), null, null, null));
		}
		super.addNotify();
	}

	/**
	 * Moves this combo's observer registration from the old model to the new one; update(null)
	 * then redraws the text.
	 */
	public void setAbstractModel(AbstractModel am) {
		if (amsl.getAbstractModel() != null)
			amsl.getAbstractModel().removeObserveListener(this);
		amsl.setAbstractModel(am);
		if (am != null)
			am.addObserveListener(this);
		update((ObserveEvent) null);
	}

	public void setAbstractModelIndexField(int index) {
		amsl.setAbstractModelIndexField(index);
		update((ObserveEvent) null);
	}

	public void setListData(AbstractModel container) {
		amsl.setListData(container);
	}

	public void setListData(Object[] data) {
		amsl.setListData(data);
	}

	public void setListData(Vector data) {
		throw new RuntimeException("AbstractModelSelectableList.setListData(Vector)" +
			" not supported yet.");
	}

	public int getSelectedIndex() {
		return 1;
	}

	public void setEditableSearch(boolean editable) {
		amsl.setEditableSearch(editable);
		// The flag takes effect at once only in search state; in other states it is read on the
		// next status event.
		if (getApplicationStatus() != null && getApplicationStatus().isSearch()) {
			setReadOnly(!editable);
			setBackgroundColor(isReadOnly() == false ? getApplicationStatus().getColor() : ApplicationStatus.NAVIGATION_COLOR);
		}
	}

	public void setEditableInsert(boolean editable) {
		amsl.setEditableInsert(editable);
		if (getApplicationStatus() != null && getApplicationStatus().isInsert()) {
			setReadOnly(!editable);
			setBackgroundColor(isReadOnly() == false ? getApplicationStatus().getColor() : ApplicationStatus.NAVIGATION_COLOR);
		}
	}

	public void setEditableUpdate(boolean editable) {
		amsl.setEditableUpdate(editable);
		if (getApplicationStatus() != null && getApplicationStatus().isUpdate()) {
			setReadOnly(!editable);
			setBackgroundColor(isReadOnly() == false ? getApplicationStatus().getColor() : ApplicationStatus.NAVIGATION_COLOR);
		}
	}

	public void setEditableNavigation(boolean editable) {
		amsl.setEditableNavigation(editable);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isEditableSearch() {
		return amsl.isEditableSearch();
	}

	public boolean isEditableInsert() {
		return amsl.isEditableInsert();
	}

	public boolean isEditableUpdate() {
		return amsl.isEditableUpdate();
	}

	public boolean isEditableNavigation() {
		return amsl.isEditableNavigation();
	}

	/**
	 * Colours both the editor field and the popup list.
	 */
	public void setBackgroundColor(Color c) {
		getEditor().getEditorComponent().setBackground(c);
		amsl.setBackgroundColor(c);
	}

	public void setApplicationStatus(ApplicationStatus as) {
		// Must run before amsl.setApplicationStatus, since it reads the old status from amsl; the
		// identity checks skip re-registering when the same status is passed again.
		if (amsl.getApplicationStatus() != null && amsl.getApplicationStatus() != as)
			amsl.getApplicationStatus().removeObserveListener(this);
		if (as != null && amsl.getApplicationStatus() != as)
			as.addObserveListener(this);
		amsl.setApplicationStatus(as);
	}

	public void setError(boolean b) {
		error = b;
		if (error)
			setBackgroundColor(Color.red);
		else
			setBackgroundColor(isReadOnly() == false && getApplicationStatus() != null ? getApplicationStatus().getColor() : ApplicationStatus.NAVIGATION_COLOR);
	}

	public Color getBackgroundColor() {
		return amsl.getBackgroundColor();
	}

	public AbstractModel getAbstractModel() {
		return amsl.getAbstractModel();
	}

	public int getAbstractModelIndexField() {
		return amsl.getAbstractModelIndexField();
	}

	public ApplicationStatus getApplicationStatus() {
		return amsl.getApplicationStatus();
	}

	public boolean isError() {
		return error;
	}

	/**
	 * Mouse listeners are re-added only when neither read-only nor editable; because addNotify
	 * makes the combo editable, they stay removed afterwards. Key listeners on the editor follow
	 * the read-only flag alone.
	 */
	private void setReadOnlyCore(boolean readOnly) {
		this.readOnly = readOnly;
		for (int i = 0; mouseListeners != null && i < mouseListeners.length; i++) {
			if (readOnly || isEditable())
				removeMouseListener((MouseListener) mouseListeners[i]);
			else
				addMouseListener((MouseListener) mouseListeners[i]);
		}
		for (int i = 0; keyListeners != null && i < keyListeners.length; i++) {
			if (readOnly)
				getEditor().getEditorComponent().removeKeyListener((KeyListener) keyListeners[i]);
			else
				getEditor().getEditorComponent().addKeyListener((KeyListener) keyListeners[i]);
		}
		if (arrowButton != null)
			arrowButton.setVisible(!readOnly);

		try {
			// Nulling the UI's field makes the basic UI treat the combo as having no arrow button
			// while read-only.
			arrowButtonUIField.set(getUI(), readOnly ? null : arrowButton);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setReadOnly(boolean readOnly) {
		// The early return keeps an unchanged flag from adding the saved listeners a second time,
		// since AWT registers a listener again each time it is added.
		if (isReadOnly() == readOnly)
			return;
		setReadOnlyCore(readOnly);
	}

	/**
	 * Null events and events from any source other than the status rebuild the text; status events
	 * recompute edit mode.
	 */
	public void update(ObserveEvent e) {
		if (e == null || e.getSource() != amsl.getApplicationStatus()) {
			if (amsl == null || amsl.getAbstractModel() == null) {
				((JTextField) getEditor().getEditorComponent()).setText("");
				return;
			}
			// A container model is shown itself; otherwise the value at the index field is shown,
			// and none at all when the index is negative.
			AbstractModel container = amsl.getAbstractModel().isContainer() ?
				amsl.getAbstractModel() :
				amsl.getAbstractModelIndexField() < 0 ? null : amsl.getAbstractModel().getObject(amsl.getAbstractModelIndexField());
			// The text starts with a space, so items A and B give " A, B"; an empty or missing
			// container leaves just " ".
			String s = " ";
			for (int i = 0; container != null && i < container.size(); i++) {
				s += container.get(i).toString();
				if (i != container.size() - 1)
					s += ", ";
			}
			((JTextField) getEditor().getEditorComponent()).setText(s);
		} else {
			ApplicationStatus as = (ApplicationStatus) e.getSource();
			// Picks the editable flag for the current state, falling back to the navigation flag.
			boolean edit = as.isInsert() ? amsl.isEditableInsert() : as.isUpdate() ? amsl.isEditableUpdate() : as.isSearch() ? amsl.isEditableSearch() : amsl.isEditableNavigation();
			getEditor().getEditorComponent().setBackground((edit) ? amsl.getApplicationStatus().getColor() :
				ApplicationStatus.NAVIGATION_COLOR);
			setReadOnly(!edit);
		}
	}
}
