/*
 * Builds a Swing popup menu of six transaction actions (insert, search, update, delete, refresh,
 * print), each a PopupItem that the menu both shows and listens to. Item events arrive in update
 * and are passed on to the menu's own listeners. When an ApplicationStatus is attached, pressing
 * insert, search or update can first switch that status. Status events then enable every item in
 * NAVIGATION status and disable every item in any other status. Until setApplicationStatus is
 * called, the menu only forwards events.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;
import it.pellelor.resources.ResourceProvider;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

//------------------------------------------------------------------------------------
public class TransactionPopupMenu extends JPopupMenu implements ObserveListener, Observed {

	/**
	 * Shared bundle that supplies the localized item texts while the items array is being built,
	 * so it must be loaded before any menu is created.
	 */
	static ResourceBundle res = ResourceProvider.resourceBundle;

	/**
	 * Appended to each action name to form its command string, for example "insert" + "Pressed"
	 * gives "insertPressed".
	 */
	public static final String PRESSED_SUFFIX = "Pressed";

	/**
	 * Listeners that receive events forwarded by fireObserve; addObserveListener keeps duplicates
	 * out.
	 */
	private Vector observeListeners = new Vector();
	// actions
	public static final int INSERT = 0;
	/**
	 * These indices must follow the order of the items array, because getItem and the name checks
	 * in update use them as positions in it.
	 */
	public static final int SEARCH = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;
	public static final int REFRESH = 4;
	public static final int PRINT = 5;

	// action names
	public static final String INSERT_NAME = "insert";
	public static final String SEARCH_NAME = "search";
	public static final String UPDATE_NAME = "update";
	public static final String DELETE_NAME = "delete";
	public static final String REFRESH_NAME = "refresh";
	public static final String PRINT_NAME = "print";

	// action commands
	public static final String INSERT_ACTION = INSERT_NAME + PRESSED_SUFFIX;
	public static final String SEARCH_ACTION = SEARCH_NAME + PRESSED_SUFFIX;
	public static final String UPDATE_ACTION = UPDATE_NAME + PRESSED_SUFFIX;
	public static final String DELETE_ACTION = DELETE_NAME + PRESSED_SUFFIX;
	public static final String REFRESH_ACTION = REFRESH_NAME + PRESSED_SUFFIX;
	public static final String PRINT_ACTION = PRINT_NAME + PRESSED_SUFFIX;

	/**
	 * Instance initializers run before the constructor body, so jbInit finds this array filled.
	 * The same bundle string is passed twice to each item. The first three icons come from
	 * ApplicationStatus and the last three from images on the classpath.
	 */
	PopupItem items[] = {
												new PopupItem(INSERT_NAME, res.getString("Inserisce"), ApplicationStatus.getIcon(ApplicationStatus.INSERT), res.getString("Inserisce")),
												new PopupItem(SEARCH_NAME, res.getString("Ricerca"), ApplicationStatus.getIcon(ApplicationStatus.SEARCH), res.getString("Ricerca")),
												new PopupItem(UPDATE_NAME, res.getString("Modifica"), ApplicationStatus.getIcon(ApplicationStatus.UPDATE), res.getString("Modifica")),
												new PopupItem(DELETE_NAME, res.getString("Cancella"), new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/delete.gif")), res.getString("Cancella")),
												new PopupItem(REFRESH_NAME, res.getString("Aggiorna"), new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/refresh.gif")), res.getString("Aggiorna")),
												new PopupItem(PRINT_NAME, res.getString("Stampa"), new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/print.gif")), res.getString("Stampa")) };

	/**
	 * Null until setApplicationStatus is called; update takes a different path while it is null.
	 */
	protected ApplicationStatus applicationStatus;

	/**
	 * When true, pressing insert, search or update also changes the attached status before the
	 * event is forwarded.
	 */
	protected boolean changeStatus = true;

	//------------------------------------------------------------------------------------------
	public TransactionPopupMenu() {
		// Any exception from building the menu is printed and then ignored, so construction still
		// finishes.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------------------
	/**
	 *  setApplicatonStatus
	 */
	public void setApplicationStatus(ApplicationStatus status) {
		applicationStatus = status;
		// Registers this menu with the status so that its changes reach update; a null status
		// throws here.
		applicationStatus.addObserveListener(this);
	}
	//------------------------------------------------------------------------------------------
	/**
	 *  getApplicatonStatus
	 */
	public ApplicationStatus getApplicationStatus() {
		return applicationStatus;
	}
	//------------------------------------------------------------------------------------------------------------------------------------
	private void jbInit() throws Exception {
		for (int i = 0; i < items.length; i++) {
			// Each item is both added as a menu child and observed, so its events reach update.
			add(items[i]);
			items[i].addObserveListener(this);
		}
	}
	//------------------------------------------------------------------------------------------------------------------------------------
	/**
	 *  get item
	 */
	public PopupItem getItem(int index) {
		return items[index];
	}
	//------------------------------------------------------------------------------------------------------------------------------------
	public void setAutoChangeStatus(boolean value) {
		changeStatus = value;
	}
	//------------------------------------------------------------------------------------------------------------------------------------
	public boolean isAutoChangeStatus() {
		return changeStatus;
	}
	//------------------------------------------------------------------------------------------------------------------------------------
	public void update(ObserveEvent e) {
		// Without a status there is nothing to change or to react to, so every event is simply
		// forwarded.
		if (applicationStatus == null) {
			//in caso non abbia applicatonStatus devo "ritrasmettere" l'evento
			fireObserve(e);
		} else {
			if (e.getSource() instanceof PopupItem) {
				if (isAutoChangeStatus()) {
					PopupItem item = (PopupItem) e.getSource();
					// Items are matched by name against the fixed entries. Delete, refresh and
					// print match no branch, so they leave the status unchanged and are only
					// forwarded.
					if (item.getName().equals(items[INSERT].getName()))
						getApplicationStatus().setStatus(ApplicationStatus.INSERT);
					else if (item.getName().equals(items[SEARCH].getName()))
						getApplicationStatus().setStatus(ApplicationStatus.SEARCH);
					else if (item.getName().equals(items[UPDATE].getName()))
						getApplicationStatus().setStatus(ApplicationStatus.UPDATE);
				}
				// Item events are forwarded whether or not auto change is on.
				fireObserve(e);
			} else if (e.getSource() == applicationStatus) {
				// For example, a change to INSERT disables all six items, and a return to
				// NAVIGATION enables them again.
				enableAllItem(getApplicationStatus().getStatus() == ApplicationStatus.NAVIGATION);
			}
		}
	}
	//------------------------------------------------------------------------------------------------------------------------------------
	/**
	 *  Set enableable select item
	 */
	public void setEnableable(int indx, boolean val) {
		// An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		getItem(indx).setEnableable(val);
	}
	//------------------------------------------------------------------------------------------------------------------------------------
	/**
	 *  Set enableable all items
	 */
	public void setEnableable(boolean[] value) {
		// An array whose length differs from six is ignored without error. Otherwise entry j
		// applies to the item at index j.
		if (value.length != items.length)
			return;
		for (int j = 0; j < value.length; j++)
			setEnableable(j, value[j]);
	}
	//------------------------------------------------------------------------------------------------------------------------------------
	/**
	 *  Sets the Enabled property of select item
	 */
	public void setEnabled(int indx, boolean value) {
		getItem(indx).setEnabled(value);
	}
	//------------------------------------------------------------------------------------------------------------------------------------
	/**
	 *  enable all items
	 */
	public void enableAllItem(boolean flag) {
		for (int j = 0; j < items.length; j++) {
			// Sets every item to the same state and replaces any earlier per-item choice made with
			// setEnabled.
			items[j].setEnabled(flag);
		}
	}
	//------------------------------------------------------------------------------------------------------------------------------------
	/**
	 *  enableAble all items
	 */
	public void enableAbleAllItem(boolean flag) {
		for (int j = 0; j < items.length; j++) {
			items[j].setEnableable(flag);
		}
	}
	//------------------------------------------------------------------------------------------------------------------------------------
  public void addObserveListener(ObserveListener listener) {
    // contains compares by equals, so adding the same listener twice still notifies it once.
    if(!observeListeners.contains(listener))
      observeListeners.add(listener);
  }
  //------------------------------------------------------------------------------------------
  public void removeObserveListener(ObserveListener listener) {
    // Removing a listener that was never added does nothing.
    observeListeners.remove(listener);
  }
  //------------------------------------------------------------------------------------------
  /**
   *  Dispatch event
   */
  protected void fireObserve(ObserveEvent e) {
    //notifico gli observeListener
    for(int i=0; i<observeListeners.size(); i++){
      ((ObserveListener)observeListeners.get(i)).update(e);
    }
  }
	//------------------------------------------------------------------------------------------------------------------------------------
}
//------------------------------------------------------------------------------------
