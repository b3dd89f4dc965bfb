/*
 * Provides a Swing editor panel that binds one field of an AbstractModel to a JTextPane, which can
 * switch between styled HTML and plain text. A toolbar of combos and toggle buttons drives
 * apply(), which writes character and paragraph attributes into the HTMLDocument. The caret
 * listener calls syncHeader() to copy the attributes at the caret back into that toolbar, and the
 * synchronizing flag stops the two from feeding each other. Images come from the clipboard or a
 * file chooser and are embedded as base64 PNG data URIs that ResizeImageAction can rescale.
 * Document edits flow to the model through viewToModel(), model events flow back through
 * syncModelToView(), and an ApplicationStatus decides when the pane is editable.
 */
package it.pellelor.gui;

import it.pellelor.desktop.DesktopAppletFrame;
import it.pellelor.gui.editors.CustomHTMLEditorKit;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.resources.Intl;
import it.pellelor.models.AbstractModel;
import it.pellelor.models.AbstractModelRequest;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;
import it.pellelor.util.BASE64Encoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.apache.log4j.Logger;

import it.pellelor.util.BASE64Decoder;

/**
 * Acts as the editable component, as an observer of both the bound model and the application
 * status, and as an observable source with its own listener list. Edits travel through the
 * document listener into viewToModel(), while update() and the model setters reach the pane
 * through syncModelToView() and its textPane.setText override.
 */
public class AbstractModelSimpleHtmlTextPane extends JPanel implements AbstractModelEditableComponent, ObserveListener, Observed
{

  static final Logger logger = Logger.getLogger(AbstractModelSimpleHtmlTextPane.class);
  
  /**
   * Each family name is resolved through Font.getFamily rather than typed directly. These resolved
   * strings are what apply() writes into the document by combo index, and what
   * setFontFamilyCombo() compares against when syncHeader() reads a family back.
   */
  static String arialFamily = new Font("Arial", Font.PLAIN, 12).getFamily();
  static String courierFamily = new Font("Courier", Font.PLAIN, 12).getFamily();
  static String tahomaFamily = new Font("Tahoma", Font.PLAIN, 12).getFamily();
  static String timesFamily = new Font("Times", Font.PLAIN, 12).getFamily();
  static String verdanaFamily = new Font("Verdana", Font.PLAIN, 12).getFamily();
  /**
   * The order here must match the labels given to fontComboBox in the constructor. apply() indexes
   * this array with the combo's selected index, and setFontFamilyCombo() uses the position found
   * here as that same index.
   */
  static String[] fontFamilies = new String[] { arialFamily, courierFamily, tahomaFamily, timesFamily, verdanaFamily };

  /**
   * Holds point sizes in the same order as the fontSizeComboBox labels. Only
   * setTextPaneDefaultAttributes() reads this array; apply() takes the size from the label text
   * instead.
   */
  static int[] fontSizes = new int[] { 8, 10, 12, 14, 18, 24, 36 };

  /**
   * The defaults pick the fourth entry of each list: fontFamilies[3] is the Times family,
   * fontSizes[3] is 14 (label "14 - M"), and colors[0] is black. syncHeader() falls back to these
   * same indexes when the caret's attributes do not name a value.
   */
  static final int DEFAULT_FONT_INDEX = 3;
  static final int DEFAULT_FONT_SIZE_INDEX = 3;
  static final int DEFAULT_COLOR_INDEX = 0;

  /**
   * Each string is both the Action.NAME of a ResizeImageAction and its key in the text pane's
   * ActionMap and InputMap. actionPerformed reads the name back to decide between magnify, reduce
   * and reset.
   */
  static final String ACTION_IMAGE_MAGNIFY = "ImageMagnify";
  static final String ACTION_IMAGE_REDUCE = "ImageReduce";
  static final String ACTION_IMAGE_ORIGINAL_SIZE = "ImageOriginalSize";

  static final String ACTION_UNDO = "Undo";
  static final String ACTION_REDO = "Redo";

  // GUI objects

  JPanel panel;
  JRadioButton textRadioButton, htmlRadioButton;
  ButtonGroup contentTypeButtonGroup; 
  InnerButton pasteButton, loadImageButton, undoButton, redoButton, magnifyButton, reduceButton, originalSizeButton;
  JComboBox fontComboBox, fontSizeComboBox, colorComboBox;
  InnerToggleButton boldButton, italicButton, underlineButton;
  InnerToggleButton leftAlignmentButton, centerAlignmentButton, rightAlignmentButton, justifyAlignmentButton;
  ButtonGroup alignmentButtonGroup;
  JCheckBox hyperlinkCheckBox;
  JTextField hyperlinkTextField;
  JTextPane textPane;

  /**
   * One chooser serves every image load. The constructor attaches loadImageActionListener to it,
   * so approve and cancel both arrive there whether the chooser is shown in a native dialog or
   * embedded in a DesktopAppletFrame.
   */
  JFileChooser chooser = new JFileChooser();

  static final Color darkGreen = new Color(0, 128, 0);
  /**
   * colors, colorNames and colorIcons are parallel arrays of ten entries, and index i means the
   * same colour in all three. The colour combo's model holds these Color objects, and syncHeader()
   * selects entries by Color equality.
   */
  static final Color[] colors = new Color[] { Color.BLACK, Color.GRAY, Color.WHITE, Color.RED, Color.MAGENTA, darkGreen, Color.GREEN, Color.YELLOW, Color.BLUE,
      Color.CYAN };
  static final Icon blackIcon = new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/black.png"));
  static final Icon grayIcon = new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/gray.png"));
  static final Icon whiteIcon = new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/white.png"));
  static final Icon redIcon = new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/red.png"));
  static final Icon magentaIcon = new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/magenta.png"));
  static final Icon greenIcon = new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/green.png"));
  static final Icon lightgreenIcon = new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/lightgreen.png"));
  static final Icon yellowIcon = new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/yellow.png"));
  static final Icon blueIcon = new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/blue.png"));
  static final Icon cyanIcon = new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/cyan.png"));

  /**
   * Labels are looked up through Intl when the class loads, so they follow the locale in effect at
   * that moment.
   */
  static final String[] colorNames = new String[] { intl("Nero"), intl("Grigio"), intl("Bianco"), intl("Rosso"), intl("Fucsia"), intl("Verde"), intl("Verde chiaro"),
      intl("Giallo"), intl("Blu"), intl("Azzurro") };
  static final Icon[] colorIcons = new Icon[] { blackIcon, grayIcon, whiteIcon, redIcon, magentaIcon, greenIcon, lightgreenIcon, yellowIcon, blueIcon, cyanIcon };

  /**
   * Renders the colour combo by showing the icon and localized name stored at the item's index. A
   * single shared JLabel is reused for every cell.
   */
  static final ListCellRenderer colorListCellRenderer = new ListCellRenderer()
  {
    JLabel label = new JLabel();

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // Swing renders the combo's closed display with index -1. In that case the loop searches
      // colors for the value, so selecting Color.BLUE renders with index 8. The loop stops at the
      // first match because the condition index < 0 then turns false.
      for (int i = 0; index < 0 && i < colors.length; i++)
        if (colors[i].equals(value))
          index = i;
      label.setIcon(colorIcons[index]);
      label.setOpaque(true);
      label.setBackground(isSelected ? (Color) UIManager.get("ComboBox.selectionBackground") : Color.white);
      label.setForeground(isSelected ? (Color) UIManager.get("ComboBox.selectionForeground") : Color.black);
      label.setText(colorNames[index]);
      return label;
    }
  };

  /**
   * Handles the chooser's approve and cancel commands. On approve, the chosen image replaces the
   * current selection as an inline HTML paragraph. In either case it then closes the hosting
   * DesktopAppletFrame, if there is one.
   */
  ActionListener loadImageActionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent ae)
    {
      // Only an approve command inserts an image. The close step below runs for cancel as well.
      if (ae.getActionCommand().equals(JFileChooser.APPROVE_SELECTION))
      {
        try
        {
          File imgFile = chooser.getSelectedFile();
          logger.trace("SimpleHtmlTextPane: file chosen " + imgFile.getAbsolutePath());
          FileInputStream fis = new FileInputStream(imgFile);
          BufferedImage image = ImageIO.read(fis);
          fis.close();
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // Whatever the source format (JPG, GIF or PNG), the image is re-encoded as PNG, so the
          // data URI below can always declare image/png. Any failure here, including an unreadable
          // file, lands in the catch and only logs.
          ImageIO.write(image, "png", baos);

          BASE64Encoder base64Encoder = new BASE64Encoder();
          String base64String = new String(base64Encoder.encode(baos.toByteArray()).getBytes());

          // The mark and dot are ordered because a selection dragged backwards has its mark after
          // its dot. The selected text is removed first, so the image takes its place; with no
          // selection the length is 0 and nothing is removed.
          int selFrom = Math.min(textPane.getCaret().getMark(), textPane.getCaret().getDot());
          int selTo = Math.max(textPane.getCaret().getMark(), textPane.getCaret().getDot());
          int length = selTo - selFrom;
          textPane.getDocument().remove(selFrom, length);
          HTMLEditorKit editorkit = (HTMLEditorKit) textPane.getEditorKit();
          // The img width and height start at the pixel size of the decoded image.
          // ResizeImageAction later rewrites these attributes and reads the original size back
          // from the data URI. The paragraph's align comes from the alignment toggle currently
          // selected.
          editorkit.insertHTML((HTMLDocument) textPane.getDocument(), selFrom, 
              "<p style=\"vertical-align: middle; margin-bottom: 0.0; margin-top: 0\" align=\"" + getSelectedAlignmentString()
              + "\"><img width='" + image.getWidth() + "' height='" + image.getHeight() + "' style=\"vertical-align: middle\" src=\"data:image/png;base64,"
              + base64String + "\"></p>", 0, 0, null);
        }
        catch (Exception ex)
        {
          logger.debug("SimpleHtmlTextPane: Exception choosing img file", ex);
        }
      }
      {
        // This block runs after every chooser action. It only does something when loadImageAction
        // has placed the chooser inside a modal DesktopAppletFrame; in native-dialog mode the
        // ancestor is null and the dialog closes by itself.
        DesktopAppletFrame chooserModalFrame = (DesktopAppletFrame) SwingUtilities.getAncestorOfClass(DesktopAppletFrame.class, chooser);
        if (chooserModalFrame != null)
        {
          logger.trace("SimpleHtmlTextPane: close file chooser in a modal DesktopAppletFrame");
          chooserModalFrame.getDesktopApplet().removeFrame(chooserModalFrame);
        }
      }
    }
  };

  
  CustomHTMLEditorKit customHTMLEditorKit = new CustomHTMLEditorKit();
  StyledEditorKit styledEditorKit = new StyledEditorKit();
  UndoManager undoManager = new UndoManager();
  Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();

  ActionListener originalPasteAction;

  /**
   * Replaces the text pane's paste-from-clipboard binding and serves the paste button. Images are
   * embedded the same way a loaded image file is, and every other clipboard content is handed to
   * the saved original paste action.
   */
  AbstractAction customPasteAction = new AbstractAction()
  {
    public void actionPerformed(ActionEvent e)
    {
      logger.trace("SimpleHtmlTextPane: customPasteAction invoked");
      // A read-only pane ignores the paste entirely, including the fallback to the original
      // action.
      if (isReadOnly())
        return;
      Transferable clipboardContent = clipBoard.getContents(this);
      // getContents may return null when the clipboard is empty. That case, like any non-image
      // content, falls through to the original paste action.
      if (clipboardContent != null && clipboardContent.isDataFlavorSupported(DataFlavor.imageFlavor))
      {
        try
        {
          logger.trace("SimpleHtmlTextPane: paste image");
          BufferedImage image = (BufferedImage) clipBoard.getData(DataFlavor.imageFlavor);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          ImageIO.write(image, "png", baos);

          BASE64Encoder base64Encoder = new BASE64Encoder();
          String base64String = new String(base64Encoder.encode(baos.toByteArray()).getBytes());

          int selFrom = Math.min(textPane.getCaret().getMark(), textPane.getCaret().getDot());
          int selTo = Math.max(textPane.getCaret().getMark(), textPane.getCaret().getDot());
          int length = selTo - selFrom;
          textPane.getDocument().remove(selFrom, length);
          HTMLEditorKit editorkit = (HTMLEditorKit) textPane.getEditorKit();
          editorkit.insertHTML((HTMLDocument) textPane.getDocument(), selFrom, "<p style=\"vertical-align: middle; margin-bottom: 0.0; margin-top: 0\" align=\""
              + getSelectedAlignmentString() + "\"><img width='" + image.getWidth() + "' height='" + image.getHeight()
              + "' style=\"vertical-align: middle\" src=\"data:image/png;base64," + base64String + "\"></p>", 0, 0, null);
        }
        catch (Exception ex)
        {
          logger.debug("SimpleHtmlTextPane: Exception pasting clipboard", ex);
        }
      }
      else
      {
        logger.trace("SimpleHtmlTextPane: originalPasteAction will be invoked");
        // originalPasteAction is captured in the constructor before the binding is replaced, so it
        // is the text pane's built-in paste and never this action itself.
        originalPasteAction.actionPerformed(e);
      }
    }
  };

  /**
   * Shows the shared chooser. Inside a DesktopAppletFrame it is wrapped in a new modal
   * DesktopAppletFrame; otherwise it opens as a native open dialog. Either way, the result arrives
   * at loadImageActionListener.
   */
  ActionListener loadImageAction = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      logger.trace("SimpleHtmlTextPane: loadImageAction invoked");
      DesktopAppletFrame daf = (DesktopAppletFrame) SwingUtilities.getAncestorOfClass(DesktopAppletFrame.class, AbstractModelSimpleHtmlTextPane.this);
      if (daf != null)
      {
        logger.trace("SimpleHtmlTextPane: file chooser in a modal DesktopAppletFrame");
        // A new wrapper frame is created on each invocation. The listener removes it again through
        // the chooser's ancestor lookup.
        DesktopAppletFrame chooserModalFrame = new DesktopAppletFrame();
        chooserModalFrame.getContentPane().add(chooser);
        daf.getDesktopApplet().addModalFrame(chooserModalFrame, daf);
      }
      else
      {
        logger.trace("SimpleHtmlTextPane: file chooser in a native dialog");
        chooser.showOpenDialog(textPane);
      }
    }
  };

  /**
   * Rescales every embedded image found in the selection, or just before the caret, in steps of a
   * tenth of its original pixel size. The step is always measured on the original pixels, not on
   * the current size.
   */
  class ResizeImageAction extends AbstractAction
  {

    public ResizeImageAction(String actionName)
    {
      super(actionName);
    }

    public void actionPerformed(ActionEvent evt)
    {
      String actionName = (String) getValue(Action.NAME);
      logger.trace("SimpleHtmlTextPane: Image resize invoked (" + actionName + ")");
      
      // Resizing only touches HTML img elements, so it is skipped in plain-text mode and when the
      // pane is read-only.
      if (isReadOnly() || !htmlRadioButton.isSelected())
        return;
      
      try
      {
        int selFrom = Math.min(textPane.getCaret().getMark(), textPane.getCaret().getDot());
        int selTo = Math.max(textPane.getCaret().getMark(), textPane.getCaret().getDot());
        // Without a selection, the character just before the caret is also examined, so an image
        // the caret has just passed is found. At offset 0 there is nothing before the caret, so
        // the range stays at 0.
        selFrom = selFrom == selTo && selFrom > 0 ? selFrom - 1 : selFrom;
        
        for (int i = selFrom; i <= selTo; i++)
        {
          AttributeSet as = ((StyledDocument) textPane.getDocument()).getCharacterElement(i).getAttributes();
          if (HTML.Tag.IMG.equals(as.getAttribute(StyleConstants.NameAttribute)))
          {
            logger.trace("SimpleHtmlTextPane: Image found at " + i);
            String imageString = (String) as.getAttribute(HTML.Attribute.SRC);
            BASE64Decoder decoder = new BASE64Decoder();
            // The original pixel size comes from the data URI itself: everything after the first
            // comma is taken as base64. A src that is not a base64 data URI fails to decode and
            // the exception is logged.
            byte[] imageByte = decoder.decodeBuffer(imageString.substring(imageString.indexOf(',') + 1));
            ByteArrayInputStream bis = new ByteArrayInputStream(imageByte);
            BufferedImage image = ImageIO.read(bis);
            bis.close();
            int originalWidth = image.getWidth();
            int originalHeight = image.getHeight();
            String width = (String) as.getAttribute(HTML.Attribute.WIDTH);
            String height = (String) as.getAttribute(HTML.Attribute.HEIGHT);
            // When the img element has no width or height attribute, the current size is taken to
            // be the original size.
            int prevWidth = width != null ? Integer.parseInt(width) : originalWidth;
            int prevHeight = height != null ? Integer.parseInt(height) : originalHeight;
            
            boolean magnify = ACTION_IMAGE_MAGNIFY.equals(actionName);
            boolean reduce = ACTION_IMAGE_REDUCE.equals(actionName);
            boolean originalSize = ACTION_IMAGE_ORIGINAL_SIZE.equals(actionName);
            
            // For a 200x100 original that is currently 240x120, a magnify step is 20x10 and gives
            // 260x130. Reduce gives 220x110, and original-size gives 200x100. Integer division
            // makes the step 0 for images narrower than 10 pixels, so magnify and reduce leave
            // those unchanged.
            int tenPercentWidth = originalWidth / 10;
            int tenPercentHeight = originalHeight / 10;
            
            int deltaWidth =  magnify ? tenPercentWidth : reduce ? -tenPercentWidth : 0;
            int deltaHeight =  magnify ? tenPercentHeight : reduce ? -tenPercentHeight : 0;
            
            int newWidth = (originalSize ? originalWidth : prevWidth) + deltaWidth;
            int newHeight = (originalSize ? originalHeight : prevHeight) + deltaHeight;
            
            logger.trace("SimpleHtmlTextPane: originalWidth=" + originalWidth + ", originalHeight=" + originalHeight);
            logger.trace("SimpleHtmlTextPane: currentWidth=" + prevWidth + ", currentHeight=" + prevHeight);
            logger.trace("SimpleHtmlTextPane: newWidth=" + newWidth + ", newHeight=" + newHeight);

            // A step that would reach zero or below is skipped, so reducing never collapses an
            // image. Writing with replace=false keeps the image's src and other attributes.
            if (newWidth > 0 && newHeight > 0)
            {
              MutableAttributeSet cas = new SimpleAttributeSet();
              cas.addAttribute(HTML.Attribute.WIDTH, "" + newWidth);
              cas.addAttribute(HTML.Attribute.HEIGHT, "" + newHeight);
              ((StyledDocument) textPane.getDocument()).setCharacterAttributes(i, 1, cas, false);
            }
          }
        }
      }
      catch (Exception e)
      {
        logger.debug("Exception resizing image (" + actionName + ")", e);
      }
    }
  };

  ResizeImageAction magnifyAction = new ResizeImageAction(ACTION_IMAGE_MAGNIFY);
  ResizeImageAction reduceAction = new ResizeImageAction(ACTION_IMAGE_REDUCE);
  ResizeImageAction originalSizeAction = new ResizeImageAction(ACTION_IMAGE_ORIGINAL_SIZE);

  /**
   * Performs undo or redo on the shared UndoManager, chosen by its Action.NAME. It is bound both
   * to the buttons and to Ctrl+Z and Ctrl+Y.
   */
  class UndoRedoAction extends AbstractAction
  {

    public UndoRedoAction(String actionName)
    {
      super(actionName);
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
      if (isReadOnly()) return;

      String actionName = (String) getValue(Action.NAME);
      boolean undo = ACTION_UNDO.equals(actionName);
      boolean redo = ACTION_REDO.equals(actionName);
      
      try
      {
        // The canUndo and canRedo checks make the action do nothing when there is no history, for
        // example right after setText or setDocument has discarded all edits.
        if (undo && undoManager.canUndo())
          undoManager.undo();
        else if (redo && undoManager.canRedo())
          undoManager.redo();
      }
      catch (CannotUndoException e)
      {
        logger.error("Exception Undoing/Redoing", e);
      }
    }
  };

  UndoRedoAction undoAction = new UndoRedoAction(ACTION_UNDO);
  UndoRedoAction redoAction = new UndoRedoAction(ACTION_REDO);

  static String intl(String s)
  {
    return Intl.getString(s);
  }

  /**
   * Builds a three-row header: row 0 holds the mode radios plus paste, image and undo buttons; row
   * 1 holds the font, size, colour, style and alignment controls; row 2 holds the hyperlink
   * controls. Below it sits the text pane in a scroll pane. The pane then gets listeners and key
   * bindings, and finally starts in HTML mode, read-only.
   */
  public AbstractModelSimpleHtmlTextPane()
  {
    setLayout(new BorderLayout(0, 0));

    JPanel headerPanel = new JPanel();
    add(headerPanel, BorderLayout.NORTH);
    GridBagLayout gbl_headerPanel = new GridBagLayout();
    gbl_headerPanel.rowWeights = new double[] { 0.0, 1.0, 0.0 };
    gbl_headerPanel.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
    gbl_headerPanel.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    headerPanel.setLayout(gbl_headerPanel);

    contentTypeButtonGroup = new ButtonGroup();
    
   
    panel = new JPanel();
    GridBagConstraints gbc_panel = new GridBagConstraints();
    gbc_panel.weightx = 1.0;
    gbc_panel.gridwidth = 12;
    gbc_panel.insets = new Insets(0, 0, 5, 0);
    gbc_panel.fill = GridBagConstraints.BOTH;
    gbc_panel.gridx = 0;
    gbc_panel.gridy = 0;
    headerPanel.add(panel, gbc_panel);
    GridBagLayout gbl_panel = new GridBagLayout();
    panel.setLayout(gbl_panel);

    htmlRadioButton = new JRadioButton(Intl.getString("HTML"));
    GridBagConstraints gbc_htmlRadioButton = new GridBagConstraints();
    gbc_htmlRadioButton.anchor = GridBagConstraints.WEST;
    gbc_htmlRadioButton.insets = new Insets(2, 0, 2, 0);
    gbc_htmlRadioButton.gridx = 1;
    gbc_htmlRadioButton.gridy = 0;
    panel.add(htmlRadioButton, gbc_htmlRadioButton);
    htmlRadioButton.setFocusable(false);
    // Entering HTML mode restores the alignment group and, when the current kit is not HTML,
    // carries the plain text across as unformatted text. Only the characters are kept.
    htmlRadioButton.addItemListener(new ItemListener() 
        {
          public void itemStateChanged(ItemEvent e)
          {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
              enableDisableComponents();
              
              // textRadioButton's listener empties the group so all alignment toggles can be
              // cleared. It must be refilled here so they become mutually exclusive again.
              if (alignmentButtonGroup.getButtonCount() == 0)
              {
                alignmentButtonGroup.add(leftAlignmentButton);
                alignmentButtonGroup.add(centerAlignmentButton);
                alignmentButtonGroup.add(rightAlignmentButton);
                alignmentButtonGroup.add(justifyAlignmentButton);
              }
              
              // setText() installs the HTML kit before selecting this radio button. In that path
              // the content type is already text/html, so no conversion runs.
              if (!"text/html".equals(textPane.getContentType()))
              {
                String rawText = "";
                try
                {
                  rawText = textPane.getDocument().getText(0, textPane.getDocument().getLength());
                }
                catch (BadLocationException ex)
                {
                  logger.debug("Exception changing the content type to text/html (1)", ex);
                }
                textPane.setEditorKit(customHTMLEditorKit);
                try
                {
                  textPane.getDocument().insertString(0, rawText, null);
                }
                catch (BadLocationException ex)
                {
                  logger.debug("Exception changing the content type to text/html (2)", ex);
                }
              }
            }
          }
        }
        );
    contentTypeButtonGroup.add(htmlRadioButton);

    textRadioButton = new JRadioButton(Intl.getString("Testo"));
    GridBagConstraints gbc_textRadioButton = new GridBagConstraints();
    gbc_textRadioButton.anchor = GridBagConstraints.WEST;
    gbc_textRadioButton.insets = new Insets(2, 0, 2, 5);
    gbc_textRadioButton.gridx = 0;
    gbc_textRadioButton.gridy = 0;
    panel.add(textRadioButton, gbc_textRadioButton);
    textRadioButton.setFocusable(false);
    // Entering plain-text mode clears every formatting control, then swaps in a StyledEditorKit
    // with a fixed Courier 12 font and reloads the plain characters of the former HTML content.
    textRadioButton.addItemListener(new ItemListener() 
        {
          public void itemStateChanged(ItemEvent e)
          {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
              enableDisableComponents();
              boldButton.setSelected(false);
              italicButton.setSelected(false);
              underlineButton.setSelected(false);
              // A ButtonGroup keeps one button selected, so the buttons are removed from it first.
              // After that, setSelected(false) can leave all four alignment toggles off.
              alignmentButtonGroup.remove(leftAlignmentButton);
              alignmentButtonGroup.remove(centerAlignmentButton);
              alignmentButtonGroup.remove(rightAlignmentButton);
              alignmentButtonGroup.remove(justifyAlignmentButton);
              leftAlignmentButton.setSelected(false);
              centerAlignmentButton.setSelected(false);
              rightAlignmentButton.setSelected(false);
              justifyAlignmentButton.setSelected(false);
              hyperlinkCheckBox.setSelected(false);
              // getText on the document returns only the characters, so tags, images and
              // hyperlinks are lost when switching an HTML document to plain text.
              if (!"text/plain".equals(textPane.getContentType()))
              {
                String rawText = "";
                try
                {
                  rawText = textPane.getDocument().getText(0, textPane.getDocument().getLength());
                }
                catch (BadLocationException ex)
                {
                  logger.debug("Exception changing the content type to text/plain", ex);
                }
                textPane.setEditorKit(styledEditorKit);
                textPane.setContentType("text/plain");
                textPane.setFont(new Font("Courier", Font.PLAIN, 12));
                textPane.setText(rawText);
              }
            }
          }
        }
        );
    contentTypeButtonGroup.add(textRadioButton);

    pasteButton = new InnerButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/paste.png")), intl("Incolla"));
    GridBagConstraints gbc_pasteButton = new GridBagConstraints();
    gbc_pasteButton.anchor = GridBagConstraints.WEST;
    gbc_pasteButton.insets = new Insets(2, 30, 2, 5);
    gbc_pasteButton.gridx = 2;
    gbc_pasteButton.gridy = 0;
    panel.add(pasteButton, gbc_pasteButton);
    // The paste button runs the same action as the Ctrl+V binding installed at the end of the
    // constructor.
    pasteButton.addActionListener(customPasteAction);

    loadImageButton = new InnerButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/loadimage.png")),
        intl("Carica Immagine"));
    GridBagConstraints gbc_loadImageButton = new GridBagConstraints();
    gbc_loadImageButton.anchor = GridBagConstraints.WEST;
    gbc_loadImageButton.insets = new Insets(2, 5, 2, 5);
    gbc_loadImageButton.gridx = 3;
    gbc_loadImageButton.gridy = 0;
    panel.add(loadImageButton, gbc_loadImageButton);
    loadImageButton.addActionListener(loadImageAction);

    undoButton = new InnerButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/undo.png")), intl("Annulla"));
    GridBagConstraints gbc_undoButton = new GridBagConstraints();
    gbc_undoButton.anchor = GridBagConstraints.WEST;
    gbc_undoButton.insets = new Insets(2, 30, 2, 5);
    gbc_undoButton.gridx = 4;
    gbc_undoButton.gridy = 0;
    panel.add(undoButton, gbc_undoButton);
    undoButton.addActionListener(undoAction);

    redoButton = new InnerButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/redo.png")), intl("Ripristina"));
    GridBagConstraints gbc_redoButton = new GridBagConstraints();
    gbc_redoButton.anchor = GridBagConstraints.WEST;
    gbc_redoButton.insets = new Insets(2, 5, 2, 5);
    gbc_redoButton.gridx = 5;
    gbc_redoButton.gridy = 0;
    panel.add(redoButton, gbc_redoButton);
    redoButton.addActionListener(redoAction);

    magnifyButton = new InnerButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/magnify.png")),
        intl("Ingrandisce Immagine"));
    GridBagConstraints gbc_magnifyButton = new GridBagConstraints();
    gbc_magnifyButton.anchor = GridBagConstraints.WEST;
    gbc_magnifyButton.insets = new Insets(2, 30, 2, 5);
    gbc_magnifyButton.gridx = 6;
    gbc_magnifyButton.gridy = 0;
    panel.add(magnifyButton, gbc_magnifyButton);
    magnifyButton.addActionListener(magnifyAction);

    reduceButton = new InnerButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/reduce.png")), intl("Riduce Immagine"));
    GridBagConstraints gbc_reduceButton = new GridBagConstraints();
    gbc_reduceButton.anchor = GridBagConstraints.WEST;
    gbc_reduceButton.insets = new Insets(2, 5, 2, 5);
    gbc_reduceButton.gridx = 7;
    gbc_reduceButton.gridy = 0;
    panel.add(reduceButton, gbc_reduceButton);
    reduceButton.addActionListener(reduceAction);

    originalSizeButton = new InnerButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/originalsize.png")),
        intl("Grandezza Originale Immagine"));
    GridBagConstraints gbc_originalSizeButton = new GridBagConstraints();
    gbc_originalSizeButton.anchor = GridBagConstraints.WEST;
    gbc_originalSizeButton.insets = new Insets(2, 5, 2, 5);
    gbc_originalSizeButton.gridx = 8;
    gbc_originalSizeButton.gridy = 0;
    gbc_originalSizeButton.weightx = 1.0;
    panel.add(originalSizeButton, gbc_originalSizeButton);
    originalSizeButton.addActionListener(originalSizeAction);

    // Combos fire a DESELECTED and a SELECTED event for each change. Reacting only to SELECTED
    // runs apply() once per change, and for the alignment toggles it ignores the deselection of
    // the previously chosen one.
    ItemListener attributeSelectedListener = new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        if (e.getStateChange() == ItemEvent.SELECTED) apply();
      }
    };

    fontComboBox = new JComboBox();
    // These labels are displayed only; apply() maps the selected index to fontFamilies, so this
    // order must stay the same as that array.
    fontComboBox.setModel(new DefaultComboBoxModel(new String[] { "Arial", "Courier", "Tahoma", "Times", "Verdana" }));
    fontComboBox.setSelectedIndex(DEFAULT_FONT_INDEX);
    fontComboBox.setEnabled(false);
    fontComboBox.addItemListener(attributeSelectedListener);
    fontComboBox.setFocusable(false);
    GridBagConstraints gbc_fontComboBox = new GridBagConstraints();
    gbc_fontComboBox.gridwidth = 3;
    gbc_fontComboBox.insets = new Insets(0, 5, 5, 5);
    gbc_fontComboBox.anchor = GridBagConstraints.WEST;
    gbc_fontComboBox.gridx = 0;
    gbc_fontComboBox.gridy = 1;
    headerPanel.add(fontComboBox, gbc_fontComboBox);

    fontSizeComboBox = new JComboBox();
    // apply() parses the number before the first space of the selected label, so "14 - M" yields
    // 14. New labels must keep that "number space" form, or parseInt fails.
    fontSizeComboBox.setModel(new DefaultComboBoxModel(new String[] { "8 - XXS", "10 - XS", "12 - S", "14 - M", "18 - L", "24 - XL", "36 - XXL" }));
    fontSizeComboBox.setSelectedIndex(DEFAULT_FONT_SIZE_INDEX);
    fontSizeComboBox.setEnabled(false);
    fontSizeComboBox.addItemListener(attributeSelectedListener);
    fontSizeComboBox.setFocusable(false);
    GridBagConstraints gbc_fontSizeComboBox = new GridBagConstraints();
    gbc_fontSizeComboBox.anchor = GridBagConstraints.WEST;
    gbc_fontSizeComboBox.insets = new Insets(0, 0, 5, 5);
    gbc_fontSizeComboBox.gridx = 3;
    gbc_fontSizeComboBox.gridy = 1;
    headerPanel.add(fontSizeComboBox, gbc_fontSizeComboBox);

    colorComboBox = new JComboBox();
    // The model items are the Color objects themselves, so apply() can cast the selected item
    // straight to Color, and setColorCombo() can select by a new Color with equal RGB.
    colorComboBox.setModel(new DefaultComboBoxModel(colors));
    colorComboBox.setEnabled(false);
    colorComboBox.addItemListener(attributeSelectedListener);
    colorComboBox.setFocusable(false);
    colorComboBox.setRenderer(colorListCellRenderer);
    GridBagConstraints gbc_colorComboBox = new GridBagConstraints();
    gbc_colorComboBox.anchor = GridBagConstraints.WEST;
    gbc_colorComboBox.insets = new Insets(0, 5, 5, 5);
    gbc_colorComboBox.gridx = 4;
    gbc_colorComboBox.gridy = 1;
    headerPanel.add(colorComboBox, gbc_colorComboBox);

    // Bold, italic and underline must apply both when switched on and when switched off, so this
    // listener reacts to every state change.
    ItemListener attributeChangedListener = new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        apply();
      }
    };

    boldButton = new InnerToggleButton("<html><b>" + intl("G"), intl("Grassetto"));
    boldButton.addItemListener(attributeChangedListener);
    GridBagConstraints gbc_boldButton = new GridBagConstraints();
    gbc_boldButton.insets = new Insets(0, 10, 5, 5);
    gbc_boldButton.gridx = 5;
    gbc_boldButton.gridy = 1;
    headerPanel.add(boldButton, gbc_boldButton);

    italicButton = new InnerToggleButton("<html><i>" + intl("C"), intl("Corsivo"));
    italicButton.addItemListener(attributeChangedListener);
    GridBagConstraints gbc_italicButton = new GridBagConstraints();
    gbc_italicButton.insets = new Insets(0, 0, 5, 5);
    gbc_italicButton.gridx = 6;
    gbc_italicButton.gridy = 1;
    headerPanel.add(italicButton, gbc_italicButton);

    underlineButton = new InnerToggleButton("<html><u>" + intl("s"), intl("Sottolineato"));
    underlineButton.addItemListener(attributeChangedListener);
    GridBagConstraints gbc_underlineButton = new GridBagConstraints();
    gbc_underlineButton.insets = new Insets(0, 0, 5, 5);
    gbc_underlineButton.gridx = 7;
    gbc_underlineButton.gridy = 1;
    headerPanel.add(underlineButton, gbc_underlineButton);

    leftAlignmentButton = new InnerToggleButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/left.png")), intl("Allineamento a Sinistra"));
    leftAlignmentButton.addItemListener(attributeSelectedListener);
    GridBagConstraints gbc_leftAlignmentButton = new GridBagConstraints();
    gbc_leftAlignmentButton.insets = new Insets(0, 10, 5, 5);
    gbc_leftAlignmentButton.gridx = 8;
    gbc_leftAlignmentButton.gridy = 1;
    headerPanel.add(leftAlignmentButton, gbc_leftAlignmentButton);

    centerAlignmentButton = new InnerToggleButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/center.png")), intl("Allineamento Centrato"));
    centerAlignmentButton.addItemListener(attributeSelectedListener);
    GridBagConstraints gbc_centerAlignmentButton = new GridBagConstraints();
    gbc_centerAlignmentButton.insets = new Insets(0, 0, 5, 5);
    gbc_centerAlignmentButton.gridx = 9;
    gbc_centerAlignmentButton.gridy = 1;
    headerPanel.add(centerAlignmentButton, gbc_centerAlignmentButton);

    rightAlignmentButton = new InnerToggleButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/right.png")), intl("Allineamento a Destra"));
    rightAlignmentButton.addItemListener(attributeSelectedListener);
    GridBagConstraints gbc_rightAlignmentButton = new GridBagConstraints();
    gbc_rightAlignmentButton.insets = new Insets(0, 0, 5, 5);
    gbc_rightAlignmentButton.gridx = 10;
    gbc_rightAlignmentButton.gridy = 1;
    headerPanel.add(rightAlignmentButton, gbc_rightAlignmentButton);
    
    justifyAlignmentButton = new InnerToggleButton(new ImageIcon(AbstractModelSimpleHtmlTextPane.class.getResource("resources/images/justify.png")), intl("Allineamento Giustificato"));
    justifyAlignmentButton.addItemListener(attributeSelectedListener);
    GridBagConstraints gbc_justifyAlignmentButton = new GridBagConstraints();
    gbc_justifyAlignmentButton.weightx = 1.0;
    gbc_justifyAlignmentButton.insets = new Insets(0, 0, 5, 10);
    gbc_justifyAlignmentButton.anchor = GridBagConstraints.WEST;
    gbc_justifyAlignmentButton.gridx = 11;
    gbc_justifyAlignmentButton.gridy = 1;
    headerPanel.add(justifyAlignmentButton, gbc_justifyAlignmentButton);
    
    // The group is filled here for the starting HTML mode. The two radio listeners later remove
    // and re-add these same four buttons.
    alignmentButtonGroup = new ButtonGroup();
    alignmentButtonGroup.add(leftAlignmentButton);
    alignmentButtonGroup.add(centerAlignmentButton);
    alignmentButtonGroup.add(rightAlignmentButton);
    alignmentButtonGroup.add(justifyAlignmentButton);

    hyperlinkCheckBox = new JCheckBox("hyperlink");
    hyperlinkCheckBox.setMargin(new Insets(0, 0, 0, 0));
    hyperlinkCheckBox.setEnabled(false);
    hyperlinkCheckBox.setFocusable(false);
    GridBagConstraints gbc_hyperlinkCheckBox = new GridBagConstraints();
    gbc_hyperlinkCheckBox.anchor = GridBagConstraints.WEST;
    gbc_hyperlinkCheckBox.gridwidth = 3;
    gbc_hyperlinkCheckBox.insets = new Insets(0, 5, 10, 5);
    gbc_hyperlinkCheckBox.gridx = 0;
    gbc_hyperlinkCheckBox.gridy = 2;
    headerPanel.add(hyperlinkCheckBox, gbc_hyperlinkCheckBox);

    hyperlinkTextField = new JTextField();
    // Each keystroke in the URL field re-applies the attributes. apply() only writes the href when
    // a selection exists and the hyperlink box is checked.
    hyperlinkTextField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void changedUpdate(DocumentEvent e)
      {
        apply();
      }

      public void insertUpdate(DocumentEvent e)
      {
        apply();
      }

      public void removeUpdate(DocumentEvent e)
      {
        apply();
      }
    });
    GridBagConstraints gbc_textField = new GridBagConstraints();
    gbc_textField.fill = GridBagConstraints.HORIZONTAL;
    gbc_textField.insets = new Insets(0, 0, 10, 10);
    gbc_textField.anchor = GridBagConstraints.WEST;
    gbc_textField.gridwidth = 9;
    gbc_textField.gridx = 3;
    gbc_textField.gridy = 2;
    hyperlinkTextField.setVisible(false);
    headerPanel.add(hyperlinkTextField, gbc_textField);

    // Shows the URL field only while the box is checked. Unchecking clears the URL, so the next
    // apply() writes no href. The layout is revalidated because the field's visibility changes the
    // header row.
    hyperlinkCheckBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        boolean hyperlink = hyperlinkCheckBox.isSelected();
        hyperlinkTextField.setVisible(hyperlink);
        hyperlinkTextField.setEnabled(textPane.isEditable());
        if (!hyperlink)
          hyperlinkTextField.setText("");
        else
        {
          String text = hyperlinkTextField.getText();
          if (text == null || text.length() == 0)
          {
            // Index 8 in colors is Color.BLUE. With underline switched on, a new link starts blue
            // and underlined. Both changes fire their listeners and run apply() on the current
            // selection.
            colorComboBox.setSelectedIndex(8);
            underlineButton.setSelected(true);
          }
        }
        invalidate();
        validate();
        repaint();
      }
    });

    JScrollPane sp = new JScrollPane();
    // Subclasses JTextPane to keep the undo manager and document listener attached across document
    // swaps, and to choose the HTML or plain-text kit from the text passed to setText.
    textPane = new JTextPane()
    {
      // Every editor kit change installs a new document, so the listeners move from the old
      // document to the new one. The undo history is cleared because its edits refer to the old
      // document. The null check covers the first call, which comes from JTextPane's own
      // constructor.
      public void setDocument(Document document)
      {
        if (getDocument() != null)
        {
          getDocument().removeUndoableEditListener(undoManager);
          getDocument().removeDocumentListener(documentListener);
        }
        super.setDocument(document);
        undoManager.discardAllEdits();
        getDocument().addUndoableEditListener(undoManager);
        getDocument().addDocumentListener(documentListener);
        undoButton.setEnabled(isEditable() && htmlRadioButton.isSelected() && undoManager.canUndo());
        redoButton.setEnabled(isEditable() && htmlRadioButton.isSelected() && undoManager.canRedo());
      }
  
      // Selecting a radio button here fires its item listener. The kit is set first so that
      // listener finds the content type already matching and does not convert the text again.
      public void setText(String text)
      {
        // The text is treated as HTML when its first 13 characters contain an <html> tag
        boolean html = text != null && text.length() >= 13 && text.substring(0, 13).toUpperCase().trim().indexOf("<HTML>") >= 0;
        if (html)
        {
          setEditorKit(customHTMLEditorKit);
          htmlRadioButton.setSelected(true);
        }
        else
        {
          setEditorKit(styledEditorKit);
          setContentType("text/plain");
          textRadioButton.setSelected(true);
        }

        // When the trimmed or raw text already equals the pane's text, nothing is reloaded. That
        // keeps the caret, the selection and the undo history intact when the model echoes back
        // the value the pane itself produced.
        String t = autoTrim && text != null ? text.trim() : text;
        // A null text would reach getText().equals(null), which is false, so the pane is still
        // reloaded through super.setText.
        if (!getText().equals(t))
        {
          int caretPos = -1;
          if (hasFocus())
            caretPos = getCaretPosition();
          super.setText(t);
          undoManager.discardAllEdits();
          // The caret is restored only while the pane has focus, clamped into the new length. For
          // example, a caret at 50 in a new 30-character document moves to 30, and a negative or
          // zero position moves to 0.
          if (caretPos != -1)
            setCaretPosition(caretPos > 0 ? (caretPos < getDocument().getLength() ? caretPos : getDocument().getLength()) : 0);
          synchronizingModelToView = false;
        }
      }
    };
    sp.setViewportView(textPane);
    sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    add(sp, BorderLayout.CENTER);

    // Directories are accepted so the user can navigate. The filter matches by extension only,
    // case-insensitively, and the accept-all filter is turned off below.
    chooser.setFileFilter(new FileFilter()
        {
          public boolean accept(File f)
          {
            String filename = f.getName().toLowerCase();
            return f.isDirectory() || filename.endsWith(".jpg") || filename.endsWith(".gif") || filename.endsWith(".png");
          }

          public String getDescription()
          {
            return intl("Immagini JPG, GIF e PNG");
          }
        }
        );

    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setMultiSelectionEnabled(false);
    chooser.addActionListener(loadImageActionListener);

    // Only ACTIVATED events are handled, which a read-only HTML pane delivers when a link is
    // clicked.
    textPane.addHyperlinkListener(new HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent hle)
      {
        if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType()))
        {
          try
          {
            // The call chain is Desktop.getDesktop().browse(uri), made through reflection. Any
            // failure (Desktop unavailable, no default browser, or a URL that cannot become a URI)
            // is logged at debug level only.
            Class c = Class.forName("java.awt.Desktop");
            Method m = c.getDeclaredMethod("getDesktop", (Class[]) null);
            Object desktop = m.invoke(null, (Object[]) null);
            m = desktop.getClass().getDeclaredMethod("browse", URI.class);
            m.invoke(desktop, hle.getURL().toURI());
          }
          catch (Exception ex)
          {
            logger.debug("Exception browsing hyperlink", ex);
          }
        }
      }
    });

    // In HTML mode each caret move refreshes the toolbar from the text at the caret and re-checks
    // which image and hyperlink controls may be used. In plain-text mode the toolbar is left
    // alone.
    textPane.addCaretListener(new CaretListener()
    {
      public void caretUpdate(CaretEvent e)
      {
        if (htmlRadioButton.isSelected())
        {
          syncHeader();
          boolean imageEditEnabled = textPane.isEditable() && htmlRadioButton.isSelected() && caretAtImage();
          magnifyButton.setEnabled(imageEditEnabled);
          reduceButton.setEnabled(imageEditEnabled);
          originalSizeButton.setEnabled(imageEditEnabled);
          boolean hyperlinkEnabled = textPane.isEditable() && htmlRadioButton.isSelected() && selectionForHyperlink();
          hyperlinkCheckBox.setEnabled(hyperlinkEnabled);
          hyperlinkTextField.setEnabled(hyperlinkEnabled);
        }
      }
    });

    // Keeps the selection highlighted after focus moves to the toolbar, so the user still sees
    // which text a combo or toggle change will apply to.
    textPane.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        textPane.getCaret().setSelectionVisible(true);
      }
    });
    
    // Ctrl+Z and Ctrl+Y go through the same UndoRedoAction instances as the buttons, so the
    // read-only check applies to the keys too.
    textPane.getActionMap().put("Undo", undoAction);
    textPane.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");
    
    textPane.getActionMap().put("Redo", redoAction);
    textPane.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
    
    // The built-in paste action must be read before the put below overwrites the binding;
    // customPasteAction falls back to it for non-image content.
    originalPasteAction = textPane.getActionMap().get("paste-from-clipboard");
    textPane.getActionMap().put("paste-from-clipboard", customPasteAction);
    
    // The keyboard bindings use their own ResizeImageAction instances, separate from the button
    // ones. The behaviour is the same because it depends only on the action name.
    textPane.getActionMap().put(ACTION_IMAGE_MAGNIFY, new ResizeImageAction(ACTION_IMAGE_MAGNIFY));
    textPane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, KeyEvent.CTRL_MASK, false), ACTION_IMAGE_MAGNIFY);
    
    textPane.getActionMap().put(ACTION_IMAGE_REDUCE, new ResizeImageAction(ACTION_IMAGE_REDUCE));
    textPane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_MASK, false), ACTION_IMAGE_REDUCE);
    
    textPane.getActionMap().put(ACTION_IMAGE_ORIGINAL_SIZE, new ResizeImageAction(ACTION_IMAGE_ORIGINAL_SIZE));
    textPane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_0, KeyEvent.CTRL_MASK, false), ACTION_IMAGE_ORIGINAL_SIZE);
    
    // Sets the input attributes for text typed at the caret: Times, 14 pt, black, left aligned and
    // without style. These match the toolbar's default indexes.
    setTextPaneDefaultAttributes();
    textPane.setMargin(new Insets(0, 2, 0, 0));

    // Selecting HTML fires its listener. The listener switches the starting plain kit to
    // customHTMLEditorKit, which also installs a fresh document through the setDocument override.
    htmlRadioButton.setSelected(true);
    
    // The pane starts read-only. It becomes editable only through setReadOnly(false), usually when
    // an ApplicationStatus update leaves navigation status.
    setReadOnly(true);

    setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
    
  }

  /**
   * Reports whether an embedded image lies in the selection or just before a bare caret, using the
   * same range rule as ResizeImageAction. It decides whether the three resize buttons are enabled.
   */
  boolean caretAtImage()
  {
    int selFrom = Math.min(textPane.getCaret().getMark(), textPane.getCaret().getDot());
    int selTo = Math.max(textPane.getCaret().getMark(), textPane.getCaret().getDot());
    // Example: with no selection and the caret at 5, offsets 4 and 5 are checked; with a selection
    // from 3 to 7, offsets 3 to 7 inclusive are checked.
    selFrom = selFrom == selTo && selFrom > 0 ? selFrom - 1 : selFrom;
    for (int i = selFrom; i <= selTo; i++)
    {
      AttributeSet as = ((StyledDocument) textPane.getDocument()).getCharacterElement(i).getAttributes();
      if (HTML.Tag.IMG.equals(as.getAttribute(StyleConstants.NameAttribute)))
        return true;
    }
    return false;
  }
  
  /**
   * A hyperlink may only be set on a non-empty selection that contains no image and does not cross
   * a line break. A bare caret therefore always disables the hyperlink controls.
   */
  boolean selectionForHyperlink()
  {
    int selFrom = Math.min(textPane.getCaret().getMark(), textPane.getCaret().getDot());
    int selTo = Math.max(textPane.getCaret().getMark(), textPane.getCaret().getDot());
    if (selFrom == selTo)
      return false;

    String text = null;
    try
    {
      text = textPane.getDocument().getText(selFrom, selTo - selFrom);
    }
    catch (BadLocationException e)
    {
      logger.error("Exception getting textPane text: " + selFrom + ", " + selTo, e);
      return false;
    }
    for (int i = selFrom; i < selTo; i++)
    {
      AttributeSet as = ((StyledDocument) textPane.getDocument()).getCharacterElement(i).getAttributes();
      if (HTML.Tag.IMG.equals(as.getAttribute(StyleConstants.NameAttribute)))
        return false;
    }
    // A newline inside the selection means it spans paragraphs, and that disqualifies it.
    return text.contains("\n") ? false : true;
  }

  /**
   * Sets only the pane's input attributes, not existing text, so it affects what is typed next.
   */
  void setTextPaneDefaultAttributes()
  {
    MutableAttributeSet cas = new SimpleAttributeSet();
    StyleConstants.setFontFamily(cas, fontFamilies[DEFAULT_FONT_INDEX]);
    StyleConstants.setFontSize(cas, fontSizes[DEFAULT_FONT_SIZE_INDEX]);
    StyleConstants.setForeground(cas, colors[DEFAULT_COLOR_INDEX]);
    StyleConstants.setBold(cas, false);
    StyleConstants.setItalic(cas, false);
    StyleConstants.setUnderline(cas, false);
    textPane.setCharacterAttributes(cas, false);

    MutableAttributeSet pas = new SimpleAttributeSet();
    StyleConstants.setAlignment(pas, StyleConstants.ALIGN_LEFT);
    StyleConstants.setSpaceBelow(pas, 0);
    textPane.setParagraphAttributes(pas, false);
  }
  
  /**
   * Writes the toolbar's current choices into the HTMLDocument: character attributes on the
   * selection, or input attributes at a bare caret, then paragraph alignment. Every toolbar
   * listener and the URL field call it.
   */
  synchronized void apply()
  {
    // While syncHeader() is moving the toolbar to match the caret, the listener calls it triggers
    // would otherwise write those values straight back. In plain-text mode there is no
    // HTMLDocument, so nothing is applied.
    if (synchronizing || !(textPane.getDocument() instanceof HTMLDocument)) return;

    int selFrom = Math.min(textPane.getCaret().getMark(), textPane.getCaret().getDot());
    HTMLDocument doc = (HTMLDocument) textPane.getDocument();
    String text = textPane.getSelectedText();
    int length = text != null ? text.length() : 0;

    // Set the content

    MutableAttributeSet cas = new SimpleAttributeSet();
    // Marking the attribute set as CONTENT makes the replaced character runs stay ordinary text
    // elements once their attributes are replaced below.
    cas.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);

    StyleConstants.setFontFamily(cas, fontFamilies[fontComboBox.getSelectedIndex()]);

    String s = (String) fontSizeComboBox.getModel().getSelectedItem();
    int fontSize = Integer.parseInt(s.substring(0, s.indexOf(' ')));
    StyleConstants.setFontSize(cas, fontSize);

    StyleConstants.setForeground(cas, (Color) colorComboBox.getSelectedItem());
    StyleConstants.setBold(cas, boldButton.isSelected());
    StyleConstants.setItalic(cas, italicButton.isSelected());
    StyleConstants.setUnderline(cas, underlineButton.isSelected());
    StyleConstants.setAlignment(cas, getSelectedAlignment());

    // The href is nested as an attribute set under the A tag key, which is how HTMLDocument stores
    // links. syncHeader() reads it back through the "a" attribute name.
    if (length > 0 && hyperlinkCheckBox.isSelected())
    {
      SimpleAttributeSet hrefAttr = new SimpleAttributeSet();
      hrefAttr.addAttribute(HTML.Attribute.HREF, hyperlinkTextField.getText());
      cas.addAttribute(HTML.Tag.A, hrefAttr);
    }

    // Attributes are written with replace=true, which would strip an image's tag and src, so image
    // characters are skipped. For a selection of 10 to 15 with an image at 12, runs 10 to 12
    // (length 2) and 13 to 15 (length 2) are written.
    if (length > 0)
    {
      int nextApplyIndex = selFrom;
      for (int i = selFrom; i < selFrom + length; i++)
      {
        AttributeSet as = doc.getCharacterElement(i).getAttributes();
        if (HTML.Tag.IMG.equals(as.getAttribute(StyleConstants.NameAttribute)))
        {
          // When two images are adjacent, this run has length 0 and writes nothing.
          doc.setCharacterAttributes(nextApplyIndex, i - nextApplyIndex, cas, true);
          nextApplyIndex = i + 1;
        }
      }
      doc.setCharacterAttributes(nextApplyIndex, ((selFrom + length) - nextApplyIndex), cas, true);
    }
    else
      textPane.setCharacterAttributes(cas, false);

    MutableAttributeSet pas = new SimpleAttributeSet();
    pas.addAttribute(HTML.Attribute.ALIGN, getSelectedAlignmentString());
    StyleConstants.setSpaceBelow(pas, 0);
    // Alignment goes into the paragraph's align attribute using the strings "left", "center",
    // "right" or "justify". syncHeader() reads it back as either align or text-align.
    doc.setParagraphAttributes(selFrom, length, pas, false);
  }

  /**
   * Stays true only while syncHeader() runs. apply() checks it to ignore the toolbar changes that
   * syncHeader() makes itself.
   */
  boolean synchronizing = false;

  /**
   * Moves every toolbar control to match the attributes at the caret, or at the start of the
   * selection, and falls back to the defaults for anything not found. The finally block clears the
   * flag even when a lookup below throws.
   */
  synchronized void syncHeader()
  {
    synchronizing = true;
    try
    {
      Caret caret = textPane.getCaret();
      int selFrom = Math.min(caret.getMark(), caret.getDot());
      int selTo = Math.max(caret.getMark(), caret.getDot());

      StyledDocument doc = (StyledDocument) textPane.getDocument();

      int index = selFrom;
      try
      {
        // A bare caret reports the style of the character just typed, so the character before it
        // is used. At the start of a line that character is the previous newline, so the character
        // at the caret is used instead.
        index = (selFrom == selTo && selFrom > 0 && doc.getText(selFrom - 1, 1).charAt(0) != '\n') ? selFrom - 1 : selFrom;
      }
      catch (BadLocationException e)
      {
        logger.debug("Exception synchronizing header buttons", e);
      }
      AttributeSet cas = doc.getCharacterElement(index).getAttributes();
      AttributeSet pas = doc.getParagraphElement(index).getAttributes();

      boolean fontSet = false;
      boolean fontSizeSet = false;
      boolean colorSet = false;
      boolean alignmentSet = false;
      boolean boldSet = false;
      boolean italicSet = false;
      boolean underlineSet = false;
      boolean hyperlinkSet = false;
      // The URL field is cleared first and is refilled only if the character carries a link.
      // Clearing it fires apply(), which is ignored while the flag is set.
      hyperlinkTextField.setText("");
      Enumeration attributeNames = cas.getAttributeNames();
      while (attributeNames.hasMoreElements())
      {
        Object attributeKey = attributeNames.nextElement();
        String attributeName = attributeKey.toString();
        String attributeValue = cas.getAttribute(attributeKey).toString();
        logger.debug("AbstractModelSimpleHtmlTextPane.syncHeader: " + attributeName + " = " + attributeValue);
        if (attributeName.equals("font-family"))
        {
          setFontFamilyCombo(attributeValue);
          fontSet = true;
        }
        else if (attributeName.equals("font-size"))
        {
          // The attribute value is read as an HTML size step from 1 to 7 and turned into a combo
          // index by subtracting one. A value of "4" selects index 3, "14 - M". A value outside
          // that range makes setSelectedIndex throw.
          fontSizeComboBox.setSelectedIndex(Integer.parseInt(attributeValue) - 1);
          fontSizeSet = true;
        }
        else if (attributeName.equals("color"))
        {
          // The colour arrives as "#rrggbb". A colour that is not in the colors array is not in
          // the combo, so the combo keeps its current selection.
          setColorCombo(attributeValue);
          colorSet = true;
        }
        else if (attributeName.equals("font-weight"))
        {
          boldButton.setSelected(attributeValue.equals("bold"));
          boldSet = true;
        }
        else if (attributeName.equals("font-style"))
        {
          italicButton.setSelected(attributeValue.equals("italic"));
          italicSet = true;
        }
        else if (attributeName.equals("text-decoration"))
        {
          underlineButton.setSelected(attributeValue.equals("underline"));
          underlineSet = true;
        }
        else if (attributeName.equals("a") && attributeValue.startsWith("href="))
        {
          hyperlinkCheckBox.setSelected(true);
          // The first five characters, "href=", are removed, so the field shows the rest of the
          // attribute's text.
          hyperlinkTextField.setText(attributeValue.substring(5));
          hyperlinkSet = true;
        }
      }
      String paragraphAlign = null, textAlign = null;
      attributeNames = pas.getAttributeNames();
      while (attributeNames.hasMoreElements())
      {
        Object attributeKey = attributeNames.nextElement();
        String attributeName = attributeKey.toString();
        String attributeValue = pas.getAttribute(attributeKey).toString();
        logger.debug("AbstractModelSimpleHtmlTextPane.syncHeader: PARAGRAPH " + attributeName + " = " + attributeValue);
        if (attributeName.equals("align"))
        {
          paragraphAlign = attributeValue;
        }
        else if (attributeName.equals("text-align"))
        {
          textAlign = attributeValue;
        }
      }
      // When both are present, the CSS text-align value takes precedence over the HTML align
      // attribute.
      if (paragraphAlign != null || textAlign != null)
      {
        setAlignmentButton(textAlign != null ? textAlign : paragraphAlign);
        alignmentSet = true;
      }

      // Any attribute not found at the caret resets its control to the default, so the toolbar
      // does not keep values left over from the previous caret position.
      if (!fontSet)
        fontComboBox.setSelectedIndex(AbstractModelSimpleHtmlTextPane.DEFAULT_FONT_INDEX);
      if (!fontSizeSet)
        fontSizeComboBox.setSelectedIndex(AbstractModelSimpleHtmlTextPane.DEFAULT_FONT_SIZE_INDEX);
      if (!colorSet)
        colorComboBox.setSelectedIndex(AbstractModelSimpleHtmlTextPane.DEFAULT_COLOR_INDEX);
      if (!alignmentSet)
        leftAlignmentButton.setSelected(true);
      if (!boldSet)
        boldButton.setSelected(false);
      if (!italicSet)
        italicButton.setSelected(false);
      if (!underlineSet)
        underlineButton.setSelected(false);
      if (!hyperlinkSet)
        hyperlinkCheckBox.setSelected(false);
    }
    finally
    {
      synchronizing = false;
    }
  }

  /**
   * Recomputes the enabled state of every toolbar control from two inputs: whether the pane is
   * editable and whether HTML mode is on. The undo/redo, image and hyperlink controls also need
   * history, an image at the caret, or a suitable selection.
   */
  void enableDisableComponents()
  {
    boolean editable = textPane != null ? textPane.isEditable() : false;
    boolean html = htmlRadioButton.isSelected();
    textRadioButton.setEnabled(editable);
    htmlRadioButton.setEnabled(editable);
    pasteButton.setEnabled(editable);
    loadImageButton.setEnabled(editable && html);
    undoButton.setEnabled(editable && html && undoManager.canUndo());
    redoButton.setEnabled(editable && html && undoManager.canRedo());
    
    boolean imageSelected = caretAtImage();
    magnifyButton.setEnabled(editable && html && imageSelected);
    reduceButton.setEnabled(editable && html && imageSelected);
    originalSizeButton.setEnabled(editable && html && imageSelected);
    
    fontComboBox.setEnabled(editable && html);
    fontSizeComboBox.setEnabled(editable && html);
    colorComboBox.setEnabled(editable && html);
    boldButton.setEnabled(editable && html);
    italicButton.setEnabled(editable && html);
    underlineButton.setEnabled(editable && html);
    leftAlignmentButton.setEnabled(editable && html);
    centerAlignmentButton.setEnabled(editable && html);
    rightAlignmentButton.setEnabled(editable && html);
    justifyAlignmentButton.setEnabled(editable && html);
    boolean selectionForHyperlink = selectionForHyperlink();
    hyperlinkCheckBox.setEnabled(editable && html && selectionForHyperlink);
    hyperlinkTextField.setEnabled(editable && html && selectionForHyperlink);
  }
  
  /**
   * When no alignment toggle is selected, as after plain-text mode has cleared them all, left
   * alignment is returned.
   */
  int getSelectedAlignment()
  {
    if (leftAlignmentButton.isSelected())
      return StyleConstants.ALIGN_LEFT;
    if (centerAlignmentButton.isSelected())
        return StyleConstants.ALIGN_CENTER;
    if (rightAlignmentButton.isSelected())
        return StyleConstants.ALIGN_RIGHT;
    if (justifyAlignmentButton.isSelected())
        return StyleConstants.ALIGN_JUSTIFIED;
    return StyleConstants.ALIGN_LEFT;
  }

  /**
   * This array is indexed by the StyleConstants alignment value. ALIGN_LEFT, ALIGN_CENTER,
   * ALIGN_RIGHT and ALIGN_JUSTIFIED are 0 to 3, so ALIGN_CENTER maps to "center".
   */
  static final String[] alignmentStrings = new String[] { "left", "center", "right", "justify" };
  String getSelectedAlignmentString()
  {
    return alignmentStrings[getSelectedAlignment()];
  }

  /**
   * Matches against the resolved family names in fontFamilies, so the combo index found here lines
   * up with the index apply() uses.
   */
  void setFontFamilyCombo(String family)
  {
    for (int i = 0; i < fontFamilies.length; i++)
    {
      if (fontFamilies[i].equals(family))
      {
        fontComboBox.setSelectedIndex(i);
        return;
      }
    }
    // A family outside the five listed throws, and the exception propagates out of syncHeader()
    // and its caret listener.
    throw new RuntimeException("Unknown Font Family " + family);
  }

  /**
   * The value is expected to have the form "#rrggbb". Characters 1 to 6 are read as hex, so
   * "#ff0000" becomes 0xFF0000 and selects the red entry. The combo finds that entry because Color
   * compares by value.
   */
  void setColorCombo(String colorValue)
  {
    int rgb = Integer.parseInt(colorValue.substring(1, 7), 16);
    colorComboBox.setSelectedItem(new Color(rgb));
  }

  /**
   * Accepts exactly the four strings that alignmentStrings produces. Any other value, such as an
   * alignment written by external HTML, throws.
   */
  void setAlignmentButton(String alignment)
  {
    if ("left".equals(alignment))
      leftAlignmentButton.setSelected(true);
    else if ("center".equals(alignment))
      centerAlignmentButton.setSelected(true);
    else if ("right".equals(alignment))
      rightAlignmentButton.setSelected(true);
    else if ("justify".equals(alignment))
      justifyAlignmentButton.setSelected(true);
    else
      throw new RuntimeException("Unknown Alignment " +alignment);
  }
  
  
  /**
   * The binding state: which model and which attribute index the pane edits, the ApplicationStatus
   * that decides editability, and the per-status flags that can keep the pane read-only.
   */
  protected AbstractModel abstractModel;
  protected int abstractModelIndexField = -1;
  protected String focusedObjectValue;
  protected ApplicationStatus applicationStatus;
  protected boolean editableSearch = true;
  protected boolean editableInsert = true;
  protected boolean editableUpdate = true;
  protected boolean lookup = false;
  protected int lookupIndexField = -1;
  protected boolean error = false;
  /**
   * When set, setText trims text coming from the model before comparing it with the pane's text
   * and displaying it.
   */
  protected boolean autoTrim = false;

  /**
   * Listeners registered on this pane through the Observed interface. addObserveListener keeps
   * duplicates out.
   */
  protected Vector observeListeners = new Vector();

  /**
   * These two flags mark a transfer in progress in one direction, so the opposite transfer returns
   * early. For example, syncModelToView() does nothing while a deferred viewToModel() write is
   * still pending.
   */
  boolean synchronizingModelToView = false;
  boolean synchronizingViewToModel = false;

  /**
   * Copies the pane's text into the bound attribute. In lookup mode it instead sets a field on the
   * referenced child model and creates that child when it is missing. The write is deferred with
   * invokeLater, and the flag stays set until it completes.
   */
  private void viewToModel()
  {
    setError(false);
    if (synchronizingModelToView)
      return;

    if (abstractModel == null || abstractModelIndexField < 0)
      return;

    synchronizingViewToModel = true;

    // The text is read now, while the document event is being handled, so the deferred write
    // stores this value even if further edits happen first.
    final String text = textPane.getText();
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if (isLookup())
        {
          AbstractModel child = abstractModel.getObject(abstractModelIndexField);
          // Empty text with no child is left alone, so clearing an empty lookup field does not
          // create an empty child object.
          if (textPane.getText().trim().equals("") && child == null)
          {
            synchronizingViewToModel = false;
            return;
          }
          if (child == null)
          {
            try
            {
              // The child is created from the attribute's declared type by its no-argument
              // constructor. If that fails, the model is left unchanged and the flag is cleared.
              child = (AbstractModel) abstractModel.getAttributes()[abstractModelIndexField].getType().newInstance();
            }
            catch (Exception ex)
            {
              logger.error("Exception creating lookup instance", ex);
              synchronizingViewToModel = false;
              return;
            }
          }
          // A negative lookupIndexField means the child's own toString field receives the text.
          child.setString(lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField, text);
          abstractModel.setObject(abstractModelIndexField, child);
        }
        else
          abstractModel.setString(abstractModelIndexField, text);
        synchronizingViewToModel = false;
      }
    });
  }

  /**
   * Each document change runs viewToModel() later on the event thread and then refreshes the undo
   * and redo buttons. By then the UndoManager has recorded the edit, so canUndo and canRedo
   * reflect it.
   */
  private DocumentListener documentListener = new DocumentListener()
  {
    public void insertUpdate(final DocumentEvent e)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          viewToModel();
          undoButton.setEnabled(textPane.isEditable() && htmlRadioButton.isSelected() && undoManager.canUndo());
          redoButton.setEnabled(textPane.isEditable() && htmlRadioButton.isSelected() && undoManager.canRedo());
        }
      });
    }

    public void removeUpdate(final DocumentEvent e)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          viewToModel();
          undoButton.setEnabled(textPane.isEditable() && htmlRadioButton.isSelected() && undoManager.canUndo());
          redoButton.setEnabled(textPane.isEditable() && htmlRadioButton.isSelected() && undoManager.canRedo());
        }
      });
    }

    public void changedUpdate(final DocumentEvent e)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          viewToModel();
          undoButton.setEnabled(textPane.isEditable() && htmlRadioButton.isSelected() && undoManager.canUndo());
          redoButton.setEnabled(textPane.isEditable() && htmlRadioButton.isSelected() && undoManager.canRedo());
        }
      });
    }
  };

  /**
   * Switching models moves the observer registration from the old model to the new one, and then
   * shows the new value. The identity check makes repeated calls with the same model do nothing.
   */
  public void setAbstractModel(AbstractModel am)
  {
    if (abstractModel == am) return;

    if (abstractModel != null && abstractModelIndexField >= 0)
      abstractModel.removeObserveListener(this);

    abstractModel = am;

    if (abstractModel != null && abstractModelIndexField >= 0)
    {
      abstractModel.addObserveListener(this);
      syncModelToView();
    }
  }

  public AbstractModel getAbstractModel()
  {
    return abstractModel;
  }

  /**
   * Listening only happens with a non-negative index. A negative index detaches the pane, and
   * syncModelToView() then returns without touching the text.
   */
  public void setAbstractModelIndexField(int index)
  {
    if (abstractModelIndexField == index) return;

    if (abstractModel != null && abstractModelIndexField >= 0)
      abstractModel.removeObserveListener(this);

    abstractModelIndexField = index;

    if (abstractModel != null && abstractModelIndexField >= 0)
    {
      abstractModel.addObserveListener(this);
    }
    // Unlike setAbstractModel, this always re-syncs. With a null model it clears the pane, because
    // syncModelToView() then sets an empty string.
    syncModelToView();
  }

  public int getAbstractModelIndexField()
  {
    return abstractModelIndexField;
  }

  /**
   * Loads the bound value into the pane through the setText override, which also picks HTML or
   * plain mode from the value. A lookup shows a field of the child model, or an empty string when
   * there is no child.
   */
  private void syncModelToView()
  {
    if (abstractModelIndexField < 0)
      return;
    if (synchronizingViewToModel)
      return;

    synchronizingModelToView = true;

    if (isLookup())
    {
      AbstractModel child = abstractModel != null ? abstractModel.getObject(abstractModelIndexField) : null;
      if (child == null)
        textPane.setText("");
      else
        textPane.setText(child.getString(lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField));
    }
    else
      textPane.setText(abstractModel != null ? abstractModel.getString(abstractModelIndexField) : "");

    synchronizingModelToView = false;
  }

  /**
   * Registration moves only when the status object actually changes, so passing the same status
   * twice does not add a second listener.
   */
  public void setApplicationStatus(ApplicationStatus status)
  {
    if (applicationStatus != null && applicationStatus != status)
      applicationStatus.removeObserveListener(this);

    if (status != null && applicationStatus != status)
      status.addObserveListener(this);

    applicationStatus = status;
  }

  public ApplicationStatus getApplicationStatus()
  {
    return applicationStatus;
  }

  public Color getBackgroundColor()
  {
    return textPane.getBackground();
  }

  public void setBackgroundColor(Color c)
  {
    textPane.setBackground(c);
  }

  /**
   * The three editable flags take effect immediately only when the current status matches.
   * Otherwise they are stored and consulted by setReadOnly() on the next status change.
   */
  public void setEditableSearch(boolean editable)
  {
    editableSearch = editable;
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.SEARCH)
    {
      setReadOnly(!editable);
      setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
    }
  }

  public boolean isEditableSearch()
  {
    return editableSearch;
  }

  public void setEditableInsert(boolean editable)
  {
    editableInsert = editable;
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.INSERT)
    {
      setReadOnly(!editable);
      setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
    }
  }

  public boolean isEditableInsert()
  {
    return editableInsert;
  }

  public void setEditableUpdate(boolean editable)
  {
    editableUpdate = editable;
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.UPDATE)
    {
      setReadOnly(!editable);
      setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
    }
  }

  public boolean isEditableUpdate()
  {
    return editableUpdate;
  }

  public void setLookup(boolean b)
  {
    lookup = b;
  }

  public boolean isLookup()
  {
    return lookup;
  }

  public void setAutoTrim(boolean b)
  {
    autoTrim = b;
  }

  public boolean isAutoTrim()
  {
    return autoTrim;
  }

  public void setLookupIndexField(int lif)
  {
    lookupIndexField = lif;
  }

  public int getLookupIndexField()
  {
    return lookupIndexField;
  }

  /**
   * A request to make the pane editable is overridden to read-only when the current status is
   * INSERT, SEARCH or UPDATE and that status's editable flag is false. NAVIGATION skips this
   * check.
   */
  public void setReadOnly(boolean rdOnly)
  {
    if (!rdOnly && applicationStatus != null && applicationStatus.getStatus() != ApplicationStatus.NAVIGATION)
    {
      if ((applicationStatus.getStatus() == ApplicationStatus.INSERT && !isEditableInsert()) ||
          (applicationStatus.getStatus() == ApplicationStatus.SEARCH && !isEditableSearch()) ||
          (applicationStatus.getStatus() == ApplicationStatus.UPDATE && !isEditableUpdate()))
      rdOnly = true;
    }
    // The undo history is dropped whenever the editable state actually changes, so edits made in
    // one session cannot be undone in the next.
    if (rdOnly != isReadOnly())
      undoManager.discardAllEdits();
    textPane.setEditable(!rdOnly);
    enableDisableComponents();
    if (textPane.hasFocus())
      textPane.getCaret().setVisible(!rdOnly);
    // With a status, the background is the status colour when editable and the navigation colour
    // when read-only. Without a status, it is white or the system control colour.
    if (applicationStatus != null)
      setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
    else
      setBackgroundColor(!isReadOnly() ? Color.white : SystemColor.control);
  }

  public boolean isReadOnly()
  {
    return !textPane.isEditable();
  }

  /**
   * Handles three kinds of event. Events from the bound model whose name starts with its class
   * name or the bound attribute's name reload the text. In lookup mode, the same test applies to
   * the child's events. Status changes make the pane read-only exactly in NAVIGATION.
   */
  public void update(ObserveEvent e)
  {
    if (e.getSource() == abstractModel &&
        (e.getName().startsWith(abstractModel.getClassName()) ||
            e.getName().startsWith(abstractModel.getAttribute(abstractModelIndexField).getName())))
      syncModelToView();
    else if (isLookup() && abstractModel != null && e.getSource() == abstractModel.getObject(abstractModelIndexField) &&
        (e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getClassName()) ||
            e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).
                getAttribute(lookupIndexField < 0 ? abstractModel.getObject(abstractModelIndexField).getToStringIndexField() : lookupIndexField).getName())))
      syncModelToView();
    else if (e.getSource() == applicationStatus)
      setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
  }

  /**
   * An error paints the background red. Clearing the error re-runs setReadOnly with the current
   * state, which restores the normal background; viewToModel() clears the error on each edit.
   */
  public void setError(boolean b)
  {
    error = b;
    if (error)
      setBackgroundColor(Color.red);
    else
      setReadOnly(isReadOnly());
  }

  public boolean isError()
  {
    return error;
  }

  public void removeAllObserveListener()
  {
    observeListeners.removeAllElements();
  }

  /**
   * Duplicates are ignored, so each listener is notified at most once per event.
   */
  public void addObserveListener(ObserveListener l)
  {
    if (!observeListeners.contains(l))
      observeListeners.add(l);
  }

  public void removeObserveListener(ObserveListener l)
  {
    observeListeners.remove(l);
  }

  /**
   * Iterates by index over the live Vector. A listener removed during notification shifts the
   * remaining ones.
   */
  protected void fireObserve(ObserveEvent e)
  {
    for (int i = 0; i < observeListeners.size(); i++)
      ((ObserveListener) observeListeners.get(i)).update(e);
  }
  
  
  
  
  
  /**
   * Runs a standalone demo that binds the pane to the APPLICATION field of an
   * AbstractModelRequest. It loads and saves a textpane.html file on the user's desktop and
   * toggles the status between UPDATE and NAVIGATION.
   */
  public static void main(String[] args) throws Exception
  {

    try
    {
      // The classic Windows look and feel is optional; on platforms without it, the exception is
      // ignored and the default look is kept.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
    }
    catch (Exception ex)
    {
    }

    final AbstractModelRequest r = new AbstractModelRequest();
    ApplicationStatus s = new ApplicationStatus(ApplicationStatus.NAVIGATION);
    JFrame jf = new JFrame();
    jf.getContentPane().setLayout(new BorderLayout());
    final AbstractModelSimpleHtmlTextPane jep = new AbstractModelSimpleHtmlTextPane();
    jep.setApplicationStatus(s);
    jep.setAbstractModel(r);
    // The second call with the same model returns immediately because of the identity check in
    // setAbstractModel.
    jep.setAbstractModel(r);
    // The model only starts being observed and displayed once the index is set, because
    // setAbstractModel skipped both while the index was still -1.
    jep.setAbstractModelIndexField(AbstractModelRequest.APPLICATION);
    JButton htmlButton = new JButton("HTML");
    htmlButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String s = r.getApplication();
        System.err.println(s);
        try
        {
          File f = new File(System.getProperty("user.home") + "/Desktop/textpane.html");
          f.delete();
          FileOutputStream fos = new FileOutputStream(f);
          fos.write(s.getBytes(), 0, s.length());
          fos.flush();
          fos.close();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
    );

    final JButton testButton = new JButton("EDIT");
    testButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Switching to UPDATE makes the pane editable through update(), and NAVIGATION makes it
        // read-only again. The label is read after that change, so it describes the new state.
        int status = jep.isReadOnly() ? ApplicationStatus.UPDATE : ApplicationStatus.NAVIGATION;
        s.setStatus(status);
        testButton.setText(jep.textPane.isEditable() ? "NOT EDITABLE" : "EDIT");
      }
    }
    );
    
    
    
    // At most 100000 bytes are read in one call. A missing file just prints the exception, and the
    // pane stays empty.
    try
    {
      File fr = new File(System.getProperty("user.home") + "/Desktop/textpane.html");
      FileInputStream fisr = new FileInputStream(fr);
      byte[] bytes = new byte[100000];
      int ncr = fisr.read(bytes, 0, bytes.length);
      fisr.close();
      String t = new String(bytes, 0, ncr);
      r.setApplication(t);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    
    jf.getContentPane().setLayout(new BorderLayout());
    jf.getContentPane().add(jep, BorderLayout.CENTER);
    jf.getContentPane().add(testButton, BorderLayout.NORTH);
    jf.getContentPane().add(htmlButton, BorderLayout.SOUTH);
    jf.pack();
    jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    jf.setVisible(true);
  }
}
