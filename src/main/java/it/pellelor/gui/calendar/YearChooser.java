/*
 * Shows a year as centered text in a white label, with arrow buttons on either side that step it
 * down or up by one. Every change goes through setYear, which forwards the year to the linked
 * DayChooser when one is set, updates the text and fires a "year" property change. The constructor
 * scales size and font by the enlargement factor and starts at the current year.
 */
package it.pellelor.gui.calendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicBorders;

public class YearChooser extends JLabel {
  int year = -1;
  JButton westButton = new BasicArrowButton(BasicArrowButton.WEST) {
    // Each arrow button is kept square, with a side equal to its own current height minus 4.
    public Dimension getMinimumSize() {
      return new Dimension(getSize().height - 4, getSize().height - 4);
    }

    public Dimension getPreferredSize() {
      return new Dimension(getSize().height - 4, getSize().height - 4);
    }

    public Dimension getMaximumSize() {
      return new Dimension(getSize().height - 4, getSize().height - 4);
    }
  };
  JButton eastButton = new BasicArrowButton(BasicArrowButton.EAST) {
    public Dimension getMinimumSize() {
      return new Dimension(getSize().height - 4, getSize().height - 4);
    }

    public Dimension getPreferredSize() {
      return new Dimension(getSize().height - 4, getSize().height - 4);
    }

    public Dimension getMaximumSize() {
      return new Dimension(getSize().height - 4, getSize().height - 4);
    }
  };

  private DayChooser dayChooser = null;

  public YearChooser(int enlargement) {
    // With enlargement 2, the preferred size is 160 by 46 and the font size doubles.
    setPreferredSize(new Dimension(80 * enlargement, 23 * enlargement));
    setBackground(Color.white);
    setOpaque(true);
    setBorder(BasicBorders.getTextFieldBorder());
    setLayout(new BorderLayout());
    setHorizontalAlignment(CENTER);
    setFont(new Font(getFont().getName(), getFont().getStyle(), getFont().getSize() * enlargement));
    add(westButton, BorderLayout.WEST);
    add(eastButton, BorderLayout.EAST);
    // No DayChooser is linked yet, so the setYear call below updates only the label.
    dayChooser = null;
    setYear(Calendar.getInstance().get(Calendar.YEAR));

    westButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setYear(year - 1);
      }
    });

    eastButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setYear(year + 1);
      }
    });
  }

  public void setYear(int newYear) {
    int oldYear = year;
    year = newYear;
    if (dayChooser != null)
      dayChooser.setYear(newYear);
    setText("" + newYear);
    // Fired after the text update; no event reaches listeners when the new year equals the old
    // one.
    firePropertyChange("year", oldYear, newYear);
  }

  public int getYear() {
    return year;
  }

  /**
   * Linking does not push the current year to the new DayChooser; the next setYear call does.
   */
  public void setDayChooser(DayChooser dayChooser) {
    this.dayChooser = dayChooser;
  }

  /**
   * Opens a frame holding a single chooser at enlargement 1 for a quick visual check.
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame("YearChooser");
    frame.getContentPane().add(new YearChooser(1));
    frame.pack();
    frame.setVisible(true);
  }
}
