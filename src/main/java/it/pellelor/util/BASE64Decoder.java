/*
 * Decodes text with the JDK MIME Base64 decoder, turning its malformed-input failure into a
 * checked IOException.
 */
package it.pellelor.util;

import java.io.IOException;
import java.util.Base64;

/**
 * Decodifica Base64, ignorando fine riga e spazi.
 */
public class BASE64Decoder {

  public byte[] decodeBuffer(String s) throws IOException {
    try {
      return Base64.getMimeDecoder().decode(s);
    }
    catch (IllegalArgumentException ex) {
      // Only the message carries over, so callers see an IOException, not the original exception
      // type.
      throw new IOException(ex.getMessage());
    }
  }

}
