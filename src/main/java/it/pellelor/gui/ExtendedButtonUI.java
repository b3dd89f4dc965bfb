/*
 * Keeps the Windows radio-button look but gives each button an ExtendedBasicButtonListener in
 * place of the default listener.
 */
package it.pellelor.gui;

import com.sun.java.swing.plaf.windows.WindowsRadioButtonUI;

import javax.swing.AbstractButton;
import javax.swing.plaf.basic.BasicButtonListener;

class ExtendedButtonUI extends WindowsRadioButtonUI {
	
	/**
	 * Swing calls this while installing the UI, so each button gets its own new listener.
	 */
	protected BasicButtonListener createButtonListener(AbstractButton b) {
		return new ExtendedBasicButtonListener(b);
	}
	
}
