/*
 * Holds a date-time as a fixed 19-character "dd/MM/yyyy HH:mm:ss" mask, with '_' for digits not
 * yet typed. An insert is accepted only if the full text it would produce keeps the separators and
 * keeps every complete or partial field in range, and an accepted insert overwrites the characters
 * under it. In search mode (an ApplicationStatus in search and operatorsSearch true) free text of
 * digits, operators and separators is accepted instead, and only then does remove delete anything.
 * getCalendar parses the text only once no '_' is left, while setCalendar and setText replace the
 * whole content.
 */
package it.pellelor.gui.calendar;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.util.Compare;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DateTimeSecondsDocument extends PlainDocument
{
	/**
	 * Day limits per month; February allows 29, so leap years are checked by sdfDate once the year
	 * is complete.
	 */
	static int[] dayForMonth = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
	private ApplicationStatus applicationStatus;
	private boolean operatorsSearch = true;
	
	public DateTimeSecondsDocument()
	{
		super();
		// Non-lenient, so a date such as 31/04 parses to null instead of rolling over to 01/05.
		this.sdf.setLenient(false);
		this.sdfDate.setLenient(false);
	}//DateTimeSecondsDocument()
	
	public void insertString(int offs, String t, AttributeSet as)
		throws BadLocationException
	{
		if ( applicationStatus != null && applicationStatus.isSearch() && operatorsSearch )
		{
			// One character outside digits, "<=>-" and the separators rejects the whole insert.
			for ( int i = 0; i < t.length(); i++ )
			{
				if ( !Character.isDigit(t.charAt(i)) && t.charAt(i) != '<' && t.charAt(i ) != '=' && t.charAt(i) != '>' && t.charAt(i) != '-' &&
					t.charAt(i) != '/' && t.charAt(i) != ':' && t.charAt(i) != ' ' )
					return;
			}//for i
			super.insertString(offs, t, as);
			return;
		}//if

		// Text as it would read up to the end of the insert, the inserted characters replacing
		// what was under them.
		String s = getText(0, offs) + t;

		if ( s.equals("") )
			return;
		
		if ( s.length() < 19 )
		{
			// document emptied: start again from the blank mask
			if ( getLength() == 0 )
				super.insertString(0, "__/__/____ __:__:__", null);
			// Pads s with the existing tail to get the full candidate: offs 0, t "1" on a blank
			// mask gives "1_/__/____ __:__:__".
			s = s + getText(s.length(), 19 - s.length());
		}//if

		// the resulting text must keep the "dd/MM/yyyy HH:mm:ss" mask
		if ( s.length() != 19 || s.charAt(2) != '/' || s.charAt(5) != '/' || s.charAt(10) != ' ' || s.charAt(13) != ':' || s.charAt(16) != ':' )
			return;
		
		// Every non-separator position must be a digit or '_'.
		for ( int i = 0; i < 19; i++ )
		{
			if ( i == 2 || i == 5 || i == 10 || i == 13 || i == 16 )
				continue;

			if ( !Character.isDigit(s.charAt(i)) && s.charAt(i) != '_' )
				return;
		}//for i

		// The tens digit of the day is checked on its own, before the units digit is typed; a
		// complete day must be 01..31.
		if ( s.charAt(0) != '_' && s.charAt(0) > '3' )
			return;
		if ( s.charAt(0) != '_' && s.charAt(1) != '_' && ( Integer.parseInt(s.substring(0, 2)) == 0 || Integer.parseInt(s.substring(0, 2)) > 31 ) )
			return;
		
		if ( s.charAt(3) != '_' && s.charAt(3) > '1' )
			return;
		if ( s.charAt(3) != '_' && s.charAt(4) != '_' && ( Integer.parseInt(s.substring(3, 5)) == 0 || Integer.parseInt(s.substring(3, 5)) > 12 ) )
			return;

		// With day and month both complete, the month table applies: 31/04 fails because
		// dayForMonth[3] is 30.
		if ( s.charAt(0) != '_' && s.charAt(1) != '_' && s.charAt(3) != '_' && s.charAt(4) != '_' )
		{
			int day = Integer.parseInt(s.substring(0, 2));
			int month = Integer.parseInt(s.substring(3, 5));
			if ( day > dayForMonth[month - 1] )
				return;

			if ( s.charAt(6) != '_' && s.charAt(7) != '_' && s.charAt(8) != '_' && s.charAt(9) != '_' )
			{
				// With the year complete too, the strict parse rejects 29/02 in a year that is not
				// a leap year.
				if ( this.sdfDate.parse(s.substring(0, 10), new ParsePosition(0)) == null )
					return;
			}//if
		}//if

		// Hour tens digit at most 2 and hour at most 23; minute and second tens digits at most 5
		// and values at most 59.
		if ( s.charAt(11) != '_' && s.charAt(11) > '2' )
			return;
		if ( s.charAt(11) != '_' && s.charAt(12) != '_' && Integer.parseInt(s.substring(11, 13)) > 23 )
			return;

		if ( s.charAt(14) != '_' && s.charAt(14) > '5' )
			return;
		if ( s.charAt(14) != '_' && s.charAt(15) != '_' && Integer.parseInt(s.substring(14, 16)) > 59 )
			return;

		if ( s.charAt(17) != '_' && s.charAt(17) > '5' )
			return;
		if ( s.charAt(17) != '_' && s.charAt(18) != '_' && Integer.parseInt(s.substring(17, 19)) > 59 )
			return;

		// overwrite mode: replace the characters under the inserted text
		if ( getLength() - offs > 0 )
		{
			// An insert running past the end removes only up to the end, so the text keeps 19
			// characters.
			if ( getLength() - offs <= t.length() )
				super.remove(offs, getLength() - offs);
			else
				super.remove(offs, t.length());
		}//if
		super.insertString(offs, t, as);
    }//insertString(int offs, String t, AttributeSet as)

	// outside search mode the masked text is never removed, only overwritten
	public void remove(int offs, int len)
		throws BadLocationException
	{
		if ( this.applicationStatus != null && this.applicationStatus.isSearch() && this.operatorsSearch )
		{
			super.remove(offs, len);
			// An empty insert event follows the removal so that insert listeners are notified as
			// well.
			super.fireInsertUpdate(new AbstractDocument.DefaultDocumentEvent(0, 0, DocumentEvent.EventType.INSERT));
		}//if
	}//remove(int offs, int len)

	public void setApplicationStatus(ApplicationStatus as)
	{
		this.applicationStatus = as;
	}//setApplicationStatus(ApplicationStatus as)

	public void setOperatorsSearch(boolean value)
	{
		this.operatorsSearch = value;
	}//setOperatorsSearch(boolean value)

	/**
	 * Null unless the mask is full and parses; milliseconds are zeroed so that values of the same
	 * second compare equal.
	 */
	public Calendar getCalendar()
	{
		Calendar c = null;
		try {
			if ( getText(0, getLength()).indexOf("_") < 0 )
			{
				Date d = sdf.parse(getText(0, getLength()), new ParsePosition(0));
				if ( d != null )
				{
					c =  Calendar.getInstance();
					c.setTime(d);
					c.set(Calendar.MILLISECOND, 0);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return c;
	}//getCalendar()
	
	public void clear()
	{
		try {
			// super.remove empties the document even outside search mode, where this class's
			// remove does nothing.
			super.remove(0, getLength());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}//clear()

	public void setText(String text)
	{
		try
		{
			// Identical text is not rewritten, so no document events fire; the text goes in
			// without the mask checks.
			if ( text.equals(getText(0, getLength())) )
				return;
			
			super.remove(0, getLength());
			super.insertString(0, text, null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}//setText(String text)

	public void setCalendar(Calendar cal)
	{
		// No change if the shown value already equals cal, including both null.
		if ( Compare.areEqual(getCalendar(), cal) )
			return;
		
		try {
			// Outside search mode this remove is ignored, and the following insert of 19
			// characters overwrites the whole mask; in search mode it empties the document first.
			remove(0, getLength());
			if ( cal != null )
				insertString(0, sdf.format(cal.getTime()), null);
			else
				super.remove(0, getLength());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}//setCalendar(Calendar cal)
}//class DateTimeSecondsDocument
