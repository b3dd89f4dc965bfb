package it.pellelor.desktop;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Hashtable;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * Desktop che ospita i DesktopAppletFrame, con emulazione dei frame modali:
 * il proprietario di un frame modale resta inattivo finche' il frame non viene rimosso.
 */
public class DesktopApplet extends JDesktopPane
{
  // frame modale -> proprietario
  Hashtable owners = new Hashtable();
  // proprietario -> glass pane originale
  Hashtable ownerGlassPanes = new Hashtable();

  // impedisce l'attivazione di un proprietario finche' il suo frame modale e' aperto
  VetoableChangeListener modalVeto = new VetoableChangeListener()
  {
    public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException
    {
      if (JInternalFrame.IS_SELECTED_PROPERTY.equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue()) && owners.containsValue(e.getSource()))
        throw new PropertyVetoException("Frame modale aperto", e);
    }
  };

  public DesktopApplet()
  {
  }

  /**
   * Mostra frame sopra owner; owner non riceve mouse ne' attivazione fino a removeFrame(frame).
   */
  public void addModalFrame(DesktopAppletFrame frame, DesktopAppletFrame owner)
  {
    owners.put(frame, owner);
    ownerGlassPanes.put(owner, owner.getGlassPane());
    JPanel blocker = new JPanel();
    blocker.setOpaque(false);
    blocker.addMouseListener(new MouseAdapter() {});
    owner.setGlassPane(blocker);
    blocker.setVisible(true);
    owner.addVetoableChangeListener(modalVeto);
    try { owner.setSelected(false); } catch (PropertyVetoException ex) {}

    frame.setClosable(false);
    add(frame, JLayeredPane.MODAL_LAYER);
    frame.pack();
    frame.setLocation(Math.max(0, owner.getX() + (owner.getWidth() - frame.getWidth()) / 2),
                      Math.max(0, owner.getY() + (owner.getHeight() - frame.getHeight()) / 2));
    frame.setVisible(true);
    try { frame.setSelected(true); } catch (PropertyVetoException ex) {}
  }

  /**
   * Rimuove il frame dal desktop; se modale riattiva il suo proprietario.
   */
  public void removeFrame(DesktopAppletFrame frame)
  {
    remove(frame);
    repaint();
    DesktopAppletFrame owner = (DesktopAppletFrame) owners.remove(frame);
    if (owner != null)
    {
      owner.removeVetoableChangeListener(modalVeto);
      Component glassPane = (Component) ownerGlassPanes.remove(owner);
      boolean visible = glassPane.isVisible();
      owner.setGlassPane(glassPane);
      glassPane.setVisible(visible);
      try { owner.setSelected(true); } catch (PropertyVetoException ex) {}
    }
  }
}
