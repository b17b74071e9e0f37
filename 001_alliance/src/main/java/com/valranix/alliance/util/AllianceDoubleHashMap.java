/*
 * Keeps a one-to-one map: the inherited HashMap holds key to value while valueToKeyMap holds value
 * to key. Every mutating path is routed through put or remove so the two sides mirror each other.
 * A put whose value already belongs to another key moves that value and drops the old key. Value
 * lookups and containsValue read the reverse map directly, and the forward views are read-only so
 * they cannot change one side alone.
 */
package com.valranix.alliance.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

public class AllianceDoubleHashMap<K, V> extends HashMap<K, V> implements AllianceDoubleMap<K, V> {
	static final long serialVersionUID = -3890578518432756200L;
	
	/**
	 * Reverse index; each value appears once, mapped to the key that currently holds it.
	 */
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
	 * Throws IllegalArgumentException if two keys in m share a value, since the reverse map can
	 * hold each value only once.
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
    
	/**
	 * The copy gets its own reverse map, so a change to one copy leaves the other's lookups alone.
	 */
	@SuppressWarnings("unchecked")
	public Object clone() {
		AllianceDoubleHashMap<K, V> copy = (AllianceDoubleHashMap<K, V>) super.clone();
		copy.valueToKeyMap = new HashMap<V, K>(this.valueToKeyMap);
		return copy;
	}

	public void clear() {
		super.clear();
		this.valueToKeyMap.clear();
	}

	/**
	 * Answered from the reverse map's keys, so it is a hash lookup rather than a scan of every
	 * entry.
	 */
	public boolean containsValue(Object value) {
		return this.valueToKeyMap.containsKey(value);
	}

	/**
	 * This and the other by-value views return the reverse map's own live views, not read-only
	 * wrappers.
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

	public V put(K key, V value) {
		// valueToKeyMap is still null while HashMap's constructor runs, because field initialisers
		// run only after super returns, so it is created here if needed.
		if(this.valueToKeyMap==null){
			this.valueToKeyMap = new HashMap<V, K>();
		}
		// Example: after put(a,1), put(b,1) finds 1 owned by a, so a is dropped and only b→1
		// remains; a later put(b,2) gets 1 back from super.put and drops 1 from the reverse map.
		Object rval1 = this.valueToKeyMap.put(value, key);
		if(rval1 != null) {
			// HashMap's own remove is used so the reverse entry just written for this value is not
			// removed again.
			super.remove(rval1);
		}
		V rval2 = super.put(key, value);
		if(rval2 != null){
			this.valueToKeyMap.remove(rval2);
		}
		return rval2;
	}

	/**
	 * HashMap's own versions of these bypass put and remove, so they would leave the reverse map
	 * behind; these go through put and remove.
	 */
	public void putAll(Map<? extends K, ? extends V> m) {
		for (Map.Entry<? extends K, ? extends V> entry : m.entrySet())
			put(entry.getKey(), entry.getValue());
	}

	public V putIfAbsent(K key, V value) {
		// A key mapped to null counts as absent here, so it is overwritten.
		V oldValue = get(key);
		return (oldValue == null) ? put(key, value) : oldValue;
	}

	public V replace(K key, V value) {
		return containsKey(key) ? put(key, value) : null;
	}

	public boolean replace(K key, V oldValue, V newValue) {
		if (!containsKey(key) || !Objects.equals(get(key), oldValue))
			return false;
		put(key, newValue);
		return true;
	}

	public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
		V oldValue = get(key);
		V newValue = (oldValue == null) ? value : remappingFunction.apply(oldValue, value);
		// A null result removes the key through the override, so its reverse entry goes too.
		if (newValue == null)
			remove(key);
		else
			put(key, newValue);
		return newValue;
	}

	/**
	 * The views are read-only: a removal or setValue through them would bypass the reverse map.
	 */
	public Set<K> keySet() {
		return Collections.unmodifiableSet(super.keySet());
	}

	public Collection<V> values() {
		return Collections.unmodifiableCollection(super.values());
	}

	public Set<Map.Entry<K, V>> entrySet() {
		return Collections.unmodifiableSet(super.entrySet());
	}

	public V remove(Object key) {
		// Checked first so a missing key returns null without touching the reverse map.
		if (this.containsKey(key)) {
			V value = super.remove(key);
			this.valueToKeyMap.remove(value);
			return value;
		}
		return null;
	}

	public K removeValue(Object value) {
		// Mirrors remove from the other side: the reverse entry goes first, then the forward one
		// through HashMap's own remove.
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
