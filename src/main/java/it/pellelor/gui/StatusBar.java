/*
 * Shows a status bar of label cells in one or more rows, each cell found by a string tag. setTags
 * builds a label grid with equal default widths, and buildLayout stacks one GridBagLayout panel
 * per row in a one-column GridLayout, weighting each cell by its width percentage. The setText,
 * getText and setFont methods reach a cell through getLabel, so they act only on tags given to
 * setTags. The summed row heights in _minHeight become the bar's height through the size
 * overrides.
 */
package it.pellelor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class StatusBar extends JPanel implements Serializable {
  /**
   * Lowered bevel with a three-pixel left padding; this single Border object is set on every
   * label.
   */
  private Border border = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(134,134,134),new Color(93,93,93)),BorderFactory.createEmptyBorder(0,3,0,0));
  protected GridLayout gridLayout = new GridLayout(1,1);
  protected JLabel _labels[][];
  protected int _widths[][];
  protected String _tags[][],_texts[][];
  /**
   * Sum of the row panels' minimum heights from the last buildLayout, zero before it.
   */
  protected int _minHeight;

  public StatusBar() {
    super();
    jbInit();
  }

  private void jbInit() {
    setLayout(gridLayout);

    // Placeholder grid of one cell whose tag is null, so getLabel matches no non-null tag until
    // setTags runs.
    this._widths = new int[][] {{100}};
    this._tags = new String[1][1];

    JLabel label = new JLabel(" ");
    _labels = new JLabel[1][1];
    this._labels[0][0] = label;

    label.setBorder(border);
    label.setOpaque(true);

    JPanel PanelContainer = new JPanel();
    PanelContainer.setLayout(new GridBagLayout());
    PanelContainer.add(label,new GridBagConstraints(0, 0, 1, 1, 0.1, 0.1,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(0, 0, 0, 0), 0, 0));
    add(PanelContainer);
  }

  public void setWidthsPercentage(int[][] widths) {
    _widths = widths;
    buildLayout();
  }
  public int[][] getWidthsPercentage() {
    return this._widths;
  }

  public void setFont(String tag, Font font) {
    if (font!=null) {
      JLabel label = getLabel(tag);
      if (label!=null) label.setFont(font);
    }
  }


  /**
   * A null array is ignored. Each row's width is split with integer division, so three tags get 33
   * each and the row totals 99. New labels replace the old ones, dropping earlier text, fonts and
   * icons.
   */
  public void setTags(String[][] tags) {
    if (tags!=null) {
      _tags = tags;
      _texts = new String[_tags.length][];
      _labels = new JLabel[_tags.length][];
      _widths = new int[_tags.length][];

      for (int row=0;row<tags.length;row++) {
        _texts[row] = new String[_tags[row].length];
        _labels[row] = new JLabel[_tags[row].length];
        _widths[row] = new int[_tags[row].length];
        for (int col=0;col<_tags[row].length;col++) {
          _widths[row][col] = 100/_tags[row].length;
          JLabel label = new JLabel();
          label.setMinimumSize(new Dimension(0,21));
          label.setBackground(SystemColor.control);
          label.setForeground(SystemColor.textText);
          _labels[row][col] = label;
        }
      }
      buildLayout();
    }
  }

  public String[][] getTags() {
    return _tags;
  }

  /**
   * Scans row by row and returns the first label whose tag is equal, so a repeated tag only ever
   * reaches its first cell; returns null for a null or unknown tag.
   */
  public JLabel getLabel(String tag) {
    if (tag==null) return null;
    for (int row=0;row<this._tags.length;row++) {
      for (int col=0;col<this._tags[row].length;col++) {
        if (tag.equals(this._tags[row][col])) return this._labels[row][col];
      }
    }
    return null;
  }

  public String getText(String tag) {
    String text = null;
    JLabel label = getLabel(tag);
    if (label!=null) {
      text = label.getText();
    }
    return text;
  }

  public void setText(String text,String tag,Color back,Color fore,Font font,Icon icon) {
    JLabel label = getLabel(tag);
    if (label!=null) {
      // Only the tag MESSAGE, matched in any case, also shows its text as a tooltip.
      if (tag.equalsIgnoreCase("MESSAGE")) label.setToolTipText(text);
      label.setText(text!=null ? text : "");
      // Null colours fall back to the system control and text colours, while a null font or icon
      // keeps the label's current one.
      label.setBackground(back!=null ? back : SystemColor.control);
      label.setForeground(fore!=null ? fore : SystemColor.textText);
      if (font!=null) label.setFont(font);
      if (icon!=null) label.setIcon(icon);
    }
  }

  public void setText(String text,String tag,Color back,Color fore,Font font) {
    setText(text,tag,back,fore,font,null);
  }

  public void setText(String text,String tag,Color back,Color fore) {
    setText(text,tag,back,fore,null);
  }

  public void setText(String text,String tag) {
    setText(text,tag,SystemColor.control,SystemColor.textText);
  }

  protected void buildLayout() {
    removeAll();
    this._minHeight = 0;
    gridLayout.setRows(this._tags.length);
    gridLayout.setColumns(1);

    for (int row=0;row<this._tags.length;row++) {
      JPanel PanelContainer = new JPanel();
      PanelContainer.setLayout(new GridBagLayout());
      // Each row claims a 21-pixel minimum height, and that is what it adds to _minHeight below;
      // two rows give 42.
      PanelContainer.setMinimumSize(new Dimension(0,21));

      for (int col=0;col<this._tags[row].length;col++) {
        this._labels[row][col].setBorder(border);
        this._labels[row][col].setOpaque(true);
        // The weight is the percentage as a fraction, so 33 becomes 0.33 and extra width is shared
        // in those proportions.
        PanelContainer.add(this._labels[row][col],new GridBagConstraints(col, 0, 1, 1, this._widths[row][col]/100.0, 0.1,
          GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
      }
      this._minHeight += PanelContainer.getMinimumSize().getHeight();
      this.add(PanelContainer,null);
    }

    // Goes through the override below, which keeps the current width but sets the height to the
    // freshly summed _minHeight.
    this.setMinimumSize(getSize());
  }

  public void setPreferredSize(Dimension preferredSize) {
    super.setPreferredSize(new Dimension((int)preferredSize.getWidth(),this._minHeight));
  }

  public void setMinimumSize(Dimension minimumSize) {
    super.setMinimumSize(new Dimension((int)minimumSize.getWidth(),this._minHeight));
  }


}
