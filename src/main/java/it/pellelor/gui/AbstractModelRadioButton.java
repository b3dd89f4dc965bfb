package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.EventListener;

import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A RadioButton that manages the status of its own model providing a 3 states
 * behavior.
 * <P>
 * The <code>AbstractModelRadioButton</code> is linked to a field of an <code>AbstractModel</code>,
 * given by the index returned by <code>getAbstractModelIndexField()</code>.
 * When the user presses the button, the next value is written into the model with
 * <CODE>model.setValue(fieldIndex, object)</CODE>.
 * </p>
 * This model is used by the <CODE>AbstractModelComponent</CODE> interface to define
 * the behavior of the components.
 *
 * <P>In order to implement the 3 states behavior, the class uses three values named
 * <i>selectedValue, thirdStateValue and unselectedValue</i> which represent the value
 * of the linked field of the <code>AbstractModel</code>
 * when the <code>RadioButton</code> is respectively checked,
 * in the third state and unchecked.</p>
 *
 * <p>Note: the third state is only used in search mode when <i>threeStateEnabled</i> is set;
 * otherwise the behavior is a 2 state behavior:
 * <ul>
 * <li>If the RadionButton is checked
 * then the field given by the <code>getAbstractModelIndexField()</code> method will contain <code>selectedValue</code></li>
 * <li>Otherwise the field will contain <code>unselectedValue</code></li>
 * </ul>
 * </p>
 *
 *
 */
public class AbstractModelRadioButton extends JRadioButton implements AbstractModelEditableComponent, ObserveListener {

	protected ApplicationStatus applicationStatus;
	protected boolean editableSearch = true;
	protected boolean editableInsert = true;
	protected boolean editableUpdate = true;
	protected boolean editableNavigation = false;
	protected boolean threeStateEnabled = true;
	protected boolean readOnly;
	protected boolean error = false;
	protected Color backgroundColor = Color.white;
	EventListener[] mouseListeners;
	EventListener[] keyListeners;

	/**
	 * Model for the RadioButton.
	 */
	class ButtonModel extends JToggleButton.ToggleButtonModel {

		protected AbstractModel abstractModel;
		/**
		 * -1 means unlinked. While it is -1, or the model is null, presses fall through to normal
		 * toggle behavior and sync() does nothing.
		 */
		protected int abstractModelIndexField = -1;
		protected Object selectedValue = Boolean.TRUE;
		protected Object unselectedValue = Boolean.FALSE;
		protected Object thirdStateValue;
		protected boolean selectedOnly = true;
		protected boolean threeState = false;

		/**
		 * Sets the AbstractModel
		 */
		public void setAbstractModel(AbstractModel am) {
			abstractModel = am;
		}

		/**
		 * Returns the AbstractModel
		 */
		public AbstractModel getAbstractModel() {
			return abstractModel;
		}

		/**
		 * Sets the AbstractModelField index
		 */
		public void setAbstractModelIndexField(int index) {
			abstractModelIndexField = index;
		}

		/**
		 * Returns the AbstractModelField index
		 */
		public int getAbstractModelIndexField() {
			return abstractModelIndexField;
		}

		/**
		 * Sets the selection value
		 * @param value objecot
		 */
		public void setSelectedValue(Object value) {
			selectedValue = value;
		}

		/**
		 * Returns the value that rapresents an "unselected" radiobutton
		 * @return Object unselection value
		 */
		public Object getUnselectedValue() {
			return unselectedValue;
		}

		/**
		 * Sets the value that rapresents an "user unselected" radiobutton
		 * @param value Object unselection value
		 */
		public void setUnselectedValue(Object value) {
			unselectedValue = value;
		}

		/**
		 * Returns the value that rapresents an "user selected" radiobutton
		 * @return Object object returned when the user select the radiobutton
		 */
		public Object getSelectedValue() {
			return selectedValue;
		}

		/**
		 * Sets the value that rapresents the third state of the radiobutton
		 */
		public void setThirdStateValue(Object value) {
			thirdStateValue = value;
		}

		/**
		 * Returns the value that rapresents the third state of the radiobutton
		 * @return Object third state value
		 */
		public Object getThirdStateValue() {
			return thirdStateValue;
		}

		/**
		 * Enables or disables the threeState behavior
		 */
		public void setThreeState(boolean state) {
			threeState = state;
		}

		/**
		 * Checks if the threeState behavior is enabled
		 */
		public boolean isThreeState() {
			return threeState;
		}

		/**
		 * Sets if a selected radiobutton keeps its value when pressed
		 */
		public void setSelectedOnly(boolean value) {
			selectedOnly = value;
		}

		/**
		 * Checks if a selected radiobutton keeps its value when pressed
		 */
		public boolean isSelectedOnly() {
			return selectedOnly;
		}

		/**
		 * Checks if the linked field contains the third state value
		 */
		public boolean isThirdState() {
			if (abstractModel != null && abstractModelIndexField != -1) {
				return equalsRadioButton(abstractModel.getValue(abstractModelIndexField), thirdStateValue);
			}
			else
				return false;
		}

		/**
		 * Forces the update of the isSelected state
		 * with the value present in the <code>abstractModel</code>
		 */
		public void sync() {
			if (abstractModel != null && abstractModelIndexField != -1)
				super.setSelected(equalsRadioButton(abstractModel.getValue(abstractModelIndexField), selectedValue));
		}

		/**
		 * Intercepts the "push" command in order to
		 * cycle through the 3 states
		 */
		public void setPressed(boolean armed) {
			// A press only schedules a write of the next value into the linked field; release is
			// ignored and the toggle model's own handling never runs while linked. The checked
			// state changes later through update() and sync() when the model notifies this button.
			if (abstractModel != null && abstractModelIndexField != -1) {
				if (armed)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							abstractModel.setValue(abstractModelIndexField, nextValue(abstractModel.getValue(abstractModelIndexField)));
						}
					});
			}
			else
				super.setPressed(armed);
		}

		/**
		 * Returns the next defined state
		 */
		private Object nextValue(Object value) {
			// Matching goes through equalsRadioButton, so a field holding "true" counts as
			// selected when selectedValue is Boolean.TRUE.
			boolean selected = equalsRadioButton(value, selectedValue);
			// With selectedOnly set, pressing a selected button keeps its value, so a radio button
			// cannot be cleared by clicking it again.
			if (selectedOnly && selected) {
				return value;
			}
			boolean thirdState = threeState && equalsRadioButton(value, thirdStateValue);
			boolean unselected = (!selected && !thirdState);
			Object nextValue = null;
			if (selected) {
				nextValue = unselectedValue;
			}
			else if (thirdState) {
				nextValue = selectedValue;
			}
			else if (unselected) {
				// Cycle with threeState: unselected to third, third to selected, selected to
				// unselected. Without it, the button toggles between selected and unselected.
				nextValue = (threeState ? thirdStateValue : selectedValue);
			}
			// A field that already holds a String keeps holding Strings. With value "" and
			// threeState off, the next value TRUE is written as "true"; a null next value is
			// written as "".
			if (value instanceof String && !(nextValue instanceof String))
				nextValue = (nextValue != null ? nextValue.toString() : "");
			return nextValue;
		}
	}

	/**
	 * Creates a new RadioButton
	 */
	public AbstractModelRadioButton() {

		// on 1.3.x VMs the ExtendedButtonUI is used
		if (System.getProperty("java.vm.version").startsWith("1.3"))
			setUI(new ExtendedButtonUI());

		// These are the mouse and key listeners present at construction, which are the ones
		// setReadOnly removes and adds back. Listeners added later are not touched by read-only
		// switching.
		mouseListeners = getListeners(MouseListener.class);
		keyListeners = getListeners(KeyListener.class);

		// Every cast to ButtonModel in this class relies on this model; setting another model type
		// would make those casts fail.
		setModel(new ButtonModel());
	}

	/**
	 * Set the AbstractModel to link to the RadioButton.
	 */
	public void setAbstractModel(AbstractModel am) {

		// Unregister from the previous model first, so its changes no longer resync this button.
		if (((ButtonModel) getModel()).getAbstractModel() != null)
			((ButtonModel) getModel()).getAbstractModel().removeObserveListener(this);

		((ButtonModel) getModel()).setAbstractModel(am);

		if (((ButtonModel) getModel()).getAbstractModel() != null)
			((ButtonModel) getModel()).getAbstractModel().addObserveListener(this);

		((ButtonModel) getModel()).sync();

		repaint();
	}

	/**
	 * Returns the AbstractModel linked to the RadioButton.
	 */
	public AbstractModel getAbstractModel() {
		return ((ButtonModel) getModel()).getAbstractModel();
	}

	/**
	 * Set the abstractModel field index to link to this RadioButton.
	 */
	public void setAbstractModelIndexField(int index) {
		((ButtonModel) getModel()).setAbstractModelIndexField(index);
	}

	/**
	 * Returns the abstractModel field index that is linked to this RadioButton.
	 */
	public int getAbstractModelIndexField() {
		return ((ButtonModel) getModel()).getAbstractModelIndexField();
	}

	/**
	 * Sets the selection value. When the RadioButton is selected by the user, the abstractModelField will
	 * contain this value
	 * @param value objecot
	 */
	public void setSelectedValue(Object value) {
		((ButtonModel) getModel()).setSelectedValue(value);
	}

	/**
	 * Returns the selection value.
	 * @return Object object saved in the <code>AbstractModelField</code> when the
	 * <code>RadioButton</code> is in a "selected" state
	 */
	public Object getSelectedValue() {
		return ((ButtonModel) getModel()).getSelectedValue();
	}

	/**
	 * Sets the unselection value. When the RadioButton is unselected by the user, the abstractModelField will
	 * contain this value
	 * @param value objecot
	 */
	public void setUnselectedValue(Object value) {
		((ButtonModel) getModel()).setUnselectedValue(value);
	}

	/**
	 * Returns the unselection value.
	 * @return Object  object saved in the <code>AbstractModelField</code> when the
	 * <code>RadioButton</code> is in a "unselected" state
	 */
	public Object getUnselectedValue() {
		return ((ButtonModel) getModel()).getUnselectedValue();
	}

	/**
	 * Sets the application status of the RadioButton.
	 */
	public void setApplicationStatus(ApplicationStatus status) {
		if (applicationStatus != null && applicationStatus != status)
			applicationStatus.removeObserveListener(this);
		applicationStatus = status;
		if (applicationStatus != null)
			applicationStatus.addObserveListener(this);
		// Navigation starts read-only here and is then overridden by editableNavigation.
		setReadOnly(applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
	  if (applicationStatus!=null && applicationStatus.isNavigation())
	  	setReadOnly(!editableNavigation);
    }

	/**
	 * Returns the application status of the RadioButton.
	 */
	public ApplicationStatus getApplicationStatus() {
		return applicationStatus;
	}


	/**
	 * Sets the searcheable property. This modifies the read-only property.
	 */
	public void setEditableSearch(boolean editable) {
		editableSearch = editable;
		if (applicationStatus != null)
			setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
	}

	/**
	 * Returns TRUE if the property <i>editableSearch</i> is set.
	 */
	public boolean isEditableSearch() {
		return editableSearch;
	}


	/**
	 * Sets the editable on insert property. This modifies the read-only property.
	 *
	 */
	public void setEditableInsert(boolean editable) {
		editableInsert = editable;
		if (applicationStatus != null)
			setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
	}

	/**
	 * Returns TRUE if the property <i>editableInsert</i> is set.
	 */
	public boolean isEditableInsert() {
		return editableInsert;
	}


	/**
	 * Sets the editable on update property. This modifies the read-only property.
	 */
	public void setEditableUpdate(boolean editable) {
		editableUpdate = editable;
		if (applicationStatus != null)
			setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
	}

	/**
	 * Returns TRUE if the property <i>editableUppdate</i> is set.
	 */
	public boolean isEditableUpdate() {
		return editableUpdate;
	}

	/**
	 * Sets the editable on navigation property. This modifies the read-only property.
	 */
	public void setEditableNavigation(boolean editable) {
		editableNavigation = editable;
	  if (applicationStatus != null && applicationStatus.isNavigation())
	  	setReadOnly(!editable);
	}

	/**
	 * Returns TRUE if the property <i>editableNavigation</i> is set.
	 */
	public boolean isEditableNavigation() {
		return editableNavigation;
	}


	/**
	 * Sets the error status of the RadioButton.
	 */
	public void setError(boolean b) {
		error = b;
		// The red background stays until the next setReadOnly or update recomputes the color.
		// Clearing the error recomputes the color through setReadOnly.
		if (error) {
			setBackgroundColor(Color.red);
		}
		else
			setReadOnly(isReadOnly());
	}

	/**
	 * Test the error status of the RadioButton.
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * Sets the read only property of the RadioButton.
	 * WARNING: the read only property is also dependent
	 * on the properties <i>editableInsert, editableSearch, editableUpdate</i>
	 * and by the application status
	 */
	public void setReadOnly(boolean rdOnly) {

		// A request to make the button editable is overridden to read-only when the current
		// INSERT, SEARCH or UPDATE status disallows editing. In NAVIGATION, or with no status, the
		// request is kept as given.
		if (!rdOnly) {
			if (applicationStatus != null && applicationStatus.getStatus() != ApplicationStatus.NAVIGATION) {
				if ((applicationStatus.getStatus() == ApplicationStatus.INSERT && !isEditableInsert()) ||
					(applicationStatus.getStatus() == ApplicationStatus.SEARCH && !isEditableSearch()) ||
					(applicationStatus.getStatus() == ApplicationStatus.UPDATE && !isEditableUpdate()))
					rdOnly = true;
			}
		}

		readOnly = rdOnly;

		// Listeners are always removed before any are added back, so repeated calls never register
		// them twice. Without them the button ignores mouse and keyboard input.
		for (int i = 0; i < mouseListeners.length; i++)
			removeMouseListener((MouseListener) mouseListeners[i]);
		for (int i = 0; i < keyListeners.length; i++)
			removeKeyListener((KeyListener) keyListeners[i]);

		if (!rdOnly) {
			for (int i = 0; i < mouseListeners.length; i++)
				addMouseListener((MouseListener) mouseListeners[i]);
			for (int i = 0; i < keyListeners.length; i++)
				addKeyListener((KeyListener) keyListeners[i]);
		}
		// Read-only, third-state and status-less buttons use NAVIGATION_COLOR; otherwise the
		// status color is used.
		setBackgroundColor((applicationStatus == null || readOnly || ((ButtonModel) getModel()).isThirdState() ? ApplicationStatus.NAVIGATION_COLOR : applicationStatus.getColor()));
	}

	/**
	 * Test the read only property of the RadioButton.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Sets the background color property of the RadioButton.
	 */
	public void setBackgroundColor(Color c) {
		backgroundColor = c;
		repaint();
	}

	/**
	 * Test the background color property of the RadioButton.
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Paints the radiobutton in order to match the defined color.
	 *
	 * <p>NOTE: the background color is used as the interior color of the
	 * radio button, which is set temporarily through the <i>UIManager</i>.</p>
	 *
	 */
	public void paint(Graphics g) {
		// UIManager values are shared by every component, so each value changed below is saved
		// here and put back after painting.
		Color previousDisabledForegroundColor = UIManager.getColor("Button.disabledForeground");
		Color previousDisabledShadowColor = UIManager.getColor("Button.disabledShadow");
		Color previousInteriorBackground = UIManager.getColor("RadioButton.interiorBackground");
		// The third state is drawn with NAVIGATION_COLOR regardless of backgroundColor.
		Color color = ((ButtonModel) getModel()).isThirdState() ? ApplicationStatus.NAVIGATION_COLOR : backgroundColor;
		UIManager.put("RadioButton.interiorBackground", color);
		if (!isEnabled())
			super.paint(g);
		else if (isReadOnly()) {
			// saves the enabled state, restored after painting
			boolean enabled = isEnabled();
			if (!isEnabled())
				setEnabled(false);
			{
				// sets the disabled colors to black for readonly radio buttons
				UIManager.put("Button.disabledForeground", Color.black);
				UIManager.put("Button.disabledShadow", UIManager.getColor("RadioButton.background"));
			}
			super.paint(g);

			UIManager.put("Button.disabledForeground", previousDisabledForegroundColor);
			UIManager.put("Button.disabledShadow", previousDisabledShadowColor);
			setEnabled(enabled);
		}
		else
			super.paint(g);
		UIManager.put("RadioButton.interiorBackground", previousInteriorBackground);
	}

	/**
	 * Implementation of the <code>ObserveListener</code> for the <i>ApplicationStatus</i>.
	 * Everytime the <i>applicationStatus</i> is changed, this method is called
	 * in order to reflect in the RadioButton the status of the <i>applicationStatus</i>.
	 *
	 * @param e parameter not used here
	 */
	public void update(ObserveEvent e) {
		boolean isSearch = (applicationStatus != null ? applicationStatus.isSearch() : false);
		boolean isInsert = (applicationStatus != null ? applicationStatus.isInsert() : false);
		boolean isUpdate = (applicationStatus != null ? applicationStatus.isUpdate() : false);
		boolean isNavigation = (applicationStatus != null ? applicationStatus.isNavigation() : false);
		Color color = (applicationStatus != null ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);

		((ButtonModel) getModel()).setThreeState(threeStateEnabled && isSearch);
		// Only the flag for the active status decides read-only; setReadOnly may still force it
		// on.
		if (isInsert)
			setReadOnly(editableInsert == false);
		else if (isSearch)
			setReadOnly(editableSearch == false);
		else if (isUpdate)
			setReadOnly(editableUpdate == false);
		else if (isNavigation)
			setReadOnly(editableNavigation == false);

		setBackgroundColor((applicationStatus == null || readOnly || ((ButtonModel) getModel()).isThirdState() ? ApplicationStatus.NAVIGATION_COLOR : color));
		((ButtonModel) getModel()).sync();
		repaint();
	}

	private boolean equalsRadioButton(Object o1, Object o2) {
		// Values match if equal, if one is "" and the other null, or if one is a Boolean whose
		// text equals the String. Examples: "" matches a null thirdStateValue, and "false" matches
		// Boolean.FALSE.
		return equalsWithNull(o1, o2) || equalsWithNullString(o1, o2) || equalsBooleanString(o1, o2);
	}

	boolean equalsWithNull(Object o1, Object o2) {
		return (o1 != null && o2 != null ? o1.equals(o2) : ((o1 == null && o2 == null)));
	}

	boolean equalsWithNullString(Object o1, Object o2) {
		// Treats "" and null as the same value in either order.
		return (o1 instanceof String && o1.equals("") && o2 == null || o2 instanceof String && o2.equals("") && o1 == null);
	}

	boolean equalsBooleanString(Object o1, Object o2) {
		return (o1 instanceof String && o2 instanceof Boolean && o2.toString().equals(o1) || o2 instanceof String && o1 instanceof Boolean && o1.toString().equals(o2));
	}

	public void setThreeStateEnabled(boolean enabled) {
		threeStateEnabled = enabled;
	}
}
