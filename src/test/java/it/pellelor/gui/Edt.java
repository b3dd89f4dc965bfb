package it.pellelor.gui;

import javax.swing.SwingUtilities;

/**
 * Esegue sull'event dispatch thread e attende anche il lavoro che i
 * componenti vi accodano con invokeLater (fino a cinque livelli).
 */
public class Edt {

  public static void run(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
    // Each empty call runs after everything queued before it, so each pass flushes one more level
    // of invokeLater.
    for (int i = 0; i < 5; i++)
      SwingUtilities.invokeAndWait(() -> {});
  }
}
