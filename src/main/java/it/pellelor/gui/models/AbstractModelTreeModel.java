package it.pellelor.gui.models;

import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;

/**
 * Description: TreeModel di un AbstractModel
 * La radice contiene il modello (di solito un contenitore, i cui elementi
 * sono i figli della radice); l'albero segue i cambiamenti dei modelli.
 */
public class AbstractModelTreeModel extends DefaultTreeModel {

  public AbstractModelTreeModel(AbstractModel root) {
    super(new AbstractModelTreeNode(root));
    // il modello radice rilancia gli eventi di tutti i modelli contenuti
    root.addObserveListener(new ObserveListener() {
      public void update(ObserveEvent e) {
        synchronize((AbstractModelTreeNode)getRoot(), e.getSource());
      }
    });
  }

  /**
   * Ricostruisce i nodi i cui figli non corrispondono piu' ai modelli
   * contenuti e ridisegna quelli del modello sorgente.
   */
  void synchronize(AbstractModelTreeNode node, Object source) {
    AbstractModel[] models=node.getChildModels();
    boolean same=models.length==node.getChildCount();
    for (int i=0;same && i<models.length;i++)
      same=((AbstractModelTreeNode)node.getChildAt(i)).getAbstractModel()==models[i];
    if (!same) {
      node.buildChildren();
      nodeStructureChanged(node);
      return;
    }
    if (node.getAbstractModel()==source)
      nodeChanged(node);
    for (int i=0;i<node.getChildCount();i++)
      synchronize((AbstractModelTreeNode)node.getChildAt(i), source);
  }

  /**
   * Il percorso dalla radice al nodo che contiene il modello; null se assente.
   */
  public Object[] searchInTree(AbstractModel am) {
    Enumeration e=((AbstractModelTreeNode)getRoot()).breadthFirstEnumeration();
    while (e.hasMoreElements()) {
      AbstractModelTreeNode node=(AbstractModelTreeNode)e.nextElement();
      if (node.getAbstractModel()==am)
        return node.getPath();
    }
    return null;
  }
}
