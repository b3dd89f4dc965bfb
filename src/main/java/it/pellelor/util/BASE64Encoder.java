package it.pellelor.util;

import java.util.Base64;

/**
 * Codifica Base64 in righe di 76 caratteri separate da CRLF.
 */
public class BASE64Encoder {

  private static final Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] {'\r', '\n'});

  public String encode(byte[] data) {
    return encoder.encodeToString(data);
  }

}
