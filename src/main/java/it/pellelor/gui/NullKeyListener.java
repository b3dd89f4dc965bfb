/*
 * Swallows every key event while the GlassPane it listens to reports isWait, and lets events pass
 * otherwise; the event source must be a GlassPane for the cast to succeed.
 */
package it.pellelor.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class NullKeyListener implements KeyListener
{

  public void keyTyped(KeyEvent e)
  {
    if (((GlassPane)e.getComponent()).isWait())
      e.consume();
  }

  public void keyPressed(KeyEvent e)
  {
    if (((GlassPane)e.getComponent()).isWait())
      e.consume();
  }

  public void keyReleased(KeyEvent e)
  {
    if (((GlassPane)e.getComponent()).isWait())
      e.consume();
  }
}
