/*
 * Starts the test window: main schedules work on the Swing event thread, which sets the look and
 * feel and then builds, centers and shows a Frame1.
 */
package it.pellelor.gui;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Avvio della finestra di prova Frame1.
 */
public class Application1 {

  public Application1() {
    Frame1 frame = new Frame1();
    frame.validate();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        try {
          // If this look and feel cannot be loaded, the exception is only printed and the window
          // still opens with the current one.
          UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
        }
        catch (Exception exception) {
          exception.printStackTrace();
        }
        new Application1();
      }
    });
  }
}
