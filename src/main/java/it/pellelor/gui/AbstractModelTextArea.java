/*
 * A Swing text area bound to one attribute of an AbstractModel, keeping the text and the attribute
 * in step both ways. Edits raise document events that, after deferred hops on the event thread,
 * reach viewToModel and write the text into the model. Model observe events reach syncModelToView,
 * which pushes the value back through the deferred setText override; two flags make each direction
 * skip while the other is marked busy. In lookup mode the attribute holds a child model and the
 * text maps to one field of that child. An ApplicationStatus observer switches editability and
 * colour per mode, and double-clicks are rebroadcast to this component's own listeners.
 */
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

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class AbstractModelTextArea extends JTextArea implements AbstractModelEditableComponent, ObserveListener, Observed {
  protected AbstractModel abstractModel;
  /**
   * A value of -1 means unbound; while it is negative, listener registration, both sync directions
   * and the double-click event are all skipped.
   */
  protected int abstractModelIndexField = -1;
  protected String focusedObjectValue;
  protected ApplicationStatus applicationStatus;
  protected boolean editableSearch = true;
  protected boolean editableInsert = true;
  protected boolean editableUpdate = true;
  protected boolean lookup = false;
	/**
	 * A value of -1 means the child's getToStringIndexField is used instead.
	 */
	protected int lookupIndexField = -1;
  protected boolean error = false;
  protected boolean autoTrim = false;

  protected Vector observeListeners = new Vector();

  /**
   * viewToModel returns early while this is set, and syncModelToView returns early while the other
   * flag is set.
   */
  boolean synchronizingModelToView = false;
  boolean synchronizingViewToModel = false;

  /**
   * Clears any error, then writes the text in a later event-thread turn. In lookup mode it creates
   * the child on demand, sets its lookup field and stores the child back into the attribute.
   */
  private void viewToModel() {
    setError(false);
		if (synchronizingModelToView || abstractModel==null || abstractModelIndexField < 0) {
      return;
    }
    synchronizingViewToModel = true;
    // The text is captured now, so the deferred write uses the value from when the edit was seen.
    final String text = getText();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (isLookup()) {
          AbstractModel child = abstractModel.getObject(abstractModelIndexField);
          // Whitespace-only text with no child leaves the attribute null instead of creating an
          // empty child.
          if (AbstractModelTextArea.this.getText().trim().equals("") && child == null) {
            synchronizingViewToModel = false;
            return;
          }
          if (child == null) {
            try {
              // The child is built from the attribute's declared type through its no-arg
              // constructor; any exception is logged and the write is dropped.
              child = (AbstractModel)abstractModel.getAttributes()[abstractModelIndexField].getType().newInstance();
            }catch(Exception ex) {
              Diagnostic.printStackTrace(ex);
              // The flag is reset on every exit path, because syncModelToView ignores all model
              // updates while it stays set.
              synchronizingViewToModel = false;
              return;
            }
          }
					child.setString(lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField, text);
          // The child is stored back even when it already was the attribute's value.
          abstractModel.setObject(abstractModelIndexField, child);
        }
        else
          abstractModel.setString(abstractModelIndexField, text);
        synchronizingViewToModel = false;
      }
    });
  }

  /**
   * Insert, remove and attribute changes all funnel to viewToModel, deferred so that it runs after
   * the current document notification.
   */
  private DocumentListener documentListener = new DocumentListener() {
    public void insertUpdate(DocumentEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          viewToModel();
        }
      });
    }
    public void removeUpdate(DocumentEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          viewToModel();
        }
      });
    }
    public void changedUpdate(DocumentEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          viewToModel();
        }
      });
    }
  };

  /**
   * During the superclass constructor this override runs before documentListener is initialised,
   * which is why both constructors register the listener again.
   */
  public void setDocument(Document doc) {
    if (getDocument() != null)
      getDocument().removeDocumentListener(documentListener);
    super.setDocument(doc);
    getDocument().addDocumentListener(documentListener);
  }

  public AbstractModelTextArea(int row, int col) {
    super(row, col);
    setMargin(new Insets(0,2,0,0));
    setFont(new Font("SansSerif", Font.BOLD, 12));
    // No status is set yet, so this picks SystemColor.control; the next call then replaces it with
    // the navigation colour.
    setReadOnly(true);
    setLineWrap(true);
    setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
    getDocument().addDocumentListener(documentListener);
  }
  public AbstractModelTextArea() {
    setMargin(new Insets(0,2,0,0));
    setFont(new Font("SansSerif", Font.BOLD, 12));
    setReadOnly(true);
    setLineWrap(true);
    setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
    getDocument().addDocumentListener(documentListener);
    // Only this constructor adds the double-click handler, which fires "DoubleClicked" with the
    // attribute's current value as the new value.
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && abstractModel != null && abstractModelIndexField >= 0)
          fireObserve(new ObserveEvent(AbstractModelTextArea.this, "DoubleClicked", null, abstractModel.getValue(abstractModelIndexField)));
      };
    });
  }

  /**
   * Model observation starts only when both model and index are set; setAbstractModelIndexField
   * mirrors this, so the two setters may be called in either order.
   */
  public void setAbstractModel(AbstractModel am) {
    if (abstractModel == am) return;
    if (abstractModel != null && abstractModelIndexField >= 0)
      abstractModel.removeObserveListener(this);
    abstractModel = am;
    if (abstractModel != null && abstractModelIndexField >= 0) {
      abstractModel.addObserveListener(this);
      syncModelToView();
    }
  }

  public AbstractModel getAbstractModel() {
    return abstractModel;
  }

  public void setAbstractModelIndexField(int index) {
    if (abstractModelIndexField == index) return;
    if (abstractModel != null && abstractModelIndexField >= 0)
      abstractModel.removeObserveListener(this);
    abstractModelIndexField = index;
    if (abstractModel != null && abstractModelIndexField >= 0)
      abstractModel.addObserveListener(this);
    syncModelToView();
  }

  public int getAbstractModelIndexField() {
    return abstractModelIndexField;
  }

  /**
   * Lookup mode shows the child's chosen field, or blank when there is no child; otherwise it
   * shows the attribute string, or "" when no model is set.
   */
  private void syncModelToView() {
    if (abstractModelIndexField < 0) return;
    if (synchronizingViewToModel) return;
    synchronizingModelToView = true;
		if (isLookup()) {
      AbstractModel child = abstractModel != null ? abstractModel.getObject(abstractModelIndexField) : null;
      if (child == null) {
        setText("");
      }
      else {
        setText(child.getString(lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField));
      }
    }
    else {
			setText(abstractModel != null ? abstractModel.getString(abstractModelIndexField) : "");
    }
    synchronizingModelToView = false;
  }

  /**
   * The replacement is deferred and skipped when the text is unchanged. A focused caret keeps its
   * offset, clamped to [0, length]; for example, caret 10 with new text of length 4 ends at 4.
   */
  public void setText(final String text) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // With autoTrim on, model values reach the view without surrounding whitespace.
        String t = autoTrim && text != null ? text.trim() : text;
        if (!AbstractModelTextArea.super.getText().equals(t)) {
          int caretPos = -1;
          if (AbstractModelTextArea.this.hasFocus())
            caretPos = AbstractModelTextArea.this.getCaretPosition();
          AbstractModelTextArea.super.setText(t);
          if (caretPos != -1)
            AbstractModelTextArea.this.setCaretPosition(caretPos > 0 ? (caretPos < AbstractModelTextArea.this.getDocument().getLength() ? caretPos : AbstractModelTextArea.this.getDocument().getLength()) : 0);
          synchronizingModelToView = false;
        }
      }
    });
  }

  /**
   * Observation moves from the old status to the new one; passing the same status again changes
   * nothing.
   */
  public void setApplicationStatus(ApplicationStatus status) {
      if (applicationStatus != null && applicationStatus != status)
        applicationStatus.removeObserveListener(this);
      if (status != null && applicationStatus != status)
        status.addObserveListener(this);
      applicationStatus = status;
  }

  public ApplicationStatus getApplicationStatus() {
    return applicationStatus;
  }

  public Color getBackgroundColor() {
    return getBackground();
  }

  public void setBackgroundColor(Color c) {
    setBackground(c);
  }

  /**
   * The flag takes effect immediately only while the status is SEARCH; otherwise it is applied on
   * the next status event through setReadOnly.
   */
  public void setEditableSearch(boolean editable) {
    editableSearch = editable;
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.SEARCH) {
      setReadOnly(!editable);
      setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
    }
  }

  public boolean isEditableSearch() {
    return editableSearch;
  }

  public void setEditableInsert(boolean editable) {
    editableInsert = editable;
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.INSERT) {
      setReadOnly(!editable);
      setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
    }
  }

  public boolean isEditableInsert() {
    return editableInsert;
  }

  public void setEditableUpdate(boolean editable) {
    editableUpdate = editable;
    if (applicationStatus != null && applicationStatus.getStatus() == ApplicationStatus.UPDATE) {
      setReadOnly(!editable);
      setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
    }
  }

  public boolean isEditableUpdate() {
    return editableUpdate;
  }

  public void setLookup(boolean b) {
    lookup = b;
  }
  public boolean isLookup() {
    return lookup;
  }

  public void setAutoTrim(boolean b) {
    autoTrim = b;
  }

  public boolean isAutoTrim() {
    return autoTrim;
  }

	public void setLookupIndexField(int lif) {
		lookupIndexField = lif;
	}

	public int getLookupIndexField() {
		return lookupIndexField;
	}

  /**
   * A request to become editable is forced back to read-only when the status is outside NAVIGATION
   * and the current mode's flag is off; for example, INSERT with editableInsert false stays
   * read-only. Editable areas take the status colour and read-only ones the navigation colour, or
   * white and control when there is no status.
   */
  public void setReadOnly(boolean rdOnly) {
    if (!rdOnly && applicationStatus != null &&
			  applicationStatus.getStatus() != ApplicationStatus.NAVIGATION
	      && ((applicationStatus.getStatus() == ApplicationStatus.INSERT && !isEditableInsert())
                     || (applicationStatus.getStatus() == ApplicationStatus.SEARCH && !isEditableSearch())
                     || (applicationStatus.getStatus() == ApplicationStatus.UPDATE && !isEditableUpdate()))) {
      rdOnly = true;
    }
    setEditable(!rdOnly);
    // The caret's visibility is changed only while focused.
    if (hasFocus())
      getCaret().setVisible(!rdOnly);
    if (applicationStatus != null)
      setBackgroundColor(!isReadOnly() ? applicationStatus.getColor() : ApplicationStatus.NAVIGATION_COLOR);
    else
      setBackgroundColor(!isReadOnly() ? Color.white : SystemColor.control);
  }

  public boolean isReadOnly() {
    return !isEditable();
  }

  public void update(ObserveEvent e) {
    // events named after the model class or the bound attribute refresh the view
		if (e.getSource() == abstractModel && (e.getName().startsWith(abstractModel.getClassName()) || e.getName().startsWith(abstractModel.getAttribute(abstractModelIndexField).getName()))) {
			syncModelToView();
    }
    else if (isLookup() && abstractModel != null && e.getSource() == abstractModel.getObject(abstractModelIndexField)
					&& (e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getClassName()) ||
		    e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getAttribute(lookupIndexField < 0 ? abstractModel.getObject(abstractModelIndexField).getToStringIndexField() : lookupIndexField).getName()))) {
			// Reached for events from the current child whose name starts with its class name or
			// with the name of the displayed field.
			syncModelToView();
    }
    else if (e.getSource() == applicationStatus) {
			// Read-only exactly in NAVIGATION; in other modes setReadOnly still applies the
			// per-mode flags.
			setReadOnly(applicationStatus.getStatus() == ApplicationStatus.NAVIGATION);
    }
  }

  /**
   * Red marks an error; clearing it recomputes the normal colour through setReadOnly without
   * changing editability. Every edit clears it through viewToModel.
   */
  public void setError(boolean b) {
    error = b;
    if (error)
      setBackgroundColor(Color.red);
    else
      setReadOnly(isReadOnly());
  }

  public boolean isError() {
    return error;
  }

  public void removeAllObserveListener() {
    observeListeners.removeAllElements();
  }

  public void addObserveListener(ObserveListener l) {
    // Duplicates are ignored, so a listener receives each event once.
    if (!observeListeners.contains(l))
      observeListeners.add(l);
  }

  public void removeObserveListener(ObserveListener l) {
    observeListeners.remove(l);
  }

  /**
   * Listeners are called synchronously, in registration order.
   */
  protected void fireObserve(ObserveEvent e) {
    for (int i = 0; i < observeListeners.size(); i++)
      ((ObserveListener)observeListeners.get(i)).update(e);
  }

}
