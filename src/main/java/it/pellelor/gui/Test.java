/*
 * Declares a sample model type with six attributes (text, a nested Test, an array of Test, a
 * calendar, a boolean and an integer) registered through buildAttributes; the String constructor
 * stores its argument in the text attribute.
 */
package it.pellelor.gui;

import it.pellelor.models.AbstractModel;
import it.pellelor.models.Attribute;

import java.util.Calendar;

public class Test extends AbstractModel {

  /**
   * These constants are positions in the attributes array below and follow its order, so CALENDAR
   * is 3 for the fourth entry.
   */
  public final static int FIELD       = 0;
  public final static int TEST        = 1;
  public final static int TESTS       = 2;
  public final static int CALENDAR    = 3;
  public final static int TWOSTATE    = 4;
  public final static int NUMBER      = 5;

  public final static int TO_STRING_INDEX_FIELD = FIELD;

  /**
  * Attributi base.
  */
  public final static Attribute[] attributes =
      buildAttributes(
      Test.class,
      new Attribute[] {
      new Attribute("field",String.class,false),
      new Attribute("test",Test.class,false,TEST),
      new Attribute("tests",Test[].class,false,TEST),
      new Attribute("calendar",Calendar.class,false),
      new Attribute("twostate",Boolean.class,false),
      new Attribute("number",Integer.class,false)});

  public Test() {
  }

  public Test(String f) {
    setString(FIELD,f);
  }

}
