/*
 * Turns an editable Swing combo box into one that completes typed text against its model items,
 * with optional free mode, read-only mode, popup sizing and a reflective item-to-text method. Each
 * keystroke reaches AutoCompletePlainDocument.insertString, which looks for the first item whose
 * text starts with the typed text, ignoring case. On a match it selects that item, writes its full
 * text through EditorWrapper.setItem and leaves the completed tail selected. The
 * setSelectedItemRunning flag gates EditorWrapper.setItem and getItem so that selection and editor
 * text can update each other without looping. Focus and key handlers keep lastValidItem,
 * lastValidIndex and lastValidCaretPosition, which Escape and non-matching keystrokes fall back
 * to.
 */
package it.pellelor.gui;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AutoCompleteComboBox extends JComboBox implements PropertyChangeListener, FocusListener, KeyListener, ListSelectionListener, PopupMenuListener {

  /********************************************************
************************ Fields *************************
*********************************************************
 */
  boolean setSelectedItemRunning = false;
  /**
   * Used both as the combo's maximum row count and as the number of rows in the popup height:
   * cellHeight * maxRows, plus 2 for the popup itself.
   */
  int maxRows = 5;

  /**
   * Popup width modes read by setPopupWidth: widest item, the combo's own width, or the width of
   * popupWidthSample.
   */
  public static final int AUTO_POPUPWIDTH = 0;
  public static final int COMPONENT_POPUPWIDTH = 1;
  public static final int SAMPLE_POPUPWIDTH = 2;
  int popupWidthMode = COMPONENT_POPUPWIDTH;
  Object popupWidthSample;
  /**
   * Combo width recorded in COMPONENT mode; paint reschedules setPopupWidth whenever the current
   * width differs from it.
   */
  int width = 0;

  /**
   * Set by setUI to the last JButton child found after the Windows UI is installed.
   */
  protected JButton arrowButton;
  protected ComboPopup comboPopup;
  public JList popupList;
  protected JTextField editorComponent;
  protected JViewport popupViewport;
  /**
   * Put into UIManager only for the duration of paint.
   */
  protected Color backgroundColor = Color.white;

  protected boolean readOnly;
  /**
   * Last accepted state, saved on focus gain and on each matching keystroke; Escape and rejected
   * keystrokes return to it.
   */
  Object lastValidItem = null;
  int lastValidIndex = -1;
  int lastValidCaretPosition = 0;
  /**
   * Optional no-argument method that toString(Object) invokes on every non-String item to get its
   * display text.
   */
  Method toStringMethod;
  boolean editable = false;
  boolean free = false;
  /**
   * Snapshot of the combo's mouse listeners taken in setUI; setReadOnlyCore detaches and
   * reattaches exactly these.
   */
  EventListener[] mouseListeners;
  /**
   * Snapshot of the editor's key listeners taken in the constructor, after this combo adds itself,
   * so read-only mode also removes this class's key handling.
   */
  EventListener[] keyListeners;

  /**
   * Arrow button read from the replacement Windows UI; setReadOnlyCore hands it back to the UI
   * when leaving read-only.
   */
  JButton uiArrowButton;

  /********************************************************
*********************** Constructor *********************
*********************************************************
 */
  public AutoCompleteComboBox() {

    // Model-level filter: an object not equal to any element is stored as null, so the model's
    // selection is always an element or null. With elements "a" and "b", selecting "c" leaves null
    // selected.
    super.setModel(new DefaultComboBoxModel() {
      public void setSelectedItem(Object anObject) {
        // Null starts as found, so a null selection passes straight through.
        boolean thereis = anObject == null;
        for (int i = 0; !thereis && i < getSize(); i++) {
          if (getElementAt(i).equals(anObject)) {
            thereis = true;
          }
        }
        if (!thereis) {
          anObject = null;
        }
        super.setSelectedItem(anObject);
      }
    });

    // Adds 2 pixels of left padding inside whatever border the UI installed.
    setBorder(BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createEmptyBorder(0, 2, 0, 0)));
    setMaximumRowCount(maxRows);

    // The document is replaced before setEditable(true), so all typing, including setText, goes
    // through the autocomplete insertString.
    editorComponent = (JTextField) getEditor().getEditorComponent();
    editorComponent.addFocusListener(this);
    editorComponent.setDocument(new AutoCompletePlainDocument(this));
    editorComponent.addKeyListener(this);
    setEditable(true);

    // The wrapper keeps the real editor component but intercepts setItem and getItem.
    super.setEditor(new EditorWrapper(this, getEditor()));
    setRenderer(new RendererWrapper(this, getRenderer()));

    keyListeners = editorComponent.getListeners(KeyListener.class);

    // Shows the full selected text as a tooltip only when it is wider than the editor; text 150
    // pixels wide in a 120-pixel editor gets a tooltip, a shorter one clears it.
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        Object selected = getSelectedItem();
        String s = selected != null ? selected.toString() : null;
        // Before the editor is displayable there are no graphics, so no width can be measured.
        if (editorComponent == null || editorComponent.getGraphics() == null || editorComponent.getGraphics().getFontMetrics() == null) {
          return;
        }
        int sWidth = editorComponent.getGraphics().getFontMetrics().stringWidth(s != null ? s : "");
        int cmbWidth = editorComponent.getWidth();
        setToolTipText(sWidth > cmbWidth ? s : null);
      }
    });

  }

  /**
   * this() must run first so the filtering model, editor and document exist; the caller's model
   * then replaces the filtering one.
   */
  public AutoCompleteComboBox(ComboBoxModel cmbModel) {
    this();
    setModel(cmbModel);
  }

  /********************************************************
************************ getter/setter ******************
*********************************************************
 */
  public void setPopupWidth(int widthMode, Object sample) {
    this.popupWidthMode = widthMode;
    this.popupWidthSample = sample;
    // Recalculation needs at least one element, because setPopupWidth reads element 0 for the cell
    // height.
    if (getModel() != null && getModel().getSize() > 0) {
      setPopupWidth();
    }
  }

  private void setPopupWidth() {
    // Deferred to the event queue so sizes are computed after layout; it needs popupList,
    // comboPopup and popupViewport, which setUI assigns.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        int cellWidth = 0, cellHeight;
        switch (popupWidthMode) {
          // AUTO: takes the widest preferred renderer width over all items, adding 18 pixels when
          // there are more items than maxRows.
          case AutoCompleteComboBox.AUTO_POPUPWIDTH:
            for (int i = 0; i < getModel().getSize(); i++) {
              Dimension cellDim = popupList.getCellRenderer().getListCellRendererComponent(popupList, getModel().getElementAt(i), i, false, false).getPreferredSize().getSize();
              cellWidth = Math.max(cellDim.width, cellWidth);
            }
            if (getModel().getSize() > maxRows) {
              cellWidth += 18;
            }
            break;
          case AutoCompleteComboBox.COMPONENT_POPUPWIDTH:
            // COMPONENT also records the width so paint can detect a resize.
            width = getWidth();
            cellWidth = getWidth();
            break;
          case AutoCompleteComboBox.SAMPLE_POPUPWIDTH:
            // SAMPLE measures only popupWidthSample, rendered as if it were at index 0.
            cellWidth = popupList.getCellRenderer().getListCellRendererComponent(popupList, popupWidthSample, 0, false, false).getPreferredSize().getSize().width;
            if (getModel().getSize() > maxRows) {
              cellWidth += 18;
            }
            break;
        }
        // The popup is never narrower than the combo: a widest item of 80 in a 120-wide combo
        // gives 120.
        if (cellWidth < getWidth()) {
          cellWidth = getWidth();
        }

        // Under the Windows UI the height comes from rendering element 0; other UIs use a fixed
        // 20.
        cellHeight = getUI() instanceof WindowsComboBoxUI ? popupList.getCellRenderer().getListCellRendererComponent(popupList, getModel().getElementAt(0), 0, false, false).getPreferredSize().getSize().height : 20;

        // With a cell height of 20 and maxRows 5 the popup gets 102 pixels and its scroll pane
        // 100, for every size setter.
        popupList.setFixedCellWidth(cellWidth);
        popupList.setFixedCellHeight(cellHeight);
        ((BasicComboPopup) comboPopup).setPreferredSize(new Dimension(cellWidth, cellHeight * maxRows + 2));
        ((BasicComboPopup) comboPopup).setMinimumSize(new Dimension(cellWidth, cellHeight * maxRows + 2));
        ((BasicComboPopup) comboPopup).setMaximumSize(new Dimension(cellWidth, cellHeight * maxRows + 2));
        ((JScrollPane) popupViewport.getParent()).setPreferredSize(new Dimension(cellWidth, cellHeight * maxRows));
        ((JScrollPane) popupViewport.getParent()).setMinimumSize(new Dimension(cellWidth, cellHeight * maxRows));
        ((JScrollPane) popupViewport.getParent()).setMaximumSize(new Dimension(cellWidth, cellHeight * maxRows));
      }
    });
  }

  @Override
  public void setModel(ComboBoxModel comboBoxModel) {
    super.setModel(comboBoxModel);
    // Skipped while no popup exists yet, before setUI has run, and for empty models.
    if (popupList != null && comboBoxModel != null && comboBoxModel.getSize() > 0) {
      setPopupWidth();
    }
    removeActionListener(this);
    // Every model change clears the selection and, through setSelectedItem, the editor text.
    setSelectedItem(null);
  }

  public void setBackgroundColor(Color c) {
    backgroundColor = c;
    // popupList must already be set, which means setUI must have run.
    getEditor().getEditorComponent().setBackground(c);
    popupList.setBackground(c);
    // The arrow button's background is saved before super.setBackground and restored afterwards,
    // so the button keeps its own colour.
    Color buttonColor = arrowButton != null ? arrowButton.getBackground() : null;
    super.setBackground(c);
    if (arrowButton != null) {
      arrowButton.setBackground(buttonColor);
    }
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * In free mode the editor text wins: with "Rome" selected and "Romx" typed, this returns "Romx".
   * An empty string is reported as null, and so is an empty editor in free mode.
   */
  public synchronized Object getSelectedItem() {
    Object selectedItem = super.getSelectedItem();
    if (isFreeMode() && selectedItem != null && !toString(selectedItem).equals(editorComponent.getText())) {
      selectedItem = null;
    }
    if ("".equals(selectedItem)) {
      selectedItem = null;
    }
    if (selectedItem == null && isFreeMode()) {
      selectedItem = "".equals(editorComponent.getText()) ? null : editorComponent.getText();
    }
    return selectedItem;
  }

  private void setReadOnlyCore(boolean readOnly) {
    // Returns early when the value is unchanged, which is why setUI toggles the flag twice to
    // force the listeners and button to be reapplied.
    if (this.readOnly == readOnly) {
      return;
    }
    this.readOnly = readOnly;

    // Mouse listeners come back only when leaving read-only on a non-editable combo; in every
    // other case they are removed.
    for (int i = 0; mouseListeners != null && i < mouseListeners.length; i++) {
      if (!readOnly && !isEditable()) {
        addMouseListener((MouseListener) mouseListeners[i]);
      } else {
        removeMouseListener((MouseListener) mouseListeners[i]);
      }
    }

    // Key listeners follow the flag alone: removed in read-only, re-added otherwise.
    for (int i = 0; keyListeners != null && i < keyListeners.length; i++) {
      if (readOnly) {
        editorComponent.removeKeyListener((KeyListener) keyListeners[i]);
      } else {
        editorComponent.addKeyListener((KeyListener) keyListeners[i]);
      }
    }

    if (editorComponent != null) {
      editorComponent.setEditable(!readOnly);
    }

    if (arrowButton != null) {
      arrowButton.setVisible(!readOnly);
    }
    try {
      // Also clears the UI's own arrow button reference in read-only and restores the saved one
      // otherwise.
      if (getUI() instanceof AutoCompleteComboBox.MyWindowsComboBoxUI && uiArrowButton != null) {
        ((AutoCompleteComboBox.MyWindowsComboBoxUI) getUI()).setArrowButton(readOnly ? null : uiArrowButton);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  public void setReadOnly(boolean readOnly) {
    setReadOnlyCore(readOnly);
  }

  /********************************************************
************************ Listeners **********************
*********************************************************
 */
  public void valueChanged(ListSelectionEvent e) {
    // Deferred so the list selection has settled, then copies the selected element's text into the
    // editor with the caret at the start.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        Object selected = popupList.getSelectedIndex() >= 0 ? popupList.getModel().getElementAt(popupList.getSelectedIndex()) : null;
        try {
          String s = selected != null ? toStringMethod != null ? AutoCompleteComboBox.this.toString(selected) : selected.toString() : "";
          // In free mode an empty list selection leaves whatever the user typed.
          if (free && "".equals(s)) {
            return;
          }
          // Text is rewritten only when it differs, because setText goes back through
          // AutoCompletePlainDocument.insertString.
          if (!s.equals(editorComponent.getText())) {
            try {
              editorComponent.setText(s);
            } catch (Exception ex) {
              editorComponent.setText(s);
            }
            editorComponent.setCaretPosition(0);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
  }

  /**
   * If the glass pane holds focus as the popup closes, the popup is shown again on the next event
   * cycle.
   */
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (getRootPane() != null && getRootPane().getGlassPane() != null && getRootPane().getGlassPane().hasFocus()) {
          ((JPopupMenu) comboPopup).setVisible(true);
        }
      }
    });
  }

  public void popupMenuCanceled(PopupMenuEvent e) {
  }

  /**
   * Exposes the Windows UI's protected arrow button and popup fields so this combo can reach and
   * swap them.
   */
  class MyWindowsComboBoxUI extends WindowsComboBoxUI {
    public MyWindowsComboBoxUI() {
      super();
    }

    public JButton getArrowButton() {
      return arrowButton;
    }

    public void setArrowButton(JButton button) {
      arrowButton = button;
    }

    public ComboPopup getComboPopup() {
      return popup;
    }
  }

  public void setUI(ComboBoxUI cbui) {
    // The Windows UI is replaced by the subclass so the popup and arrow button become accessible;
    // other UIs are installed unchanged.
    if (cbui instanceof WindowsComboBoxUI) {
      cbui = new MyWindowsComboBoxUI();
      uiArrowButton = ((AutoCompleteComboBox.MyWindowsComboBoxUI) cbui).getArrowButton();
      // The border captured before installation is restored only when a previous UI existed.
      ComboBoxUI prevUI = getUI();
      Border b = getBorder();
      super.setUI(cbui);
      // The last JButton child found becomes arrowButton.
      for (int i = 0; i < getComponentCount(); i++) {
        if (getComponent(i) instanceof JButton) {
          arrowButton = (JButton) getComponent(i);
        }
      }
      comboPopup = ((AutoCompleteComboBox.MyWindowsComboBoxUI) getUI()).getComboPopup();
      popupList = comboPopup.getList();
      popupViewport = (JViewport) popupList.getParent();
      // The "ancestor" property changes when the popup list is added to or removed from a window,
      // which drives propertyChange.
      popupList.addPropertyChangeListener("ancestor", this);
      popupList.getSelectionModel().addListSelectionListener(this);
      // Taken after the UI is installed, so the snapshot includes the UI's own mouse listeners.
      mouseListeners = getListeners(MouseListener.class);
      ((JPopupMenu) comboPopup).addPopupMenuListener(this);
      setPopupWidth();
      // Toggling and then restoring the flag defeats the early return in setReadOnlyCore, so the
      // new UI's components get the current read-only state.
      boolean rdOnly = isReadOnly();
      setReadOnlyCore(!rdOnly);
      setReadOnlyCore(rdOnly);
      if (prevUI != null) {
        setBorder(b);
      }
    } else {
      super.setUI(cbui);
      // Non-Windows UIs: the popup is taken as accessible child 0, and no popup, selection or
      // ancestor listeners are attached.
      comboPopup = (ComboPopup) cbui.getAccessibleChild(this, 0);
      popupList = comboPopup.getList();
      popupViewport = (JViewport) popupList.getParent();
    }
  }

  @Override
  public void setPopupVisible(boolean visible) {
    // Opening is refused while read-only; closing is always allowed.
    if (!isReadOnly() || !visible) {
      super.setPopupVisible(visible);
    }
  }

  /********************************************************
************************ Public Methods *****************
*********************************************************
 */
  public boolean isReadOnly() {
    return readOnly;
  }

  /**
   * In free mode, text that matches no item is kept instead of being reverted.
   */
  public void setFreeMode(boolean free) {
    this.free = free;
  }

  public boolean isFreeMode() {
    return free;
  }

  /**
   * Returns the model's own element equal to the argument, so the selection is the list instance;
   * null or unmatched objects come back unchanged.
   */
  private Object getPickListElement(Object anObject) {
    if (anObject != null) {
      for (int i = 0; i < dataModel.getSize(); i++) {
        if (anObject.equals(dataModel.getElementAt(i))) {
          return dataModel.getElementAt(i);
        }
      }
    }
    return anObject;
  }

  public void setSelectedItem(Object item) {
    // While this flag is true, EditorWrapper.setItem may write text and EditorWrapper.getItem will
    // not call back into setSelectedItem.
    setSelectedItemRunning = true;
    if (item == null && editorComponent != null) {
      try {
        editorComponent.setText("");
      } catch (Exception ex) {
        editorComponent.setText("");
      }
    }
    // In free mode an unmatched object is reduced to null by the filtering model.
    super.setSelectedItem(getPickListElement(item));
    // Outside free mode anything not found in the list ends up as no selection.
    if (!free && getModel() != null && getSelectedIndex() < 0) {
      super.setSelectedItem(null);
    }
    // getEditor().getItem() reaches EditorWrapper.getItem, which does not recurse here because the
    // flag is set; the editor text is resynced only when it differs.
    if (isFreeMode() && !getEditor().getItem().equals(toString(item))) {
      getEditor().setItem(getPickListElement(item));
    }
    setSelectedItemRunning = false;
  }

  public boolean isSetSelectedItemRunning() {
    return setSelectedItemRunning;
  }

  public void paint(Graphics g) {
    // A changed width reschedules popup sizing; the recalculation runs later.
    if (width != getWidth()) {
      setPopupWidth();
    }
    // UIManager is global, so the black disabled foreground and the background are set only around
    // super.paint and then put back.
    Color disabledForeground = UIManager.getColor("ComboBox.disabledForeground");
    if (readOnly) {
      UIManager.put("ComboBox.disabledForeground", Color.black);
    }
    Color previousBackgroundColor = UIManager.getColor("ComboBox.background");
    UIManager.put("ComboBox.background", backgroundColor);
    try {
      super.paint(g);
    } catch (Exception ex) {
      super.paint(g);
    }
    UIManager.put("ComboBox.background", previousBackgroundColor);
    if (readOnly) {
      UIManager.put("ComboBox.disabledForeground", disabledForeground);
    }
  }

  /********************************************************
************************ Overridden Methods *************
*********************************************************
 */
  public void propertyChange(PropertyChangeEvent e) {
    // A non-null value means the list gained an ancestor; the scroll pane is resized from the
    // fixed cell sizes, lastValidIndex is reselected and scrolled into view.
    if (e.getNewValue() != null) {
      ((JScrollPane) popupViewport.getParent()).setPreferredSize(new Dimension(popupList.getFixedCellWidth(), popupList.getFixedCellHeight() * maxRows));
      ((JScrollPane) popupViewport.getParent()).setMinimumSize(new Dimension(popupList.getFixedCellWidth(), popupList.getFixedCellHeight() * maxRows));
      ((JScrollPane) popupViewport.getParent()).setMaximumSize(new Dimension(popupList.getFixedCellWidth(), popupList.getFixedCellHeight() * maxRows));
      popupList.setSelectedIndex(lastValidIndex);
      selectionVisible();
    }
  }

  public void focusGained(FocusEvent e) {
    // Focus returning from the open popup is ignored, so the saved state is not overwritten.
    if (comboPopup.isVisible()) {
      return;
    }
    if (isEditable()) {
      // The caret selection is captured before requestFocus and reapplied after it when editable
      // and the caret is past 0.
      int dot = editorComponent.getCaret().getDot();
      int mark = editorComponent.getCaret().getMark();
      editorComponent.requestFocus();
      if (!readOnly && dot > 0) {
        editorComponent.getCaret().setDot(mark);
        editorComponent.getCaret().moveDot(dot);
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Caret placed at the end and then moved to 0 selects the whole text with the caret at
          // the start.
          if (readOnly || dot == 0) {
            editorComponent.setCaretPosition(editorComponent.getText().length());
            editorComponent.moveCaretPosition(0);
          }
          // Saved after focus settles so that Escape returns to the value the field had on entry.
          lastValidItem = getSelectedItem();
          lastValidIndex = getSelectedIndex();
          lastValidCaretPosition = 0;
        }
      });
    }
  }

  public void focusLost(FocusEvent e) {
  }

  public void keyPressed(KeyEvent e) {
    // Enter or Tab on an empty editor clears the selection.
    if ((e.getKeyChar() == '\n' || e.getKeyChar() == '\t') && editorComponent.getText().equals("")) {
      setSelectedIndex(-1);
    }
  }

  public void keyTyped(KeyEvent e) {
    // Consuming Enter while the popup is open only closes the popup.
    if (e.getKeyChar() == '\n' && comboPopup.isVisible()) {
      hidePopup();
      e.consume();
    }
  }

  public void keyReleased(KeyEvent e) {
    // Keys with no character, such as arrows, are ignored.
    if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
      return;
    }
    switch (e.getKeyChar()) {
      // Selects all the text; this case falls through into the next case, which only breaks.
      case '\n': //ENTER
        if (isEditable()) {
          editorComponent.setCaretPosition(0);
          editorComponent.moveCaretPosition(editorComponent.getText().length());
          lastValidCaretPosition = 0;
        }
      case '\u007f': //DELETE
        break;
      case '\t':
        break;
      // Restores the last valid item and selects its whole text.
      case '\u001b': //ESCAPE
        if (isEditable()) {
          setSelectedItem(lastValidItem);
          editorComponent.setCaretPosition(0);
          editorComponent.moveCaretPosition(editorComponent.getText().length());
          lastValidCaretPosition = 0;
        }
        break;
      case '\b': //BACKSPACE
        // Deferred so the caret position is read after the deletion; lastValidIndex -1 stops
        // propertyChange from preselecting a row.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            lastValidCaretPosition = ((JTextField) getEditor().getEditorComponent()).getCaretPosition();
            lastValidIndex = -1;
          }
        });
        break;
    }
  }

  public void selectionVisible() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Falls back to row 0 when nothing is selected.
        int index = popupList.getSelectedIndex() != -1 ? popupList.getSelectedIndex() : 0;
        popupList.ensureIndexIsVisible(index);
      }
    });
  }

  class RendererWrapper implements ListCellRenderer {

    ListCellRenderer realRenderer;
    AutoCompleteComboBox comboBox;

    public RendererWrapper(AutoCompleteComboBox comboBox, ListCellRenderer renderer) {
      realRenderer = renderer;
      this.comboBox = comboBox;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      Component c = realRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      ((JLabel) c).setText(comboBox.toString(value));
      return c;
    }

  }

  class EditorWrapper implements ComboBoxEditor {

    ComboBoxEditor realEditor;
    AutoCompleteComboBox comboBox;

    public EditorWrapper(AutoCompleteComboBox comboBox, ComboBoxEditor editor) {
      realEditor = editor;
      this.comboBox = comboBox;
    }

    public Component getEditorComponent() {
      return realEditor.getEditorComponent();
    }

    public void setItem(Object newItem) {

      // Writes are ignored unless a setSelectedItem or insertString path set the flag, so
      // JComboBox's own setItem calls do not overwrite typed text.
      if (!setSelectedItemRunning) {
        return;
      }

      String oldItemString = ((JTextField) realEditor.getEditorComponent()).getText();
      String newItemString = comboBox.toString(newItem);
      if (oldItemString.equals(newItemString)) {
        return;
      }

      JTextField editorComponent = (JTextField) realEditor.getEditorComponent();
      AutoCompletePlainDocument document = (AutoCompletePlainDocument) editorComponent.getDocument();

      try {
        int oldCaretPos = editorComponent.getCaretPosition();
        editorComponent.setCaretPosition(0);
        // Removing and then inserting with superInsertString bypasses autocomplete, so the item
        // text is written verbatim.
        document.remove(0, editorComponent.getText().length());
        document.superInsertString(0, newItemString, null);
        // The caret is clamped to the new length: an old caret at 7 with new text "Rome" lands at
        // 4.
        int newCaretPos = oldCaretPos < editorComponent.getText().length() ? oldCaretPos : editorComponent.getText().length();
        editorComponent.setCaretPosition(newCaretPos);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      selectionVisible();
    }

    public Object getItem() {
      boolean found = false;
      Object currentText = comboBox.editorComponent.getText();
      // Exact, case-sensitive match of the editor text against each item's display text; the first
      // match replaces the text with the item.
      for (int i = 0; !found && i < comboBox.getModel().getSize(); i++) {
        Object item = comboBox.getModel().getElementAt(i);
        found = comboBox.toString(item).equals(currentText);
        currentText = found ? item : currentText;
      }
      // In free mode unmatched text still counts as found and is returned as itself.
      if (!found && comboBox.isFreeMode()) {
        found = true;
      }
      // Side effect outside setSelectedItem: outside free mode, text "Ro" with only "Rome" in the
      // list returns "Ro" and sets the selection to null.
      if (!comboBox.isSetSelectedItemRunning()) {
        comboBox.setSelectedItem(found ? currentText : null);
      }
      return currentText;
    }

    public void selectAll() {
      realEditor.selectAll();
    }

    public void addActionListener(ActionListener l) {
      realEditor.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
      realEditor.removeActionListener(l);
    }

  }

  class AutoCompletePlainDocument extends PlainDocument {
    AutoCompleteComboBox comboBox;

    public AutoCompletePlainDocument(AutoCompleteComboBox combo) {
      comboBox = combo;
    }

    public String getText(int offset, int length) throws BadLocationException {
      return super.getText(offset, length);
    }

    /**
     * Inserts without autocomplete; EditorWrapper.setItem uses it to write item text.
     */
    public void superInsertString(int offset, String s, AttributeSet as) throws BadLocationException {
      super.insertString(offset, s, as);
    }

    public void insertString(int offset, String s, AttributeSet as) throws BadLocationException {
      // A non-editable combo inserts text unchanged.
      if (!comboBox.isEditable()) {
        super.insertString(offset, s, as);
        return;
      }
      if (s.equals("")) {
        return; // nothing to insert
      }
      // The text as it would read after this insertion.
      String newText = getText(0, offset) + s + getText(offset, getLength() - offset);
      // If the result already equals the selected item's or the popup selection's text, it is
      // inserted as is.
      if (comboBox.getSelectedItem() != null && AutoCompleteComboBox.this.toString(comboBox.getSelectedItem()).equals(newText)) {
        super.insertString(offset, s, as);
        return;
      } else
      if (comboBox.popupList.getSelectedValue() != null && AutoCompleteComboBox.this.toString(comboBox.popupList.getSelectedValue()).equals(newText)) {
        super.insertString(offset, s, as);
        return;
      }
      boolean itemFound = false;
      // First item whose display text starts with newText, ignoring case. With items "Milan" and
      // "Rome", typing "r" gives newText "r", which matches "Rome".
      for (int index = 0; index < comboBox.getModel().getSize() && !itemFound; index++) {
        Object item = comboBox.getModel().getElementAt(index);
        String itemAsString = comboBox.toString(item);
        if (newText.length() <= itemAsString.length() && newText.equalsIgnoreCase(itemAsString.substring(0, newText.length()))) {
          // The selection is not changed inside a running setSelectedItem or when the combo sits
          // directly in a JTable.
          if (!setSelectedItemRunning && !(comboBox.getParent() instanceof JTable)) {
            setSelectedItem(item);
          }
          // The flag must be true for editor.setItem to write the full item text.
          setSelectedItemRunning = true;

          comboBox.editor.setItem(item);
          setSelectedItemRunning = false;
          // The caret goes to the end and is then moved back to offset + 1; typing "R" into an
          // empty field gives "Rome" with "ome" selected, so the next key replaces the completion.
          comboBox.editorComponent.setCaretPosition(comboBox.editorComponent.getText().length());
          if (offset < comboBox.editorComponent.getText().length()) {
            comboBox.editorComponent.moveCaretPosition(offset + 1);
          }
          // The match becomes the new fallback state and the popup row follows it.
          lastValidItem = comboBox.getSelectedItem();
          lastValidIndex = index;
          lastValidCaretPosition = comboBox.editorComponent.getCaretPosition();
          popupList.setSelectedIndex(index);

          itemFound = true;
        }
      }

      // No match: outside free mode the keystroke is dropped by rewriting the last valid text and
      // reselecting from its end back to lastValidCaretPosition; in free mode the text is inserted
      // as typed.
      if (!itemFound) {
        lastValidIndex = -1;
        if (!comboBox.isFreeMode()) {
          comboBox.setSelectedItem(lastValidItem);
          setSelectedItemRunning = true;

          comboBox.editor.setItem(lastValidItem);
          setSelectedItemRunning = false;
          int l = comboBox.editorComponent.getText().length();
          comboBox.editorComponent.setCaretPosition(l);
          // The saved caret is used only if it still fits the restored text.
          if (lastValidCaretPosition <= l) {
            comboBox.editorComponent.moveCaretPosition(comboBox.lastValidCaretPosition);
          }
        } else {
          super.insertString(offset, s, as);
        }
      }

    }

  }

  public void setToStringMethod(Method method) {
    toStringMethod = method;
  }

  public Method getToStringMethod() {
    return toStringMethod;
  }

  /**
   * Strings are used as they are; null, a null method result, or a failing invocation all give "",
   * the last after printing the stack trace.
   */
  public String toString(Object item) {
    String itemAsString = "";
    if (item instanceof String) {
      itemAsString = (String) item;
    } else {
      if (item != null) {
        if (toStringMethod == null) {
          itemAsString = item.toString();
        } else {
          try {
            Object o = toStringMethod.invoke(item, (Object[]) null);
            itemAsString = o != null ? o.toString() : "";
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }
    return itemAsString;
  }

}
