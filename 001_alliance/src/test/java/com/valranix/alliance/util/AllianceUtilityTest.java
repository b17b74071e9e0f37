/*
 * Tests two utilities. The first is AllianceUtility's reading of serverJVM lines from a
 * configuration file named by the static configFileName. The second is AllianceDoubleHashMap, a
 * map that keeps a value-to-key side up to date. The configuration test changes static state, so
 * it restores the file name and removes its own keys from serverConfigurationJVMArgs afterwards.
 */
package com.valranix.alliance.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AllianceUtilityTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /** "serverJVM -Dname= value" keeps its value token; "-Dname=" alone gets an empty value. */
   @Test
   public void configurationValueAfterAnArgumentEndingInEqualsIsKept() throws Exception
   {
      File config = folder.newFile("config.ini");
      // "-Dtest.a=" followed by a separate token "b" must become the key with value "b";
      // "-Dtest.c=" at the end of its line has no next token and gets "".
      Files.write(config.toPath(), Arrays.asList("serverJVM -Dtest.a= b", "serverJVM -Dtest.c="));
      String before = AllianceUtility.configFileName;
      // The name is given as a file URI string, and the old name is kept so that later tests see
      // the usual configuration.
      AllianceUtility.configFileName = config.toURI().toString();
      try
      {
         assertTrue(AllianceUtility.setArgumentsFromConfigurationFile());
         assertEquals("b", AllianceUtility.serverConfigurationJVMArgs.get("-Dtest.a="));
         assertEquals("", AllianceUtility.serverConfigurationJVMArgs.get("-Dtest.c="));
      }
      finally
      {
         AllianceUtility.configFileName = before;
         // serverConfigurationJVMArgs is static and outlives this test, so only the two keys added
         // here are taken out.
         AllianceUtility.serverConfigurationJVMArgs.keySet().removeAll(Arrays.asList("-Dtest.a=", "-Dtest.c="));
      }
   }

   /** Every way of changing the two-way map keeps its value-to-key side; its views are read-only. */
   @Test
   public void doubleHashMapKeepsItsReverseMap()
   {
      AllianceDoubleHashMap<String, String> map = new AllianceDoubleHashMap<String, String>();
      map.putAll(Collections.singletonMap("a", "1"));
      assertEquals("a", map.getKeyForValue("1"));
      // Replacing "1" by "2" must also drop "1" from the value-to-key side.
      map.replace("a", "2");
      assertFalse(map.containsValue("1"));
      // "b" has no value yet, so merge stores "3" without calling the function, and the reverse
      // side must learn it.
      map.merge("b", "3", (x, y) -> y);
      assertEquals("b", map.getKeyForValue("3"));
      try
      {
         // Changing the map through keySet would bypass the reverse side, so the view throws
         // UnsupportedOperationException and "a" stays mapped to "2".
         map.keySet().remove("a");
         fail("removed through a view");
      }
      catch (UnsupportedOperationException expected)
      {
      }
      assertEquals("a", map.getKeyForValue("2"));
      // a clone has its own value-to-key side
      @SuppressWarnings("unchecked")
      AllianceDoubleHashMap<String, String> copy = (AllianceDoubleHashMap<String, String>) map.clone();
      // Removing "2" from the original must leave the clone's reverse side untouched.
      map.removeValue("2");
      assertEquals("a", copy.getKeyForValue("2"));
   }
}
