/*
 * A status bar with counter, message and status fields that mirrors an ApplicationContext. It
 * registers itself as an observer, and on each notification rewrites all three fields from the
 * context's counter, message and status. Replacing the context moves the subscription and
 * refreshes the fields at once.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationContext;
import it.pellelor.gui.models.ApplicationMessage;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Font;

/** <p>
 *	Barra di stato con contatore, messaggio e stato dell'applicazione.
 *  </p>
 */
public class DefaultStatusBar extends StatusBar implements ObserveListener {

    protected final static String TAG_MESSAGE = "MESSAGE";
    protected final static String TAG_STATUS = "STATUS";
    protected final static String TAG_COUNTER = "COUNTER";

    protected ApplicationContext applicationContext;

    public DefaultStatusBar() {
        jbInit();
    }

    private void jbInit() {
        // A single row of three fields; the tags are the keys that later setFont and setText calls
        // use to address each field.
        setTags(new String [][]{{TAG_COUNTER, TAG_MESSAGE, TAG_STATUS}});

        setFont(TAG_COUNTER, new Font("SansSerif", Font.BOLD, 13));
        setFont(TAG_MESSAGE, new Font("SansSerif", Font.BOLD, 13));
        setFont(TAG_STATUS, new Font("SansSerif", Font.BOLD, 13));

        // Column widths in percent of the row, in tag order: counter 20, message 60, status 20.
        setWidthsPercentage(new int [][] {{20, 60, 20}});
    }

    /**
     * Does nothing when given the current context. Otherwise it unsubscribes from the old context,
     * subscribes to the new one and refreshes. A null context leaves every field empty, in the
     * idle or navigation colour.
     */
    public void setApplicationContext(ApplicationContext ac) {
        if(applicationContext != ac) {
            if(applicationContext != null)
                applicationContext.removeObserveListener(this);

            applicationContext = ac;

            if(applicationContext != null)
                applicationContext.addObserveListener(this);

            update((ObserveEvent)null);
        }
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void update(ObserveEvent event) {
        // Attribuisce testo e colore a contatore, messaggio e stato dell'applicationContext
        String counterString = "";
        // The counter text is blanked while the status is in search or update mode.
        if(applicationContext != null && applicationContext.getApplicationCounter() != null && !applicationContext.getApplicationStatus().isSearch() && !applicationContext.getApplicationStatus().isUpdate()) {
            counterString = applicationContext.getApplicationCounter().toString();
        }
        setText(counterString, TAG_COUNTER);

        String messageString = "";
        // Without a context or message, the field shows empty text in the idle colour.
        Color messageColor = ApplicationMessage.IDLE_COLOR;
        if(applicationContext != null && applicationContext.getApplicationMessage() != null) {
            messageString = applicationContext.getApplicationMessage().getMessage();
            messageColor = applicationContext.getApplicationMessage().getColor();
        }
        setText(messageString, TAG_MESSAGE, messageColor, null);

        String statusString = "";
        // Without a status, the field shows empty text in the navigation colour.
        Color statusColor = ApplicationStatus.NAVIGATION_COLOR;
        if(applicationContext != null && applicationContext.getApplicationStatus() != null) {
            statusString = applicationContext.getApplicationStatus().toString();
            statusColor = applicationContext.getApplicationStatus().getColor();
        }
        setText(statusString, TAG_STATUS, statusColor, null);
    }
}
