/*
 * Exercises the in-memory directory context from MemoryInitialDirContextFactory through the
 * standard DirContext API. It covers binding with attributes, compound-name lookup into a
 * subcontext, rejection of a second bind of a name, attribute-matching searches, and a rename that
 * keeps the attributes.
 */
package com.valranix.alliance.component.naming.memory.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

import org.junit.Test;

public class MemoryDirContextTest
{
   @Test
   public void bindsLooksUpAndSearches() throws Exception
   {
      DirContext root = (DirContext) new MemoryInitialDirContextFactory().getInitialContext(null);
      root.bind("a", "A", new BasicAttributes("color", "red"));
      root.bind("b", "B", new BasicAttributes("color", "blue"));
      DirContext sub = root.createSubcontext("sub", null);
      sub.bind("c", "C", new BasicAttributes("color", "red"));

      assertEquals("A", root.lookup("a"));
      // "sub/c" resolves through the subcontext created under root.
      assertEquals("C", root.lookup("sub/c"));
      assertEquals("red", root.getAttributes("sub/c").get("color").get());
      try {
         // The two-argument bind of a name that is already bound must throw
         // NameAlreadyBoundException.
         root.bind("a", "again");
         fail("bound twice");
      } catch (NameAlreadyBoundException expected) {
      }

      // The search covers only root's own bindings. "b" is blue and "c" sits in sub, so "a" is the
      // only match.
      NamingEnumeration<?> found = root.search("", new BasicAttributes("color", "red"));
      SearchResult result = (SearchResult) found.next();
      assertEquals("a", result.getName());
      assertEquals("A", result.getObject());
      assertFalse(found.hasMore());
      // An empty array of attribute names to return still yields the match "c" in sub.
      found = root.search("sub", new BasicAttributes("color", "red"), new String[0]);
      assertEquals("c", ((SearchResult) found.next()).getName());

      BasicAttributes present = new BasicAttributes();
      // An attribute with no value matches any value of that attribute, so "a" and "b" match and
      // "sub", bound without attributes, does not: 2 results.
      present.put(new BasicAttribute("color"));
      NamingEnumeration<?> all = root.search("", present);
      int n = 0;
      while (all.hasMore()) { all.next(); n++; }
      assertEquals(2, n);

      root.rename("a", "z");
      assertEquals("A", root.lookup("z"));
      assertEquals("red", root.getAttributes("z").get("color").get());
   }

   @Test
   public void emptyFilterFindsObjectsBoundWithoutAttributes() throws Exception
   {
      DirContext root = (DirContext) new MemoryInitialDirContextFactory().getInitialContext(null);
      root.bind("a", "A", new BasicAttributes("color", "red"));
      root.bind("n", "N");
      // An empty filter matches every binding in root, including "n" bound without attributes: 2
      // results.
      NamingEnumeration<?> all = root.search("", new BasicAttributes());
      int n = 0;
      while (all.hasMore()) { all.next(); n++; }
      assertEquals(2, n);
   }
}
