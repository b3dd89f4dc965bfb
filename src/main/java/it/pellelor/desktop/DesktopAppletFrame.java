package it.pellelor.desktop;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Finestra interna ospitata da un DesktopApplet.
 */
public class DesktopAppletFrame extends JInternalFrame
{
  public DesktopAppletFrame()
  {
    super("", true, true);
  }

  /**
   * Il DesktopApplet che ospita la finestra (null se la finestra non e' su un DesktopApplet).
   */
  public DesktopApplet getDesktopApplet()
  {
    JDesktopPane desktop = getDesktopPane();
    return desktop instanceof DesktopApplet ? (DesktopApplet) desktop : null;
  }
}
