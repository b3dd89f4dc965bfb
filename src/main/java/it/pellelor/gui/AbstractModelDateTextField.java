package it.pellelor.gui;

import it.pellelor.gui.calendar.DateDocument;
import it.pellelor.gui.calendar.DateTextField;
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

/**
 * This class is the interface between a business component of Swing (DateTextField)
 * and the Model in a MVC pattern.
 * <P>Using the <code>setAbstractModel</code> method it is possible to define the source
 * Model of the visualized data.
 * The text inserted in the underlying business component is notified to
 * the Model and, conversely, the events launched by the model
 * are tracked and, when it is necessary, the visualized data are refreshed.
 */
public class AbstractModelDateTextField extends DateTextField implements AbstractModelEditableComponent, ObserveListener
{
  /** The model providing the visualized value. */
  protected AbstractModel abstractModel;

  /** Attribute model that will contain the index of the abstract model field to use. */
  protected int abstractModelIndexField = -1;

  protected Calendar focusedObjectValue;

  /**
   * Each flag defaults to true. setReadOnly reads the flag for the current status and forces
   * read-only when that flag is false.
   */
  protected boolean editableSearch = true;
  protected boolean editableInsert = true;
  protected boolean editableUpdate = true;

  /** Attribute that states whether the object is relative to an AbstractModelLookup. */
  protected boolean lookup = false;

  /** Attribute storing the index of the abstract model field to use if AbstractModleLookup. */
  protected int lookupIndexField = -1;

  /** Set the background to error */
  protected boolean error = false;

  /**
   * Processes the synchronization of the calendar between the user interface and
   * the model. This synchronization occurs on the insertUpdate events of the Document.
   */
  private void viewToModelCore()
    {
    // Every insert clears the error highlight first. Clearing restores the background colour
    // through setReadOnly.
    setError(false);

    if (abstractModel != null && abstractModelIndexField >= 0)
      {
      // In search mode the raw text goes to the model as a string, so an entry that is not yet a
      // complete date still reaches it as a criterion.
      if (applicationStatus != null && applicationStatus.isSearch())
        {
        // The listener is removed around each write, so the model's change event does not come
        // back to this component and re-sync the view while it is being edited.
        abstractModel.removeObserveListener(this);
        abstractModel.setString(abstractModelIndexField, getText());
        abstractModel.addObserveListener(this);
        }
      else
        {
        // While the popup is open and the text does not form a calendar, nothing is written, so
        // the model keeps its value instead of being cleared.
        if (popup.isVisible() && getCalendar() == null) return;

        // A lookup always writes, because its value lives in the child object. A plain field
        // writes only when the calendar differs, so an unchanged value fires no model event.
        if (isLookup() || Compare.areDifferent(abstractModel.getCalendar(abstractModelIndexField), getCalendar()))
          {
          if (isLookup())
            {
            AbstractModel child = abstractModel.getObject(abstractModelIndexField);

            // A child is created only when there is a calendar to store. An empty entry with no
            // child writes nothing.
            if (getCalendar() != null && child == null)
              {
              try
                {
                // The child is a new instance of the attribute's declared type. If creation fails,
                // the trace is printed and child stays null, so the typed value is dropped.
                child = (AbstractModel) abstractModel.getAttributes()[abstractModelIndexField].getType().newInstance();

                abstractModel.removeObserveListener(this);
                abstractModel.setObject(abstractModelIndexField, child);
                abstractModel.addObserveListener(this);
                }
              catch(Exception ex)
                { /* move on */ Diagnostic.printStackTrace(ex); }
              }

            if (child != null)
              {
              abstractModel.removeObserveListener(this);
              // A negative lookup index selects the child's toString field.
              child.setCalendar(lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField, getCalendar());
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
      }
    }

  Runnable viewToModelRunnable = new Runnable()
    {
    // This goes through viewToModel again. The runnable only runs from invokeLater, so it is on
    // the event thread and reaches viewToModelCore.
    public void run() {viewToModel();}
    };

  private void viewToModel()
    {
    // The component and the model are touched only on the Swing event thread. Calls from other
    // threads are queued.
    if (SwingUtilities.isEventDispatchThread()) viewToModelCore();
    else SwingUtilities.invokeLater(viewToModelRunnable);
    }

  /** Pushes the inserted text to the model. */
  private DocumentListener documentListener = new DocumentListener()
    {
    // Only inserts push to the model. A removal alone leaves the model unchanged until the next
    // insert.
    public void insertUpdate(DocumentEvent e) { viewToModel(); }
    public void removeUpdate(DocumentEvent e) { }
    public void changedUpdate(DocumentEvent e) { }
    };

  /**
   * Constructor of an empty instance.
   * <P>State is setted to read only.
   * To change this state use the method <code>setReadOnly</code>.
   */
  public AbstractModelDateTextField()
    { this(1); }

  /**
   * Constructor of an empty instance.
   * <P>State is setted to read only.
   * To change this state use the method <code>setReadOnly</code>.
   */

  public AbstractModelDateTextField(int enlargement)
    {
    super(enlargement);

    setMargin(new Insets(0,2,0,0));
    setFont(new Font("SansSerif", Font.BOLD, 12));
    // The component starts read-only. A status set later decides whether it becomes editable.
    setReadOnly(true);
    // This replaces the colour setReadOnly chose without a status, which was SystemColor.control.
    setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
    setCalendar(null);
    // The listener is attached last, so the constructor's own setCalendar(null) is not pushed
    // anywhere.
    getDocument().addDocumentListener(documentListener);
    }

  ////////////////////////////////////

  /**
   * This method allows to set a model.
   * @param am the model who will be the model will contain the update of the view.
   * <P>This method allows the synchronization of the model an the view in the both sense.
   */
  public void setAbstractModel(AbstractModel am)
    {
    // With the same model there is no re-registration and no re-sync.
    if (abstractModel == am) return;

    // This component listens to the model only while both a model and a non-negative index are
    // set. Both setters keep that rule by removing before the change and adding after it.
    if (abstractModel != null && abstractModelIndexField >= 0) abstractModel.removeObserveListener(this);
    abstractModel = am;
    if (abstractModel != null && abstractModelIndexField >= 0) abstractModel.addObserveListener(this);

    syncModelToView();

    // syncModelToViewCore can return early or run later, so the field is cleared here at once.
    if (am == null)
      setCalendar(null);
    }

  /** This method allows to get the AbstractModel model. */
  public AbstractModel getAbstractModel() { return abstractModel; }

  /**
   * This method allows to set the model's attribute index.
   * @param index the index of the attribute of the model who will contain the update
   * of the view.
   * <P>This method allows the synchronization of the abstractModel and the view in the both sense.
   */
  public void setAbstractModelIndexField(int index)
    {
    if (abstractModelIndexField == index) return;

    if (abstractModel != null && abstractModelIndexField >= 0) abstractModel.removeObserveListener(this);
    abstractModelIndexField = index;
    if (abstractModel != null && abstractModelIndexField >= 0) abstractModel.addObserveListener(this);

    syncModelToView();

    // A negative index makes syncModelToViewCore return early, so the field is cleared explicitly.
    if (index < 0) setCalendar(null);
    }

  /** This method allows to get value of abstractModelIndexField attribute. */
  public int getAbstractModelIndexField() { return abstractModelIndexField; }

  /**
   * Updates the value of the graphical component by reading the source abstract model.
   */

  private void syncModelToViewCore()
    {
    // A negative index means unbound, and the view is left as it is.
    if (abstractModelIndexField < 0) return;

    // Query by example shows text rather than a calendar. qbe is true only with a non-null model,
    // which the branch below relies on.
    boolean qbe = abstractModel != null ? abstractModel.isQueryByExample() : false;

    if (isLookup())
      {
      AbstractModel child = abstractModel != null ? abstractModel.getObject(abstractModelIndexField) : null;
      if (child == null) setCalendar(null);
      else
        if (qbe) setText(child.getString(lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField));
        else setCalendar(child.getCalendar(lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField));
      }
    else
      if (qbe)
        {
        String t = abstractModel.getQueryByExampleCalendar(abstractModelIndexField).toExternalString();

        // setText is called only when the text differs, because setText fires insertUpdate and
        // would write back to the model.
        if (!getText().equals(t)) setText(t);
        }
      else setCalendar(abstractModel != null ? abstractModel.getCalendar(abstractModelIndexField) : null);
    }

  Runnable syncModelToViewRunnable = new Runnable()
    {
    public void run() {syncModelToViewCore();}
    };

  private void syncModelToView()
    {
    if (SwingUtilities.isEventDispatchThread()) syncModelToViewCore();
    else SwingUtilities.invokeLater(syncModelToViewRunnable);
    }

  public void setApplicationStatus(ApplicationStatus status)
    {
    // The listener moves only when the status object actually changes, so the same status is never
    // registered twice.
    if (applicationStatus != null && applicationStatus != status)
      applicationStatus.removeObserveListener(this);
    if (status != null && applicationStatus != status)
      status.addObserveListener(this);

    applicationStatus = status;
    ((DateDocument)getDocument()).setApplicationStatus(status);
    ((OperatorCalendarPanel)getPopup()).setApplicationStatus(status);
    }
  public ApplicationStatus getApplicationStatus()
    { return applicationStatus; }

  public Color getBackgroundColor()
    { return getBackground(); }
  public void setBackgroundColor(Color c)
    { setBackground(c); }
  public void setEditableSearch(boolean editable)
    {
    editableSearch = editable;
    // The flag takes effect at once only while search is the current mode. Otherwise it applies
    // through setReadOnly on the next status change.
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.SEARCH)
      {
      setReadOnly(!editable);
      setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
      }
    }
  public boolean isEditableSearch()
    { return editableSearch; }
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
    { return editableInsert; }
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
    { return editableUpdate; }

  /** This method allows to set the status of Lookup component. */
  public void setLookup(boolean b) { lookup = b; }
  /** This method returns true if the current component is a Lookup. */
  public boolean isLookup() { return lookup; }

  /** This method allows to set the lookup index field which value is shown. */
  public void setLookupIndexField(int lif) { lookupIndexField = lif; }
  /** This method allows to get the lookup index field which value is shown. */
  public int getLookupIndexField() { return lookupIndexField; }

  /** This method allows to set the status of the current object. */
  public void setReadOnly(boolean rdOnly)
    {
    // if the ApplicationStatus is null listen to the isReadOnly parameter
    if (!rdOnly && applicationStatus != null &&
        applicationStatus.getStatus() != ApplicationStatus.NAVIGATION &&
        (
         (applicationStatus.getStatus() == ApplicationStatus.INSERT && !isEditableInsert()) ||
         (applicationStatus.getStatus() == ApplicationStatus.SEARCH && !isEditableSearch()) ||
         (applicationStatus.getStatus() == ApplicationStatus.UPDATE && !isEditableUpdate())
        )) rdOnly = true;

    // A request to become editable is turned into read-only when the flag for the current mode is
    // false. Navigation and a null status keep the request as given.
    super.setReadOnly(rdOnly);
    // Editable shows the status colour and read-only shows the navigation colour. Without a status
    // the colours are white or SystemColor.control.
    if (applicationStatus != null) setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
    else setBackgroundColor(!isReadOnly() ? Color.white : SystemColor.control);
    }

  /**
   * This method processes the changes to the underlying model:
   * - if the event comes from abstractModel for the bound field, the user interface is refreshed;
   * - if the event comes from the lookup model for the shown field, the user interface is refreshed;
   * - if the event comes from applicationStatus, the read only state is updated
   *   and the user interface is refreshed.
   */
  public void update(ObserveEvent e)
    {
    // Events are matched by name prefix, either the model's class name or the bound attribute's
    // name. This class registers on the model only with a non-negative index, which getAttribute
    // needs here.
    if (e.getSource() == abstractModel &&
        (e.getName().startsWith(abstractModel.getClassName()) ||
         e.getName().startsWith(abstractModel.getAttribute(abstractModelIndexField).getName())))
      syncModelToView();

    else
      if (isLookup() && abstractModel != null && e.getSource() == abstractModel.getObject(abstractModelIndexField) &&
          (e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getClassName()) ||
           e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getAttribute(lookupIndexField < 0 ? abstractModel.getObject(abstractModelIndexField).getToStringIndexField() : lookupIndexField).getName())))
        syncModelToView();

      else
        if (e.getSource() == applicationStatus)
          {
          // Navigation is read-only. Other modes become editable subject to the per-mode flags.
          setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);

          // The refresh is queued so it runs after the handling of this status change has
          // finished.
          SwingUtilities.invokeLater(new Runnable() { public void run() { syncModelToView(); }});
          }
    }

  /**
   * This method set the component background to red (only if the errors exist) or
   * with the original colour (only if the error dosen't exist).
   */
  public void setError(boolean b)
    {
    error = b;

      // Clearing the error reapplies the current read-only state, which only restores the matching
      // background colour.
      if (error) setBackgroundColor(Color.red); else setReadOnly(isReadOnly());

    }

  public boolean isError() { return error; }

  }
