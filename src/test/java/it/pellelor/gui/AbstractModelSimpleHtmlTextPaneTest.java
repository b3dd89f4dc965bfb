/*
 * Checks an HTML editor bound to the request's APPLICATION field, where each edit is written back
 * to the model as HTML. Setup builds the pane, binds model and status, and places it in a
 * DesktopAppletFrame on a DesktopApplet inside a JFrame. The image chooser then opens as a modal
 * frame on that same desktop. Helpers locate text and the first image by scanning the document's
 * plain text and character elements. The tests exercise bold, colour, justify, image load and
 * magnify, and the switch between HTML and plain text.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pellelor.desktop.DesktopApplet;
import it.pellelor.desktop.DesktopAppletFrame;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModelRequest;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J18: HTML editor bound to the model, with base64 images. */
public class AbstractModelSimpleHtmlTextPaneTest {
  AbstractModelRequest request = new AbstractModelRequest();
  ApplicationStatus status = new ApplicationStatus();
  AbstractModelSimpleHtmlTextPane pane;
  JFrame frame;
  DesktopAppletFrame owner;

  @Before
  public void show() throws Exception {
    Edt.run(() -> {
      pane = new AbstractModelSimpleHtmlTextPane();
      pane.setApplicationStatus(status);
      pane.setAbstractModel(request);
      pane.setAbstractModelIndexField(AbstractModelRequest.APPLICATION);
      request.setApplication("<html><body><p>uno due</p><p>tre</p></body></html>");
      status.setStatus(ApplicationStatus.UPDATE);
      frame = new JFrame();
      DesktopApplet desktop = new DesktopApplet();
      frame.setContentPane(desktop);
      owner = new DesktopAppletFrame();
      owner.getContentPane().add(pane);
      desktop.add(owner);
      owner.setBounds(0, 0, 700, 400);
      owner.setVisible(true);
      frame.setSize(750, 450);
      frame.setVisible(true);
      // setSelected can throw PropertyVetoException; the test goes on with whatever selection
      // results.
      try { owner.setSelected(true); } catch (Exception e) {}
    });
  }

  @After
  public void dispose() {
    frame.dispose();
  }

  int offsetOf(String s) {
    Document doc = pane.textPane.getDocument();
    try {
      // Searches the document's plain text, not the HTML source, so tags don't shift offsets;
      // returns -1 if absent.
      return doc.getText(0, doc.getLength()).indexOf(s);
    }
    catch (BadLocationException e) { throw new RuntimeException(e); }
  }

  void select(String s) {
    int i = offsetOf(s);
    // The caller must pass text that is present, since a -1 offset would give an invalid
    // selection.
    pane.textPane.select(i, i + s.length());
  }

  int imageOffset() {
    StyledDocument doc = (StyledDocument) pane.textPane.getDocument();
    // Visits each character offset and returns the first one whose element is tagged IMG, or -1
    // when there is no image.
    for (int i = 0; i < doc.getLength(); i++)
      if (HTML.Tag.IMG.equals(doc.getCharacterElement(i).getAttributes().getAttribute(StyleConstants.NameAttribute)))
        return i;
    return -1;
  }

  /** Where the image is drawn, as wide and high as drawn. */
  Rectangle imageBounds() throws Exception {
    int i = imageOffset();
    Rectangle r = pane.textPane.modelToView(i);
    // The height comes from the caret rectangle, while the width is measured as the gap to the
    // next position's x. With no image the offset is -1 and modelToView rejects it.
    r.width = pane.textPane.modelToView(i + 1).x - r.x;
    return r;
  }

  @Test
  public void formatsTextLoadsAndResizesImagesAndSwitchesToText() throws Exception {
    Edt.run(() -> {
      select("due");
      pane.boldButton.doClick();
      pane.colorComboBox.setSelectedIndex(3); // Rosso
    });
    // The full HTML is passed as the failure message so a mismatch shows what was stored.
    assertTrue(request.getApplication(), request.getApplication().contains("color=\"#ff0000\"><b>due</b></font>"));

    // A 20x10 solid red PNG written to a temporary file, to be loaded as an image.
    BufferedImage red = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
    Graphics g = red.getGraphics();
    g.setColor(Color.red);
    g.fillRect(0, 0, 20, 10);
    File file = File.createTempFile("red", ".png");
    file.deleteOnExit();
    ImageIO.write(red, "png", file);
    // in a desktop frame the chooser opens in a modal frame over it
    Edt.run(() -> {
      pane.textPane.setCaretPosition(offsetOf("tre"));
      pane.loadImageButton.doClick();
    });
    // The chooser sits in its own DesktopAppletFrame on the owner's desktop, and while it is open
    // the owner frame is no longer selected.
    final DesktopAppletFrame chooserFrame = (DesktopAppletFrame) SwingUtilities.getAncestorOfClass(DesktopAppletFrame.class, pane.chooser);
    assertEquals(owner.getDesktopApplet(), chooserFrame.getDesktopApplet());
    assertFalse(owner.isSelected());
    Edt.run(() -> {
      try { owner.setSelected(true); } catch (Exception e) {} // vetoed while the chooser is open
      pane.chooser.setSelectedFile(file);
      pane.chooser.approveSelection();
    });
    // Approving removes the chooser frame from the desktop and hands selection back to the owner.
    assertEquals(null, chooserFrame.getDesktopApplet());
    assertTrue(owner.isSelected());
    assertTrue(request.getApplication().contains("<img width=\"20\" height=\"10\" src=\"data:image/png;base64,"));
    Rectangle r = imageBounds();
    // The image is drawn at its natural 20x10 size.
    assertEquals(new Rectangle(r.x, r.y, 20, 10), r);
    BufferedImage shot = new BufferedImage(pane.textPane.getWidth(), pane.textPane.getHeight(), BufferedImage.TYPE_INT_RGB);
    pane.textPane.paint(shot.getGraphics());
    // The sampled point (10, 5) inside the image rectangle must be red once painted.
    assertEquals(Color.red.getRGB(), shot.getRGB(r.x + 10, r.y + 5));

    Edt.run(() -> {
      // The caret is placed just after the image so the magnify button acts on it.
      pane.textPane.setCaretPosition(imageOffset() + 1);
      pane.magnifyButton.doClick();
    });
    // Magnifying takes the stored size from 20x10 to 22x11, and the drawn size follows.
    assertTrue(request.getApplication().contains("<img width=\"22\" height=\"11\""));
    r = imageBounds();
    assertEquals(22, r.width);
    assertEquals(11, r.height);

    Edt.run(() -> pane.textRadioButton.doClick());
    assertEquals("text/plain", pane.textPane.getContentType());
    // In plain text mode only the text is kept, with paragraphs separated by line breaks.
    assertEquals("\nuno due\n \ntre", request.getApplication());
    Edt.run(() -> pane.htmlRadioButton.doClick());
    assertTrue(request.getApplication(), request.getApplication().startsWith("<html>") && request.getApplication().contains("uno due"));
  }

  /** Issue 8 item 1: after Justify the caret can enter the paragraph and the buttons still work. */
  @Test
  public void justifiedParagraphKeepsTheButtonsWorking() throws Exception {
    Edt.run(() -> {
      // The caret goes inside the "tre" paragraph, and after Justify it is moved within the same
      // paragraph again.
      pane.textPane.setCaretPosition(offsetOf("tre") + 1);
      pane.justifyAlignmentButton.doClick();
      pane.textPane.setCaretPosition(offsetOf("tre") + 2);
      select("tre");
      pane.boldButton.doClick();
    });
    assertTrue(request.getApplication(), request.getApplication().contains("align=\"justify\""));
    assertTrue(request.getApplication(), request.getApplication().contains("<b>tre</b>"));
  }

  /** Issue 22: a font out of the list leaves the buttons working; plain text replaces text in bold. */
  @Test
  public void unknownFontsAndPlainTextKeepTheEditorWorking() throws Exception {
    Edt.run(() -> {
      request.setApplication("<html><body><p><font face=\"Comic\">uno</font> due</p></body></html>");
      // The caret is anchored after "due"; moving it back to "uno" selects across the Comic-faced
      // text.
      pane.textPane.setCaretPosition(offsetOf("due") + 3);
    });
    try {
      // Any exception from the caret move is swallowed; the test only needs bold to work
      // afterwards.
      Edt.run(() -> pane.textPane.moveCaretPosition(offsetOf("uno"))); // Comic: l'intestazione non lo conosce
    }
    catch (Exception unknownFont) {}
    Edt.run(() -> pane.boldButton.doClick());
    // Bold covers the whole selection, including the run in the unlisted font.
    assertTrue(request.getApplication(), request.getApplication().contains("<b>uno due</b>"));
    Edt.run(() -> {
      pane.textPane.setCaretPosition(0);
      pane.boldButton.doClick();
      // A value without HTML switches the pane to text/plain.
      request.setApplication("solo testo");
    });
    assertEquals("text/plain", pane.textPane.getContentType());
    assertEquals("solo testo", pane.textPane.getText());
  }
}
