/*
 * A Swing password field bound to one attribute of an AbstractModel: edits to the text are written
 * into the model, and the model's change events write the stored value back into the field. Text
 * heading for the model passes through getPassword, which, unless hiddenOnly is set, turns it into
 * a lowercase hex SHA-256 digest. The flags synchronizingModelToView and synchronizingViewToModel
 * stop each direction from echoing back through the other. Editability and background colour
 * follow an observed ApplicationStatus, and per-mode flags decide whether SEARCH, INSERT or UPDATE
 * unlock the field. The field is itself Observed and passes double-click events to its own
 * listeners.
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class AbstractModelPasswordTextField extends JPasswordField implements AbstractModelEditableComponent, ObserveListener, Observed {
    protected AbstractModel abstractModel;
    /**
     * A value of -1 means unbound; syncing and model listener registration run only when this is
     * zero or more and a model is set.
     */
    protected int abstractModelIndexField = -1;
    protected ApplicationStatus applicationStatus;
    protected boolean editableSearch = true;
    protected boolean editableInsert = true;
    protected boolean editableUpdate = true;
    /**
     * In lookup mode the bound attribute holds a child AbstractModel, and the text maps to the
     * child's field at lookupIndexField, or to its toString index field when lookupIndexField is
     * negative.
     */
    protected boolean lookup = false;
    protected int lookupIndexField = -1;
    protected boolean error = false;
    protected boolean autoTrim = false;
    /**
     * Holds ObserveListener instances; addObserveListener keeps the entries distinct.
     */
    protected Vector observeListeners = new Vector();
    /**
     * When true, getPassword returns the typed characters without hashing.
     */
    protected boolean hiddenOnly = false;
    /**
     * When true, getPassword hashes once instead of twice.
     */
    protected boolean singleSha256 = false;
    
    public AbstractModelPasswordTextField(int size) {
        super(size);
        setMargin(new Insets(0, 2, 0, 0));
        setFont(new Font("SansSerif", Font.BOLD, 12));
        // The status is still null here, so setReadOnly picks SystemColor.control; the next line
        // replaces it with NAVIGATION_COLOR.
        setReadOnly(true);
        setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
        // Each insert, remove or attribute change in the document runs viewToModel.
        getDocument().addDocumentListener(documentListener);
        getCaret().addChangeListener(new CaretChangeListener());
    }
    
    public AbstractModelPasswordTextField() {
        setMargin(new Insets(0, 2, 0, 0));
        setFont(new Font("SansSerif", Font.BOLD, 12));
        setReadOnly(true);
        setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
        getDocument().addDocumentListener(documentListener);
        // Only the no-argument constructor adds this listener, so a field built with a size never
        // reports double-clicks. The event carries the value that abstractModel.getValue returns
        // for the bound attribute.
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    if ((abstractModel != null) && (abstractModelIndexField >= 0)) {
                        fireObserve(new ObserveEvent(AbstractModelPasswordTextField.this, "DoubleClicked", null, abstractModel.getValue(abstractModelIndexField)));
                    }
                }
            }
        });
        getCaret().addChangeListener(new CaretChangeListener());
    }
    
    public void setSingleSha256(boolean value) {
        this.singleSha256 = value;
    }
    
    public boolean isSingleSha256() {
        return (singleSha256);
    }
    
    public void setHiddenOnly(boolean value) {
        this.hiddenOnly = value;
    }
    
    public boolean isHiddenOnly() {
        return (hiddenOnly);
    }
    
    /**
     * Reentrancy guards: each is true only while its own sync direction is running.
     */
    boolean synchronizingModelToView = false;
    boolean synchronizingViewToModel = false;
    
    // Returns the hex SHA-256 digest (double-hashed unless singleSha256) of the typed text;
    // text of 64 characters is taken as an already hashed value and returned as is.
    public char[] getPassword() {
        if (hiddenOnly) {
            return (super.getPassword());
        } else {
            StringBuffer sb = new StringBuffer();
            // A hex SHA-256 digest is 64 characters long, so text of 64 or more characters goes
            // through unchanged. Typing "abc" gives 64 hex characters of SHA-256 over the 32-byte
            // SHA-256 digest of "abc".
            if (getText().length() < 64) {        
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("SHA-256");
                } catch (NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                }
                // getBytes uses the platform default charset, so the digest depends on that
                // encoding for non-ASCII text.
                byte[] original = (new String(super.getPassword())).getBytes();
                md.update(original);
                byte[] mdbytes = md.digest();
                // digest() resets the MessageDigest, so the second pass hashes only the 32 raw
                // bytes of the first digest, not its hex text.
                if (!singleSha256) {
                    md.update(mdbytes);
                    mdbytes = md.digest();
                }
                for (int i = 0; i < mdbytes.length; i++) {
                    // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                    // so byte 0x0a gives "10a" and then "0a", keeping the leading zero.
                    sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
                }
            } else {
                sb.append(getText());
            }
            return(sb.toString().toCharArray());
        }
    }    
    
    private void viewToModel() {
        // Clearing the error runs setReadOnly again, which restores the normal background on every
        // edit.
        setError(false);
        // Text set by syncModelToView must not be written back, or the stored value would be
        // hashed again on the way in.
        if (synchronizingModelToView || (abstractModel == null) || (abstractModelIndexField < 0)) {
            return;
        }
        synchronizingViewToModel = true;
        if (isLookup()) {
            AbstractModel child = abstractModel.getObject(abstractModelIndexField);
            // Blank text with no child does nothing, so clearing an empty lookup never creates a
            // child object.
            if (!(new String(getPassword()).trim().equals("") && (child == null))) {
                if (child == null) {
                    try {
                        // The child is built by reflection from the attribute's declared type;
                        // failures are reported through Diagnostic.
                        child = (AbstractModel)abstractModel.getAttributes()[abstractModelIndexField].getType().newInstance();
                    } catch (Exception ex) {
                        Diagnostic.printStackTrace(ex);
                    }
                }
                child.setString(lookupIndexField<0?child.getToStringIndexField():lookupIndexField, new String(getPassword()));
                // The child is set back on the parent so that a newly created child gets attached
                // to the model.
                abstractModel.setObject(abstractModelIndexField, child);
            }           
        } else {
            abstractModel.setString(abstractModelIndexField, new String(getPassword()));
        }
        synchronizingViewToModel = false;
    }
    
    private DocumentListener documentListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            viewToModel();
        }

        public void removeUpdate(DocumentEvent e) {
            viewToModel();
        }

        public void changedUpdate(DocumentEvent e) {
            viewToModel();
        }
    };
    
    boolean flag = false;        
    
    // Keeps a stored 64-character hash selected as a whole.
    class CaretChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent changeEvent) {
            // Dot minus mark is negative for a backward selection: dot 0 and mark 64 gives -64,
            // which is under 64, so the whole text is reselected forwards.
            if ((getText().length() == 64) && ((getCaret().getDot() - getCaret().getMark()) < 64)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The listener is removed while the caret moves, so these moves do not
                        // queue another reselect, and is added back afterwards.
                        getCaret().removeChangeListener(CaretChangeListener.this);
                        setCaretPosition(0);
                        moveCaretPosition(getText().length());
                        getCaret().addChangeListener(CaretChangeListener.this);
                    }
                });
            }
            // Each caret change also queues a relayout and repaint on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    invalidate();
                    validate();
                    repaint();
                }
            });
        }
    }    
    
    public void setAbstractModel(AbstractModel am) {        
        if (abstractModel == am) {
            return;
        }
        // The old model is unsubscribed before the swap, so the field never listens to two models.
        if ((abstractModel != null) && (abstractModelIndexField >= 0)) {
            abstractModel.removeObserveListener(this);
        }
        abstractModel = am;
        if ((abstractModel != null) && (abstractModelIndexField >= 0)) {
            abstractModel.addObserveListener(this);
            // The field reloads only when both the model and the index are set.
            syncModelToView();
        }
    }

    public AbstractModel getAbstractModel() {
        return(abstractModel);
    }

    public void setAbstractModelIndexField(int index) {
        if (abstractModelIndexField == index) {
            return;
        }
        if ((abstractModel != null) && (abstractModelIndexField >= 0)) {
            abstractModel.removeObserveListener(this);
        }
        abstractModelIndexField = index;
        if ((abstractModel != null) && (abstractModelIndexField >= 0)) {
            abstractModel.addObserveListener(this);
        }
        // Runs even while unbound; syncModelToView then returns at once.
        syncModelToView();
    }
    
    public int getAbstractModelIndexField() {
        return(abstractModelIndexField);
    }    
    
    private void syncModelToView() {
        if ((abstractModel == null) || (abstractModelIndexField < 0)) {
            return;
        }
        // While viewToModel is writing, the model's change event must not reset the text under the
        // user's typing.
        if (synchronizingViewToModel) {
            return;
        }
        synchronizingModelToView = true;
        if (isLookup()) {
            AbstractModel child = abstractModel==null?null:abstractModel.getObject(abstractModelIndexField);
            if (child == null) {
                setText("");
            } else {
                // The caret position is restored only if it still fits inside the new text.
                int curPos = getCaretPosition();
                setText(child.getString(lookupIndexField<0?child.getToStringIndexField():lookupIndexField));
                if (curPos <= getText().length()) {
                    setCaretPosition(curPos);
                }
            }
        } else {
            int curPos = getCaretPosition();
            // This goes through the setText override, so autoTrim applies and equal text is
            // skipped.
            setText(abstractModel==null?"":abstractModel.getString(abstractModelIndexField));
            if (curPos <= getText().length()) {
                setCaretPosition(curPos);
            }
        }
        synchronizingModelToView = false;
    }

    public void setApplicationStatus(ApplicationStatus status) {
        // Passing the current status again leaves the subscription as it is.
        if ((applicationStatus != null) && (applicationStatus != status)) {
            applicationStatus.removeObserveListener(this);
        }
        if ((status != null) && (applicationStatus != status)) {
            status.addObserveListener(this);
        }
        applicationStatus = status;
    }
    
    public ApplicationStatus getApplicationStatus() {
        return(applicationStatus);
    }
    
    public Color getBackgroundColor() {
        return(getBackground());
    }

    public void setBackgroundColor(Color c) {
        setBackground(c);
    }
    
    public void setEditableSearch(boolean editable) {
        editableSearch = editable;
        // This takes effect at once only in SEARCH mode; otherwise the flag is read by setReadOnly
        // on the next status change.
        if ((applicationStatus != null) && (applicationStatus.getStatus() == ApplicationStatus.SEARCH)) {
            setReadOnly(!editable);
            setBackgroundColor(!isReadOnly()?applicationStatus.getColor():ApplicationStatus.NAVIGATION_COLOR);
        }        
    }

    public boolean isEditableSearch() {
        return(editableSearch);
    }

    public void setEditableInsert(boolean editable) {
        editableInsert = editable;
        if ((applicationStatus != null) && (applicationStatus.getStatus() == ApplicationStatus.INSERT)) {
            setReadOnly(!editable);
            setBackgroundColor(!isReadOnly()?applicationStatus.getColor():ApplicationStatus.NAVIGATION_COLOR);
        }
    }

    public boolean isEditableInsert() {
        return(editableInsert);
    }

    public void setEditableUpdate(boolean editable) {
        editableUpdate = editable;
        if ((applicationStatus != null) && (applicationStatus.getStatus() == ApplicationStatus.UPDATE)) {
            setReadOnly(!editable);
            setBackgroundColor(!isReadOnly()?applicationStatus.getColor():ApplicationStatus.NAVIGATION_COLOR);
        }
    }

    public boolean isEditableUpdate() {
        return(editableUpdate);
    }

    public void setLookup(boolean b) {
        this.lookup = b;
    }

    public boolean isLookup() {
        return(lookup);
    }

    public void setAutoTrim(boolean b) {
        this.autoTrim = b;
    }

    public boolean isAutoTrim() {
        return(autoTrim);
    }

    public void setLookupIndexField(int lif) {
        lookupIndexField = lif;
    }

    public int getLookupIndexField() {
        return(lookupIndexField);
    }
    
    public void setReadOnly(boolean rdOnly) {
        // A request to make the field editable is turned into read-only when the current mode's
        // flag forbids it. In INSERT mode with editableInsert false, setReadOnly(false) leaves the
        // field read-only.
        if (!rdOnly && (applicationStatus != null) && (applicationStatus.getStatus() != ApplicationStatus.NAVIGATION)) {
            if (((applicationStatus.getStatus() == ApplicationStatus.INSERT) && !isEditableInsert()) ||
                ((applicationStatus.getStatus() == ApplicationStatus.SEARCH) && !isEditableSearch()) || 
                ((applicationStatus.getStatus() == ApplicationStatus.UPDATE) && !isEditableUpdate())) {
                rdOnly = true;
            }
        }        
        setEditable(!rdOnly);
        // The caret shows only when the field has focus and is editable.
        getCaret().setVisible(hasFocus() && !rdOnly);
        if (applicationStatus != null) {
            setBackgroundColor(!isReadOnly()?applicationStatus.getColor():ApplicationStatus.NAVIGATION_COLOR);
        } else {
            setBackgroundColor(!isReadOnly()?Color.white:SystemColor.control);
        }
    }
    
    public boolean isReadOnly() {
        return(!isEditable());
    }

    public void update(ObserveEvent e) {
        // A model event counts when its name starts with the model's class name or with the bound
        // attribute's name.
        if ((e.getSource() == abstractModel) && ((e.getName().startsWith(abstractModel.getClassName()) || e.getName().startsWith(abstractModel.getAttribute(abstractModelIndexField).getName())))) {
            syncModelToView();
        } else if (isLookup() && (abstractModel != null) && (e.getSource() == abstractModel.getObject(abstractModelIndexField)) && ((e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getClassName()) || (e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getAttribute(lookupIndexField<0?abstractModel.getObject(abstractModelIndexField).getToStringIndexField():lookupIndexField).getName()))))) {
            syncModelToView();
        } else if (e.getSource() == applicationStatus) {
            // NAVIGATION makes the field read-only; any other mode asks for editable, subject to
            // the per-mode flags in setReadOnly.
            setReadOnly(applicationStatus.getStatus()==ApplicationStatus.NAVIGATION);
        }
    }

    public void setDocument(Document doc) {
        // The listener is attached before the document is installed, so syncing keeps working
        // after a document swap.
        doc.addDocumentListener(documentListener);
        super.setDocument(doc);
    }
    
    public void setError(boolean b) {
        this.error = b;
        if (error) {
            setBackgroundColor(Color.red);
        } else {
            // Reapplying the current read-only state replaces the red with the mode's normal
            // colour.
            setReadOnly(isReadOnly());
        }
    }
    
    public boolean isError() {
        return(error);
    }
    
    public void setText(String text) {
        String t = (autoTrim && (text != null)?text.trim():text);
        // The comparison uses getPassword's output, which is the hash unless hiddenOnly is set or
        // the text has 64 or more characters. A 64-character hash already shown returns here, so
        // no document event fires.
        if (new String(getPassword()).equals(t)) {
            return;
        }
        super.setText(t);
    }
        
    public void removeAllObserveListener() {
        observeListeners.removeAllElements();
    }
    
    public void addObserveListener(ObserveListener l) {
        if (!observeListeners.contains(l)) {
            observeListeners.add(l);
        }
    }
    
    public void removeObserveListener(ObserveListener l) {
        observeListeners.remove(l);
    }
    
    protected void fireObserve(ObserveEvent e) {
        // Listeners are called in the order they were added.
        for (int i=0; i<observeListeners.size(); i++) {
            ((ObserveListener)observeListeners.get(i)).update(e);
        }
    }
    
}
