/*
 * Keeps process-wide key/value properties in three static ReferenceMaps, which differ in whether
 * the key or the value is held weakly. Every public static method delegates to a private overload
 * that takes a whichMap selector: STRONG, WEAK_KEY, WEAK_VALUE or ALL. Each PropertiesView stores
 * one selector and forwards every Map call to those same overloads, so the views and the static
 * API share one set of state. put and putAll write a key into one map and delete it from the other
 * two. Reads with ALL combine the three maps in strong, weak-key, weak-value order.
 */
package com.valranix.alliance.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.ReferenceMap;

/**
 * This static class provides access to the 3 types of supported properties:
 * <ol>
 * <li>Strong: These are permanent properties that live for the duration of the VM.
 * <li>Weak Values: These properties live so long as the associated objects exist,
 * but are removed when the object is deleted. This is because the value objects
 * are weakly referenced.
 * <li>Weak Keys: These properties only live so long as the key (typically an
 * object) exists since the keys are weakly referenced. The key/value pair is
 * removed when the key is deleted.
 * </ol>
 * The default accessors ( get, remove, etc) access all three types of properties;
 * put and putAll store strong properties.
 * Properties are first accessed in the order of strong, weak keys, weak
 * values. The less lenient type of properties are aggregated over more lenient
 * property types.
 * The lenient types properties can be overridden by more permanent type
 * properties with the same key.
 * <p>
 * Note: It is possible to embed a tree of objects within these properties structure
 * that has a root key that is weakly referenced meaning that the entire tree of properties
 * can be deleted by removing the associated entry that is weakly referenced from
 * the root set of properties.
 *
 */
public class AllianceProperties
{
	/**
	 * Selector values for whichMap. ALL is accepted by the read, remove and clear methods and by
	 * view construction. put and putAll have no ALL case and throw IllegalArgumentException for
	 * it.
	 */
	public static final int STRONG = 0;
	public static final int WEAK_KEY = 1;
	public static final int WEAK_VALUE = 2;
	public static final int ALL = 3;

	/**
	 * Keys and values are both held by hard references, so an entry stays until it is removed or
	 * cleared.
	 */
	private static final Map strongProps = new ReferenceMap(ReferenceMap.HARD, ReferenceMap.HARD);
	/**
	 * Values are weakly referenced, so once a value is garbage collected ReferenceMap drops the
	 * entry. Size and contents can therefore shrink without any call to this class.
	 */
	private static final Map weakValueProps = new ReferenceMap(ReferenceMap.HARD, ReferenceMap.WEAK);
	/**
	 * Keys are weakly referenced, so an entry disappears after its key object is collected, even
	 * while the value is still reachable elsewhere.
	 */
	private static final Map weakKeyProps = new ReferenceMap(ReferenceMap.WEAK, ReferenceMap.HARD);


	/**
	 * Cached views stay null until the matching getter first creates them; after that the same
	 * instance is returned.
	 */
	private static PropertiesView allPropsView = null;
	private static PropertiesView strongView = null;
	private static PropertiesView weakKeyView = null;
	private static PropertiesView weakValueView = null;

	/**
	 * Counts every map; a key written through put or putAll sits in only one map and so is counted
	 * once.
	 */
	public static int size( )
	{
		return size(ALL);
	}
	private static int size( int whichMap )
	{
		int rtVal = 0;
		switch (whichMap)
		{
			case STRONG:
				rtVal = strongProps.size();
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.size();
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.size();
				break;
			case ALL:
				// A plain sum, for example 2 strong, 1 weak-key and 0 weak-value entries give 3.
				// Weak entries can vanish between this call and the next.
				rtVal = strongProps.size() + weakKeyProps.size() + weakValueProps.size();
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}

	public static boolean isEmpty( )
	{
		return isEmpty(ALL);
	}
	private static boolean isEmpty( int whichMap )
	{
		boolean rtVal = true;
		switch (whichMap)
		{
			case STRONG:
				rtVal = strongProps.isEmpty();
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.isEmpty();
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.isEmpty();
				break;
			case ALL:
				// ALL reports empty only when every one of the three maps is empty.
				rtVal = strongProps.isEmpty() && weakKeyProps.isEmpty() && weakValueProps.isEmpty();
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}
	public static boolean containsKey( Object key )
	{
		return containsKey(key,ALL);
	}
	private static boolean containsKey( Object key, int whichMap )
	{
		boolean rtVal = false;
		switch (whichMap)
		{
			case STRONG:
				rtVal = strongProps.containsKey( key );
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.containsKey( key );
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.containsKey( key );
				break;
			case ALL:
				// Short-circuits in precedence order and is true if any map holds the key, even
				// when the stored value is null.
				rtVal = strongProps.containsKey( key ) || weakKeyProps.containsKey( key ) || weakValueProps.containsKey( key );
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}
	public static boolean containsValue( Object value )
	{
		return containsValue(value,ALL);
	}
	private static boolean containsValue( Object value, int whichMap )
	{
		boolean rtVal = false;
		switch (whichMap)
		{
			case STRONG:
				rtVal = strongProps.containsValue( value );
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.containsValue( value );
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.containsValue( value );
				break;
			case ALL:
				// A value held in any of the three maps counts as contained.
				rtVal = strongProps.containsValue( value ) || weakKeyProps.containsValue( value ) || weakValueProps.containsValue( value );
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}
	public static Object get( Object key )
	{
		return get(key,ALL);
	}
	private static Object get( Object key, int whichMap )
	{

		Object rtVal = null;
		switch (whichMap)
		{
			case STRONG:
				rtVal = strongProps.get( key );
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.get( key );
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.get( key );
				break;
			case ALL:  // Strong values override weak keys, which override weak values.
				// A null value stored in a stronger map looks the same as absence, so lookup falls
				// through to the next map.
				rtVal = strongProps.get( key );
				if( rtVal != null )
					break;
				rtVal = weakKeyProps.get( key );
				if( rtVal != null )
					break;
				rtVal = weakValueProps.get( key );
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}
	/**
	 * Public put always writes a strong property. Weak properties are written through
	 * getWeakKeysMap() or getWeakValuesMap().
	 */
	public static Object put( Object key, Object value )
	{
		return put(key,value,STRONG);
	}
	private static Object put( Object key, Object value, int whichMap )
	{
		Object rtVal = null;
		switch (whichMap)
		{
			case STRONG:
				// The key is removed from the other maps first so that it lives in only the target
				// map. The returned previous value comes only from the target map: if k was a
				// weak-key property v1, put(k, v2) returns null.
				weakKeyProps.remove( key );
				weakValueProps.remove( key );
				rtVal = strongProps.put( key,  value );
				break;
			case WEAK_KEY:
				strongProps.remove( key );
				weakValueProps.remove( key );
				rtVal = weakKeyProps.put( key,  value );
				break;
			case WEAK_VALUE:
				strongProps.remove( key );
				weakKeyProps.remove( key );
				rtVal = weakValueProps.put( key,  value );
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}

		return rtVal;
	}
	/**
	 * Removes the key from all three maps.
	 */
	public static Object remove( Object key )
	{
		return remove( key, ALL );
	}
	/**
	 * Public, so callers can remove a key from a single map while leaving any entry in the other
	 * maps.
	 */
	public static Object remove( Object key, int whichMap )
	{
		Object rtVal = null;
		switch( whichMap )
		{
			case STRONG:
				rtVal = strongProps.remove( key );
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.remove( key );
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.remove( key );
				break;
			case ALL:
				// All three removals always run. The result prefers strong, then weak-key, then
				// weak-value, matching get: if k was only in the weak-value map as v, the first
				// two give null and v is returned.
				rtVal = strongProps.remove( key );
				Object weakKeyVal = weakKeyProps.remove( key );
				Object weakValueVal = weakValueProps.remove( key );
				if(rtVal == null )
					rtVal = ( weakKeyVal != null ) ? weakKeyVal : weakValueVal;
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}
	/**
	 * The entries of t become strong properties.
	 */
	public static void putAll( Map t )
	{
		putAll(t, STRONG);
	}
	/**
	 * Like put, this removes the keys from the other maps, so each key lives in exactly one map.
	 */
	private static void putAll( Map t, int whichMap )
	{
		switch (whichMap)
		{
			case STRONG:
				// Inserting into the target and removing from the other two touch different maps,
				// so the order of these steps does not change the result.
				strongProps.putAll( t );
				weakKeyProps.keySet().removeAll( t.keySet() );
				weakValueProps.keySet().removeAll( t.keySet() );
				break;
			case WEAK_KEY:
				weakKeyProps.putAll( t );
				strongProps.keySet().removeAll( t.keySet() );
				weakValueProps.keySet().removeAll( t.keySet() );
				break;
			case WEAK_VALUE:
				weakValueProps.putAll( t );
				strongProps.keySet().removeAll( t.keySet() );
				weakKeyProps.keySet().removeAll( t.keySet() );
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
	}
	public static void clear( )
	{
		// Empties all three maps; views already handed out stay usable and see the empty state.
		clear(ALL);
	}
	private static void clear( int whichMap )
	{
		switch( whichMap )
		{
			case STRONG:
				strongProps.clear();
				break;
			case WEAK_KEY:
				weakKeyProps.clear();
				break;
			case WEAK_VALUE:
				weakValueProps.clear();
				break;
			case ALL:
				strongProps.clear();
				weakKeyProps.clear();
				weakValueProps.clear();
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
	}
	public static Set keySet( )
	{
		return keySet(ALL);
	}
	/**
	 * For a single map, the result is that map's live key set, so removing from it removes
	 * properties. For ALL, it is a new HashSet snapshot: changes to it do not write back, and
	 * later changes to the maps do not show in it.
	 */
	private static Set keySet( int whichMap )
	{
		Set rtVal = null;
		switch( whichMap )
		{
			case STRONG:
				rtVal = strongProps.keySet();
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.keySet();
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.keySet();
				break;
			case ALL:
				rtVal = new HashSet( strongProps.keySet() );
				rtVal.addAll( weakKeyProps.keySet() );
				rtVal.addAll( weakValueProps.keySet() );
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}
	public static Collection values()
	{
		return values(ALL);
	}
	/**
	 * For ALL, an ArrayList copy in strong, weak-key, weak-value order that keeps duplicate
	 * values. A single map returns its live values collection.
	 */
	private static Collection values(int whichMap)
	{
		Collection rtVal = null;
		switch( whichMap )
		{
			case STRONG:
				rtVal = strongProps.values();
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.values();
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.values();
				break;
			case ALL:
				rtVal = new ArrayList( strongProps.values() );
				rtVal.addAll( weakKeyProps.values() );
				rtVal.addAll( weakValueProps.values() );
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}
	public static Set entrySet( )
	{
		return entrySet(ALL);
	}
	/**
	 * For ALL, a HashSet snapshot of the entries of all three maps; single maps return their live
	 * entry sets.
	 */
	private static Set entrySet( int whichMap )
	{
		Set rtVal = null;
		switch( whichMap )
		{
			case STRONG:
				rtVal = strongProps.entrySet();
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.entrySet();
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.entrySet();
				break;
			case ALL:
				rtVal = new HashSet( strongProps.entrySet() );
				rtVal.addAll( weakKeyProps.entrySet() );
				rtVal.addAll( weakValueProps.entrySet() );
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}
	/**
	 * Compares only the one map picked by the selector with o; it backs PropertiesView.equals.
	 */
	private static boolean equals( Object o, int whichMap )
	{
		boolean rtVal = false;
		switch (whichMap)
		{
			case STRONG:
				rtVal = strongProps.equals( o );
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.equals( o );
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.equals( o );
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}
	private static int hashCode( int whichMap )
	{
		int rtVal = 0;
		switch (whichMap)
		{
			case STRONG:
				rtVal = strongProps.hashCode();
				break;
			case WEAK_KEY:
				rtVal = weakKeyProps.hashCode();
				break;
			case WEAK_VALUE:
				rtVal = weakValueProps.hashCode();
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}

	/**
	 * Dispatches to the cached view getters, so the same view instance comes back for the same
	 * selector.
	 */
	public static Map getPropertyMap( int whichMap )
	{
		Map rtVal = null;
		switch( whichMap )
		{
			case STRONG:
				rtVal = getStrongMap();
				break;
			case WEAK_KEY:
				rtVal = getWeakKeysMap();
				break;
			case WEAK_VALUE:
				rtVal = getWeakValuesMap();
				break;
			case ALL:
				rtVal = getAllPropertiesMap();
				break;
			default:
				throw new IllegalArgumentException("illegal 'whichMap' argument");
		}
		return rtVal;
	}
	/**
	 * Created on first call and cached in allPropsView for every later call.
	 */
	public static Map getAllPropertiesMap( )
	{
		if( allPropsView == null )
		{
			allPropsView = new PropertiesView(ALL);
		}

		return allPropsView;
	}
	public static Map getStrongMap( )
	{
		if( strongView == null )
		{
			strongView = new PropertiesView(STRONG);
		}
		return strongView;
	}
	public static Map getWeakKeysMap( )
	{
		if( weakKeyView == null )
		{
			weakKeyView = new PropertiesView(WEAK_KEY);
		}
		return weakKeyView;
	}
	public static Map getWeakValuesMap( )
	{
		if( weakValueView == null )
		{
			weakValueView = new PropertiesView(WEAK_VALUE);

		}
		return weakValueView;
	}

	/**
	 * Map view onto one of the property maps, or onto all of them combined.
	 */
   private static class PropertiesView implements Map
   {

	   /**
	    * Always replaced by the constructor, which either stores a valid selector or throws, so
	    * the STRONG default never survives.
	    */
	   int whichMap = STRONG;

	   /**
	    * Validating here means an invalid selector fails at construction rather than on the first
	    * Map call.
	    */
	   public PropertiesView( int whichView)
	   {
			switch (whichView)
			{
				case STRONG:
				case WEAK_KEY:
				case WEAK_VALUE:
				case ALL:
					whichMap = whichView;
					break;
				default:
					throw new IllegalArgumentException("illegal 'whichMap' argument");
			}
	   }
		/**
		 * Each Map method forwards to the static overload with this view's selector, so all views
		 * and the static API read and write the same three maps.
		 */
		public int size( )
		{
			return AllianceProperties.size(whichMap);
		}
		public boolean isEmpty( )
		{
			return AllianceProperties.isEmpty(whichMap);
		}
		public boolean containsKey( Object key )
		{
			return AllianceProperties.containsKey(key,whichMap);
		}
		public boolean containsValue( Object value )
		{
			return AllianceProperties.containsValue(value,whichMap);
		}
		public Object get( Object key )
		{
			return AllianceProperties.get(key,whichMap);
		}
		public Object put( Object key, Object value )
		{
			return AllianceProperties.put(key,value,whichMap);
		}
		public Object remove( Object key )
		{
			return AllianceProperties.remove(key,whichMap);
		}
		public void putAll( Map t )
		{
			AllianceProperties.putAll(t, whichMap);
		}
		public void clear( )
		{
			AllianceProperties.clear( whichMap );
		}
		public Set keySet( )
		{
			return AllianceProperties.keySet( whichMap );
		}
		public Collection values()
		{
			return AllianceProperties.values( whichMap );
		}
		public Set entrySet( )
		{
			return AllianceProperties.entrySet( whichMap );
		}
		public boolean equals( Object o )
		{
			return AllianceProperties.equals(o, whichMap);
		}
		public int hashCode( )
		{
			return AllianceProperties.hashCode(whichMap);
		}


   }
}
