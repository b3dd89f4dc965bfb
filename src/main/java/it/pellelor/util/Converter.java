/*
 * Converts between numbers, calendars and strings: numbers are formatted through one shared
 * DecimalFormat with a zero-padding default pattern, and calendars go to and from text with
 * day/month/year patterns, defaulting to date plus time.
 */
package it.pellelor.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * static number and string in/out methods 
 */

public class Converter {
	
	public static final String dd_MM_yyyy = "dd/MM/yyyy";
	public static final String dd_MM_yyyy_HH_mm_ss = "dd/MM/yyyy HH:mm:ss";
	public static final String NUMBER_PATTERN = "000";
	/**
	 * Shared by every formatNumber call, which reapplies its own pattern first; with pattern 000,
	 * the number 7 becomes 007.
	 */
	public static final DecimalFormat df = new DecimalFormat();

    private Converter() {
		super();
	}
    public static String formatNumber(String number, String pattern) {
        // A non-numeric string throws NumberFormatException here, before the try block below is
        // reached.
        return formatNumber(new Long(number).longValue(), pattern);
    }	
	
    public static String formatNumber(String number) {
        return formatNumber(new Long(number).longValue(), NUMBER_PATTERN);
    }	

	public static String formatNumber(long number){
		return formatNumber(number, NUMBER_PATTERN);
	}


	public static String formatNumber(long number, String pattern){
	 	try{
            df.applyPattern(pattern);
			return df.format(number).toString();
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}

    public static String calendarToString(Calendar cal) {
        return calendarToString(cal, dd_MM_yyyy_HH_mm_ss);
    }

	public static String calendarToString(Calendar cal, String pattern){
		// A null calendar yields the empty string.
		String output = "";
		if(cal != null){
			output += new SimpleDateFormat(pattern).format(cal.getTime());
		}
		return output;
	}
    
    public static Calendar stringToCalendar(String s) throws ParseException {
        return stringToCalendar(s, dd_MM_yyyy_HH_mm_ss);
    }
    
    public static Calendar stringToCalendar(String s, String pattern) throws ParseException {
    	// Null or blank input returns null instead of throwing; other unparseable text throws
    	// ParseException.
    	if ((s != null) && !s.trim().equals("")) {
    		Calendar cal = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            Date date = df.parse(s);
            cal.setTime(date);
            return cal;
        } else {
        	return null;
        }
	}

	
}
