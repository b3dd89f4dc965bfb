/*
 * A Swing window that binds a set of model-aware widgets to one shared Test record and one shared
 * ApplicationStatus, then lets buttons change both. The constructor builds sample Test records and
 * calls jbInit to lay out and bind most widgets. It then binds the first radio button, the number
 * field and the table. Mode buttons set the status to search, insert, update or navigation and
 * switch query-by-example on the record. Value buttons write its fields directly, toggle buttons
 * copy their state into per-mode edit flags of chosen widgets, and two buttons change the look and
 * feel at runtime. Errors during setup or a look-and-feel switch are only printed to standard
 * error.
 */
package it.pellelor.gui;

import it.pellelor.gui.calendar.OperatorCalendarPanel;
import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.gui.models.SelectableTableModel;
import it.pellelor.models.AbstractModel;
import it.pellelor.observe.ObserveEvent;
import it.pellelor.observe.ObserveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class Frame1 extends JFrame {
  /**
   * Filled in jbInit from getContentPane; it is the panel every component below is added to.
   */
  JPanel contentPane;
  AbstractModelRadioButton abstractModelRadioButton1 = new AbstractModelRadioButton();
  /**
   * One status object, passed to the number field, table, calendar panel, both radio buttons, date
   * field, both toggle buttons, both combos and the text field; the mode buttons change only this
   * object.
   */
  ApplicationStatus status = new ApplicationStatus();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();
  JButton jButton3 = new JButton();
  JToggleButton jToggleButton1 = new JToggleButton();
  JToggleButton jToggleButton2 = new JToggleButton();
  JToggleButton jToggleButton3 = new JToggleButton();
  JToggleButton jToggleButton4 = new JToggleButton();
  JButton jButton4 = new JButton();
  JButton jButton5 = new JButton();
  JButton jButton6 = new JButton();
  /**
   * The single record that the radio buttons, date field, number field, toggle buttons, both
   * combos and the table are bound to, each through its own field index; the value buttons read
   * and write it directly.
   */
  Test test = new Test();
  AbstractModelDateTextField abstractModelDateTimeTextField1 = new AbstractModelDateTextField();
  AbstractModelRadioButton abstractModelRadioButton2 = new AbstractModelRadioButton();
  Vector v = new Vector();
  JLabel jLabel1 = new JLabel();
  Border border1 = BorderFactory.createEmptyBorder(0, 5, 0, 0);
  AbstractModelToggleButton abstractModelToggleButton1 = new AbstractModelToggleButton();
  AbstractModelToggleButton abstractModelToggleButton2 = new AbstractModelToggleButton();
  JButton jButton8 = new JButton();
  JButton jButton9 = new JButton();
  JButton jButton10 = new JButton();
  JButton jButton11 = new JButton();
  /**
   * Seven sample records, assigned in the constructor; only the first three get a calendar, taken
   * from Calendar.getInstance at construction time. jbInit hands this array to the selectable
   * combo as its list data.
   */
  Test tests[];
  public Frame1() {
    try {
      Test t1 = new Test();
      t1.setString(Test.FIELD,"uno");t1.setCalendar(Test.CALENDAR,Calendar.getInstance());
      Test t2 = new Test();
      t2.setString(Test.FIELD,"due");t2.setCalendar(Test.CALENDAR,Calendar.getInstance());
      Test t3 = new Test();
      t3.setString(Test.FIELD,"tre");t3.setCalendar(Test.CALENDAR,Calendar.getInstance());
      Test t4 = new Test();
      t4.setString(Test.FIELD,"quattro");
      Test t5 = new Test();
      t5.setString(Test.FIELD,"cinque");
      Test t6 = new Test();
      t6.setString(Test.FIELD,"sei");
      Test t7 = new Test();
      t7.setString(Test.FIELD,"sette");
      // Assigned before jbInit is called because jbInit passes this array to the selectable combo;
      // calling jbInit first would hand the combo null.
      tests = new Test[]{t1,t2,t3,t4,t5,t6,t7};
      // Closing the window ends the whole program rather than just hiding the frame.
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      jbInit();
      abstractModelRadioButton1.setAbstractModel(test);
      abstractModelRadioButton1.setAbstractModelIndexField(Test.FIELD);
      abstractModelRadioButton1.setSelectedValue("A");
      // Logs every change observed on test to standard error with its name and new value, and
      // prints one extra marker line when the name starts with testsCleared or testsRemoved.
      test.addObserveListener(new ObserveListener() {
        public void update(ObserveEvent e)
        {
          System.err.println("update - "+e.getName()+" - "+e.getNewValue());
          if (e.getName().startsWith("testsCleared"))
            System.err.println("BINGO");
          if (e.getName().startsWith("testsRemoved"))
            System.err.println("BINGO");
        }
      });

      // These widgets are declared below the constructor, but field initializers run before the
      // constructor body, so they already exist here.
      abstractModelNumberTextField1.setAbstractModel(test);
      abstractModelNumberTextField1.setAbstractModelIndexField(Test.NUMBER);
      abstractModelNumberTextField1.setApplicationStatus(status);
      // The number field is bound to NUMBER and set with 3 as its integer digit count.
      abstractModelNumberTextField1.setIntegerDigits(3);
      abstractModelSelectableCombo1.setBorder(null);
      abstractModelSelectableTable1.setAbstractModel(test);
      abstractModelSelectableTable1.setAbstractModelIndexField(Test.TESTS);
      Test tt1 = new Test("uno");
      Test tt2 = new Test("due");
      Test tt3 = new Test("tre");
      Test tt4 = new Test("quattro");
      Test tt5 = new Test("cinque");
      Test tt6 = new Test("sei");
      Test tt7 = new Test("sette");
      Test tt8 = new Test("otto");
      Test tt9 = new Test("nove");
      // This local container, from getContainerInstance for Test under the name tests, shadows the
      // tests array field within the constructor, so the table receives these nine records while
      // the selectable combo keeps the seven from the array.
      AbstractModel tests = AbstractModel.getContainerInstance(Test.class,"tests");
      tests.add(tt1);tests.add(tt2);tests.add(tt3);tests.add(tt4);tests.add(tt5);tests.add(tt6);tests.add(tt7);tests.add(tt8);tests.add(tt9);
      // Describes one column with path field, header Campo and the flag true; the extra-column
      // model installed in jbInit adds its own column after the ones the base reports.
      abstractModelSelectableTable1.setTableStructure(new String[] {"field"},
                                                      new String[] {"Campo"},
                                                      new boolean[] {true});
      abstractModelSelectableTable1.setList(tests);
      abstractModelSelectableTable1.setApplicationStatus(status);
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }
  OperatorCalendarPanel ocp = new OperatorCalendarPanel();
  AbstractModelSelectableCombo abstractModelSelectableCombo1 = new AbstractModelSelectableCombo();
  AbstractModelNumberTextField abstractModelNumberTextField1 = new AbstractModelNumberTextField();
  JButton jButton12 = new JButton();
  JButton jButton13 = new JButton();
  AbstractModelComboBox abstractModelComboBox1 = new AbstractModelComboBox();
  AbstractModelTextField abstractModelTextField1 = new AbstractModelTextField();
  JButton jButton7 = new JButton();
  JButton jButton14 = new JButton();
  // Table model with an extra trailing Float column holding the row index
  class MySelectableTableModel extends SelectableTableModel {
      /**
       * Reports one more column than the base model; that last index is answered by the overrides
       * below instead of the base.
       */
      public int getColumnCount()
      {
        return super.getColumnCount()+1;
      }
      public Class getColumnClass(int column)
      {
        // Only the last index maps to Float; every lower index keeps the class the base gives.
        return column<getColumnCount()-1?super.getColumnClass(column):Float.class;
      }
      public Object getValueAt(int row, int column)
      {
        // The extra cell holds the row number, not row data. For example, with one base column,
        // cell (3, 1) returns 3.0 while cell (3, 0) comes from the base.
        return column<getColumnCount()-1?super.getValueAt(row,column):new Float(row);
      }
      public String getColumnName(int columnIndex)
      {
        // With one base column, getColumnCount is 2: column 0 keeps the base name and column 1 is
        // named Extra.
        return columnIndex<getColumnCount()-1?super.getColumnName(columnIndex):"Extra";
      }
      public String getColumnPath(int column)
      {
        return column<getColumnCount()-2?super.getColumnPath(column):"";
      }
      // the extra column is neither editable nor sortable
      public boolean isCellEditable(int row, int column)
      {
        // The bounds check runs first, so the base model is never asked about the index it does
        // not have.
        return column<getColumnCount()-1 && super.isCellEditable(row,column);
      }
      public boolean isEditableInsert(int column)
      {
        return column<getColumnCount()-2 && super.isEditableInsert(column);
      }
      public boolean isEditableUpdate(int column)
      {
        return column<getColumnCount()-2 && super.isEditableUpdate(column);
      }
      public boolean isEditableSearch(int column)
      {
        return column<getColumnCount()-2 && super.isEditableSearch(column);
      }
      public boolean isSortable(int column)
      {
        // The same bounds check as isCellEditable: the base is only consulted for its own columns.
        return column<getColumnCount()-1 && super.isSortable(column);
      }
  }
  AbstractModelSelectableTable abstractModelSelectableTable1 = new AbstractModelSelectableTable();
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Called once from the constructor after tests is filled; it sets up the layout, the listeners
   * and most of the model bindings.
   */
  private void jbInit() throws Exception {
    // Installs the extra-column model before the constructor later calls setTableStructure and
    // setList on the table.
    abstractModelSelectableTable1.setModel(new MySelectableTableModel());
    ocp.setApplicationStatus(status);
    contentPane = (JPanel) getContentPane();
    // With a null layout nothing is sized or placed automatically, so every component below gets
    // explicit pixel bounds, and the frame is fixed at 597 by 573.
    contentPane.setLayout(null);
    setSize(new Dimension(597, 573));
    setTitle("Frame Title");
    abstractModelRadioButton1.setText("Prova");
    abstractModelRadioButton1.setBounds(new Rectangle(479, 9, 82, 31));
    jButton1.setBounds(new Rectangle(171, 6, 93, 40));
    jButton1.setText("Search");
    jButton1.addActionListener(new Frame1_jButton1_actionAdapter(this));
    jButton2.setBounds(new Rectangle(170, 51, 92, 41));
    jButton2.setText("Insert");
    jButton2.addActionListener(new Frame1_jButton2_actionAdapter(this));
    jButton3.setBounds(new Rectangle(170, 96, 94, 46));
    jButton3.setText("Update");
    jButton3.addActionListener(new Frame1_jButton3_actionAdapter(this));
    // Edit Ins, Edit Search and Edit Update all start selected; their handlers only run on a
    // click, so this initial state is not pushed to the widgets.
    jToggleButton1.setSelected(true);
    jToggleButton1.setText("Edit Ins");
    jToggleButton1.setBounds(new Rectangle(345, 143, 77, 46));
    jToggleButton1.addActionListener(new Frame1_jToggleButton1_actionAdapter(this));
    jToggleButton2.setMargin(new Insets(2, 5, 2, 5));
    jToggleButton2.setSelected(true);
    jToggleButton2.setText("Edit Search");
    jToggleButton2.setBounds(new Rectangle(338, 195, 87, 48));
    jToggleButton2.addActionListener(new Frame1_jToggleButton2_actionAdapter(this));
    jToggleButton3.setMargin(new Insets(2, 5, 2, 5));
    jToggleButton3.setSelected(true);
    jToggleButton3.setText("Edit Update");
    jToggleButton3.setBounds(new Rectangle(341, 249, 84, 47));
    jToggleButton3.addActionListener(new Frame1_jToggleButton3_actionAdapter(this));
    jToggleButton4.setMargin(new Insets(2, 5, 2, 5));
    jToggleButton4.setText("ReadOnly");
    jToggleButton4.setBounds(new Rectangle(283, 4, 88, 46));
    jToggleButton4.addActionListener(new Frame1_jToggleButton4_actionAdapter(this));
    jButton4.setBounds(new Rectangle(170, 150, 93, 38));
    jButton4.setText("Navigation");
    jButton4.addActionListener(new Frame1_jButton4_actionAdapter(this));
    jButton5.setBounds(new Rectangle(9, 153, 93, 50));
    jButton5.setText("Value A");
    jButton5.addActionListener(new Frame1_jButton5_actionAdapter(this));
    jButton6.setBounds(new Rectangle(8, 209, 94, 48));
    jButton6.setText("Value B");
    jButton6.addActionListener(new Frame1_jButton6_actionAdapter(this));
    abstractModelDateTimeTextField1.setBounds(new Rectangle(117, 232, 206, 20));
    abstractModelRadioButton2.setText("prova2");
    abstractModelRadioButton2.setBounds(new Rectangle(479, 41, 74, 21));
    // setOpaque(true) is needed for the red background to be painted, since a JLabel is
    // transparent by default.
    jLabel1.setBackground(Color.red);
    jLabel1.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    jLabel1.setOpaque(true);
    jLabel1.setText("jLabel1");
    jLabel1.setBounds(new Rectangle(142, 196, 134, 29));
    abstractModelToggleButton1.setText("Toggle True");
    abstractModelToggleButton1.setBounds(new Rectangle(459, 75, 128, 46));
    abstractModelToggleButton2.setText("Toggle False");
    abstractModelToggleButton2.setBounds(new Rectangle(460, 132, 127, 43));
    jButton8.setBounds(new Rectangle(5, 264, 82, 47));
    jButton8.setText("True");
    jButton8.addActionListener(new Frame1_jButton8_actionAdapter(this));
    jButton9.setBounds(new Rectangle(91, 264, 79, 46));
    jButton9.setText("False");
    jButton9.addActionListener(new Frame1_jButton9_actionAdapter(this));
    jButton10.setBackground(Color.red);
    jButton10.setBounds(new Rectangle(253, 266, 75, 44));
    jButton10.setText("Value");
    jButton10.addActionListener(new Frame1_jButton10_actionAdapter(this));
    jButton11.setBounds(new Rectangle(180, 265, 65, 45));
    jButton11.setText("null");
    jButton11.addActionListener(new Frame1_jButton11_actionAdapter(this));
    abstractModelSelectableCombo1.setBounds(new Rectangle(11, 40, 147, 22));
    abstractModelNumberTextField1.setText("abstractModelNumberTextField1");
    abstractModelNumberTextField1.setBounds(new Rectangle(14, 88, 130, 25));
    jButton12.setBounds(new Rectangle(291, 65, 140, 27));
    jButton12.setText("Number Null");
    // Anonymous listeners here do the same forwarding that the separate adapter classes do for the
    // other buttons.
    jButton12.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton12_actionPerformed(e);
      }
    });
    jButton13.setBounds(new Rectangle(292, 99, 139, 24));
    jButton13.setText("Number 100");
    jButton13.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton13_actionPerformed(e);
      }
    });
    abstractModelComboBox1.setBounds(new Rectangle(6, 328, 197, 28));
    abstractModelTextField1.setBounds(new Rectangle(237, 325, 194, 30));
    jButton7.setBounds(new Rectangle(464, 203, 122, 44));
    jButton7.setText("Java");
    jButton7.addActionListener(new Frame1_jButton7_actionAdapter(this));
    jButton14.setBounds(new Rectangle(464, 270, 122, 55));
    jButton14.setText("Windows");
    jButton14.addActionListener(new Frame1_jButton14_actionAdapter(this));
    jScrollPane1.setBounds(new Rectangle(37, 363, 322, 98));
    contentPane.add(jButton1);
    contentPane.add(jToggleButton4);
    contentPane.add(jButton2);
    contentPane.add(jButton3);
    contentPane.add(jButton4);
    contentPane.add(jButton8);
    contentPane.add(jButton9);
    contentPane.add(jToggleButton1);
    contentPane.add(jToggleButton2);
    contentPane.add(jToggleButton3);
    contentPane.add(jButton10);
    contentPane.add(jButton11);
    contentPane.add(jButton6);
    contentPane.add(jButton5);
    contentPane.add(abstractModelSelectableCombo1);
    contentPane.add(abstractModelNumberTextField1);
    contentPane.add(jButton12);
    contentPane.add(abstractModelDateTimeTextField1);
    contentPane.add(jLabel1);
    contentPane.add(jButton13);
    contentPane.add(abstractModelRadioButton1);
    contentPane.add(abstractModelRadioButton2);
    contentPane.add(abstractModelToggleButton1);
    contentPane.add(abstractModelToggleButton2);
    contentPane.add(abstractModelComboBox1);
    contentPane.add(abstractModelTextField1);
    contentPane.add(jButton7);
    contentPane.add(jButton14);
    contentPane.add(jScrollPane1);
    // The table becomes the view of the scroll pane's viewport and scrolls inside its 322 by 98
    // area.
    jScrollPane1.getViewport().add(abstractModelSelectableTable1);
    abstractModelRadioButton1.setApplicationStatus(status);
    abstractModelDateTimeTextField1.setApplicationStatus(status);
    // The date field shows and edits the CALENDAR index of test.
    abstractModelDateTimeTextField1.setAbstractModel(test);
    abstractModelDateTimeTextField1.setAbstractModelIndexField(Test.CALENDAR);
    abstractModelRadioButton2.setApplicationStatus(status);
    // Both radio buttons are bound to FIELD: the first is tied to the value A and this one to Z,
    // the two values jButton5 and jButton6 write.
    abstractModelRadioButton2.setAbstractModel(test);
    abstractModelRadioButton2.setAbstractModelIndexField(Test.FIELD);
    abstractModelRadioButton2.setSelectedValue("Z");
    v.add("pippo");v.add("pluto");
    // Both toggle buttons share TWOSTATE with opposite mappings. The first uses TRUE as its
    // selected value and FALSE as unselected, and the second the reverse, so a null value matches
    // neither.
    abstractModelToggleButton1.setAbstractModel(test);
    abstractModelToggleButton1.setAbstractModelIndexField(Test.TWOSTATE);
    abstractModelToggleButton1.setSelectedValue(Boolean.TRUE);
    abstractModelToggleButton1.setUnselectedValue(Boolean.FALSE);
    abstractModelToggleButton1.setEditableNavigation(true);
    abstractModelToggleButton1.setApplicationStatus(status);
    abstractModelToggleButton2.setAbstractModel(test);
    abstractModelToggleButton2.setAbstractModelIndexField(Test.TWOSTATE);
    abstractModelToggleButton2.setSelectedValue(Boolean.FALSE);
    abstractModelToggleButton2.setUnselectedValue(Boolean.TRUE);
    abstractModelToggleButton2.setEditableNavigation(true);
    abstractModelToggleButton2.setApplicationStatus(status);
    // The selectable combo is bound to the TESTS index and gets the seven-record array through
    // setListData.
    abstractModelSelectableCombo1.setAbstractModel(test);
    abstractModelSelectableCombo1.setAbstractModelIndexField(Test.TESTS);
    abstractModelSelectableCombo1.setListData(tests);
    abstractModelSelectableCombo1.setApplicationStatus(status);
    // The combo box is bound to FIELD, with free mode in update switched on; its item model is
    // replaced at the end of this method.
    abstractModelComboBox1.setAbstractModel(test);
    abstractModelComboBox1.setAbstractModelIndexField(Test.FIELD);
    abstractModelComboBox1.setApplicationStatus(status);
    // Two local records holding pippo and pluto, unrelated to the constructor's t1 and t2, become
    // the two items of the combo box model.
    Test t1 = new Test();
    t1.setString(Test.FIELD,"pippo");
    Test t2 = new Test();
    t2.setString(Test.FIELD,"pluto");
    abstractModelComboBox1.setFreeModeInUpdate(true);
    abstractModelComboBox1.setModel(new DefaultComboBoxModel());
    // The text field gets the shared status but no model binding here.
    abstractModelTextField1.setApplicationStatus(status);
    abstractModelComboBox1.setModel(new DefaultComboBoxModel(new Object[] {t1,t2}));
  }

  /**
   * Search mode: it sets the status, empties test with clear and only then turns query-by-example
   * on; each of the other three mode buttons turns it off again.
   */
  public void jButton1_actionPerformed(ActionEvent e) {
    status.setStatus(ApplicationStatus.SEARCH);
    test.clear();
    test.setQueryByExample(true);
  }

  /**
   * Insert, update and navigation modes each set their status and switch query-by-example off, so
   * none keeps the search setting.
   */
  public void jButton2_actionPerformed(ActionEvent e) {
    status.setStatus(ApplicationStatus.INSERT);
    test.setQueryByExample(false);
  }

  public void jButton3_actionPerformed(ActionEvent e) {
    status.setStatus(ApplicationStatus.UPDATE);
    test.setQueryByExample(false);
  }

  public void jButton4_actionPerformed(ActionEvent e) {
    status.setStatus(ApplicationStatus.NAVIGATION);
    test.setQueryByExample(false);
  }

  /**
   * Only the first radio button follows the ReadOnly toggle.
   */
  public void jToggleButton4_actionPerformed(ActionEvent e)
  {
    abstractModelRadioButton1.setReadOnly(jToggleButton4.isSelected());
  }

  /**
   * Each Edit toggle copies its own selected state into one per-mode editable flag: Edit Ins
   * reaches the first radio button and the selectable combo.
   */
  public void jToggleButton1_actionPerformed(ActionEvent e)
  {
    abstractModelRadioButton1.setEditableInsert(jToggleButton1.isSelected());
    abstractModelSelectableCombo1.setEditableInsert(jToggleButton1.isSelected());
  }

  /**
   * Edit Search also reaches the plain text field, which the other two Edit toggles leave alone.
   */
  public void jToggleButton2_actionPerformed(ActionEvent e)
  {
    abstractModelRadioButton1.setEditableSearch(jToggleButton2.isSelected());
    abstractModelSelectableCombo1.setEditableSearch(jToggleButton2.isSelected());
    abstractModelTextField1.setEditableSearch(jToggleButton2.isSelected());
  }

  public void jToggleButton3_actionPerformed(ActionEvent e)
  {
    abstractModelRadioButton1.setEditableUpdate(jToggleButton3.isSelected());
    abstractModelSelectableCombo1.setEditableUpdate(jToggleButton3.isSelected());
  }

  /**
   * Value A and Value B write FIELD with the values the two radio buttons are tied to.
   */
  public void jButton5_actionPerformed(ActionEvent e) {
    test.setString(Test.FIELD,"A");
  }

  public void jButton6_actionPerformed(ActionEvent e) {
    test.setString(Test.FIELD,"Z");
  }

  /**
   * True, False and null write TWOSTATE; the null case leaves a value neither toggle button maps.
   */
  public void jButton8_actionPerformed(ActionEvent e) {
    test.setBoolean(Test.TWOSTATE,Boolean.TRUE);
  }

  public void jButton9_actionPerformed(ActionEvent e) {
    test.setBoolean(Test.TWOSTATE,Boolean.FALSE);
  }

  /**
   * Prints the current TWOSTATE value to standard error without changing it.
   */
  public void jButton10_actionPerformed(ActionEvent e) {
    System.err.println("twostate = "+test.getBoolean(Test.TWOSTATE));
  }

  public void jButton11_actionPerformed(ActionEvent e) {
    test.setBoolean(Test.TWOSTATE,null);
  }

  /**
   * Number Null and Number 100 write the NUMBER index that the number field is bound to.
   */
  public void jButton12_actionPerformed(ActionEvent e) {
    test.setInt(Test.NUMBER,null);
  }

  public void jButton13_actionPerformed(ActionEvent e) {
    test.setInt(Test.NUMBER,new Integer(100));
  }

  /**
   * setLookAndFeel only changes the defaults for new UI delegates, so updateComponentTreeUI on the
   * root pane refreshes the components already built. On a platform without the Windows classic
   * look and feel the call throws, and the exception is only printed.
   */
  public void jButton14_actionPerformed(ActionEvent e) {
    try {
      UIManager.setLookAndFeel(
          "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
      SwingUtilities.updateComponentTreeUI(this.getRootPane());
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * The same two steps as the Windows button, using Metal, the cross-platform look and feel
   * shipped with Java.
   */
  public void jButton7_actionPerformed(ActionEvent e) {
    try {
      UIManager.setLookAndFeel(
          "javax.swing.plaf.metal.MetalLookAndFeel");
      SwingUtilities.updateComponentTreeUI(this.getRootPane());
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
}
