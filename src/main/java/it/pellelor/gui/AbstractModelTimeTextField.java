/*
 * Binds a time text field's calendar value to one attribute of an AbstractModel, or, in lookup
 * mode, to one attribute of the child model stored at that attribute. Document edits go through
 * syncAbstractModel, which queues the write to the model. Model and child observe events go
 * through update to syncModelToView, which reads the calendar back into the field. The two
 * synchronizing flags stop each direction from echoing into the other. ApplicationStatus events
 * switch the read-only state and the background colour, and the per-mode editable flags can keep
 * the field read-only.
 */
package it.pellelor.gui;

import it.pellelor.gui.calendar.TimeTextField;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.util.Diagnostic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Calendar;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class AbstractModelTimeTextField extends TimeTextField implements AbstractModelEditableComponent,ObserveListener
{
    protected AbstractModel abstractModel;
    /**
     * A negative value means no field is bound: the model is not observed and neither sync
     * direction runs.
     */
    protected int abstractModelIndexField = -1;
    /**
     * Set while the field is being filled from the model, so that the document events this causes
     * do not write the value back.
     */
    boolean synchronizingModelToView = false;
    /**
     * Stays true from the moment an edit is seen until the queued runnable has written the model,
     * so update ignores the events that this write fires.
     */
    boolean synchronizingViewToModel = false;
    protected ApplicationStatus applicationStatus;
    protected boolean editableSearch = true;
    protected boolean editableInsert = true;
    protected boolean editableUpdate = true;
    protected boolean lookup = false;
    /**
     * A negative value makes the child's getToStringIndexField choose the attribute that is
     * edited.
     */
    protected int lookupIndexField = -1;
    protected boolean error = false;

    public AbstractModelTimeTextField()
    {
        super();
        this.setMargin(new Insets(0,2,0,0));
        this.setFont(new Font("SansSerif", Font.BOLD, 12));
        this.setReadOnly(true);
        this.setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
        // The document listener is attached only after this line, so this reset cannot reach
        // syncAbstractModel or any model.
        this.setCalendar(null);
        // Every insert, removal and attribute change of the default document becomes a
        // view-to-model sync.
        this.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                syncAbstractModel();
            }
            public void removeUpdate(DocumentEvent e)
            {
                syncAbstractModel();
            }
            public void changedUpdate(DocumentEvent e)
            {
                syncAbstractModel();
            }
        });
    }

    /**
     * The listener is attached to the given document itself, so it follows that document and not
     * whatever document the field holds later.
     */
    public AbstractModelTimeTextField(Document doc)
    {
        this.setMargin(new Insets(0,2,0,0));
        this.setFont(new Font("SansSerif", Font.BOLD, 12));
        this.setReadOnly(true);
        this.setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
        this.setCalendar(null);
        this.setDocument(doc);
        doc.addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                syncAbstractModel();
            }
            public void removeUpdate(DocumentEvent e)
            {
                syncAbstractModel();
            }
            public void changedUpdate(DocumentEvent e)
            {
                syncAbstractModel();
            }
        });
    }

    /**
     * Implementates the interface AbstractModelEditableComponent
     * @param am AbstractModel sets the abstractModel
     */
    public void setAbstractModel(AbstractModel am)
    {
        // Setting the same model again returns at once: the listener is not registered twice and
        // the field is not resynced.
        if(abstractModel == am)return;

        // Deregistration uses the same condition as registration, so the listener is removed only
        // from a model it was added to.
        if(abstractModel != null && abstractModelIndexField>=0)
            abstractModel.removeObserveListener(this);

        abstractModel = am;

        if(abstractModel != null && abstractModelIndexField>=0)
            abstractModel.addObserveListener(this);

        // Pulls the new model's value into the field; with a null model and a bound index, the
        // field is cleared to a null calendar.
        syncModelToView();
    }

    public AbstractModel getAbstractModel()
    {
        return abstractModel;
    }

    /**
     * Implementates the interface AbstractModelEditableComponent
     * @param index int sets the abstractModelIndexField
     */
    public void setAbstractModelIndexField(int index)
    {
        if(abstractModelIndexField == index)return;

        if(abstractModel != null && abstractModelIndexField>=0)
            abstractModel.removeObserveListener(this);

        abstractModelIndexField = index;

        if(abstractModel != null && abstractModelIndexField>=0)
            abstractModel.addObserveListener(this);

        // After rebinding, the field shows the newly indexed attribute at once.
        syncModelToView();
    }

    public int getAbstractModelIndexField()
    {
        return abstractModelIndexField;
    }

    private void syncAbstractModel()
    {
        // Any edit first clears the red error background.
        setError(false);
        if(synchronizingModelToView || abstractModel==null || abstractModelIndexField<0)
            return;

        synchronizingViewToModel = true;
        // The value is captured at the time of the edit, and the runnable writes this captured
        // calendar even if the field changes before it runs.
        final Calendar calendar = getCalendar();
        // The write is always deferred, even on the event dispatch thread, so the model changes
        // only after the current document event has finished.
        SwingUtilities.invokeLater(new Runnable() // needed to implement synchronization
        {
            public void run()
            {
                // The model or index may have changed before the runnable runs, so both are
                // checked again and the flag is cleared before leaving.
                if(abstractModel == null || abstractModelIndexField<0)
                {
                    synchronizingViewToModel = false;
                    return;
                }

                if(isLookup())
                {
                    AbstractModel child = abstractModel.getObject(abstractModelIndexField);

                    // A child is created from the attribute's declared type only when the field
                    // holds a calendar. An empty field with no child leaves the model untouched.
                    // If the instance cannot be created, child stays null and the write below is
                    // skipped.
                    if(getCalendar()!=null && child==null)
                    {
                        try
                        {
                            child = (AbstractModel)abstractModel.getAttributes()[abstractModelIndexField].getType().newInstance();
                            abstractModel.setObject(abstractModelIndexField,child);
                        }
                        catch(Exception ex)
                        {
                            Diagnostic.printStackTrace(ex);
                        }
                    }
                    if(child!=null)
                        child.setCalendar(lookupIndexField<0?child.getToStringIndexField():lookupIndexField,calendar);
                }
                else
                    abstractModel.setCalendar(abstractModelIndexField,calendar);

                // The flag is cleared only after the write, so the observe events fired by
                // setObject or setCalendar reach update while it is still set.
                synchronizingViewToModel = false;
            }
        });
    }

    private void syncModelToView()
    {
        // Unlike the view-to-model direction, this runs at once on the calling thread and needs no
        // model: a null model or a missing child shows a null calendar.
        if(abstractModelIndexField<0) return;

        if(synchronizingViewToModel)
            return;

        // While this is set, the document events caused by setCalendar make syncAbstractModel
        // return without writing.
        synchronizingModelToView = true;
        if(isLookup())
        {
            AbstractModel child = abstractModel!=null?abstractModel.getObject(abstractModelIndexField):null;
            if(child==null)
                setCalendar(null);
            else
                setCalendar(child.getCalendar(lookupIndexField<0?child.getToStringIndexField():lookupIndexField));
        }
        else
            setCalendar(abstractModel!=null?abstractModel.getCalendar(abstractModelIndexField):null);

        synchronizingModelToView = false;
    }

    /**
     * Only the observer registration is moved here. The read-only state changes when the new
     * status later fires an event that update handles.
     */
    public void setApplicationStatus(ApplicationStatus status)
    {
        if(applicationStatus!=null && applicationStatus!=status)
            applicationStatus.removeObserveListener(this);

        if(status!=null && applicationStatus!=status)
            status.addObserveListener(this);

        applicationStatus = status;
    }
    public ApplicationStatus getApplicationStatus()
        {    return applicationStatus;}

    /**
        * Implements the method of the interface AbstractModelEditableComponent
        * in the correct way for a JTextField
        * @return Color
        */
    public Color getBackgroundColor()
    {
        return this.getBackground();
    }

    /**
        * Implements the method of the interface AbstractModelEditableComponent
        * in the correct way for a JTextField
        * @param c Color
        */
    public void setBackgroundColor(Color c)
    {
        this.setBackground(c);
    }

    /**
     * In search mode calls setReadOnly <br>
     * @param editable boolean If false the component in not editable
     */
    public void setEditableSearch(boolean editable)
    {
        editableSearch = editable;

        // Update editable if the current mode is search
        if(applicationStatus!=null && applicationStatus.getStatus()==ApplicationStatus.SEARCH)
        {
            // This runs only in search mode. For example, setEditableSearch(false) during SEARCH
            // makes setReadOnly(true), and the field shows NAVIGATION_COLOR.
            setReadOnly(!editable);
            setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
        }
    }

    public boolean isEditableSearch()
    {
        return editableSearch;
    }

    /**
     * In insert mode calls setReadOnly <br>
     * @param editable boolean If false the component in not editable
     */
    public void setEditableInsert(boolean editable)
    {
        editableInsert = editable;

        // Update editable if the current mode is insert
        if(applicationStatus!=null && applicationStatus.getStatus()==ApplicationStatus.INSERT)
        {
            setReadOnly(!editable);
            setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
        }
    }

    public boolean isEditableInsert()
    {
        return editableInsert;
    }

    /**
    * In update mode calls setReadOnly <br>
    * @param editable boolean If false the component in not editable
    */
   public void setEditableUpdate(boolean editable)
   {
       editableUpdate = editable;

       // Update editable if the current mode is update
       if(applicationStatus!=null && applicationStatus.getStatus()==ApplicationStatus.UPDATE)
       {
           this.setReadOnly(!editable);
           this.setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
       }
   }

   public boolean isEditableUpdate()
   {
       return editableUpdate;
   }

    /**
     * This method sets whether the field
     * edits a lookup child model
     */
    public void setLookup(boolean b)
    {
        lookup = b;
    }

    public boolean isLookup()
    {
        return lookup;
    }

    /**
     * This method allow to set the lookupIndexField
     * the field of the lookup child edited by this component
     */
    public void setLookupIndexField(int lif)
    {
        lookupIndexField = lif;
    }

    public int getLookupIndexField()
    {
        return lookupIndexField;
    }

    /**
         * When the componenet cannot be write (depending by the mode)
         * the background color is changed
         * @param rdOnly boolean
         */
    public void setReadOnly(boolean rdOnly)
    {
        // A request for read-only is always honoured. A request to make the field editable is
        // turned into read-only when the current mode is INSERT, SEARCH or UPDATE and that mode's
        // flag is false. For example, in INSERT with editableInsert false, setReadOnly(false)
        // still gives a read-only field in NAVIGATION_COLOR.
        boolean ro = rdOnly;

        // the readonly property depends by the
        // application status
        if(!ro && applicationStatus != null)
        {
            if(
                applicationStatus.getStatus() != ApplicationStatus.NAVIGATION && (
                (applicationStatus.getStatus() == ApplicationStatus.INSERT && !isEditableInsert())
                || (applicationStatus.getStatus() == ApplicationStatus.SEARCH && !isEditableSearch())
                || (applicationStatus.getStatus() == ApplicationStatus.UPDATE && !isEditableUpdate())
                )
              )
                ro = true;
        }

        // isReadOnly below reads back the state stored by this inherited setter.
        super.setReadOnly(ro);
        // Without a status, the field is white when editable and uses the system control colour
        // otherwise.
        if(applicationStatus!=null)    this.setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
        else                        this.setBackgroundColor(!isReadOnly() ? Color.white : SystemColor.control);
    }

    /**
    * Synchronizes the view when the abstractModel,
    * the lookup child or the application status changes
    * @param e ObserveEvent
    */
    public void update(final ObserveEvent e)
    {
        // Event names are matched by prefix, either against the model's class name or against the
        // bound attribute's name, and only while no view-to-model write is pending.
        if(
            !synchronizingViewToModel && e.getSource() == abstractModel
            && (
                e.getName().startsWith(abstractModel.getClassName())
                || e.getName().startsWith(abstractModel.getAttribute(abstractModelIndexField).getName())
            )
        )
            syncModelToView();
        else if(
            !synchronizingViewToModel && isLookup() && abstractModel != null
            && e.getSource() == abstractModel.getObject(abstractModelIndexField)
            && (
                e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getClassName())
                || e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getAttribute(lookupIndexField<0?abstractModel.getObject(abstractModelIndexField).getToStringIndexField():lookupIndexField).getName())
            )
        )
            syncModelToView();
        else if(e.getSource()==applicationStatus)
            this.setReadOnly(applicationStatus.getStatus()==ApplicationStatus.NAVIGATION);

        // After any event, a focused field calls focusGained with a null event, so its focus
        // handling runs again with the new value or mode.
        if(hasFocus())focusGained(null);
    }

    //--------------------------------------------
    //-- override method for listener
    //--------------------------------------------

    public void setError(boolean b)
    {
        error = b;
        // Clearing the error restores the mode colour by rerunning setReadOnly with the current
        // state. This can also apply a per-mode editable flag that changed in the meantime.
        if(error)
            setBackgroundColor(Color.red);
        else
            setReadOnly(isReadOnly());
    }

    public boolean isError()
    {
        return error;
    }
}
