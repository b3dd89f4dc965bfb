/*
 * Button listener that only passes its button to BasicButtonListener and adds no behavior of its
 * own.
 */
package it.pellelor.gui;

import javax.swing.AbstractButton;
import javax.swing.plaf.basic.BasicButtonListener;

class ExtendedBasicButtonListener extends BasicButtonListener {

	public ExtendedBasicButtonListener(AbstractButton b) {
		super(b);
	}

}
