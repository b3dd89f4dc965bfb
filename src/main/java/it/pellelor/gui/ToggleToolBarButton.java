/*
 * A 30x30 toolbar toggle button that shows its state with bevel borders instead of focus painting,
 * and reports each toggle to its observers. A click or its window-wide keyboard shortcut toggles
 * the selection and fires the action listener. That listener sends an ObserveEvent whose command
 * is the button name plus "Selected" or "Deselected". The mouse listener, setSelected and
 * setEnabled share the mouseEntered and mousePressed flags to decide which border to show. The
 * enableable flag lets setEnableable lock the button disabled, so later setEnabled calls cannot
 * turn it back on.
 */
package it.pellelor.gui;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;
import it.pellelor.util.Diagnostic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ToggleToolBarButton extends JToggleButton implements Observed {
  
  /**
   * Appended to the action command to form the event command, e.g. name "grid" gives
   * "gridSelected" after a click that selects the button.
   */
  public static final String SELECTED_SUFFIX = "Selected";
  public static final String DESELECTED_SUFFIX = "Deselected";
  /**
   * Bevel drawn while the mouse hovers over an unselected button and while a selected one is
   * pressed; the grey and white colours are fixed rather than taken from the look and feel.
   */
  Border bRaised = BorderFactory.createBevelBorder(BevelBorder.RAISED,new Color(204,204,204),Color.white,new Color(142,142,142),new Color(204,204,204));
  Border bEmpty = BorderFactory.createEmptyBorder(0,0,0,0);
  /**
   * Raised bevel wrapped around an empty border; this is the hover border set by the mouse
   * listener and by setEnabled.
   */
  Border raisedBevelBorder = BorderFactory.createCompoundBorder(bRaised,bEmpty);
  Border bLowered = BorderFactory.createBevelBorder(BevelBorder.LOWERED,new Color(204,204,204),Color.white,new Color(142,142,142),new Color(204,204,204));
  private Vector observeListeners = new Vector();
  protected boolean enableable = true;
  /**
   * Hover and press flags written by the mouse listener and read by setEnabled to restore the
   * right border after the enabled state changes under the pointer.
   */
  boolean mouseEntered = false;
  boolean mousePressed = false;
  
  AbstractAction action = new AbstractAction(){
    public void actionPerformed(ActionEvent e) {
      // JToggleButton has already flipped the selection when the action fires, for doClick as well
      // as for a mouse click, so isSelected here gives the new state.
      Diagnostic.trace(9,"ToolBarButton.action = "+((ToggleToolBarButton)e.getSource()).getActionCommand()+(isSelected()?SELECTED_SUFFIX:DESELECTED_SUFFIX));
      fireObserve(new ObserveEvent(e.getSource(), ((ToggleToolBarButton)e.getSource()).getActionCommand()+(isSelected()?SELECTED_SUFFIX:DESELECTED_SUFFIX),e.getSource(),e.getSource()));
    }
  };
  
  public ToggleToolBarButton() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * The shortcut is given as a modifiers mask plus a key code, used both for the tooltip text and
   * for the key binding; the name becomes the action command.
   */
  public ToggleToolBarButton(String name, Icon icon, int keyModifiers, int keyCode, String tooltip) {
    this();
    setName(name);
    setIcon(icon);
    // The same icon serves both states, so selection is shown only by the lowered border.
    setSelectedIcon(icon);
    // The tooltip reads modifiers, key and description: with Ctrl and G it gives e.g. "Ctrl+G -
    // Show grid", and with no modifiers the "+" is skipped, giving "G - Show grid".
    String temp = KeyEvent.getKeyModifiersText(keyModifiers);
    if (temp.length() > 0)
      temp = temp.concat("+");
    temp = temp.concat(KeyEvent.getKeyText(keyCode)+" - "+tooltip);
    setToolTipText(temp);
    setActionCommand(name);
    setKeyStroke(KeyStroke.getKeyStroke(keyCode, keyModifiers));
  }
  /**
   * Keeps the action command equal to the component name, so renaming a button also renames the
   * command its events carry.
   */
  public void setName(String str){
    super.setName(str);
    setActionCommand(str);
  }
  /**
   * These four overrides keep the button out of focus handling, so clicking it leaves keyboard
   * focus where it was and no focus rectangle is drawn.
   */
  public boolean isFocusPainted(){
    return false;
  }
  public boolean isManagingFocus(){
    return false;
  }
  public boolean isFocusTraversable(){
    return false;
  }
  public boolean isRequestFocusEnabled(){
    return false;
  }
  private void jbInit() throws Exception {
    setMaximumSize(new Dimension(30, 30));
    setMinimumSize(new Dimension(30, 30));
    setPreferredSize(new Dimension(30, 30));
    setHorizontalTextPosition(SwingConstants.CENTER);
    addMouseListener(new MouseAdapter(){
      public void mouseEntered(MouseEvent e){
        // While selected, the button keeps its lowered border, so hovering neither changes it nor
        // sets mouseEntered.
        if(isSelected()){
          return;
        }
        mouseEntered = true;
        if (!isEnabled())
          return;
        setBorder(raisedBevelBorder);
        setBorderPainted(true);
        setFocusPainted(true);
      }
      public void mouseExited(MouseEvent e){
        mouseEntered = false;
        if(!isSelected()){
          setBorder(bEmpty);
        }
      }
      public void mousePressed(MouseEvent e){
        mousePressed = true;
        if (!isEnabled())
          return;
        // Pressing a selected button shows the raised bevel, since the click will deselect it; an
        // unselected one shows lowered.
        setBorder(isSelected()?bRaised:bLowered);
      }
      public void mouseClicked(MouseEvent e){}
      public void mouseReleased(MouseEvent e){}
    });
    // Starts with no visible border until it is hovered or selected.
    setBorder(bEmpty);
    addActionListener(action);
  }
  
  
  
  /**
   * Binds the keystroke for the whole focused window, so the shortcut works whatever component
   * holds focus; doClick then runs the same toggle and action path as a mouse click. Each call
   * maps the new keystroke to the same "" key and replaces its action, so earlier keystrokes stay
   * bound too.
   */
  public void setKeyStroke(KeyStroke keyStroke) {
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke,"");
    getActionMap().put("",new AbstractAction(){ public void actionPerformed(ActionEvent e) { doClick(); } });
    
  }
  /**
   * Keeps the border in step with a selection set from code; Swing's setSelected fires no
   * ActionEvent, so observers are not told of this change.
   */
  public void setSelected(boolean b){
    super.setSelected(b);
    setBorder(isSelected()?bLowered:bEmpty);
  }
  /**
   * false disables the button and locks it; true only unlocks it and leaves it disabled until
   * setEnabled(true) is called.
   */
  public void setEnableable(boolean value) {
    enableable = value;
    if(!value && isEnabled()){
      super.setEnabled(false);
    }
  }
  /**
   * While the button is locked, the enabled state is left unchanged; the border refresh below
   * still runs using the actual state.
   */
  public void setEnabled(boolean value) {
    if (enableable)
      super.setEnabled(value);
    // With the pointer over the button, an unselected one loses its hover border first; if the
    // button is still enabled, the lowered or raised bevel is then restored according to
    // mousePressed.
    if(mouseEntered){
      if (!isSelected())
        setBorder(bEmpty);
      if (mousePressed){
        if (!isEnabled())
          return;
        setBorder(bLowered);
      }
      else{
        if (!isEnabled())
          return;
        setBorder(raisedBevelBorder);
        setBorderPainted(true);
        setFocusPainted(true);
      }
    }
  }
  //------------------------------------------------------------------------------------------
  public void addObserveListener(ObserveListener listener) {
    // Duplicates, judged by equals, are ignored, so a listener is notified at most once per event.
    if(!observeListeners.contains(listener))
      observeListeners.add(listener);
  }
  //------------------------------------------------------------------------------------------
  public void removeObserveListener(ObserveListener listener) {
    // Removes the first equal listener; removing one that is not registered does nothing.
    observeListeners.remove(listener);
  }
  
  //------------------------------------------------------------------------------------------
  /**
   *  Dispatch event
   */
  protected void fireObserve(ObserveEvent e) {
    //notifico gli observeListener
    for(int i=0; i<observeListeners.size(); i++){
      ((ObserveListener)observeListeners.get(i)).update(e);
    }
  }
}
