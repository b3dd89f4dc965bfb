/*
 * A Vector-backed AbstractModel that holds models of one element class under a name. Every element
 * added goes through attach, which subscribes the container's relay listener to it, and every
 * removal goes through detach, which unsubscribes it. Mutating methods then fire an event named
 * after the container, such as "itemsAdded" for the name "items", while copyFromFast swaps the
 * contents silently. Lookups also match elements through clone links, and sort reorders the
 * elements with a comparator over several paths.
 */
package it.pellelor.models;

import it.pellelor.observe.ObserveEvent;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Contenitore ordinato di AbstractModel di una classe: osserva i propri
 * elementi e notifica <nome>Added, <nome>Removed, <nome>Replaced,
 * <nome>Cleared e <nome>Reordered.
 */
public class AbstractModelVector extends AbstractModel {

  Class classType;
  String name;
  Vector elements = new Vector();

  /**
   * @param cls classe degli elementi (o la classe array degli elementi)
   */
  public AbstractModelVector(Class cls, String name, AbstractModel[] elements) {
    // Passing an array class such as Foo[].class stores Foo, so both forms name the same element
    // type.
    classType = cls.isArray() ? cls.getComponentType() : cls;
    this.name = name;
    // Initial elements are attached without firing Added.
    for (int i = 0; i < elements.length; i++)
      attach(elements[i], this.elements.size());
  }

  public Class getClassType() {
    return classType;
  }

  public String getName() {
    return name;
  }

  public boolean isArray() {
    return true;
  }

  void attach(AbstractModel element, int pos) {
    // Inserts first and then subscribes; pos must be within 0..size(), or Vector throws.
    elements.add(pos, element);
    element.addObserveListener(relay);
  }

  /**
   * Removes the element and unsubscribes it in one step; later elements shift down by one.
   */
  void detach(int pos) {
    ((AbstractModel) elements.remove(pos)).removeObserveListener(relay);
  }

  void fire(String event, Object oldValue, Object newValue) {
    // The event name is the container's name plus the suffix; for example the name "lines" with
    // "Removed" gives "linesRemoved".
    fireObserve(new ObserveEvent(this, name + event, oldValue, newValue));
  }

  public int size() {
    return elements.size();
  }

  public AbstractModel get(int pos) {
    return (AbstractModel) elements.get(pos);
  }

  public AbstractModel get(AbstractModel element) {
    int pos = indexOf(element);
    // Returns the stored element, which can be a clone relative of the argument rather than the
    // argument itself.
    return pos >= 0 ? get(pos) : null;
  }

  public void add(AbstractModel element) {
    add(size(), element);
  }

  public void add(AbstractModel[] array) {
    // All elements are appended first, and then a single Added event carries the whole array,
    // whereas add(int, element) sends one element.
    for (int i = 0; i < array.length; i++)
      attach(array[i], size());
    fire("Added", null, array);
  }

  public void add(int pos, AbstractModel element) {
    attach(element, pos);
    fire("Added", null, element);
  }

  public void remove(int pos) {
    detach(pos);
    // The Removed event carries only the old index as its new value, not the removed element.
    fire("Removed", null, Integer.valueOf(pos));
  }

  public void remove(AbstractModel element) {
    int pos = indexOf(element);
    if (pos >= 0)
      remove(pos);
  }

  public void removeAllElements() {
    clear();
  }

  public void clear() {
    // Detaches from the end so that no elements shift; the Cleared event fires even when the
    // container was already empty.
    while (size() > 0)
      detach(size() - 1);
    fire("Cleared", null, null);
  }

  public boolean contains(AbstractModel element) {
    return indexOf(element) >= 0;
  }

  /**
   * Posizione dell'elemento uguale o, se manca, di quello clonato da esso
   * o da cui esso e' clonato.
   */
  public int indexOf(AbstractModel element) {
    // Tries equals first, then clone links one step in either direction: an element cloned from
    // the argument, or the element the argument was cloned from; the first match wins.
    int pos = elements.indexOf(element);
    for (int i = 0; pos < 0 && element != null && i < size(); i++)
      if (get(i).clonedFrom == element || element.clonedFrom == get(i))
        pos = i;
    return pos;
  }

  public int[] nestingsOf(AbstractModel m) {
    // Collects the indexes of the elements that nest m and trims the array to the number found;
    // for example matches at 1 and 4 in a container of six give {1, 4}.
    int[] result = new int[size()];
    int n = 0;
    for (int i = 0; i < size(); i++)
      if (get(i).nests(m, new Vector()))
        result[n++] = i;
    return Arrays.copyOf(result, n);
  }

  Object[] getContents() {
    return elements.toArray();
  }

  public AbstractModel[] toArray() {
    return (AbstractModel[]) elements.toArray(new AbstractModel[size()]);
  }

  public void replaceAt(int pos, AbstractModel element) {
    detach(pos);
    attach(element, pos);
    fire("Replaced", Integer.valueOf(pos), element);
  }

  /**
   * Sostituisce gli elementi con quelli del contenitore dato, senza notifiche.
   */
  public void copyFromFast(AbstractModel source) {
    while (size() > 0)
      detach(size() - 1);
    // No event fires here; detaching from the end avoids shifting elements.
    for (int i = 0; i < source.size(); i++)
      attach(source.get(i), size());
  }

  /**
   * Confronto sui valori dei percorsi: null per primi, testi senza
   * distinzione tra maiuscole e minuscole.
   */
  static Comparator comparator(final String[] paths, final boolean ascending) {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        for (int i = 0; i < paths.length; i++) {
          Object v1 = ((AbstractModel) o1).getValue(paths[i]);
          Object v2 = ((AbstractModel) o2).getValue(paths[i]);
          int result;
          // null sorts before any value, and two nulls tie.
          if (v1 == null || v2 == null)
            result = v1 == null ? (v2 == null ? 0 : -1) : 1;
          else if (v1 instanceof String && v2 instanceof String)
            result = ((String) v1).compareToIgnoreCase((String) v2);
          else if (v1 instanceof Comparable && v1.getClass() == v2.getClass())
            result = ((Comparable) v1).compareTo(v2);
          else
            result = v1.toString().compareToIgnoreCase(v2.toString());
          // The first path that differs decides; descending order just negates the result, so
          // nulls then come last.
          if (result != 0)
            return ascending ? result : -result;
        }
        return 0;
      }
    };
  }

  /**
   * Ordinamento stabile sui percorsi; notifica <nome>Reordered.
   */
  public void sort(String[] paths, boolean ascending) {
    AbstractModel[] array = toArray();
    // Arrays.sort on objects is stable, so elements that tie keep their current order.
    Arrays.sort(array, comparator(paths, ascending));
    // Replaces the Vector directly; the same element objects stay, so their listener subscriptions
    // are unchanged.
    elements = new Vector(Arrays.asList(array));
    fire("Reordered", null, null);
  }

  public boolean isSorted(String[] paths, boolean ascending) {
    Comparator c = comparator(paths, ascending);
    // Uses the same comparator, so a container just sorted with the same arguments reports true.
    for (int i = 1; i < size(); i++)
      if (c.compare(get(i - 1), get(i)) > 0)
        return false;
    return true;
  }

  public Object clone() {
    // Gives the copy its own Vector and fills it with a clone of each element, attached through
    // the copy's own attach.
    AbstractModelVector v = (AbstractModelVector) super.clone();
    v.elements = new Vector();
    for (int i = 0; i < size(); i++)
      v.attach((AbstractModel) get(i).clone(), i);
    return v;
  }

  public boolean equals(Object o) {
    // Equal when the element class matches and the elements are equal pairwise in the same order;
    // the name is not compared.
    return o instanceof AbstractModelVector && ((AbstractModelVector) o).classType == classType &&
        elements.equals(((AbstractModelVector) o).elements);
  }

  public int hashCode() {
    // Based only on the elements, so equal containers get equal hash codes.
    return elements.hashCode();
  }

}
