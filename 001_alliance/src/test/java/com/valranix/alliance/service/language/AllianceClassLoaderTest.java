/*
 * These tests write jars holding the class file of CountedInputStream and a text resource, then
 * check AllianceClassLoader. The first checks that the loader defines the class itself, registers
 * the class, its resource profile and the archive, and serves the resource. The second writes a
 * numbered newer copy of an archive, which makes the loader's registry stale. A loader built from
 * the old one is then up to date again and reads the newer copy.
 */
package com.valranix.alliance.service.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valranix.alliance.util.io.CountedInputStream;

public class AllianceClassLoaderTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * The parent of every loader here is the platform loader, which does not see the class path, so
    * this class can come only from the jar.
    */
   static final String CLASS_NAME = CountedInputStream.class.getName();
   static final String CLASS_RESOURCE = CLASS_NAME.replace('.', '/') + ".class";

   /** Writes a jar holding the test class and a text resource. */
   static void writeJar(File jar, String text) throws IOException
   {
      // The class bytes are read through the test's own loader and written under the same resource
      // path inside the jar.
      try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
           InputStream in = AllianceClassLoaderTest.class.getClassLoader().getResourceAsStream(CLASS_RESOURCE)) {
         out.putNextEntry(new JarEntry(CLASS_RESOURCE));
         in.transferTo(out);
         out.putNextEntry(new JarEntry("res/version.txt"));
         out.write(text.getBytes(StandardCharsets.UTF_8));
      }
   }

   static String read(ClassLoader loader, String name) throws IOException
   {
      try (InputStream in = loader.getResourceAsStream(name)) {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }

   @Test
   public void loadsAClassFromAJarInALibFolder() throws Exception
   {
      File group = tmp.newFolder("lib", "Group");
      File jar = new File(group, "a.jar");
      writeJar(jar, "v0");
      // The loader is given the folder holding the jar, not the jar itself.
      AllianceClassLoader loader = new AllianceClassLoader(Collections.singleton(group.getPath()),
            ClassLoader.getPlatformClassLoader(), "<server>", false);

      Class<?> c = Class.forName(CLASS_NAME, true, loader);
      // The class must be defined by this loader, not by its parent.
      assertSame(loader, c.getClassLoader());
      assertTrue(loader.isClassRegistered(CLASS_NAME));
      assertTrue(loader.getRegisteredResourceProfile(CLASS_RESOURCE).isLoaded());
      // The archive set holds the jar's own path.
      assertEquals(Collections.singleton(jar.getPath()), loader.getArchiveRegistrySet());
      assertEquals("v0", read(loader, "res/version.txt"));
   }

   @Test
   public void aNewArchiveVersionMakesTheRegistryStaleAndANewLoaderReadsIt() throws Exception
   {
      File group = tmp.newFolder("activities");
      File jar = new File(group, "a.jar");
      writeJar(jar, "v0");
      AllianceClassLoader loader = new AllianceClassLoader(Collections.singleton(group.getPath()),
            ClassLoader.getPlatformClassLoader(), "activities", true);
      assertTrue(loader.isResourceRegistryUpToDate());

      // The first newer version is named after the jar with ".1" appended.
      String next = loader.createLatestContainerFileName(jar.getPath());
      assertEquals(jar.getPath() + ".1", next);
      writeJar(new File(next), "v1");
      assertEquals(next, loader.getLatestContainerFileName(jar.getPath()));
      // Once a newer copy exists, the registry built from a.jar no longer counts as up to date.
      assertFalse(loader.isResourceRegistryUpToDate());

      // A loader built from the old one reads the ".1" copy, yet it still records the archive
      // under the original jar's path.
      AllianceClassLoader updated = new AllianceClassLoader(loader, false);
      assertTrue(updated.isResourceRegistryUpToDate());
      assertEquals("v1", read(updated, "res/version.txt"));
      assertEquals(Collections.singleton(jar.getPath()), updated.getArchiveRegistrySet());
   }
}
