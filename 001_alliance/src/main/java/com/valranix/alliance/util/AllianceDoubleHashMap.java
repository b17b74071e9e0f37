package com.valranix.alliance.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * HashMap that mirrors every entry in a value-to-key map, so each value belongs to at most one
 * key.
 */
public class AllianceDoubleHashMap<K, V> extends HashMap<K, V> implements AllianceDoubleMap<K, V> {
	static final long serialVersionUID = -3890578518432756200L;
	
	protected Map<V, K> valueToKeyMap = new HashMap<V, K>();

	public AllianceDoubleHashMap() {
		super();
	}

	public AllianceDoubleHashMap(int initialCapacity) {
		super(initialCapacity);
		this.valueToKeyMap = new HashMap<V, K>(initialCapacity);
	}

	public AllianceDoubleHashMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
		this.valueToKeyMap = new HashMap<V, K>(initialCapacity, loadFactor);
	}

	/**
	 * Entries are copied by super(m) first. A value that occurs twice in m raises
	 * IllegalArgumentException.
	 */
	public AllianceDoubleHashMap(Map<? extends K, ? extends V> m) {
		super(m);
		for(Iterator<? extends Map.Entry<? extends K, ? extends V>> iter = m.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<? extends K, ? extends V> cEntry = iter.next();
			K key = cEntry.getKey();
			V value = cEntry.getValue();
			if(this.valueToKeyMap.containsKey(value)){
				throw new IllegalArgumentException("A Duplicate value was detected.");
			}
			this.valueToKeyMap.put(value, key);
		}
	}
    
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    	in.defaultReadObject();
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
    	out.defaultWriteObject();
    }
    
	public void clear() {
		super.clear();
		this.valueToKeyMap.clear();
	}

	/**
	 * Looks up the reverse map's keys instead of scanning the entries.
	 */
	public boolean containsValue(Object value) {
		return this.valueToKeyMap.containsKey(value);
	}

	/**
	 * These views are backed by the reverse map only. Changes made through them do not reach the
	 * forward entries.
	 */
	public Set<Map.Entry<V, K>> entrySetByValue() {
		return this.valueToKeyMap.entrySet();
	}

	public K getKeyForValue(V value) {
		return this.valueToKeyMap.get(value);
	}

	public Set<V> keySetByValue() {
		return this.valueToKeyMap.keySet();
	}

	/**
	 * Superclass construction runs before field initializers, so a put reached from it would find
	 * the reverse map null.
	 */
	public V put(K key, V value) {
		if(this.valueToKeyMap==null){
			this.valueToKeyMap = new HashMap<V, K>();
		}
		// Example: with {a=1, b=2}, put(a, 2) evicts b, the old holder of 2, maps a to 2, and
		// drops 1 from the reverse map. Result {a=2}, return 1.
		Object rval1 = this.valueToKeyMap.put(value, key);
		if(rval1 != null) {
			super.remove(rval1);
		}
		V rval2 = super.put(key, value);
		if(rval2 != null){
			this.valueToKeyMap.remove(rval2);
		}
		return rval2;
	}

	/**
	 * A key that is absent returns null and leaves the reverse map untouched.
	 */
	public V remove(Object key) {
		if (this.containsKey(key)) {
			V value = super.remove(key);
			this.valueToKeyMap.remove(value);
			return value;
		}
		return null;
	}

	public K removeValue(Object value) {
		if (this.valueToKeyMap.containsKey(value)) {
			K key = this.valueToKeyMap.remove(value);
			super.remove(key);
			return key;
		}
		return null;
	}

	public Collection valuesByValue() {
		return this.valueToKeyMap.values();
	}
}
