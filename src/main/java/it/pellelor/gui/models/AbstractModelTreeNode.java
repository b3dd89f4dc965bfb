package it.pellelor.gui.models;

import it.pellelor.models.AbstractModel;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Description: Nodo di un AbstractModelTreeModel
 * Contiene un AbstractModel; i figli sono i modelli che contiene: gli
 * elementi, per un contenitore, altrimenti gli elementi dei suoi attributi
 * array, nell'ordine degli attributi.
 */
public class AbstractModelTreeNode extends DefaultMutableTreeNode {

  public AbstractModelTreeNode(AbstractModel am) {
    super(am);
    buildChildren();
  }

  /**
   * Ricostruisce i nodi figli dai modelli contenuti.
   */
  void buildChildren() {
    removeAllChildren();
    AbstractModel[] models=getChildModels();
    for (int i=0;i<models.length;i++)
      add(new AbstractModelTreeNode(models[i]));
  }

  AbstractModel[] getChildModels() {
    AbstractModel am=getAbstractModel();
    if (am.isContainer())
      return am.toArray();
    Vector v=new Vector();
    for (int i=0;i<am.getAttributes().length;i++)
      for (int j=0;j<am.getArrayCount(i);j++)
        v.add(am.getArrayElement(i, j));
    return (AbstractModel[])v.toArray(new AbstractModel[v.size()]);
  }

  public AbstractModel getAbstractModel() {
    return (AbstractModel)getUserObject();
  }

  /**
   * Tipi di figli inseribili sotto il nodo: il nome del contenitore, oppure i
   * nomi degli attributi array del modello. Mai null.
   */
  public String[] getInsertDescriptions() {
    AbstractModel am=getAbstractModel();
    if (am.isContainer())
      return new String[] {am.getName()};
    Vector v=new Vector();
    for (int i=0;i<am.getAttributes().length;i++)
      if (am.getAttribute(i).getType().isArray())
        v.add(am.getAttribute(i).getName());
    return (String[])v.toArray(new String[v.size()]);
  }
}
