/*
 * A month-view day picker: a 7x7 grid with a header row of weekday names and 42 day buttons, laid
 * out from the locale's first day of the week. year, month and day live in fields. setDay clamps
 * the day to the month, redraws the grid and fires a "day" property change, and setMonth and
 * setYear both go through setDay. Pressing a day button selects that day and then sends an
 * ActionEvent with command "day" to the registered action listeners.
 */
package it.pellelor.gui.calendar;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DayChooser extends JPanel {
  int year = -1;
  int month = -1;
  int day = -1;
  /**
   * 42 buttons make six weeks, enough for any month whatever weekday it starts on.
   */
  JButton[] dayButtons = new JButton[42];
  int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

  public DayChooser(int enlargement) {
    setLayout(new GridLayout(7, 7));
    // intestazione con i nomi brevi dei giorni della settimana
    String[] weekdays = new DateFormatSymbols().getShortWeekdays();
    for (int i = 0; i < 7; i++) {
      // getShortWeekdays is indexed 1..7 starting from Sunday; for example with firstDayOfWeek 2
      // (Monday), i=0 gives 2 and i=6 gives (1+6)%7+1 = 1, so Sunday comes last.
      JLabel label = new JLabel(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1], JLabel.CENTER);
      label.setFont(new Font(label.getFont().getName(), label.getFont().getStyle(), label.getFont().getSize() * enlargement));
      add(label);
    }
    for (int i = 0; i < dayButtons.length; i++) {
      // The initial text is replaced by drawDays before the grid is shown.
      dayButtons[i] = new JButton("31");
      dayButtons[i].setMargin(new Insets(1, 1, 1, 1));
      dayButtons[i].setRequestFocusEnabled(false);
      dayButtons[i].setFont(new Font(dayButtons[i].getFont().getName(), Font.PLAIN, dayButtons[i].getFont().getSize() * enlargement));
      dayButtons[i].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The day number is read back from the button text, which drawDays sets.
          setDay(Integer.parseInt(((JButton) e.getSource()).getText()));
          fireActionPerformed(new ActionEvent(DayChooser.this, ActionEvent.ACTION_PERFORMED, "day"));
        }
      });
      add(dayButtons[i]);
    }
    Calendar cal = Calendar.getInstance();
    year = cal.get(Calendar.YEAR);
    month = cal.get(Calendar.MONTH);
    // This first setDay draws the grid; its "day" event fires before any listener can be
    // registered.
    setDay(cal.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * Ridisegna i giorni del mese corrente evidenziando il giorno selezionato
   */
  private void drawDays() {
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(year, month, 1);
    // Grid offset of day 1; for example the 1st on a Wednesday (4) with Monday first (2) gives
    // (4-2+7)%7 = 2, so buttons 0 and 1 stay hidden.
    int first = (cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    for (int i = 0; i < dayButtons.length; i++) {
      int d = i - first + 1;
      // Buttons outside 1..days are hidden, even though their text is still set.
      dayButtons[i].setVisible(d >= 1 && d <= days);
      dayButtons[i].setText("" + d);
      dayButtons[i].setBackground(d == day ? Color.lightGray : Color.white);
    }
  }

  /**
   * Imposta il giorno, limitandolo ai giorni del mese
   * @param newDay
   */
  public void setDay(int newDay) {
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(year, month, 1);
    int oldDay = day;
    // Clamps to the length of the month; for example day 31 in February of a leap year becomes 29.
    day = Math.min(newDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    drawDays();
    firePropertyChange("day", oldDay, day);
  }

  public int getDay() {
    return day;
  }

  public void setMonth(int newMonth) {
    month = newMonth;
    // Re-applies the current day so that it is clamped and the grid is redrawn for the new month.
    setDay(day);
  }

  public void setYear(int newYear) {
    year = newYear;
    setDay(day);
  }

  /**
   * Registration allows duplicates: a listener added twice is called twice.
   */
  private Vector actionListeners = new Vector();

  public void addActionListener(ActionListener l) {
    actionListeners.add(l);
  }

  protected void fireActionPerformed(ActionEvent e) {
    for (int i = 0; i < actionListeners.size(); i++)
      ( (ActionListener) actionListeners.get(i)).actionPerformed(e);
  }
}
