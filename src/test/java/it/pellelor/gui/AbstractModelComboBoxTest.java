package it.pellelor.gui;

import static org.junit.Assert.assertEquals;

import it.pellelor.gui.models.ApplicationStatus;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;

public class AbstractModelComboBoxTest {
  static LookAndFeel previous;
  AbstractModelComboBox combo;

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
    Edt.run(() -> AbstractModelTextFieldTest.type((JTextField) combo.getEditor().getEditorComponent(), "pl"));
    assertEquals("pluto", combo.getSelectedItem().toString());
    assertEquals("pluto", test.getString(Test.FIELD));
    Edt.run(() -> test.setString(Test.FIELD, "pippo"));
    assertEquals("pippo", combo.getSelectedItem().toString());
  }
}
