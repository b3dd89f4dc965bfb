/*
 * AbstractModel is exercised through the Test model: typed access by index or slash-separated
 * path, change events and how they travel up from children and array elements, the vector
 * container of array attributes, query-by-example mode, cloning and equality. One recorder
 * listener appends each event's name to events, tagging with @vector those raised by an
 * AbstractModelVector. clearEvents empties the list before each test so every test compares only
 * its own events.
 */
package it.pellelor.models;

import static org.junit.Assert.*;

import it.pellelor.gui.Test;
import it.pellelor.math.GeoReference;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;

public class AbstractModelTest {

  List<String> events = new ArrayList<String>();
  ObserveListener recorder = new ObserveListener() {
    public void update(ObserveEvent e) {
      events.add(e.getName() + (e.getSource() instanceof AbstractModelVector ? "@vector" : ""));
    }
  };

  @Before
  public void clearEvents() {
    events.clear();
  }

  /**
   * Every field is cleared first so seconds and milliseconds are zero and millisecond comparisons
   * are exact; m is 1-based and shifted to Calendar's 0-based month.
   */
  static Calendar date(int y, int m, int d, int h, int min) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(y, m - 1, d, h, min);
    return c;
  }

  @org.junit.Test
  public void toStringShowsTheToStringField() {
    // A model with no value in its toString field prints as an empty string, not null.
    assertEquals("", new GeoReference().toString());
    assertEquals("uno", new Test("uno").toString());
  }

  @org.junit.Test
  public void typedValuesConvertTextAndFollowPaths() {
    Test t = new Test();
    // Text is trimmed and converted to the attribute's type, so " 42 " reads back as Integer 42.
    t.setString(Test.NUMBER, " 42 ");
    assertEquals(Integer.valueOf(42), t.getValue(Test.NUMBER));
    t.setString(Test.CALENDAR, "31/12/2020 10:30");
    assertEquals(date(2020, 12, 31, 10, 30).getTimeInMillis(), t.getCalendar(Test.CALENDAR).getTimeInMillis());
    assertEquals("31/12/2020 10:30", t.getString(Test.CALENDAR));
    t.setString(Test.TWOSTATE, "true");
    assertEquals(Boolean.TRUE, t.getBoolean(Test.TWOSTATE));
    // An empty string stores null, and the attribute then counts as default.
    t.setString(Test.FIELD, "");
    assertNull(t.getString(Test.FIELD));
    assertTrue(t.isDefault(Test.FIELD));

    // A path through a null child reads as null, while setValue on the same path creates the child
    // before setting its field.
    assertNull(t.getValue("test/field"));
    t.setValue("test/field", "child");
    assertEquals("child", t.getObject(Test.TEST).getString(Test.FIELD));
    assertEquals("child", t.getValue("test/field"));
    Test lookup = new Test();
    lookup.setString(Test.TEST, "looked up");
    assertEquals("looked up", lookup.getString(Test.TEST));
    // Type lookup by path needs only the class and passes through the array attribute tests into
    // its element type.
    assertEquals(String.class, AbstractModel.getTypeByPath(Test.class, "tests/test/field"));
    assertEquals(Test.class, AbstractModel.getAttribute(t.getAttributes(), "tests/test").getType());
    // For a path the index returned is that of its first step.
    assertEquals(Test.TEST, t.getAttributeIndexByPath("test/field"));
    // An unknown attribute name makes getValue throw IllegalArgumentException.
    try {
      t.getValue("nothing");
      fail();
    }
    catch (IllegalArgumentException ex) {
    }
  }

  @org.junit.Test
  public void eventsNameTheChangeAndPropagateFromChildrenAndElements() {
    Test t = new Test();
    // The listener is added twice yet each event appears once, and the second identical setString
    // adds nothing because the value is unchanged.
    t.addObserveListener(recorder);
    t.addObserveListener(recorder);
    t.setString(Test.FIELD, "a");
    t.setString(Test.FIELD, "a");
    Test child = new Test();
    t.setObject(Test.TEST, child);
    child.setString(Test.FIELD, "c");
    Test element = new Test("e");
    t.addArrayElement(Test.TESTS, element);
    element.setInt(Test.NUMBER, 1);
    // Removal goes by equality: a clone of the element removes the original.
    t.removeArrayElement(Test.TESTS, (Test) element.clone());
    // After detaching, the child's later change is no longer passed on to t.
    t.setObject(Test.TEST, null);
    child.setString(Test.FIELD, "ignored");
    t.clear();
    // Changes inside a child or element reach t's listener under their own names (fieldChanged,
    // numberChanged); the first addArrayElement yields both testsChanged and testsAdded@vector,
    // and clear reports the vector cleared before TestCleared.
    assertEquals("[fieldChanged, testChanged, fieldChanged, testsChanged, testsAdded@vector, numberChanged, "
        + "testsRemoved@vector, testChanged, testsCleared@vector, TestCleared]", events.toString());

    events.clear();
    // A model set as its own child does not loop: each change is reported once.
    t.setObject(Test.TEST, t);
    t.setString(Test.FIELD, "loop");
    assertEquals("[testChanged, fieldChanged]", events.toString());
  }

  @org.junit.Test
  public void containersKeepOrderFindByEqualityAndSort() {
    Test owner = new Test();
    // Setting an empty array creates the container, which getObject returns as an AbstractModel
    // with list operations.
    owner.setArray(Test.TESTS, new AbstractModel[0]);
    AbstractModel tests = owner.getObject(Test.TESTS);
    Test b = new Test("b"), a = new Test("A"), c = new Test("c");
    tests.add(b);
    tests.add(new AbstractModel[] {a, c});
    Test nested = new Test();
    c.setObject(Test.TEST, nested);
    assertEquals(3, owner.getArrayCount(Test.TESTS));
    // Lookup is by equality, not identity: a fresh Test("A") finds index 1, and get returns the
    // stored instance a.
    assertEquals(1, tests.indexOf(new Test("A")));
    assertSame(a, tests.get(new Test("A")));
    // nestingsOf returns the indices of top-level elements holding the model somewhere below them;
    // c at index 2 holds nested, and an unrelated model gives an empty array.
    assertArrayEquals(new int[] {2}, tests.nestingsOf(nested));
    assertArrayEquals(new int[0], tests.nestingsOf(new Test()));
    // issue 25.44: inside the second of two equal elements
    Test twin = new Test("twin"), other = new Test("twin"), inner = new Test();
    twin.setObject(Test.TEST, new Test());
    other.setObject(Test.TEST, inner);
    b.setArray(Test.TESTS, new AbstractModel[] {twin, other});
    // Only index 0 is expected: b, at position 0, holds inner under the second of its two equal
    // elements.
    assertArrayEquals(new int[] {0}, tests.nestingsOf(inner));

    tests.addObserveListener(recorder);
    assertFalse(tests.isSorted(new String[] {"field"}, true));
    tests.sort(new String[] {"field"}, true);
    assertEquals("A", tests.get(0).toString());
    assertEquals("c", tests.get(2).toString());
    assertTrue(tests.isSorted(new String[] {"field"}, true));
    // Descending order by the test child and then field puts c, the element with a test child,
    // first.
    tests.sort(new String[] {"test", "field"}, false);
    assertEquals("c", tests.get(0).toString());
    tests.replaceAt(1, new Test("x"));
    tests.add(0, new Test("first"));
    tests.remove(new Test("x"));
    // Each reorder, replacement, addition and removal raises one @vector event; isSorted raises
    // none.
    assertEquals("[testsReordered@vector, testsReordered@vector, testsReplaced@vector, testsAdded@vector, testsRemoved@vector]",
        events.toString());
    assertEquals(3, tests.toArray().length);

    // getContainerInstance gives an empty container for Test elements, and copyFromFast fills it
    // with the three elements of tests.
    AbstractModel copy = AbstractModel.getContainerInstance(Test.class, "copy");
    ((AbstractModelVector) copy).copyFromFast(tests);
    assertEquals(3, copy.size());
  }

  @org.junit.Test
  public void queryByExampleKeepsCriteriaAndRoundTripsDates() {
    Test t = new Test();
    t.setObject(Test.TEST, new Test());
    // The mode spreads to existing children, and in it attributes keep raw criterion text such as
    // >5 instead of typed values.
    t.setQueryByExample(true);
    assertTrue(t.getObject(Test.TEST).isQueryByExample());
    t.setString(Test.NUMBER, ">5");
    t.setString(Test.CALENDAR, ">=01/02/2020");
    assertEquals(">5", t.getValue(Test.NUMBER));
    // getCalendar gives null for a criterion; its parsed operator and date come from
    // getQueryByExampleCalendar.
    assertNull(t.getCalendar(Test.CALENDAR));
    AbstractModel.QueryByExampleCalendar q = t.getQueryByExampleCalendar(Test.CALENDAR);
    // assertSame passes because the operator returned is the same string object as the literal.
    assertSame(">=", q.getOperator());
    assertEquals(date(2020, 2, 1, 0, 0).getTimeInMillis(), q.getCalendar1().getTimeInMillis());
    assertEquals(">=01/02/2020", q.toExternalString());

    AbstractModel.QueryByExampleCalendar between =
        new AbstractModel.QueryByExampleCalendar("*", date(2020, 1, 1, 0, 0), date(2020, 1, 31, 23, 59));
    // Operator * prints two dates joined by -, a midnight date without its time, and parsing that
    // text back restores * and both dates.
    assertEquals("01/01/2020-31/01/2020 23:59", between.toExternalString());
    AbstractModel.QueryByExampleCalendar back =
        AbstractModel.QueryByExampleCalendar.buildQueryByExampleCalendar(between.toExternalString());
    assertSame("*", back.getOperator());
    assertEquals(date(2020, 1, 31, 23, 59).getTimeInMillis(), back.getCalendar2().getTimeInMillis());
    // A bare date means =, while an impossible date such as 32/01 or empty text gives null.
    assertSame("=", AbstractModel.QueryByExampleCalendar.buildQueryByExampleCalendar("05/06/2021").getOperator());
    assertNull(AbstractModel.QueryByExampleCalendar.buildQueryByExampleCalendar("<32/01/2020"));
    assertNull(AbstractModel.QueryByExampleCalendar.buildQueryByExampleCalendar(""));
    assertEquals("", new Test().getQueryByExampleCalendar(Test.CALENDAR).toExternalString());
    // Text that is not a date still comes back unchanged from toExternalString.
    t.setString(Test.CALENDAR, "<1");
    assertEquals("<1", t.getQueryByExampleCalendar(Test.CALENDAR).toExternalString());
    try {
      // Operator * needs a second date; null throws IllegalArgumentException.
      new AbstractModel.QueryByExampleCalendar("*", Calendar.getInstance(), null);
      fail();
    }
    catch (IllegalArgumentException ex) {
    }

    // Leaving the mode drops the criterion text and resets the children too.
    t.setQueryByExample(false);
    assertNull(t.getValue(Test.NUMBER));
    assertFalse(t.getObject(Test.TEST).isQueryByExample());
  }

  @org.junit.Test
  public void cloneCopiesDeeplyAndEqualityComparesValues() {
    Test t = new Test("a");
    t.setCalendar(Test.CALENDAR, date(2020, 1, 1, 0, 0));
    t.setObject(Test.TEST, new Test("child"));
    t.addArrayElement(Test.TESTS, new Test("e"));
    t.setProperty("newRow", Boolean.TRUE);
    t.addObserveListener(recorder);
    // The clone equals t and shares its hash but not the newRow property or the listeners, so
    // changing its child and element leaves t untouched and records no events.
    Test copy = (Test) t.clone();
    assertEquals(t, copy);
    assertEquals(t.hashCode(), copy.hashCode());
    assertNull(copy.getProperty("newRow"));
    copy.getObject(Test.TEST).setString(Test.FIELD, "other");
    copy.getArrayElement(Test.TESTS, 0).setString(Test.FIELD, "other");
    assertEquals("child", t.getValue("test/field"));
    assertEquals("e", t.getArrayElement(Test.TESTS, 0).toString());
    assertTrue(events.isEmpty());
    assertFalse(t.equals(copy));

    Test empty = new Test();
    // Two empty models compare equal, one change breaks equality, and a fresh model is empty.
    Test row = (Test) empty.clone();
    assertEquals(empty, row);
    row.setString(Test.FIELD, "x");
    assertNotEquals(empty, row);
    assertTrue(empty.isEmpty());

    Test target = new Test();
    target.addObserveListener(recorder);
    // copyFrom is reported as a single TestChanged event rather than one per attribute.
    target.copyFrom(t);
    assertEquals(t, target);
    assertEquals("[TestChanged]", events.toString());
  }
}
