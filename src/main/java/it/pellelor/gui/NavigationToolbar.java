/*
 * Provides a six-button record navigation bar (first, page back, previous, next, page forward,
 * last) that both listens to observe events and re-broadcasts them. Button presses reach update
 * and can mark a navigation transaction. Update then moves the ApplicationContext's counter by one
 * row, by pageSize rows or to either end, and forwards the press to this bar's own listeners. Any
 * other event, such as a change in the context or in the DetailListReport, instead recomputes
 * which buttons are enabled from the status, the counter position and the selected tab. When there
 * is no context or status, update only forwards events.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationContext;
import it.pellelor.gui.models.ApplicationCounter;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.resources.ResourceProvider;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class NavigationToolbar
    extends ToolBar implements ObserveListener
{
  static ResourceBundle res = ResourceProvider.resourceBundle;
  /**
   * Indexes into buttons in the order jbInit creates them; update relies on this order to find
   * each button.
   */
  public static final int FIRST       = 0;
  public static final int BACKWARD    = 1;
  public static final int PREVIOUS    = 2;
  public static final int NEXT        = 3;
  public static final int FORWARD     = 4;
  public static final int LAST        = 5;
  public static final String FIRST_NAME     = "first";
  public static final String BACKWARD_NAME  = "backward";
  public static final String PREVIOUS_NAME  = "previous";
  public static final String NEXT_NAME      = "next";
  public static final String FORWARD_NAME   = "forward";
  public static final String LAST_NAME      = "last";
  public static final String FIRST_ACTION     = "firstPressed";
  public static final String BACKWARD_ACTION  = "backwardPressed";
  public static final String PREVIOUS_ACTION  = "previousPressed";
  public static final String NEXT_ACTION      = "nextPressed";
  public static final String FORWARD_ACTION   = "forwardPressed";
  public static final String LAST_ACTION      = "lastPressed";
  protected ApplicationContext applicationContext;
  protected DetailListReport detailListReport;
  /**
   * When false, update leaves the counter alone on a press and still forwards the event.
   */
  protected boolean changeCounter = true;
  /**
   * When true, every button press first sets the status transaction to TRANSACTION_NAVIGATION.
   */
  protected boolean manageTransactions = false;
  /**
   * Number of rows moved by the page back and page forward buttons.
   */
  protected int pageSize = 10;

  public NavigationToolbar(boolean manageTransactions)
  {
    setManageTransactions(manageTransactions);
    // Any exception from jbInit is printed and not rethrown, so construction always completes.
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  public NavigationToolbar() {
    this(false);
  }

  /**
   * The context is registered only after the buttons exist, so the refresh in
   * setApplicationContext can set their enabled state.
   */
  public NavigationToolbar(ApplicationContext ac) {
    this();
    setApplicationContext(ac);
  }

  public void setManageTransactions(boolean value) {
    this.manageTransactions=value;
  }

  public boolean isManageTransactions() {
    return this.manageTransactions;
  }

  public void setApplicationContext(ApplicationContext ac)
  {
    // Registration moves only when the context really changes, so setting the same context twice
    // does not register this bar twice.
    if (applicationContext!=ac)
    {
      if (applicationContext!=null)
        applicationContext.removeObserveListener(this);
      if (ac!=null)
        ac.addObserveListener(this);
      applicationContext=ac;
    }
    // Ends with a refresh event whose source is this bar rather than a button, so update
    // recomputes the enabled buttons, or just forwards the event when there is no context or
    // status.
    update(new ObserveEvent(this,"",null,null));
  }

  // component initialization

  private void jbInit() throws Exception
  {
    // Buttons are created in FIRST-to-LAST order, each with an icon, a modifier mask plus key code
    // (Ctrl+Up for previous, Page Down for page forward) and a localized tooltip.
    buttons = new ToolBarButton[] {
        new ToolBarButton(FIRST_NAME,new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/first.gif")),0,KeyEvent.VK_HOME,res.getString("Primo")),
        new ToolBarButton(BACKWARD_NAME,new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/backward.gif")),0,KeyEvent.VK_PAGE_UP,res.getString("PaginaDietro")),
        new ToolBarButton(PREVIOUS_NAME,new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/previous.gif")),InputEvent.CTRL_MASK,KeyEvent.VK_UP,res.getString("Precedente")),
        new ToolBarButton(NEXT_NAME,new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/next.gif")),InputEvent.CTRL_MASK,KeyEvent.VK_DOWN,res.getString("Successivo")),
        new ToolBarButton(FORWARD_NAME,new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/forward.gif")),0,KeyEvent.VK_PAGE_DOWN,res.getString("PaginaAvanti")),
        new ToolBarButton(LAST_NAME,new ImageIcon(this.getClass().getResource("/it/pellelor/resources/images/last.gif")),0,KeyEvent.VK_END,res.getString("Ultimo"))
    };
    for (int i=0; i<buttons.length; i++)
    {
      add(buttons[i],null);
      // The bar listens to each button, so a press reaches update with that button as the event
      // source.
      buttons[i].addObserveListener(this);
    }
  }



//  ****** AutoChange Counter *******

  public void setAutoChangeCounter(boolean b)
  {
    changeCounter=b;
  }

  public boolean isAutoChangeCounter()
  {
    return changeCounter;
  }

  public void setPageSize(int size)
  {
    pageSize=size;
  }

  public int getPageSize()
  {
    return pageSize;
  }

//***** DetailListReport  *******

  public void setDetailListReport(DetailListReport tabbed)
  {
    // Moves the listener to the new report; passing null detaches it, and update then treats the
    // selected tab as -1.
    if (detailListReport!=null)
      detailListReport.removeObserveListener(this);
    detailListReport = tabbed;
    if (detailListReport != null)
      detailListReport.addObserveListener(this);
  }

  public DetailListReport getDetailListReport()
  {
    return detailListReport;
  }

//******** Funzionalità   *******

  public void update(ObserveEvent e)
  {
    // Without a context or status there is nothing to navigate, so the event is only passed on.
    if (applicationContext==null || applicationContext.getApplicationStatus()==null)
    {
      fireObserve(e);
    }
    else if (e.getSource() instanceof ToolBarButton)
    {
      if (isManageTransactions())
        applicationContext.getApplicationStatus().setTransaction(ApplicationStatus.TRANSACTION_NAVIGATION);

      if (isAutoChangeCounter())
      {
        ToolBarButton button = (ToolBarButton)e.getSource();
        ApplicationCounter counter = applicationContext.getApplicationCounter();
        // Buttons are matched by name. With pageSize 10 and 25 rows, page back goes from 7 to 0
        // and from 14 to 4, and page forward goes from 5 to 15 and from 18 to 24. Previous and
        // next are not clamped here; the enable rules below switch them off at either end.
        if (button.getName().equals(buttons[FIRST].getName()))
          counter.setSelectedIndex(0);
        else if (button.getName().equals(buttons[BACKWARD].getName()))
          counter.setSelectedIndex(counter.getSelectedIndex()>=pageSize ? counter.getSelectedIndex()-pageSize : 0);
        else if (button.getName().equals(buttons[PREVIOUS].getName()))
          counter.setSelectedIndex(counter.getSelectedIndex()-1);
        else if (button.getName().equals(buttons[NEXT].getName()))
          counter.setSelectedIndex(counter.getSelectedIndex()+1);
        else if (button.getName().equals(buttons[FORWARD].getName()))
          counter.setSelectedIndex(counter.getSelectedIndex()+pageSize>=counter.getRowCount() ? counter.getRowCount()-1 : counter.getSelectedIndex()+pageSize);
        else if (button.getName().equals(buttons[LAST].getName()))
          counter.setSelectedIndex(counter.getRowCount()-1);
      }
      // The event is forwarded after the counter moves, so listeners see the new position.
      fireObserve(e);
    }
    else
    {
      ApplicationCounter counter = applicationContext.getApplicationCounter();
      int status = applicationContext.getApplicationStatus().getStatus();
      int selectedTab=detailListReport!=null ? detailListReport.getSelectedTab() : -1;

      // Every button is off on the REPORT tab or outside NAVIGATION status. The backward three
      // need an index above 0, and the forward three need a valid index below the last row. With
      // 25 rows, index 24 enables only the backward three, and index -1 disables all six.
      getButton(FIRST).setEnabled(selectedTab != DetailListReport.REPORT && status==ApplicationStatus.NAVIGATION && counter.getSelectedIndex()>0);
      getButton(BACKWARD).setEnabled(selectedTab != DetailListReport.REPORT && status==ApplicationStatus.NAVIGATION && counter.getSelectedIndex()>0);
      getButton(PREVIOUS).setEnabled(selectedTab != DetailListReport.REPORT && status==ApplicationStatus.NAVIGATION && counter.getSelectedIndex()>0);
      getButton(NEXT).setEnabled(selectedTab != DetailListReport.REPORT && status==ApplicationStatus.NAVIGATION && counter.getSelectedIndex()>=0 && counter.getSelectedIndex()<counter.getRowCount()-1);
      getButton(FORWARD).setEnabled(selectedTab != DetailListReport.REPORT && status==ApplicationStatus.NAVIGATION && counter.getSelectedIndex()>=0 && counter.getSelectedIndex()<counter.getRowCount()-1);
      getButton(LAST).setEnabled(selectedTab != DetailListReport.REPORT && status==ApplicationStatus.NAVIGATION && counter.getSelectedIndex()>=0 && counter.getSelectedIndex()<counter.getRowCount()-1);
    }
  }

}
