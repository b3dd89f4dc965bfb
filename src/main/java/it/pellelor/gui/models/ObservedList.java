/*
 * A list model that keeps items in a Vector and reports each change twice, first as Swing
 * ListDataEvents for views, then as ObserveEvents for Observed listeners. Adding, removing and
 * populating then push the new row count to the optional ApplicationCounter, while replace leaves
 * it alone. A Vector passed to the constructor is used directly, so changes made to it elsewhere
 * raise no events.
 */
package it.pellelor.gui.models;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ObservedList implements Observed, ListModel
{
	private Vector list = new Vector ();
	/**
	 * Each listener is stored once; firing walks the Vector by index in insertion order.
	 */
	private Vector observeListeners = new Vector ();
	private Vector listListeners = new Vector ();
	
	/**
	 * Optional; when set, it gets the row count after each size-changing operation that fires
	 * events, and a cleared selection after populate.
	 */
	protected ApplicationCounter applicationCounter;

	public final static String EVT_ITEMADDED = "ItemAdded";
	public final static String EVT_ITEMREMOVED = "ItemRemoved";
	public final static String EVT_ITEMREPLACED = "ItemReplaced";
	public final static String EVT_POPULATED = "Populated";
	public final static String EVT_ALLREMOVED = "AllRemoved";
	
	public ObservedList ()
	{
		super ();
	}
	
	/**
	 * Keeps the given Vector itself rather than copying it.
	 */
	public ObservedList( Vector list )
	{
		this ();
		this.list = list;
	}

	public ObservedList (Collection collection)
	{
		this ();
		// Copies the collection into a new Vector.
		this.list = new Vector (collection);
	}

	public ObservedList (Object [] elementArray)
	{
		// Arrays.asList is a List, so the Collection constructor is chosen and copies it; later
		// changes to the array don't reach this list.
		this (Arrays.asList (elementArray));
	}
	
	public void add (int i, Object o)
	{
		// An index outside 0..size throws from Vector before any event fires.
		list.add (i, o);
		fireListData (new ListDataEvent (this, ListDataEvent.INTERVAL_ADDED, i, i));
		fireObserve (new ObserveEvent (this, ObservedList.EVT_ITEMADDED, null, o));
		if (applicationCounter != null)
			applicationCounter.setRowCount (list.size ());
	}
	
	public void add (Object o)
	{
		list.add (o);
		// The new item sits at the last index, size() - 1 after the add.
		fireListData (new ListDataEvent (this, ListDataEvent.INTERVAL_ADDED, size () - 1, size () - 1));
		fireObserve (new ObserveEvent (this, ObservedList.EVT_ITEMADDED, null, o));
		if (applicationCounter != null)
			applicationCounter.setRowCount (list.size ());
	}
	
	public void remove (int i)
	{
		// The removed element is taken from Vector's return value and carried in the ObserveEvent.
		Object o = list.remove (i);
		
		fireListData (new ListDataEvent (this, ListDataEvent.INTERVAL_REMOVED, i, i));
		fireObserve (new ObserveEvent (this, ObservedList.EVT_ITEMREMOVED, null, o));
		if (applicationCounter != null)
			applicationCounter.setRowCount (list.size ());
	}
	
	public void remove (Object o)
	{
		// The index is read before removal because the event must name where the item was; only
		// the first equal element is removed, and nothing fires when none is found.
		int index = list.indexOf (o);
		if (list.remove (o))
		{
			fireListData (new ListDataEvent (this, ListDataEvent.INTERVAL_REMOVED, index, index));
			fireObserve (new ObserveEvent (this, ObservedList.EVT_ITEMREMOVED, null, o));
			if (applicationCounter != null)
				applicationCounter.setRowCount (list.size ());
		}	
	}
	
	public void removeAll ()
	{
		int size = size ();
		// An empty list fires nothing; otherwise one removal event covers 0..size - 1.
		if (size > 0)
		{
			list.clear ();
			fireListData (new ListDataEvent (this, ListDataEvent.INTERVAL_REMOVED, 0, size - 1));
			fireObserve (new ObserveEvent (this, ObservedList.EVT_ALLREMOVED, null, null));
			if (applicationCounter != null)
				applicationCounter.setRowCount (0);
		}
	}
	
	public void replace (int i, Object o)
	{
		// The size is unchanged, so the counter is not updated; both the old and new items go into
		// the ObserveEvent.
		Object oldItem = list.set (i, o);
		
		fireListData (new ListDataEvent (this, ListDataEvent.CONTENTS_CHANGED, i, i));
		fireObserve (new ObserveEvent (this, ObservedList.EVT_ITEMREPLACED, oldItem, o));
	}
	
	public boolean contains (Object o)
	{
		return list.contains (o);
	}
	
	public int size ()
	{
		return list.size ();
	}
	
	public int getSize ()
	{
		return size ();
	}
	
	public Object get (int i)
	{
		return list.get (i);
	}
	
	public Object getElementAt (int i)
	{
		return get (i);
	}
	
	/**
	 * Replaces the contents as a removal of the old range followed by an addition of the new one,
	 * then one EVT_POPULATED carrying the array; the counter's selection is reset to -1. An empty
	 * array fires only the removal and a row count of 0.
	 */
	public void populate (Object [] objs)
	{
		int size = size ();
		
		if (size > 0)
		{
			list.clear ();
			fireListData (new ListDataEvent (this, ListDataEvent.INTERVAL_REMOVED, 0, size - 1));
		}
		
		for (int i = 0; i < objs.length; i++)
			list.add (objs[i]);
		
		if (objs.length > 0)
			fireListData (new ListDataEvent (this, ListDataEvent.INTERVAL_ADDED, 0, size () - 1));
			
		fireObserve (new ObserveEvent (this, ObservedList.EVT_POPULATED, null, objs));
		if (applicationCounter != null)
		{
			applicationCounter.setSelectedIndex (-1);
			applicationCounter.setRowCount (list.size ());
		}
	}
	
	public int indexOf (Object o)
	{
		return list.indexOf (o);
	}

	public void setApplicationCounter (ApplicationCounter ac)
	{
		applicationCounter = ac;
	}
	
	public ApplicationCounter getApplicationCounter ()
	{
		return applicationCounter;
	}

	public void addObserveListener (ObserveListener l)
	{
		// contains compares with equals, so a listener equal to one already registered is ignored.
		if (!observeListeners.contains (l))
			observeListeners.add (l);
	}
	
	public void removeObserveListener (ObserveListener l)
	{
		observeListeners.remove (l);
	}
	
	protected void fireObserve (ObserveEvent e)
	{
		// size() is read on each pass, so a listener added during the loop is still reached in the
		// same pass.
		for (int i = 0; i < observeListeners.size (); i++)
		{
			((ObserveListener) observeListeners.get(i)).update(e);
		}
	}
	
	public void addListDataListener (ListDataListener l)
	{
		if (!listListeners.contains (l))
			listListeners.add (l);
	}
	
	public void removeListDataListener (ListDataListener l)
	{
		listListeners.remove (l);
	}
	
	protected void fireListData (ListDataEvent e)
	{
		// Dispatches by event type to the matching ListDataListener callback; any other type
		// reaches no callback.
		for (int i = 0; i < listListeners.size (); i++)
		{
			if (e.getType () == ListDataEvent.CONTENTS_CHANGED)
				((ListDataListener) listListeners.get (i)).contentsChanged (e);
			if (e.getType () == ListDataEvent.INTERVAL_ADDED)
				((ListDataListener) listListeners.get (i)).intervalAdded (e);
			if (e.getType () == ListDataEvent.INTERVAL_REMOVED)
				((ListDataListener) listListeners.get (i)).intervalRemoved (e);
		}
	}
}
