/*
 * Version reads a jar's version text and its Class-Path dependencies from the manifest. Each case
 * builds its jars in a temporary folder that the rule deletes after the test.
 */
package it.pellelor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  // un jar con il manifest dato (null: senza manifest)
  URL jar(String name, String attributes) throws Exception {
    File f = tmp.newFile(name);
    try (OutputStream out = new FileOutputStream(f)) {
      JarOutputStream jar = attributes == null ? new JarOutputStream(out) : new JarOutputStream(out,
          new Manifest(new java.io.ByteArrayInputStream(("Manifest-Version: 1.0\n" + attributes).getBytes())));
      jar.putNextEntry(new ZipEntry("a.txt"));
      jar.close();
    }
    return f.toURI().toURL();
  }

  @Test
  public void versionAndDependenciesFromJarManifests() throws Exception {
    URL lib = jar("lib.jar", null);
    // Class-Path names lib.jar, present beside app.jar, and assente.jar, which is absent; only the
    // present one comes back, resolved against app.jar's folder.
    URL app = jar("app.jar", "JarVersion: 1.2\nJarVersionDate: 05/03/2020\nClass-Path: lib.jar assente.jar\n");
    // The version text joins JarVersion and JarVersionDate.
    assertEquals("version 1.2 05/03/2020", Version.getVersionFromJar(app));
    assertArrayEquals(new URL[] { lib }, Version.getDependenciesFromJar(app));
    // A manifest without JarVersion gives plain "unversioned", while a missing manifest or missing
    // file adds the reason.
    assertEquals("unversioned", Version.getVersionFromJar(jar("vuoto.jar", "Class-Path: lib.jar\n")));
    assertEquals("unversioned - manifest file does not exsist", Version.getVersionFromJar(lib));
    assertEquals("unversioned - jar file does not exsist", Version.getVersionFromJar(new File(tmp.getRoot(), "assente.jar").toURI().toURL()));
  }
}
