/*
 * A date-and-time picker panel that keeps a private Calendar in step with a month spinner, a
 * YearChooser, a DayChooser, hour and minute spinners and a SecondsChooser. setCalendar pushes a
 * calendar into the controls with settingCalendar raised, so the callbacks that this triggers are
 * ignored. User edits reach stateChanged or propertyChange, which rebuild the calendar from all
 * controls and fire a "calendar" property change. getCalendar returns a copy with the hidden
 * fields zeroed.
 */
package it.pellelor.gui.calendar;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CalendarPanel extends JPanel implements PropertyChangeListener, ChangeListener {
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Holds the 12 localized month names; the spinner shows these strings, and monthIndex maps them
   * back to 0-based month numbers.
   */
  String[] months = new String[12];
  JSpinner monthSpinner;
  YearChooser yearChooser;
  DayChooser dayChooser;
  JPanel timePanel = new JPanel();
  JSpinner hourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
  JLabel minuteLabel = new JLabel(":");
  JSpinner minuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
  JLabel secondsLabel = new JLabel(":");
  SecondsChooser secondsChooser = new SecondsChooser();

  Calendar calendar;
  /**
   * dateTime and seconds decide which fields getCalendar keeps; the hidden fields come back as
   * zero.
   */
  boolean dateTime = false;
  boolean seconds = false;

  // vero mentre il calendario viene impostato da programma: non si notifica "calendar"
  private boolean settingCalendar = false;

  public CalendarPanel(int enlargement) {
    // Copies only the first 12 names, since the array from DateFormatSymbols can hold an extra
    // entry after December.
    System.arraycopy(new DateFormatSymbols().getMonths(), 0, months, 0, 12);
    // The spinner's values are the name strings themselves, so monthIndex has to search months to
    // turn the current value back into an index.
    monthSpinner = new JSpinner(new SpinnerListModel(months));
    yearChooser = new YearChooser(enlargement);
    dayChooser = new DayChooser(enlargement);
    yearChooser.setDayChooser(dayChooser);
    try {
      jbInit(enlargement);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // These run before the listeners below are added, so no "calendar" event is fired while the
    // panel is being built.
    setDateTime(false);
    setSeconds(false);
    setCalendar(Calendar.getInstance());

    monthSpinner.addChangeListener(this);
    hourSpinner.addChangeListener(this);
    minuteSpinner.addChangeListener(this);
    yearChooser.addPropertyChangeListener("year", this);
    dayChooser.addPropertyChangeListener("day", this);
    secondsChooser.addPropertyChangeListener("seconds", this);
  }

  /**
   * Sizes the month field to the longest month name in characters and makes it read-only, so the
   * month changes only through the arrows; hours and minutes always show two digits.
   */
  private void jbInit(int enlargement) throws Exception {
    setLayout(gridBagLayout1);
    int columns = 0;
    for (int i = 0; i < months.length; i++)
      columns = Math.max(columns, months[i].length());
    JFormattedTextField monthField = ((JSpinner.DefaultEditor) monthSpinner.getEditor()).getTextField();
    monthField.setColumns(columns);
    monthField.setEditable(false);
    monthField.setHorizontalAlignment(JFormattedTextField.LEFT);
    hourSpinner.setEditor(new JSpinner.NumberEditor(hourSpinner, "00"));
    minuteSpinner.setEditor(new JSpinner.NumberEditor(minuteSpinner, "00"));
    JSpinner[] spinners = {monthSpinner, hourSpinner, minuteSpinner};
    for (int i = 0; i < spinners.length; i++) {
      JFormattedTextField field = ((JSpinner.DefaultEditor) spinners[i].getEditor()).getTextField();
      // The font size is multiplied, so enlargement 2 turns a 12-point font into 24 points.
      field.setFont(new Font(field.getFont().getName(), field.getFont().getStyle(), field.getFont().getSize() * enlargement));
    }
    timePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
    timePanel.add(hourSpinner);
    timePanel.add(minuteLabel);
    timePanel.add(minuteSpinner);
    timePanel.add(secondsLabel);
    timePanel.add(secondsChooser);
    // Row 0 holds month and year, row 1 the day grid spanning both columns and taking all extra
    // space (weights 1.0), and row 2 the centered time panel.
    add(monthSpinner, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));
    add(yearChooser, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
    add(dayChooser, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 2, 2), 0, 0));
    add(timePanel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }

  public DayChooser getDayChooser() {
    return dayChooser;
  }

  /**
   * Imposta il calendario; se nullo imposta la data odierna
   * @param cal
   */
  public void setCalendar(Calendar cal) {
    // Stores a clone, so later changes to the caller's calendar do not reach the panel; a null
    // argument means the current date and time.
    calendar = (Calendar) (cal != null ? cal : Calendar.getInstance()).clone();
    // While this is raised, the change events fired by the controls below are ignored by
    // stateChanged and calendarChanged.
    settingCalendar = true;
    yearChooser.setYear(calendar.get(Calendar.YEAR));
    // The month is set on the day chooser before the day, so the day is clamped against the new
    // month's length.
    dayChooser.setMonth(calendar.get(Calendar.MONTH));
    dayChooser.setDay(calendar.get(Calendar.DAY_OF_MONTH));
    monthSpinner.setValue(months[calendar.get(Calendar.MONTH)]);
    hourSpinner.setValue(Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
    minuteSpinner.setValue(Integer.valueOf(calendar.get(Calendar.MINUTE)));
    secondsChooser.setSeconds(calendar.get(Calendar.SECOND));
    settingCalendar = false;
  }

  /**
   * Restituisce una copia del calendario, senza l'orario o i secondi se non sono mostrati
   * @return
   */
  public Calendar getCalendar() {
    // Example: with dateTime false and seconds true, 14:35:20.500 comes back as 00:00:20.000;
    // milliseconds are cleared in every case.
    Calendar cal = (Calendar) calendar.clone();
    if (!dateTime) {
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
    }
    if (!seconds)
      cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }

  /**
   * Mostra/nasconde ore e minuti
   * @param value
   */
  public void setDateTime(boolean value) {
    dateTime = value;
    timePanel.setVisible(value);
  }

  public boolean isDateTime() {
    return dateTime;
  }

  /**
   * Mostra/nasconde i secondi
   * @param value
   */
  public void setSeconds(boolean value) {
    seconds = value;
    secondsLabel.setVisible(value);
    secondsChooser.setVisible(value);
  }

  public boolean isSeconds() {
    return seconds;
  }

  /**
   * Aggiorna il calendario dai controlli e notifica il cambiamento
   */
  private void calendarChanged() {
    // Ignores the events raised while setCalendar is filling the controls.
    if (settingCalendar)
      return;
    // The old value is taken through getCalendar before the set, so both event values are masked
    // copies.
    Calendar oldCalendar = getCalendar();
    // Rebuilds every field from the controls rather than only the one that changed; the month
    // comes from the spinner through a name lookup.
    calendar.set(yearChooser.getYear(), monthIndex(), dayChooser.getDay(),
                 ((Integer) hourSpinner.getValue()).intValue(), ((Integer) minuteSpinner.getValue()).intValue(),
                 secondsChooser.getSeconds());
    // PropertyChangeSupport skips the event when the old and new copies are equal, for example
    // when only the hidden seconds changed.
    firePropertyChange("calendar", oldCalendar, getCalendar());
  }

  /**
   * Returns the 0-based index of the spinner's current name, or 0 if no name matches.
   */
  private int monthIndex() {
    for (int i = 0; i < months.length; i++)
      if (months[i].equals(monthSpinner.getValue()))
        return i;
    return 0;
  }

  public void stateChanged(ChangeEvent e) {
    if (settingCalendar)
      return;
    // A month change must reach the day chooser before the rebuild so that the selected day is
    // clamped; for example day 31, moved to a 30-day month, becomes 30.
    if (e.getSource() == monthSpinner)
      dayChooser.setMonth(monthIndex());
    calendarChanged();
  }

  /**
   * Year, day and seconds changes arrive here; only those three property names were registered.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    calendarChanged();
  }
}
