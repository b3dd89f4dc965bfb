package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;
import it.pellelor.util.Diagnostic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field bound to one attribute of an AbstractModel, optionally through a lookup child model.
 * Edits go to the model and model events come back to the view. Two flags stop each direction from
 * re-triggering the other.
 */
public class AbstractModelTextField extends JTextField implements AbstractModelEditableComponent, ObserveListener, Observed
{
    protected AbstractModel abstractModel;
    /**
     * A negative index leaves the field unbound: no model listener is registered and neither sync
     * direction does anything.
     */
    protected int abstractModelIndexField = -1;// Nullo di default
    protected ApplicationStatus applicationStatus;
    protected boolean editableSearch = true;
    protected boolean editableInsert = true;
    protected boolean editableUpdate = true;
    protected boolean lookup = false;
    protected int lookupIndexField = -1;
    protected boolean error = false;
    protected boolean autoTrim = false;
    protected Vector observeListeners = new Vector();

    protected int textMaxLength = -1;
    protected boolean upperCase = false;

    public AbstractModelTextField()
    {
        super();

        this.setMargin(new Insets(0,2,0,0));
        this.setFont(new Font("SansSerif", Font.BOLD, 12));
        // Runs before any ApplicationStatus is set, so only editability changes here. The next
        // line then replaces the background.
        this.setReadOnly(true);
        this.setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
        // Installs the document that applies the upper-case and maximum-length rules. The
        // overridden setDocument also attaches the listener that pushes edits to the model.
        this.setDocument(new TextFieldDocument());
        this.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Fires only on a double click while bound, and passes the model's current value
                // of the bound attribute.
                if(e.getClickCount() == 2 && abstractModel!=null && abstractModelIndexField>=0)
                    fireObserve(new ObserveEvent(AbstractModelTextField.this,"DoubleClicked",null,abstractModel.getValue(abstractModelIndexField)));
            }
        });
    }

    /**
     * Implementates the interface AbstractModelEditableComponent
     * @param am AbstractModel sets the abstractModel
     */
    public void setAbstractModel(AbstractModel am)
    {
        // Same model means no work, so the listener is not registered twice and no resync happens.
        if(abstractModel == am)return;

        // The listener is registered only while both model and index are valid. Removal must test
        // the old values, so it runs before the assignment.
        if(abstractModel != null && abstractModelIndexField>=0)
            abstractModel.removeObserveListener(this);

        abstractModel = am;

        if(abstractModel != null && abstractModelIndexField>=0)
            abstractModel.addObserveListener(this);

        // If the new model is null, the core sync returns early and the old text stays visible.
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
        // Same rules as setAbstractModel: no-op on an equal value, and listener removal tested
        // against the old index.
        if(abstractModelIndexField == index)return;

        if(abstractModel != null && abstractModelIndexField>=0)
            abstractModel.removeObserveListener(this);

        abstractModelIndexField = index;

        if(abstractModel != null && abstractModelIndexField>=0)
            abstractModel.addObserveListener(this);

        syncModelToView();
    }

    public int getAbstractModelIndexField()
    {
        return abstractModelIndexField;
    }

    /**
     * set the max length of the text
     * @param length int
     */
    public void setTextMaxLength(int length)
    {
        textMaxLength = length;
    }

    /**
     * return the max length of the text
     * @return int
     */
    public int getTextMaxLength()
    {
        return textMaxLength;
    }

    /**
     * set if the text must be converted to uppercase
     * @param value boolean
     */
    public void setUpperCase(boolean value)
    {
        upperCase = value;
    }

    /**
     * return true if the text must be converted to uppercase
     * @return boolean
     */
    public boolean isUpperCase()
    {
        return upperCase;
    }

    /**
     * Document used by TextField
     */
    class TextFieldDocument extends PlainDocument
    {
        /**
         * Insert a portion of text into the text field. Does not insert the
         * string when the resulting sum of text in this component and this
         * text is longer than the maximum value
         *
         * @param     offs Offset (zero based) where to insert the text
         * @param     str   Text to insert
         * @param     a     Attributes
         */
        public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException
        {
            // Converts before the length check, so the limit counts the converted string.
            if (upperCase)
                str = str.toUpperCase();

            // A negative limit disables the check. An insert that would pass the limit is dropped
            // whole, not truncated: with a limit of 5, 3 characters present and "abc" pasted, 6 >
            // 5 and nothing is inserted. Text set from the model also passes through here.
            if (textMaxLength >= 0 && (getLength() + str.length()) > textMaxLength)
                return;

            super.insertString(offs,str,a);
        }
   }

    /**
     * Method used to change the value of the field
     * in the abstractModel
     * it is done only if the
     * abstractModelIndexField is >= 0
     */
    private void viewToModelCore()
    {
        // Every edit clears the error state first, even when nothing is written to the model.
        setError(false);

        // Skips edits caused by syncModelToViewCore's own setText, which would otherwise be
        // written straight back to the model.
        if(synchronizingModelToView || abstractModel==null || abstractModelIndexField<0)
            return;

        // Notify to start synchronization in viewToModelCore
        // (if it have not ended)
        synchronizingViewToModel = true;

        String text = getText();
        // If model is null exit
        if(abstractModel == null)return;

        if(isLookup()) // If the text is a lookup
        {
            AbstractModel child = abstractModel.getObject(abstractModelIndexField);

            // Blank text with no child creates no empty child model.
            if(getText().trim().equals("") && child==null)
            {
                synchronizingViewToModel = false;
                return;
            }

            if(child==null)
            {
                try
                {
                    // Builds the child from the attribute's declared type through its no-arg
                    // constructor. On failure the model is left unchanged.
                    child = (AbstractModel)abstractModel.getAttributes()[abstractModelIndexField].getType().newInstance();
                }
                catch(Exception ex)
                {
                    Diagnostic.printStackTrace(ex);
                    synchronizingViewToModel = false;
                    return;
                }
            }

            // A negative lookup index means the child's toString field.
            child.setString(lookupIndexField<0?child.getToStringIndexField():lookupIndexField,text);
            // The child is set on the parent even when it already existed, so the parent notifies
            // its listeners.
            abstractModel.setObject(abstractModelIndexField,child);
        }
        else // normal text
            abstractModel.setString(abstractModelIndexField,text);

        // notify that the sincronization in viewToModelCore is ended
        synchronizingViewToModel = false;
    }

    /**
     * A single instance is reused for every deferred call.
     */
    Runnable viewToModelRunnable = new Runnable()
    {
        public void run()
        {
            viewToModelCore();
        }
    };

    boolean synchronizingModelToView = false;
    boolean synchronizingViewToModel = false;

    /**
     * when text is changed the
     * abstractModel is updated
     * on the event dispatch thread
     */
    private void viewToModel()
    {
        // Off the event dispatch thread the write is queued. The text is then read when the
        // runnable runs, not when the document changed.
        if(SwingUtilities.isEventDispatchThread())
            viewToModelCore();
        else
            SwingUtilities.invokeLater(viewToModelRunnable);
    }

    //--------------------------------------------
    //-- start implementation of DocumentListener
    //--------------------------------------------

    private DocumentListener documentListener = new DocumentListener()
    {
        public void insertUpdate(DocumentEvent e)
        {
            viewToModel();
        }

        public void removeUpdate(DocumentEvent e)
        {
            viewToModel();
        }

        public void changedUpdate(DocumentEvent e)
        {
            viewToModel();
        }
    };

    //--------------------------------------------
    //-- end implementation of DocumentListener
    //--------------------------------------------
    //--------------------------------------------
    //-- synchronization on the event dispatch thread
    //--------------------------------------------

    Runnable syncModelToViewRunnable = new Runnable()
    {
        public void run()
        {
            syncModelToViewCore();
        }
    };

    private void syncModelToView()
    {
        if(SwingUtilities.isEventDispatchThread())
            syncModelToViewCore();
        else
            SwingUtilities.invokeLater(syncModelToViewRunnable);
    }
    //--------------------------------------------
    //-- end synchronization on the event dispatch thread
    //--------------------------------------------

    private void syncModelToViewCore()
    {
        if(abstractModel == null || abstractModelIndexField<0)
            return;

        if(synchronizingViewToModel) // If in synchronizingViewToModel exit
            return;

        // Notify to start synchronization in syncModelToViewCore
        synchronizingModelToView = true;

        if(isLookup()) // If it is a lookup
        {
            AbstractModel child = abstractModel!=null?abstractModel.getObject(abstractModelIndexField):null;
            if(child == null)
                setText("");
            else
            {
                // setText moves the caret, so its position is put back only if it still fits. A
                // caret at 4 with new text "ab" (length 2) is not restored.
                int curPos = getCaretPosition();
                setText(child.getString(lookupIndexField<0?child.getToStringIndexField():lookupIndexField));
                if(curPos <= getText().length())
                    setCaretPosition(curPos);
            }
        }
        else // Generic field
        {
            int curPos = getCaretPosition();
            setText( abstractModel != null ? abstractModel.getString(abstractModelIndexField) : "");
            if(curPos <= getText().length())
                setCaretPosition(curPos);
        }

        // Notify the end of syncvalues
        synchronizingModelToView = false;
    }

    //--------------------------------------------
    //-- Interface AbstractModelEditableComponent
    //--------------------------------------------

    /**
     * This methods allow to
     * implement the interface AbstractModelEditableComponent
     * @param status ApplicationStatus
     */
    public void setApplicationStatus(ApplicationStatus status)
    {
        // Moves this listener from the old status to the new one. An equal status changes nothing.
        if(applicationStatus!=null && applicationStatus!=status)
            applicationStatus.removeObserveListener(this);

        if(status!=null && applicationStatus!=status)
        {
            status.addObserveListener(this);
            // Assigned before setReadOnly because that method reads applicationStatus to decide
            // editability and color.
            applicationStatus = status;
            setReadOnly(status.getStatus()==ApplicationStatus.NAVIGATION);
        }

        // Also runs for a null status. The field then keeps its current editability.
        applicationStatus = status;
    }

    public ApplicationStatus getApplicationStatus()
    {
        return applicationStatus;
    }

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
            setReadOnly(!editable);
            // setReadOnly already sets this color. Repeating it here keeps the color in step with
            // the final read-only state.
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
     * set the auto trim property
     * @param b boolean
     */
    public void setAutoTrim(boolean b)
    {
        autoTrim = b;
    }

    /**
     * return the auto trim property
     * @return boolean
     */
    public boolean isAutoTrim()
    {
        return autoTrim;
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
        // A read-only request is always honored. A writable request becomes read-only when the
        // current mode's editable flag is off. Navigation mode only becomes read-only when the
        // caller passes true.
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

        setEditable(!ro);
        // The caret is shown only when the field has focus and is writable.
        getCaret().setVisible(hasFocus() && !ro);
        // With a status, writable fields take the mode color and read-only ones NAVIGATION_COLOR.
        // Without one, white and the system control color. This replaces an error background.
        if(applicationStatus!=null)    this.setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
        else                        this.setBackgroundColor(!isReadOnly() ? Color.white : SystemColor.control);
    }

    public boolean isReadOnly()
    {
        // Read-only is not stored separately; it is derived from the Swing editable flag.
        return !isEditable();
    }

    /**
    * Synchronizes the view when the abstractModel,
    * the lookup child or the application status changes
    * @param e ObserveEvent
    */
    public void update(final ObserveEvent e)
    {
        // Model events are matched by name prefix: the class name for whole-model events, or the
        // bound attribute's name. Because this is a prefix test, an attribute "code" also matches
        // an event named "codeDescription".
        if(
            e.getSource() == abstractModel
            && (
                e.getName().startsWith(abstractModel.getClassName())
                || e.getName().startsWith(abstractModel.getAttribute(abstractModelIndexField).getName())
            )
        )
            syncModelToView();
        else if(
            isLookup()
            && abstractModel != null
            && e.getSource() == abstractModel.getObject(abstractModelIndexField)
            && (
                e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getClassName())
                || e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getAttribute(lookupIndexField<0?abstractModel.getObject(abstractModelIndexField).getToStringIndexField():lookupIndexField).getName())
            )
        )
            syncModelToView();
        else if(e.getSource()==applicationStatus)
            this.setReadOnly(applicationStatus.getStatus()==ApplicationStatus.NAVIGATION);
    }

    //--------------------------------------------
    //-- override method for listener
    //--------------------------------------------

    public void setDocument(Document doc)
    {
        // Detaches the listener from the old document so that document no longer writes to the
        // model.
        if(getDocument()!=null)
            getDocument().removeDocumentListener(documentListener);

        super.setDocument(doc);
        getDocument().addDocumentListener(documentListener);
    }

    public void setError(boolean b)
    {
        error = b;
        // Red marks the error. Clearing it restores the mode color through setReadOnly.
        if(error)
            setBackgroundColor(Color.red);
        else
            setReadOnly(isReadOnly());
    }

    public boolean isError()
    {
        return error;
    }

    public void setText(String text)
    {
        // With autoTrim on, both model values and programmatic text are trimmed before comparison.
        String t = autoTrim&&text!=null?text.trim():text;

        // Equal text is not reset. This avoids document events and keeps the caret in place.
        if(!getText().equals(t))
            super.setText(t);
    }

    //---------------------------------------
    //      Observed implementation
    //---------------------------------------

    public void removeAllObserveListener()
        {    observeListeners.removeAllElements();}

    public void addObserveListener(ObserveListener l)
    {
        // A listener is added only once. Duplicates are ignored.
        if(!observeListeners.contains(l))
            observeListeners.add(l);
    }

    public void removeObserveListener(ObserveListener l)
        {    observeListeners.remove(l);}

    protected void fireObserve(ObserveEvent e)
    {
        for(int i=0;i<observeListeners.size();i++)
            ((ObserveListener)observeListeners.get(i)).update(e);
    }

    public void setUI(TextUI tui)
    {
        TextUI prevUI = getUI();
        Border b = getBorder();

        super.setUI(tui);
        // Keeps a border set before a look-and-feel change. The first install (no previous UI)
        // keeps the UI's default border.
        if(prevUI!=null)
            setBorder(b);
    }

    public void updateUI()
    {
        super.updateUI();
    }
}//class
