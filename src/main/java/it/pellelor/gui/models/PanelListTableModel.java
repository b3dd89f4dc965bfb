/*
 * A Swing table model that can get and set an ObservedList.
 */
package it.pellelor.gui.models;

import javax.swing.table.TableModel;

public interface PanelListTableModel extends TableModel {
	public void setObservedList (ObservedList list);
	public ObservedList getObservedList ();
}
