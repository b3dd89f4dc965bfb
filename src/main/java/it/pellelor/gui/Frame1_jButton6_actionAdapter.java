/*
 * Passes each ActionEvent it receives, unchanged, to the Frame1 given at construction through
 * jButton6_actionPerformed.
 */
package it.pellelor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame1_jButton6_actionAdapter implements ActionListener {
  /**
   * Set only by the constructor; if it is null, actionPerformed throws a NullPointerException.
   */
  private Frame1 adaptee;

  Frame1_jButton6_actionAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButton6_actionPerformed(e);
  }
}
