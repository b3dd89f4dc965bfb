/*
 * A plain document that holds either a masked "dd/MM/yyyy HH:mm" value, with '_' marking missing
 * digits, or, in operator search mode, free text of digits and comparison characters. In normal
 * mode each insertion builds the text that would result and rejects it unless every part is either
 * blank or in range; accepted text overwrites characters instead of shifting them. getCalendar
 * turns a fully filled text into a Calendar with seconds and milliseconds set to zero, while
 * setCalendar and setText replace the whole content. The mode is chosen on each call from
 * applicationStatus and operatorsSearch, and a null status means normal mode.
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

/**
 * A <code>PlainDocument</code> which treats any numerical
 * string "dd/MM/yyyy HH:mm" as a valid java.util.Calendar enabling
 * the use of an cursor position and missing values.
 */
public class DateTimeDocument extends PlainDocument {

    /**
     * February allows 29 here; the year-specific check is left to the non-lenient sdfDate parse
     * below.
     */
    static int[] dayForMonth = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * The formats for verifying valid dates.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Non-lenient (set in the constructor), so 29/02/2023 fails to parse while 29/02/2024 parses.
     */
    private SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
    
    private ApplicationStatus applicationStatus;
    
    private boolean operatorsSearch = true;
    
    /**
     * Constructs a new DateTimeDocument.
     */
    public DateTimeDocument() {
        sdf.setLenient(false);
        sdfDate.setLenient(false);
    }

    public void insertString(final int offs, final String t, final AttributeSet as) throws BadLocationException {
        if(applicationStatus == null || applicationStatus.isSearch() == false ||
        		operatorsSearch == false){
	        // The candidate is the text before offs plus the new text: typing "1" at offset 3 of
	        // "12/__/____ __:__" gives "12/1".
	        String s = getText(0, offs) + t;
	        if (s.equals("")) {
	            return;
	        }
	        if (s.length() < 16) {
	            // documento svuotato: si riparte dalla maschera vuota
	            if (getLength() == 0) {
	                super.insertString(0, "__/__/____ __:__", null);
	            }
	            // Padding with the current tail models overwrite: "12/1" + indexes 4 to 15 gives
	            // "12/1_/____ __:__".
	            s = s + (getText(s.length(), 16 - s.length()));
	        }
	        // 0123456789012345
	        // dd/MM/yyyy HH:mm
	        if (s.length() != 16 || s.charAt(2) != '/' || s.charAt(5) != '/' || s.charAt(10) != ' ' || s.charAt(13) != ':') { 
	            // Text longer than 16 characters, or with a separator moved, is dropped without
	            // any error.
	            return;
	        }
	        for (int i = 0; i < 16; i++) {
	            if (i != 2 && i != 5 && i != 10 && i != 13 && !Character.isDigit(s.charAt(i)) && s.charAt(i) != '_'){
	                return;
	            }
	        }
	        // The first day digit can be at most 3 and the first month digit at most 1; each full
	        // two-digit value is range-checked once both digits are present.
	        if (s.charAt(0) != '_' && s.charAt(0) > '3') { // dd
	            return;
	        }
	        if (s.charAt(0) != '_' && s.charAt(1) != '_' &&
	                (Integer.parseInt(s.substring(0, 2)) == 0 ||
	                Integer.parseInt(s.substring(0, 2)) > 31)) {
	            return;
	        }
	        if (s.charAt(3) != '_' && s.charAt(3) > '1') { // MM
	            return;
	        }
	        if (s.charAt(3) != '_' && s.charAt(4) != '_' &&
	                (Integer.parseInt(s.substring(3, 5)) == 0 ||
	                Integer.parseInt(s.substring(3, 5)) > 12)) {
	            return;
	        }
	        if (s.charAt(0) != '_' && s.charAt(1) != '_' && s.charAt(3) != '_' && s.charAt(4) != '_') {
	            final int day = Integer.parseInt(s.substring(0, 2));
	            final int month = Integer.parseInt(s.substring(3, 5));
	            // For example 31/04 is rejected, because the entry for April is 30.
	            if (day > dayForMonth[month - 1]){ 
	                return;
	            }
	            // /yyyy
	            if (s.charAt(6) != '_' && s.charAt(7) != '_' && s.charAt(8) != '_' && s.charAt(9) != '_' &&
	                    sdfDate.parse(s.substring(0, 10), new ParsePosition(0)) == null) {
	                return;
	            }
	        }
	        // The first hour digit can be at most 2; hours 24 to 29 are rejected by the next
	        // check.
	        if (s.charAt(11) != '_' && s.charAt(11) > '2') { // HH
	            return;
	        }
	        if (s.charAt(11) != '_' && s.charAt(12) != '_' && Integer.parseInt(s.substring(11, 13)) > 23) {
	            return;
	        }
	        if (s.charAt(14) != '_' && s.charAt(14) > '5') { // mm
	            return;
	        }
	        if (s.charAt(14) != '_' && s.charAt(15) != '_' && Integer.parseInt(s.substring(14, 16)) > 59) {
	            return;
	        }
	        // As many characters as are inserted are removed first, capped at the end of the
	        // document, so the masked text stays 16 characters long.
	        if ((getLength() - offs) > 0) {
	            if ((getLength() - offs) <= t.length()) {
	                super.remove(offs, getLength() - offs);
	            } else {
	                super.remove(offs, t.length());
	            }
	        }
	        super.insertString(offs, t, as);
        }else{
        	// Operator search accepts only digits, the characters < = > - / :, and space; one
        	// other character rejects the whole string, and no mask applies.
        	for (int i = 0; i < t.length(); i++) {
	            if (!Character.isDigit(t.charAt(i)) && t.charAt(i) != '<' && t.charAt(i) != '=' && t.charAt(i) != '>'
	            		 && t.charAt(i) != '-' && t.charAt(i) != '/' && t.charAt(i) != ':' && t.charAt(i) != ' '){
	                return;
	            }
	        }
        	super.insertString(offs, t, as);
        }
    }

    public void remove(final int offs, final int len) throws BadLocationException {
    	// In normal mode removals are ignored; digits are cleared by inserting '_' instead.
    	if(applicationStatus == null || applicationStatus.isSearch() == false || operatorsSearch == false){
    		return;
    	}
        super.remove(offs, len);
        // notifica all'editor che il modello è cambiato
        super.fireInsertUpdate(new AbstractDocument.DefaultDocumentEvent(0, 0, DocumentEvent.EventType.INSERT));
    }

    public void setApplicationStatus(ApplicationStatus as){
        this.applicationStatus = as;
    }

    public void setOperatorsSearch(boolean value) {
        this.operatorsSearch = value;
    }
    
    public Calendar getCalendar() {
        Calendar c = null;
        try {
            // Any '_' means the date is incomplete and gives null; parse failures and exceptions
            // also give null.
            if (getText(0, getLength()).indexOf("_") < 0) {
                final Date d = sdf.parse(getText(0, getLength()), new ParsePosition(0));
                if (d != null) {
                    c = Calendar.getInstance();
                    c.setTime(d);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                }
            }
        } catch (Exception e) {}
        return c;
    }

    public void clear() {
        try {
            // Calls the superclass directly, so clearing works in normal mode, where this class's
            // remove does nothing.
            super.remove(0, getLength());
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setText(final String text) {
        try {
            // Skipping unchanged text avoids a remove and an insert with their events; the new
            // text is not validated.
            if (text.equals(getText(0, getLength()))) {
                return;
            }
            super.remove(0, getLength());
            super.insertString(0, text, null);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCalendar(final Calendar cal) {
        // When Compare.areEqual reports the same calendar nothing is rewritten; a null calendar
        // always clears the document.
        if (cal != null && Compare.areEqual(getCalendar(), cal)) {
            return;
        }
        try {
            super.remove(0, getLength());
            if (cal != null) {
                // Goes through this class's insertString, so the formatted text is validated like
                // typed input.
                insertString(0, sdf.format(cal.getTime()), null);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
}
