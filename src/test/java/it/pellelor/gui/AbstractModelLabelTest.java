/*
 * Binds three components to one Person model: a caption label, a dynamic label showing NAME and an
 * image loaded from PHOTO as an address. The caption also gets the application status and has to
 * be bold in INSERT and plain in SEARCH. The dynamic label has to show the name written to the
 * model. The image has to load an icon from a classpath resource, and has to drop its icon when
 * PHOTO holds text that is not an address.
 */
package it.pellelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;
import it.pellelor.models.Attribute;

import javax.swing.Icon;

public class AbstractModelLabelTest {

  public static class Person extends AbstractModel {
    public static int NAME;
    public static int PHOTO;
    public static final Attribute[] attributes = buildAttributes(Person.class, new Attribute[] {
        new Attribute("name", String.class, true), new Attribute("photo", String.class, false)});
  }

  AbstractModelLabel caption;
  AbstractModelDynamicLabel value;
  AbstractModelImage image;

  @org.junit.Test
  public void captionValueAndImageFollowStatusAndModel() throws Exception {
    Person person = new Person();
    ApplicationStatus status = new ApplicationStatus();
    // The resource is read from the test classpath; the later startsWith("file:") check needs it
    // to sit as a file on disk and not inside a jar.
    String url = getClass().getResource("/it/pellelor/gui/resources/images/red.png").toString();
    Edt.run(() -> {
      caption = new AbstractModelLabel();
      caption.setAbstractModelIndexField(Person.NAME);
      caption.setAbstractModel(person);
      caption.setApplicationStatus(status);
      // The dynamic label and the image get no status and follow only the model.
      value = new AbstractModelDynamicLabel();
      value.setAbstractModel(person);
      value.setAbstractModelIndexField(Person.NAME);
      image = new AbstractModelImage();
      image.setAbstractModel(person);
      image.setAbstractModelIndexField(Person.PHOTO);
      status.setStatus(ApplicationStatus.INSERT);
    });
    assertTrue(caption.getFont().isBold());
    Edt.run(() -> status.setStatus(ApplicationStatus.SEARCH));
    assertFalse(caption.getFont().isBold());
    Edt.run(() -> {
      person.setString(Person.NAME, "Anna");
      person.setString(Person.PHOTO, url);
    });
    assertEquals("Anna", value.getText());
    Icon icon = image.getIcon();
    assertTrue(url.startsWith("file:") && icon.getIconWidth() > 0);
    // Text that cannot be read as an address must leave the image with no icon.
    Edt.run(() -> person.setString(Person.PHOTO, "non un indirizzo"));
    assertEquals(null, image.getIcon());
  }
}
