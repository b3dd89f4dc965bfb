/*
 * Paints tooltip text split at each newline, one line per font height, and sizes the tooltip to
 * fit; paint and getPreferredSize both call getLines, so size and drawing use the same lines.
 */
package it.pellelor.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * ToolTipUI che disegna il testo su piu' righe, separate da '\n'.
 */
public class MultiLineToolTipUI extends BasicToolTipUI
{
  String[] getLines(JComponent c)
  {
    String text = ((JToolTip)c).getTipText();
    // A null tip text gives no lines, so nothing is painted while the preferred size still
    // reserves one line of height.
    return text==null ? new String[0] : text.split("\n");
  }

  public void paint(Graphics g, JComponent c)
  {
    FontMetrics fm = c.getFontMetrics(c.getFont());
    g.setColor(c.getForeground());
    String[] lines = getLines(c);
    for (int i=0; i<lines.length; i++)
      g.drawString(lines[i], 3, 2+fm.getAscent()+i*fm.getHeight());
  }

  public Dimension getPreferredSize(JComponent c)
  {
    FontMetrics fm = c.getFontMetrics(c.getFont());
    String[] lines = getLines(c);
    int width = 0;
    for (int i=0; i<lines.length; i++)
      width = Math.max(width, fm.stringWidth(lines[i]));
    // Width is the widest line plus 3 pixels on each side, matching the x offset of 3 in paint;
    // for example two lines with font height 15 give a height of 15*2+4 = 34.
    return new Dimension(width+6, fm.getHeight()*Math.max(lines.length,1)+4);
  }
}
