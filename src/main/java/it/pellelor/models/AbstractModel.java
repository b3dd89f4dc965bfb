package it.pellelor.models;

import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;
import it.pellelor.observe.Observed;
import it.pellelor.util.Compare;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Modello dati: un insieme di attributi tipizzati, dichiarati da ogni
 * sottoclasse con buildAttributes, accessibili per indice o per percorso
 * ("test/field").
 * Ogni modifica notifica un ObserveEvent ai listener; un modello rinotifica,
 * invariati, gli eventi dei modelli e dei contenitori che contiene.
 * In query by example (ricerca) gli attributi contengono il testo dei criteri.
 */
public abstract class AbstractModel implements Observed, Cloneable {

  /**
   * Attributes are keyed by the class that registered them. A subclass without its own
   * registration uses its nearest registered superclass.
   */
  static Hashtable attributesByClass = new Hashtable();

  static final String[] CALENDAR_PATTERNS = {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"};

  Object[] values;
  boolean queryByExample = false;
  Vector observeListeners = new Vector();
  Hashtable properties = new Hashtable();
  Vector relaying = new Vector();
  ObserveListener relay = new Relay();
  // il modello da cui e' stato clonato: fuori da equals, hashCode e dalle copie
  AbstractModel clonedFrom;

  /**
   * Rinotifica gli eventi dei modelli contenuti.
   */
  class Relay implements ObserveListener {
    public void update(ObserveEvent e) {
      // Events from this model itself are not re-sent. An event already being relayed is dropped,
      // so models that contain each other do not loop.
      if (e.getSource() == AbstractModel.this || relaying.contains(e))
        return;
      relaying.add(e);
      try {
        fireObserve(e);
      }
      finally {
        // Removed in finally, so a failing listener does not leave the event blocked for later
        // relays.
        relaying.remove(e);
      }
    }
  }

  public AbstractModel() {
    // Sized by the class's attributes. The subclass registers them with buildAttributes in its
    // static initializer, which runs before any instance is built; otherwise the model holds no
    // values.
    values = new Object[getAttributes().length];
  }

  //---------------------------------------
  //      Dichiarazione degli attributi
  //---------------------------------------

  /**
   * Registra gli attributi di una classe e assegna i suoi campi indice
   * (public static int non final) secondo il nome dell'attributo:
   * latDeg -> LAT_DEG.
   */
  protected static Attribute[] buildAttributes(Class cls, Attribute[] attrs) {
    // The attributes are registered even when no matching index field exists.
    attributesByClass.put(cls, attrs);
    Field[] fields = cls.getDeclaredFields();
    for (int i = 0; i < attrs.length; i++) {
      // Camel case becomes upper snake case: "latDeg" gives LAT_DEG and "point2D" gives POINT2_D.
      // A matching field gets the attribute's position in attrs. Only public static non-final int
      // fields are assigned.
      String fieldName = attrs[i].getName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
      for (int j = 0; j < fields.length; j++) {
        int mod = fields[j].getModifiers();
        if (fields[j].getName().equals(fieldName) && fields[j].getType() == int.class &&
            Modifier.isPublic(mod) && Modifier.isStatic(mod) && !Modifier.isFinal(mod))
          try {
            fields[j].setInt(null, i);
          }
          catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex.getMessage());
          }
      }
    }
    return attrs;
  }

  static Attribute[] getAttributes(Class cls) {
    for (Class c = cls; c != null; c = c.getSuperclass())
      if (attributesByClass.get(c) != null)
        return (Attribute[]) attributesByClass.get(c);
    return new Attribute[0];
  }

  /**
   * Gli attributi di una classe, inizializzandola se ancora non lo e'.
   */
  static Attribute[] attributesOf(Class cls) {
    try {
      // Loading with initialization runs the static initializer that registers the attributes. A
      // class that cannot be found falls through to an empty array.
      Class.forName(cls.getName(), true, cls.getClassLoader());
    }
    catch (ClassNotFoundException ex) {
    }
    return getAttributes(cls);
  }

  static int getAttributeIndex(Attribute[] attrs, String name) {
    for (int i = 0; i < attrs.length; i++)
      if (attrs[i].getName().equals(name))
        return i;
    // An unknown name is an error, never -1.
    throw new IllegalArgumentException("AbstractModel: attribute " + name + " not found.");
  }

  /**
   * L'attributo raggiunto dal percorso, seguendo il tipo (o il tipo degli
   * elementi, per un array) di ogni attributo intermedio.
   */
  public static Attribute getAttribute(Attribute[] attrs, String path) {
    int slash = path.indexOf('/');
    Attribute a = attrs[getAttributeIndex(attrs, slash < 0 ? path : path.substring(0, slash))];
    if (slash < 0)
      return a;
    // For an array attribute the rest of the path is resolved on the element type: "items/price"
    // looks up price in the element class.
    Class type = a.getType().isArray() ? a.getType().getComponentType() : a.getType();
    return getAttribute(attributesOf(type), path.substring(slash + 1));
  }

  public static Class getTypeByPath(Class modelClass, String path) {
    return getAttribute(attributesOf(modelClass), path).getType();
  }

  /**
   * Un nuovo contenitore vuoto di elementi della classe data.
   */
  public static AbstractModel getContainerInstance(Class elementClass, String name) {
    return new AbstractModelVector(elementClass, name, new AbstractModel[0]);
  }

  public Attribute[] getAttributes() {
    return getAttributes(getClass());
  }

  public Attribute getAttribute(int index) {
    return getAttributes()[index];
  }

  /**
   * Indice, in questo modello, del primo attributo del percorso.
   */
  public int getAttributeIndexByPath(String path) {
    int slash = path.indexOf('/');
    return getAttributeIndex(getAttributes(), slash < 0 ? path : path.substring(0, slash));
  }

  public boolean isRequired(String path) {
    return getAttribute(getAttributes(), path).isRequired();
  }

  public String getClassName() {
    return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
  }

  /**
   * Nome del contenitore; vuoto per un modello semplice.
   */
  public String getName() {
    return "";
  }

  public String getFieldName() {
    return getName();
  }

  /**
   * L'indice del campo usato da toString (costante TO_STRING_INDEX_FIELD
   * della classe), -1 se assente.
   */
  public int getToStringIndexField() {
    try {
      // Any failure of the reflective lookup, including a missing field, means there is no
      // toString field.
      return getClass().getField("TO_STRING_INDEX_FIELD").getInt(null);
    }
    catch (Exception ex) {
      return -1;
    }
  }

  public String toString() {
    int index = getToStringIndexField();
    String s = index >= 0 ? getString(index) : null;
    return s != null ? s : "";
  }

  /**
   * Imposta i campi dal testo digitato, per le classi senza TO_STRING_INDEX_FIELD:
   * il testo va nel primo attributo di tipo String.
   */
  public void prepareToString(String text) {
    // Without a String attribute nothing is set.
    for (int i = 0; i < values.length; i++)
      if (getAttribute(i).getType() == String.class) {
        setString(i, text);
        return;
      }
  }

  //---------------------------------------
  //      Valori
  //---------------------------------------

  /**
   * Imposta un valore e notifica <attributo>Changed, se il valore cambia.
   */
  void set(int index, Object value) {
    // Empty text is stored as null, so "" and null are the same unset value.
    if ("".equals(value))
      value = null;
    Object old = values[index];
    // Equal plain values fire nothing. A model value is skipped only when it is the same instance,
    // so replacing it with an equal copy still moves the relay and fires.
    if (old == value || (!(value instanceof AbstractModel) && Compare.areEqual(old, value)))
      return;
    // The old child stops forwarding to this model. The new one takes this model's
    // query-by-example mode and forwards its events here.
    if (old instanceof AbstractModel)
      ((AbstractModel) old).removeObserveListener(relay);
    values[index] = value;
    if (value instanceof AbstractModel) {
      ((AbstractModel) value).setQueryByExample(queryByExample);
      ((AbstractModel) value).addObserveListener(relay);
    }
    fireObserve(new ObserveEvent(this, getAttribute(index).getName() + "Changed", old, value));
  }

  public Object getValue(int index) {
    return values[index];
  }

  /**
   * Imposta un valore; un testo e' convertito nel tipo dell'attributo.
   */
  public void setValue(int index, Object value) {
    if (value instanceof String)
      setString(index, (String) value);
    else
      set(index, value);
  }

  public Object getValue(String path) {
    int slash = path.indexOf('/');
    int index = getAttributeIndex(getAttributes(), slash < 0 ? path : path.substring(0, slash));
    if (slash < 0)
      return getValue(index);
    AbstractModel child = getObject(index);
    // A missing intermediate object gives null, and nothing is created.
    return child != null ? child.getValue(path.substring(slash + 1)) : null;
  }

  /**
   * Imposta il valore del percorso, creando gli oggetti intermedi mancanti.
   */
  public void setValue(String path, Object value) {
    int slash = path.indexOf('/');
    int index = getAttributeIndex(getAttributes(), slash < 0 ? path : path.substring(0, slash));
    if (slash < 0) {
      setValue(index, value);
      return;
    }
    // Missing intermediate objects are created, so one call may fire several events.
    createdObject(index).setValue(path.substring(slash + 1), value);
  }

  /**
   * L'oggetto dell'attributo, creato se manca.
   */
  AbstractModel createdObject(int index) {
    if (getObject(index) == null)
      try {
        // Needs a public no-argument constructor of the attribute's type; any failure becomes an
        // IllegalStateException.
        setObject(index, (AbstractModel) getAttribute(index).getType().newInstance());
      }
      catch (Exception ex) {
        throw new IllegalStateException("AbstractModel: " + ex);
      }
    return getObject(index);
  }

  /**
   * Il valore in forma di testo; in query by example, il testo del criterio.
   */
  public String getString(int index) {
    Object value = values[index];
    if (value instanceof Calendar)
      return formatCalendar((Calendar) value);
    return value != null ? value.toString() : null;
  }

  /**
   * Imposta un valore da testo: in query by example il testo e' conservato
   * come criterio, altrimenti e' convertito nel tipo dell'attributo
   * (un testo non convertibile resta testo); per un oggetto (lookup) il testo
   * va nel campo toString dell'oggetto.
   */
  public void setString(int index, String value) {
    Class type = getAttribute(index).getType();
    if (AbstractModel.class.isAssignableFrom(type)) {
      // A null text with no object creates nothing; otherwise the object is created if missing.
      if (value != null || getObject(index) != null) {
        AbstractModel child = createdObject(index);
        if (child.getToStringIndexField() >= 0)
          child.setString(child.getToStringIndexField(), value);
        else
          child.prepareToString(value);
      }
      return;
    }
    Object converted = value;
    // In query by example, and for blank text, the text is stored unconverted.
    if (!queryByExample && value != null && value.trim().length() > 0)
      try {
        // Boolean.valueOf never fails: any text other than "true" in any case gives false. Text
        // that is not a number, or not a date for a Calendar attribute, stays stored as a String.
        if (type == Integer.class)
          converted = Integer.valueOf(value.trim());
        else if (type == Long.class)
          converted = Long.valueOf(value.trim());
        else if (type == Float.class)
          converted = Float.valueOf(value.trim());
        else if (type == Double.class)
          converted = Double.valueOf(value.trim());
        else if (type == Boolean.class)
          converted = Boolean.valueOf(value.trim());
        else if (Calendar.class.isAssignableFrom(type) && parseCalendar(value.trim()) != null)
          converted = parseCalendar(value.trim());
      }
      catch (NumberFormatException ex) {
        // testo non numerico: resta testo
      }
    set(index, converted);
  }

  public Integer getInt(int index) {
    // Any Number is truncated, so 3.9 gives 3. A text value, such as a search criterion, gives
    // null.
    return values[index] instanceof Number ? Integer.valueOf(((Number) values[index]).intValue()) : null;
  }

  public void setInt(int index, Integer value) {
    set(index, value);
  }

  public void setLong(int index, Long value) {
    set(index, value);
  }

  public void setFloat(int index, Float value) {
    set(index, value);
  }

  public void setDouble(int index, Double value) {
    set(index, value);
  }

  public Boolean getBoolean(int index) {
    return values[index] instanceof Boolean ? (Boolean) values[index] : null;
  }

  public void setBoolean(int index, Boolean value) {
    set(index, value);
  }

  /**
   * La data; null se assente o se l'attributo contiene un criterio di ricerca.
   */
  public Calendar getCalendar(int index) {
    return values[index] instanceof Calendar ? (Calendar) values[index] : null;
  }

  public void setCalendar(int index, Calendar value) {
    set(index, value);
  }

  /**
   * L'oggetto (lookup) o il contenitore (array) dell'attributo.
   */
  public AbstractModel getObject(int index) {
    return values[index] instanceof AbstractModel ? (AbstractModel) values[index] : null;
  }

  public void setObject(int index, AbstractModel value) {
    set(index, value);
  }

  /**
   * Il criterio di ricerca su una data: mai null, vuoto se non impostato.
   */
  public QueryByExampleCalendar getQueryByExampleCalendar(int index) {
    // A stored date becomes an "=" criterion. Text that cannot be parsed gives a criterion holding
    // only the text, with a null operator and null dates.
    if (values[index] instanceof Calendar)
      return new QueryByExampleCalendar("=", (Calendar) values[index], null);
    String text = values[index] != null ? values[index].toString() : "";
    QueryByExampleCalendar qbec = QueryByExampleCalendar.buildQueryByExampleCalendar(text);
    return qbec != null ? qbec : new QueryByExampleCalendar(text);
  }

  /**
   * Vero finche' l'attributo conserva il valore iniziale (null).
   */
  public boolean isDefault(int index) {
    return values[index] == null;
  }

  /**
   * Vero se nessun attributo e' impostato.
   */
  public boolean isEmpty() {
    // Containers with no elements count as unset.
    for (int i = 0; i < values.length; i++)
      if (values[i] != null && !(values[i] instanceof AbstractModelVector && ((AbstractModel) values[i]).size() == 0))
        return false;
    return true;
  }

  /**
   * Azzera tutti gli attributi (gli array sono svuotati) e notifica
   * <ClassName>Cleared.
   */
  public void clear() {
    for (int i = 0; i < values.length; i++) {
      // Containers are emptied in place and keep forwarding events. Other values are dropped and
      // unsubscribed without per-attribute events, and a single Cleared event follows.
      if (values[i] instanceof AbstractModelVector)
        ((AbstractModel) values[i]).clear();
      else {
        if (values[i] instanceof AbstractModel)
          ((AbstractModel) values[i]).removeObserveListener(relay);
        values[i] = null;
      }
    }
    fireObserve(new ObserveEvent(this, getClassName() + "Cleared", null, null));
  }

  /**
   * Copia i valori di un modello della stessa classe e notifica
   * <ClassName>Changed.
   */
  public void copyFrom(AbstractModel source) {
    // The source must be of the same class, because values are copied by index. Models and
    // calendars are deep-copied, so later changes to the source do not show here.
    for (int i = 0; i < values.length; i++) {
      if (values[i] instanceof AbstractModel)
        ((AbstractModel) values[i]).removeObserveListener(relay);
      values[i] = copyValue(source.values[i]);
      if (values[i] instanceof AbstractModel)
        ((AbstractModel) values[i]).addObserveListener(relay);
    }
    fireObserve(new ObserveEvent(this, getClassName() + "Changed", null, null));
  }

  /**
   * Controlla che gli attributi obbligatori siano impostati.
   */
  public void checkValidity() throws Exception {
    // An empty container counts as set.
    for (int i = 0; i < values.length; i++)
      if (getAttribute(i).isRequired() && values[i] == null)
        throw new Exception("Attribute " + getAttribute(i).getName() + " is required.");
  }

  //---------------------------------------
  //      Query by example
  //---------------------------------------

  public boolean isQueryByExample() {
    return queryByExample;
  }

  /**
   * Imposta la query by example, anche sugli oggetti contenuti; uscendone,
   * i criteri rimasti negli attributi non di testo sono azzerati.
   */
  public void setQueryByExample(boolean b) {
    // The flag is set before recursing, so models that contain each other stop at the second
    // visit.
    if (queryByExample == b)
      return;
    queryByExample = b;
    Object[] contents = getContents();
    // On leaving query by example, criterion texts left in non-String attributes are cleared
    // through set, each firing its Changed event.
    for (int i = 0; i < contents.length; i++)
      if (contents[i] instanceof AbstractModel)
        ((AbstractModel) contents[i]).setQueryByExample(b);
      else if (!b && contents[i] instanceof String && getAttribute(i).getType() != String.class)
        set(i, null);
  }

  //---------------------------------------
  //      Proprieta' (non sono attributi)
  //---------------------------------------

  public Object getProperty(String key) {
    return properties.get(key);
  }

  public void setProperty(String key, Object value) {
    properties.put(key, value);
  }

  public void removeProperty(String key) {
    properties.remove(key);
  }

  //---------------------------------------
  //      Attributi array
  //---------------------------------------

  /**
   * Imposta l'array come contenitore, nominato come l'attributo.
   */
  public void setArray(int index, AbstractModel[] elements) {
    setObject(index, new AbstractModelVector(getAttribute(index).getType(), getAttribute(index).getName(), elements));
  }

  public int getArrayCount(int index) {
    return getObject(index) != null ? getObject(index).size() : 0;
  }

  public AbstractModel getArrayElement(int index, int pos) {
    return getObject(index).get(pos);
  }

  /**
   * Aggiunge un elemento, creando il contenitore se manca.
   */
  public void addArrayElement(int index, AbstractModel element) {
    if (getObject(index) == null)
      setArray(index, new AbstractModel[0]);
    getObject(index).add(element);
  }

  public void removeArrayElement(int index, int pos) {
    getObject(index).remove(pos);
  }

  public void removeArrayElement(int index, AbstractModel element) {
    if (getObject(index) != null)
      getObject(index).remove(element);
  }

  //---------------------------------------
  //      Contenitore (vedi AbstractModelVector)
  //---------------------------------------

  public boolean isArray() {
    return false;
  }

  public boolean isContainer() {
    return isArray();
  }

  public int size() {
    return 0;
  }

  public AbstractModel get(int pos) {
    return null;
  }

  public AbstractModel get(AbstractModel element) {
    return null;
  }

  public void add(AbstractModel element) {
  }

  public void add(AbstractModel[] elements) {
  }

  public void add(int pos, AbstractModel element) {
  }

  public void remove(int pos) {
  }

  public void remove(AbstractModel element) {
  }

  public void removeAllElements() {
  }

  public boolean contains(AbstractModel element) {
    return false;
  }

  public int indexOf(AbstractModel element) {
    return -1;
  }

  /**
   * Le posizioni degli elementi che sono, o contengono a qualunque
   * profondita', il modello dato.
   */
  public int[] nestingsOf(AbstractModel m) {
    return new int[0];
  }

  public AbstractModel[] toArray() {
    return new AbstractModel[0];
  }

  public void replaceAt(int pos, AbstractModel element) {
  }

  public void sort(String[] paths, boolean ascending) {
  }

  public boolean isSorted(String[] paths, boolean ascending) {
    return true;
  }

  /**
   * Vero se questo modello e' m o lo contiene a qualunque profondita'.
   */
  boolean nests(AbstractModel m, Vector visited) {
    if (this == m)
      return true;
    // The visited models are compared by identity, which stops cycles.
    for (int i = 0; i < visited.size(); i++)
      if (visited.get(i) == this)
        return false;
    visited.add(this);
    Object[] contents = getContents();
    for (int i = 0; i < contents.length; i++)
      if (contents[i] instanceof AbstractModel && ((AbstractModel) contents[i]).nests(m, visited))
        return true;
    return false;
  }

  /**
   * I valori contenuti: quelli degli attributi, o gli elementi di un contenitore.
   */
  Object[] getContents() {
    return values;
  }

  //---------------------------------------
  //      Observed implementation
  //---------------------------------------

  public void addObserveListener(ObserveListener l) {
    if (!observeListeners.contains(l))
      observeListeners.add(l);
  }

  public void removeObserveListener(ObserveListener l) {
    observeListeners.remove(l);
  }

  protected void fireObserve(ObserveEvent e) {
    // Dispatch runs on a snapshot, so listeners may add or remove listeners during update.
    Object[] listeners = observeListeners.toArray();
    for (int i = 0; i < listeners.length; i++)
      ((ObserveListener) listeners[i]).update(e);
  }

  //---------------------------------------
  //      Copia ed uguaglianza
  //---------------------------------------

  static Object copyValue(Object value) {
    if (value instanceof AbstractModel)
      return ((AbstractModel) value).clone();
    if (value instanceof Calendar)
      return ((Calendar) value).clone();
    return value;
  }

  /**
   * Copia profonda dei valori, senza listener e proprieta'.
   */
  public Object clone() {
    AbstractModel m;
    try {
      // super.clone copies fields shallowly, so listeners, properties and relay state are replaced
      // and the copy shares none of them. The relay must be a new inner instance bound to the
      // copy, or events from the copy's children would fire on the original.
      m = (AbstractModel) super.clone();
    }
    catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
    m.observeListeners = new Vector();
    m.properties = new Hashtable();
    m.relaying = new Vector();
    m.relay = m.new Relay();
    m.clonedFrom = this;
    m.values = new Object[values.length];
    for (int i = 0; i < values.length; i++) {
      m.values[i] = copyValue(values[i]);
      if (m.values[i] instanceof AbstractModel)
        ((AbstractModel) m.values[i]).addObserveListener(m.relay);
    }
    return m;
  }

  /**
   * Uguaglianza sui valori di tutti gli attributi.
   */
  public boolean equals(Object o) {
    if (o == this)
      return true;
    // Only an exact class match can be equal; clonedFrom, listeners and properties are not
    // compared.
    if (o == null || o.getClass() != getClass())
      return false;
    for (int i = 0; i < values.length; i++)
      if (Compare.areDifferent(values[i], ((AbstractModel) o).values[i]))
        return false;
    return true;
  }

  public int hashCode() {
    int hash = getClass().hashCode();
    // Calendars hash by instant only, through getTimeInMillis.
    for (int i = 0; i < values.length; i++)
      hash = 31 * hash + (values[i] instanceof Calendar ? Long.hashCode(((Calendar) values[i]).getTimeInMillis()) :
                          values[i] != null ? values[i].hashCode() : 0);
    return hash;
  }

  //---------------------------------------
  //      Date
  //---------------------------------------

  /**
   * La data nel formato piu' breve che ne conserva l'ora:
   * dd/MM/yyyy, dd/MM/yyyy HH:mm o dd/MM/yyyy HH:mm:ss.
   */
  static String formatCalendar(Calendar cal) {
    // Uses the shortest pattern that loses nothing. 10:30:00 gives "dd/MM/yyyy HH:mm", midnight
    // gives the date alone, and any nonzero second uses the full pattern. Milliseconds are never
    // shown.
    int pattern = cal.get(Calendar.SECOND) != 0 ? 0 :
        cal.get(Calendar.HOUR_OF_DAY) != 0 || cal.get(Calendar.MINUTE) != 0 ? 1 : 2;
    SimpleDateFormat sdf = new SimpleDateFormat(CALENDAR_PATTERNS[pattern]);
    // Formatted in the calendar's own time zone, so the text shows the calendar's own fields.
    sdf.setTimeZone(cal.getTimeZone());
    return sdf.format(cal.getTime());
  }

  /**
   * Legge una data in uno dei formati di formatCalendar; null se non valida.
   */
  static Calendar parseCalendar(String text) {
    // Patterns are tried longest first, non-lenient, and the whole text must be consumed.
    // "01/02/2024 10:30" fails the first pattern and matches the second; "31/02/2024" matches
    // none.
    for (int i = 0; i < CALENDAR_PATTERNS.length; i++) {
      SimpleDateFormat sdf = new SimpleDateFormat(CALENDAR_PATTERNS[i]);
      sdf.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date date = sdf.parse(text, pos);
      if (date != null && pos.getIndex() == text.length()) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
      }
    }
    return null;
  }

  /**
   * Criterio di ricerca su una data: un operatore (=, <, <=, >=, >, * per
   * "compreso tra") e una o due date. In forma di testo: <op><data>, oppure
   * <data1>-<data2> per "compreso tra".
   */
  public static class QueryByExampleCalendar {

    /**
     * Two-character operators come first so "<=" is not read as "<". "*" is last and is never
     * taken as a text prefix.
     */
    static final String[] OPERATORS = {"<=", ">=", "=", "<", ">", "*"};

    String operator;
    Calendar calendar1;
    Calendar calendar2;
    String text;

    public QueryByExampleCalendar(String operator, Calendar cal1, Calendar cal2) {
      // The operator is replaced by the array's own instance, so the == comparisons with "*" below
      // hold for equal strings built elsewhere.
      for (int i = 0; i < OPERATORS.length; i++)
        if (OPERATORS[i].equals(operator))
          this.operator = OPERATORS[i];
      if (this.operator == null || cal1 == null || (this.operator == "*" && cal2 == null))
        throw new IllegalArgumentException("QueryByExampleCalendar: invalid criterion " + operator);
      calendar1 = cal1;
      calendar2 = this.operator == "*" ? cal2 : null;
      // Text form: ">=" with 01/03/2024 gives ">=01/03/2024", while "*" gives
      // "01/01/2024-31/01/2024".
      text = this.operator == "*" ? formatCalendar(cal1) + "-" + formatCalendar(cal2) : this.operator + formatCalendar(cal1);
    }

    /**
     * Criterio non interpretabile: conserva il testo.
     */
    QueryByExampleCalendar(String text) {
      this.text = text;
    }

    /**
     * Interpreta il testo di un campo data in ricerca; null se non valido.
     */
    public static QueryByExampleCalendar buildQueryByExampleCalendar(String text) {
      if (text == null)
        return null;
      text = text.trim();
      // Stops before "*", because a range is written with a dash instead.
      for (int i = 0; i < OPERATORS.length - 1; i++)
        if (text.startsWith(OPERATORS[i])) {
          Calendar cal = parseCalendar(text.substring(OPERATORS[i].length()).trim());
          return cal != null ? new QueryByExampleCalendar(OPERATORS[i], cal, null) : null;
        }
      // Dates contain no dash, so the first dash splits a range. Text without a dash is a single
      // date meaning "=".
      int dash = text.indexOf('-');
      Calendar cal1 = parseCalendar((dash < 0 ? text : text.substring(0, dash)).trim());
      Calendar cal2 = dash < 0 ? null : parseCalendar(text.substring(dash + 1).trim());
      if (cal1 == null || (dash >= 0 && cal2 == null))
        return null;
      return new QueryByExampleCalendar(dash < 0 ? "=" : "*", cal1, cal2);
    }

    public String getOperator() {
      return operator;
    }

    public Calendar getCalendar1() {
      return calendar1;
    }

    public Calendar getCalendar2() {
      return calendar2;
    }

    public String toExternalString() {
      return text;
    }
  }

}
