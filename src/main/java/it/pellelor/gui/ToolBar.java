/*
 * A borderless, non-floating JToolBar that applies enabled and enableable changes by index to the
 * ToolBarButton objects in its buttons array. It also keeps its own list of observers, which
 * fireObserve notifies in registration order. The per-button work is done by ToolBarButton, so
 * locked buttons ignore the enable calls made here.
 */
package it.pellelor.gui;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;

import java.util.Vector;

import javax.swing.JToolBar;

//------------------------------------------------------------------------------------
public class ToolBar extends JToolBar implements Observed {

	//option
	protected ToolBarButton[] buttons;
	/**
	 * Observers of the toolbar itself; addObserveListener skips duplicates judged by equals.
	 */
	private Vector observeListeners = new Vector();
	//------------------------------------------------------------------------------------------
	public ToolBar() {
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
		// Clears the toolbar's observers only.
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
		// Hides the toolbar's border and keeps it docked.
		setBorderPainted(false);
		setFloatable(false);
	}

	//------------------------------------------------------------------------------------------
	/**
	 *  get item
	 */
	public ToolBarButton getButton(int index) {
		// An index outside buttons throws ArrayIndexOutOfBoundsException.
		return buttons[index];
	}

	//------------------------------------------------------------------------------------------
	/**
	 *  Set enableable select item
	 */
	public void setEnableable(int indx, boolean val) {
		// Locks or unlocks one button; see ToolBarButton.setEnableable for what each value does.
		getButton(indx).setEnableable(val);
	}
	//------------------------------------------------------------------------------------------
	/**
	 *  Set enableable all items
	 */
	public void setEnableable(boolean[] value) {
		// The array must hold one flag per button, in order; any other length leaves all buttons
		// unchanged, without an error.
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
		// Has no effect on a button locked by setEnableable(false), though the button still
		// refreshes its border.
		getButton(indx).setEnabled(value);
	}
	//------------------------------------------------------------------------------------------
	/**
	 *  enable all items
	 */
	public void enableAllItem(boolean flag) {
		for (int j = 0; j < buttons.length; j++) {
			// Locked buttons stay disabled even when flag is true.
			buttons[j].setEnabled(flag);
		}
	}
	//------------------------------------------------------------------------------------------
	/**
	 *  enableAble all items
	 */
	public void enableAbleAllItem(boolean flag) {
		for (int j = 0; j < buttons.length; j++) {
			// Unlocking with true does not enable the buttons; enableAllItem(true) must follow for
			// that.
			buttons[j].setEnableable(flag);
		}
	}
}
//------------------------------------------------------------------------------------
