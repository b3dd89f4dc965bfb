/*
 * Builds a fixed 23-by-23 pixel toggle button that starts disabled and never takes keyboard focus.
 * Its border marks the selected state, and a hover also shows the border when the button is
 * enabled.
 */
package it.pellelor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JToggleButton;

class InnerToggleButton extends JToggleButton
{
  InnerToggleButton(String text,String toolTipText)
  {
    super(text);
    setBehavior(toolTipText);
  }
  InnerToggleButton(Icon icon,String toolTipText)
  {
    super(icon);
    setBehavior(toolTipText);
  }

  private void setBehavior(String toolTipText)
  {
    setOpaque(false);
    setBackground(Color.WHITE);
    setBorderPainted(false);
    setMargin(new Insets(0, 0, 0, 0));
    setMinimumSize(new Dimension(23, 23));
    setMaximumSize(new Dimension(23, 23));
    setPreferredSize(new Dimension(23, 23));
    setFocusTraversalKeysEnabled(false);
    // The button starts disabled; its owner must enable it before it responds.
    setEnabled(false);
    setToolTipText(toolTipText);
    addItemListener(new ItemListener()
    {
      // The border follows the selection, so it works as a lasting cue that the button is pressed.
      public void itemStateChanged(ItemEvent e)
      {
        setBorderPainted(isSelected());
      }
    });
    addMouseListener(new MouseAdapter()
    {
      public void mouseEntered(MouseEvent e)
      {
        setBorderPainted(isSelected() || isEnabled());
      }
      public void mouseExited(MouseEvent e)
      {
        // On exit the border falls back to the selection state, so a selected button keeps its
        // border.
        setBorderPainted(isSelected());
      }
    });
  }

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
