package com.valranix.alliance.service.type;

import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.CompareMapIntegerValue;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A mapping from pairs of type names to result type names.
  * <code>TypeTable</code> maintains multiple mappings between three classes of type names:
  * <ol>
  *     <li>typeName1 -- The first type name in the pair.
  *     <li>typeName2 -- The second type name in the pair.
  *     <li>resultType -- The type name that the pair maps to.
  * </ol>
  * Result types are indexed by the first type name, by the second type name and by the
  * composite of both; a pair can additionally have one default result type.
  * <p>Use the CompositeName(String, String) method to build a single name key for the composite
  * and default maps.</p>
  */

public class TypeTable implements Serializable {
	/**
	 * Changing this value makes every previously serialized TypeTable unreadable.
	 */
	static final long serialVersionUID = 4723070626068921316L;

	/**
	 * Stream format version, read back by readObject, which upgrades a stored 0 to 1.
	 */
	int versionID = 1;

	final String DELIM = " ";

	/**
	 * Each pair adds its result to all four maps. Every set kept in the three set maps is
	 * non-empty, because removeType drops a key once its set empties.
	 */
	HashMap<String, Set<String>> type1Map;
	HashMap<String, Set<String>> type2Map;		  
	HashMap<String, Set<String>> compositeTypeMap;
	HashMap<String, String> defaultTypeMap;

  /**
   * When false, getRankedTypes uses the name as given instead of its class hierarchy. getTypeNames
   * ignores these flags and always walks the hierarchy.
   */
  boolean type1IsClass;
  boolean type2IsClass;

  /** Constructs a new TypeTable that resolves both type names as classes */
	public TypeTable() {
    this(true, true);      
  }

  /** Constructs a new TypeTable with the specified type name comparison semantics.
    * @param type1IsClass TypeTable.getRankedTypes will compare type1Names as classes if the flag is true
    * @param type2IsClass TypeTable.getRankedTypes will compare type2Names as classes if the flag is true
    */
  public TypeTable(boolean type1IsClass, boolean type2IsClass) {
		this.type1IsClass = type1IsClass;
     this.type2IsClass = type2IsClass;

		type1Map = new HashMap<String, Set<String>>();
    type2Map = new HashMap<String, Set<String>>();
		compositeTypeMap = new HashMap<String, Set<String>>();
		defaultTypeMap = new HashMap<String, String>();
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {

		in.defaultReadObject();

		// Deserialization runs no constructor or field initializer of this class, so a version 0
		// stream is upgraded here. Both flags are set to true, as the no-arg constructor does.
		switch (versionID) {
			case 0:
				versionID++;
        type1IsClass = true;
        type2IsClass = true;
        break;
			case 1:
			default:
				break;
		}
	}

	private void writeObject(ObjectOutputStream out)
			throws IOException {
		// versionID is written with the other fields so readObject can tell stream versions apart.
		out.defaultWriteObject();
	}

	/**
	 * A null name and an empty name build the same key. For example, (null, "int") and ("", "int")
	 * both give " int", and (null, null) gives " ".
	 */
	public String CompositeName(String name1, String name2) {
		if (name1 == null) {
			if (name2 == null) {
				return DELIM;
			} else {
				return DELIM + name2;
			}
		} else {
			if (name2 == null) {
				return name1 + DELIM;
			} else {
				return name1 + DELIM + name2;
			}
		}
	}

	/** Add a new type transform description to the table.
	  * @param typeName1 Atomic type name of the type being transformed
	  * @param typeName2 Atomic type name that indicates modifiers on the first type name,
	  *                 ie. integral type sizes (byte, short, int, long, etc...)
	  * @param resultType The atomic type that types corresponding to <code>typeName1</code> and
	  *                   <code>typeName2</code> will be transformed into.
	  * @param isDefault Indicates if the new type is what will be used by default when a transformation
	  *                  with the <code>typeName1</code> and <code>typeName2</code> combination needs to
	  *                  take place.
	  */
	public boolean addType(String typeName1, String typeName2,
	                       String resultType, boolean isDefault) {
		String compositeName = CompositeName(typeName1, typeName2);

		// The default is checked before the maps are touched.
		if (isDefault) {
			if (defaultTypeMap.containsKey(compositeName)) {
				MessageHandler.warning("WARNING: There is already a default mapping for '"
						+ typeName1 + "' and '" + typeName2 + "'.");
				// On a duplicate default nothing is added, not even the non-default mapping in the
				// three set maps.
				return false;
			} else {
				defaultTypeMap.put(compositeName, resultType);
			}
		}

		Set<String> results;

		// Map type1 to the set of valid results
		if (type1Map.containsKey(typeName1)) {
			results = type1Map.get(typeName1);
			results.add(resultType);
		} else {
			results = new HashSet<String>();
			results.add(resultType);
			type1Map.put(typeName1, results);
		}

    // Map type2 to the set of valid results
    if (type2Map.containsKey(typeName2)) {
      results = type2Map.get(typeName2);
      results.add(resultType);
    } else {
      results = new HashSet<String>();
      results.add(resultType);
      type2Map.put(typeName2, results);
    }

		// Map composite type to the set of valid results
		if (compositeTypeMap.containsKey(compositeName)) {
			results = compositeTypeMap.get(compositeName);
			results.add(resultType);
		} else {
			results = new HashSet<String>();
			results.add(resultType);
			compositeTypeMap.put(compositeName, results);
		}

		return true;
	}

	public boolean addDefaultType(String typeName1, String typeName2, String resultType) {
		return addType(typeName1, typeName2, resultType, true);
	}

	/** Remove a previously added type transform description from the table.
	  * @param typeName1 Atomic type name of the type being transformed
	  * @param typeName2 Atomic type name that indicates modifiers on the first type name,
	  *                 ie. integral type sizes (byte, short, int, long, etc...)
	  * @param resultType The atomic type that types corresponding to <code>typeName1</code> and
	  *                   <code>typeName2</code> will be transformed into.
	  * @param isDefault Indicates if the default mapping for the <code>typeName1</code> and
	  *                  <code>typeName2</code> combination is removed as well.
	  */
	public boolean removeType(String typeName1, String typeName2,
	                          String resultType, boolean isDefault) {
		String compositeName = CompositeName(typeName1, typeName2);

		// The default for the pair is removed whatever result it names; resultType is not compared
		// with it.
		if (isDefault) {
			if (defaultTypeMap.containsKey(compositeName)) {
				defaultTypeMap.remove(compositeName);
			}
		}

		Set<String> results;
		// Map type1 to the set of valid results
		if (type1Map.containsKey(typeName1)) {
			results = type1Map.get(typeName1);
			if (!isMappedByOtherPair(compositeName, resultType, CompositeName(typeName1, null), "")) {
				results.remove(resultType);
			}

			// There won't be a 0-length set just hanging out in the table
			if (results.isEmpty()) {
				type1Map.remove(typeName1);
			}
		}

		// Map type2 to the set of valid results
		if (type2Map.containsKey(typeName2)) {
			results = type2Map.get(typeName2);
			if (!isMappedByOtherPair(compositeName, resultType, "", CompositeName(null, typeName2))) {
				results.remove(resultType);
			}

			// There won't be a 0-length set just hanging out in the table
			if (results.isEmpty()) {
				type2Map.remove(typeName2);
			}
		}

		// Map composite type to the set of valid results
		if (compositeTypeMap.containsKey(compositeName)) {
			results = compositeTypeMap.get(compositeName);
			results.remove(resultType);

			// There won't be a 0-length set just hanging out in the table
			if (results.isEmpty()) {
				compositeTypeMap.remove(compositeName);
			}
		}


		// Always true, even when nothing matched.
		return true;
	}

	private boolean isMappedByOtherPair(String compositeName, String resultType, String prefix, String suffix) {
		for (Map.Entry<String, Set<String>> entry : compositeTypeMap.entrySet()) {
			if (!entry.getKey().equals(compositeName) && entry.getKey().startsWith(prefix)
					&& entry.getKey().endsWith(suffix) && entry.getValue().contains(resultType)) {
				return true;
			}
		}
		return false;
	}

	public boolean removeDefaultType(String typeName1, String typeName2, String resultType) {
		return removeType(typeName1, typeName2, resultType, true);
	}

	/** Gets the result type names mapped from the given type names and their class hierarchies.
	  * If both type names are empty, all result types in the table are returned.
	  * @return a Set of atomic type names refered to by the matching transform definitions in the
	  * TypeTable.
	  */
	public Set<String> getTypeNames(String typeName1, String typeName2) {
		// null is treated as "", and "" acts as a wildcard on that side.
		if (typeName1 == null) {
			typeName1 = "";
		}

		if (typeName2 == null) {
			typeName2 = "";
		}

		Set<String> results = new HashSet<String>();

		// With both sides empty, every result in the table is returned.
		if (typeName1.equals("") && typeName2.equals("")) {
			for (Set<String> strs : compositeTypeMap.values()) {
				results.addAll(strs);
			}
		} else if (typeName1.equals("")) {
      List<String> typeName2Classes = AllianceClassUtil.getClassNameHierarchy(typeName2);

      for (String className2 : typeName2Classes) {
        Set<String> resultingTypes = type2Map.get(className2);
        if (resultingTypes != null) {
          results.addAll(resultingTypes);
        }
      }
    } else if (typeName2.equals("")) {
      List typeName1Classes = AllianceClassUtil.getClassNameHierarchy(typeName1);

      for (Iterator itr = typeName1Classes.iterator(); itr.hasNext(); ) {
        String className1 = (String) itr.next();

        Set<String> resultingTypes = type1Map.get(className1);
        if (resultingTypes != null) {
          results.addAll(resultingTypes);
        }
      }
		} else {
      List typeName1Classes = AllianceClassUtil.getClassNameHierarchy(typeName1);
      List typeName2Classes = AllianceClassUtil.getClassNameHierarchy(typeName2);

      for (Iterator itr = typeName1Classes.iterator(); itr.hasNext(); ) {
        String className1 = (String) itr.next();

        for (Iterator iitr = typeName2Classes.iterator(); iitr.hasNext(); ) {
          String className2 = (String) iitr.next();

          String compositeName = CompositeName(className1, className2);

          if (compositeTypeMap.containsKey(compositeName)) {
            Set resultingTypes = compositeTypeMap.get(compositeName);

            for (Iterator ritr = resultingTypes.iterator(); ritr.hasNext(); ) {
              String resultingType = (String) ritr.next();
              results.add(resultingType);
            }
          }
        }
      }
    }
		return results;
	}

  /** Get the result types mapped from <code>typeName1</code> and <code>typeName2</code>
    * and their superclasses.  For two concrete type names the <code>RankedTypes</code> are
    * ranked by the sum of the hierarchy distances from the original typeNames and sorted.
    * A "*" type name matches any type.
    * @return A <code>List</code> of <code>RankedTypes</code>
    */
  public List<RankedType> getRankedTypes(String typeName1, String typeName2) {
		if (typeName1 == null) {
			typeName1 = "";
		}

		if (typeName2 == null) {
			typeName2 = "";
		}

    // Only the all-wildcard case returns this immutable empty list. Unlike getTypeNames, "" is a
    // wildcard here only when the other side is also empty or "*". Otherwise "" is looked up
    // through the composite key like any name.
    if ((typeName1.equals("*") || typeName1.equals("")) &&
        (typeName2.equals("*") || typeName2.equals("")))
     return Collections.emptyList();

    List<RankedType> results = new ArrayList<RankedType>();

		// Only typeName2 and its classes are looked up; the order follows the hierarchy, not rank.
		if (typeName1.equals("*")) {

      List<String> typeName2Classes;
      if (type2IsClass)
        typeName2Classes = AllianceClassUtil.getClassNameHierarchy(typeName2);
      else {
        typeName2Classes = Collections.singletonList(typeName2);
      }

      for (String className2 : typeName2Classes) {
        Set<String> resultingTypes = type2Map.get(className2);
        if (resultingTypes != null) {
          // typeCount is never incremented, so every entry here ranks 0. The list is not sorted
          // and can repeat a result found under several classes.
          int typeCount = 0;
          for (String resultingType : resultingTypes) {
            results.add(new RankedType(resultingType, new Integer(typeCount)));
          }
        }
      }

    } else if (typeName2.equals("*")) {

      List<String> typeName1Classes;
      if (type1IsClass)
        typeName1Classes = AllianceClassUtil.getClassNameHierarchy(typeName1);
      else
        typeName1Classes = Collections.singletonList(typeName1);

      for (String className1 : typeName1Classes) {

        Set<String> resultingTypes = type1Map.get(className1);
        if (resultingTypes != null) {
          int typeCount = 0;
          for (String resultingType : resultingTypes) {
            results.add(new RankedType(resultingType, new Integer(typeCount)));
          }
        }
      }

		} else {
      // Stays empty when the flag is false and is then replaced by the name itself below.
      List<String> typeName1Classes = Collections.emptyList();
      if (type1IsClass) {
        // Array names such as "[Ljava.lang.String;" are ranked by the hierarchy of their element
        // type, here "java.lang.String".
        if (typeName1.startsWith("[L") && typeName1.endsWith(";")) { // handle arrays

          String elmType = typeName1.substring(2, typeName1.length() - 1);
          // set() below needs getClassNameHierarchy to return a modifiable list.
          typeName1Classes = AllianceClassUtil.getClassNameHierarchy(elmType);
          for (int i = 0; i < typeName1Classes.size(); i++) {
            String s = typeName1Classes.get(i);
            // A nested array element only gains a "[", e.g. "[Lx;" becomes "[[Lx;". A plain class
            // "x" becomes "[Lx;".
            if (s.startsWith("[L")) {
              typeName1Classes.set(i, "[" + s);
            } else
              typeName1Classes.set(i, "[L" + s + ";");
          }
        } else {
          typeName1Classes = AllianceClassUtil.getClassNameHierarchy(typeName1);
        }
      }

      // An empty hierarchy, from an unresolved name or a false flag, falls back to the name itself
      // so the pair can still match.
      if (typeName1Classes.isEmpty())
        typeName1Classes = Collections.singletonList(typeName1);

      List<String> typeName2Classes = Collections.emptyList();
      if (type2IsClass) {
        if (typeName2.startsWith("[L") && typeName2.endsWith(";")) {

          String elmType = typeName2.substring(2, typeName2.length() - 1);
          typeName2Classes = AllianceClassUtil.getClassNameHierarchy(elmType);
          for (int i = 0; i < typeName2Classes.size(); i++) {
            String s = typeName2Classes.get(i);
            if (s.startsWith("[L")) {
              typeName2Classes.set(i, "[" + s);
            } else
              typeName2Classes.set(i, "[L" + s + ";");
          }
        } else
          typeName2Classes = AllianceClassUtil.getClassNameHierarchy(typeName2);
      }

      if (typeName2Classes.isEmpty())
        typeName2Classes = Collections.singletonList(typeName2);
     
      // Rank is the sum of both hierarchy positions. A match at typeName1's parent (1) and
      // typeName2 itself (0) ranks 1, and ties are possible.
      int type1Count = 0;
      for (Iterator itr = typeName1Classes.iterator(); itr.hasNext(); ) {
        String className1 = (String) itr.next();

        int type2Count = 0;
        for (Iterator iitr = typeName2Classes.iterator(); iitr.hasNext(); ) {
          String className2 = (String) iitr.next();

          String compositeName = CompositeName(className1, className2);

          if (compositeTypeMap.containsKey(compositeName)) {
            Set<String> resultingTypes = compositeTypeMap.get(compositeName);
            for (String resultingType : resultingTypes) {
              // The same result can be added several times with different ranks.
              results.add(new RankedType(resultingType, new Integer(type1Count + type2Count)));
            }
          }
          type2Count++;
        }
        type1Count++;
      }
      // Only this branch sorts; both wildcard branches return in lookup order.
      Collections.sort(results, new CompareMapIntegerValue());
   }

   return results;
	}

	/** Returns the default transform for the <code>typeName1</code> and <code>typeName2</code>
	  * combination.  The return type name is the mapping that is used by default in cases where
	  * one type needs to be transformed into another and the target type is unspecified.  This mapping
	  * can return <code>null</code> -- if no default mapping has been added for the indicated types.
	  * @return <code>String</code> containing the atomic type name that will be used by default
	  * when transforming a type named <code>typeName1</code> with the modifier
	  * <code>typeName2</code>.
	  */
	public String getDefaultTypeName(String typeName1, String typeName2) {
		// Returns null when no default was added for the pair.
		String compositeName = CompositeName(typeName1, typeName2);
		return defaultTypeMap.get(compositeName);
	}

	/**
	 * Debug output only; the order within each map follows HashMap iteration.
	 */
	public void dump() {
		MessageHandler.debug("Composite map:");

		Set<Map.Entry<String, Set<String>>> compositeEntries = compositeTypeMap.entrySet();
		Iterator<Map.Entry<String, Set<String>>> itr = compositeEntries.iterator();
		while (itr.hasNext()) {
			Map.Entry entry = itr.next();
			MessageHandler.debug("\tKey:" + entry.getKey() + " Value:" + entry.getValue());
		}

		MessageHandler.debug("\nDefault map:");

		Set<Map.Entry<String, String>> defaultEntries = defaultTypeMap.entrySet();
		Iterator<Map.Entry<String, String>> itrDef = defaultEntries.iterator();
		while (itrDef.hasNext()) {
			Map.Entry<String, String> entry = itrDef.next();
			MessageHandler.debug("\tKey:" + entry.getKey() + " Value:" + entry.getValue());
		}

		MessageHandler.debug("\nType1 map:");

		Set<Map.Entry<String, Set<String>>> type1Entries = type1Map.entrySet();
		Iterator<Map.Entry<String, Set<String>>> itrFrom = type1Entries.iterator();
		while (itrFrom.hasNext()) {
			Map.Entry<String, Set<String>> entry = itrFrom.next();
			MessageHandler.debug("\tKey:" + entry.getKey() + " Value:" + entry.getValue());
		}

		MessageHandler.debug("\nType2 map:");
		Set<Map.Entry<String, Set<String>>> type2Entries = type2Map.entrySet();
		Iterator<Map.Entry<String, Set<String>>> itrTo = type2Entries.iterator();
		while (itrTo.hasNext()) {
			Map.Entry<String, Set<String>> entry = itrTo.next();
			MessageHandler.debug("\tKey:" + entry.getKey() + " Value:" + entry.getValue());
		}

  }
}
