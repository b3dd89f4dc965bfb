/*
 * A tooltip whose rendering is delegated to MultiLineToolTipUI from construction on.
 */
package it.pellelor.gui;

import javax.swing.JToolTip;

public class MultiLineToolTip extends JToolTip
{
  public MultiLineToolTip()
  {
    setUI(new MultiLineToolTipUI());
  }
}
