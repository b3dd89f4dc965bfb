/*
 * Menu item that passes each click on to its observe listeners as an event named by its action
 * command, with the item as source, old value and new value. An enableable flag gates setEnabled:
 * while it is cleared, the item stays disabled and enable calls are ignored.
 */
package it.pellelor.gui;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class PopupItem extends JMenuItem implements Observed
{
  public static final String PRESSED_SUFFIX = "Pressed";

  private Vector observeListeners = new Vector();
  protected boolean enableable = true;

  /**
   * Field initializers run before the constructor body, so the action already exists when jbInit
   * registers it.
   */
  AbstractAction action = new AbstractAction(){
    public void actionPerformed(ActionEvent e) {
      fireObserve(new ObserveEvent(e.getSource(),((PopupItem)e.getSource()).getActionCommand(),e.getSource(),e.getSource()));
    }
  };

  public PopupItem()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public PopupItem(String name,String text, Icon icon,String tooltip) {
    this();
    setName(name);
    setText(text);
    setIcon(icon);
    setToolTipText(tooltip);
    // For example, the name "save" gives the action command "savePressed", which becomes the event
    // name.
    setActionCommand(name+PopupItem.PRESSED_SUFFIX);
  }
  private void jbInit() throws Exception
  {
    this.addActionListener(action);
  }

  public void setEnableable(boolean b)
  {
    enableable = b;
    // Clearing the flag disables the item at once, but setting it again does not re-enable it;
    // that needs a later setEnabled(true).
    if (!b && isEnabled()) super.setEnabled(false);
  }

  public void setEnabled(boolean b)
  {
    if (enableable) super.setEnabled(b);
  }

  public void addObserveListener(ObserveListener l)
  {
    // Duplicates are skipped, and listeners are notified in the order they were added.
    if (!observeListeners.contains(l))
    {
      observeListeners.add(l);
    }
  }

  public void removeObserveListener(ObserveListener l)
  {
    observeListeners.remove(l);
  }

  protected void fireObserve(ObserveEvent e)
  {
    for (int i = 0; i < observeListeners.size(); i++)
    {
      ((ObserveListener)observeListeners.get(i)).update(e);
    }
  }
}
