/*
 * A label showing a two-digit seconds value, with arrow buttons on either side that step it down
 * or up and wrap around between 0 and 59. Every change goes through setSeconds, which updates the
 * text and fires a "seconds" property change. It starts at the current clock second.
 */
package it.pellelor.gui.calendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicBorders;

public class SecondsChooser extends JLabel {
  int seconds = -1;
  /**
   * Both arrow buttons report a square size four pixels smaller than their current height, so they
   * follow the label's height.
   */
  JButton westButton = new BasicArrowButton(BasicArrowButton.WEST) {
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

  public SecondsChooser() {
    setPreferredSize(new Dimension(60, 23));
    setBackground(Color.white);
    setOpaque(true);
    setBorder(BasicBorders.getTextFieldBorder());
    setLayout(new BorderLayout());
    setHorizontalAlignment(CENTER);
    add(westButton, BorderLayout.WEST);
    add(eastButton, BorderLayout.EAST);
    setSeconds(Calendar.getInstance().get(Calendar.SECOND));

    westButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Stepping down from 0 wraps to 59.
        setSeconds(seconds != 0 ? seconds - 1 : 59);
      }
    });

    eastButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Stepping up wraps through the modulo: 59 + 1 = 60, and 60 % 60 = 0.
        setSeconds((seconds + 1) % 60);
      }
    });
  }

  /**
   * No range check: the value is stored as given and padded to two digits when below 10, so 7
   * shows as "07". The starting value of -1 makes the first call from the constructor fire a
   * change, since int property changes are skipped when old equals new.
   */
  public void setSeconds(int newSeconds) {
    int oldSeconds = seconds;
    seconds = newSeconds;
    setText((newSeconds < 10 ? "0" : "") + newSeconds);
    firePropertyChange("seconds", oldSeconds, newSeconds);
  }

  public int getSeconds() {
    return seconds;
  }

  /**
   * Shows the chooser alone in a frame for manual trying.
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame("SecondsChooser");
    frame.getContentPane().add(new SecondsChooser());
    frame.pack();
    frame.setVisible(true);
  }
}
