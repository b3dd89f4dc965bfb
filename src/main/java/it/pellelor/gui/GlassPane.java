/*
 * Makes a root pane's glass pane a switchable input blocker. Outside wait mode, the constructor's
 * listeners pass mouse events to redispatchMouseEvent, which re-sends them to the component
 * underneath. In wait mode, the pane is shown and swallows them under a wait cursor. setWait
 * stores the flag at once, and realSetWait then sets visibility, focus and cursor on the event
 * dispatch thread.
 */
package it.pellelor.gui;

import it.pellelor.util.Diagnostic;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class GlassPane extends JPanel {



  /**
   * Read by the listeners on every event, and set by setWait before the UI catches up.
   */
  protected boolean wait = false;
  /**
   * Focus owner saved when wait mode starts; it gets focus back when wait mode ends.
   */
  Component focusLostAt = null;

  public GlassPane()
  {
    addMouseListener(new NullMouseListener());
    addMouseMotionListener(new NullMouseMotionListener());
    addKeyListener(new NullKeyListener());
    setOpaque(false);
    setVisible(false);

  }

  public void addNotify()
  {
    super.addNotify();
    if (getParent().getParent() instanceof JInternalFrame)
      ((JInternalFrame)getParent().getParent()).addInternalFrameListener(new InternalFrameAdapter()
      {
        public void internalFrameOpened(InternalFrameEvent e)
        {
          setWait(isWait());
        }
        public void internalFrameActivated(InternalFrameEvent e)
        {
          setWait(isWait());
        }
        public void internalFrameDeiconified(InternalFrameEvent e)
        {
          setWait(isWait());
        }
      });
  }

  void redispatchMouseEvent(MouseEvent e)
  {
    // This only works when the pane is installed as a root pane's glass pane; otherwise the event
    // is dropped.
    if (!(getParent() instanceof JRootPane)) return;

    Point containerPoint = SwingUtilities.convertPoint(this, e.getPoint(), ((JRootPane)getParent()).getContentPane());
    Component component = SwingUtilities.getDeepestComponentAt(((JRootPane)getParent()).getContentPane(),
        containerPoint.x, containerPoint.y);

    if (component != null)
    {
      // For example, a point (100,50) over a button whose corner maps to (80,40) in pane
      // coordinates reaches the button as (20,10).
      Point componentPoint = SwingUtilities.convertPoint(this, e.getPoint(), component);
      component.dispatchEvent(new MouseEvent(component,
                                             e.getID(), e.getWhen(), e.getModifiers(), componentPoint.x,
                                             componentPoint.y, e.getClickCount(), e.isPopupTrigger()));
    }
  }

  public void setWait(final boolean b)
  {
    if (b==isWait()) return;

    wait = b;

    // invokeAndWait may not be called on the dispatch thread, so there the update is queued; other
    // threads block until it is done.
    if (SwingUtilities.isEventDispatchThread())
      try {
        SwingUtilities.invokeLater(new Runnable() { public void run() { realSetWait(b); } });
      }
      catch (Exception ex) {}
    else
      try {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { realSetWait(b); } });
      }
      catch (Exception ex) {}
  }

  Component[] getTreePathComponent(Component c)
  {
    ArrayList path = new ArrayList();
    while(c!=null)
    {
      path.add(0, c);
      c = c.getParent();
    }
    return (Component[])path.toArray(new Component[path.size()]);
  }

  void realSetWait(boolean b)
  {
    super.setVisible(b);
    if (b)
    {
      Component root = SwingUtilities.getRoot(this);
      focusLostAt=root!=null ? SwingUtilities.findFocusOwner(root) : null;
      Diagnostic.trace(3,"GlassPane keep focus to "+focusLostAt);
      boolean requestFocus=true;
      if (focusLostAt!=null)
      {
        Component path[] = getTreePathComponent(focusLostAt);
        // Focus is taken only if no unselected internal frame contains the old owner, so a busy
        // background frame does not steal focus.
        for(int i=0; requestFocus && i<path.length; i++)
          if (path[i] instanceof JInternalFrame && !((JInternalFrame)path[i]).isSelected()) requestFocus=false;
      }
      if (requestFocus) this.requestFocus();
    }
    else
      if (focusLostAt!=null)
      focusLostAt.requestFocus();
    setCursor(Cursor.getPredefinedCursor(b ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
  }

  public boolean isWait()
  {
    return wait;
  }


  /**
   * Outside calls can only set a visibility that matches the wait flag, so setVisible(true) while
   * not waiting is ignored.
   */
  public void setVisible(boolean b)
  {
    if (b==isWait())
      super.setVisible(b);
  }


}
