package it.pellelor.models;

/**
 * Descrizione di un attributo di un AbstractModel: nome, tipo,
 * obbligatorieta'.
 */
public class Attribute {

  String name;
  Class type;
  boolean required;
  int n;

  public Attribute(String name, Class type, boolean required) {
    this(name, type, required, -1);
  }

  /**
   * @param n numero associato all'attributo (attributi di tipo AbstractModel)
   */
  public Attribute(String name, Class type, boolean required, int n) {
    this.name = name;
    this.type = type;
    this.required = required;
    this.n = n;
  }

  public String getName() {
    return name;
  }

  public Class getType() {
    return type;
  }

  public boolean isRequired() {
    return required;
  }

  /**
   * Vero se il tipo dell'attributo e' c o una sua sottoclasse.
   */
  public boolean isSubclassOf(Class c) {
    return c.isAssignableFrom(type);
  }

}
