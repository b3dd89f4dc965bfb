/*
 * A popup that wraps one or two CalendarPanel date pickers and, in search mode, a row of
 * comparison-operator toggles, and turns the choice into either a plain formatted date or a
 * query-by-example filter string. ApplicationStatus sets the mode: setApplicationStatus registers
 * this popup as its observer, and update() adds or removes the operator row and repacks. Day picks
 * and property changes from the inner panels are passed on to this popup's own listeners. Choosing
 * the "*" operator shows the second calendar, seeded from the first.
 */
package it.pellelor.gui.calendar;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class OperatorCalendarPanel extends JPopupMenu implements ObserveListener, ActionListener, PropertyChangeListener, ItemListener {
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JToggleButton betweenButton = new JToggleButton();
  JToggleButton greaterButton = new JToggleButton();
  JToggleButton greaterOrEqualButton = new JToggleButton();
  JToggleButton lessOrEqualButton = new JToggleButton();
  JToggleButton lessButton = new JToggleButton();
  JToggleButton equalsButton = new JToggleButton();
  /**
   * calendarPanel1 always sits at grid row 1, while calendarPanel2 is added at row 2 only while
   * the "*" toggle is selected.
   */
  CalendarPanel calendarPanel1;
  CalendarPanel calendarPanel2;
  JLabel operatorLabel = new JLabel();
  ButtonGroup operatorButtonGroup = new ButtonGroup();

  ApplicationStatus applicationStatus;
  /**
   * Second switch beside the status's search mode: both must be true for the operator row to
   * appear and for getTextValue to build a filter.
   */
  boolean operatorsSearch = true;

  /**
   * getTextValue picks one of these in its non-search branch, from the first panel's seconds and
   * date-time flags.
   */
  SimpleDateFormat ddmmyyyy = new SimpleDateFormat("dd/MM/yyyy");
  SimpleDateFormat ddmmyyyyhhmm = new SimpleDateFormat("dd/MM/yyyy HH:mm");
  SimpleDateFormat ddmmyyyyhhmmss = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

  public OperatorCalendarPanel() {
    this(1);
  }

  /**
   * The enlargement value goes unchanged to both panels. If building throws, the trace is printed
   * and the listeners below are left unattached.
   */
  public OperatorCalendarPanel(int enlargement) {
    try {
      calendarPanel1 = new CalendarPanel(enlargement);
      calendarPanel2 = new CalendarPanel(enlargement);

      // Must run after both panels exist, because it places calendarPanel1 in the layout.
      jbInit();

      calendarPanel1.getDayChooser().addActionListener(this);
      calendarPanel2.getDayChooser().addActionListener(this);
      calendarPanel1.addPropertyChangeListener(this);
      calendarPanel2.addPropertyChangeListener(this);
      // Every toggle reports to itemStateChanged, which shows or hides the second calendar and
      // posts search notifications.
      equalsButton.addItemListener(this);
      lessButton.addItemListener(this);
      lessOrEqualButton.addItemListener(this);
      greaterOrEqualButton.addItemListener(this);
      greaterButton.addItemListener(this);
      betweenButton.addItemListener(this);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Only calendarPanel1 is placed here; update() places the operator row and itemStateChanged
   * places the second panel. The width of 7 columns spans the label plus the six buttons.
   */
  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    betweenButton.setMargin(new Insets(0, 3, 0, 3));
    betweenButton.setText("*");
    greaterButton.setMargin(new Insets(0, 3, 0, 3));
    greaterButton.setText(">");
    greaterOrEqualButton.setMargin(new Insets(0, 3, 0, 3));
    greaterOrEqualButton.setText("\u2265");
    lessOrEqualButton.setMargin(new Insets(0, 3, 0, 3));
    lessOrEqualButton.setText("\u2264");
    lessButton.setMargin(new Insets(0, 3, 0, 3));
    lessButton.setText("<");
    equalsButton.setMargin(new Insets(0, 3, 0, 3));
    equalsButton.setSelected(true);
    equalsButton.setText("=");
    operatorLabel.setText("Operatore");
    add(calendarPanel1, new GridBagConstraints(0, 1, 7, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // The group keeps at most one toggle selected, so the if-chain in getTextValue meets a single
    // match.
    operatorButtonGroup.add(equalsButton);
    operatorButtonGroup.add(lessButton);
    operatorButtonGroup.add(lessOrEqualButton);
    operatorButtonGroup.add(greaterOrEqualButton);
    operatorButtonGroup.add(greaterButton);
    operatorButtonGroup.add(betweenButton);
  }

  /**
   * Inizializza il calendario
   * @param cal
   */
  public void setCalendar(Calendar cal) {
    // Resets the operator to "=" and loads only the first panel; the second keeps its date.
    equalsButton.setSelected(true);
    calendarPanel1.setCalendar(cal);
  }

  /**
   * Imposta il filro per il calendario
   * @param qbec
   */
  public void setCalendar(AbstractModel.QueryByExampleCalendar qbec) {
    // A null filter clears both dates and falls back to "=".
    if (qbec == null) {
      equalsButton.setSelected(true);
      calendarPanel1.setCalendar(null);
      calendarPanel2.setCalendar(null);
    }
    else {
      if (qbec.getOperator() == "=") {
        equalsButton.setSelected(true);
      }
      else if (qbec.getOperator() == "<") {
        lessButton.setSelected(true);
      }
      else if (qbec.getOperator() == "<=") {
        lessOrEqualButton.setSelected(true);
      }
      else if (qbec.getOperator() == ">=") {
        greaterOrEqualButton.setSelected(true);
      }
      else if (qbec.getOperator() == ">") {
        greaterButton.setSelected(true);
      }
      else if (qbec.getOperator() == "*") {
        betweenButton.setSelected(true);
      }
      // Both panels are loaded whatever the operator, but the second is visible only while "*" is
      // selected.
      calendarPanel1.setCalendar(qbec.getCalendar1());
      calendarPanel2.setCalendar(qbec.getCalendar2());
    }
  }

  /**
   * Moves the observer registration to the new status so only the current one notifies;
   * update(null) then syncs the layout at once.
   */
  public void setApplicationStatus(ApplicationStatus status) {
    if (applicationStatus != null)
      applicationStatus.removeObserveListener(this);
    applicationStatus = status;
    if (applicationStatus != null) {
      applicationStatus.addObserveListener(this);
      update((ObserveEvent) null);
    }
  }

  /**
   * Abilita/disabilita gli operatori di ricerca
   * @param value
   */
  public void setOperatorsSearch(boolean value) {
    operatorsSearch = value;
    update((ObserveEvent) null);
  }

  /**
   * Abilita/disabilita la possibilita' di inserire la data e l'ora
   * @param value
   */
  public void setDateTime(boolean value) {
    calendarPanel1.setDateTime(value);
    calendarPanel2.setDateTime(value);
  }

  /**
   * Abilita/disabilita la possibilita' di inserire i secondi nell'ora
   * @param value
   */
  public void setSeconds(boolean value) {
    calendarPanel1.setSeconds(value);
    calendarPanel2.setSeconds(value);
  }

  /**
   * Restituisce la stringa di ricerca del calendario
   * @return
   */
  String getTextValue() {
    // In search mode the selected toggle becomes the operator text, and the second date is read
    // only for "*". For example, "<=" with a start date yields QueryByExampleCalendar("<=", cal1,
    // null) rendered by toExternalString.
    if (applicationStatus != null && applicationStatus.isSearch() && operatorsSearch) {
      String operator = null;
      if (equalsButton.isSelected())
        operator = "=";
      else if (lessButton.isSelected())
        operator = "<";
      else if (lessOrEqualButton.isSelected())
        operator = "<=";
      else if (greaterOrEqualButton.isSelected())
        operator = ">=";
      else if (greaterButton.isSelected())
        operator = ">";
      else if (betweenButton.isSelected())
        operator = "*";
      Calendar cal1 = calendarPanel1.getCalendar();
      Calendar cal2 = null;
      if (operator == "*")
        cal2 = calendarPanel2.getCalendar();
      AbstractModel.QueryByExampleCalendar qbec = null;
      try {
        qbec = new AbstractModel.QueryByExampleCalendar(operator, cal1, cal2);
      }
      catch (Exception ex) {
      }
      // If building the filter threw, qbec is still null and the empty string is returned.
      return qbec != null ? qbec.toExternalString() : "";
    }
    else {
      Calendar cal = calendarPanel1.getCalendar();
      // Seconds take priority over date-time; with both flags off only day/month/year is written.
      SimpleDateFormat sdf = calendarPanel1.isSeconds() ? ddmmyyyyhhmmss :
          calendarPanel1.isDateTime() ? ddmmyyyyhhmm : ddmmyyyy;
      return sdf.format(cal.getTime());
    }
  }

  /**
   * Always selects "=" first, so switching mode discards the chosen operator. If "*" was selected,
   * that deselection hides the second calendar through itemStateChanged.
   */
  public void update(ObserveEvent evt) {
    equalsButton.setSelected(true);

    if (applicationStatus != null && applicationStatus.isSearch() && operatorsSearch) {
      // Container.add on a component already present removes and re-adds it, so repeated updates
      // do not duplicate the row.
      add(operatorLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
      add(equalsButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
      add(lessButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
      add(lessOrEqualButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
          , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
      add(greaterOrEqualButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
          , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
      add(greaterButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
          , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
      add(betweenButton, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
          , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
    }
    else {
      // Removing a component that is not in the popup does nothing, so this branch is safe to
      // repeat.
      remove(operatorLabel);
      remove(equalsButton);
      remove(lessButton);
      remove(lessOrEqualButton);
      remove(greaterOrEqualButton);
      remove(greaterButton);
      remove(betweenButton);
    }

    // Resizes the popup to fit the rows just added or removed.
    pack();
  }

  /**
   * With "*" selected, a pick in the first calendar is not passed on, so listeners hear only when
   * the end date is picked. With any other operator every pick is forwarded.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == calendarPanel2.getDayChooser() || !betweenButton.isSelected())
      fireActionPerformed(e);
  }

  private Vector actionListeners = new Vector();

  public void addActionListener(ActionListener l) {
    actionListeners.add(l);
  }

  public void removeActionListener(ActionListener l) {
    actionListeners.remove(l);
  }

  /**
   * Listeners are called in registration order; one added twice is called twice.
   */
  protected void fireActionPerformed(ActionEvent e) {
    for (int i = 0; i < actionListeners.size(); i++)
      ( (ActionListener) actionListeners.get(i)).actionPerformed(e);
  }

  /**
   * Re-fires inner panel changes as this popup's own, so callers need to listen only to the popup.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
  }

  /**
   * A click fires once for the toggle losing selection and once for the one gaining it, so this
   * can run twice per click.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == betweenButton) {
      if (betweenButton.isSelected()) {
        // Seeds the end date from the start date, so a new range begins as a single day.
        calendarPanel2.setCalendar(calendarPanel1.getCalendar());
        add(calendarPanel2, new GridBagConstraints(0, 2, 7, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      }
      else
        remove(calendarPanel2);
      pack();
    }
    // In search mode while the popup is shown, a "calendar" change is posted. Both values are
    // null, so PropertyChangeSupport still fires it. invokeLater runs it after the item events of
    // the click have been handled.
    if (applicationStatus != null && applicationStatus.isSearch() && isVisible()) {
      SwingUtilities.invokeLater(
          new Runnable() {
        public void run() {
          OperatorCalendarPanel.this.firePropertyChange("calendar", null, null);
        }
      }
      );
    }
  }
}
