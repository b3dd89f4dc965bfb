/*
 * Panel that shows a list in a table inside a titled, etched border, with the table's selection
 * driven by an outside selection model. setObservedList hands the list to the table model. It also
 * makes the list's application counter both the table's selection model and a source of observe
 * events. On each event, update refreshes the changed rows and scrolls the selected row into view.
 * The table model has to be a PanelListTableModel, so setModel must come before setObservedList or
 * getModel.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.ObservedList;
import it.pellelor.gui.models.PanelListTableModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class PanelList extends JPanel implements ObserveListener
{

  protected JScrollPane scrollTable = new JScrollPane();
  protected JTable tblList = new JTable();
  protected GridLayout gridLayout1 = new GridLayout();
  private Border border1;
  private TitledBorder titledBorder1;
  public PanelList()
  {
    jbInit();
  }

  private void jbInit()
  {
    this.setLayout(gridLayout1);
    this.add(scrollTable, null);
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border1,"");
    this.setBorder(titledBorder1);
    scrollTable.getViewport().add(tblList, null);
    tblList.setBackground(ApplicationStatus.NAVIGATION_COLOR);
    tblList.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e) {
        // A double click switches a parent DetailListReport to index 0; with any other parent it
        // does nothing.
        if (e.getClickCount()==2 && getParent() instanceof DetailListReport) {
          ((DetailListReport)getParent()).setSelectedIndex(0);
        }
      }
    });
    tblList.setDefaultRenderer(Object.class,new DefaultTableCellRenderer(){
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Passing false for hasFocus keeps the focused-cell border from being drawn.
        return super.getTableCellRendererComponent(table,value,isSelected,false,row,column);
      }
    });
  }

  public void setTitle(String string)
  {
    titledBorder1.setTitle(string);
  }

  public void setObservedList(ObservedList ol)
  {
    ((PanelListTableModel)tblList.getModel()).setObservedList(ol);
    // The same counter object is both listened to and installed as selection model, so the table's
    // selection and the notifications reaching update come from one place.
    ol.getApplicationCounter().addObserveListener(this);
    tblList.setSelectionModel(ol.getApplicationCounter());
  }

  public void setModel(PanelListTableModel tblModel)
  {
    tblList.setModel(tblModel);
  }

  public PanelListTableModel getModel()
  {
    return (PanelListTableModel)tblList.getModel();
  }

  public JTable getTable()
  {
    return tblList;
  }

  public synchronized void update(ObserveEvent evt)
  {
    if (evt.getName().equals("SelectedIndexChanged"))
    {
      if (tblList.getModel() instanceof AbstractTableModel)
      {
        // Old and new values are the previous and current rows, and -1 means none and is skipped.
        // For example, a change from 2 to 5 refreshes only rows 2 and 5.
        int oldSel = ((Integer)evt.getOldValue()).intValue();
        int newSel = ((Integer)evt.getNewValue()).intValue();
        if (oldSel>=0) ((AbstractTableModel)tblList.getModel()).fireTableRowsUpdated(oldSel,oldSel);
        if (newSel>=0) ((AbstractTableModel)tblList.getModel()).fireTableRowsUpdated(newSel,newSel);
      }
      else
      {
        tblList.repaint();
      }
    }
    // Runs for every event, not only selection changes.
    if (tblList.getSelectedRow()>=0)  tblList.scrollRectToVisible(tblList.getCellRect(tblList.getSelectedRow(),0,true));
  }
}
