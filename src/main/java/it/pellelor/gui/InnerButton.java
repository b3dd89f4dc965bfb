/*
 * Builds a fixed 23-by-23 pixel flat button that starts disabled, shows its border only while an
 * enabled button is hovered or pressed, and never takes keyboard focus.
 */
package it.pellelor.gui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

class InnerButton extends JButton
{
  InnerButton(String text,String toolTipText)
  {
    super(text);
    setBehavior(toolTipText);
  }
  InnerButton(Icon icon,String toolTipText)
  {
    super(icon);
    setBehavior(toolTipText);
  }

  private void setBehavior(String toolTipText)
  {
    setOpaque(false);
    setBorderPainted(false);
    setMargin(new Insets(0, 0, 0, 0));
    setMinimumSize(new Dimension(23, 23));
    setMaximumSize(new Dimension(23, 23));
    setPreferredSize(new Dimension(23, 23));
    setFocusTraversalKeysEnabled(false);
    // The button starts disabled, so its owner must enable it before it reacts to clicks or shows
    // a hover border.
    setEnabled(false);
    setToolTipText(toolTipText);
    addMouseListener(new MouseAdapter()
    {
      public void mouseEntered(MouseEvent e)
      {
        // The border appears only when the button is enabled, so a disabled button stays flat
        // under the mouse.
        setBorderPainted(isEnabled());
      }
      public void mouseExited(MouseEvent e)
      {
        setBorderPainted(false);
      }
      public void mousePressed(MouseEvent e)
      {
        setBorderPainted(isEnabled());
      }
      public void mouseReleased(MouseEvent e)
      {
        setBorderPainted(false);
      }
    });
  }

  /**
   * These three overrides keep the button out of focus painting and out of focus traversal.
   */
  public boolean isFocusPainted()
  {
    return false;
  }
  public boolean isManagingFocus()
  {
    return false;
  }
  public boolean isFocusTraversable()
  {
    return false;
  }
}
