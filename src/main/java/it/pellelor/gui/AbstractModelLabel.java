/*
 * Label for a model attribute that turns bold when the attribute is required and the application
 * is in an editing mode. It recomputes its font when a model is set and on every ApplicationStatus
 * event; setting the index or the status alone does not recompute it.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.models.Attribute;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

public class AbstractModelLabel extends JLabel implements AbstractModelComponent, ObserveListener
{
    protected AbstractModel abstractModel;
    protected int abstractModelIndexField = -1;
    protected ApplicationStatus applicationStatus;
    protected boolean error = false;

    public AbstractModelLabel()
    {
        setFont(new Font("SansSerif", Font.PLAIN, 12));
        setBackgroundColor(ApplicationStatus.NAVIGATION_COLOR);
    }

    public void setFont(Font font)
    {
        super.setFont(font);
    }

    /**
     * The font is recomputed here but not in setAbstractModelIndexField. If the index is set after
     * the model, the font stays unchanged until the next status event.
     */
    public void setAbstractModel(AbstractModel am)
    {
        abstractModel = am;
        setBold();
    }

    public AbstractModel getAbstractModel()
    {
        return abstractModel;
    }

    public void setAbstractModelIndexField(int index)
    {
        abstractModelIndexField = index;
    }

    public int getAbstractModelIndexField()
    {
        return abstractModelIndexField;
    }

    /**
     * Only moves the observer registration; the font waits for the next status event.
     */
    public void setApplicationStatus(ApplicationStatus status)
    {
        if (applicationStatus != null && applicationStatus != status)
            applicationStatus.removeObserveListener(this);
        if (status != null && applicationStatus != status)
            status.addObserveListener(this);
        applicationStatus = status;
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

    public void update(ObserveEvent e)
    {
        if (e.getSource() == applicationStatus)
        {
            setBold();
        }
    }

    /**
     * Only a true value changes the background, to red; false just clears the flag.
     */
    public void setError(boolean b)
    {
        error = b;
        if (error)
            setBackgroundColor(Color.red);
    }

    public boolean isError()
    {
        return error;
    }

    /**
     * Keeps the current font name and size and changes only the style. It is plain when unbound,
     * when there is no status, or in SEARCH or NAVIGATION. In other modes it is bold exactly when
     * the attribute is required, so a required attribute in INSERT shows bold.
     */
    public void setBold()
    {
        if (abstractModel == null || abstractModelIndexField < 0 || applicationStatus == null)
        {
            setFont(new Font(getFont().getFontName(), Font.PLAIN, getFont().getSize()));
        }
        else
        {
            Attribute att = abstractModel.getAttribute(abstractModelIndexField);
            if (applicationStatus.getStatus() == ApplicationStatus.SEARCH || applicationStatus.getStatus() == ApplicationStatus.NAVIGATION)
            {
                setFont(new Font(getFont().getFontName(), Font.PLAIN, getFont().getSize()));
            }
            else
            {
                setFont(new Font(getFont().getFontName(), att.isRequired() ? Font.BOLD : Font.PLAIN, getFont().getSize()));
            }
        }
    }

}
