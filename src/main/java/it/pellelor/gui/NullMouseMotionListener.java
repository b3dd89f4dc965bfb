/*
 * Forwards drags and moves from a GlassPane to the component beneath; in wait mode, drags are
 * consumed and moves are simply not forwarded.
 */
package it.pellelor.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class NullMouseMotionListener implements MouseMotionListener
{

  public void mouseDragged(MouseEvent e)
  {
    if (!((GlassPane)e.getComponent()).isWait())
    {
      ((GlassPane)e.getComponent()).redispatchMouseEvent(e);
    }
    else
    {
      e.consume();
    }
  }

  public void mouseMoved(MouseEvent e)
  {
    if (!((GlassPane)e.getComponent()).isWait())
    {
      ((GlassPane)e.getComponent()).redispatchMouseEvent(e);
    }
  }
}
