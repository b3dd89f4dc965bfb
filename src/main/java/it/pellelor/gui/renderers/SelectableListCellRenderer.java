package it.pellelor.gui.renderers;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderizzatore delle liste di selezione (AbstractModelSelectableList e
 * popup di AbstractModelSelectableCombo): ogni elemento e' un CheckBox
 * con il testo dell'elemento, spuntato se l'elemento e' selezionato, cioe'
 * contenuto nell'array collegato (vedi SelectableListSelectionModel).
 * Lo sfondo e' quello della lista (il colore dello stato), senza evidenziazione.
 */
public class SelectableListCellRenderer extends JCheckBox implements ListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		setText(value != null ? value.toString() : "");
		setSelected(isSelected);
		setBackground(list.getBackground());
		setForeground(list.getForeground());
		setFont(list.getFont());
		setEnabled(list.isEnabled());
		return this;
	}

}
