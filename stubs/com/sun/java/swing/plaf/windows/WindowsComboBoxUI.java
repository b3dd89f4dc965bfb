/*
 * Stand-in for the Windows JDK's com.sun.java.swing.plaf.windows.WindowsComboBoxUI,
 * absent from Linux JDKs: the plain BasicComboBoxUI under the Windows name.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class WindowsComboBoxUI extends BasicComboBoxUI {

  public static ComponentUI createUI(JComponent c) {
    return new WindowsComboBoxUI();
  }

}
