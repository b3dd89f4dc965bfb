/*
 * Stand-in for the Windows JDK's com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI,
 * absent from Linux JDKs: the plain BasicTabbedPaneUI under the Windows name.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class WindowsTabbedPaneUI extends BasicTabbedPaneUI {

  public static ComponentUI createUI(JComponent c) {
    return new WindowsTabbedPaneUI();
  }

}
