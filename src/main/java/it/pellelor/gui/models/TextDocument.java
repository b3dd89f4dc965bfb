package it.pellelor.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 *	Classe utilizzata dai campi di testo per limitare
 * la lunghezza dei valori inseribili.
 */

public class TextDocument extends PlainDocument {

	private int size;

	public TextDocument() {
		super();
		size = 256;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return this.size;
	}

	public void insertString(int offset, String s, AttributeSet aset)
													throws BadLocationException {
		if (getLength() < getSize())
			super.insertString(offset, s, aset);
	}

}
