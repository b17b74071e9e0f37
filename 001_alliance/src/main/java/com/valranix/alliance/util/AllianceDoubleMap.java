/*
 * Declares a Map that can also be searched from value back to key, adding lookup, removal and
 * views keyed by value alongside the ordinary Map operations.
 */
package com.valranix.alliance.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface AllianceDoubleMap<K, V> extends Map<K, V> {
	public K removeValue(V itemValue);

	public Set<Map.Entry<V, K>> entrySetByValue();

	public K getKeyForValue(V itemValue);

	public Set<V> keySetByValue();

	public Collection<V> valuesByValue();
        
	public boolean containsValue(Object itemValue);
}
