/*
 * Binds a date-time text field to one attribute of an AbstractModel, copying typed dates into the
 * model and model changes back into the field. Typed text goes from the document listener to
 * viewToModel, which writes a Calendar into the model, or raw text in search mode, or in lookup
 * mode a Calendar into the child model held at that index. Model and ApplicationStatus events
 * arrive at update and flow back through syncModelToView. Both directions run on the Swing event
 * thread and are queued with invokeLater when called from another thread. The current
 * ApplicationStatus mode and the three editable flags decide read-only state and background
 * colour.
 */
package it.pellelor.gui;

import it.pellelor.gui.calendar.DateTimeDocument;
import it.pellelor.gui.calendar.DateTimeTextField;
import it.pellelor.gui.calendar.OperatorCalendarPanel;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.util.Compare;
import it.pellelor.util.Diagnostic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Calendar;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AbstractModelDateTimeTextField extends DateTimeTextField implements AbstractModelEditableComponent, ObserveListener
{
    protected AbstractModel abstractModel;
    /**
     * Index of the bound attribute in the model. A negative value means unbound: observers are not
     * registered, and both sync directions do nothing.
     */
    protected int abstractModelIndexField = -1;
    protected Calendar focusedObjectValue;
    protected boolean editableSearch = true;
    protected boolean editableInsert = true;
    protected boolean editableUpdate = true;
    protected boolean lookup = false;
    /**
     * Attribute index inside the lookup child. A negative value falls back to the child's
     * getToStringIndexField.
     */
    protected int lookupIndexField = -1;
    protected boolean error = false;

    /**
     * Pushes the field's content into the model after clearing any error highlight. Around each
     * model write the listener is removed and then re-added, so the model's own notification does
     * not come back through update and reset the field while the user is typing.
     */
    private void viewToModelCore()
    {
        setError(false);
        if (abstractModel == null || abstractModelIndexField < 0)
            return;

        // In search mode the raw text is stored as a string, so input that does not parse as a
        // date still reaches the query model.
        if (applicationStatus != null && applicationStatus.isSearch())
        {
            abstractModel.removeObserveListener(this);
            abstractModel.setString(abstractModelIndexField, getText());
            abstractModel.addObserveListener(this);
            return;
        }

        // While the calendar popup is open and the text does not yet give a date, the model is
        // left untouched.
        if (popup.isVisible() && getCalendar() == null)
            return;

        // Lookup mode always writes through. Otherwise the write is skipped when the model already
        // holds an equal calendar, which avoids needless change notifications.
        if (isLookup() || Compare.areDifferent(abstractModel.getCalendar(abstractModelIndexField), getCalendar()))
        {
            if (isLookup())
            {
                AbstractModel child = abstractModel.getObject(abstractModelIndexField);
                // When a date is entered but no child exists yet, a child is built by reflection
                // from the attribute's declared type and stored in the model. If construction
                // throws, the stack trace is printed and nothing is written.
                if (getCalendar() != null && child == null)
                {
                    try
                    {
                        child = (AbstractModel)abstractModel.getAttributes()[abstractModelIndexField].getType().newInstance();
                        abstractModel.removeObserveListener(this);
                        abstractModel.setObject(abstractModelIndexField, child);
                        abstractModel.addObserveListener(this);
                    }
                    catch (Exception ex)
                    {
                        Diagnostic.printStackTrace(ex);
                    }
                }
                if (child != null)
                {
                    abstractModel.removeObserveListener(this);
                    child.setCalendar((lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField), getCalendar());
                    abstractModel.addObserveListener(this);
                }
            }
            else
            {
                abstractModel.removeObserveListener(this);
                abstractModel.setCalendar(abstractModelIndexField, getCalendar());
                abstractModel.addObserveListener(this);
            }
        }
    }

    /**
     * Reused runnable that runs viewToModelCore later on the event thread.
     */
    Runnable viewToModelRunnable = new Runnable()
    {
        public void run()
        {
            viewToModelCore();
        }
    };

    private void viewToModel()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            viewToModelCore();
        }
        else
        {
            SwingUtilities.invokeLater(viewToModelRunnable);
        }
    }

    /**
     * Only insertions push to the model; removals and attribute changes do nothing here.
     */
    private DocumentListener documentListener = new DocumentListener()
    {
        public void insertUpdate(DocumentEvent e)
        {
            viewToModel();
        }

        public void removeUpdate(DocumentEvent e)
        {
        }

        public void changedUpdate(DocumentEvent e)
        {
        }
    };

    public AbstractModelDateTimeTextField()
    {
        this(1);
    }

    public AbstractModelDateTimeTextField(int enlargement)
    {
        super(enlargement);
        setMargin(new Insets(0, 2, 0, 0));
        setFont(new Font("SansSerif", Font.BOLD, 12));
        setReadOnly(true);
        setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
        setCalendar(null);
        // The listener is attached after setCalendar(null), so that initial text change does not
        // reach viewToModel.
        getDocument().addDocumentListener(documentListener);
    }

    /**
     * Moves the observer registration from the old model to the new one, but only while an index
     * is set, then refreshes the field. syncModelToView returns early for a negative index, so the
     * explicit clear below makes a null model always empty the field.
     */
    public void setAbstractModel(AbstractModel am)
    {
        if (abstractModel == am)
            return;

        if (abstractModel != null && abstractModelIndexField >= 0)
            abstractModel.removeObserveListener(this);
        abstractModel = am;
        if (abstractModel != null && abstractModelIndexField >= 0)
            abstractModel.addObserveListener(this);

        syncModelToView();

        if (am == null)
        {
            setCalendar(null);
        }
    }

    public AbstractModel getAbstractModel()
    {
        return abstractModel;
    }

    /**
     * Same registration and refresh steps as setAbstractModel, keyed on the index. A negative
     * index unregisters the field and clears it.
     */
    public void setAbstractModelIndexField(int index)
    {
        if (abstractModelIndexField == index)
            return;

        if (abstractModel != null && abstractModelIndexField >= 0)
            abstractModel.removeObserveListener(this);
        abstractModelIndexField = index;
        if (abstractModel != null && abstractModelIndexField >= 0)
            abstractModel.addObserveListener(this);
        syncModelToView();

        if (index < 0)
        {
            setCalendar(null);
        }
    }

    public int getAbstractModelIndexField()
    {
        return abstractModelIndexField;
    }

    /**
     * In query-by-example mode the value is shown as a string, so criteria text survives;
     * otherwise it is shown as a Calendar. In lookup mode the value comes from the child at the
     * bound index, and a missing child empties the field.
     */
    private void syncModelToViewCore()
    {
        if (abstractModelIndexField < 0)
            return;

        boolean qbe = (abstractModel != null ? abstractModel.isQueryByExample() : false);

        if (isLookup())
        {
            AbstractModel child = (abstractModel != null ? abstractModel.getObject(abstractModelIndexField) : null);
            if (child == null)
            {
                setCalendar(null);
            }
            else
            {
                if (qbe)
                {
                    setText(child.getString(lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField));
                }
                else
                {
                    setCalendar(child.getCalendar(lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField));
                }
            }
        }
        else if (qbe)
        {
            String text = abstractModel.getString(abstractModelIndexField);
            // Text is replaced only when it differs, because setText fires insertUpdate, which
            // would push the same value back into the model.
            if (!getText().equals(text))
            {
                setText(text);
            }
        }
        else
        {
            setCalendar(abstractModel != null ? abstractModel.getCalendar(abstractModelIndexField) : null);
        }
    }

    Runnable syncModelToViewRunnable = new Runnable()
    {
        public void run()
        {
            syncModelToViewCore();
        }
    };

    private void syncModelToView()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            syncModelToViewCore();
        }
        else
        {
            SwingUtilities.invokeLater(syncModelToViewRunnable);
        }
    }

    /**
     * Moves the observer registration to the new status and passes the status on to the document
     * and the popup panel.
     */
    public void setApplicationStatus(ApplicationStatus status)
    {
        if (applicationStatus != null && applicationStatus != status)
            applicationStatus.removeObserveListener(this);
        if (status != null && applicationStatus != status)
            status.addObserveListener(this);
        applicationStatus = status;
        ((DateTimeDocument)getDocument()).setApplicationStatus(status);
        ((OperatorCalendarPanel)getPopup()).setApplicationStatus(status);
    }

    public ApplicationStatus getApplicationStatus()
    {
        return applicationStatus;
    }

    public Color getBackgroundColor()
    {
        return getBackground();
    }

    public void setBackgroundColor(Color color)
    {
        setBackground(color);
    }

    /**
     * Takes effect at once only while the status is SEARCH. Otherwise the flag is kept and read by
     * setReadOnly when that mode starts. The insert and update setters below work the same way for
     * their modes.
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

    public void setLookup(boolean enabled)
    {
        lookup = enabled;
    }

    public boolean isLookup()
    {
        return lookup;
    }

    public void setLookupIndexField(int indexField)
    {
        lookupIndexField = indexField;
    }

    public int getLookupIndexField()
    {
        return lookupIndexField;
    }

    /**
     * A request to become editable is forced to read-only when the current mode's flag is false.
     * For example, status INSERT with editableInsert false keeps the field read-only. The
     * background then follows: the mode colour when editable, the navigation colour when
     * read-only, and white or the system control colour when there is no status.
     */
    public void setReadOnly(boolean rdOnly)
    {
        if (!rdOnly && applicationStatus != null && applicationStatus.getStatus() != ApplicationStatus.NAVIGATION)
        {
            if ((applicationStatus.getStatus() == ApplicationStatus.INSERT && !isEditableInsert()) || (applicationStatus.getStatus() == ApplicationStatus.SEARCH && !isEditableSearch()) || (applicationStatus.getStatus() == ApplicationStatus.UPDATE && !isEditableUpdate()))
                rdOnly = true;
        }
        super.setReadOnly(rdOnly);
        if (applicationStatus != null)
        {
            setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
        }
        else
        {
            setBackgroundColor(!isReadOnly() ? Color.white : SystemColor.control);
        }
    }

    /**
     * Handles three sources. Events from the model refresh the field when their name starts with
     * the model's class name or the bound attribute's name. Events from the lookup child refresh
     * it when their name starts with the child's class name or the looked-up attribute's name.
     * Status events set read-only exactly in NAVIGATION.
     */
    public void update(ObserveEvent e)
    {
        if (e.getSource() == abstractModel && (e.getName().startsWith(abstractModel.getClassName()) || e.getName().startsWith(abstractModel.getAttribute(abstractModelIndexField).getName())))
        {
            syncModelToView();
        }
        else if (isLookup() && abstractModel != null && e.getSource() == abstractModel.getObject(abstractModelIndexField) && (e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getClassName()) || e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getAttribute(lookupIndexField < 0 ? abstractModel.getObject(abstractModelIndexField).getToStringIndexField() : lookupIndexField).getName())))
        {
            syncModelToView();
        }
        else if (e.getSource() == applicationStatus)
        {
            setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
            // The refresh is queued rather than run now, so it runs after the current event
            // handling finishes.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    syncModelToView();
                }
            });
        }
    }

    /**
     * True paints the field red. False re-runs setReadOnly with the current state, which restores
     * the mode-dependent background.
     */
    public void setError(boolean err)
    {
        error = err;

        if (error)
        {
            setBackgroundColor(Color.red);
        }
        else
        {
            setReadOnly(isReadOnly());
        }
    }

    public boolean isError()
    {
        return error;
    }

}
