/*
 * Selection model that ignores set and add requests, and whose isSelectedIndex and
 * isSelectionEmpty report that nothing is selected.
 */
package it.pellelor.gui.models;

import javax.swing.DefaultListSelectionModel;

/**
 * ListSelectionModel che non seleziona mai nulla.
 */
public class NoneSelectionModel extends DefaultListSelectionModel {

  public void setSelectionInterval(int index0, int index1) {
  }

  public void addSelectionInterval(int index0, int index1) {
  }

  public boolean isSelectedIndex(int index) {
    return false;
  }

  public boolean isSelectionEmpty() {
    return true;
  }

}
