/*
 * Exercises AbstractModelColorChooser by posting a synthetic mouse click on it and polling the
 * open windows for the dialog it shows. Both tests bind the chooser to a Test model's NUMBER field
 * and set the ApplicationStatus to INSERT before clicking. One test checks that a dialog still
 * appears when the chooser sits in a JDialog with no owner. The other picks red in that dialog and
 * presses OK, then checks that the model stores the colour's RGB int and that a later write to the
 * model recolours the chooser's background.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import it.pellelor.gui.models.ApplicationStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class AbstractModelColorChooserTest {
  JFrame frame;
  AbstractModelColorChooser chooser;

  /**
   * Depth-first search that returns the first component of the given type, or null when nothing
   * matches. When text is non-null the match must also carry that label, and it is cast to
   * AbstractButton to read it.
   */
  static Component find(Container c, Class type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
        return child;
      Component found = child instanceof Container ? find((Container) child, type, text) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  JDialog click() throws Exception {
    // Posting the click lets this thread go on to poll while the event thread handles it and opens
    // the dialog.
    SwingUtilities.invokeLater(() -> chooser.dispatchEvent(new MouseEvent(chooser, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
    JDialog dialog = null;
    // Polls every 50 ms for at most 100 rounds, about five seconds, and returns null if no JDialog
    // is showing by then; within a round the last showing JDialog wins.
    for (int i = 0; i < 100 && dialog == null; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          dialog = (JDialog) w;
    }
    return dialog;
  }

  @org.junit.Test
  public void opensInADialogWithoutFrame() throws Exception {
    ApplicationStatus status = new ApplicationStatus();
    Edt.run(() -> {
      chooser = new AbstractModelColorChooser();
      // A JDialog with a null owner gives the chooser a window ancestor that is not a JFrame.
      new JDialog((Window) null).getContentPane().add(chooser);
      chooser.setAbstractModel(new Test());
      chooser.setAbstractModelIndexField(Test.NUMBER);
      chooser.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.INSERT);
    });
    JDialog shown = click();
    assertNotNull(shown);
    Edt.run(() -> shown.dispose());
  }

  @org.junit.Test
  public void pickingRedStoresItsRgb() throws Exception {
    Test test = new Test();
    ApplicationStatus status = new ApplicationStatus();
    Edt.run(() -> {
      frame = new JFrame();
      chooser = new AbstractModelColorChooser();
      frame.getContentPane().add(chooser);
      chooser.setAbstractModel(test);
      chooser.setAbstractModelIndexField(Test.NUMBER);
      chooser.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.INSERT);
    });
    JDialog shown = click();
    Edt.run(() -> {
      ((JColorChooser) find(shown, JColorChooser.class, null)).setColor(Color.red);
      ((AbstractButton) find(shown, AbstractButton.class, UIManager.getString("ColorChooser.okText"))).doClick(0);
    });
    // Color.red is ARGB 0xFFFF0000, which read as a signed int is -65536.
    assertEquals(Integer.valueOf(-65536), test.getInt(Test.NUMBER));
    assertEquals(Color.red, chooser.getBackground());
    Edt.run(() -> {
      // The new colour is written straight into the model, bypassing the dialog, so the check
      // after it shows that the chooser listens to the model.
      test.setInt(Test.NUMBER, Integer.valueOf(Color.blue.getRGB()));
      frame.dispose();
    });
    assertEquals(Color.blue, chooser.getBackground());
  }
}
