/*
 * Tabbed pane that keeps a per-tab "enableable" flag that can veto enabling, and passes every
 * selection change on to its own observe listeners. A container listener mirrors the child
 * components into an array and finds where each added or removed child sits. It then resizes the
 * flag array to match, so the flags stay with their tabs when tabs are inserted or removed. Under
 * the Windows look and feel it installs a UI that draws the selected title bold and the others
 * plain and centred. Listeners are called synchronously, in registration order, each time the
 * selected tab changes.
 */
package it.pellelor.gui;

import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.InsetsUIResource;

public class ObservedTabbed extends JTabbedPane implements ChangeListener{

  private Vector observeListeners = new Vector();
  /**
   * One flag per tab, in tab order; rebuildEnableables keeps it the same length as components.
   */
  private boolean enableables[] = new boolean[0];
  /**
   * Snapshot of the children as of the last container event; componentRemoved needs it because the
   * removed child is already gone from the container by then.
   */
  private Component components[];

  public static final String TAB_CHANGED = "TabChanged";

  static final int ADDED    = 0;
  static final int REMOVED  = 1;

  public ObservedTabbed(){
    super();

    // The pane listens to itself so that each selection change reaches stateChanged.
    addChangeListener(this);

    addContainerListener(new ContainerListener(){
      public void componentAdded(ContainerEvent e) {
        Component addedComponent = e.getChild();
        // Rebuilds the mirror from the live children and records where the new one landed, e.g.
        // inserting before the second of two tabs gives index 1.
        Component[] newComponents = new Component[getComponentCount()];
        int index = -1;

        for (int i=0;i<getComponentCount();i++) {
          if (getComponent(i) == addedComponent) {
            index = i;
          }
          newComponents[i] = getComponent(i);
        }
        components = newComponents;

        rebuildEnableables(ObservedTabbed.ADDED,index);

      }

      public void componentRemoved(ContainerEvent e) {
        Component removedComponent = e.getChild();
        Component[] newComponents = new Component[getComponentCount()];

        int index = -1;

        // components after the removed one shift back by one position
        for (int i=0;i<components.length;i++) {
          if (components[i] == removedComponent) {
            index = i;
            continue;
          }
          // Example: old [A,B,C] with B removed sets index to 1, A stays at 0 and C moves from 2
          // to 1, giving [A,C].
          newComponents[index<0 ? i : i-1] = components[i];
        }
        components = newComponents;
        rebuildEnableables(ObservedTabbed.REMOVED,index);
      }
    });

    setForeground(Color.blue);
    if (getUI() instanceof WindowsTabbedPaneUI) setUI(new WindowsTabbedPaneUI(){
      Font plain;
      Font bold;
      public void paint(Graphics g, JComponent c) {
        this.contentBorderInsets = new InsetsUIResource(1,0,0,0);
        // Plain and bold variants are made once, from the font the pane has at first paint.
        if (plain==null) {
          plain = new Font(c.getFont().getName(),Font.PLAIN,c.getFont().getSize());
          bold = new Font(c.getFont().getName(),Font.BOLD,c.getFont().getSize());
        }
        ((JTabbedPane)c).setFont(bold);
        super.paint(g, c);
      }

      protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected){
        if (!isSelected) {
          // Unselected titles are measured in plain. Since the rect was sized for bold, the text
          // is shifted right by half the spare width, e.g. rect 60 and text 50 moves it 5 pixels.
          metrics = tabPane!=null ? tabPane.getFontMetrics(plain) : Toolkit.getDefaultToolkit().getFontMetrics(plain);
          int txtWidth = metrics.stringWidth(title);
          int tabWidth = textRect.width;

          if (tabWidth>txtWidth) {
            int delta = tabWidth-txtWidth;
            textRect.setLocation(textRect.x+(delta/2),textRect.y);
          }
        }
        super.paintText(g,tabPlacement,isSelected ? bold : plain,metrics,tabIndex,title,textRect,isSelected);
      }
    });
  }

  /**
   * Grows or shrinks the flags by one at index, and new tabs start enableable. Example with
   * [a,b,c] and index 1: ADDED gives [a,true,b,c], REMOVED gives [a,c]. The second copy moves the
   * flags after index by one slot in the matching direction.
   */
  protected void rebuildEnableables(int operation,int index) {
    boolean newEnableables[] = new boolean[enableables.length+(operation==ObservedTabbed.ADDED ? +1 : -1)];
    System.arraycopy(enableables,0,newEnableables,0,index);
    if (operation==ObservedTabbed.ADDED) {
      newEnableables[index] = true;
    }
    System.arraycopy(enableables,index+(operation==ObservedTabbed.ADDED ? 0 : 1),newEnableables,index+(operation==ObservedTabbed.ADDED ? 1 : 0),enableables.length-(index+(operation==ObservedTabbed.ADDED ? 0 : 1)));
    enableables = newEnableables;
  }

  public void setEnableableAt(int index,boolean value) {
    enableables[index] = value;
  }

  public boolean isEnableableAt(int index) {
    return enableables[index];
  }

  /**
   * Goes through setEnabledAt below, so a tab that is not enableable is left as it is when it
   * would be enabled.
   */
  public void enableOnlySelectedTAB() {
    for (int i = 0;i<getTabCount();i++) {
      setEnabledAt(i,i==getSelectedIndex());
    }
  }

  public void enableAllTAB(boolean flag) {
    for (int i = 0;i<getTabCount();i++) {
      setEnabledAt(i,flag);
    }
  }

  public void setEnabledAt(int index, boolean enabled) {
    // Disabling always passes through, but enabling happens only when the tab's flag is set.
    if (enableables[index] || !enabled) super.setEnabledAt(index,enabled);
  }

  public void stateChanged(ChangeEvent e) {
    requestFocus();
    // The event carries null as old value and the selected index as new value, -1 when no tab is
    // selected.
    fireObserve(new ObserveEvent(this,ObservedTabbed.TAB_CHANGED,null,new Integer(getSelectedIndex())));

  }

  public void removeAllObserveListener()
  {
    observeListeners.removeAllElements();
  }

  public void addObserveListener(ObserveListener l)
  {
    // Duplicates are ignored, so each listener is notified once per event.
    if (!observeListeners.contains(l))
    {
      observeListeners.add(l);
    }
  }

  public void removeObserveListener(ObserveListener l)
  {
    observeListeners.remove(l);
  }

  private void fireObserve(ObserveEvent e)
  {
    // Walks the listeners in registration order on the calling thread.
    for (int i = 0; i < observeListeners.size(); i++)
    {
      ((ObserveListener)observeListeners.get(i)).update(e);
    }
  }

}
