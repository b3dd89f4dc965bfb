/*
 * A borderless, non-floating JToolBar that holds a mix of ToolBarButton and ToggleToolBarButton
 * objects and acts as one event source for them. addButton and addToggleButton append a button
 * both to the buttons array and to the toolbar. They also attach a listener that re-fires each
 * button event unchanged to the toolbar's own observers, so the event source is still the button.
 * Index-based methods apply enabled and enableable changes, dispatching on the button's type
 * because setEnableable belongs to each button class rather than to AbstractButton.
 */
package it.pellelor.gui;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;

import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

//------------------------------------------------------------------------------------
public class ToolBarWithToggle extends JToolBar implements Observed {

	//option
	protected AbstractButton[] buttons = new AbstractButton[0];
	/**
	 * Toolbar observers; they receive every event forwarded from the buttons.
	 */
	private Vector observeListeners = new Vector();
	//------------------------------------------------------------------------------------------
	public ToolBarWithToggle() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//------------------------------------------------------------------------------------------
	public void addObserveListener(ObserveListener listener) {
		if (!observeListeners.contains(listener))
			observeListeners.add(listener);
	}
	//------------------------------------------------------------------------------------------
	public void removeObserveListener(ObserveListener listener) {
		observeListeners.remove(listener);
	}
	//------------------------------------------------------------------------------------------
	public void removeAllObserveListener() {
		// Clears only the toolbar's observers; the forwarding listeners added to each button stay
		// attached.
		observeListeners.removeAllElements();
	}
	//------------------------------------------------------------------------------------------
	/**
	 *  Dispatch event
	 */
	protected void fireObserve(ObserveEvent e) {
		//notifico gli observeListener
		for (int i = 0; i < observeListeners.size(); i++) {
			((ObserveListener) observeListeners.get(i)).update(e);
		}
	}
	//------------------------------------------------------------------------------------------

	private void jbInit() throws Exception {
		// No toolbar border, and the toolbar cannot be dragged out.
		setBorderPainted(false);
		setFloatable(false);
	}

	//------------------------------------------------------------------------------------------
	/**
	 *  Set enableable select item
	 */
	public void setEnableable(int indx, boolean val) {
		// Any element that is not a ToolBarButton is treated as a ToggleToolBarButton; the two add
		// methods store only those two types.
		if (buttons[indx] instanceof ToolBarButton)
			((ToolBarButton) buttons[indx]).setEnableable(val);
		else
			((ToggleToolBarButton) buttons[indx]).setEnableable(val);
	}
	//------------------------------------------------------------------------------------------
	/**
	 *  Set enableable all items
	 */
	public void setEnableable(boolean[] value) {
		// Needs exactly one flag per button, in insertion order; any other length changes nothing.
		if (value.length != buttons.length)
			return;
		for (int j = 0; j < value.length; j++)
			setEnableable(j, value[j]);
	}
	//------------------------------------------------------------------------------------------
	/**
	 *  Sets the Enabled property of select item
	 */
	public void setEnabled(int indx, boolean value) {
		// For a locked button, the enabled state stays as it is.
		buttons[indx].setEnabled(value);
	}
	//------------------------------------------------------------------------------------------
	/**
	 *  enable all items
	 */
	public void enableAllItem(boolean flag) {
		// Locked buttons stay disabled even when flag is true.
		for (int j = 0; j < buttons.length; j++) {
			buttons[j].setEnabled(flag);
		}
	}
	//------------------------------------------------------------------------------------------
	public void addButton(ToolBarButton button) {
		// Grows the array by one and copies the old elements, so positions follow insertion order:
		// after two buttons are added, a third call creates a length-3 array and stores the new
		// button at index 2.
		AbstractButton[] newToolBarButton = new AbstractButton[buttons.length + 1];
		System.arraycopy(buttons, 0, newToolBarButton, 0, buttons.length);
		buttons = newToolBarButton;
		buttons[buttons.length - 1] = button;
		// null constraints append the button at the toolbar's end, matching its array index.
		add(button, null);
		// Forwards the button's events unchanged to this toolbar's observers; the listener stays
		// registered on the button.
		button.addObserveListener(new ObserveListener() {
			public void update(ObserveEvent e) {
				fireObserve(e);
			}
		});
	}
	//------------------------------------------------------------------------------------------
	public void addToggleButton(ToggleToolBarButton button) {
		// Same growth as addButton, so plain and toggle buttons share one index sequence.
		AbstractButton[] newToggleToolBarButton = new AbstractButton[buttons.length + 1];
		System.arraycopy(buttons, 0, newToggleToolBarButton, 0, buttons.length);
		buttons = newToggleToolBarButton;
		buttons[buttons.length - 1] = button;
		add(button, null);
		button.addObserveListener(new ObserveListener() {
			public void update(ObserveEvent e) {
				fireObserve(e);
			}
		});
	}
	//------------------------------------------------------------------------------------------
	/**
	 *  get item
	 */
	public ToolBarButton getButton(int index) {
		// The index must belong to a button added with addButton; a toggle button at that index
		// makes the cast throw ClassCastException.
		return (ToolBarButton) buttons[index];
	}

	/**
	 *  get item
	 */
	public ToggleToolBarButton getToggleButton(int index) {
		// The index must belong to a button added with addToggleButton, or the cast throws
		// ClassCastException.
		return (ToggleToolBarButton) buttons[index];
	}
	//------------------------------------------------------------------------------------------
	/**
	 *  enableAble all items
	 */
	public void enableAbleAllItem(boolean flag) {
		// Unlocking with true leaves the buttons disabled until enableAllItem(true) is called.
		for (int j = 0; j < buttons.length; j++) {
			if (buttons[j] instanceof ToolBarButton)
				((ToolBarButton) buttons[j]).setEnableable(flag);
			else
				((ToggleToolBarButton) buttons[j]).setEnableable(flag);
		}
	}
}
//------------------------------------------------------------------------------------
