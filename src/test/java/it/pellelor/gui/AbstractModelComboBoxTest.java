/*
 * Checks the auto-completing combo boxes under a fixed look and feel. The class hooks switch to
 * Windows Classic before all tests and restore the earlier look and feel afterwards. The first
 * test types a prefix into an AbstractModelComboBox bound to a Test FIELD, then checks the
 * completed item, the value written to the model, and that a model write reselects an item. The
 * second switches to Metal and drives a plain AutoCompleteComboBox through painting, focus, typing
 * and a background change, collecting any uncaught exception.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;

import it.pellelor.gui.models.ApplicationStatus;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;

public class AbstractModelComboBoxTest {
  static LookAndFeel previous;
  AbstractModelComboBox combo;
  AutoCompleteComboBox plain;

  /**
   * Needs the Windows Classic look and feel class at run time; if it is absent, setLookAndFeel
   * throws and every test in the class fails.
   */
  @BeforeClass
  public static void windowsClassic() throws Exception {
    previous = UIManager.getLookAndFeel();
    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
  }

  @AfterClass
  public static void restore() throws Exception {
    UIManager.setLookAndFeel(previous);
  }

  @org.junit.Test
  public void typingCompletesTheItemAndFillsTheField() throws Exception {
    Test test = new Test();
    ApplicationStatus status = new ApplicationStatus();
    Edt.run(() -> combo = new AbstractModelComboBox());
    Edt.run(() -> {
      combo.setAbstractModel(test);
      combo.setAbstractModelIndexField(Test.FIELD);
      combo.setApplicationStatus(status);
      combo.setFreeModeInUpdate(true);
      combo.setModel(new DefaultComboBoxModel(new Object[] {new Test("pippo"), new Test("pluto")}));
      status.setStatus(ApplicationStatus.INSERT);
    });
    // Typing "pl" completes to "pluto" and not "pippo", because "pippo" differs at the second
    // character.
    Edt.run(() -> AbstractModelTextFieldTest.type((JTextField) combo.getEditor().getEditorComponent(), "pl"));
    assertEquals("pluto", combo.getSelectedItem().toString());
    assertEquals("pluto", test.getString(Test.FIELD));
    // The model write alone has to move the combo's selection back to "pippo".
    Edt.run(() -> test.setString(Test.FIELD, "pippo"));
    assertEquals("pippo", combo.getSelectedItem().toString());
  }

  @org.junit.Test
  public void completesUnderAnotherLookAndFeel() throws Exception {
    List<Throwable> thrown = new ArrayList<Throwable>();
    // An exception that reaches the default handler, such as one thrown on the event thread, is
    // stored in thrown, so the "[]" check fails if painting, focus or completion throws.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
    try {
      Edt.run(() -> {
        plain = new AutoCompleteComboBox(new DefaultComboBoxModel(new Object[] {"pippo", "pluto"}));
        plain.setSize(100, 20);
        plain.paint(new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB).getGraphics());
        // focusGained is called directly with a null event, so the combo must not read the event.
        plain.focusGained(null);
        AbstractModelTextFieldTest.type((JTextField) plain.getEditor().getEditorComponent(), "pl");
        plain.setBackgroundColor(Color.white);
      });
      assertEquals("pluto", plain.getSelectedItem());
      assertEquals("[]", thrown.toString());
    } finally {
      // The finally block clears the handler and switches back to Windows Classic, so the Metal
      // switch does not leak into the next test.
      Thread.setDefaultUncaughtExceptionHandler(null);
      windowsClassic();
    }
  }
}
