/*
 * Stand-in for the Windows JDK's com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel,
 * absent from Linux JDKs: the Metal look and feel with the Windows combo box,
 * tabbed pane and radio button UI stand-ins of this package.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsClassicLookAndFeel extends MetalLookAndFeel {

  protected void initClassDefaults(UIDefaults table) {
    super.initClassDefaults(table);
    String prefix = "com.sun.java.swing.plaf.windows.";
    table.putDefaults(new Object[] {
      "ComboBoxUI", prefix+"WindowsComboBoxUI",
      "TabbedPaneUI", prefix+"WindowsTabbedPaneUI",
      "RadioButtonUI", prefix+"WindowsRadioButtonUI"
    });
  }

}
