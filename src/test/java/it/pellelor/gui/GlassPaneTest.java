/*
 * Exercises three Swing helpers in real windows: a HelpFrame inside a DesktopApplet loading an
 * HTML page from a temporary file, a GlassPane that holds back keyboard and mouse input while its
 * wait flag is set, and a MultiLineToolTip whose height grows with its lines. The glass pane test
 * sends real input through java.awt.Robot, so it needs a display, and the frame must be showing
 * before any key or click is sent.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.pellelor.desktop.DesktopApplet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** J28: help frame, glass pane, multi-line tooltip. */
public class GlassPaneTest {

  /**
   * Depth-first search that returns the first component of the given class, testing each child
   * before descending into it, or null when none matches.
   */
  static Component find(Container c, Class cl) {
    for (Component child : c.getComponents()) {
      if (cl.isInstance(child))
        return child;
      Component found = child instanceof Container ? find((Container) child, cl) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  @Test
  public void helpFrameShowsPage() throws Exception {
    File page = File.createTempFile("help", ".html");
    page.deleteOnExit();
    FileWriter w = new FileWriter(page);
    w.write("<html><body>Guida in linea</body></html>");
    w.close();
    // One-element array so the lambda run on the event dispatch thread can hand the frame back to
    // the test thread.
    final HelpFrame[] help = new HelpFrame[1];
    final JFrame f = new JFrame();
    SwingUtilities.invokeAndWait(() -> {
      DesktopApplet desktop = new DesktopApplet();
      f.setContentPane(desktop);
      help[0] = new HelpFrame();
      desktop.add(help[0]);
      help[0].pack();
      help[0].setVisible(true);
      f.setSize(500, 500);
      f.setVisible(true);
    });
    // The page is loaded in a second event-thread call, after the frames are shown.
    SwingUtilities.invokeAndWait(() -> {
      try { help[0].setHelpText(page.toURI().toURL()); } catch (Exception e) { throw new RuntimeException(e); }
    });
    JEditorPane text = (JEditorPane) find(help[0].getContentPane(), JEditorPane.class);
    // The page may load in the background, so the text is polled up to 50 times at 100 ms, about
    // five seconds, before the final check.
    for (int i = 0; i < 50 && !text.getDocument().getText(0, text.getDocument().getLength()).contains("Guida"); i++)
      Thread.sleep(100);
    assertTrue(text.getDocument().getText(0, text.getDocument().getLength()).contains("Guida in linea"));
    f.dispose();
  }

  @Test
  public void glassPaneSwallowsKeysAndClicksWhileWaiting() throws Exception {
    final JFrame f = new JFrame();
    final JTextField field = new JTextField(10);
    final JButton button = new JButton("OK");
    final AtomicInteger clicks = new AtomicInteger();
    final GlassPane glass = new GlassPane();
    SwingUtilities.invokeAndWait(() -> {
      JPanel p = new JPanel();
      p.add(field);
      p.add(button);
      button.addActionListener(e -> clicks.incrementAndGet());
      f.setContentPane(p);
      f.setGlassPane(glass);
      f.setSize(300, 100);
      f.setVisible(true);
    });
    Robot robot = new Robot();
    robot.setAutoDelay(50);
    // Waits until the frame is on screen, since click needs getLocationOnScreen of a showing
    // component.
    robot.waitForIdle();
    // The field gets focus first, so the later key presses would reach it if the glass pane let
    // them through.
    click(robot, field);
    glass.setWait(true);
    robot.waitForIdle();
    robot.keyPress(KeyEvent.VK_A);
    robot.keyRelease(KeyEvent.VK_A);
    click(robot, button);
    // While the pane waits, the typed "a" and the button click were both held back.
    assertEquals("", field.getText());
    assertEquals(0, clicks.get());
    glass.setWait(false);
    robot.waitForIdle();
    robot.keyPress(KeyEvent.VK_B);
    robot.keyRelease(KeyEvent.VK_B);
    click(robot, button);
    // With the wait ended, the field takes the lowercase "b" and the click counts once.
    assertEquals("b", field.getText());
    assertEquals(1, clicks.get());
    f.dispose();
  }

  /**
   * Clicks the centre of a showing component with the left button, then waits for the events to be
   * handled.
   */
  static void click(Robot robot, Component c) {
    Point p = c.getLocationOnScreen();
    robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
  }

  @Test
  public void twoLineToolTipIsTwoLinesHigh() {
    JToolTip one = new MultiLineToolTip(), two = new MultiLineToolTip();
    one.setTipText("uno");
    two.setTipText("uno\ndue");
    int line = one.getFontMetrics(one.getFont()).getHeight();
    // The two-line tip must be exactly one font line taller than the one-line tip: with a 15-pixel
    // line, a 20-pixel tip becomes 35.
    assertEquals(one.getPreferredSize().height + line, two.getPreferredSize().height);
  }
}
