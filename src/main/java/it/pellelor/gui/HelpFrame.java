/*
 * A desktop frame that shows a help page in a scrollable, disabled editor pane; the constructor
 * builds the layout and setHelpText loads a page from a URL.
 */
package it.pellelor.gui;

import it.pellelor.desktop.DesktopAppletFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HelpFrame extends DesktopAppletFrame {
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel pnlHelp = new JPanel();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JScrollPane scroll = new JScrollPane();
  private JEditorPane txtHelp = new JEditorPane();

  public HelpFrame()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception
  {
    getContentPane().setLayout(borderLayout1);
    pnlHelp.setLayout(borderLayout2);
    getContentPane().add(pnlHelp, BorderLayout.CENTER);
    pnlHelp.add(scroll, BorderLayout.CENTER);
    scroll.getViewport().add(txtHelp, null);
    setPreferredSize(new Dimension(400, 400));
    setTitle("Help online");
  }

  public void setHelpText(URL url) throws Exception
  {
    // Throws if the URL cannot be read; the pane is disabled afterwards so the text cannot be
    // edited.
    txtHelp.setPage(url);
    txtHelp.setEnabled(false);
  }

}
