/*
 * Mouse listener for a GlassPane that forwards each event to the component under the pointer
 * unless the pane is waiting. Clicks and presses first select the owning internal frame if it is
 * not already selected. The event source is cast to GlassPane, so the listener only works when
 * attached to one.
 */
package it.pellelor.gui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JInternalFrame;

class NullMouseListener implements MouseListener
{
  boolean mousePressed = false;

  public void mouseClicked(MouseEvent e)
  {
    // Walks up from the glass pane to the root pane, then to the internal frame if there is one.
    Component frame = e.getComponent().getParent().getParent();
    // Selection happens even in wait mode, so a busy frame can still be brought forward.
    if (frame instanceof JInternalFrame && !((JInternalFrame)frame).isSelected())
      try { ((JInternalFrame)frame).setSelected(true); } catch (Exception ex) {}

    if (!((GlassPane)e.getComponent()).isWait())
      ((GlassPane)e.getComponent()).redispatchMouseEvent(e);
    else
    {
      e.consume();
    }
  }

  public void mousePressed(MouseEvent e)
  {
    Component frame = e.getComponent().getParent().getParent();
    if (frame instanceof JInternalFrame && !((JInternalFrame)frame).isSelected())
      try { ((JInternalFrame)frame).setSelected(true); } catch (Exception ex) {}

    if (!((GlassPane)e.getComponent()).isWait())
    {
      ((GlassPane)e.getComponent()).redispatchMouseEvent(e);
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    mousePressed=false;
    if (!((GlassPane)e.getComponent()).isWait())
    {
      ((GlassPane)e.getComponent()).redispatchMouseEvent(e);
    }
  }
  public void mouseEntered(MouseEvent e)
  {
    if (!((GlassPane)e.getComponent()).isWait())
    {
      ((GlassPane)e.getComponent()).redispatchMouseEvent(e);
    }
  }
  public void mouseExited(MouseEvent e)
  {
    if (!((GlassPane)e.getComponent()).isWait())
    {
      ((GlassPane)e.getComponent()).redispatchMouseEvent(e);
    }
  }
}
