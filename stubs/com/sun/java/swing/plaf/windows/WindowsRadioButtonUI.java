/*
 * Stand-in for the Windows JDK's com.sun.java.swing.plaf.windows.WindowsRadioButtonUI,
 * absent from Linux JDKs: the plain BasicRadioButtonUI under the Windows name.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonUI;

public class WindowsRadioButtonUI extends BasicRadioButtonUI {

  public static ComponentUI createUI(JComponent c) {
    return new WindowsRadioButtonUI();
  }

}
