/*
 * Extends a Swing check box with a ThreeStateButtonModel whose Boolean state may also be null, and
 * clicks advance that state through the model's setNextState. Read-only mode disables the box, but
 * during paint getModel hands the look and feel an enabled copy of the real model so the box is
 * not drawn greyed out. paint also swaps the UIManager colour for the box interior: the configured
 * background for a true or false state, the system control colour for a null state. It puts the
 * previous colour back afterwards.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ThreeStateButtonModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

public class ThreeStateCheckBox extends JCheckBox
{
  Color backgroundColor = Color.white;
  boolean readOnly = false;
  protected boolean painting = false;
  private ButtonModel falseButtonModel = new DefaultButtonModel();
  /**
   * UIManager key for the interior colour; the static block switches to an older key when the VM
   * version starts with 1.3.
   */
  static String internalColorProperty = "CheckBox.interiorBackground";
  static
  {
    if (System.getProperty("java.vm.version").startsWith("1.3"))
    {
      internalColorProperty = "CheckBox.highlight";
    }
  }

  public ThreeStateCheckBox()
  {
    this(null,null,false);
  }

  public ThreeStateCheckBox(Action a)
  {
    this();
    setAction(a);
  }

  public ThreeStateCheckBox(Icon icon,boolean selected)
  {
    this(null,icon,selected);
  }

  public ThreeStateCheckBox(Icon icon)
  {
    this(null,icon,false);
  }

  public ThreeStateCheckBox(String text,boolean selected)
  {
    this(text,null,selected);
  }

  public ThreeStateCheckBox(String text,Icon icon)
  {
    this(text,icon,false);
  }

  public ThreeStateCheckBox(String text)
  {
    this(text,null,false);
  }

  public ThreeStateCheckBox(String text,Icon icon,boolean selected)
  {
    super(text,icon,selected);
    setModel(new ThreeStateButtonModel(new Boolean(selected)));
    // The listener is registered on the real model and reaches it through superGetModel, so the
    // paint-time copy is never cast to ThreeStateButtonModel.
    getModel().addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (isEnabled() && !isReadOnly())
        {
          ((ThreeStateButtonModel)superGetModel()).setNextState();
          repaint();
        }
      }
    }
    );
  }

  public void setBackgroundColor(Color c)
  {
    backgroundColor = c;
    repaint();
  }

  public Color getBackgroundColor()
  {
    return backgroundColor;
  }

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
    // Disabling blocks clicks through the listener's check, while getModel hides the disabled look
    // during painting.
    setEnabled(!readOnly);
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public void setThreeStateEnabled(boolean enabled)
  {
    if (!(super.getModel() instanceof ThreeStateButtonModel))
    {
      throw new RuntimeException(getModel().getClass().getName());
    }
    ((ThreeStateButtonModel)super.getModel()).setThreeStateEnabled(enabled);
  }

  public boolean isThreeStateEnabled()
  {
    return ((ThreeStateButtonModel)super.getModel()).isThreeStateEnabled();
  }

  public void setState(Boolean newState)
  {
    ((ThreeStateButtonModel)super.getModel()).setState(newState);
  }

  public Boolean getState()
  {
    return ((ThreeStateButtonModel)super.getModel()).getState();
  }

  public void setSelected(boolean selected)
  {
    // Keeps the three-state value in step with the plain selection, so a null state becomes true
    // or false here.
    super.setSelected(selected);
    ((ThreeStateButtonModel)super.getModel()).setState(new Boolean(selected));
  }

  public ButtonModel superGetModel()
  {
    return super.getModel();
  }

  public ButtonModel getModel()
  {
    // The copy is refreshed from the real model on each call, so it matches selection, press, arm,
    // rollover and mnemonic at paint time.
    if (painting && readOnly)
    {
      ButtonModel trueButtonModel = super.getModel();
      falseButtonModel.setEnabled(true);
      falseButtonModel.setSelected(trueButtonModel.isSelected());
      falseButtonModel.setPressed(trueButtonModel.isPressed());
      falseButtonModel.setArmed(trueButtonModel.isArmed());
      falseButtonModel.setRollover(trueButtonModel.isRollover());
      falseButtonModel.setMnemonic(trueButtonModel.getMnemonic());
      return falseButtonModel;
    }
    else
    {
      return superGetModel();
    }
  }

  public void paint(Graphics g)
  {
    painting = true;
    Color previousHighlightColor = UIManager.getColor(internalColorProperty);
    if (superGetModel() instanceof ThreeStateButtonModel)
    {
      UIManager.put(internalColorProperty,((ThreeStateButtonModel)superGetModel()).getState() != null ? backgroundColor : SystemColor.control);
    }
    else
    {
      UIManager.put(internalColorProperty,backgroundColor);
    }
    super.paint(g);
    // UIManager defaults are global, so the previous colour is restored to leave other check boxes
    // unaffected.
    UIManager.put(internalColorProperty,previousHighlightColor);
    painting = false;
  }

}
