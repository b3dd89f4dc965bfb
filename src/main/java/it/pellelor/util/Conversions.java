/*
 * Formats Calendar values as date, time or combined strings and parses strings back into
 * Calendars, using the fixed patterns "dd/MM/yyyy" and "HH:mm" unless a caller passes its own
 * pattern. The formatting methods build a new SimpleDateFormat on each call, while the parsing
 * methods share the static timeFormat and dateFormat instances.
 */
package it.pellelor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * convertions to/from date/time to/frome string.
 */
public class Conversions {
    static String timePattern = "HH:mm";
    static String datePattern = "dd/MM/yyyy";
    /**
     * Shared by the parsing methods only; the formatting methods build their own formatter from
     * timePattern or datePattern.
     */
    static SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
    static SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);

    public static String toTimeString(Calendar c, String tPattern) {
        return c != null ? new SimpleDateFormat(tPattern).format(c.getTime()) : "";
    }

    public static String toTimeString(Calendar c) {
        return toTimeString(c, timePattern);
    }

    public static String toDateString(Calendar c) {
        return toDateString(c, datePattern);
    }

    public static String toDateString(Calendar c, String dPattern) {
        return c != null ? new SimpleDateFormat(dPattern).format(c.getTime()) : "";
    }

    public static String toDateTimeString(Calendar c) {
        // Joins both default patterns with one space, giving the shape "dd/MM/yyyy HH:mm".
        return c != null ? toDateString(c) + " " + toTimeString(c) : "";
    }

    public static Calendar dateStringToCalendar(String date) {
        // A null date skips parsing and returns this calendar still holding the current instant;
        // only an unparseable string gives null.
        Calendar c = Calendar.getInstance();
        if (date != null) {
            try {
                c.setTime(dateFormat.parse(date));
            } catch (ParseException ex2) {
                c = null;
            }
        }
        return c;
    }

    public static Calendar timeStringToCalendar(String time) {
        // Unlike dateStringToCalendar, a null time returns null here.
        Calendar c = null;
        if (time != null) {
            try {
                c = Calendar.getInstance();
                // Only hours and minutes come from the string; the date fields take the
                // formatter's defaults.
                c.setTime(timeFormat.parse(time));
            } catch (ParseException ex) {
                c = null;
            }
        }
        return c;
    }

	
}
