/*
 * Shows a date and time in a text field backed by a DateTimeDocument, whose blank mask is
 * __/__/____ __:__ with separators at indices 2, 5, 10 and 13. An arrow button inside the east
 * edge opens an OperatorCalendarPanel popup. The field's own focus, key and caret listeners keep
 * the caret off separators, turn selections back into underscores and refill or clear the mask.
 * Popup listeners copy the chosen value back into the document, and the arrow's direction doubles
 * as the popup's open state. In search mode those editing listeners step aside and the popup works
 * on a query-by-example calendar read from the text.
 */
package it.pellelor.gui.calendar;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A DateTimeTextField class for Swing which behaves similarly to a text field with
 * a drop down button and a popup calendar (OperatorCalendarPanel) with hours and minutes.
 */
public class DateTimeTextField extends JTextField implements FocusListener, KeyListener, ChangeListener, DocumentListener {

    // le informazioni sull'ultima posizione del cursore
    protected int lastPosition = 0;

    // il popup
    protected OperatorCalendarPanel popup;

    // indica se il popup è stato chiuso cliccando sul bottone
    protected boolean closeFromButton = false;

    /**
     * Search mode, where key, caret and focus handling step aside, needs this non-null and in
     * search, plus operatorsSearch true.
     */
    protected ApplicationStatus applicationStatus;
    
    protected boolean operatorsSearch = true;

    /**
     * Crea un textfield con calendario e orario. 
     * Il parametro enlargement indica l'ingrandimento
     */
    public DateTimeTextField(final int enlargement) {
        popup = new OperatorCalendarPanel(enlargement);
        addFocusListener(this);
        addKeyListener(this);
        // Caret moves reach stateChanged, which steps the caret over separators.
        getCaret().addChangeListener(this);
        // Every cast of getDocument() in this class relies on this document type; another document
        // would make those casts throw.
        setDocument(new DateTimeDocument());
        // BorderLayout lets setEnabled place the arrow button inside the field's east edge.
        setLayout(new BorderLayout());
        setMargin(new Insets(0, 2, 0, 0));
        popup.setBorder(null);
        popup.setBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1));
        // The default preferred size is scaled before the font grows, e.g. enlargement 2 doubles
        // width and height; fixing it here keeps the larger font from changing it again.
        setPreferredSize(new Dimension(getPreferredSize().width * enlargement, getPreferredSize().height * enlargement));
        setFont(new Font("SansSerif", Font.BOLD, 12 * enlargement));
        popup.setDateTime(true);
        popup.setSeconds(false);
        popup.addPopupMenuListener(new PopupMenuListener() {

            // In search mode the text is read as a query; with no text, or no query built from it,
            // the popup starts from '=' and the current time.
            public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
                if (applicationStatus != null && applicationStatus.isSearch() && operatorsSearch) {
                    final AbstractModel.QueryByExampleCalendar qbec = getText().length() > 0 ? AbstractModel.QueryByExampleCalendar.buildQueryByExampleCalendar(getText()) : null;
                    popup.setCalendar(qbec != null ? qbec : new AbstractModel.QueryByExampleCalendar("=", Calendar.getInstance(), null));
                    if (qbec == null) {
                        popup.propertyChange(new PropertyChangeEvent(popup, "calendar", null, null));
                    }
                } else {
                    // Outside search the popup opens on the field's calendar; when the document
                    // yields none, the current time is used and written into the field too.
                    Calendar cal = ((DateTimeDocument) getDocument()).getCalendar();
                    if (cal == null) {
                        cal = Calendar.getInstance();
                        ((DateTimeDocument) getDocument()).setCalendar(cal);
                    }
                    popup.setCalendar(cal);
                }
                // Selects the whole text and points the arrow north, which the button handlers
                // read as popup open.
                getCaret().setDot(0);
                getCaret().moveDot(getText().length());
                ab.setDirection(SwingConstants.NORTH);
                ab.repaint();
            }

            public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
                // Deferred until the current event is done, so a press on the arrow that closed
                // the popup still finds it pointing north and sets closeFromButton.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        getCaret().setDot(0);
                        getCaret().moveDot(getText().length());
                        ab.setDirection(SwingConstants.SOUTH);
                        ab.repaint();
                    }
                });
            }

            // Cancel restores only the arrow and leaves the selection as it is.
            public void popupMenuCanceled(final PopupMenuEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ab.setDirection(SwingConstants.SOUTH);
                        ab.repaint();
                    }
                });
            }
        });
        ab.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                if (!hasFocus()) {
                    requestFocus();
                }
                // A press that closed the popup set closeFromButton, so this click does not reopen
                // it; the flag is cleared on every action.
                if (!closeFromButton) {
                    // Opens only while the arrow points south, i.e. the popup is not shown.
                    if (ab.getDirection() == SwingConstants.SOUTH) {
                        int popupX = 0;
                        // Default place: just under the field, left edges aligned.
                        int popupY = getSize().height;
                        //		controllo se sforare la dimensione della finestra principale
                        final JRootPane rootPane = getRootPane();
                        if (rootPane != null) {
                            final Component root = SwingUtilities.getRoot(DateTimeTextField.this);
                            final Dimension rootPaneSize = root.getSize();
                            final Point position = SwingUtilities.convertPoint(DateTimeTextField.this, 0, 0, rootPane);
                            final Dimension popupSize = popup.getPreferredSize();
                            // Right overflow shifts the popup left so its right edge meets the
                            // field's: field x 300 width 100, popup 200, window 450 gives 500 >
                            // 450 and popupX -100.
                            if (position.x + popupSize.width > rootPaneSize.width) {
                                popupX -= popupSize.width - getSize().width;
                            }
                            // Bottom overflow opens it above: field y 400 height 20, popup 180,
                            // window 550 gives 600 > 550 and popupY 20 - 200 = -180, ending at the
                            // field's top.
                            if (position.y + getSize().height + popupSize.height > rootPaneSize.height) {
                                popupY -= popupSize.height + getSize().height;
                            }
                        }
                        popup.show(DateTimeTextField.this, popupX, popupY);
                    }
                }
                closeFromButton = false;
            }
        });
        ab.addMouseListener(new MouseAdapter() {

            // A press while the popup is open marks the close as coming from the button, for the
            // action listener above.
            public void mousePressed(final MouseEvent e) {
                if (!hasFocus()) {
                    requestFocus();
                }
                if (ab.getDirection() == SwingConstants.NORTH) {
                    closeFromButton = true;
                }
            }
            
            // The button sits inside the text field, whose text cursor it would otherwise inherit.
            public void mouseEntered(MouseEvent e) {
                ab.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        popup.addActionListener(new ActionListener() {

            // Closes the popup, keeps focus in the field and selects the whole text.
            public void actionPerformed(final ActionEvent evt) {
                if (!hasFocus()) {
                    requestFocus();
                }
                popup.setVisible(false);
                getCaret().setDot(0);
                getCaret().moveDot(getText().length());
            }
        });
        popup.addPropertyChangeListener("calendar", new PropertyChangeListener() {

            // Each calendar change in the popup is written into the document as the popup's text,
            // then selected.
            public void propertyChange(final PropertyChangeEvent evt) {
                ((DateTimeDocument) getDocument()).setText(popup.getTextValue());
                getCaret().setDot(0);
                getCaret().moveDot(getText().length());
                repaint();
            }
        });
        // setEnabled(true) adds the arrow button; the field then starts at the current date and
        // time.
        setEnabled(true);
        setCalendar(Calendar.getInstance());
    }

    public JPopupMenu getPopup() {
        return popup;
    }

    public void setCalendar(final Calendar calendar) {
        ((DateTimeDocument) getDocument()).setCalendar(calendar);
    }

    public Calendar getCalendar() {
        return ((DateTimeDocument) getDocument()).getCalendar();
    }

    /**
     * The arrow button.
     */
    final BasicArrowButton ab = new BasicArrowButton(SwingConstants.SOUTH) {

        // Each size is a square of the button's current height, so once the layout stretches it to
        // the field height its width follows.
        public Dimension getMinimumSize() {
            return new Dimension(getSize().height, getSize().height);
        }

        public Dimension getPreferredSize() {
            return new Dimension(getSize().height, getSize().height);
        }

        public Dimension getMaximumSize() {
            return new Dimension(getSize().height, getSize().height);
        }

        // The button never takes focus, so clicks leave focus, and the focus handling, on the text
        // field.
        public boolean isManagingFocus() {
            return false;
        }

        public boolean isFocusTraversable() {
            return false;
        }

        public boolean isRequestFocusEnabled() {
            return false;
        }
    };

    /**
     * Enables or disables the component.
     */
    public void setEnabled(final boolean e) {
        // The arrow exists only while enabled; adding it again moves it rather than duplicating
        // it, because Container.add first removes a child from its old parent.
        super.setEnabled(e);
        if (e) {
            add(ab, BorderLayout.EAST);
        } else {
            remove(ab);
        }
        repaint();
    }

    /**
     * Turns each selected position except separators into '_', writes the whole text back at
     * offset 0 and collapses the caret to the selection start; e.g. 12/03/2024 10:30 with 0 to 5
     * selected becomes __/__/2024 10:30, caret 0.
     */
    private void clearSelection() {
        if (getCaret().getDot() != getCaret().getMark()) {
            final char[] sc = getText().toCharArray();
            final int startSel = StrictMath.min(getCaret().getDot(), getCaret().getMark());
            final int endSel = StrictMath.max(getCaret().getDot(), getCaret().getMark());
            for (int i = startSel; i < endSel; i++) {
                if (i != 2 && i != 5 && i != 10 && i != 13) {
                    sc[i] = '_';
                }
            }
            try {
                ((DateTimeDocument) getDocument()).insertString(0, new String(sc), null);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            setCaretPosition(startSel);
            moveCaretPosition(startSel);
        }
    }

    public void focusGained(FocusEvent e) {
        // With text present, or when read-only, the caret goes to the first '_', or everything is
        // selected when none remains.
        if ((isReadOnly() || !getText().trim().equals(""))) {
            final char[] sc = getText().trim().toCharArray();
            for (int i = 0; i < sc.length; i++) {
                if (sc[i] == '_') {
                    setCaretPosition(i);
                    moveCaretPosition(i);
                    return;
                }
            }
            setCaretPosition(0);
            moveCaretPosition(sc.length);
        } else {
            // An empty editable field outside search gets the blank mask with the caret at its
            // start.
            if (applicationStatus == null || !applicationStatus.isSearch() || !operatorsSearch) {
                this.setText("__/__/____ __:__");
                setCaretPosition(0);
            }
        }
    }

    public void focusLost(FocusEvent e) {
        // In search mode the typed query is left untouched.
        if (applicationStatus != null && applicationStatus.isSearch() && operatorsSearch){
            return;       	
        }
        // Text is kept when it has 16 characters with all four separators and is not the blank
        // mask, even with digits still '_', e.g. 12/03/____ __:__; anything else clears calendar
        // and text.
        if (getText().length() == 16 && !getText().equals("__/__/____ __:__") && getText().charAt(2) == '/' && getText().charAt(5) == '/'
                && getText().charAt(10) == ' ' && getText().charAt(13) == ':') {
            return;
        }
        setCalendar(null);
        ((DateTimeDocument) getDocument()).clear();
    }

    /**
     * Runs before the field's own key handling inserts the character, so a digit typed over a
     * selection first blanks that selection.
     */
    public void keyTyped(final KeyEvent e) {
        if (isReadOnly() || (applicationStatus != null && applicationStatus.isSearch() && operatorsSearch)) {
            return;
        }
        popup.setVisible(false);
        try {
            if (Character.isDigit(e.getKeyChar())) {
                // campo svuotato mentre ha il focus: si riparte dalla maschera vuota
                if (getText().equals("")) {
                    setText("__/__/____ __:__");
                    setCaretPosition(0);
                }
                clearSelection();
            } else if (e.getKeyChar() == '\b') {
                clearSelection();
                if (getCaretPosition() > 0) {
                    // Backspace writes '_' one position back, or two just after a separator so it
                    // is skipped; e.g. caret 6 blanks index 4 and moves there.
                    final int delta = (getCaretPosition() != 3 && getCaretPosition() != 6 && getCaretPosition() != 11 && getCaretPosition() != 14) ? 1 : 2;
                    ((DateTimeDocument) getDocument()).insertString(getCaretPosition() - delta, "_", null);
                    setCaretPosition(getCaretPosition() - delta);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public void keyPressed(final KeyEvent e) {
        if (isReadOnly() || (applicationStatus != null && applicationStatus.isSearch() && operatorsSearch)) {
            return;
        }
        popup.setVisible(false);
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            // Delete blanks the selected digits, leaving separators in place.
            clearSelection();
        }
    }

    public void keyReleased(final KeyEvent e) {
        if (isReadOnly() || (applicationStatus != null && applicationStatus.isSearch() && operatorsSearch)) {
            return;
        }
        popup.setVisible(false);
    }

    /**
     * Il controllo delle posizioni implicite
     */
    public void stateChanged(final ChangeEvent e) {
        // Landing on 2, 5, 10 or 13 with at most one character selected moves the caret forward
        // past the separator when coming from the left, back otherwise; e.g. 1 to 2 ends at 3, 3
        // to 2 ends at 1.
        if(isReadOnly() || (applicationStatus != null && applicationStatus.isSearch() && operatorsSearch)){
            return;
        }
        final int startSel = StrictMath.min(getCaret().getDot(), getCaret().getMark());
        final int endSel = StrictMath.max(getCaret().getDot(), getCaret().getMark());
        if (getCaretPosition() == 2 && (startSel == endSel || (endSel - startSel == 1))) {
            // setCaretPosition re-enters this method, which matches no branch at the new index and
            // records it in lastPosition.
            setCaretPosition((lastPosition < 2) ? 3 : 1);
        } else if (getCaretPosition() == 5 && (startSel == endSel || (endSel - startSel == 1))) {
            setCaretPosition((lastPosition < 5) ? 6 : 4);
        } else if (getCaretPosition() == 10 && (startSel == endSel || (endSel - startSel == 1))) {
            setCaretPosition((lastPosition < 10) ? 11 : 9);
        } else if (getCaretPosition() == 13 && (startSel == endSel || (endSel - startSel == 1))) {
            setCaretPosition((lastPosition < 13) ? 14 : 12);
        }
        lastPosition = getCaretPosition();
    }

    public void insertUpdate(final DocumentEvent e) {
        try {
            // Only an empty focused document with no calendar is refilled: the blank mask outside
            // search, nothing in search.
            if (((DateTimeDocument) getDocument()).getCalendar() == null && getText().equals("") && hasFocus()) {
                if (applicationStatus == null || !applicationStatus.isSearch() || !operatorsSearch){
                    getDocument().insertString(0, "__/__/____ __:__", null);
                }else{
                    getDocument().insertString(0, "", null);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same refill as insertUpdate, after removals.
     */
    public void removeUpdate(final DocumentEvent e) {
        try {
            if (((DateTimeDocument) getDocument()).getCalendar() == null && getText().equals("") && hasFocus()) {
                if (applicationStatus == null || !applicationStatus.isSearch() || !operatorsSearch){
                    getDocument().insertString(0, "__/__/____ __:__", null);
                }else{
                    getDocument().insertString(0, "", null);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public void changedUpdate(final DocumentEvent e) {
    }

    public void setReadOnly(boolean value) {
        // The arrow is hidden with editing, and isReadOnly derives from editability, so
        // setEditable alone also changes it.
        setEditable(!value);
        ab.setVisible(!value);
    }

    public boolean isReadOnly() {
        return !isEditable();
    }
}
