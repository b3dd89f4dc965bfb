package it.pellelor.util;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * Log manager: encapsulates the error and tracing messages.
 *
 * Features:
 *
 * - it allows to set another stream, e.g. a file stream.
 *
 * - displays date and time.
 *
 * - displays the stack trace.
 *
 * - displays tracing messages depending on the level selected.
 *
 * - allows classes to change the trace level. Moreover, if the
 *
 * "com.pellelor.util.Diagnostic" class is available, its "setTraceLevel"
 *
 * is invoked with the same trace level.
 *
 */
public class Diagnostic {
    /** message stream */
    public static PrintStream out = System.err;
    /** trace level index */
    private static int outLevel = 0;
    /** date format */
    private static SimpleDateFormat sdf = 
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    // traces levels constants.
    public static final int PANIC = -3;
    public static final int ERROR = -2;
    public static final int WARNING = -1;
    public static final int INFO = 0;
    // true while the trace level is being changed
    static boolean traceLevelSetting = false;

    private Diagnostic() {
    }

    public static void setLogStream(PrintStream log) {
        out = log;
    }

    public static PrintStream getLogStream() {
        return out;
    }

    public static void setTraceLevel(int level) {
        // if we are already modifying the trace level
        // then return immediately.
        if (traceLevelSetting) {
            return;
        } else {
            // set that we are setting the trace level:
            traceLevelSetting = true;
        }
        // set trace level on this JVM:
        outLevel = level;
        println("#################################### TRACE LEVEL CHANGED TO " + 
                level + " ####################################");
        try {
            Class diagnosticClass = Class.forName("com.pellelor.util.Diagnostic");            
            Method[] methods = diagnosticClass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals("setTraceLevel")) {                    
                    // propagate the trace level to the other Diagnostic class:
                    methods[i].invoke(null, new Object[]{new Integer(level)});
                    break;
                }
            }
        } catch (Exception ex1) {
        } finally {
            traceLevelSetting = false;
        }
    }

    public static int getTraceLevel() {
        return outLevel;
    }

    public static void trace(int level, String description) {
        if (level <= outLevel) {
            String s = null;
            switch (level) {
            case PANIC:
                s = "[ PANIC ] ";
                break;
            case ERROR:
                s = "[ ERROR ] ";
                break;
            case WARNING:
                s = "[WARNING] ";
                break;
            case INFO:
                s = "[ INFO  ] ";
                break;
            default:
                s = "[TRACE-" + level + "] ";
                break;
            }
            println(s + description);
        }
    }

    /** prints the stack trace without the dedicated exception
    at stream 'out' */
    public static void printStackTrace() {
        new Exception("Diagnostic Stack Trace").printStackTrace(out);
    }

    /** prints the exception stack trace at stream 'out' */
    public static void printStackTrace(Throwable ex) {
        ex.printStackTrace(out);
    }

    /** prints the stack trace without the dedicated exception
    at stream 'out' if 'level' is <= the trace level */
    public static void printStackTrace(int level) {
        if (level <= outLevel) {
            new Exception("Diagnostic Stack Trace").printStackTrace(out);
        }
    }

    /** prints the stack trace at stream 'out' if 'level' is <= the trace level */
    public static void printStackTrace(int level, Throwable ex) {
        if (level <= outLevel) {
            ex.printStackTrace(out);
        }
    }

    /** 
     * prints a line of text, prefixed by date and time, on the stream 'out'.
     * Synchronized to avoid overlapping.
     */
    public static synchronized void println(String message) {
        out.println(sdf.format(new Date(System.currentTimeMillis())) + " " + 
                  message);
    }

    /** flush the output stream */
    public static void flush() {
        out.flush();
    }
}
