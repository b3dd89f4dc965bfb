package it.pellelor.gui.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextDocumentTest {

  @Test
  public void lengthLimitHoldsForTypingAndPaste() throws Exception {
    TextDocument doc = new TextDocument();
    doc.setSize(5);
    for (char c : "abcdef".toCharArray())
      doc.insertString(doc.getLength(), String.valueOf(c), null);
    assertEquals("abcde", doc.getText(0, doc.getLength()));
    doc.remove(2, 3);
    doc.insertString(1, "12345678", null);   // incolla oltre il limite: rifiutato
    assertEquals("ab", doc.getText(0, doc.getLength()));
    doc.insertString(1, "123", null);
    assertEquals("a123b", doc.getText(0, doc.getLength()));
  }
}
