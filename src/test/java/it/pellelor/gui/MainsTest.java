/*
 * Runs the main methods of some GUI classes on the event dispatch thread. It then finds the frames
 * they opened by searching each visible JFrame for a component of the expected class. The HTML
 * pane test points user.home at a temporary directory, so the main reads and writes
 * Desktop/textpane.html there. It restores user.home and the previous look and feel afterwards,
 * even when an assertion fails.
 */
package it.pellelor.gui;

import static org.junit.Assert.*;

import it.pellelor.gui.calendar.SecondsChooser;
import it.pellelor.gui.calendar.YearChooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class MainsTest {

  /**
   * Adds every descendant of the given class to found, recursing through all nested containers,
   * and returns that same list.
   */
  static List<Component> find(Container c, Class type, List<Component> found) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child))
        found.add(child);
      if (child instanceof Container)
        find((Container) child, type, found);
    }
    return found;
  }

  /**
   * Returns the first visible JFrame whose content pane holds a component of the type, or null
   * when there is none.
   */
  static JFrame frameWith(Class type) {
    for (Frame f : Frame.getFrames())
      if (f.isVisible() && f instanceof JFrame && !find(((JFrame) f).getContentPane(), type, new ArrayList<Component>()).isEmpty())
        return (JFrame) f;
    return null;
  }

  @org.junit.Test
  public void smallMainsRun() throws Exception {
    // Edt.run also waits for work the mains queue with invokeLater, so their frames exist when it
    // returns.
    Edt.run(() -> {
      YearChooser.main(new String[0]);
      SecondsChooser.main(new String[0]);
    });
    for (Class type : new Class[] {YearChooser.class, SecondsChooser.class}) {
      JFrame frame = frameWith(type);
      assertNotNull(type.getName(), frame);
      Edt.run(() -> frame.dispose());
    }
  }

  @org.junit.Test
  public void htmlPaneMainReadsAndWritesTheDesktopFile() throws Exception {
    LookAndFeel previous = UIManager.getLookAndFeel();
    String home = System.getProperty("user.home");
    File dir = Files.createTempDirectory("home").toFile();
    File file = new File(dir, "Desktop/textpane.html");
    // The Desktop folder is created under the temporary home before the page is written.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), "<html><body><p>ciao</p></body></html>".getBytes());
    System.setProperty("user.home", dir.getPath());
    try {
      Edt.run(() -> {
        try {
          AbstractModelSimpleHtmlTextPane.main(new String[0]);
        }
        catch (Exception ex) {
          throw new RuntimeException(ex);
        }
      });
      JFrame frame = frameWith(AbstractModelSimpleHtmlTextPane.class);
      AbstractModelSimpleHtmlTextPane pane = (AbstractModelSimpleHtmlTextPane)
          find(frame.getContentPane(), AbstractModelSimpleHtmlTextPane.class, new ArrayList<Component>()).get(0);
      assertTrue(pane.textPane.getText().contains("ciao"));
      // The file is deleted first, so its reappearance proves that the HTML button wrote it back.
      file.delete();
      // Clicks, on the event thread, every button labelled "HTML" in the pane's frame.
      for (Component b : find(frame.getContentPane(), JButton.class, new ArrayList<Component>()))
        if ("HTML".equals(((JButton) b).getText()))
          Edt.run(() -> ((JButton) b).doClick());
      assertTrue(new String(Files.readAllBytes(file.toPath())).contains("ciao"));
      Edt.run(() -> frame.dispose());
    }
    finally {
      System.setProperty("user.home", home);
      UIManager.setLookAndFeel(previous);
    }
  }
}
