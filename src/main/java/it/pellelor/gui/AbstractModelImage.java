/*
 * A label that shows an image whose address is read as a string from one model field. It reloads
 * the image only when that string changes. It observes the model only while both a model and a
 * non-negative index are set. Unlike the text label, its setters do not refresh the view, so the
 * image first appears on the next model notification.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.util.Compare;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class AbstractModelImage extends JLabel implements AbstractModelComponent, ObserveListener
{
    AbstractModel abstractModel;
    int abstractModelIndexField = -1;
    
    /**
     * Holds the address string last handled by update, starting empty.
     */
    String shownImage = "";
    
    /** Creates a new instance of AbstractModelImage */
    public AbstractModelImage()
    {
    }
    
    public void setBackgroundColor(Color c){}
       
    public void setAbstractModel(AbstractModel am)
    {
        if(abstractModel!=null && abstractModelIndexField>=0)abstractModel.removeObserveListener(this);
        abstractModel=am;
        if(abstractModel!=null && abstractModelIndexField>=0)abstractModel.addObserveListener(this);
    }
    
    public void setAbstractModelIndexField(int index)
    {
        if(abstractModel!=null && abstractModelIndexField>=0)abstractModel.removeObserveListener(this);
        abstractModelIndexField=index;
        if(abstractModel!=null && abstractModelIndexField>=0)abstractModel.addObserveListener(this);
    }
    
    public void setApplicationStatus(ApplicationStatus status)
    {
    }
    
    public void setError(boolean error){}
    
    public Color getBackgroundColor(){return null;}
    
    public AbstractModel getAbstractModel()
    {
        return abstractModel;
    }
    
    public int getAbstractModelIndexField()
    {
        return abstractModelIndexField;
    }
    
    public ApplicationStatus getApplicationStatus()
    {
        return null;
    }
    
    public boolean isError()
    {
        return false;
    }
    
    public void update(ObserveEvent e)
    {
        
        // An unchanged string skips URL parsing and any icon reload.
        if(Compare.areEqual(shownImage, abstractModel.getString(abstractModelIndexField)))
        return;
        
        URL shownImageUrl=null;
        
        try
        {
            // A string that does not parse as a URL leaves the variable null, and the exception is
            // swallowed.
            shownImageUrl=new URL(shownImage);
        }
        catch(Exception ex)
        {
        }
        
        URL url=null;
        
        try
        {
            url = new URL(abstractModel.getString(abstractModelIndexField));
        }
        catch(Exception ex)
        {
        }

        // The icon is replaced only when the parsed addresses differ.
        if (Compare.areDifferent(shownImageUrl, url))
        {
            // an invalid or missing address clears the image
            setIcon(url != null ? new ImageIcon(url) : null);
        }
        
        // The raw string is stored even when parsing failed, so the same bad value is not parsed
        // again.
        shownImage=abstractModel.getString(abstractModelIndexField);
            
    }
    
}
