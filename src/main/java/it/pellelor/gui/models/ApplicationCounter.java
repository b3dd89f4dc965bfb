package it.pellelor.gui.models;

import it.pellelor.gui.DetailListReport;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Description: Gestisce la numerazione del model
 * Implementa ListSelectionModel (Swing) e Observed
 */
public class ApplicationCounter
  implements Observed, ObserveListener, ListSelectionModel {
  /**
   * Kept between -1 and rowCount-1; -1 means no active record.
   */
  int selectedIndex=-1;
  int rowCount=0;
  String comment="";
  String separator="/";
  String emptyComment="";
  AbstractModel container;
  DetailListReport detailListReport;
  Vector listSelectionListeners=new Vector();

  // Eventi
  public static final String EVT_SELECTEDINDX="SelectedIndexChanged";
  public static final String EVT_ROWCOUNTCHNGD="RowCountChanged";
  public static final String EVT_COMMENTCHNGD="CommentChanged";
  public static final String EVT_COUNTERCHNGD="CounterChanged";

  Vector observeListeners=new Vector();

  /** Default Constructor: "" / " / " / "" */
  public ApplicationCounter() {
    this("", " / ", "");
  }

  public ApplicationCounter(String comment, String separator, String emptyComment) {
    this(comment, separator, emptyComment, false);
  }

  public ApplicationCounter(String comment, String separator, String emptyComment, boolean selectionRequired) {
    // No listener can be registered yet, so any event these setters fire reaches nobody.
    setComment(comment);
    setSeparator(separator);
    setEmptyComment(emptyComment);
    setSelectionRequired(selectionRequired);
  }

  /**
   * Mantiene associato un oggetto ApplicationCounter ad un oggetto ObservedList
   */
  public void setObservedList(ObservedList ol) {
    ol.addObserveListener(new ObserveListener() {
      public void update(ObserveEvent e) {
        ApplicationCounter.this.setRowCount(((ObservedList)e.getSource()).size());
      }
    });
  }

  /**
   * Indice del record attivo: valori tra -1 e 'rowCount' -1
   * -1 indica nessun record attivo
   * @exception ArrayIndexOutOfBoundsException <code>newSelectedIndex</code> >= rowCount
   */
  public void setSelectedIndex(int newSelectedIndex) {
    if (selectedIndex!=newSelectedIndex) {
      // When selection is required and rows exist, a request to clear is silently dropped and
      // nothing is fired.
      if (selectionRequired && newSelectedIndex<0 && getRowCount()>0)
        return; // ignora la richiesta di azzeramento in caso di selezione obbligatoria
      // With zero rows, only -1 passes this check.
      if (newSelectedIndex>=getRowCount()) {
        throw new ArrayIndexOutOfBoundsException(newSelectedIndex);
      }
      int oldValue=selectedIndex;
      selectedIndex=newSelectedIndex;
      fireObserve(new ObserveEvent(this, EVT_SELECTEDINDX, new Integer(oldValue), new Integer(newSelectedIndex)));
      // The event range ignores a -1 end: from -1 to 3 it spans 3..3, from 5 to 2 it spans 2..5,
      // and from 4 to -1 it spans 4..4.
      fireValueChanged(new ListSelectionEvent(this, Math.min(oldValue>=0 ? oldValue : selectedIndex, selectedIndex>=0 ? selectedIndex : oldValue), Math.max(oldValue, selectedIndex), false));
    }
  } /** setSelectedIndex */

  /**
   * Verifica se index e' l'indice del record attivo.
   */
  public boolean isSelectedIndex(int index) {
    return selectedIndex==index;
  }

  /**
   * Indice record attivo.
   */
  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Numero totale dei record.
   * @exception IllegalArgumentException <code>newRowCount</code> < 0
   */
  public void setRowCount(int newRowCount) {
    if (newRowCount<0) //ThrowException
      throw new IllegalArgumentException("ApplicationCounter.setRowCount(): argument < 0");
    if (rowCount!=newRowCount) {
      int oldValue=rowCount;
      rowCount=newRowCount;
      // rowCount is already updated, so the bound check in setSelectedIndex uses the new count.
      // The selection is clamped before the row count event, so its listeners never see an index
      // at or past the new count.
      if (getSelectedIndex()>=newRowCount)
        setSelectedIndex(selectionRequired && newRowCount>0 ? 0 : -1);
      fireObserve(new ObserveEvent(this, EVT_ROWCOUNTCHNGD, new Integer(oldValue), new Integer(newRowCount)));
      // This covers growth from zero rows: going from 0 to 3 with selection required leaves index
      // -1, which is then moved to 0.
      if (selectionRequired && selectedIndex<0 && rowCount>0)
        setSelectedIndex(0);
    }
  }

  /**
   * Numero totale dei record.
   */
  public int getRowCount() {
    return rowCount;
  }

  /**
   * Commento: testo uguale per tutte le schede
   */
  public void setComment(String newComment) {
    if (newComment==null)
      newComment="";
    // Null is stored as "", so the getters never return null and equals can compare without a null
    // check.
    if (!comment.equals(newComment)) {
      String oldValue=comment;
      comment=newComment;
      fireObserve(new ObserveEvent(this, EVT_COMMENTCHNGD, oldValue, newComment));
    }
  } /** setComment */

  /**
   * Accesso ad un attributo di tipo Comment
   */
  public String getComment() {
    return comment;
  }

  /**
   * Separatore tra indice e numero dei record.
   */
  public void setSeparator(String newSeparator) {
    if (newSeparator==null)
      newSeparator="";
    if (!separator.equals(newSeparator)) {
      String oldValue=separator;
      separator=newSeparator;
      fireObserve(new ObserveEvent(this, EVT_COMMENTCHNGD, oldValue, newSeparator));
    }
  } /** setSeparator */

  /**
   * Accesso ad un attributo di tipo Separator
   */
  public String getSeparator() {
    return separator;
  }

  /**
   * Testo mostrato in assenza di record.
   */
  public void setEmptyComment(String newEmptyComment) {
    if (newEmptyComment==null)
      newEmptyComment="";
    if (!emptyComment.equals(newEmptyComment)) {
      String oldValue=emptyComment;
      emptyComment=newEmptyComment;
      fireObserve(new ObserveEvent(this, EVT_COMMENTCHNGD, oldValue, newEmptyComment));
    }
  } /** setEmptyComment */

  /**
   * Accesso ad un attributo di tipo EmptyComment
   */
  public String getEmptyComment() {
    return emptyComment;
  }

  public void setDetailListReport(DetailListReport newTabbed) {
    detailListReport=newTabbed;
  }

  public DetailListReport getDetailListReport() {
    return detailListReport;
  }

  /** Override Object toString
   */
  public String toString() {
    // nessun contatore sulla scheda Report
    if (detailListReport!=null && detailListReport.getSelectedTab()==DetailListReport.REPORT)
      return "";
    if (rowCount==0)
      return emptyComment;
    // The index is shown 1-based: comment "Rec. ", index 2, separator " / " and 10 rows give "Rec.
    // 3 / 10".
    if (selectedIndex>=0)
      return comment+(selectedIndex + 1)+separator+rowCount;
    // Rows exist but none is selected.
    return "";
  }

  public void addObserveListener(ObserveListener l) {
    // A listener already present is not added twice.
    if (!observeListeners.contains(l))
      observeListeners.add(l);
  }

  public void removeObserveListener(ObserveListener l) {
    observeListeners.remove(l);
  }

  public void removeAllObserveListener() {
    observeListeners.removeAllElements();
  }

  void fireObserve(ObserveEvent e) {
    // Listeners run in registration order; size is re-read on each pass, so a listener added
    // during notification is also called.
    for (int i=0;i<observeListeners.size();i++) {
      ((ObserveListener)observeListeners.get(i)).update(e);
    }
  } /** fireObserve */

  public boolean equals(Object obj) {
    if (obj==null || !(obj instanceof ApplicationCounter))
      return false;
    if (obj==this) //triviale
      return true;
    ApplicationCounter ac=(ApplicationCounter)obj;
    return getSelectedIndex()==ac.getSelectedIndex() &&
           getRowCount()==ac.getRowCount() &&
           getComment().equals(ac.getComment()) &&
           getSeparator().equals(ac.getSeparator()) &&
           getEmptyComment().equals(ac.getEmptyComment());
  }

  /**
   * Invocato per copiare lo stato di un altro oggetto ApplicationCounter
   * senza sostituire la reference
   */
  public void copyFrom(ApplicationCounter newCounter) {
    if (newCounter==null)
      newCounter=new ApplicationCounter();
    // Identical state copies nothing and fires no event.
    if (newCounter.equals(this)) // verifico se presente uno stato identico
      return; // nel caso ritorno fuori subito
    // Fields are written directly, without the setters, so no per-field events or bound checks run
    // and a single EVT_COUNTERCHNGD closes the copy.
    comment=newCounter.getComment();
    emptyComment=newCounter.getEmptyComment();
    // segnalo il cambio riga solo se l'indice selezionato cambia
    int oldSelectedIndex=selectedIndex;
    if (selectedIndex!=newCounter.getSelectedIndex()) {
      selectedIndex=newCounter.getSelectedIndex();
      // The value-changed event fires before separator and rowCount are copied, so listeners
      // reading them here see the previous values.
      fireValueChanged(new ListSelectionEvent(this, Math.min(oldSelectedIndex>=0 ? oldSelectedIndex : selectedIndex, selectedIndex>=0 ? selectedIndex : oldSelectedIndex), Math.max(oldSelectedIndex, selectedIndex), false));
    }
    separator=newCounter.getSeparator();
    rowCount=newCounter.getRowCount();
    fireObserve(new ObserveEvent(this, EVT_COUNTERCHNGD, new Integer(oldSelectedIndex), new Integer(selectedIndex)));
  } /** copyFrom */

  /**
   * Invocato per associare un'oggetto ApplicationCounter ad un oggetto AbstractModel
   * RowCount e SelectedIndex sono in realta' proprieta' del Container.
   */
  public void setContainer(AbstractModel newContainer) {
    // Detach from the old container first so its changes stop reaching this counter.
    if (container!=null)
      container.removeObserveListener(this);
    container = newContainer;
    if (container!=null) {
      container.addObserveListener(this);
      // Row count is set first so that -1 passes the bound check; with selection required and rows
      // present, the clear is ignored.
      setRowCount(newContainer.size());
      setSelectedIndex(-1);
    }
  } /** setContainer */

  /**
   * Ascolta cambiamenti nel Container per tenerne traccia
   */
  public void update(ObserveEvent e) {
    // Deferred to the Swing event thread; the container and its size are read when the task runs,
    // so a container detached in the meantime is skipped.
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (ApplicationCounter.this.container!=null)
          ApplicationCounter.this.setRowCount(ApplicationCounter.this.container.size());
      }
    } ); // invokeLater
  } /** update */

  boolean selectionRequired=false;
  /**
   * Stored and returned only; value-changed events always carry false.
   */
  boolean valueIsAdjusting;

  /**
   * Attiva/Disattiva il settaggio obbligatorio dell'indice selezionato.
   * @see setSelectedIndex
   */
  public void setSelectionRequired(boolean value) {
    selectionRequired=value;
  }

  /** Supporto interfaccia ListSelectionModel */

  /**
   * Stabilisce il nuovo indice di selezione considerando soltanto il primo valore.
   */
  public void setSelectionInterval(int index0, int index1) {
    // Only index0 is used, since just one row can be selected.
    setSelectedIndex(index0);
  }

  /**
   * Stabilisce il nuovo indice di selezione considerando soltanto il primo valore.
   */
  public void addSelectionInterval(int index0, int index1) {
    setSelectedIndex(index0);
  }

  /**
   * Se index0 non corrisponde a index1 si verifica errore,
   * altrimenti non fa nulla
   */
  public void removeSelectionInterval(int index0, int index1) {
    // Equal indices do nothing, even when that index is the selected one.
    if (index0!=index1) //verifica triviale
      throw new IllegalArgumentException("removeSelectionInterval("+index0+", "+index1+"): Selection Interval not supported");
  }

  /**
   * Ritorna lo stesso valore di getSelectedIndex()
   */
  public int getMinSelectionIndex() {
    return getSelectedIndex();
  }

  /**
   * Ritorna lo stesso valore di getSelectedIndex()
   */
  public int getMaxSelectionIndex() {
    return getSelectedIndex();
  }

  /**
   * Ritorna lo stesso valore di getSelectedIndex()
   */
  public int getAnchorSelectionIndex() {
    return getSelectedIndex();
  }

  /**
   * Chiama setSelectedIndex(index)
   */
  public void setAnchorSelectionIndex(int index) {
    setSelectedIndex(index);
  }

  /**
   * Ritorna lo stesso valore di getSelectedIndex()
   */
  public int getLeadSelectionIndex() {
    return getSelectedIndex();
  }

  /**
   * Chiama setSelectedIndex(index)
   */
  public void setLeadSelectionIndex(int index) {
    setSelectedIndex(index);
  }

  /**
   * Equivalente a: setSelectedIndex(-1)
   */
  public void clearSelection() {
    setSelectedIndex(-1);
  }

  /**
   * Verifica se non vi sono record attivi.
   * Equivalente a: getSelectedIndex()<0
   */
  public boolean isSelectionEmpty() {
    return getSelectedIndex()<0;
  }

  /**
   * Non supportato.
   */
  public void insertIndexInterval(int index, int length, boolean before) {
  }

  /**
   * Non supportato.
   */
  public void removeIndexInterval(int index0, int index1) {
  }

  /**
   * @param valueIsAdjusting The valueIsAdjusting to set.
   */
  public void setValueIsAdjusting(boolean valueIsAdjusting) {
    this.valueIsAdjusting = valueIsAdjusting;
  }

  /**
   * @return Returns the valueIsAdjusting.
   */
  public boolean getValueIsAdjusting() {
    return valueIsAdjusting;
  }

  /**
   * Accetta soltanto valore SINGLE_SELECTION: la selezione multipla
   * non e' supportata.
   */
  public void setSelectionMode(int selectionMode) {
    // SINGLE_SELECTION is the only accepted mode; getSelectionMode always reports it.
    if (selectionMode!=SINGLE_SELECTION) {
      throw new IllegalArgumentException("setSelectionMode("+selectionMode+"): Multiple Selection not supported");
    }
  }

  public int getSelectionMode() {
    return SINGLE_SELECTION;
  }

  /**
   * Registra un listener degli eventi ListSelection
   */
  public void addListSelectionListener(ListSelectionListener x) {
    if (!listSelectionListeners.contains(x)) {
      listSelectionListeners.add(x);
    }
  }

  public void removeListSelectionListener(ListSelectionListener x) {
    listSelectionListeners.remove(x);
  }

  /**
   * Notifica l'evento ListSelection a tutti i listener registrati
   */
  protected void fireValueChanged(ListSelectionEvent e) {
    for (int i=0;i<listSelectionListeners.size();i++) {
      ((ListSelectionListener)listSelectionListeners.get(i)).valueChanged(e);
    }
  }
}
