/*
 * An HTML editor kit whose view factory turns IMG elements with a "data:" SRC into DataImageView
 * and leaves every other element to the standard HTML factory. The view decodes the base64 text
 * after the first comma into an image with ImageIO, caches it per SRC string, and sizes itself
 * from the WIDTH and HEIGHT attributes, falling back to the image's own size. Painting scales the
 * image to that size. A SRC that fails to decode paints nothing and takes zero size unless WIDTH
 * or HEIGHT is given.
 */
package it.pellelor.gui.editors;

import it.pellelor.util.BASE64Decoder;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTMLEditorKit che disegna anche le immagini incluse nel testo
 * (<code>&lt;img src="data:image/png;base64,..."&gt;</code>), alla larghezza e altezza
 * indicate dagli attributi WIDTH e HEIGHT.
 */
public class CustomHTMLEditorKit extends HTMLEditorKit
{
  /**
   * One factory instance is shared by every kit; it holds no fields.
   */
  static final ViewFactory customFactory = new CustomHTMLFactory();

  public ViewFactory getViewFactory()
  {
    return customFactory;
  }

  static class CustomHTMLFactory extends HTMLFactory
  {
    public View create(Element elem)
    {
      AttributeSet as = elem.getAttributes();
      Object src = as.getAttribute(HTML.Attribute.SRC);
      // Only the "data:" prefix is checked; IMG elements with other sources go to the standard
      // factory.
      if (HTML.Tag.IMG.equals(as.getAttribute(StyleConstants.NameAttribute)) && src != null && src.toString().startsWith("data:"))
        return new DataImageView(elem);
      return super.create(elem);
    }
  }

  /**
   * Vista di un'immagine codificata base64 nell'attributo SRC.
   */
  static class DataImageView extends View
  {
    /**
     * src records which SRC string the image was decoded from, so decoding runs again only when
     * the attribute changes.
     */
    String src;
    Image image;

    DataImageView(Element elem)
    {
      super(elem);
    }

    Image getImage()
    {
      String s = getElement().getAttributes().getAttribute(HTML.Attribute.SRC).toString();
      if (!s.equals(src))
      {
        src = s;
        // Cleared first, so a failed decode does not keep the previous image.
        image = null;
        try
        {
          // il decoder ignora i fine riga inseriti dall'encoder
          byte[] bytes = new BASE64Decoder().decodeBuffer(s.substring(s.indexOf(',') + 1));
          // ImageIO.read returns null for bytes in no readable format, and any exception also
          // leaves image null; in both cases the null result is cached for this SRC.
          image = ImageIO.read(new ByteArrayInputStream(bytes));
        }
        catch (Exception ex)
        {
        }
      }
      return image;
    }

    int getSize(HTML.Attribute attribute, int imageSize)
    {
      Object value = getElement().getAttributes().getAttribute(attribute);
      try
      {
        // The attribute text is trimmed and must parse as a whole integer; for example "120" gives
        // 120, while "50%" fails and falls back to the image's own size.
        return value != null ? Integer.parseInt(value.toString().trim()) : imageSize;
      }
      catch (NumberFormatException ex)
      {
        return imageSize;
      }
    }

    int getWidth()
    {
      Image img = getImage();
      return getSize(HTML.Attribute.WIDTH, img != null ? img.getWidth(null) : 0);
    }

    int getHeight()
    {
      Image img = getImage();
      return getSize(HTML.Attribute.HEIGHT, img != null ? img.getHeight(null) : 0);
    }

    public float getPreferredSpan(int axis)
    {
      // Any axis other than X is treated as Y.
      return axis == View.X_AXIS ? getWidth() : getHeight();
    }

    public void paint(Graphics g, Shape a)
    {
      Rectangle r = a.getBounds();
      Image img = getImage();
      if (img != null)
        g.drawImage(img, r.x, r.y, getWidth(), getHeight(), null);
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f)
    {
      super.changedUpdate(e, a, f);
      // WIDTH e HEIGHT possono essere cambiati
      preferenceChanged(null, true, true);
    }

    /**
     * The image covers one model position: the end offset maps to the right edge and any other
     * position to the left edge, as a zero-width shape.
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b)
    {
      Rectangle r = a.getBounds();
      if (pos == getEndOffset())
        r.x += r.width;
      r.width = 0;
      return r;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
    {
      Rectangle r = a.getBounds();
      // Points left of the right edge map before the image and others after it; for example in a
      // view at x=10 that is 40 wide, x=49 maps to the start and x=50 to the end.
      if (x < r.x + r.width)
      {
        bias[0] = Position.Bias.Forward;
        return getStartOffset();
      }
      bias[0] = Position.Bias.Backward;
      return getEndOffset();
    }
  }
}
