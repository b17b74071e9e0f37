/*
 * Keeps two separate maps: loaded classes keyed by class name, and a table of named policy values.
 * The dump method writes both maps to the debug log. Nothing in this class reads the policies when
 * classes are added or looked up, so the two maps share no state.
 */
package com.valranix.alliance.service.type;

import com.valranix.alliance.util.MessageHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ClassCache {

   /**
    * Keyed by Class.getName(), so getClass must be given the binary name, e.g. "java.lang.String".
    * Adding a second class with the same name replaces the first.
    */
   protected HashMap<String, Class> cache;

   protected Map<String, Object> policies;

   /** ClassCache
     */
   public ClassCache(Map<String, ?> aMap) {

      cache = new HashMap<String, Class>();
      // The caller's map is copied, so later policy edits do not write through to it. A null map
      // starts an empty table.
      policies = aMap != null ? new HashMap<String, Object>(aMap) : new HashMap<String, Object>();
   }


   /** addPolicy
     */
   public Object addPolicy(String name, Object value) {
      return policies.put(name, value);
   }

   /** removePolicy
     */
   public Object removePolicy(String name) {
      return policies.remove(name);
   }

   /** getPolicy
     */
   public Object getPolicy(String name) {
      return policies.get(name);
   }

   /** clearPolicies
     */
   public void clearPolicies() {
      policies.clear();
   }


   /** addClass
     */
   public Object addClass(Class aClass) {
      // Returns the class stored before under this name, or null. A null argument throws
      // NullPointerException from getName.
      return cache.put(aClass.getName(), aClass);
   }

   /** removeClass
     */
   public Object removeClass(Class aClass) {
      return cache.remove(aClass.getName());
   }


   /** getClass
     */
   public Class getClass(String name) {
      // Returns null for a name that was never added; it does not try to load the class.
      return cache.get(name);
   }

   /** clearCache
     */
   public void clearCache() {
      cache.clear();
   }


   /** dump
     */
   public void dump() {
   
      Set entries;
      Iterator itr;
   
      MessageHandler.debug("Cache policies:");
   
      if (policies != null) {
   
         entries = policies.entrySet();
         itr = entries.iterator();
   
         while(itr.hasNext()) {
   
            Map.Entry entry = (Map.Entry)itr.next();
            MessageHandler.debug("\tKey:" + entry.getKey() + " Value:" + entry.getValue());
         }
      }
   
      MessageHandler.debug("\nCache contents:");
   
      entries = cache.entrySet();
      itr = entries.iterator();
   
      while(itr.hasNext()) {
   
         Map.Entry entry = (Map.Entry)itr.next();
         MessageHandler.debug("\tKey:" + entry.getKey() + " Value:" + entry.getValue());
      }
   }
}
