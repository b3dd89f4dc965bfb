/*
 * A Swing label that shows one field of a model as text and refreshes itself when the model
 * reports a change. It registers as the model's observer only while both a model and a
 * non-negative field index are set. Each setter unregisters the old pairing, re-registers the new
 * one, then resyncs the text. In lookup mode the bound field is read as a nested model, and the
 * label shows one of that model's fields instead. The error, colour and status methods do nothing
 * or return null or false.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

public class AbstractModelDynamicLabel extends JLabel implements AbstractModelComponent, ObserveListener
{

    protected AbstractModel abstractModel;
    /**
     * The value -1 means no field is bound; while it is negative no listener is registered and
     * syncing leaves the text untouched.
     */
    protected int abstractModelIndexField = -1;
    protected boolean lookup = false;
    /**
     * A negative value means the nested model's own toString field is shown in lookup mode.
     */
    protected int lookupIndexField = -1;

    public AbstractModelDynamicLabel()
    {
        setFont(new Font("SansSerif", Font.PLAIN, 12));
    }

    public void setAbstractModel(AbstractModel am)
    {
        // Returning early avoids removing and re-adding the same listener and an unneeded resync.
        if (abstractModel == am)
            return;

        // This uses the same test as registration, checked against the old index, so only a
        // listener that was actually added gets removed.
        if (abstractModel != null && abstractModelIndexField >= 0)
            abstractModel.removeObserveListener(this);
        abstractModel = am;
        if (abstractModel != null && abstractModelIndexField >= 0)
            abstractModel.addObserveListener(this);

        syncModelToView();
    }

    public AbstractModel getAbstractModel()
    {
        return abstractModel;
    }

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
    }

    public int getAbstractModelIndexField()
    {
        return abstractModelIndexField;
    }

    public void setApplicationStatus(ApplicationStatus status)
    {
    }

    /**
     * Resyncs when the bound model sends an event whose name starts with its class name or with
     * the bound attribute's name. In lookup mode it also resyncs for events from the nested object
     * that match its class name or the shown field's name.
     */
    public void update(ObserveEvent e)
    {
        if (e.getSource() == abstractModel && (e.getName().startsWith(abstractModel.getClassName()) || e.getName().startsWith(abstractModel.getAttribute(abstractModelIndexField).getName())))
        {
            syncModelToView();
        }
        else if (isLookup() && e.getSource() == abstractModel.getObject(abstractModelIndexField) && (e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getClassName()) || e.getName().startsWith(abstractModel.getObject(abstractModelIndexField).getAttribute(lookupIndexField < 0 ? abstractModel.getObject(abstractModelIndexField).getToStringIndexField() : lookupIndexField).getName())))
        {
            syncModelToView();
        }
    }

    public void setError(boolean err)
    {
    }

    public void setBackgroundColor(Color color)
    {
    }

    public Color getBackgroundColor()
    {
        return null;
    }

    public ApplicationStatus getApplicationStatus()
    {
        return null;
    }

    public boolean isError()
    {
        return false;
    }

    public void setLookup(boolean enabled)
    {
        // Changing the mode does not resync, so the text changes only on the next sync.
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

    private void syncModelToView()
    {
        // With no model or no field, the previous text is kept rather than cleared.
        if (abstractModel == null || abstractModelIndexField < 0)
            return;

        if (isLookup())
        {
            AbstractModel child = (abstractModel != null ? abstractModel.getObject(abstractModelIndexField) : null);
            if (child == null)
            {
                // An empty nested reference clears the label.
                setText("");
            }
            else
            {
                // For example, with lookupIndexField at -1 and a nested toString index of 2, the
                // text is child.getString(2).
                setText(child.getString(lookupIndexField < 0 ? child.getToStringIndexField() : lookupIndexField));
            }
        }
        else
        {
            setText(abstractModel != null ? abstractModel.getString(abstractModelIndexField) : "");
        }
    }

}
