/*
 * Adapts javax.swing.ListSelectionModel so that selecting an entry of a fixed array of candidate
 * models writes that candidate into a backing AbstractModel, instead of keeping index ranges. The
 * place that holds the selection, called target here, is the backing model itself when it is a
 * container, and otherwise the object stored in its configured field. Every query and change looks
 * the target up again rather than caching it. A container target collects the selected candidates
 * in candidate order, while a non-container target holds one value compared with equals. The
 * interval methods take one index at a time, toggle that entry, then notify listeners and record
 * anchor and lead.
 */
package it.pellelor.gui.models;

import it.pellelor.models.AbstractModel;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * <p>
 * This class must unify javax.swing.ListSelectionModel with models use. 
 * Some of these methods (insertIndexInterval, removeIndexInterval)
 * are not implemented.
 * </p>
 *
 */

public class SelectableListSelectionModel implements ListSelectionModel
{
  
  /**
   * Candidates shown by the list; list index i maps to listModel[i], and selection is tested by
   * looking these objects up in the target.
   */
  AbstractModel[] listModel;
  /**
   * Model that receives the selection, either directly when it is a container or through the field
   * abstractModelIndexField.
   */
  AbstractModel abstractModel;
  
  
  /**
   * field number of abstractModel
   */
  int abstractModelIndexField=-1;
  /**
   * Copied into every ListSelectionEvent fired by the interval methods; nothing here sends a
   * closing event when it is switched off.
   */
  boolean valueIsAdjusting=false;
  /**
   * Registered listeners in registration order; a listener added twice is notified twice, and
   * remove drops only its first occurrence.
   */
  Vector listeners=new Vector();
  /**
   * Both stay -1 until an interval method or setter runs; the interval methods set both to the
   * single index they were given.
   */
  int leadSelection=-1;
  int anchorSelection=-1;
    
    
  /**
   * Leaves every reference null, so the setters must run first: isSelectedIndex, clearSelection
   * and isSelectionEmpty tolerate a null abstractModel, but the interval, min/max and select-all
   * methods dereference it.
   */
  public SelectableListSelectionModel()
  {
    
  }
  
  public SelectableListSelectionModel(AbstractModel[] listModel, AbstractModel abstractModel, int abstractModelIndexField)
  {
    this.listModel=listModel;
    this.abstractModel=abstractModel;
    this.abstractModelIndexField=abstractModelIndexField;
  }
  
  public void setAbstractModel(AbstractModel am)
  {
    abstractModel=am;
  }
  
  public void setAbstractModelIndexField(int index)
  {
    abstractModelIndexField=index;
  }
  
  public void setList(AbstractModel[] lm)
  {
    listModel=lm;
  }
  
  /**
   * select all items, replacing the current selection.
   */
  public void selectAllItem()
  {
    // When the target field is still empty, a clone of the first candidate is appended to it to
    // create the container; with an empty candidate array this indexing throws.
    AbstractModel target=abstractModel.isContainer()?abstractModel:abstractModel.getObject(abstractModelIndexField);
    
    
    if (target == null)
      {
        AbstractModel elementToAdd=listModel[0];
        abstractModel.addArrayElement(abstractModelIndexField,  (AbstractModel)elementToAdd.clone() );
        target= abstractModel.getObject(abstractModelIndexField);

      }
    // Select-all needs a container target, because a single-value field cannot hold several
    // candidates.
    if (!target.isContainer())
      throw new RuntimeException("SelecAllItem forbidden");
    
    if (target != null)
      {
        // Replaces the contents with the candidates themselves, not clones, in list order.
        target.removeAllElements();
        for (AbstractModel l: listModel)
          target.add(l);
      }
         
  }
  
  /**
   * Puts a clone of candidate listModelIndex into the target, creating the field value if absent,
   * overwriting a single value, or inserting into a container at its list-order position.
   */
  private void addTarget(int listModelIndex)
  {
    AbstractModel elementToAdd=listModel[listModelIndex];
    
    AbstractModel target=abstractModel.isContainer()?abstractModel:abstractModel.getObject(abstractModelIndexField);
    
    if (target == null)
      {      
        // The attribute type decides how the first value is stored: an array-typed field gets a
        // new array element, any other field a direct object.
        if (abstractModel.getAttribute(abstractModelIndexField).getType().isArray())
          abstractModel.addArrayElement(abstractModelIndexField,   (AbstractModel)elementToAdd.clone());
        else
          {
            abstractModel.setObject(abstractModelIndexField, (AbstractModel)elementToAdd.clone()  );
          }
        
        target= abstractModel.getObject(abstractModelIndexField);
      
        // The new value is already the only selection, so no ordering pass is needed.
        return;
      }
    
    if (!target.isContainer())
      target.copyFrom(  (AbstractModel)elementToAdd.clone());
    else
      {
        // Worked example for the ordering pass: candidates [A,B,C,D] with target [A,C] and D being
        // selected; A is found at 0 and C at 1, so j ends at 1 and D goes in at 2, giving [A,C,D].
        // With none found, j stays -1 and the clone goes first.
        if (target.size()==0)
          target.add( (AbstractModel)elementToAdd.clone());
        else
          {   
              // insert after the last already selected element preceding it in the list
              int j=-1;                
              for (int i=0; i<listModelIndex; i++)
                {
                  int targetIndex=target.indexOf(listModel[i]);
                  if (targetIndex >=0 )
                    j=targetIndex;
                }      
              
             target.add(j+1,  (AbstractModel)elementToAdd.clone());
          }
      }
  }
  
  public void setSelectionInterval(int index0,
                                   int index1)
  {

    // Only single-index calls are supported; any real range throws rather than being partly
    // applied.
    if (index0 != index1)
      throw new RuntimeException("different indexes (" + index0 + "," + index1 + ") for setSelectionInterval in SelectableListSelectionModel");


    // Toggles the entry: an unselected index is added, a selected one removed. On the removal
    // branch the target is known to be non-null, since isSelectedIndex returned true only for a
    // non-null target.
    if (!isSelectedIndex(index0))
      addTarget(index0);
    else
      {
        AbstractModel target=abstractModel.isContainer()?abstractModel:abstractModel.getObject(abstractModelIndexField);
        
        if (!target.isContainer())
          target.clear();
        else
          target.remove(listModel[index0]);
      }
    
    // The event covers just index0 and is fired after the model change, so listeners already see
    // the new state.
    this.fireValueChanged(new ListSelectionEvent(this, index0, index0, valueIsAdjusting));
    
    anchorSelection = index0;
    leadSelection = index1;
    
  }


  /**
   * same as setSelectionInterval.
   * 
   * @see setSelectionInterval
   * @see javax.swing.ListSelectionModel
   */
  public void addSelectionInterval(int index0,
                                int index1)
  { 
     // Same checks and toggling as setSelectionInterval, so it does not keep earlier selections
     // apart from what the target already holds.
     if (index0 != index1)
      throw new RuntimeException("different indexes (" + index0 + "," + index1 + ") for addSelectionInterval in SelectableListSelectionModel");

    if (!isSelectedIndex(index0))
      addTarget(index0);
    else
    {
      AbstractModel target=abstractModel.isContainer()?abstractModel:abstractModel.getObject(abstractModelIndexField);
      
      if (!target.isContainer())
        target.clear();
      else
        target.remove(listModel[index0]);
    }
    
    
    this.fireValueChanged(new ListSelectionEvent(this, index0, index0, valueIsAdjusting));
    
    anchorSelection = index0;
    leadSelection = index1;
  }
  


  public void removeSelectionInterval(int index0,
                                      int index1)
  {


    if (index0 != index1)
      throw new RuntimeException("different indexes (" + index0 + "," + index1 + ") for removeSelectionInterval in SelectableListSelectionModel");

    // Removes a selected entry but adds an unselected one, so a call on an unselected index
    // selects it, the same toggle as the other two interval methods.
    if (isSelectedIndex(index0))
    {
      AbstractModel target=abstractModel.isContainer()?abstractModel:abstractModel.getObject(abstractModelIndexField);
      
      if (!target.isContainer())
        target.clear();
      else
          target.remove(listModel[index0]);
      
    }
    else
      addTarget(index0);
    
    this.fireValueChanged(new ListSelectionEvent(this, index0, index0, valueIsAdjusting));
    
    anchorSelection = index0;
    leadSelection = index1;
  }



  /**
   * Returns the smallest index in the list whose element is selected (-1 if none).
   * 
   * @see javax.swing.ListSelectionModel
   */
  public int getMinSelectionIndex()
  {
    // Scans upward and returns the first candidate found in the target; the target is looked up
    // again on each pass of the loop.
    for (int i=0; i<listModel.length;i++)
      {
        AbstractModel target=abstractModel.isContainer()?abstractModel:abstractModel.getObject(abstractModelIndexField);
        
        if (target != null && target.isContainer() && target.contains(listModel[i]) )
          {
            return i;
          }
        
        if (target != null && !target.isContainer() && target.equals(listModel[i]) )
          {
            return i;
          }
      }
      
    return -1;
  }


  /**
   * Returns the largest index in the list whose element is selected (-1 if none).
   * 
   * @see javax.swing.ListSelectionModel
   */
  public int getMaxSelectionIndex()
  {
    // Mirror of getMinSelectionIndex, scanning from the end, so with a single-value target both
    // return the same index.
    for (int i=listModel.length - 1; i>=0;i--)
      {
        
        AbstractModel target=abstractModel.isContainer()?abstractModel:abstractModel.getObject(abstractModelIndexField);
        
        if (target != null && target.isContainer() && target.contains(listModel[i]) )
          {
            return i;
          }
        
        if (target != null && !target.isContainer() && target.equals(listModel[i]) )
          {
            return i;
          }
      }
      
    return -1;
  }


  /**
   * @see javax.swing.ListSelectionModel
   */
  public boolean isSelectedIndex(int index)
  {
    // Each null or out-of-range case answers false, so this can be called before the model is
    // configured.
    if (listModel != null )
      {
        if (index >=0 && index < listModel.length)
          {
            if (abstractModel == null )
              return false;
            
            AbstractModel target=abstractModel.isContainer()?abstractModel:abstractModel.getObject(abstractModelIndexField);
            
            // Container targets are tested with contains, single targets with equals against the
            // candidate.
            return (target != null )? (target.isContainer()?target.contains(listModel[index]):target.equals(listModel[index]))
                                     :false;
          }
      }
    
    return false;
  }


  /* (non-Javadoc)
   * @see javax.swing.ListSelectionModel#getAnchorSelectionIndex()
   */
  public int getAnchorSelectionIndex()
  {
    return anchorSelection;
  }


  /* (non-Javadoc)
   * @see javax.swing.ListSelectionModel#setAnchorSelectionIndex(int)
   */
  public void setAnchorSelectionIndex(int index)
  {
    anchorSelection = index;
  }


  /* (non-Javadoc)
   * @see javax.swing.ListSelectionModel#getLeadSelectionIndex()
   */
  public int getLeadSelectionIndex()
  {
    return leadSelection;
  }


  /* (non-Javadoc)
   * @see javax.swing.ListSelectionModel#setLeadSelectionIndex(int)
   */
  public void setLeadSelectionIndex(int index)
  {
    leadSelection=index;
  }


  /**
   * @see javax.swing.ListSelectionModel
   */
  public void clearSelection()
  {
    // Clears the target without firing an event, so listeners learn of it only through their own
    // refresh.
    if (abstractModel == null )
      return;
    
    AbstractModel target=abstractModel.isContainer()?abstractModel:abstractModel.getObject(abstractModelIndexField);
    
    if (target != null)
      target.clear();
  }


  /**
   * @see javax.swing.ListSelectionModel
   */
  public boolean isSelectionEmpty()
  {
    if (abstractModel == null )
      return true;
    
    AbstractModel target=abstractModel.isContainer()?abstractModel:abstractModel.getObject(abstractModelIndexField);
    
    // A container counts as empty when it has no elements; a single value defers to its own
    // isEmpty.
    return (target != null )? (target.isContainer()? (target.size()== 0):target.isEmpty()   )
                             :true;
  }


  /**
   * Not supported; always throws.
   * 
   * @see javax.swing.ListSelectionModel
   */
  public void insertIndexInterval(int index,
                                  int length,
                                  boolean before)
  {
    throw new RuntimeException("insertIndexInterval in SelectableListSelectionModel");
  }


  /**
   * Not supported; always throws.
   * 
   * @see javax.swing.ListSelectionModel
   */
  public void removeIndexInterval(int index0,
                                  int index1)
  {
    throw new RuntimeException("removeIndexInterval in SelectableListSelectionModel");
  }


  
  /* (non-Javadoc)
   * @see javax.swing.ListSelectionModel#setValueIsAdjusting(boolean)
   */
  public void setValueIsAdjusting(boolean valueIsAdjusting)
  {
    // Stored only so that later events carry it.
    this.valueIsAdjusting = valueIsAdjusting;
  }

  
  /* (non-Javadoc)
   * @see javax.swing.ListSelectionModel#getValueIsAdjusting()
   */
  public boolean getValueIsAdjusting()
  {
    return valueIsAdjusting;
  }
  
  
  
  /* (non-Javadoc)
   * @see javax.swing.ListSelectionModel#setSelectionMode(int)
   */
  public void setSelectionMode(int selectionMode)
  {
  
  }

  /* (non-Javadoc)
   * @see javax.swing.ListSelectionModel#getSelectionMode()
   */
  public int getSelectionMode()
  {
   // 0 is ListSelectionModel.SINGLE_SELECTION, which matches the one-index-at-a-time interval
   // methods; setSelectionMode ignores its argument.
   return 0;
  }
  
  
  
  /**
   * @see javax.swing.ListSelectionModel
   */
  public void addListSelectionListener(ListSelectionListener  x)
  {
    listeners.add(x);
  }


  /**
   * @see javax.swing.ListSelectionModel
   */
  public void removeListSelectionListener(ListSelectionListener x)
  {
    listeners.remove(x);
  }

  protected void fireValueChanged(ListSelectionEvent e)
  {
    // Calls listeners synchronously, in the order they were added.
    for (int i=0; i<listeners.size(); i++)
      ((ListSelectionListener)listeners.get(i)).valueChanged(e);
  }

  
  public static void main(String[] args)
  {
    Vector al=new Vector();
    
    al.add("pippo");
    al.add("pluto");
    // Index 2 equals the current size, so this insert appends, giving pippo, pluto, paperino.
    al.add(2, "paperino");
  }

}
