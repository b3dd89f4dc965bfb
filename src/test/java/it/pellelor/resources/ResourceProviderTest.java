/*
 * Every .java file under src/main/java is scanned for literal keys passed to res.getString or
 * resourceBundle.getString, and ResourceProvider.resourceBundle must hold each one.
 */
package it.pellelor.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;

public class ResourceProviderTest {

  @Test
  public void bundlesHoldEveryKeyTheCodeReads() throws Exception {
    // Only string-literal arguments match; keys built at run time are not seen.
    Pattern read = Pattern.compile("(?:res|resourceBundle)\\.getString\\(\"([^\"]+)\"\\)");
    List<Path> sources = Files.walk(Paths.get("src/main/java")).filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
    int keys = 0;
    for (Path p : sources)
      for (Matcher m = read.matcher(new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1)); m.find(); keys++)
        assertTrue(p + ": " + m.group(1), ResourceProvider.resourceBundle.containsKey(m.group(1)));
    // Fails if the scan found almost nothing, for example when run from a different working
    // directory.
    assertTrue(keys > 20);
    assertEquals("Inserimento", ResourceProvider.resourceBundle.getString("INSERIMENTO"));
  }
}
