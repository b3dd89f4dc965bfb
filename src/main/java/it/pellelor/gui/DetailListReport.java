package it.pellelor.gui;

import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import it.pellelor.gui.models.ApplicationContext;
import it.pellelor.gui.models.ApplicationCounter;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.resources.ResourceProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.InsetsUIResource;

/**
 * Componente per la visualizzazione di pannelli strutturati secondo il modello Dettaglio/Lista/Report.
 * In fase di costruzione i pannelli passati vengono automaticamente inseriti all'interno
 * del componente.<br>
 * Le etichette vengono poste alla destra del pannello.
 * E' gestito il doppio clic del mouse su un componente di tipo <code>JTable</code> contenuto
 * nel pannello Lista, che porta alla posizione Dettaglio.
 */
public class DetailListReport extends ObservedTabbed implements MouseListener, ObserveListener {

  static ResourceBundle res = ResourceProvider.resourceBundle;
	
	public static final int DETAIL = 0;
	public static final int LIST = 1;
	public static final int REPORT = 2;
	
	protected JPanel detail;
	protected JPanel list;
	protected JPanel report;

	protected ApplicationContext applicationContext;
  protected ApplicationCounter panelCounter;
	
	public DetailListReport() {
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// The custom paint applies only when the Windows tabbed UI is installed, and it resets the
		// content border insets on every paint.
		if(getUI() instanceof WindowsTabbedPaneUI) {
			setUI(new WindowsTabbedPaneUI() {
				public void paint(Graphics g, JComponent c) {
					contentBorderInsets = new InsetsUIResource(0,0,0,1);
					super.paint(g,c);
				}
			});
		}
	}

	public DetailListReport(JPanel detail, JPanel list, JPanel report) {
		this();
		setDetail(detail);
		setList(list);
		setReport(report);
	}

	private void jbInit() throws Exception {
		setOpaque(true);
		setTabPlacement(SwingConstants.RIGHT);
	}

	/**
	 * Associa l'applicationContext al pannello, registrando il pannello come suo osservatore.
	 */
  public void setApplicationContext(ApplicationContext ac) {
    // The panel stops observing the previous context before observing the new one, so only one
    // context drives it.
    if(applicationContext != null)
      applicationContext.removeObserveListener(this);
    applicationContext = ac;
    if(applicationContext != null)
      applicationContext.addObserveListener(this);
    // A null event forces an immediate refresh of the tab state for the new context.
    update((ObserveEvent)null);
  }
  
  public void setCounter(ApplicationCounter counter) {
    panelCounter = counter;
  }
  
  /**
   * Returna l'applicationContext associato a questo pannello.
   * @return ApplicationContext associato al pannello.
   */
  public  ApplicationContext getApplicationContext() {
    return applicationContext;
  }
  
  public void update(ObserveEvent event) {
    if(applicationContext == null)
      return;
    ApplicationStatus status = applicationContext.getApplicationStatus();
    ApplicationCounter counter = applicationContext.getApplicationCounter();
    // The List tab is usable only while navigating and with more than one row.
    setEnabledTab(LIST,status.isNavigation()&&counter.getRowCount()>1);
  }
	
	/**
	 * Inserisce il pannello <code>detail</code> nella posizione Dettaglio.
	 * @param detail Il pannello da collocare nella posizione Dettaglio.
	 */
	public void setDetail(JPanel detail) {
		// Passing the current panel again does nothing, so the tab is not removed and re-added.
		if(detail == this.detail)
			return;
		if(indexOfComponent(this.detail)>=0)
			remove(this.detail);
		this.detail = detail;
		add(detail,new ImageIcon(getClass().getResource(res.getString("IconaDettaglio"))),0);
		
		setToolTipTextAt(0, res.getString("Dettaglio"));
	}

	/**
	 * Recupera il pannello presente nella posizione Dettaglio.
	 * @return Il pannello collocato nella posizione Dettaglio (oppure <code>null</code>)
	 */
	public JPanel getDetail() {
		return detail;
	}
	
	/**
	 * Inserisce il pannello <code>list</code> nella posizione Lista.
	 * @param list Il pannello da collocare nella posizione Lista.
	 */
	public void setList(JPanel list) {
		if(list == this.list)
			return;
		if(indexOfComponent(this.list)>=0)
			remove(this.list);
		// The double-click listener moves from the first JTable found in the old List panel to the
		// first one in the new panel, so a replaced table no longer switches tabs.
		Component c = findComponent(JTable.class,this.list);
		if(c!=null)
			c.removeMouseListener(this);
		this.list = list;
		c = findComponent(JTable.class,this.list);
		if(c!=null)
			c.addMouseListener(this);
		// List sits right after Detail, so it takes index 1 when Detail is present and 0
		// otherwise.
		int index = detail!=null?1:0;
		add(list,new ImageIcon(getClass().getResource(res.getString("IconaLista"))),index);
		
		setToolTipTextAt(index, res.getString("Lista"));
	}
	
	/**
	 * This is a depth-first search that returns the component itself when it matches; it returns
	 * null on null input or when nothing matches.
	 */
	private static Component findComponent(Class cl,Component component) {
		if(component == null)
			return null;
		if(cl.isAssignableFrom(component.getClass()))
			return component;
		Container container = component instanceof Container?(Container)component:null;
		for(int i=0;container!=null&&i<container.getComponentCount();i++) {
			Component comp = findComponent(cl,container.getComponent(i));
			if(comp != null)
				return comp;
		}
		return null;
	}
	
	/**
	 * Recupera il pannello presente nella posizione Lista.
	 * @return Il pannello collocato nella posizione Lista (oppure <code>null</code>)
	 */
	public JPanel getList() {
		return list;
	}
	
	/**
	 * Inserisce il pannello <code>report</code> nella posizione Report.
	 * @param report Il pannello da collocare nella posizione Report.
	 */
	public void setReport(JPanel report) {
		if(report == this.report)
			return;
		if(indexOfComponent(this.report)>=0)
			remove(this.report);
		this.report = report;
		// The Report tab follows whichever of Detail and List are present: with both it goes at
		// index 2, with one of them at 1, with neither at 0.
		int index = detail!=null?list!=null?2:1:list!=null?1:0;
		add(report,new ImageIcon(getClass().getResource(res.getString("IconaReport"))),index);
		
		setToolTipTextAt(index, res.getString("Report"));
	}

	/**
	 * Recupera il pannello presente nella posizione Report.
	 * @return Il pannello collocato nella posizione Report (oppure <code>null</code>)
	 */
	public JPanel getReport() {
		return report;
	}
	
	public void setSelectedTab(int tab) {
		setSelectedIndex(getPhysicalIndex(tab));
	}
	
	/*
	 * Converte la posizione logica (Dettaglio/Lista/Report) nell'indice effettivo della linguetta,
	 * oppure -1 se la posizione non e' presente.
	 */
	private int getPhysicalIndex(int logicalIndex) {
		int physicalIndex = -1;
		if((logicalIndex == DETAIL&&detail==null)||(logicalIndex == LIST&&list==null)||(logicalIndex == REPORT&&report==null))
			physicalIndex = -1;
		else if(logicalIndex == DETAIL)
			physicalIndex = 0;
		else if(logicalIndex == LIST)
			physicalIndex = detail!=null?1:0;
		else if(logicalIndex == REPORT)
			physicalIndex = detail!=null?list!=null?2:1:list!=null?1:0;
		// A slot whose field is set but whose tab is not yet added maps to -1 instead of an
		// out-of-range index.
		if(physicalIndex >= getTabCount())
			physicalIndex = -1;
		return physicalIndex; 
	}
	
	/**
	 * Restituisce il numero del pannello seleionato. Se nessun e' selezionato restituisce il valore -1.
	 * @return int Indice del pannello selezionato.
	 */
	public int getSelectedTab() {
		Component c = getSelectedComponent();
		if(c == detail)
			return DETAIL;
		if(c == list)
			return LIST;
		if(c == report)
			return REPORT;
		// The result is -1 when no tab is selected or the selected component is none of the three
		// panels.
		return -1;
	}
	
	public void setEnabledTab(int tab, boolean state) {
		// Absent slots are ignored without raising an error.
		if(getPhysicalIndex(tab)>=0)
			setEnabledAt(getPhysicalIndex(tab),state);
	}

	public void mouseClicked(MouseEvent e) {
		if(e.getClickCount()==2)
			setSelectedTab(DETAIL);
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

}
