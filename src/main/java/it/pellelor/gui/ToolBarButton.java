/*
 * A 30x30 push button for toolbars that sends an ObserveEvent, with its name plus "Pressed" as
 * command, whenever it is clicked or its window-wide shortcut is typed. Before notifying
 * observers, it stops any cell edit in progress in a JTable that holds focus, so the edited value
 * is handled first. The mouse listener tracks hover and press in mouseEntered and mousePressed and
 * swaps between empty, raised and lowered borders. setEnabled reads the same flags to restore the
 * border, and the enableable flag lets setEnableable lock the button disabled.
 */
package it.pellelor.gui;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;
import it.pellelor.util.Diagnostic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

//------------------------------------------------------------------------------------
public class ToolBarButton extends JButton implements Observed {

	/**
	 * Appended to the name to form the action command, e.g. "save" gives "savePressed".
	 */
	public static final String PRESSED_SUFFIX = "Pressed";

	/**
	 * Hover bevel with fixed grey and white colours rather than look-and-feel colours.
	 */
	Border bRaised = BorderFactory.createBevelBorder(BevelBorder.RAISED, new Color(204, 204, 204), Color.white, new Color(142, 142, 142), new Color(204, 204, 204));
	Border bEmpty = BorderFactory.createEmptyBorder(0, 0, 0, 0);
	Border raisedBevelBorder = BorderFactory.createCompoundBorder(bRaised, bEmpty);

	/**
	 * Border shown while the button is held down.
	 */
	Border bLowered = BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(204, 204, 204), Color.white, new Color(142, 142, 142), new Color(204, 204, 204));

	private Vector observeListeners = new Vector();
	protected boolean enableable = true;

	boolean mouseEntered = false;
	boolean mousePressed = false;

	/**
	 * Shared by the click listener and the key binding, so both paths notify observers in the same
	 * way.
	 */
	AbstractAction action = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			//salvo la modifica in corso nella tabella, se necessario
			if ((FocusManager.getCurrentManager().getFocusOwner() != null) && (FocusManager.getCurrentManager().getFocusOwner().getParent() instanceof JTable)) {
				JTable table = (JTable) FocusManager.getCurrentManager().getFocusOwner().getParent();
				if (table.isEditing()) {
					// Asks the editor to commit its value before observers act on the table's
					// data; if the editor refuses the value, editing simply continues.
					table.getCellEditor().stopCellEditing();
				}
			}

			Diagnostic.trace(9, "ToolBarButton.action = " + ((ToolBarButton) e.getSource()).getActionCommand());
			// The source and both extra arguments are the button itself; the command is the
			// button's action command, not the event's.
			fireObserve(new ObserveEvent(e.getSource(), ((ToolBarButton) e.getSource()).getActionCommand(), e.getSource(), e.getSource()));
		}
	};

	public ToolBarButton() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name sets the component name only; the action command gets the Pressed suffix.
	 */
	public ToolBarButton(String name, Icon icon, int keyModifiers, int keyCode, String tooltip) {
		this();
		setName(name);
		setIcon(icon);
		// The tooltip reads e.g. "Ctrl+S - Save", or "S - Save" when there are no modifiers.
		String temp = KeyEvent.getKeyModifiersText(keyModifiers);
		if (temp.length() > 0)
			temp = temp.concat("+");
		temp = temp.concat(KeyEvent.getKeyText(keyCode) + " - " + tooltip);
		setToolTipText(temp);
		setActionCommand(name + PRESSED_SUFFIX);
		setKeyStroke(KeyStroke.getKeyStroke(keyCode, keyModifiers));
	}

	/**
	 * These overrides keep the button from taking focus, which also leaves a table editor focused
	 * when the action runs.
	 */
	public boolean isFocusPainted() {
		return false;
	}

	public boolean isManagingFocus() {
		return false;
	}

	public boolean isFocusTraversable() {
		return false;
	}

	public boolean isRequestFocusEnabled() {
		return false;
	}

	private void jbInit() throws Exception {
		setMaximumSize(new Dimension(30, 30));
		setMinimumSize(new Dimension(30, 30));
		setPreferredSize(new Dimension(30, 30));
		setHorizontalTextPosition(SwingConstants.CENTER);
		addMouseListener(new MouseAdapter() {
			// Re-entering while the button is still held shows the lowered border again; a plain
			// hover shows the raised bevel, and a disabled button keeps its current border.
			public void mouseEntered(MouseEvent e) {
				mouseEntered = true;
				if (mousePressed) {
					if (!isEnabled())
						return;
					setBorder(bLowered);
				} else {
					if (!isEnabled())
						return;
					setBorder(raisedBevelBorder);
					setBorderPainted(true);
					setFocusPainted(true);
				}
			}

			public void mouseExited(MouseEvent e) {
				mouseEntered = false;
				// For a JButton, isSelected is normally false, so leaving clears the border.
				if (!isSelected()) {
					setBorder(bEmpty);
				}
			}

			public void mousePressed(MouseEvent e) {
				mousePressed = true;
				if (!isEnabled())
					return;
				setBorder(bLowered);
			}

			public void mouseClicked(MouseEvent e) {
			}

			// The press ends here; if the pointer is still over an enabled button the hover bevel
			// returns, while a release outside keeps the border cleared by mouseExited.
			public void mouseReleased(MouseEvent e) {
				mousePressed = false;
				if (!mouseEntered)
					return;
				if (!isEnabled())
					return;
				setBorder(raisedBevelBorder);
			}
		});
		setBorder(bEmpty);
		addActionListener(action);
	}

	/**
	 * Binds the keystroke for the whole focused window; the key runs the action directly, skipping
	 * the pressed-look border changes, and Swing processes the binding only while the button is
	 * enabled. Each call rebinds "" to the same action, so earlier keystrokes keep working.
	 */
	public void setKeyStroke(KeyStroke keyStroke) {
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "");
		getActionMap().put("", action);
	}

	/**
	 * false disables the button and locks it; true only unlocks it.
	 */
	public void setEnableable(boolean value) {
		enableable = value;
		if (!value && isEnabled()) {
			super.setEnabled(false);
		}
	}

	/**
	 * Repeats the mouse listener's border choice after the enabled state may have changed under
	 * the pointer; a locked button keeps its enabled state.
	 */
	public void setEnabled(boolean value) {
		if (enableable)
			super.setEnabled(value);
		if (mouseEntered) {
			if (!isSelected())
				setBorder(bEmpty);
			if (mousePressed) {
				if (!isEnabled())
					return;
				setBorder(bLowered);
			} else {
				if (!isEnabled())
					return;
				setBorder(raisedBevelBorder);
				setBorderPainted(true);
				setFocusPainted(true);
			}
		}
	}

	//------------------------------------------------------------------------------------------
	public void addObserveListener(ObserveListener listener) {
		// Duplicates, judged by equals, are ignored.
		if (!observeListeners.contains(listener))
			observeListeners.add(listener);
	}
	//------------------------------------------------------------------------------------------
	public void removeObserveListener(ObserveListener listener) {
		observeListeners.remove(listener);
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
}
//------------------------------------------------------------------------------------
