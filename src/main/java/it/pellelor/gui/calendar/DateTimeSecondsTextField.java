/*
 * Text field for a date-time with seconds, backed by DateTimeSecondsDocument and an arrow button
 * that opens an OperatorCalendarPanel popup. Outside search mode its focus, key and caret
 * listeners keep the mask: a selection is turned into '_' before a digit, Backspace or Delete,
 * Backspace writes '_' behind the caret, and the caret never rests on a separator. The popup's
 * "calendar" property writes the popup's text into the document, and the arrow points north while
 * the popup is shown. In search mode the listeners step aside and the popup exchanges
 * QueryByExampleCalendar text with the field.
 */
package it.pellelor.gui.calendar;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;

import java.awt.BorderLayout;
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

public class DateTimeSecondsTextField extends JTextField implements FocusListener, KeyListener, ChangeListener, DocumentListener
{
	/**
	 * Caret position seen by the previous stateChanged call, used to tell which way the caret
	 * crossed a separator.
	 */
	protected int lastPosition = 0;
	protected OperatorCalendarPanel popup;
	/**
	 * Set when a press on the arrow closes the open popup, so the button action that follows does
	 * not open it again.
	 */
	protected boolean closeFromButton = false;
	protected ApplicationStatus applicationStatus;
	protected boolean operatorsSearch = true;
	
	/**
	 * Square button sized from its own height; it never takes the focus, so clicking it leaves the
	 * focus in the field.
	 */
	final BasicArrowButton ab = new BasicArrowButton(SwingConstants.SOUTH)
	{
		public Dimension getMinimumSize() { return new Dimension(getSize().height, getSize().height); }
	    public Dimension getPreferredSize() { return new Dimension(getSize().height, getSize().height); }
		public Dimension getMaximumSize() { return new Dimension(getSize().height, getSize().height); }
		public boolean isManagingFocus() { return false; }
		public boolean isFocusTraversable() { return false; }
		public boolean isRequestFocusEnabled() { return false; }
	};

	public DateTimeSecondsTextField()
	{
		this(1);
	}//DateTimeSecondsTextField()
	
	/**
	 * enlargement scales the popup, the preferred size and the 12-point font.
	 */
	public DateTimeSecondsTextField(int enlargement)
	{
		super();

		this.popup = new OperatorCalendarPanel(enlargement);

		addFocusListener(this);
		addKeyListener(this);
		getCaret().addChangeListener(this);
		
		setDocument(new DateTimeSecondsDocument());
		setLayout(new BorderLayout());
		setMargin(new Insets(0, 2, 0, 0));
		this.popup.setBorder(null);
		this.popup.setBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1));		
		setPreferredSize(new Dimension(getPreferredSize().width * enlargement, getPreferredSize().height * enlargement));
		setFont(new Font("SansSerif", Font.BOLD, 12 * enlargement));
		
		this.popup.setDateTime(true);
		this.popup.setSeconds(true);
		this.popup.addPopupMenuListener(
			new PopupMenuListener()
			{
				// In search mode the popup starts from the text parsed as a query, or "=" with the
				// current time; otherwise from the document's calendar, first filling the field
				// with now if it is empty.
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					if ( applicationStatus != null && applicationStatus.isSearch() && operatorsSearch )
					{
						AbstractModel.QueryByExampleCalendar qbec = getText().length() > 0 ? AbstractModel.QueryByExampleCalendar.buildQueryByExampleCalendar(getText()) : null;
						popup.setCalendar(qbec != null ? qbec : new AbstractModel.QueryByExampleCalendar("=", Calendar.getInstance(), null));
						// With nothing parsed, the popup's default value is pushed back into the
						// field through the property listener.
						if ( qbec == null )
							popup.propertyChange(new PropertyChangeEvent(popup, "calendar", null, null));
					}//if
					else
					{ 
						Calendar cal = ((DateTimeSecondsDocument)getDocument()).getCalendar();
						if ( cal == null )
						{
							cal = Calendar.getInstance();
							((DateTimeSecondsDocument)getDocument()).setCalendar(cal);
						}//if
						popup.setCalendar(cal);
					}//else
							
					// The whole text is selected while the popup is open.
					getCaret().setDot(0);
					getCaret().moveDot(getText().length());
					ab.setDirection(SwingConstants.NORTH);
					ab.repaint();
				}//popupMenuWillBecomeVisible(PopupMenuEvent e)
				
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
				{
					// Deferred so that a press on the arrow, which also closes the popup, still
					// sees NORTH in mousePressed and sets closeFromButton.
					SwingUtilities.invokeLater(
						new Runnable()
						{
							public void run()
							{
								getCaret().setDot(0);
								getCaret().moveDot(getText().length());
								ab.setDirection(SwingConstants.SOUTH);
								ab.repaint();
							}//run()
						}//Runnable
					);//SwingUtilities.invokeLater
				}//popupMenuWillBecomeInvisible(PopupMenuEvent e)
				
				public void popupMenuCanceled(PopupMenuEvent e)
				{
					SwingUtilities.invokeLater(
						new Runnable()
						{
							public void run()
							{
								ab.setDirection(SwingConstants.SOUTH);
								ab.repaint();
							}//run()
						}//Runnable
					);//SwingUtilities.invokeLater
				}//popupMenuCanceled(PopupMenuEvent e)
			}//PopupMenuListener
		);//addPopupMenuListener
		
		ab.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if ( !hasFocus() )
						requestFocus();
					
					// Opens only while the arrow points south and the press did not just close the
					// popup; the flag is cleared either way.
					if ( !closeFromButton && ab.getDirection() == SwingConstants.SOUTH )
					{
						int popupX = 0;
						int popupY = getSize().height;
						
						JRootPane rootPane = getRootPane();
						if ( rootPane != null )
						{
							Dimension rootPaneSize = rootPane.getSize();
							Point position = SwingUtilities.convertPoint(DateTimeSecondsTextField.this, 0, 0, rootPane);
							Dimension popupSize = popup.getPreferredSize();
							
	            	        // Near the right edge the popup's right edge is aligned with the
	            	        // field's: field 150 wide and popup 250 wide give popupX -100.
	            	        if ( position.x + popupSize.width > rootPaneSize.width )
	            	            popupX -= popupSize.width - getSize().width;
	            	        
	            	        // Near the bottom the popup opens above the field: popupY becomes
	            	        // height - (popupHeight + height), that is -popupHeight.
	            	        if ( position.y + getSize().height + popupSize.height > rootPaneSize.height )
	            	            popupY -= popupSize.height + getSize().height;
						}//if
						
						popup.show(DateTimeSecondsTextField.this, popupX, popupY);
					}//if
					closeFromButton = false;
				}//actionPerformed(ActionEvent e)
			}//ActionListener
		);//addActionListener
		
		ab.addMouseListener(
			new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					if ( !hasFocus() )
						requestFocus();
					if ( ab.getDirection() == SwingConstants.NORTH )
						closeFromButton = true;
				}//mousePressed(MouseEvent e)
				
				public void mouseEntered(MouseEvent e)
				{
					ab.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}//mouseEntered(MouseEvent e)
			}//MouseAdapter
		);//addMouseListener
		
		this.popup.addActionListener(
			new ActionListener()
			{
				// A popup action hides it and selects the whole field text.
				public void actionPerformed(ActionEvent evt)
				{
					if ( !hasFocus() )
						requestFocus();
					popup.setVisible(false);
					getCaret().setDot(0);
					getCaret().moveDot(getText().length());
				}//actionPerformed(ActionEvent evt)
			}//ActionListener
		);//addActionListener

		this.popup.addPropertyChangeListener(
			"calendar",
			new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					((DateTimeSecondsDocument)getDocument()).setText(popup.getTextValue());
					getCaret().setDot(0);
					getCaret().moveDot(getText().length());
					repaint();
				}//propertyChange(PropertyChangeEvent evt)
			}//PropertyChangeListener
		);//addPropertyChangeListener
		
		setEnabled(true);
		// The field starts out showing the current time.
		setCalendar(Calendar.getInstance());
	}//DateTimeSecondsTextField(int enlargement)
	
	public JPopupMenu getPopup() { return this.popup; }
	public void setCalendar(Calendar calendar) { ((DateTimeSecondsDocument)getDocument()).setCalendar(calendar); }
	public Calendar getCalendar() { return ((DateTimeSecondsDocument)getDocument()).getCalendar(); }

	/**
	 * The field, popup and document each keep their own flag, so all three are set together.
	 */
	public void setOperatorsSearch(boolean value)
	{
		this.operatorsSearch = value;
		this.popup.setOperatorsSearch(value);
		((DateTimeSecondsDocument)getDocument()).setOperatorsSearch(value);
	}//setOperatorsSearch(boolean value)

	public boolean isOperatorsSearch() { return this.operatorsSearch; }

	/**
	 * The arrow button is present only while the field is enabled.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if ( enabled )
		{
			add(ab, BorderLayout.EAST);
		}//if
		else
		{
			remove(ab);
		}//else
		repaint();
	}//setEnabled(boolean enabled)

	/**
	 * Turns the selected non-separator characters into '_' and writes all 19 back at offset 0,
	 * which the document's overwrite turns into a full replace; selecting 0-2 of "12/05/…" gives
	 * "__/05/…". The caret then collapses to the selection start.
	 */
	private void clearSelection()
	{
		if ( getCaret().getDot() != getCaret().getMark() )
		{
			char[] sc = getText().toCharArray();
			int startSel = StrictMath.min(getCaret().getDot(), getCaret().getMark());
			int endSel = StrictMath.max(getCaret().getDot(), getCaret().getMark());
			for ( int i = startSel; i < endSel; i++ )
			{
				if ( i == 2 || i == 5 || i == 10 || i == 13 || i == 16 )
					continue;
				sc[i] = '_';
			}//for i
			try
			{
				((DateTimeSecondsDocument)getDocument()).insertString(0, new String(sc), null);
			}//try
			catch(Exception ex)
			{
				ex.printStackTrace();
			}//catch
			setCaretPosition(startSel);
			moveCaretPosition(startSel);
		}//if
	}//clearSelection()

    public void	focusGained(FocusEvent e)
	{
		// An empty field gets the blank mask, except in search mode where free text is typed;
		// otherwise the caret goes to the first '_', or the whole text is selected when none is
		// left.
		if ( !isReadOnly() && getText().trim().equals("") )
		{
			if ( this.applicationStatus != null && this.applicationStatus.isSearch() && this.operatorsSearch )
				return;
			
			setText("__/__/____ __:__:__");
			setCaretPosition(0);
		}//if
		else
		{
			char[] sc = getText().trim().toCharArray();
			for ( int i = 0; i < sc.length; i++ )
			{
				if ( sc[i] == '_' )
				{
					setCaretPosition(i);
					moveCaretPosition(i);
					return;
				}//if
			}//for i
			setCaretPosition(0);
			moveCaretPosition(sc.length);
		}//else
	}//focusGained(FocusEvent e)

    public void	focusLost(FocusEvent e)
	{
		if ( this.applicationStatus != null && this.applicationStatus.isSearch() && this.operatorsSearch )
			return;

		// Only a blank mask or a mis-shaped text is cleared; a partly filled mask is kept.
		if ( getText().length() != 19 || getText().equals("__/__/____ __:__:__") || 
			 getText().charAt(2) != '/' || getText().charAt(5) != '/' || getText().charAt(10) != ' ' || getText().charAt(13) != ':' || getText().charAt(16) != ':' )
		{
			setCalendar(null);
			((DateTimeSecondsDocument)getDocument()).clear();
		}//if
	}//focusLost(FocusEvent e)

    public void	keyTyped(KeyEvent e)
	{
		if ( isReadOnly() || this.applicationStatus != null && this.applicationStatus.isSearch() && this.operatorsSearch )
			return;
		
		this.popup.setVisible(false);
		try
		{
			// Runs before the default key action inserts the digit, so the digit lands at the
			// start of the cleared selection and overwrites it.
			if ( Character.isDigit(e.getKeyChar()) )
			{
				// field emptied while it has the focus: start again from the blank mask
				if ( getText().equals("") )
				{
					setText("__/__/____ __:__:__");
					setCaretPosition(0);
				}//if
				clearSelection();
			}//if
			else if ( e.getKeyChar() == '\b' )
			{
				// Backspace writes '_' behind the caret, stepping over a separator: caret 3 writes
				// at 1. The default delete action then calls remove, which the document ignores
				// outside search mode.
				clearSelection();
				if ( getCaretPosition() > 0 )
				{
					// skip the separator when stepping back over it
					int delta = getCaretPosition() == 3  || getCaretPosition() == 6 || getCaretPosition() == 11 || getCaretPosition() == 14 || getCaretPosition() == 17 ? 2 : 1;
					((DateTimeSecondsDocument)getDocument()).insertString(getCaretPosition() - delta, "_", null);
					setCaretPosition(getCaretPosition() - delta);
				}//if
			}//else if
		}//try
		catch(Exception ex)
		{
			ex.printStackTrace();
		}//catch
	}//keyTyped(KeyEvent e)

    public void	keyPressed(KeyEvent e)
	{
		if ( isReadOnly() || this.applicationStatus != null && this.applicationStatus.isSearch() && this.operatorsSearch )
			return;
		
		this.popup.setVisible(false);
		// Delete clears only a selection; a single-character delete reaches remove and is ignored.
		if ( e.getKeyCode() == KeyEvent.VK_DELETE )
			clearSelection();
	}//keyPressed(KeyEvent e)

    public void	keyReleased(KeyEvent e)
	{
		if ( isReadOnly() || this.applicationStatus != null && this.applicationStatus.isSearch() && this.operatorsSearch )
			return;
		
		this.popup.setVisible(false);
	}//keyReleased(KeyEvent e)

	public void	stateChanged(ChangeEvent e)
	{
		if ( isReadOnly() || this.applicationStatus != null && this.applicationStatus.isSearch() && this.operatorsSearch )
			return;
		
		// With no selection or a one-character one, a caret on a separator is pushed on in the
		// direction it came from: moving 1 to 2 lands on 3, moving 3 to 2 lands on 1.
		int startSel = StrictMath.min(getCaret().getDot(), getCaret().getMark());
		int endSel = StrictMath.max(getCaret().getDot(), getCaret().getMark());

		if ( getCaretPosition() == 2 && ( startSel == endSel || endSel - startSel == 1 ) )
			setCaretPosition(lastPosition < 2 ? 3 : 1);
		else if ( getCaretPosition() == 5 && ( startSel == endSel || endSel - startSel == 1 ) )
			setCaretPosition(lastPosition < 5 ? 6 : 4);
		else if ( getCaretPosition() == 10 && ( startSel == endSel || endSel - startSel == 1 ) )
			setCaretPosition(lastPosition < 10 ? 11 : 9);
		else if ( getCaretPosition() == 13 && ( startSel == endSel || endSel - startSel == 1 ) )
			setCaretPosition(lastPosition < 13 ? 14 : 12);
		else if ( getCaretPosition() == 16 && ( startSel == endSel || endSel - startSel == 1 ) )
			setCaretPosition(lastPosition < 16 ? 17 : 15);
		
		lastPosition = getCaretPosition();
	}//stateChanged(ChangeEvent e)

    public void	insertUpdate(DocumentEvent e)
	{
		try {
			// When the document becomes empty while focused, the blank mask is put back, or an
			// empty string in search mode.
			if ( ((DateTimeSecondsDocument)getDocument()).getCalendar() == null && getText().equals("") && hasFocus() )
			{
				if ( this.applicationStatus != null && this.applicationStatus.isSearch() && this.operatorsSearch )
					getDocument().insertString(0, "", null);
				else
					getDocument().insertString(0, "__/__/____ __:__:__", null);
			}//if
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}//insertUpdate(DocumentEvent e)

    public void	removeUpdate(DocumentEvent e)
	{
		try {
			if ( ((DateTimeSecondsDocument)getDocument()).getCalendar() == null && getText().equals("") && hasFocus() )
			{
				if ( this.applicationStatus != null && this.applicationStatus.isSearch() && this.operatorsSearch )
					getDocument().insertString(0, "", null);
				else
					getDocument().insertString(0, "__/__/____ __:__:__", null);
			}//if
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}//removeUpdate(DocumentEvent e)

    public void	changedUpdate(DocumentEvent e)
	{
	}//changedUpdate(DocumentEvent e)
	
	/**
	 * Read-only hides the arrow; isReadOnly follows editable and turns off the key and caret
	 * handling.
	 */
	public void setReadOnly(boolean readOnly)
	{
		setEditable(!readOnly);
		this.ab.setVisible(!readOnly);
	}//setReadOnly(boolean readOnly)
	
	public boolean isReadOnly() { return !isEditable(); }
}//class DateTimeSecondsTextField
