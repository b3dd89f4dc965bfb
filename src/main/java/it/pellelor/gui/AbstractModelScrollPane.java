/*
 * Wraps a selectable list in a scroll pane whose fixed column header holds two clickable labels,
 * one that selects every item and one that clears the selection. Both labels call selectAll or
 * clearSelection, which go through the list's selection model and do nothing when the list is null
 * or read-only. On hover, a label's localized text is wrapped in HTML underline and italics, and
 * plain text is restored on exit.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.SelectableListSelectionModel;
import it.pellelor.resources.ResourceProvider;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class AbstractModelScrollPane extends JScrollPane {
	protected AbstractModelSelectableList selectableList;

	public AbstractModelScrollPane(AbstractModelSelectableList selectableList) {
		// Passing the list to super makes it the viewport view, so the header set below stays put
		// while rows scroll.
		super(selectableList);
		this.selectableList = selectableList;

		JPanel pnlHeader = new JPanel();
		pnlHeader.setBorder(null);
		// One row with two columns gives each label an equal half of the header width.
		pnlHeader.setLayout(new GridLayout(1, 2));
		Border bRaised = BorderFactory.createBevelBorder(BevelBorder.RAISED, new Color(204, 204, 204), Color.white, new Color(142, 142, 142), new Color(204, 204, 204));
		Border bEmpty = BorderFactory.createEmptyBorder(0, 0, 0, 0);
		Border
			raisedBevelBorder = BorderFactory.createCompoundBorder(bRaised, bEmpty);
		pnlHeader.setBorder(raisedBevelBorder);

		JLabel lblAll = new JLabel(ResourceProvider.resourceBundle.getString("SelezionaTutti"));
		lblAll.setHorizontalAlignment(JLabel.CENTER);
		lblAll.setCursor(new Cursor(Cursor.HAND_CURSOR));
		JLabel lblNone = new JLabel(ResourceProvider.resourceBundle.getString("DeselezionaTutti"));
		lblNone.setHorizontalAlignment(JLabel.CENTER);
		lblNone.setCursor(new Cursor(Cursor.HAND_CURSOR));

		lblAll.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				selectAll();
			}

			public void mouseEntered(MouseEvent e) {
				JLabel label = (JLabel) e.getSource();
				// Text is reread from the bundle on each hover, so exit can restore the plain
				// string from the same key.
				label.setText("<HTML><U><I>" + ResourceProvider.resourceBundle.getString("SelezionaTutti") + "</I></U></HTML>");
			}

			public void mouseExited(MouseEvent e) {
				JLabel label = (JLabel) e.getSource();
				label.setText(ResourceProvider.resourceBundle.getString("SelezionaTutti"));
			}
		});

		lblNone.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				clearSelection();
			}

			public void mouseEntered(MouseEvent e) {
				JLabel label = (JLabel) e.getSource();
				label.setText("<HTML><U><I>" + ResourceProvider.resourceBundle.getString("DeselezionaTutti") + "</I></U></HTML>");
			}

			public void mouseExited(MouseEvent e) {
				JLabel label = (JLabel) e.getSource();
				label.setText(ResourceProvider.resourceBundle.getString("DeselezionaTutti"));
			}
		});

		pnlHeader.add(lblAll);
		pnlHeader.add(lblNone);

		setColumnHeaderView(pnlHeader);
	}

	public AbstractModelSelectableList getSelectableList() {
		return selectableList;
	}

	/**
	 * The cast requires the list's selection model to be a SelectableListSelectionModel, otherwise
	 * a ClassCastException is thrown.
	 */
	public void selectAll() {
		if (selectableList != null && !selectableList.isReadOnly())
			((SelectableListSelectionModel) selectableList.getSelectionModel()).selectAllItem();
	}

	/**
	 * Same guard as selectAll, so a read-only list keeps its current selection.
	 */
	public void clearSelection() {
		if (selectableList != null && !selectableList.isReadOnly())
			((SelectableListSelectionModel) selectableList.getSelectionModel()).clearSelection();
	}
}
