/*
 * Tests AllianceIOUtil's unpacking. tarGz builds a gzipped tar archive in memory, and
 * unpackTarFile reads it into a fresh temporary folder while a recording Listener collects what it
 * reports. The tests check the files written, the order of the reports, the refusal of an entry
 * that climbs out of the target folder, and the cancel that follows when the listener answers no.
 * A gzipped jar written to a file must come back from unpackCompressedJARFile byte for byte.
 */
package com.valranix.alliance.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AllianceIOUtilTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /** A gzipped tar archive holding each name with its text. */
   static byte[] tarGz(String... namesAndTexts) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Closing the tar stream in this try finishes the archive and closes the GZIPOutputStream,
      // which writes the gzip trailer; reading the bytes before that would give a truncated
      // archive.
      try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(bytes))) {
         // The arguments are name/text pairs: ("a", "x", "b", "y") makes two entries, and an odd
         // count throws on namesAndTexts[i + 1].
         for (int i = 0; i < namesAndTexts.length; i += 2) {
            byte[] data = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
            TarArchiveEntry entry = new TarArchiveEntry(namesAndTexts[i]);
            // The size goes into the tar header, so it must be set before putArchiveEntry; it is
            // the UTF-8 byte length, not the character count.
            entry.setSize(data.length);
            tar.putArchiveEntry(entry);
            tar.write(data);
            tar.closeArchiveEntry();
         }
      }
      return bytes.toByteArray();
   }

   /**
    * Records every unpacked file in call order; setting go to false makes aboutToUnpack refuse the
    * next entry.
    */
   static class Listener implements AllianceIOUtil.UnpackProgressListener
   {
      final List<File> unpacked = new ArrayList<File>();
      boolean go = true;
      public boolean aboutToUnpack(String fileName) { return go; }
      public void unpacked(File file) { unpacked.add(file); }
   }

   @Test
   public void unpacksTarFileAndReportsEachEntry() throws IOException
   {
      File dest = tmp.newFolder("dest");
      Listener listener = new Listener();
      // The archive has no directory entry for etc, so the assertions also show that missing
      // parent folders are created.
      AllianceIOUtil.unpackTarFile(new ByteArrayInputStream(tarGz("etc/a.txt", "alpha", "b.txt", "beta")), true, dest, listener);
      assertEquals("alpha", new String(Files.readAllBytes(new File(dest, "etc/a.txt").toPath()), StandardCharsets.UTF_8));
      assertEquals("beta", new String(Files.readAllBytes(new File(dest, "b.txt").toPath()), StandardCharsets.UTF_8));
      assertEquals(2, listener.unpacked.size());
      // The first report is etc/a.txt, the archive's first entry, so reports follow archive order.
      assertEquals(new File(dest, "etc/a.txt"), listener.unpacked.get(0));
   }

   @Test
   public void refusesEntryOutsideTargetAndCancelledUnpack() throws IOException
   {
      File dest = tmp.newFolder("dest");
      try {
         // "../evil.txt" resolves to dest's parent, the temporary root, so unpacking must throw
         // rather than write there.
         AllianceIOUtil.unpackTarFile(new ByteArrayInputStream(tarGz("../evil.txt", "x")), true, dest);
         fail("entry outside the target directory was accepted");
      } catch (IOException expected) {
      }
      assertFalse(new File(tmp.getRoot(), "evil.txt").exists());

      Listener listener = new Listener();
      // With go false the first aboutToUnpack answer is no, which must end the unpack with an
      // IOException naming the cancel before c.txt is written.
      listener.go = false;
      try {
         AllianceIOUtil.unpackTarFile(new ByteArrayInputStream(tarGz("c.txt", "c")), true, dest, listener);
         fail("cancelled unpack went on");
      } catch (IOException expected) {
         assertTrue(expected.getMessage().contains("canceled"));
      }
      assertFalse(new File(dest, "c.txt").exists());
   }

   @Test
   public void unpacksGzippedJarAsItWasStored() throws IOException
   {
      ByteArrayOutputStream jar = new ByteArrayOutputStream();
      // Closing the JarOutputStream writes the central directory, so jar holds a complete archive
      // before it is gzipped.
      try (JarOutputStream j = new JarOutputStream(jar)) {
         j.putNextEntry(new ZipEntry("a.txt"));
         j.write("alpha".getBytes(StandardCharsets.UTF_8));
      }
      File gz = tmp.newFile("lib.jar.gz");
      try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
         out.write(jar.toByteArray());
      }
      File unpacked = AllianceIOUtil.unpackCompressedJARFile(gz.getPath());
      // The result must equal the gzipped jar's bytes exactly: it is only decompressed, not
      // unpacked or rewritten.
      assertArrayEquals(jar.toByteArray(), Files.readAllBytes(unpacked.toPath()));
   }
}
