/*
 * Checks that AbstractModelPasswordTextField stores a hash of the typed text in a Test FIELD and
 * not the text itself. By default the model gets the lowercase hex of SHA-256 applied twice; with
 * setSingleSha256 it gets the hex of a single SHA-256. A 64-character hash written into the model
 * is shown unchanged, and a null written into the model with autoTrim empties the field. A second
 * test checks that a lookup field with no model is made editable by INSERT.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationStatus;

import java.security.MessageDigest;

public class AbstractModelPasswordTextFieldTest {
  AbstractModelPasswordTextField password;

  /**
   * Writes two lowercase hex digits per byte, so a 32-byte SHA-256 digest becomes 64 characters; a
   * negative byte prints unsigned, so -1 gives "ff".
   */
  static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < b.length; i++)
      sb.append(String.format("%02x", b[i]));
    return sb.toString();
  }

  @org.junit.Test
  public void modelHoldsTheHexSha256OfTheTypedText() throws Exception {
    Test test = new Test();
    ApplicationStatus status = new ApplicationStatus();
    Edt.run(() -> {
      password = new AbstractModelPasswordTextField();
      password.setAbstractModel(test);
      password.setAbstractModelIndexField(Test.FIELD);
      password.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.INSERT);
      AbstractModelTextFieldTest.type(password, "secret");
    });
    // The second digest is taken over the raw bytes of the first, not over its hex text.
    byte[] once = MessageDigest.getInstance("SHA-256").digest("secret".getBytes());
    assertEquals(hex(MessageDigest.getInstance("SHA-256").digest(once)), test.getString(Test.FIELD));
    Edt.run(() -> {
      password.setSingleSha256(true);
      // The field is emptied first, so the new hash covers "secret" alone.
      password.setText("");
      AbstractModelTextFieldTest.type(password, "secret");
    });
    assertEquals(hex(once), test.getString(Test.FIELD));
    // un hash gia' calcolato (64 caratteri) torna dal modello invariato
    Edt.run(() -> test.setString(Test.FIELD, hex(once).toUpperCase()));
    assertEquals(hex(once).toUpperCase(), new String(password.getPassword()));
    // issue 22: with autoTrim a password cleared in the model clears the field
    Edt.run(() -> {
      password.setAutoTrim(true);
      test.setString(Test.FIELD, null);
    });
    assertEquals("", password.getText());
  }

  // issue 22: a lookup field with no model still follows the status
  @org.junit.Test
  public void lookupWithoutModelFollowsTheStatus() throws Exception {
    ApplicationStatus status = new ApplicationStatus();
    Edt.run(() -> {
      password = new AbstractModelPasswordTextField();
      password.setLookup(true);
      password.setApplicationStatus(status);
      status.setStatus(ApplicationStatus.INSERT);
    });
    // INSERT alone makes the field editable, with no model and no lookup index field set.
    assertTrue(password.isEditable());
  }
}
