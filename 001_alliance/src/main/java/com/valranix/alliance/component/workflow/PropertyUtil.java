/*
 * Evaluates, assigns and removes the property expressions that workflows use, and supplies the
 * value helpers these operations rely on. getProperty scans a string for quoted text, list
 * literals, $name references, ${...} blocks, $(...) arithmetic and $lang:(...) scripts. It
 * resolves each reference through getPropertyValue, which picks a root object from the leading
 * scope prefix (SYSTEM, WORKFLOW, NODE, INSTANCE, CONTEXT, INTERPRETER, SERVLET, or by default
 * node properties and static class members) and walks the rest of the path with getBeanProperty.
 * parsePropertyElements splits a dotted path into identifier, (args) and [index] elements, which
 * the bean and class-property methods consume in order. setProperty and removeProperty repeat the
 * same scope dispatch for writes and deletes, and the other static helpers coerce, copy, sort and
 * render arrays and collections, parse numbers loosely, compare values across types and fill {n}
 * templates.
 */
package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.accessor.PropertyAccessorImpl;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.object.MalformedOIDException;
import com.valranix.alliance.service.object.OIDImpl;
import com.valranix.alliance.service.object.TransientObjectWrapper;
import com.valranix.alliance.service.object.event.ObjectNotStorableException;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.ArrayIterator;
import com.valranix.alliance.util.ExpressionEvaluator;
import com.valranix.alliance.util.io.BufferedReader;
import com.valranix.alliance.util.io.ByteArrayInputStream;
import com.valranix.alliance.util.io.DataInputStream;
import com.valranix.alliance.util.io.DataOutputStream;
import com.valranix.alliance.util.io.DelayedOutputStream;
import com.valranix.alliance.util.io.InputStreamReader;
import com.valranix.alliance.util.io.PrintWriter;
import com.valranix.alliance.util.io.StringReader;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

/**
 * All members are static, so no instance state exists; the only shared mutable object is the nf
 * number format declared further down.
 */
public class PropertyUtil {
	
	/**
	 * Digit sets used to decode escapes in getProperty: digits4 limits the first digit of a
	 * three-digit octal escape so the result stays at or below octal 377, digits8 checks the
	 * remaining octal digits, and digits16 accepts hex digits in either case.
	 */
	static final String digits4 = "0123";
	static final String digits8 = "01234567";
	static final String digits10 = "0123456789";
	static final String digits16 = "0123456789abcdefABCDEF";
	
	/**
	 * Comma-separated fully qualified names of the boxed numeric types.
	 */
	static final String numbers = "java.lang.Integer,java.lang.Long,java.lang.Short,java.lang.Float,java.lang.Double,java.lang.Byte";
	
    /**
     * Writes the content of propValue to a File or URL target through AllianceIOUtil.putBytes.
     * putBytes receives an explicit byte count, so every branch first works out the length of the
     * source.
     */
    public static void writeBytes(Object target, Object propValue)
    throws IOException {
        // Only File and URL targets are accepted; any other type fails this cast with a
        // ClassCastException before anything is read.
        URL url = target instanceof File ? ((File)target).toURI().toURL() : (URL)target;
        if (propValue instanceof File) {
    		File f = (File)propValue;
    		long len = f.length();
    		// The length is passed to putBytes as an int, so a source file longer than
    		// Integer.MAX_VALUE bytes is rejected before it is opened.
    		if (len > Integer.MAX_VALUE)
    			throw new IllegalStateException("Length of file \""+f+"\" exceeds maximum: "+Integer.MAX_VALUE);
        	FileInputStream in = null;
        	try {
        		in = new FileInputStream(f);
        		AllianceIOUtil.putBytes(url, in, (int)len);
        	} finally {
        		// Close errors are swallowed. If the FileInputStream constructor threw, in is
        		// still null and the NullPointerException from close is swallowed too, so the
        		// original exception is the one that propagates.
        		try {
        			in.close();
        		} catch (Exception ex) {}
        	}
        } else if (propValue instanceof URL) {
        	URL fromURL = (URL)propValue;
        	URLConnection conn = fromURL.openConnection();
        	// URLConnection.getContentLength reports -1 when the server gives no length; that
        	// value is passed on to putBytes as it stands.
        	int len = conn.getContentLength();
        	InputStream in = conn.getInputStream();
        	try {
        		AllianceIOUtil.putBytes(url, in, len);
        	} finally {
        		try {
        			in.close();
        		} catch (Exception ex) {}
        	}
        } else if (propValue instanceof InputStream) {
        	File f = null;
        	InputStream in = null;
        	try {
        		// A stream has no known length, so it is first spooled into a temporary file and
        		// the file's size becomes the byte count. The inner finally deletes that file
        		// whether or not the copy succeeds.
        		f = AllianceIOUtil.createFile((InputStream)propValue, "x", "tmp");
        		long len = f.length();
        		if (len > Integer.MAX_VALUE)
        			throw new IllegalStateException("Length of file \""+f+"\" exceeds maximum: "+Integer.MAX_VALUE);
        		try {
            		in = new FileInputStream(f);
            		AllianceIOUtil.putBytes(url, in, (int)len);
        		} finally {
        			try {
        				in.close();
        			} catch (Exception ex) {}
        			if (f != null)
        				f.delete();
        		}
        	} finally {
        		try {
        			in.close();
        		} catch (Exception ex) {}
        	}
        } else if (propValue instanceof Reader) {
        	File f = null;
        	InputStream in = null;
        	try {
        		// Characters from a Reader are spooled to a temporary file in the same way, so the
        		// bytes written are those that createFile produced from the text.
        		f = AllianceIOUtil.createFile((Reader)propValue, "x", "tmp");
        		long len = f.length();
        		if (len > Integer.MAX_VALUE)
        			throw new IllegalStateException("Length of file \""+f+"\" exceeds maximum: "+Integer.MAX_VALUE);
        		try {
            		in = new FileInputStream(f);
            		AllianceIOUtil.putBytes(url, in, (int)len);
        		} finally {
        			try {
        				in.close();
        			} catch (Exception ex) {}
        			if (f != null)
        				f.delete();
        		}
        	} finally {
        		try {
        			in.close();
        		} catch (Exception ex) {}
        	}
        } else {
        	// Remaining values are converted in memory. A byte[] is written as it is, a char[] or
        	// any other object (through String.valueOf) is encoded with the platform default
        	// charset, and null writes zero bytes.
        	byte[] bytes;
        	if (propValue instanceof byte[])
        		bytes = (byte[])propValue;
        	else if (propValue instanceof char[])
        		bytes = new String((char[])propValue).getBytes();
        	else if (propValue == null)
        		bytes = new byte[0];
        	else
        		bytes = String.valueOf(propValue).getBytes();
        	AllianceIOUtil.putBytes(url, bytes);
        }
    }
    
    /**
     * Removes duplicates while keeping the first occurrence of each element in order. A Collection
     * is changed in place and returned as the same object, while an array yields a new array.
     */
    public static Object uniqueArray(Object target) {
    	if (target instanceof Collection) {
    		uniqueCollection((Collection)target);
    		return target;
    	}
    	// A LinkedHashSet keeps insertion order, so the first copy of each value decides its
    	// position in the result.
    	Set set = new LinkedHashSet();
    	int length = Array.getLength(target);
    	if (set.size() != length)
    		for (int index = 0; index < length; index++) {
    			Object elem = Array.get(target, index);
    			set.add(elem);
    		}
    	// Passing the source's component type keeps primitive arrays primitive: int[] {3, 1, 3, 2}
    	// becomes a new int[] {3, 1, 2}, built by collectionToArray and unboxed through
    	// setArrayElement.
    	return collectionToArray(set, target.getClass().getComponentType());
    }
    
    /**
     * Removes later duplicates from a collection in place; a Set has none and is left untouched.
     */
    public static void uniqueCollection(Collection target) {
    	if (!(target instanceof Set)) {
        	Set set = new LinkedHashSet(target);
        	Iterator itr = target.iterator();
        	while (itr.hasNext()) {
        		Object obj = itr.next();
        		// The set starts with one copy of each distinct element. The first time an element
        		// is met, its copy is taken out of the set, so every later equal element finds
        		// nothing to remove and is deleted through the iterator. For [a, b, a] the third
        		// element goes, leaving [a, b].
        		if (!set.remove(obj))
        			itr.remove();
        	}
    	}
    }
    
    /**
     * Reverses an array in place by swapping mirrored slots through java.lang.reflect.Array, so
     * primitive and object arrays take the same path; a Collection is handed to reverseCollection
     * instead.
     */
    public static void reverseArray(Object target) {
    	if (target instanceof Collection) {
    		reverseCollection((Collection)target);
    		return;
    	}
    	int length = Array.getLength(target);
    	// For an odd length the middle slot stays put: with length 5, half is 2, so only the pairs
    	// 0/4 and 1/3 are swapped.
    	int half = length / 2;
    	for (int i = 0; i < half; i++) {
    		int mirror = length-i-1;
    		Object first = Array.get(target, i);
    		Object second = Array.get(target, mirror);
    		Array.set(target, mirror, first);
    		Array.set(target, i, second);
    	}
    }
    
    /**
     * A Set cannot be reversed in place, so its elements are copied out, reversed and added back;
     * the new order only shows if the set keeps insertion order, as LinkedHashSet does. A
     * collection that is neither Set nor List is left unchanged.
     */
    public static void reverseCollection(Collection target) {
    	if (target instanceof Set) {
        	List list = new ArrayList(target);
        	Collections.reverse(list);
        	Set set = (Set)target;
        	set.clear();
        	set.addAll(list);
    	} else if (target instanceof List) {
    		Collections.reverse((List)target);
    	}
    }
    
    /**
     * Sorts an array or collection in place by natural order; a Collection is passed to
     * sortCollection.
     */
    public static void sortArray(Object target) {
    	if (target instanceof Collection) {
    		sortCollection((Collection)target);
    		return;
    	}
    	// Each primitive array type needs its own Arrays.sort overload. Anything that is not one
    	// of them is cast to Object[] and sorted by natural order, so its elements must be
    	// mutually Comparable.
    	if (target instanceof int[])
    		Arrays.sort((int[])target);
    	else if (target instanceof long[])
    		Arrays.sort((long[])target);
    	else if (target instanceof float[])
    		Arrays.sort((float[])target);
    	else if (target instanceof double[])
    		Arrays.sort((double[])target);
    	else if (target instanceof boolean[]) {
    		// Arrays.sort has no boolean overload, so the true values are counted instead and the
    		// array is refilled with false before true. For example, [true, false, true] gives c =
    		// 2 and becomes [false, true, true].
    		boolean[] bools = (boolean[])target;
    		int c = 0;
    		for (boolean b : bools)
        		if (b)
        			c++;
    		Arrays.fill(bools, 0, bools.length-c, false);
    		Arrays.fill(bools, bools.length-c, bools.length, true);
    	} else if (target instanceof byte[])
    		Arrays.sort((byte[])target);
    	else if (target instanceof char[])
    		Arrays.sort((char[])target);
    	else if (target instanceof short[])
    		Arrays.sort((short[])target);
    	else
    		Arrays.sort((Object[])target);
    }
    
    /**
     * Natural-order sort, so the elements must be mutually Comparable. As in reverseCollection, a
     * Set is rebuilt from a sorted copy and keeps that order only if it preserves insertion order;
     * other non-List collections are untouched.
     */
    public static void sortCollection(Collection target) {
    	if (target instanceof Set) {
        	List list = new ArrayList(target);
        	Collections.sort(list);
        	Set set = (Set)target;
        	set.clear();
        	set.addAll(list);
    	} else if (target instanceof List) {
    		Collections.sort((List)target);
    	}
    }
    
    /**
     * Assigns the same value to every slot through setArrayElement, so the value is coerced to the
     * array's component type before each store.
     */
    public static void fillArray(Object target, Object value) {
    	int alen = Array.getLength(target);
    	for (int i = 0; i < alen; i++) {
    		setArrayElement(target, i, value);
    	}
    }
    
    /**
     * Replaces the contents with as many copies of value as there were elements. A three-element
     * List becomes [v, v, v], but for a Set the repeated adds collapse into a single element.
     */
    public static void fillCollection(Collection target, Object value) {
    	Collection c = target;
    	int length = c.size();
    	c.clear();
    	while (length-- > 0) {
    		c.add(value);
    	}
    }
    
    /**
     * Copies a source into an existing array without changing the array's length. The source may
     * be a Collection, another array or a single value, which counts as a one-element source.
     */
    public static void copyToArray(Object target, Object source) {
		int alen = Array.getLength(target);
		if (alen > 0) {
			int clen;
	    	Iterator itr;
	    	// clen is the source's element count; it marks where default filling starts once the
	    	// copy is done.
	    	if (source instanceof Collection) {
		    	clen = ((Collection)source).size();
	    		itr = ((Collection)source).iterator();
	    	} else if (source.getClass().isArray()) {
		    	clen = Array.getLength(source);
	    		itr = new ArrayIterator(source);
	    	} else {
	    		clen = 1;
	    		itr = Collections.singleton(source).iterator();
	    	}
			// Copying stops at whichever runs out first, so source elements beyond the array's
			// length are ignored.
			for (int i = 0; i < alen && itr.hasNext(); i++) {
				Object value = itr.next();
    			setArrayElement(target, i, value);
			}
			// Slots from clen onward are reset to the type default. An array of length 5 given a
			// two-element source ends as [a, b, null, null, null], or with zeros for an int[];
			// when the source is at least as long as the array, nothing is filled.
			fillArrayWithDefaultForType(target, clen);
    	}
    }
    
    /**
     * Clears the target and then adds the source's elements. An array or Collection source is
     * added element by element, and any other value, including a Map, is added as one element.
     */
    public static void copyToCollection(Collection target, Object source) {
    	if (source.getClass().isArray()) {
    		target.clear();
			int length = Array.getLength(source);
			for (int i = 0; i < length; i++) {
				Object value = Array.get(source, i);
				target.add(value);
			}
    	} else if (source instanceof Collection) {
    		target.clear();
    		target.addAll((Collection)source);
    	} else {
    		target.clear();
    		target.add(source);
    	}
    }
    
    /**
     * Stores a value into an array slot after coercing it to the component type, so loosely typed
     * expression results can go into typed arrays.
     */
    public static void setArrayElement(Object array, int index, Object value) {
    	Class componentType = array.getClass().getComponentType();
    	// Character slots accept several forms: a Boolean becomes '1' or '0', a Number becomes a
    	// digit or a character code, and a one-character String becomes that character. Other
    	// values are passed to Array.set unchanged.
    	if (char.class.isAssignableFrom(componentType) || Character.class.isAssignableFrom(componentType)) {
    		if (value == null)
    			value = componentType.isPrimitive() ? Integer.valueOf(0) : null;
    		else if (value instanceof Boolean)
    			value = ((Boolean)value) ? '1' : '0';
    		else if (value instanceof Number) {
    			// Numbers from 0 to 9 become their digit characters and any other number is read
    			// as a character code, so 7 stores '7' while 65 stores 'A'.
    			int num = ((Number)value).intValue();
    			if (num >= 0 && num <= 9)
    				value = Character.forDigit(num, 10);
    			else
    				value = (char)num;
    		} else if (value instanceof String && ((String)value).length() == 1)
    			value = ((String)value).charAt(0);
    	} else if (boolean.class.isAssignableFrom(componentType) || Boolean.class.isAssignableFrom(componentType)) {
    		// A boolean slot takes the truthiness of the value as defined by not(); only a
    		// Boolean[] slot can keep a null.
    		value = value == null && !componentType.isPrimitive() ? null : !not(value);
    	} else if (componentType.isPrimitive() || Number.class.isAssignableFrom(componentType)) {
    		// Numeric slots first reduce the value to some Number: a Boolean becomes 1 or 0, a
    		// String or Character goes through parseNumber, and any other object becomes 1. A
    		// string that parseNumber rejects raises NumberFormatException to the caller.
    		if (value == null) {
    			value = componentType.isPrimitive() ? Integer.valueOf(0) : null;
    		} else if (value instanceof Number) {
    			;
    		} else if (value instanceof Boolean) {
    			value = ((Boolean)value) ? 1 : 0;
    		} else if (value instanceof String) {
    			value = parseNumber((String)value);
    		} else if (value instanceof Character) {
    			value = parseNumber(String.valueOf((Character)value));
    		} else {
    			value = 1;
    		}
    		// The Number is rebuilt for the exact component type from its string form; if
    		// AllianceClassUtil.valueOf has no conversion, the value is stored as it stands and
    		// Array.set decides whether it fits.
    		if (value != null)
				try {
					value = AllianceClassUtil.valueOf(componentType, String.valueOf(value));
				} catch (NoSuchMethodException ex) {
				}
    	} else if (value != null && !value.getClass().isAssignableFrom(componentType)) {
    		if (value != null)
    			try {
    				// A conversion from the value's string form is attempted whenever the
    				// component type is not the value's own class or a subclass of it, which also
    				// covers an Object[] slot that receives a String. A failed lookup leaves the
    				// value unchanged.
    				value = AllianceClassUtil.valueOf(componentType, String.valueOf(value));
    			} catch (NoSuchMethodException ex) {
    			}
    	}
    	// Array.set unboxes wrapper values for primitive arrays and throws
    	// IllegalArgumentException when the final value cannot be stored in the slot.
    	Array.set(array, index, value);
    }
    
    /**
     * Resets the slots from start to the end of the array to the component type's default; a start
     * at or past the length changes nothing.
     */
    public static void fillArrayWithDefaultForType(Object target, int start) {
    	int alen = Array.getLength(target);
		if (start < alen) {
			Class componentType = target.getClass().getComponentType();
    		Object fillObj = null;
    	    if (componentType.isPrimitive()) {
    	    	if (componentType.equals(Boolean.TYPE))
    	    		fillObj = false;
    	    	else if (componentType.equals(Character.TYPE))
    	    		fillObj = (char)0;
    	    	else
    	    		try {
    	    			fillObj = AllianceClassUtil.valueOf(componentType, "0");
    	    		} catch (NoSuchMethodException ex) {
    	    			throw new IllegalStateException(ex);
    	    		}
    	    }
    	    // fillObj stays null for object arrays, so their trailing slots are cleared to null,
    	    // while primitive arrays receive false, character 0 or a zero of their type.
    	    for (int i = start; i < alen; i++)
    	    	Array.set(target, i, fillObj);
		}
    }
    
    /**
     * Converts an array, or a Collection through collectionToArray, into an array described by
     * arrayObj, converting each element with setArrayElement.
     */
    public static Object arrayToArray(Object target, Object arrayObj) {
    	if (target instanceof Collection) {
    		return collectionToArray((Collection)target, arrayObj);
    	}
		int clen = Array.getLength(target);
    	// Without a type description the source array itself is returned, not a copy.
    	if (arrayObj == null) {
    		return target;
    	}
    	Object array;
    	int alen = clen;
    	// arrayObj may be a component Class, an existing array to reuse, or any other object whose
    	// class becomes the component type. A supplied array shorter than the source is replaced
    	// by a new array of its component type with the source's length.
    	if (arrayObj instanceof Class) {
    		Class componentType = (Class)arrayObj;
			array = Array.newInstance(componentType, clen);
    	} else if (arrayObj.getClass().isArray()) {
			Class componentType = arrayObj.getClass().getComponentType();
			alen = Array.getLength(arrayObj);
    		if (alen < clen)
   				array = Array.newInstance(componentType, clen);
    		else
    			array = arrayObj;
    	} else {
			Class componentType = arrayObj.getClass();
			array = Array.newInstance(componentType, clen);
    	}
    	// When a longer supplied array is reused, copyToArray resets the slots past the source
    	// length to defaults, so none of the array's earlier contents remain there.
    	copyToArray(array, target);
    	return array;
    }
    
    /**
     * Collection form of arrayToArray, with the same arrayObj rules; without arrayObj it returns
     * the plain Object[] from toArray.
     */
    public static Object collectionToArray(Collection target, Object arrayObj) {
    	if (arrayObj == null) {
    		return target.toArray();
    	}
		int clen = target.size();
    	Object array;
    	int alen = clen;
    	if (arrayObj instanceof Class) {
    		Class componentType = (Class)arrayObj;
			array = Array.newInstance(componentType, clen);
    	} else if (arrayObj.getClass().isArray()) {
			Class componentType = arrayObj.getClass().getComponentType();
			alen = Array.getLength(arrayObj);
    		if (alen < clen)
   				array = Array.newInstance(componentType, clen);
    		else
    			array = arrayObj;
    	} else {
			Class componentType = arrayObj.getClass();
			array = Array.newInstance(componentType, clen);
    	}
    	copyToArray(array, target);
    	return array;
    }
    
    /**
     * Renders a value as expression-style text. Strings are shown in double quotes, characters in
     * single quotes, arrays, iterables and iterators as [a, b], maps as [k=v, ...], null as
     * "null", and everything else by toString.
     */
    public static String toExpressionString(Object obj) {
		if (obj == null) {
			return String.valueOf(obj);
		} else if (obj instanceof String) {
			// Inner double quotes get a backslash, so the text say "hi" renders as "say \"hi\"".
			return "\""+(((String)obj).replaceAll("\"", "\\\\\""))+"\"";
		} else if (obj instanceof Character) {
			char c = ((Character)obj).charValue();
			return "'"+(c == '\'' ? "\\'" : c)+"'";
		} else if (obj.getClass().isArray()) {
			// Arrays are rendered through a List view, which requires an array of objects for the
			// cast.
			return toExpressionString(Arrays.asList((Object[])obj));
		} else if (obj instanceof Iterable || obj instanceof Iterator) {
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			// An Iterator argument is consumed by the rendering. A list holding the string a and
			// the number 1 renders as ["a", 1], because each element is rendered recursively.
			Iterator itr = obj instanceof Iterable ? ((Iterable)obj).iterator() : (Iterator)obj;
			while (itr.hasNext()) {
				sb.append(toExpressionString(itr.next()));
				if (itr.hasNext())
					sb.append(", ");
			}
			sb.append("]");
			return sb.toString();
		} else if (obj instanceof Map) {
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			Iterator<Map.Entry> itr = ((Map)obj).entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = itr.next();
				sb.append(toExpressionString(entry.getKey()));
				sb.append("=");
				sb.append(toExpressionString(entry.getValue()));
				if (itr.hasNext())
					sb.append(", ");
			}
			sb.append("]");
			return sb.toString();
		} else {
			return obj.toString();
		}
    }
    
    /**
     * Copies an array of any component type into a new ArrayList, boxing primitive elements.
     */
    public static List arrayToList(Object array) {
		int length = Array.getLength(array);
		List list = new ArrayList();
		for (int index = 0; index < length; index++) {
			Object elem = Array.get(array, index);
			list.add(elem);
		}
		return list;
    }
    	
	/**
	 * Walks propElements from left to right, replacing target with each step's result. Each
	 * element is first matched against pseudo-properties for the target's runtime type, such as
	 * arrays, maps, collections, numbers, byte and char arrays, streams, URLs, files, throwables
	 * and strings. An element none of them claims falls through to the generic bean lookup at the
	 * end of the loop, and a following (args) or index element is consumed with its name by
	 * advancing i. Failures surface as IllegalStateException, which the scope resolvers catch to
	 * fall back to stored properties.
	 */
	public static Object getBeanProperty(WorkflowInterpreter workflowInterpreter, Object target, List<String> propElements) throws IllegalArgumentException, IllegalStateException, RemoteException {
		// A wrapper passed in is replaced by the object it wraps, and every property read below
		// unwraps its own result too, so later steps never see a TransientObjectWrapper.
		if (target instanceof TransientObjectWrapper)
			target = ((TransientObjectWrapper)target).getWrappedObject();
		for (int i = 0; i < propElements.size(); i++) {
			String propName = propElements.get(i);
			// Only toString may be applied to null, and it produces the string "null"; any other
			// element on a null target is an error.
			if (target == null) {
    			if (!"toString".equals(propName))
    				throw new IllegalStateException("Bean property expression evaluates to null");
    			else
    				target = String.valueOf(target);
    			continue;
			} else if (target != null && target.getClass().isArray()) {
    			// indexOf and lastIndexOf need an (expr) argument element. The argument is
    			// evaluated and each element is compared with this class's loose equals, and the
    			// loop breaks at the first hit only for indexOf. For [a, b, a] and a, indexOf
    			// gives 0, lastIndexOf keeps overwriting to reach 2, and no match gives -1.
    			if ((propName.equals("indexOf") || propName.equals("lastIndexOf")) && i+1 < propElements.size() && propElements.get(i+1).startsWith("(") && propElements.get(i+1).endsWith(")")) {
    				int foundIndex = -1;
    				String indexStr = propElements.get(++i);
    				indexStr = indexStr.substring(1, indexStr.length()-1);
    				Object indexObj = getProperty(workflowInterpreter, indexStr);
					int length = Array.getLength(target);
					for (int index = 0; index < length; index++) {
						Object obj = Array.get(target, index);
						if (equals(obj, indexObj)) {
							foundIndex = index;
						}
						if (foundIndex >= 0 && propName.charAt(0) == 'i') {
							break;
	    				}
					}
					target = foundIndex;
    				continue;
    			} else if (propName.startsWith("[") && propName.endsWith("]")) {
    				try {
    					String indexStr = propName.substring(1, propName.length()-1).trim();
    					Object indexObj = getProperty(workflowInterpreter, indexStr);
    					int index;
    					if (indexObj instanceof Integer) {
    						index = (Integer)indexObj;
    					} else if (indexObj instanceof Long) {
    						index = ((Long)indexObj).intValue();
    					} else {
    						index = Integer.parseInt(String.valueOf(indexObj));
    					}
    					target = Array.get(target, index);
    				} catch (Exception ex) {
    					IllegalStateException wrapper = new IllegalStateException("Error accessing array with index: "+propName);
    					wrapper.initCause(ex);
    					throw wrapper;
    				}
    				continue;
		    	} else if ("asString".equals(propName)) {
					target = toExpressionString(arrayToList(target));
					continue;
		    	} else if ("iterator".equals(propName) || "enumeration".equals(propName)) {
		    		target = new ArrayIterator(target);
		    		continue;
		    	} else if ("toCSV".equals(propName) || "toNSV".equals(propName) || "toTSV".equals(propName)) {
		    		String sep = " ";
		    		if ("toCSV".equals(propName))
		    			sep = ",";
		    		else if ("toNSV".equals(propName))
		    			sep = "\n";
		    		else if ("toTSV".equals(propName))
		    			sep = "\t";
		    		StringBuffer sb = new StringBuffer();
    				int length = Array.getLength(target);
    				for (int index = 0; index < length; index++) {
    					if (sb.length() > 0) {
    						sb.append(sep);
    					}
    					Object elem = Array.get(target, index);
    					sb.append(elem == target ? "(this Array)" : String.valueOf(elem));
    				}
    				target = sb.toString();
		    		continue;
		    	} else if ("toMap".equals(propName)) {
    				int length = Array.getLength(target);
    				Map map = new LinkedHashMap();
    				for (int index = 0; index < length; index++) {
    					Object elem = Array.get(target, index);
    					map.put(elem, null);
    				}
    				target = map;
		    		continue;
		    	} else if ("toSet".equals(propName)) {
    				int length = Array.getLength(target);
    				Set set = new LinkedHashSet();
    				for (int index = 0; index < length; index++) {
    					Object elem = Array.get(target, index);
    					set.add(elem);
    				}
    				target = set;
		    		continue;
    			} else if ("copy".equals(propName) && i+1 < propElements.size() && propElements.get(i+1).startsWith("(") && propElements.get(i+1).endsWith(")")) {
    				String argStr = propElements.get(++i);
    				argStr = argStr.substring(1, argStr.length()-1).trim();
    				if (argStr.length() > 0) {
    					Object argObj = getProperty(workflowInterpreter, argStr);
    					copyToArray(target, argObj);
        				continue;
    				}
    			} else if ("max".equals(propName)) {
    				int length = Array.getLength(target);
    				Object min = Array.get(target, 0);
    				for (int index = 1; index < length; index++) {
    					Comparable elem = (Comparable)Array.get(target, index);
    					if (elem.compareTo(min) > 0)
    						min = elem;
    				}
    				target = min;
		    		continue;
    			} else if ("min".equals(propName)) {
    				int length = Array.getLength(target);
    				Object min = Array.get(target, 0);
    				for (int index = 1; index < length; index++) {
    					Comparable elem = (Comparable)Array.get(target, index);
    					if (elem.compareTo(min) < 0)
    						min = elem;
    				}
    				target = min;
		    		continue;
    			} else if ("toList".equals(propName)) {
    				target = arrayToList(target);
                    continue;
                } else if ("reverse".equals(propName)) {
                	reverseArray(target);
                	continue;
                } else if ("sort".equals(propName)) {
                	sortArray(target);
                	continue;
                } else if ("toArray".equals(propName)) {
		    		if (i+1 < propElements.size() && propElements.get(i+1).startsWith("(") && propElements.get(i+1).endsWith(")")) {
		    			String arrayTypeStr = propElements.get(++i);
		    			arrayTypeStr = arrayTypeStr.substring(1, arrayTypeStr.length()-1);
		    			if (arrayTypeStr.length() > 0) {
		    				Object arrayObj = getProperty(workflowInterpreter, arrayTypeStr);
		    				if (arrayObj != null) {
		    					target = arrayToArray(target, arrayObj);
		    				}
		    			}
		    		}
		    		continue;
			    } else if ("unique".equals(propName)) {
		        	target = uniqueArray(target);
		        	continue;
		        }
			}
    		// Maps only claim [key] lookups and asString here; the key expression is evaluated, so
    		// [$k] looks up the value of k and ['a'] looks up the text a. Other names reach the
    		// generic lookup, which tries bean getters before map keys.
    		if (target instanceof Map) {
    			if (propName.startsWith("[") && propName.endsWith("]")) {
    				try {
    					String keyName = propName.substring(1, propName.length()-1).trim();
    					Object key = getProperty(workflowInterpreter, keyName);
    					target = ((Map)target).get(key);
    				} catch (Exception ex) {
    					IllegalStateException wrapper = new IllegalStateException("Error accessing map with key: "+propName);
    					wrapper.initCause(ex);
    					throw wrapper;
    				}
    				continue;
    			} else if ("asString".equals(propName)) {
					target = toExpressionString(target);
					continue;
		    	}
    		}
    		// An Enumeration or Iterator is drained into a list unless the accessor reports a
    		// readable property with that name, so collection operations such as [0] or toCSV
    		// apply to its remaining elements. Draining consumes the source.
    		if (target instanceof Enumeration) {
				PropertyAccessorImpl pacc = new PropertyAccessorImpl(target);
				if (!pacc.hasGetProperty(propName)) {
					target = Collections.list((Enumeration)target);
	    		}
    		} else if (target instanceof Iterator) {
				PropertyAccessorImpl pacc = new PropertyAccessorImpl(target);
				if (!pacc.hasGetProperty(propName)) {
					Iterator itr = (Iterator)target;
					ArrayList list = new ArrayList();
					while (itr.hasNext())
						list.add(itr.next());
					target = list;
	    		}
    		}
    		// Collections support the same operations as arrays, with these differences: a
    		// non-List is copied to an ArrayList for [i], toArray with no type yields Object[],
    		// and reverse, sort and unique change the collection itself.
    		if (target instanceof Collection) {
    			if (propName.startsWith("[") && propName.endsWith("]")) {
    				try {
    					String indexName = propName.substring(1, propName.length()-1).trim();
    					Object indexObj = getProperty(workflowInterpreter, indexName);
    					int index;
    					if (indexObj instanceof Integer) {
    						index = (Integer)indexObj;
    					} else if (indexObj instanceof Long) {
    						index = ((Long)indexObj).intValue();
    					} else {
    						index = Integer.parseInt(String.valueOf(indexObj));
    					}
    					if (!(target instanceof List))
		    				target = new ArrayList((Collection)target);
    					target = ((List)target).get(index);
    				} catch (Exception ex) {
    					IllegalStateException wrapper = new IllegalStateException("Error accessing list with index: "+propName);
    					wrapper.initCause(ex);
    					throw wrapper;
    				}
    				continue;
		    	} else if ("toArray".equals(propName)) {
		    		Object arrayTypeObj = null;
		    		if (i+1 < propElements.size() && propElements.get(i+1).startsWith("(") && propElements.get(i+1).endsWith(")")) {
		    			String arrayTypeStr = propElements.get(++i);
		    			arrayTypeStr = arrayTypeStr.substring(1, arrayTypeStr.length()-1);
		    			if (arrayTypeStr.length() > 0) {
		    				arrayTypeObj = getProperty(workflowInterpreter, arrayTypeStr);
		    			}
		    		}
		    		target = collectionToArray((Collection)target, arrayTypeObj);
		    		continue;
		    	} else if ("enumeration".equals(propName)) {
		    		target = Collections.enumeration((Collection)target);
		    		continue;
	    		} else if ((propName.equals("indexOf") || propName.equals("lastIndexOf")) && i+1 < propElements.size() && propElements.get(i+1).startsWith("(") && propElements.get(i+1).endsWith(")")) {
    				int foundIndex = -1;
    				String indexStr = propElements.get(++i);
    				indexStr = indexStr.substring(1, indexStr.length()-1);
    				Object indexObj = getProperty(workflowInterpreter, indexStr);
					int index = 0;
					Collection col = (Collection)target;
					for (Object obj : col) {
						if (equals(obj, indexObj)) {
							foundIndex = index;
						}
						if (foundIndex >= 0 && propName.charAt(0) == 'i') {
							break;
	    				}
						index++;
					}
					target = foundIndex;
    				continue;
    			} else if ("copy".equals(propName) && i+1 < propElements.size() && propElements.get(i+1).startsWith("(") && propElements.get(i+1).endsWith(")")) {
    				String argStr = propElements.get(++i);
    				argStr = argStr.substring(1, argStr.length()-1).trim();
    				if (argStr.length() > 0) {
    					Object argObj = getProperty(workflowInterpreter, argStr);
    					Collection col = (Collection)target;
    					copyToCollection(col, argObj);
        				continue;
    				}
    			} else if ("fill".equals(propName) && i+1 < propElements.size() && propElements.get(i+1).startsWith("(") && propElements.get(i+1).endsWith(")")) {
    				String argStr = propElements.get(++i);
    				argStr = argStr.substring(1, argStr.length()-1).trim();
    				if (argStr.length() > 0) {
    					Object argObj = getProperty(workflowInterpreter, argStr);
    					Collection col = (Collection)target;
    					fillCollection(col, argObj);
        				continue;
    				}
    			} else if ("max".equals(propName)) {
    				// Collections.max and min throw NoSuchElementException on an empty collection
    				// and need mutually Comparable elements.
    				target = Collections.max((Collection)target);
		    		continue;
    			} else if ("min".equals(propName)) {
    				target = Collections.min((Collection)target);
		    		continue;
    			} else if ("reverse".equals(propName)) {
                	reverseCollection((Collection)target);
                	continue;
                } else if ("sort".equals(propName)) {
                	sortCollection((Collection)target);
                	continue;
                } else if ("unique".equals(propName)) {
                	uniqueCollection((Collection)target);
                	continue;
    			} else if ("toList".equals(propName)) {
    				// toList and toSet return the same object when it already is a List or Set, so
    				// later in-place steps such as sort change the original collection.
    				if (!(target instanceof List))
	    				target = new ArrayList((Collection)target);
                    continue;
		    	} else if ("toCSV".equals(propName) || "toNSV".equals(propName) || "toTSV".equals(propName)) {
		    		String sep = " ";
		    		if ("toCSV".equals(propName))
		    			sep = ",";
		    		else if ("toNSV".equals(propName))
		    			sep = "\n";
		    		else if ("toTSV".equals(propName))
		    			sep = "\t";
		    		StringBuffer sb = new StringBuffer();
    				Collection col = (Collection)target;
    				for (Object elem : col) {
    					if (sb.length() > 0) {
    						sb.append(sep);
    					}
    					sb.append(elem == target ? "(this Collection)" :  String.valueOf(elem));
    				}
    				target = sb.toString();
		    		continue;
		    	} else if ("toMap".equals(propName)) {
    				Map map = new LinkedHashMap();
    				Iterator itr = ((Collection)target).iterator();
    				while (itr.hasNext()) {
    					map.put(itr.next(), null);
    				}
    				target = map;
		    		continue;
		    	} else if ("toSet".equals(propName)) {
    				if (!(target instanceof Set))
	    				target = new LinkedHashSet((Collection)target);
		    		continue;
		    	} else if ("asString".equals(propName)) {
					target = toExpressionString(target);
					continue;
		    	}
    		}
    		// Numeric helpers exist only for Long, Float and Double; an Integer or Short goes
    		// straight to the bean lookup. For a Long, toDate reads the value as milliseconds
    		// since the epoch.
    		if (target instanceof Long) {
    			if ("abs".equals(propName)) {
    				target = new Long(Math.abs((Long)target));
    				continue;
    			} else if ("toDate".equals(propName)) {
    				target = new Date((Long)target);
    				continue;
    			} else if ("toDouble".equals(propName)) {
    				target = new Double((Long)target);
    				continue;
    			} else if ("toFloat".equals(propName)) {
    				target = new Float((Long)target);
    				continue;
    			}
    		} else if (target instanceof Float) {
    			// Float math results are Doubles, except abs, which stays a Float.
    			if ("abs".equals(propName)) {
    				target = new Float(Math.abs((Float)target));
    				continue;
    			} else if ("acos".equals(propName)) {
    				target = new Double(Math.acos((Float)target));
    				continue;
    			} else if ("asin".equals(propName)) {
    				target = new Double(Math.asin((Float)target));
    				continue;
    			} else if ("atan".equals(propName)) {
    				target = new Double(Math.atan((Float)target));
    				continue;
    			} else if ("ceil".equals(propName)) {
    				target = new Double(Math.ceil((Float)target));
    				continue;
    			} else if ("cos".equals(propName)) {
    				target = new Double(Math.cos((Float)target));
    				continue;
    			} else if ("exp".equals(propName)) {
    				target = new Double(Math.exp((Float)target));
    				continue;
    			} else if ("floor".equals(propName)) {
    				target = new Double(Math.floor((Float)target));
    				continue;
    			} else if ("log".equals(propName)) {
    				target = new Double(Math.log((Float)target));
    				continue;
    			} else if ("sin".equals(propName)) {
    				target = new Double(Math.sin((Float)target));
    				continue;
    			} else if ("tan".equals(propName)) {
    				target = new Double(Math.tan((Float)target));
    				continue;
    			} else if ("toDegrees".equals(propName)) {
    				target = new Double(Math.toDegrees((Float)target));
    				continue;
    			} else if ("toDouble".equals(propName)) {
    				target = new Double((Float)target);
    				continue;
    			} else if ("toRadians".equals(propName)) {
    				target = new Double(Math.toRadians((Float)target));
    				continue;
    			}
    		} else if (target instanceof Double) {
    			if ("abs".equals(propName)) {
    				target = new Double(Math.abs((Double)target));
    				continue;
    			} else if ("acos".equals(propName)) {
    				target = new Double(Math.acos((Double)target));
    				continue;
    			} else if ("asin".equals(propName)) {
    				target = new Double(Math.asin((Double)target));
    				continue;
    			} else if ("atan".equals(propName)) {
    				target = new Double(Math.atan((Double)target));
    				continue;
    			} else if ("ceil".equals(propName)) {
    				target = new Double(Math.ceil((Double)target));
    				continue;
    			} else if ("cos".equals(propName)) {
    				target = new Double(Math.cos((Double)target));
    				continue;
    			} else if ("exp".equals(propName)) {
    				target = new Double(Math.exp((Double)target));
    				continue;
    			} else if ("floor".equals(propName)) {
    				target = new Double(Math.floor((Double)target));
    				continue;
    			} else if ("log".equals(propName)) {
    				target = new Double(Math.log((Double)target));
    				continue;
    			} else if ("sin".equals(propName)) {
    				target = new Double(Math.sin((Double)target));
    				continue;
    			} else if ("tan".equals(propName)) {
    				target = new Double(Math.tan((Double)target));
    				continue;
    			} else if ("toDegrees".equals(propName)) {
    				target = new Double(Math.toDegrees((Double)target));
    				continue;
    			} else if ("toDouble".equals(propName)) {
    				target = new Double((Double)target);
    				continue;
    			} else if ("toRadians".equals(propName)) {
    				target = new Double(Math.toRadians((Double)target));
    				continue;
    			}
    		} else if (target instanceof byte[]) {
    			// byte[] becomes a stream, a reader or a String; string decodes the bytes with the
    			// platform default charset.
    			if ("toInputStream".equals(propName)) {
    				target = new DataInputStream(new ByteArrayInputStream((byte[])target));
    				continue;
    			} else if ("toReader".equals(propName)) {
    				target = new BufferedReader(new InputStreamReader(new ByteArrayInputStream((byte[])target)));
    				continue;
    			} else if ("string".equals(propName)) {
    				target = new String((byte[])target);
    				continue;
    			}
    		} else if (target instanceof char[]) {
    			// For char[], toInputStream first encodes the characters with the platform default
    			// charset.
    			if ("toInputStream".equals(propName)) {
    				target = new DataInputStream(new ByteArrayInputStream(((new String((char[])target)).getBytes())));
    				continue;
    			} else if ("toReader".equals(propName)) {
    				target = new BufferedReader(new StringReader(new String((char[])target)));
    				continue;
    			} else if ("string".equals(propName)) {
    				target = new String((char[])target);
    				continue;
    			}
    		} else if (target instanceof InputStream && ("readBytes".equals(propName) || "readString".equals(propName))) {
    			// readBytes and readString read the stream to its end through
    			// AllianceIOUtil.getBytes, and readString decodes the result with the default
    			// charset.
    			try {
    				byte[] bytes = AllianceIOUtil.getBytes((InputStream)target);
    				if ("readBytes".equals(propName))
    					target = bytes;
    				else
    					target = new String(bytes);
    			} catch (Exception ex) {
    				IllegalStateException wrapper = new IllegalStateException("Error accessing input stream: "+target);
    				wrapper.initCause(ex);
    				throw wrapper;
    			}
    			continue;
    		} else if (target instanceof Reader && ("readBytes".equals(propName) || "readString".equals(propName))) {
    			// A Reader is read as text; readBytes then encodes that text with the default
    			// charset.
    			try {
    				String s = AllianceIOUtil.getText((Reader)target);
    				if ("readBytes".equals(propName))
    					target = s.getBytes();
    				else
    					target = s;
    			} catch (Exception ex) {
    				IllegalStateException wrapper = new IllegalStateException("Error accessing input stream: "+target);
    				wrapper.initCause(ex);
    				throw wrapper;
    			}
    			continue;
    		} else if (target instanceof URL || target instanceof File) {
    			// A File is turned into a file: URL so both kinds share one path. The four read
    			// operations load the whole content into memory before building the result.
    			if ("readBytes".equals(propName) || "readString".equals(propName) || "reader".equals(propName) || "inputStream".equals(propName)) {
        			try {
        		        URL url = target instanceof File ? ((File)target).toURI().toURL() : (URL)target;
        		        byte[] bytes = AllianceIOUtil.getBytes(url);
        				if ("readString".equals(propName))
        					target = new String(bytes);
        				else if ("inputStream".equals(propName))
        					target = new DataInputStream(new ByteArrayInputStream(bytes));
        				else if ("reader".equals(propName))
        					target = new java.io.BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
        				else
        					target = bytes;
        			} catch (Exception ex) {
        				IllegalStateException wrapper = new IllegalStateException("Error accessing target: "+target);
        				wrapper.initCause(ex);
        				throw wrapper;
        			}
        			continue;
    			} else if ("outputStream".equals(propName) || "writer".equals(propName)) {
        			// outputStream and writer return objects built on the target URL; failures
        			// while creating them are wrapped as IllegalStateException.
        			try {
        		        URL url = target instanceof File ? ((File)target).toURI().toURL() : (URL)target;
        				if ("outputStream".equals(propName))
        					target = new DataOutputStream(new DelayedOutputStream(url));
        				else
        					target = new PrintWriter(url);
        			} catch (Exception ex) {
        				IllegalStateException wrapper = new IllegalStateException("Error accessing target: "+target);
        				wrapper.initCause(ex);
        				throw wrapper;
        			}
        			continue;
    			} else if ("writeBytes".equals(propName) && i+1 < propElements.size() && propElements.get(i+1).startsWith("(") && propElements.get(i+1).endsWith(")")) {
    				// writeBytes(expr) evaluates its argument, writes it to the target through
    				// writeBytes, and keeps the target as the current value.
    				String sourceStr = propElements.get(++i);
    				sourceStr = sourceStr.substring(1, sourceStr.length()-1);
    				Object sourceObj = getProperty(workflowInterpreter, sourceStr);
        			try {
        				writeBytes(target, sourceObj);
        			} catch (Exception ex) {
        				IllegalStateException wrapper = new IllegalStateException("Error writing to target: "+target);
        				wrapper.initCause(ex);
        				throw wrapper;
        			}
        			continue;
    			}
    		} else if (target instanceof Throwable && "messages".equals(propName)) {
    			// messages collects getMessage from the throwable and then from each cause down
    			// the chain, returning an Object[] that may contain nulls.
    			List<String> messages = new ArrayList<String>();
    			Throwable t = (Throwable)target;
    			while (t != null) {
    				messages.add(t.getMessage());
    				t = t.getCause();
    			}
    			target = messages.toArray();
    			continue;
    		} else if (target instanceof String) {
    			// [expr] on a String yields the Character at the evaluated index; an out-of-range
    			// index is wrapped as IllegalStateException.
    			if (propName.startsWith("[") && propName.endsWith("]")) {
    				try {
    					String indexStr = propName.substring(1, propName.length()-1).trim();
    					Object indexObj = getProperty(workflowInterpreter, indexStr);
    					int index;
    					if (indexObj instanceof Integer) {
    						index = (Integer)indexObj;
    					} else if (indexObj instanceof Long) {
    						index = ((Long)indexObj).intValue();
    					} else {
    						index = Integer.parseInt(String.valueOf(indexObj));
    					}
    					target = ((String)target).charAt(index);
    				} catch (Exception ex) {
    					IllegalStateException wrapper = new IllegalStateException("Error accessing character with index: "+propName);
    					wrapper.initCause(ex);
    					throw wrapper;
    				}
    				continue;
    			} else if ("chars".equals(propName)) {
    				// chars copies the string into a new char[], which the char[] operations above
    				// can then use.
    				String str = (String)target;
    				char[] chars = new char[str.length()];
    				str.getChars(0, str.length(), chars, 0);
    				target = chars;
    				continue;
    			} else if ("toInteger".equals(propName)) {
    				// The number conversions use the wrapper valueOf methods, so "5" gives 5,
    				// while "5.0" with toInteger throws a NumberFormatException that is not
    				// wrapped.
    				target = Integer.valueOf((String)target);
    				continue;
    			} else if ("toLong".equals(propName)) {
    				target = Long.valueOf((String)target);
    				continue;
    			} else if ("toFloat".equals(propName)) {
    				target = Float.valueOf((String)target);
    				continue;
    			} else if ("toDouble".equals(propName)) {
    				target = Double.valueOf((String)target);
    				continue;
    			} else if ("toDate".equals(propName)) {
    				try {
    					// toDate uses SimpleDateFormat's default pattern for the default locale,
    					// so only text in that short date-and-time form parses.
    					target = new SimpleDateFormat().parse((String)target);
    				} catch (ParseException ex) {
    					IllegalStateException wrapper = new IllegalStateException("toDate: error converting to a Date");
    					wrapper.initCause(ex);
    					throw wrapper;
    				}
    				continue;
    			} else if ("toServiceID".equals(propName)) {
    				try {
    					// toServiceID and toOID delegate parsing and wrap the parser's checked
    					// exception in IllegalStateException.
    					target = WorkspaceServerManager.parseServiceID((String)target);
    				} catch (ParseException ex) {
    					IllegalStateException wrapper = new IllegalStateException("toServiceID: error converting to a ServiceID");
    					wrapper.initCause(ex);
    					throw wrapper;
    				}
    				continue;
    			} else if ("toOID".equals(propName)) {
    				try {
    					target = new OIDImpl((String)target);
    				} catch (MalformedOIDException ex) {
    					IllegalStateException wrapper = new IllegalStateException("toOID: error converting to a OID");
    					wrapper.initCause(ex);
    					throw wrapper;
    				}
    				continue;
    			} else if ("toInputStream".equals(propName)) {
    				target = new DataInputStream(new ByteArrayInputStream(((String)target).getBytes()));
    				continue;
    			} else if ("toReader".equals(propName)) {
    				target = new BufferedReader(new StringReader((String)target));
    				continue;
    			} else if ("toURL".equals(propName)) {
    				try {
    					// toURL wraps MalformedURLException, while toFile accepts any text because
    					// File performs no check.
    					target = new URL((String)target);
    				} catch (MalformedURLException ex) {
    					IllegalStateException wrapper = new IllegalStateException("toURL: error converting to a URL");
    					wrapper.initCause(ex);
    					throw wrapper;
    				}
    				continue;
    			} else if ("toFile".equals(propName)) {
    				target = new File((String)target);
    				continue;
		    	} else if ("toArray".equals(propName)) {
    				// toArray reads the string as the body of a list literal, so "1, 2, 3" is
    				// evaluated into the values 1, 2 and 3 before conversion to the requested
    				// array type.
    				List list = (List)getListBodyValues(workflowInterpreter, (String)target);
		    		Object arrayTypeObj = null;
		    		if (i+1 < propElements.size() && propElements.get(i+1).startsWith("(") && propElements.get(i+1).endsWith(")")) {
		    			String arrayTypeStr = propElements.get(++i);
		    			arrayTypeStr = arrayTypeStr.substring(1, arrayTypeStr.length()-1);
		    			if (arrayTypeStr.length() > 0) {
		    				arrayTypeObj = getProperty(workflowInterpreter, arrayTypeStr);
		    			}
		    		}
		    		target = collectionToArray(list, arrayTypeObj);
		    		continue;
		    	} else if ("toLines".equals(propName)) {
    				// The tokenizer starts with whitespace delimiters, but each nextToken call
    				// switches them to newline. Lines are therefore split at newlines and blank
    				// lines are skipped, while a string holding only whitespace yields an empty
    				// array because the first check still uses whitespace.
    				List<String> lines = new ArrayList<String>();
    				StringTokenizer st = new StringTokenizer((String)target);
    				while (st.hasMoreElements())
    					lines.add(st.nextToken("\n"));
    				target = lines.toArray(new String[lines.size()]);
		    		continue;
		    	} else if ("toWords".equals(propName)) {
    				List<String> words = new ArrayList<String>();
    				// toWords splits on the tokenizer's default whitespace delimiters.
    				StringTokenizer st = new StringTokenizer((String)target);
    				while (st.hasMoreElements()) {
    					String word = st.nextToken();
    					int len = word.length();
    					if (len > 0)
    						words.add(word);
    				}
    				target = words.toArray(new String[words.size()]);
		    		continue;
			    } else if ("toList".equals(propName)) {
			    	target = getListBodyValues(workflowInterpreter, (String)target);
			    	continue;
			    } else if ("toMap".equals(propName)) {
			    	// toMap parses the string as list elements and splits each at its first '=',
			    	// evaluating both sides, so "a=1, b" gives {a=1, b=null}. An element that
			    	// starts with '=' is kept whole as a key.
			    	target = getListBodyValues(workflowInterpreter, (String)target);
    				Map<Object,Object> map = new LinkedHashMap<Object,Object>();
    				Iterator itr = ((Collection)target).iterator();
    				while (itr.hasNext()) {
    					String element = (String)itr.next();
    					// eq must be greater than zero, so an empty key is never produced.
    					int eq = element.indexOf('=');
    					if (eq > 0) {
    						Object key = getProperty(workflowInterpreter, element.substring(0, eq));
    						Object value = getProperty(workflowInterpreter, element.substring(eq+1).trim());
    						map.put(key, value);
    					} else {
    						map.put(element, null);
    					}
    				}
    				target = map;
			    	continue;
			    } else if ("forName".equals(propName)) {
			    	try {
    					target = Class.forName((String)target);
			    	} catch (Exception ex) {
			    		IllegalStateException wrapper = new IllegalStateException("forName: loading class");
			    		wrapper.initCause(ex);
			    		throw wrapper;
			    	}
			    	continue;
			    } else if ("urlEncode".equals(propName)) {
			    	try {
						// urlEncode and urlDecode use UTF-8 form encoding, in which a space
						// becomes '+', so "a b" encodes to "a+b".
						target = URLEncoder.encode((String)target, "UTF-8");
			    	} catch (UnsupportedEncodingException ex) {
			    		IllegalStateException wrapper = new IllegalStateException("urlEncode: error encoding string");
			    		wrapper.initCause(ex);
			    		throw wrapper;
			    	}
			    	continue;
			    } else if ("urlDecode".equals(propName)) {
			    	try {
						target = URLDecoder.decode((String)target, "UTF-8");
			    	} catch (UnsupportedEncodingException ex) {
			    		IllegalStateException wrapper = new IllegalStateException("urlDecode: error decoding string");
			    		wrapper.initCause(ex);
			    		throw wrapper;
			    	}
			    	continue;
			    }
    		}
			// Generic bean access for anything the pseudo-properties above did not claim.
			PropertyAccessorImpl pacc = new PropertyAccessorImpl(target);
    		// A [expr] element here names the property: the expression must evaluate to a String,
    		// which replaces propName, so obj[$p] with p = "name" reads the name property. A
    		// result that is not a String fails the cast.
    		if (propName.startsWith("[") && propName.endsWith("]")) {
    			String indexName = propName.substring(1, propName.length()-1);
    			propName = (String)getProperty(workflowInterpreter, indexName);
    		} else if (i+1 < propElements.size()) {
    			String indexPropName = propElements.get(i+1);
    			// A following (args) element makes this a method call. Its body is parsed as a
    			// list literal to give the arguments, both elements are consumed, and failures are
    			// wrapped with the method name and target class.
    			if (indexPropName.startsWith("(") && indexPropName.endsWith(")")) {
					try {
    	    			String argsPropName = indexPropName.substring(1, indexPropName.length()-1).trim();
    					List argList = (List)getListBodyValues(workflowInterpreter, argsPropName);
    					// equals and compareTo with one argument use this class's loose
    					// comparisons; any other name is invoked through
    					// AllianceClassUtil.invokeMethod and its result passed through
    					// AllianceClassUtil.Void.getValue.
    					if (propName.equals("equals") && argList.size() == 1) {
    						Object arg = argList.get(0);
    				    	target = equals(target, arg);
    					} else if (propName.equals("compareTo") && argList.size() == 1 && target instanceof Comparable) {
    						@SuppressWarnings("unchecked")
							Comparable comparable = (Comparable)target;
							Object arg = argList.get(0);
    						target = compareTo(comparable, arg);
    					} else {
    						Object[] args = argList.toArray();
	    					target = AllianceClassUtil.invokeMethod(target, propName, args);
	    					target = AllianceClassUtil.Void.getValue(target);
    					}
    					i++;
    					continue;
					} catch (Exception ex) {
						IllegalStateException wrapper = new IllegalStateException("Error while calling method \""+propName+"\" for object of class "+target.getClass().getName());
						wrapper.initCause(ex);
						throw wrapper;
					}
    			}
    			Object indexValue;
    			Class indexClass;
    			// Otherwise the next element is tried as an index. A [expr] element is evaluated
    			// and its runtime class is used, so [2] gives an Integer looked up as
    			// Integer.class, while a bare element is used as a String key.
    			if (indexPropName.startsWith("[") && indexPropName.endsWith("]")) {
        			indexPropName = indexPropName.substring(1, indexPropName.length()-1).trim();
    				indexValue = getProperty(workflowInterpreter, indexPropName);
    				indexClass = indexValue == null ? null : indexValue.getClass();
    			} else {
    				indexValue = indexPropName;
    				indexClass = String.class;
    			}
    			// A String index that parses as an int, or reads true or false in any case,
    			// becomes that primitive, so items[$i] with i = "2" looks for an indexed getter
    			// taking int.
    			if (indexValue instanceof String) {
	    			try {
		    			indexValue = new Integer((String)indexValue);
		    			indexClass = Integer.TYPE;
	    			} catch (Exception ex) {
		    			if (((String)indexValue).equalsIgnoreCase("true") || ((String)indexValue).equalsIgnoreCase("false")) {
		    				indexValue = new Boolean((String)indexValue);
		    				indexClass = Boolean.TYPE;
		    			}
	    			}
    			}
    	    	// Both elements are consumed only when the accessor has a matching indexed getter;
    	    	// otherwise the walk reads propName as a plain property and treats the next
    	    	// element on its own in the next pass. For this reason, in a.b.c the pair a, b is
    	    	// first tried as an indexed getter a taking a String.
    	    	if (pacc.hasIndexedGetProperty(propName, indexClass)) {
					try {
						target = pacc.getIndexedPropertyByName(propName, indexValue);
						if (target instanceof TransientObjectWrapper) {
							target = ((TransientObjectWrapper)target).getWrappedObject();
						}
						i++;
		    			continue;
					} catch (Exception ex) {
						IllegalStateException wrapper = new IllegalStateException("Error while getting property \""+propName+"("+indexValue+")\" for object of class "+target.getClass().getName());
						wrapper.initCause(ex);
						throw wrapper;
					}
    	    	}
    		}
    		// Bean getters win over map keys: a Map is searched for propName only when no getter
    		// has that name. The [key] form handled above avoids that check.
    		if (pacc.hasGetProperty(propName)) {
    			try {
    				target = pacc.getPropertyByName(propName);
    				if (target instanceof TransientObjectWrapper) {
    					target = ((TransientObjectWrapper)target).getWrappedObject();
    				}
    			} catch (Exception ex) {
    				IllegalStateException wrapper = new IllegalStateException("Error while getting property \""+propName+"\" for object of class "+target.getClass().getName());
    				// When the getter itself throws, its own exception becomes the cause rather
    				// than the reflective wrapper.
    				if (ex instanceof InvocationTargetException && ex.getCause() != null) {
    					wrapper.initCause(ex.getCause());
    				} else {
    					wrapper.initCause(ex);
    				}
    				throw wrapper;
    			}
    		} else if (target instanceof Map && ((Map)target).containsKey(propName)) {
    			target = ((Map)target).get(propName);
    		} else {
    			throw new IllegalStateException("No property named \""+propName+"\" for object of class "+target.getClass().getName());
    		}
		}
		// An empty propElements returns target unchanged apart from unwrapping.
		return target;
	}
	
	/**
	 * A value counts as a property reference only when it is a String of at least two characters
	 * starting with '$'; a lone "$" does not.
	 */
	public static boolean isPropertyValueExpression(Object value) {
		if (value instanceof String) {
			String str = (String)value;
			if (str.startsWith("$")) {
				if (str.length() > 1)
					return true;
			}
		}
		return false;
	}

	/**
	 * Strips the leading '$' from a property reference, so "$a.b" gives "a.b"; anything else gives
	 * null.
	 */
	public static String getPropertyValueExpressionBody(Object value) {
		String body = null;
		if (isPropertyValueExpression(value)) {
			body = ((String)value).substring(1);
		}
		return body;
	}

	/**
	 * Only the first character is checked, so the closing quote is not required.
	 */
	public static boolean isQuotedExpression(Object value) {
		if (value instanceof String) {
			String valstr = (String)value;
			if (valstr.startsWith("'") || valstr.startsWith("\"")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the surrounding quotes. A matching closing quote is removed as well, and otherwise
	 * only the opening one, so 'abc' and 'abc both give abc.
	 */
	public static String getQuotedExpressionBody(Object value) {
		String body = null;
		if (isQuotedExpression(value)) {
			String str = (String)value;
			char quote = str.charAt(0);
			int lastpos = str.length()-1;
			// lastpos must be greater than zero so that a lone quote character is not taken as
			// both opening and closing quote; it yields an empty body.
			if (lastpos > 0 && str.charAt(lastpos) == quote)
				body = str.substring(1, lastpos);
			else
				body = str.substring(1);
		}
		return body;
	}

	/**
	 * Needs both brackets, so "[]" counts as a list expression while "[a" does not.
	 */
	public static boolean isListExpression(Object value) {
		if (value instanceof String) {
			String str = (String)value;
			if (str.startsWith("[") && str.endsWith("]"))
				return true;
		}
		return false;
	}

	/**
	 * Returns the text between the brackets, so "[1, 2]" gives "1, 2"; anything else gives null.
	 */
	public static String getListExpressionBody(Object value) {
		String body = null;
		if (isListExpression(value)) {
			String valStr = (String)value;
			body = valStr.substring(1, valStr.length()-1);
		}
		return body;
	}

	/**
	 * A String result is parsed with Integer.valueOf and null gives 0; any other result is cast,
	 * so it must already be an Integer, and a Long or Float result fails. The long, float and
	 * double variants below follow the same pattern with their own types.
	 */
	public static int getIntegerPropertyValue(WorkflowInterpreter workflowInterpreter, Object propertySource) throws IllegalStateException, RemoteException {
		Object result = getProperty(workflowInterpreter, propertySource);
		if (result instanceof String)
			result = Integer.valueOf((String)result);
		return result == null ? 0 : (Integer)result;
	}

	public static long getLongPropertyValue(WorkflowInterpreter workflowInterpreter, Object propertySource) throws IllegalStateException, RemoteException {
		Object result = getProperty(workflowInterpreter, propertySource);
		if (result instanceof String)
			result = Long.valueOf((String)result);
		return result == null ? 0L : (Long)result;
	}

	public static float getFloatPropertyValue(WorkflowInterpreter workflowInterpreter, Object propertySource) throws IllegalStateException, RemoteException {
		Object result = getProperty(workflowInterpreter, propertySource);
		if (result instanceof String)
			result = Float.valueOf((String)result);
		return result == null ? 0.0f : (Float)result;
	}

	public static double getDoublePropertyValue(WorkflowInterpreter workflowInterpreter, Object propertySource) throws IllegalStateException, RemoteException {
		Object result = getProperty(workflowInterpreter, propertySource);
		if (result instanceof String)
			result = Double.valueOf((String)result);
		return result == null ? 0.0 : (Double)result;
	}
	
	/**
	 * Boolean.valueOf gives true only for "true" in any case, so "yes" or "1" as text gives false,
	 * while a non-String result must already be a Boolean.
	 */
	public static boolean getBooleanPropertyValue(WorkflowInterpreter workflowInterpreter, Object propertySource) throws IllegalStateException, RemoteException {
		Object result = getProperty(workflowInterpreter, propertySource);
		if (result instanceof String)
			result = Boolean.valueOf((String)result);
		return result == null ? false : (Boolean)result;
	}
	
	/**
	 * Any non-null result is converted with toString, so the number 5 becomes "5"; null stays
	 * null.
	 */
	public static String getStringPropertyValue(WorkflowInterpreter workflowInterpreter, Object propertySource) throws RemoteException {
		Object result = getProperty(workflowInterpreter, propertySource);
		if (result != null)
			result = result.toString();
		return (String)result;
	}

	/**
	 * Only Strings are evaluated; any other object is returned as it is, which lets callers pass
	 * values that are already resolved.
	 */
	public static Object getProperty(WorkflowInterpreter workflowInterpreter, Object propertySource) throws RemoteException {
		if (propertySource instanceof String) {
			// The string is trimmed before scanning, and quote handling and variable expansion are
			// both on for this outermost call.
			String propStr = ((String)propertySource).trim();
			return getProperty(workflowInterpreter, propStr, 0, propStr.length(), true, true);
		} else {
			return propertySource;
		}
	}
	
	/**
	 * Builds a minimal WorkflowInterpreter proxy bound to one workflow and node. Only
	 * getCurrentWorkflow, getWorkspace, getWorkspaceID and getCurrentWorkflowNodeReference are
	 * answered, from the captured values.
	 */
	public static WorkflowInterpreter workflowInterpreterFor(final Workflow workflow, final WorkflowNodeReference nodeRef) {
		ClassLoader loader = workflow.getClass().getClassLoader();
		Class[] interfaces = {WorkflowInterpreter.class};
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String methodName = method.getName();
				if (methodName.equals("getCurrentWorkflow"))
				{
					return workflow;
				}
				if (methodName.equals("getWorkspace"))
				{
					return workflow.getWorkspace();
				}
				if (methodName.equals("getWorkspaceID"))
				{
					return workflow.getWorkspaceID();
				}
				if (methodName.equals("getCurrentWorkflowNodeReference"))
				{
					return nodeRef;
				}
				// Every other method returns null; for methods with primitive return types, such
				// as hashCode, the proxy mechanism turns that into a NullPointerException.
				return null;
			}
		};
		return (WorkflowInterpreter)Proxy.newProxyInstance(loader, interfaces, handler);
	}

	/**
	 * Joins evaluated pieces. The first piece is kept as it is, so an expression made of a single
	 * reference keeps its type, and from the second piece on the text accumulates in a
	 * StringBuffer. For "$a-$b" with a = 1 and b = 2 the value goes from Integer 1 to buffer "1-"
	 * to "1-2".
	 */
	protected static Object appendValue(Object value, Object appendValue) {
		if (value == null)
			value = appendValue;
		else if (value instanceof StringBuffer)
			value = ((StringBuffer)value).append(appendValue);
		else
			value = new StringBuffer(value.toString()).append(appendValue);
		return value;
	}
	
	/**
	 * Evaluates s from start to end in one pass of a character scanner. Counters track open
	 * quotes, [ ] brackets, { } blocks after '$', ( ) groups, and the start of the current word.
	 * Each completed piece is evaluated, recursively where needed, and joined through appendValue.
	 * processQuotes enables quote handling and final literal typing, and processVars enables '$'
	 * references.
	 */
	public static Object getProperty(WorkflowInterpreter workflowInterpreter, String s, int start, int end, boolean processQuotes, boolean processVars) throws RemoteException {
		Object value = null;
		int bracketcount = 0;
		char quotechar = 0;
		int startWord = -1;
		int exprcount = 0;
		int curlycount = 0;
		boolean propValueOnly = false;
		// An empty range yields the empty string without any typing.
		if (start >= end)
			return s.substring(start, end);
		// The loop runs one step past end with c set to '\n', so a word still open at the end is
		// flushed by the ordinary delimiter branch.
		for (int i = start; i <= end; i++) {
			char c = i == end ? '\n' : s.charAt(i);
			// Only the quote kind that opened a quote can close it, so the other kind inside is
			// plain text. A quote at top level ends any pending word and switches the quote state.
			if (processQuotes && (c == '"' || c == '\'') && (quotechar == 0 || quotechar == c)) {
				if (bracketcount == 0 && exprcount == 0 && curlycount == 0 && startWord >= 0) {
					Object wordval;
					// When a quote closes, the quoted text is evaluated without further quote
					// handling, and '$' references inside expand only within double quotes. With a
					// = 5, "x$a" in double quotes gives x5, while in single quotes it stays x$a.
					if (quotechar == c)
						wordval = getProperty(workflowInterpreter, s, startWord, i, false, processVars && c != '\'');
					else
						wordval = getProperty(workflowInterpreter, s, startWord, i, processQuotes, processVars);
					value = appendValue(value, wordval);
				}
				if (quotechar == 0) {
					quotechar = c;
					if (bracketcount == 0 && exprcount == 0 && curlycount == 0)
						startWord = i+1;
				} else if (quotechar == c) {
					quotechar = 0;
					if (bracketcount == 0 && exprcount == 0 && curlycount == 0)
						startWord = -1;
				}
			} else if (quotechar != 0) {
		    	// Inside quotes a backslash skips the next character, so an escaped quote does not
		    	// close the quote; the inner evaluation decodes the escape later.
		    	if (c == '\\')
		    		i++;
			} else if (c == '[' && (startWord >= 0 || (processVars && processQuotes))) {
	    		// A '[' opens a bracket group either inside a word, as in $a[0], or at top level,
	    		// where it starts a list literal.
	    		bracketcount++;
	    		if (startWord < 0)
	    			startWord = i;
			} else if (c == ']' && bracketcount > 0) {
	    		// Only a group that began with '[' itself is a list literal, evaluated element by
	    		// element through getListBodyValues. Brackets inside a '$' word stay part of the
	    		// word and are resolved later as a path element.
	    		if (--bracketcount == 0 && s.charAt(startWord) == '[') {
		    		String listBody = s.substring(startWord+1, i);
		    		startWord = -1;
		    		Object list = getListBodyValues(workflowInterpreter, listBody);
					value = appendValue(value, list);
		    	}
			} else if (bracketcount > 0) {
		    	if (c == '\\')
		    		i++;
			} else if (c == '{' && curlycount > 0) {
	    		// '{' only adds nesting once a '$' block has opened with curlycount at 1.
	    		curlycount++;
			} else if (c == '}' && curlycount > 0) {
	    		// At the matching '}', the inner text is evaluated first and, if it yields a
	    		// String, used as the property name, so ${$n} reads the property whose name is
	    		// stored in n. A block whose inner result is not a String is kept as its source
	    		// text.
	    		if (--curlycount == 0) {
	    			int j = s.indexOf('{', startWord);
					Object propNameBody = getProperty(workflowInterpreter, s, j+1, i, processQuotes, processVars);
					Object propv;
					if (propNameBody instanceof String) {
						String wordstr = (String)propNameBody;
			    		// The $?, $! and $$ forms test for existence, negate truthiness, or
			    		// evaluate a String result again as an expression.
			    		if (s.startsWith("$?", startWord)) {
			    			propv = hasPropertyValue(workflowInterpreter, wordstr);
			    		} else if (s.startsWith("$!", startWord)) {
			    			Object obj = getPropertyValue(workflowInterpreter, wordstr);
			    			propv = not(obj);
			    		} else {
			    			propv = getPropertyValue(workflowInterpreter, wordstr);
			    			if (s.startsWith("$$", startWord) && (propv instanceof String)) {
				    			String s_propv = (String)propv;
			    				propv = getProperty(workflowInterpreter, s_propv, 0, s_propv.length(), processQuotes, processVars);
			    			}
			    		}
					} else {
						propv = s.substring(startWord, i+1);
					}
					value = appendValue(value, propv);
            		// propValueOnly marks a result that is exactly one reference spanning the
            		// whole input, so the typing step at the end does not turn such a String into
            		// a boolean, null or number.
            		propValueOnly = startWord == start && i+1 == end;
	    			startWord = -1;
	    		}
			} else if (curlycount > 0) {
		    	if (c == '\\')
		    		i++;
			} else if (c == '(' && startWord >= 0) {
	    		// A '(' inside a word counts nesting, so $obj.m(1) keeps its parentheses in the
	    		// word text as a call element for getBeanProperty.
	    		exprcount++;
			} else if (c == ')' && exprcount > 0) {
	    		// A group that did not start at '$' is an operation whose op is the text before
	    		// '('. For $( the word start is the '(' itself, so op is empty and the body is
	    		// arithmetic; an op ending in ':' names a script language. Groups that start at
	    		// '$' are method calls and are left to the word flush.
	    		if (--exprcount == 0 && s.charAt(startWord) != '$') {
	    			int pindex = s.indexOf('(', startWord);
	    			String op = s.substring(startWord, pindex);
					Object exprBody = getProperty(workflowInterpreter, s, pindex+1, i, processQuotes, processVars);
		    		startWord = -1;
		    		if (exprBody instanceof String) {
			    		if (op.length() == 0) {
			    			Object exprv = exprBody;
			    			try {
			    				// ExpressionEvaluator returns a double that is reparsed by nf, so
			    				// whole results become integral numbers. For example, $(2*3)
			    				// evaluates to 6.0, whose text "6.0" nf reads back as 6 in a
			    				// locale that uses '.' for decimals.
			    				double exprd = ExpressionEvaluator.eval((String)exprBody);
			    				synchronized (nf) { exprv = nf.parse(String.valueOf(exprd)); }
							} catch (ParseException ex) {
								// A result that nf cannot parse keeps the expression as text in
								// the $(body) form.
								exprv = "$"+op+"("+exprBody+")";
							}
							value = appendValue(value, exprv);
			    		} else if (op.endsWith(":")) {
			    			try {
			    				String languageName = op.substring(0, op.length()-1);
			    				Object results = evalScript(workflowInterpreter, languageName, (String)exprBody);
								value = appendValue(value, results);
							} catch (ScriptException ex) {
								throw new IllegalStateException(ex.getMessage(), ex);
							}
			    		}
		    		} else {
						// If the body did not evaluate to a String, the whole group is kept as its
						// source text.
						value = appendValue(value, "$"+op+"("+exprBody+")");
		    		}
	    		}
			} else if (exprcount > 0) {
		    	if (c == '\\')
		    		i++;
			} else if (startWord >= 0 &&
					(c == '.' || Character.isUnicodeIdentifierPart(c) ||
					  (s.charAt(startWord) == '$' && s.startsWith(":(", i)))) {
				// For $lang:( the word start moves past '$', so the op read at the closing ')' is
				// lang:, which selects the script engine. exprcount is raised here, so the group
				// counts as open before its body is scanned.
				if (s.charAt(startWord) == '$' && s.startsWith(":(", i)) {
		    		exprcount++;
					// Advance property name beyond the '$' operand
		    		startWord++;
		    		// Ensure that the next character to be processed is the '('
		    		i++;
				}
			} else {
				// Any other character ends the current word, which is resolved by its prefix:
				// $?name tests existence, $!name negates truthiness, and $name reads the value.
				if (startWord >= 0) {
					Object wordval;
		    		if (s.startsWith("$?", startWord)) {
		    			String wordstr = s.substring(startWord+2, i);
		    			wordval = hasPropertyValue(workflowInterpreter, wordstr);
		    		} else if (s.startsWith("$!", startWord)) {
		    			String wordstr = s.substring(startWord+2, i);
		    			Object obj = getPropertyValue(workflowInterpreter, wordstr);
		    			wordval = not(obj);
		    		} else {
		    			// $$name reads the value and, if it is a String, evaluates it again, so
		    			// $$x with x = "$y" yields the value of y.
		    			boolean resolveEval = s.startsWith("$$", startWord);
		    			String wordstr = s.substring(resolveEval ? startWord+2 : startWord+1, i);
		    			wordval = getPropertyValue(workflowInterpreter, wordstr);
		    			if (resolveEval && (wordval instanceof String)) {
			    			String s_wordval = (String)wordval;
		    				wordval = getProperty(workflowInterpreter, s_wordval, 0, s_wordval.length(), processQuotes, processVars);
		    			}
		    		}
					value = appendValue(value, wordval);
            		// The word counts as a whole-input reference when it began at start and was
            		// ended by the character at end.
            		propValueOnly = startWord == start && i == end;
					startWord = -1;
				}
		    	// A '$' opens a reference only when processVars is on and it is followed within
		    	// the range by an identifier start, '$', '?', '!', '{' or '('. Otherwise the
		    	// dollar is copied literally, so "$5" stays text.
		    	if (processVars && c == '$' && i+1 < end) {
		    		if (Character.isUnicodeIdentifierStart(s.charAt(i+1))) {
		    			startWord = i++;
		    		} else if (s.charAt(i+1) == '$' && i+2 < end && Character.isUnicodeIdentifierStart(s.charAt(i+2))) {
		    			startWord = i++;
		    			i++;
		    		} else if (s.charAt(i+1) == '?' && i+2 < end && Character.isUnicodeIdentifierStart(s.charAt(i+2))) {
		    			startWord = i++;
		    			i++;
		    		} else if (s.charAt(i+1) == '?' && i+2 < end && s.charAt(i+2) == '{') {
		    			startWord = i++;
		    			i++;
		    			curlycount = 1;
		    		} else if (s.charAt(i+1) == '!' && i+2 < end && Character.isUnicodeIdentifierStart(s.charAt(i+2))) {
		    			startWord = i++;
		    			i++;
		    		} else if (s.charAt(i+1) == '!' && i+2 < end && s.charAt(i+2) == '{') {
		    			startWord = i++;
		    			i++;
		    			curlycount = 1;
		    		} else if (s.charAt(i+1) == '$' && i+2 < end && s.charAt(i+2) == '{') {
		    			startWord = i++;
		    			i++;
		    			curlycount = 1;
		    		} else if (s.charAt(i+1) == '{') {
		    			startWord = i++;
		    			curlycount = 1;
		    		} else if (s.charAt(i+1) == '(') {
		    			// For $( the word start is placed on the '(' itself, which is how the
		    			// closing ')' recognises an arithmetic group with an empty op.
		    			startWord = ++i;
		    			exprcount = 1;
		    		} else {
		    			// A dollar followed by anything else is plain text.
		    			value = appendValue(value, String.valueOf(c));
		    		}
		    	} else {
		    		// Ordinary characters are copied; the i < end check keeps the extra step at
		    		// end from adding its '\n'.
		    		if (i < end) {
		    			// A backslash introduces an escape: \0 with up to three octal digits, \x
		    			// with two hex digits, backslash-u with four hex digits, \b, \t, \n, \f,
		    			// \r, and \c with a following character for control codes. Any other
		    			// escaped character, such as \$ or \\, is taken literally.
		    			if (c == '\\' && i+1 < end) {
		    				i++;
		    				c = s.charAt(i);
		    				if (c == '0') {
		    					if (i+3 < s.length() && digits4.indexOf(s.charAt(i+1)) >= 0
		    							&& digits8.indexOf(s.charAt(i+2)) >= 0
		    							&& digits8.indexOf(s.charAt(i+3)) >= 0) {
		    						// Three octal digits are read only when the first is 0 to 3,
		    						// so "\0101" reads octal 101, giving 65, the letter A; shorter
		    						// runs of one or two octal digits follow, and a bare \0 is
		    						// character 0.
		    						c = (char)Integer.parseInt(s.substring(i+1, i+4), 8);
		    						i += 3;
		    					} else if (i+2 < s.length() && digits8.indexOf(s.charAt(i+1)) >= 0
		    							&& digits8.indexOf(s.charAt(i+2)) >= 0) {
		    						c = (char)Integer.parseInt(s.substring(i+1, i+3), 8);
		    						i += 2;
		    					} else if (i+1 < s.length() && digits8.indexOf(s.charAt(i+1)) >= 0) {
		    						c = (char)Integer.parseInt(s.substring(i+1, i+2), 8);
		    						i += 1;
		    					} else {
		    						c = 0;
		    					}
		    				} else if (c == 'x') {
		    					if (i+2 < s.length() && digits16.indexOf(s.charAt(i+1)) >= 0
		    							&& digits16.indexOf(s.charAt(i+2)) >= 0) {
		    						// Two hex digits give the character code, so "\x41" is 65, the
		    						// letter A; without two hex digits the x is kept as a plain
		    						// character.
		    						c = (char)Integer.parseInt(s.substring(i+1, i+3), 16);
		    						i += 2;
		    					}
		    				} else if (c == 'u') {
		    					if (i+4 < s.length() && digits16.indexOf(s.charAt(i+1)) >= 0
		    							&& digits16.indexOf(s.charAt(i+2)) >= 0
		    							&& digits16.indexOf(s.charAt(i+3)) >= 0
		    							&& digits16.indexOf(s.charAt(i+4)) >= 0) {
		    						// Four hex digits are needed; with fewer, the u is kept as a
		    						// plain character.
		    						c = (char)Integer.parseInt(s.substring(i+1, i+5), 16);
		    						i += 4;
		    					}
		    				} else if (c == '\\') {
		    					c = '\\';
		    				} else if (c == 'b') {
		    					c = 0x08;
		    				} else if (c == 't') {
		    					c = 0x09;
		    				} else if (c == 'n') {
		    					c = 0x0A;
		    				} else if (c == 'f') {
		    					c = 0x0C;
		    				} else if (c == 'r') {
		    					c = 0x0D;
		    				} else if (c == 'c' && s.charAt(i+1) <= 0x9F) {
		    					// A control escape keeps the low five bits of the next character,
		    					// so \cA gives code 1. Characters from 0x7F upward keep their low
		    					// seven bits, and the escape applies only when that next character
		    					// is at most 0x9F.
		    					c = s.charAt(++i);
		    					if (c >= 0x7F)
		    						c = (char) (c & 0x7F);
		    					else
		    						c = (char) (c & 0x1F);
		    				}
		    			}
		    			if (startWord < 0)
		    				value = appendValue(value, String.valueOf(c));
		    		}
		    	}
			}
		}
		// Any construct left open, such as a quote, a bracket or an unflushed word, makes the
		// whole range come back as raw text; otherwise a built-up StringBuffer is turned into a
		// String.
		if (quotechar != 0 || bracketcount != 0 || startWord >= 0) {
			value = s.substring(start, end);
		} else if (value instanceof StringBuffer) {
			value = value.toString();
		}
		if (processQuotes) {
			// Input wrapped in matching quotes always yields a String, so '5' stays the text 5.
			// Any other String result is typed: "true" or "false" in any case becomes a Boolean,
			// "null" becomes null, and numeric text becomes a Number through parseNumber, so the
			// input 5 gives Integer 5.
			if ("\"'".indexOf(s.charAt(start)) >= 0 && s.charAt(end-1) == s.charAt(start)) {
				value = value+"";
			} else if (!propValueOnly && value instanceof String) {
				// Text that parseNumber rejects stays a String, because the NumberFormatException
				// is ignored.
				String svalue = (String)value;
				if (svalue.equalsIgnoreCase("true") || svalue.equalsIgnoreCase("false")) {
					value = new Boolean(svalue);
				} else if (svalue.equalsIgnoreCase("null")) {
					value = null;
				} else {
					try {
						value = parseNumber(svalue);
					} catch (NumberFormatException ex) {
					}
				}
			}
		}
		return value;
	}

	/**
	 * Runs script text in the named javax.script engine. The engine manager comes from the
	 * workspace's LanguageManager, through a public getScriptEngineManager method looked up by
	 * reflection. Reflection failures become IllegalStateException, an unknown language name
	 * becomes IllegalArgumentException, and script errors propagate as ScriptException.
	 */
	public static Object evalScript(WorkflowInterpreter workflowInterpreter, String languageName, String script) throws RemoteException, ScriptException {
		try {
			LanguageManager languageManager = workflowInterpreter.getWorkspace().getLanguageManager();
			Method m = languageManager.getClass().getMethod("getScriptEngineManager");
			ScriptEngineManager engineManager = (ScriptEngineManager)m.invoke(languageManager);
			ScriptEngine engine = engineManager.getEngineByName(languageName);
			if (engine == null) {
				throw new IllegalArgumentException("Unknown language: "+languageName);
			}
			SimpleScriptContext ctxt = new SimpleScriptContext();
			// Each call gets a fresh context that shares only the engine's global bindings, so
			// variables a script sets in engine scope do not carry over to the next call.
			Bindings globalBindings = engine.getBindings(ScriptContext.GLOBAL_SCOPE);
			if (globalBindings != null)
				ctxt.setBindings(globalBindings, ScriptContext.GLOBAL_SCOPE);
			// The calling interpreter is visible to the script under the name interpreter.
			ctxt.getBindings(ScriptContext.ENGINE_SCOPE).put("interpreter", workflowInterpreter);
			return engine.eval(script, ctxt);
		} catch (NoSuchMethodException ex) {
			throw new IllegalStateException("Cannot execute script.", ex);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException("Cannot execute script.", ex);
		} catch (InvocationTargetException ex) {
			throw new IllegalStateException("Cannot execute script.", ex);
		}
	}

	/**
	 * Shared by parseNumber and by arithmetic results. Grouping is off, so "1,234" stops at the
	 * comma and is rejected rather than read as 1234. A NumberFormat is not thread-safe and parallel
	 * workflow tracks parse at once, so every parse holds its lock.
	 */
	private static final NumberFormat nf = NumberFormat.getInstance();
	
	static {
		nf.setGroupingUsed(false);
	}

	/**
	 * Parses a number loosely and returns the narrowest boxed type that fits: "7" gives Integer,
	 * "3000000000" gives Long, and "3.5" gives Float.
	 */
	public static Number parseNumber(String s) throws NumberFormatException {
		ParsePosition ppos = new ParsePosition(0);
		Number num;
		synchronized (nf) { num = nf.parse(s, ppos); }
		// nf.parse stops at the first character it cannot use; empty or non-numeric text makes it
		// return null.
		if (num == null) {
			throw new NumberFormatException(s);
		} else if (ppos.getIndex() < s.length()) {
			// A single trailing d, f or l in any case picks the type, so "10L" gives Long 10 and
			// "2.5f" gives Float 2.5. This return skips the narrowing below, and any other
			// leftover text is rejected.
			if (ppos.getIndex() == s.length()-1) {
				char lastch = Character.toLowerCase(s.charAt(s.length()-1));
				if (lastch == 'd') {
					return new Double(num.doubleValue());
				} else if (lastch == 'f') {
					return new Float(num.floatValue());
				} else if (lastch == 'l') {
					return new Long(num.longValue());
				}
			}
			throw new NumberFormatException(s);
		}
		// nf returns Long for whole values, so text containing '.', such as "2.0", is turned back
		// into a Double, while whole values within int range become Integer.
		if (num instanceof Long) {
			if (s.indexOf('.') >= 0) {
				num = new Double(((Long)num).doubleValue());
			} else {
				long longval = num.longValue();
				if (longval >= Integer.MIN_VALUE && longval <= Integer.MAX_VALUE) {
					num = new Integer(num.intValue());
				}
			}
		}
		// A Double of zero or within float range becomes a Float, so "2.0" ends as Float 2.0 and
		// "0.1" as the float nearest 0.1; nonzero magnitudes below Float.MIN_VALUE or above
		// Float.MAX_VALUE stay Double.
		if (num instanceof Double) {
			double doubleval = num.doubleValue();
			if (doubleval == 0.0 || (Math.abs(doubleval) >= Float.MIN_VALUE && Math.abs(doubleval) <= Float.MAX_VALUE)) {
				num = new Float(num.floatValue());
			}
		}
		return num;
	}

	/**
	 * Truthiness test used by $! and by boolean array slots. It returns true for Boolean.FALSE,
	 * any number equal to zero, the character '0', the exact string "false", and null; any other
	 * value, including the string "FALSE", counts as true.
	 */
	public static boolean not(Object value) {
    	boolean notValue;
		if (value instanceof Boolean) {
			notValue = value.equals(Boolean.FALSE);
		} else if (value instanceof Number) {
			notValue = ((Number)value).doubleValue() == 0.0;
		} else if (value instanceof Character) {
			notValue = ((Character)value).charValue() == '0';
		} else if ("false".equals(value)) {
			notValue = true;
		} else {
			notValue = value == null;
		}
		return notValue;
	}

	/**
	 * Loose equality. Identical references are equal, null against a non-null value is not, and
	 * values whose classes are related use equals directly.
	 */
	public static boolean equals(Object value1, Object value2) {
		if (value1 == value2) {
			return true;
		} else if (value1 == null || value2 == null) {
			return false;
		} else if (value1.getClass().isAssignableFrom(value2.getClass())) {
			return value1.equals(value2);
		} else if (value2.getClass().isAssignableFrom(value1.getClass())) {
			return value2.equals(value1);
		} else if (value2 instanceof String) {
			// The String side is converted to the other value's class through
			// AllianceClassUtil.valueOf; if that conversion throws, the String is compared with
			// the other value's toString form instead.
			try {
				return value1.equals(AllianceClassUtil.valueOf(value1.getClass(), (String)value2));
			} catch (Exception ex) {
				return value2.equals(value1.toString());
			}
		} else if (value1 instanceof String) {
			try {
				return value2.equals(AllianceClassUtil.valueOf(value2.getClass(), (String)value1));
			} catch (Exception ex) {
				return value1.equals(value2.toString());
			}
		} else {
			try {
				return value1.equals(AllianceClassUtil.valueOf(value1.getClass(), value2.toString()));
			} catch (Exception e) {
			}
			try {
				return value2.equals(AllianceClassUtil.valueOf(value2.getClass(), value1.toString()));
			} catch (Exception e) {
			}
			return value1.toString().equals(value2.toString());
		}
	}

	/**
	 * Ordering counterpart of equals, with the same conversion steps. Results taken from value2's
	 * compareTo are negated so the sign always describes value1 against value2, and a null on
	 * either side compares as 0.
	 */
	public static int compareTo(Comparable value1, Object value2) {
		if (value1 == value2) {
			return 0;
		} else if (value1 == null || value2 == null) {
			return 0;
		} else if (value1.getClass().isAssignableFrom(value2.getClass())) {
			return value1.compareTo(value2);
		} else if (value2.getClass().isAssignableFrom(value1.getClass())) {
			// Negation example: if value2 reports it is greater than value1, the result is
			// negative, meaning value1 sorts first.
			return -((Comparable)value2).compareTo(value1);
		} else if (value2 instanceof String) {
			try {
				return value1.compareTo(AllianceClassUtil.valueOf(value1.getClass(), (String)value2));
			} catch (Exception ex) {
				return -((Comparable)value2).compareTo(value1.toString());
			}
		} else if (value1 instanceof String) {
			try {
				return -((Comparable)value2).compareTo(AllianceClassUtil.valueOf(value2.getClass(), (String)value1));
			} catch (Exception ex) {
				return value1.compareTo(value2.toString());
			}
		} else {
			try {
				return value1.compareTo(AllianceClassUtil.valueOf(value1.getClass(), value2.toString()));
			} catch (Exception e) {
			}
			try {
				return -((Comparable)value2).compareTo(AllianceClassUtil.valueOf(value2.getClass(), value1.toString()));
			} catch (Exception e) {
			}
			return value1.toString().compareTo(value2.toString());
		}
	}

	/**
	 * Parses the text between a list literal's brackets into a List, or into a LinkedHashMap when
	 * any top-level ':' appears. Elements are split at top-level commas, with quotes, backslash
	 * escapes and nested brackets protecting separators, and each element is evaluated through
	 * getProperty. Unbalanced ']', brackets or quotes throw IllegalStateException with a
	 * ParseException cause.
	 */
	public static Object getListBodyValues(WorkflowInterpreter workflowInterpreter, String listBody) throws IllegalStateException {
		listBody = listBody.trim();
		if ("".equals(listBody)) {
			return new ArrayList();
		} else if (":".equals(listBody)) {
			return new LinkedHashMap();
		}
		int bracketcount = 0;
		StringBuffer wordbuf = new StringBuffer();
		List<Object> wordList = new ArrayList<Object>();
		char quotechar = 0;
		boolean isMap = false;
		// The appended comma flushes the last element through the same path as the others.
		String s = listBody + ",";
		// Blanks at the start of an element are skipped; blanks before a separator are trimmed at
		// the separator.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ' ' && wordbuf.length() == 0) {
				// skip leading blanks of an element
			} else if (c == '"' || c == '\'') {
				// Quotes are kept in the element text, so getProperty later sees a quoted literal
				// and keeps it a String.
				if (quotechar == 0)
					quotechar = c;
				else if (quotechar == c)
					quotechar = 0;
	    		wordbuf.append(String.valueOf(c));
			} else if (quotechar != 0 || c == '\\') {
	    		// Escapes are copied with their backslash, so the escaped character reaches
	    		// getProperty intact and is decoded there.
	    		wordbuf.append(String.valueOf(c));
		    	if (c == '\\') {
		    		i++;
		    		if (i < s.length()) {
			    		wordbuf.append(String.valueOf(s.charAt(i)));
		    		}
		    	}
	    	} else if (c == '[') {
	    		bracketcount++;
	    		wordbuf.append(String.valueOf(c));
			} else if (c == ']') {
	    		if (bracketcount == 0) {
	    			IllegalStateException ex = new IllegalStateException(listBody);
	    			ex.initCause(new ParseException("Unexpected ']'", i));
	    			throw ex;
	    		}
	    		bracketcount--;
	    		wordbuf.append(String.valueOf(c));
			} else if (c == ':') {
	    		// A top-level ':' ends a key, which is evaluated and stored like a value; a ':'
	    		// inside nested brackets is kept as text.
	    		if (bracketcount == 0) {
	    			if (wordbuf.length() >= 0) {
	    				isMap = true;
	    				// Trailing blanks are trimmed by shortening the buffer once for each space
	    				// counted backwards from the separator.
	    				for (int j = i-1; j >= 0; j--) {
	    					if (s.charAt(j) == ' ')
	    						wordbuf.setLength(wordbuf.length()-1);
	    					else
	    						break;
	    				}
		    			String word = wordbuf.toString();
			    		wordbuf.setLength(0);
	    				try {
	    					Object value = getProperty(workflowInterpreter, word);
	    					wordList.add(value);
	    				} catch (RemoteException ex) {
			    			IllegalStateException wrapper = new IllegalStateException(listBody);
			    			wrapper.initCause(ex);
			    			throw wrapper;
	    				}
	    			} else {
		    			IllegalStateException ex = new IllegalStateException(listBody);
		    			ex.initCause(new ParseException("Unexpected ']'", i));
		    			throw ex;
	    			}
	    		} else {
		    		wordbuf.append(String.valueOf(c));
	    		}
			} else if (c == ',') {
	    		// Only a top-level comma ends an element; commas inside nested brackets or quotes
	    		// stay in the text.
	    		if (bracketcount == 0) {
	    			if (wordbuf.length() >= 0) {
	    				for (int j = i-1; j >= 0; j--) {
	    					if (s.charAt(j) == ' ')
	    						wordbuf.setLength(wordbuf.length()-1);
	    					else
	    						break;
	    				}
		    			String word = wordbuf.toString();
			    		wordbuf.setLength(0);
	    				try {
	    					Object value = getProperty(workflowInterpreter, word);
	    					wordList.add(value);
	    				} catch (RemoteException ex) {
			    			IllegalStateException wrapper = new IllegalStateException(listBody);
			    			wrapper.initCause(ex);
			    			throw wrapper;
	    				}
	    				// wordList holds key and value pairs: a ':' adds a key and the next ','
	    				// its value, while an element without ':' gets a null partner here. So [1,
	    				// 2] fills it as 1, null, 2, null, and [a:1, b:2] as a, 1, b, 2.
	    				if (wordList.size() % 2 == 1)
	    					wordList.add(null);
	    			} else {
		    			IllegalStateException ex = new IllegalStateException(listBody);
		    			ex.initCause(new ParseException("Unexpected ']'", i));
		    			throw ex;
	    			}
	    		} else {
		    		wordbuf.append(String.valueOf(c));
	    		}
			} else {
	    		wordbuf.append(String.valueOf(c));
			}
		}
    	// A quote still open after the whole body is an error.
    	if (quotechar != 0) {
			IllegalStateException ex = new IllegalStateException(listBody);
			ex.initCause(new ParseException("Unclosed quote", 0));
			throw ex;
    	}
    	if (bracketcount != 0) {
			IllegalStateException ex = new IllegalStateException(listBody);
			ex.initCause(new ParseException("Unclosed '['", 0));
			throw ex;
    	}
    	// Map mode pairs the stored entries in order, so mixed forms such as [a:1, 2] give {a=1,
    	// 2=null}.
    	if (isMap) {
        	Map<Object,Object> resultMap = new LinkedHashMap<Object,Object>();
        	for (Iterator itr = wordList.iterator(); itr.hasNext(); ) {
        		Object name = itr.next();
        		Object value = itr.next();
        		resultMap.put(name, value);
        	}
        	return resultMap;
    	}
    	// List mode keeps the first item of each pair and skips its null partner.
    	List<Object> resultList = new ArrayList<Object>();
    	for (Iterator itr = wordList.iterator(); itr.hasNext(); ) {
    		Object value = itr.next();
    		resultList.add(value);
    		itr.next();
    	}
		return resultList;
	}

	/**
	 * Answers whether a property reference resolves, using the same scope prefixes in the same
	 * order as getPropertyValue. Each scope first tries the whole path as bean properties of the
	 * scope object; if that throws IllegalStateException, it checks the first element as a stored
	 * named property and walks the rest on its value. Only IllegalStateException from the final
	 * walk becomes false; a malformed path raises IllegalArgumentException.
	 */
	public static boolean hasPropertyValue(WorkflowInterpreter workflowInterpreter, String propertySource) throws RemoteException, IllegalStateException {
		Object propertyValue;
		List<String> propertyNames = Collections.emptyList();
		try {
			// The exact names SYSTEM.currentTimeMillis, SYSTEM.env and SYSTEM.properties always
			// exist; their dotted forms walk the remaining elements over the time value, the
			// environment map or the system properties.
			if (propertySource.equals("SYSTEM.currentTimeMillis")) {
				return true;
			} else if (propertySource.startsWith("SYSTEM.currentTimeMillis.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SYSTEM.currentTimeMillis.".length()));
				propertyValue = System.currentTimeMillis();
			} else if (propertySource.equals("SYSTEM.env")) {
				return true;
			} else if (propertySource.startsWith("SYSTEM.env.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SYSTEM.env.".length()));
				propertyValue = System.getenv();
			} else if (propertySource.equals("SYSTEM.properties")) {
				return true;
			} else if (propertySource.startsWith("SYSTEM.properties.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SYSTEM.properties.".length()));
				propertyValue = System.getProperties();
			} else if (propertySource.startsWith("SYSTEM.")) {
				// Other SYSTEM names are matched against the workspace server's system properties
				// by growing a dotted name one element at a time until a value is found. For
				// SYSTEM.a.b.c it tries a, then a.b, then a.b.c, and any elements left over are
				// walked as a path on the value found.
				propertyNames = parsePropertyElements(propertySource.substring("SYSTEM.".length()));
				String sysprop = "";
				propertyValue = null;
				// A [..] element ends the search, since it cannot be part of a system property
				// name.
				while (propertyNames.size() > 0 & propertyValue == null) {
					String prop = propertyNames.remove(0);
					if (isListExpression(prop))
						break;
					sysprop += (sysprop.length() == 0 ? prop : "."+prop);
					propertyValue = workflowInterpreter.getWorkspace().getWorkspaceServer().getSystemProperty(sysprop, null);
				}
				if (propertyValue == null)
					return false;
			} else if (propertySource.startsWith("WORKFLOW.")) {
				propertyNames = parsePropertyElements(propertySource.substring("WORKFLOW.".length()));
				// A successful bean walk on the current workflow answers true at once.
				try {
					getBeanProperty(workflowInterpreter, workflowInterpreter.getCurrentWorkflow(), propertyNames);
					return true;
				} catch (IllegalStateException ex) {
				}
            	// The failed bean walk leaves propertyNames intact, so its first element can still
            	// be checked as a stored workflow property.
            	String propertyName = propertyNames.remove(0);
            	if (!workflowInterpreter.getCurrentWorkflow().hasProperty(propertyName))
            		return false;
				propertyValue = workflowInterpreter.getCurrentWorkflow().getProperty(propertyName);
			} else if (propertySource.startsWith("NODE.")) {
	        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
        		if (node == null)
        			throw new IllegalStateException(propertySource+": node is null");
				propertyNames = parsePropertyElements(propertySource.substring("NODE.".length()));
				try {
					getBeanProperty(workflowInterpreter, node, propertyNames);
					return true;
				} catch (IllegalStateException ex) {
				}
            	String propertyName = propertyNames.remove(0);
            	if (!node.hasProperty(propertyName))
            		return false;
				propertyValue = node.getProperty(propertyName);
			} else if (propertySource.startsWith("INSTANCE.")) {
				// The instance is fetched from the interpreter before the more specific prefixes
				// are tested.
				WorkflowInstance workflowInstance = workflowInterpreter.getWorkflowInstance();
				// The longer prefixes INSTANCE.NODE. and INSTANCE.WORKFLOW. are tested before
				// plain INSTANCE., which would otherwise match them.
				if (propertySource.startsWith("INSTANCE.NODE.")) {
					propertyNames = parsePropertyElements(propertySource.substring("INSTANCE.NODE.".length()));
		        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
		        	String propertyName = propertyNames.remove(0);
		        	if (!workflowInstance.hasProperty(node, propertyName))
		        		return false;
	            	propertyValue = workflowInstance.getProperty(node, propertyName);
				} else if (propertySource.startsWith("INSTANCE.WORKFLOW.")) {
					propertyNames = parsePropertyElements(propertySource.substring("INSTANCE.WORKFLOW.".length()));
					try {
						getBeanProperty(workflowInterpreter, workflowInstance.getWorkflow(), propertyNames);
						return true;
					} catch (IllegalStateException ex) {
					}
		        	String propertyName = propertyNames.remove(0);
	            	if (!workflowInstance.getWorkflow().hasProperty(propertyName))
	            		return false;
	            	propertyValue = workflowInstance.getWorkflow().getProperty(propertyName);
				} else {
					propertyNames = parsePropertyElements(propertySource.substring("INSTANCE.".length()));
					try {
						getBeanProperty(workflowInterpreter, workflowInstance, propertyNames);
						return true;
					} catch (IllegalStateException ex) {
					}
					String propertyName = propertyNames.remove(0);
	            	if (!workflowInstance.hasProperty(propertyName))
	            		return false;
	            	propertyValue = workflowInstance.getProperty(propertyName);
				}
			} else if (propertySource.startsWith("CONTEXT.NODE.")) {
	        	propertyNames = parsePropertyElements(propertySource.substring("CONTEXT.NODE.".length()));
	        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
	        	String propertyName = propertyNames.remove(0);
	        	if (!workflowInterpreter.getCurrentContext().hasObjectProperty(node, propertyName))
	        		return false;
				propertyValue = workflowInterpreter.getCurrentContext().getObjectProperty(node, propertyName);
			} else if (propertySource.startsWith("CONTEXT.WORKFLOW.")) {
            	propertyNames = parsePropertyElements(propertySource.substring("CONTEXT.WORKFLOW.".length()));
				try {
					getBeanProperty(workflowInterpreter, workflowInterpreter.getCurrentContextWorkflow(), propertyNames);
					return true;
				} catch (IllegalStateException ex) {
				}
	        	String propertyName = propertyNames.remove(0);
            	if (!workflowInterpreter.getCurrentContextWorkflow().hasProperty(propertyName))
            		return false;
    			propertyValue = workflowInterpreter.getCurrentContextWorkflow().getProperty(propertyName);
			} else if (propertySource.startsWith("CONTEXT.")) {
            	propertyNames = parsePropertyElements(propertySource.substring("CONTEXT.".length()));
				try {
					getBeanProperty(workflowInterpreter, workflowInterpreter.getCurrentContext(), propertyNames);
					return true;
				} catch (IllegalStateException ex) {
				}
            	String propertyName = propertyNames.remove(0);
            	if (!workflowInterpreter.getCurrentContext().hasObjectProperty(propertyName))
            		return false;
    			propertyValue = workflowInterpreter.getCurrentContext().getObjectProperty(propertyName);
			} else if (propertySource.startsWith("INTERPRETER.NODE.")) {
				// The remainder is used whole as one name without splitting into elements, so a
				// dotted rest is looked up as a single key.
				String sourcePropertyName = propertySource.substring("INTERPRETER.NODE.".length());
	        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
	        	if (!workflowInterpreter.hasProperty(node, sourcePropertyName))
        			return false;
				propertyValue = workflowInterpreter.getProperty(node, sourcePropertyName);
			} else if (propertySource.startsWith("INTERPRETER.")) {
				propertyNames = parsePropertyElements(propertySource.substring("INTERPRETER.".length()));
				try {
					getBeanProperty(workflowInterpreter, workflowInterpreter, propertyNames);
					return true;
				} catch (IllegalStateException ex) {
				}
	        	String propertyName = propertyNames.remove(0);
            	if (!workflowInterpreter.hasProperty(propertyName))
            		return false;
				propertyValue = workflowInterpreter.getProperty(propertyName);
			} else if (propertySource.startsWith("SERVLET.REQUEST.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SERVLET.REQUEST.".length()));
	        	if (!workflowInterpreter.hasProperty("SERVLET", "request"))
            		return false;
				propertyValue = workflowInterpreter.getProperty("SERVLET", "request");
			}  else if (propertySource.startsWith("SERVLET.RESPONSE.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SERVLET.RESPONSE.".length()));
	        	if (!workflowInterpreter.hasProperty("SERVLET", "response"))
            		return false;
				propertyValue = workflowInterpreter.getProperty("SERVLET", "response");
			}  else if (propertySource.startsWith("SERVLET.CONFIG.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SERVLET.CONFIG.".length()));
	        	if (!workflowInterpreter.hasProperty("SERVLET", "config"))
            		return false;
				propertyValue = workflowInterpreter.getProperty("SERVLET", "config");
			}  else if (propertySource.startsWith("SERVLET.CONTEXT.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SERVLET.CONTEXT.".length()));
	        	if (!workflowInterpreter.hasProperty("SERVLET", "config"))
            		return false;
				// The servlet context is derived from the stored servlet config, so a missing
				// config means the context does not resolve.
				javax.servlet.ServletConfig config = (javax.servlet.ServletConfig)workflowInterpreter.getProperty("SERVLET", "config");
				if (config == null)
					return false;
				propertyValue = config.getServletContext();
			} else {
				// A bare reference first takes its first element as a node property of the
				// interpreter. Failing that, it is resolved as a static member or constructor call
				// through getClassProperty, and an unknown-class error or a null result means
				// false.
				propertyNames = parsePropertyElements(propertySource);
	        	String firstElement = propertyNames.get(0);
	        	if (workflowInterpreter.hasNodeProperty(firstElement)) {
					propertyValue = workflowInterpreter.getNodeProperty(firstElement);
					propertyNames.remove(0);
				} else {
					try {
						propertyValue = getClassProperty(workflowInterpreter, propertyNames);
						if (propertyValue == null)
							return false;
					} catch (IllegalArgumentException ex) {
						return false;
					}
				}
			}
		} catch (ParseException ex) {
			// A malformed path surfaces as IllegalArgumentException, not as false.
			throw new IllegalArgumentException("Invalid property expression", ex);
		}
		// The SYSTEM search and getClassProperty consume elements from propertyNames, so this
		// final walk covers only the elements that remain.
		try {
			getBeanProperty(workflowInterpreter, propertyValue, propertyNames);
			return true;
		} catch (IllegalStateException ex) {
		}
		return false;
	}

	/**
	 * Resolves a reference such as WORKFLOW.owner.name to its value. The leading prefix picks the
	 * root object, and parsePropertyElements splits the rest into elements for getBeanProperty.
	 * For workflow, node, instance, context and interpreter roots the whole path is first read as
	 * bean properties of the root; when that throws IllegalStateException, the first element is
	 * read as a stored named property and the remaining elements are walked on its value.
	 */
	public static Object getPropertyValue(WorkflowInterpreter workflowInterpreter, String propertySource) throws RemoteException, IllegalStateException {
		Object propertyValue;
		List<String> propertyNames = Collections.emptyList();
		try {
			// Exact SYSTEM names return at once, so a fresh time value or the live environment and
			// system properties are returned without a path walk.
			if (propertySource.equals("SYSTEM.currentTimeMillis")) {
				return new Long(System.currentTimeMillis());
			} else if (propertySource.startsWith("SYSTEM.currentTimeMillis.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SYSTEM.currentTimeMillis.".length()));
				propertyValue = new Long(System.currentTimeMillis());
			} else if (propertySource.equals("SYSTEM.env")) {
				return System.getenv();
			} else if (propertySource.startsWith("SYSTEM.env.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SYSTEM.env.".length()));
				propertyValue = System.getenv();
			} else if (propertySource.equals("SYSTEM.properties")) {
				return System.getProperties();
			} else if (propertySource.startsWith("SYSTEM.properties.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SYSTEM.properties.".length()));
				propertyValue = System.getProperties();
			} else if (propertySource.startsWith("SYSTEM.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SYSTEM.".length()));
				String sysprop = "";
				propertyValue = null;
				while (propertyNames.size() > 0 & propertyValue == null) {
					String prop = propertyNames.remove(0);
					if (isListExpression(prop))
						break;
					sysprop += (sysprop.length() == 0 ? prop : "."+prop);
					propertyValue = workflowInterpreter.getWorkspace().getWorkspaceServer().getSystemProperty(sysprop, null);
				}
				// An unknown system property resolves to null rather than raising an error.
				if (propertyValue == null)
					return propertyValue;
			} else if (propertySource.startsWith("WORKFLOW.")) {
				propertyNames = parsePropertyElements(propertySource.substring("WORKFLOW.".length()));
				// A successful bean walk returns at once and skips the stored-property fallback.
				try {
					return getBeanProperty(workflowInterpreter, workflowInterpreter.getCurrentWorkflow(), propertyNames);
				} catch (IllegalStateException ex) {
				}
				// The fallback reads the stored property named by the first element; the rest of
				// the path is applied to it at the end of the method.
				propertyValue = workflowInterpreter.getCurrentWorkflow().getProperty(propertyNames.remove(0));
			} else if (propertySource.startsWith("NODE.")) {
	        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
        		if (node == null)
        			throw new IllegalStateException(propertySource+": node is null");
				propertyNames = parsePropertyElements(propertySource.substring("NODE.".length()));
				try {
					return getBeanProperty(workflowInterpreter, node, propertyNames);
				} catch (IllegalStateException ex) {
				}
				propertyValue = node.getProperty(propertyNames.remove(0));
			} else if (propertySource.startsWith("INSTANCE.")) {
				WorkflowInstance workflowInstance = workflowInterpreter.getWorkflowInstance();
				// Per-node instance properties are read straight from the instance, with no bean
				// attempt first.
				if (propertySource.startsWith("INSTANCE.NODE.")) {
					propertyNames = parsePropertyElements(propertySource.substring("INSTANCE.NODE.".length()));
		        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
	            	// The node comes from the interpreter and is not checked for null here, unlike
	            	// the NODE. branch.
	            	propertyValue = workflowInstance.getProperty(node, propertyNames.remove(0));
				} else if (propertySource.startsWith("INSTANCE.WORKFLOW.")) {
					propertyNames = parsePropertyElements(propertySource.substring("INSTANCE.WORKFLOW.".length()));
					try {
						return getBeanProperty(workflowInterpreter, workflowInstance.getWorkflow(), propertyNames);
					} catch (IllegalStateException ex) {
					}
	            	propertyValue = workflowInstance.getWorkflow().getProperty(propertyNames.remove(0));
				} else {
					propertyNames = parsePropertyElements(propertySource.substring("INSTANCE.".length()));
					try {
						return getBeanProperty(workflowInterpreter, workflowInstance, propertyNames);
					} catch (IllegalStateException ex) {
					}
	            	propertyValue = workflowInstance.getProperty(propertyNames.remove(0));
				}
			} else if (propertySource.startsWith("CONTEXT.NODE.")) {
	        	propertyNames = parsePropertyElements(propertySource.substring("CONTEXT.NODE.".length()));
	        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
				propertyValue = workflowInterpreter.getCurrentContext().getObjectProperty(node, propertyNames.remove(0));
			} else if (propertySource.startsWith("CONTEXT.WORKFLOW.")) {
	        	propertyNames = parsePropertyElements(propertySource.substring("CONTEXT.WORKFLOW.".length()));
				try {
					return getBeanProperty(workflowInterpreter, workflowInterpreter.getCurrentContextWorkflow(), propertyNames);
				} catch (IllegalStateException ex) {
				}
				propertyValue = workflowInterpreter.getCurrentContextWorkflow().getProperty(propertyNames.remove(0));
			} else if (propertySource.startsWith("CONTEXT.")) {
	        	propertyNames = parsePropertyElements(propertySource.substring("CONTEXT.".length()));
				try {
					return getBeanProperty(workflowInterpreter, workflowInterpreter.getCurrentContext(), propertyNames);
				} catch (IllegalStateException ex) {
				}
				propertyValue = workflowInterpreter.getCurrentContext().getObjectProperty(propertyNames.remove(0));
			} else if (propertySource.startsWith("INTERPRETER.NODE.")) {
				// As in hasPropertyValue, the remainder is one unsplit name, and no path walk
				// follows because propertyNames stays empty.
				String sourcePropertyName = propertySource.substring("INTERPRETER.NODE.".length());
	        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
				propertyValue = workflowInterpreter.getProperty(node, sourcePropertyName);
			} else if (propertySource.startsWith("INTERPRETER.")) {
	        	propertyNames = parsePropertyElements(propertySource.substring("INTERPRETER.".length()));
				try {
					return getBeanProperty(workflowInterpreter, workflowInterpreter, propertyNames);
				} catch (IllegalStateException ex) {
				}
        		propertyValue = workflowInterpreter.getProperty(propertyNames.remove(0));
			} else if (propertySource.startsWith("SERVLET.REQUEST.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SERVLET.REQUEST.".length()));
				propertyValue = workflowInterpreter.getProperty("SERVLET", "request");
			} else if (propertySource.startsWith("SERVLET.RESPONSE.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SERVLET.RESPONSE.".length()));
				propertyValue = workflowInterpreter.getProperty("SERVLET", "response");
			} else if (propertySource.startsWith("SERVLET.CONFIG.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SERVLET.CONFIG.".length()));
				propertyValue = workflowInterpreter.getProperty("SERVLET", "config");
			} else if (propertySource.startsWith("SERVLET.CONTEXT.")) {
				propertyNames = parsePropertyElements(propertySource.substring("SERVLET.CONTEXT.".length()));
				javax.servlet.ServletConfig config = (javax.servlet.ServletConfig)workflowInterpreter.getProperty("SERVLET", "config");
				// A missing servlet config gives a null root; the final walk then fails unless the
				// path is just toString.
				propertyValue = config == null ? null : config.getServletContext();
			} else {
				// A bare reference such as items.size first tries items as a node property.
				// Otherwise the path is read as a class reference, so System.currentTimeMillis()
				// resolves java.lang.System and calls the static method.
				propertyNames = parsePropertyElements(propertySource);
	        	String firstElement = propertyNames.get(0);
	        	if (workflowInterpreter.hasNodeProperty(firstElement)) {
					propertyValue = workflowInterpreter.getNodeProperty(firstElement);
					propertyNames.remove(0);
				} else {
					propertyValue = getClassProperty(workflowInterpreter, propertyNames);
				}
			}
		} catch (ParseException ex) {
			throw new IllegalArgumentException("Invalid property expression", ex);
		}
		// getClassProperty leaves in propertyNames only the elements it did not consume, so any
		// trailing path is applied to its result here; an empty remainder returns the root itself.
		propertyValue = getBeanProperty(workflowInterpreter, propertyValue, propertyNames);
		return propertyValue;
	}

	/**
	 * Returns the whole property map of one scope, named without a trailing dot (SYSTEM, WORKFLOW,
	 * NODE, INSTANCE.NODE and so on). Both the instance and the node are fetched before the scope
	 * is chosen.
	 */
	public static Map getPropertyValues(WorkflowInterpreter workflowInterpreter, String propertyScopeStr) throws RemoteException, IllegalStateException {
		Map propertyValues = Collections.EMPTY_MAP;

		// The instance and node are read once and reused by whichever scope branch applies.
		WorkflowInstance workflowInstance = workflowInterpreter.getWorkflowInstance();
		WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
		if (propertyScopeStr.equals("SYSTEM")) {
			propertyValues = workflowInterpreter.getWorkspace().getWorkspaceServer().getSystemProperties();
		} else if (propertyScopeStr.equals("WORKFLOW")) {
			propertyValues = workflowInterpreter.getCurrentWorkflow().getProperties();
		} else if (propertyScopeStr.equals("NODE")) {
    		if (node == null)
    			throw new IllegalStateException(propertyScopeStr+": node is null");
			propertyValues = node.getProperties();
		} else if (propertyScopeStr.equals("INSTANCE.NODE")) {
			propertyValues = workflowInstance.getProperties(node);
		} else if (propertyScopeStr.equals("INSTANCE.WORKFLOW")) {
			propertyValues = workflowInstance.getWorkflow().getProperties();
		} else if (propertyScopeStr.equals("INSTANCE")) {
			propertyValues = workflowInstance.getProperties();
		} else if (propertyScopeStr.equals("CONTEXT.NODE")) {
			propertyValues = workflowInterpreter.getCurrentContext().getObjectProperties(node);
		} else if (propertyScopeStr.equals("CONTEXT.WORKFLOW")) {
			propertyValues = workflowInterpreter.getCurrentContextWorkflow().getProperties();
		} else if (propertyScopeStr.equals("CONTEXT")) {
			propertyValues = workflowInterpreter.getCurrentContext().getObjectProperties();
		} else if (propertyScopeStr.equals("INTERPRETER.NODE")) {
			propertyValues = workflowInterpreter.getProperties(node);
		} else if (propertyScopeStr.equals("INTERPRETER")) {
			propertyValues = workflowInterpreter.getProperties();
		} else {
			// Any unrecognised scope name returns the interpreter's node properties.
			propertyValues = workflowInterpreter.getNodeProperties();
		}

		// Wrapped values are replaced by their wrapped objects through Entry.setValue, which
		// changes the returned map itself.
		for (Iterator itr = propertyValues.entrySet().iterator(); itr.hasNext(); ) {
			Map.Entry entry = (Map.Entry)itr.next();
			Object value = entry.getValue();
			if (value instanceof TransientObjectWrapper) {
				entry.setValue(((TransientObjectWrapper)value).getWrappedObject());
			}
		}
		return propertyValues;
	}

	/**
	 * Assigns propValue at the end of a property path on target. The parent object is read from
	 * all elements except the last, and the last element then selects the write. When the last
	 * element is an [index], or the parent cannot be read, the last two elements are instead
	 * treated as an indexed setter name and its index.
	 */
	public static void setBeanProperty(WorkflowInterpreter workflowInterpreter, Object target, List<String> propElements, Object propValue) throws IllegalArgumentException, IllegalStateException, RemoteException {
		// A null target or an empty path cannot be written and raises IllegalArgumentException.
		if (target == null || propElements.size() == 0)
			throw new IllegalArgumentException("Invalid property expression.");
		if (target instanceof TransientObjectWrapper)
			target = ((TransientObjectWrapper)target).getWrappedObject();
		// name is the element that receives the value; the elements before it lead to the object
		// that owns it.
		String name = propElements.get(propElements.size()-1);
		IllegalStateException ise = null;
		boolean isIndexed = false;
		// With a single element there is no parent to read, so the write applies to target itself.
		if (propElements.size() >= 2) {
			if (name.startsWith("[") && name.endsWith("]")) {
				isIndexed = true;
			} else {
				try {
					target = getBeanProperty(workflowInterpreter, target, propElements.subList(0, propElements.size()-1));
				} catch (IllegalStateException ex) {
					// The lookup error is kept so that, if the indexed form cannot be reached
					// either, the earlier failure is the one reported.
					ise = ex;
					isIndexed = true;
				}
			}
		}
		if (!isIndexed) {
	    	PropertyAccessorImpl pacc = new PropertyAccessorImpl(target);
			// A bean setter takes priority over the collection, array and map forms below.
			if (pacc.hasSetProperty(name)) {
    			try {
    				pacc.setPropertyByName(name, propValue);
    			} catch (Exception ex) {
    				IllegalStateException wrapper = new IllegalStateException("Error while setting property named '"+name+"' for object of class "+target.getClass().getName());
    				wrapper.initCause(ex);
    				throw wrapper;
    			}
	    	} else if ((target instanceof File || target instanceof URL) && "writeBytes".equals(name)) {
    			try {
    				// writeBytes on a File or URL writes the value's content, as on the read side.
    				writeBytes(target, propValue);
    			} catch (Exception ex) {
    				IllegalStateException wrapper = new IllegalStateException("Error writing to target: "+target);
    				wrapper.initCause(ex);
    				throw wrapper;
    			}
    		} else if (target instanceof Collection && name.equals("[]")) {
    			((Collection)target).add(propValue);
	    	} else if (target instanceof Collection && "copy".equals(name)) {
    			// copy and fill replace a collection's contents; the preceding [] branch appends
    			// propValue to any collection.
    			copyToCollection((Collection)target, propValue);
	    	} else if (target instanceof Collection && "fill".equals(name)) {
    			fillCollection((Collection)target, propValue);
	    	} else if (target instanceof List && name.equals("[]")) {
    			((List)target).add(propValue);
    		} else if (target instanceof List && name.startsWith("[") && name.endsWith("]")) {
    			// For a List or array slot, the index expression is evaluated and converted
    			// through its string form, so [$n] with n = 2 and [2] both address slot 2.
    			// List.set needs the slot to exist already.
    			String indexPropName = name.substring(1, name.length()-1);
    			Object indexValue = getProperty(workflowInterpreter, indexPropName);
    			int index;
    			try {
    				// A non-numeric index is rethrown as IllegalStateException with the message of
    				// the original exception.
    				index = new Integer(String.valueOf(indexValue)).intValue();
		    	} catch (NumberFormatException ex) {
		    		throw new IllegalStateException(ex.getMessage());
		    	}
    			((List)target).set(index, propValue);
    		} else if (target instanceof Map && name.startsWith("[") && name.endsWith("]")) {
    			// The map key is the evaluated expression, so ['a'] stores under the text a and
    			// [$k] stores under the value of k.
    			String indexPropName = name.substring(1, name.length()-1);
    			Object indexValue = getProperty(workflowInterpreter, indexPropName);
    			((Map)target).put(indexValue, propValue);
	    	} else if (target.getClass().isArray() && (name.startsWith("[") && name.endsWith("]"))) {
    			String indexPropName = name.substring(1, name.length()-1);
    			Object indexValue = getProperty(workflowInterpreter, indexPropName);
    			int index;
    			try {
    				index = new Integer(String.valueOf(indexValue)).intValue();
		    	} catch (NumberFormatException ex) {
		    		throw new IllegalStateException(ex.getMessage());
		    	}
				// Array elements go through setArrayElement, so the value is coerced to the
				// component type.
				setArrayElement(target, index, propValue);
    		} else if (target.getClass().isArray() && "copy".equals(name)) {
				// copy and fill on arrays keep the array's length and coerce each element.
				copyToArray(target, propValue);
    		} else if (target.getClass().isArray() && "fill".equals(name)) {
				fillArray(target, propValue);
			} else {
    	    	throw new IllegalStateException("No property to set named \""+name+"\" for object of class "+target.getClass().getName());
    		}
		} else {
			// Indexed Property
			if (propElements.size() >= 2) {
				try {
					// The indexed form reads the owner of the property from all elements except
					// the last two; for the path list, [0] that owner is the target itself.
					target = getBeanProperty(workflowInterpreter, target, propElements.subList(0, propElements.size()-2));
				} catch (IllegalStateException ex) {
					// If an earlier parent lookup already failed, that first error is the one
					// reported.
					throw ise == null ? ex : ise;
				}
				if (target != null) {
					name = propElements.get(propElements.size()-2);
	    			String indexPropName = propElements.get(propElements.size()-1);
    				Object indexValue;
    				Class indexClass;
	    			// Index resolution matches getBeanProperty: [expr] is evaluated, a bare
	    			// element is a String key, and a String index that parses as an int or reads
	    			// true or false becomes that primitive.
	    			if (indexPropName.startsWith("[") && indexPropName.endsWith("]")) {
	        			indexPropName = indexPropName.substring(1, indexPropName.length()-1).trim();
	    				indexValue = getProperty(workflowInterpreter, indexPropName);
	    				indexClass = indexValue == null ? null : indexValue.getClass();
	    			} else {
	    				indexValue = indexPropName;
	    				indexClass = String.class;
	    			}
	    			if (indexValue instanceof String) {
		    			try {
			    			indexValue = new Integer((String)indexValue);
			    			indexClass = Integer.TYPE;
		    			} catch (Exception ex) {
			    			if (((String)indexValue).equalsIgnoreCase("true") || ((String)indexValue).equalsIgnoreCase("false")) {
			    				indexValue = new Boolean((String)indexValue);
			    				indexClass = Boolean.TYPE;
			    			}
		    			}
	    			}
			    	PropertyAccessorImpl pacc = new PropertyAccessorImpl(target);
					// A matching indexed setter is needed; otherwise the write fails with the
					// owner's class name in the message.
					if (pacc.hasIndexedSetProperty(name, indexClass)) {
		    			try {
		    				pacc.setIndexedPropertyByName(name, indexValue, propValue);
		    			} catch (Exception ex) {
		    				IllegalStateException wrapper = new IllegalStateException("Error while setting property named '"+name+"' for object of class "+target.getClass().getName());
		    				wrapper.initCause(ex);
		    				throw wrapper;
		    			}
			    	} else {
		    	    	throw new IllegalStateException("No property to set named '"+name+"' for object of class "+target.getClass().getName());
		    		}
				}
			}
	    	// A parent path that evaluates to null is an error here rather than a silent no-op.
	    	if (target == null)
    	    	throw new IllegalStateException("No property to set named \""+name+"\" for null object");
		}
	}

	/**
	 * Assigns a value to the reference named by evaluating propertyTarget, so the target may
	 * itself be an expression such as $name that yields the reference text. For workflow, node,
	 * instance, context and interpreter roots the path is first set as bean properties of the
	 * root. If that throws IllegalStateException, a one-element path is stored as a named
	 * property, and a longer one is set on the stored value of its first element.
	 */
	public static void setProperty(WorkflowInterpreter workflowInterpreter, String propertyTarget, Object propertyValue) throws RemoteException, IllegalArgumentException, IllegalStateException {
		// The target "null", in any case, discards the value.
		if ("null".equalsIgnoreCase(propertyTarget))
			return;
		String fullTargetPropertyName = null;
		try {
			// The target must evaluate to a non-empty String; any other result becomes
			// IllegalArgumentException.
			fullTargetPropertyName = (String)getProperty(workflowInterpreter, propertyTarget);
			if (fullTargetPropertyName == null || fullTargetPropertyName.length() == 0)
				throw new IllegalArgumentException("Target property name evaluates to 'null'.");
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("Target property name does not evaluate to a property name: "+propertyTarget);
		}
        try {
			if (fullTargetPropertyName.startsWith("SYSTEM.")) {
				// System properties are stored as text, so the value is converted with
				// String.valueOf, and null becomes "null".
				workflowInterpreter.getWorkspace().getWorkspaceServer().setSystemProperty(fullTargetPropertyName.substring("SYSTEM.".length()), String.valueOf(propertyValue));
			} else if (fullTargetPropertyName.startsWith("WORKFLOW.")) {
				List<String> propElements = parsePropertyElements(fullTargetPropertyName.substring("WORKFLOW.".length()));
				try {
					// The bean setter path is tried first so that real workflow properties take
					// precedence over stored named ones.
					setBeanProperty(workflowInterpreter, workflowInterpreter.getCurrentWorkflow(), propElements, propertyValue);
				} catch (IllegalStateException ex) {
		        	// The failed setBeanProperty call does not modify propElements, so the full
		        	// path is still available here.
		        	if (propElements.size() == 1) {
		        		Object propKey = propElements.remove(0);
		        		try {
		        			workflowInterpreter.getCurrentWorkflow().setProperty(propKey, propertyValue);
		        		} catch (ObjectNotStorableException ex2) {
		        			// A value the store rejects with ObjectNotStorableException is
		        			// replaced by null under the same key, so the key is still written.
		        			workflowInterpreter.getCurrentWorkflow().setProperty(propKey, null);
		        		}
		        	} else {
		        		Object targetObj = workflowInterpreter.getCurrentWorkflow().getProperty(propElements.remove(0));
						setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
		        	}
				}
			} else if (fullTargetPropertyName.startsWith("NODE.")) {
	        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
        		if (node == null)
        			throw new IllegalStateException(fullTargetPropertyName+": node is null");
				List<String> propElements = parsePropertyElements(fullTargetPropertyName.substring("NODE.".length()));
				try {
					setBeanProperty(workflowInterpreter, node, propElements, propertyValue);
				} catch (IllegalStateException ex) {
		        	if (propElements.size() == 1) {
		        		Object propKey = propElements.remove(0);
		        		try {
		        			node.setProperty(propKey, propertyValue);
		        		} catch (ObjectNotStorableException ex2) {
		        			node.setProperty(propKey, null);
		        		}
		        	} else {
		        		Object targetObj = node.getProperty(propElements.remove(0));
						setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
		        	}
				}
			} else if (fullTargetPropertyName.startsWith("INSTANCE.")) {
				WorkflowInstance workflowInstance = workflowInterpreter.getWorkflowInstance();
				if (fullTargetPropertyName.startsWith("INSTANCE.NODE.")) {
					// Per-node instance properties have no bean form: a one-element path is stored
					// directly, and longer paths are set on the stored value of the first element.
					List propElements = parsePropertyElements(fullTargetPropertyName.substring("INSTANCE.NODE.".length()));
		        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
		        	if (propElements.size() == 1) {
		        		Object propKey = propElements.remove(0);
		        		try {
		        			workflowInstance.setProperty(node, propKey, propertyValue);
		        		} catch (ObjectNotStorableException ex2) {
		        			workflowInstance.setProperty(node, propKey, null);
		        		}
		        	} else {
		        		Object targetObj = workflowInstance.getProperty(node, propElements.remove(0));
						setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
		        	}
				} else if (fullTargetPropertyName.startsWith("INSTANCE.WORKFLOW.")) {
					List propElements = parsePropertyElements(fullTargetPropertyName.substring("INSTANCE.WORKFLOW.".length()));
					try {
						setBeanProperty(workflowInterpreter, workflowInstance.getWorkflow(), propElements, propertyValue);
					} catch (IllegalStateException ex) {
						if (propElements.size() == 1) {
							Object propKey = propElements.remove(0);
		            		try {
		            			workflowInstance.getWorkflow().setProperty(propKey, propertyValue);
		            		} catch (ObjectNotStorableException ex2) {
		            			workflowInstance.getWorkflow().setProperty(propKey, null);
		            		}
	            		} else {
	            			Object targetObj = workflowInstance.getWorkflow().getProperty(propElements.remove(0));
	    					setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
	            		}
					}
				} else {
					List propElements = parsePropertyElements(fullTargetPropertyName.substring("INSTANCE.".length()));
					try {
						setBeanProperty(workflowInterpreter, workflowInstance, propElements, propertyValue);
					} catch (IllegalStateException ex) {
						if (propElements.size() == 1) {
							Object propKey = propElements.remove(0);
		            		try {
		            			workflowInstance.setProperty(propKey, propertyValue);
		            		} catch (ObjectNotStorableException ex2) {
		            			workflowInstance.setProperty(propKey, null);
		            		}
	            		} else {
	            			Object targetObj = workflowInstance.getProperty(propElements.remove(0));
	    					setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
	            		}
			        }
				}
			} else if (fullTargetPropertyName.startsWith("CONTEXT.NODE.")) {
				// Context node properties, like instance node properties, are stored directly
				// without a bean attempt.
				List propElements = parsePropertyElements(fullTargetPropertyName.substring("CONTEXT.NODE.".length()));
	        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
	        	if (propElements.size() == 1) {
	        		Object propKey = propElements.remove(0);
	        		try {
	        			workflowInterpreter.getCurrentContext().setObjectProperty(node, propKey, propertyValue);
	        		} catch (ObjectNotStorableException ex) {
	        			workflowInterpreter.getCurrentContext().setObjectProperty(node, propKey, null);
	        		}
	        	} else {
	        		Object targetObj = workflowInterpreter.getCurrentContext().getObjectProperty(node, propElements.remove(0));
					setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
	        	}
			} else if (fullTargetPropertyName.startsWith("CONTEXT.WORKFLOW.")) {
				List propElements = parsePropertyElements(fullTargetPropertyName.substring("CONTEXT.WORKFLOW.".length()));
				try {
					setBeanProperty(workflowInterpreter, workflowInterpreter.getCurrentContextWorkflow(), propElements, propertyValue);
				} catch (IllegalStateException ex) {
		        	if (propElements.size() == 1) {
		        		Object propKey = propElements.remove(0);
		        		try {
		        			workflowInterpreter.getCurrentContextWorkflow().setProperty(propKey, propertyValue);
		        		} catch (ObjectNotStorableException ex2) {
		        			workflowInterpreter.getCurrentContextWorkflow().setProperty(propKey, null);
		        		}
		        	} else {
		        		Object targetObj = workflowInterpreter.getCurrentContextWorkflow().getProperty(propElements.remove(0));
						setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
		        	}
				}
            } else if (fullTargetPropertyName.startsWith("CONTEXT.")) {
				List propElements = parsePropertyElements(fullTargetPropertyName.substring("CONTEXT.".length()));
				try {
					setBeanProperty(workflowInterpreter, workflowInterpreter.getCurrentContext(), propElements, propertyValue);
				} catch (IllegalStateException ex) {
		        	if (propElements.size() == 1) {
		        		Object propKey = propElements.remove(0);
		        		try {
		        			workflowInterpreter.getCurrentContext().setObjectProperty(propKey, propertyValue);
		        		} catch (ObjectNotStorableException ex2) {
		        			workflowInterpreter.getCurrentContext().setObjectProperty(propKey, null);
		        		}
		        	} else {
		        		Object targetObj = workflowInterpreter.getCurrentContext().getObjectProperty(propElements.remove(0));
						setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
		        	}
				}
			} else if (fullTargetPropertyName.startsWith("INTERPRETER.NODE.")) {
				// Interpreter node properties are handled the same way, keyed by the current node.
				List propElements = parsePropertyElements(fullTargetPropertyName.substring("INTERPRETER.NODE.".length()));
	        	WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
	        	if (propElements.size() == 1) {
	        		Object propKey = propElements.remove(0);
	        		try {
	        			workflowInterpreter.setProperty(node, propKey, propertyValue);
	        		} catch (ObjectNotStorableException ex2) {
	        			workflowInterpreter.setProperty(node, propKey, null);
	        		}
	        	} else {
	        		Object targetObj = workflowInterpreter.getProperty(node, propElements.remove(0));
					setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
	        	}
			} else if (fullTargetPropertyName.startsWith("INTERPRETER.")) {
				List propElements = parsePropertyElements(fullTargetPropertyName.substring("INTERPRETER.".length()));
				try {
					setBeanProperty(workflowInterpreter, workflowInterpreter, propElements, propertyValue);
				} catch (IllegalStateException ex) {
		        	if (propElements.size() == 1) {
		        		Object propKey = propElements.remove(0);
		        		try {
		        			workflowInterpreter.setProperty(propKey, propertyValue);
		        		} catch (ObjectNotStorableException ex2) {
		        			workflowInterpreter.setProperty(propKey, null);
		        		}
		        	} else {
		        		Object targetObj = workflowInterpreter.getProperty(propElements.remove(0));
						setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
		        	}
				}
			} else if (fullTargetPropertyName.startsWith("SERVLET.REQUEST.")) {
				List propElements = parsePropertyElements(fullTargetPropertyName.substring("SERVLET.REQUEST.".length()));
				// Servlet request and response are looked up from the interpreter and the whole
				// path is set on them with no fallback; SERVLET.CONFIG. has no branch of its own
				// here.
				Object propValue = workflowInterpreter.getProperty("SERVLET", "request");
        		setBeanProperty(workflowInterpreter, propValue, propElements, propertyValue);
			} else if (fullTargetPropertyName.startsWith("SERVLET.RESPONSE.")) {
				List propElements = parsePropertyElements(fullTargetPropertyName.substring("SERVLET.RESPONSE.".length()));
				Object propValue = workflowInterpreter.getProperty("SERVLET", "response");
        		setBeanProperty(workflowInterpreter, propValue, propElements, propertyValue);
			} else if (fullTargetPropertyName.startsWith("SERVLET.CONTEXT.")) {
				List propElements = parsePropertyElements(fullTargetPropertyName.substring("SERVLET.CONTEXT.".length()));
				javax.servlet.ServletConfig config = (javax.servlet.ServletConfig)workflowInterpreter.getProperty("SERVLET", "config");
				Object propValue = config.getServletContext();
        		setBeanProperty(workflowInterpreter, propValue, propElements, propertyValue);
			} else {
				// Bare names: a single element is stored as a node property of the interpreter.
				List<String> propElements = parsePropertyElements(fullTargetPropertyName);
				if (propElements.size() == 1) {
	        		Object propKey = propElements.remove(0);
        			try {
        				workflowInterpreter.setNodeProperty(propKey, propertyValue);
        			} catch (ObjectNotStorableException ex2) {
        				workflowInterpreter.setNodeProperty(propKey, null);
        			}
	        	} else {
					Object targetObj = null;
		        	String firstElement = propElements.get(0);
		        	// A longer path is set on an existing node property named by its first
		        	// element, or otherwise treated as a static member path through
		        	// setClassProperty.
		        	if (workflowInterpreter.hasNodeProperty(firstElement)) {
						targetObj = workflowInterpreter.getNodeProperty(firstElement);
						propElements.remove(0);
						setBeanProperty(workflowInterpreter, targetObj, propElements, propertyValue);
					} else {
						setClassProperty(workflowInterpreter, propElements, propertyValue);
					}
	        	}
			}
		} catch (ParseException ex) {
			throw new IllegalArgumentException("Invalid property expression", ex);
		}
	}

	/**
	 * Resolves the leading part of a path as a class reference and removes the consumed elements
	 * from propElements, leaving the rest for the caller. Elements are joined into a dotted class
	 * name until a class loads; the next element then selects a constructor call (args), an array
	 * allocation [n][m], or a static member name, which may itself be followed by (args). For
	 * java.util.Date().time, the elements java, util, Date and () build a new Date, and time is
	 * left for getBeanProperty.
	 */
	public static Object getClassProperty(WorkflowInterpreter workflowInterpreter, List<String> propElements) throws RemoteException {
		Object targetObj = null;
    	String className = null;
    	String propName = null;
    	Class cls = null;
    	// The java.lang shortcut is tried only for the first element.
    	if (propElements.size() > 0) {
    		// Check for prefix-less class name
    		String curElement = propElements.get(0);
        	// An initial capital first tries java.lang, so String and System need no package; if
        	// no such class exists, the element stays in the list for the dotted-name search.
        	if (Character.isUpperCase(curElement.charAt(0))) {
        		try {
					cls = AllianceClassUtil.forName("java.lang."+curElement);
					propElements.remove(0);
				} catch (ClassNotFoundException e) {
				}
        	}
    	}
    	while (propElements.size() > 0) {
    		String curElement = propElements.get(0);
    		try {
    			if (cls == null) {
    	        	// Until a class is known, every element must look like an identifier;
    	        	// otherwise the path is reported as an unknown class, naming the dotted prefix
    	        	// built so far.
    	        	if (curElement.length() == 0 || !Character.isUnicodeIdentifierStart(curElement.charAt(0)))
    	        		throw new IllegalArgumentException("Unknown class: \""+(className != null ? className : curElement)+"\"");
    	    		propElements.remove(0);
	    			try {
	    				// A failed load only extends the name: java fails, java.util fails, and
	    				// java.util.Date loads.
	    				className = className == null ? curElement : className+"."+curElement;
	    				cls = AllianceClassUtil.forName(className);
	    			} catch (ClassNotFoundException e) {
	    			}
	    			continue;
    			} else if (propName == null) {
    				propElements.remove(0);
    				// A non-call element after a loaded class is either an array size or a member
    				// name.
    				if (!curElement.startsWith("(") || !curElement.endsWith(")")) {
    					if (curElement.startsWith("[") && curElement.endsWith("]")) {
    						// Consecutive [size] elements give the dimensions, so String[2][3]
    						// allocates a two-by-three String array; each size may be an
    						// expression and must evaluate to an Integer, Long or numeric string.
    						List<Integer> dims = new ArrayList<Integer>();
    						while (true) {
	    						String sizeExpr = curElement.substring(1, curElement.length()-1);
	    						try {
		    						Object sizeObj = getProperty(workflowInterpreter, sizeExpr);
			    					int size;
			    					if (sizeObj instanceof Integer) {
			    						size = (Integer)sizeObj;
			    					} else if (sizeObj instanceof Long) {
			    						size = ((Long)sizeObj).intValue();
			    					} else {
			    						size = Integer.parseInt(String.valueOf(sizeObj));
			    					}
			    					dims.add(size);
			    					if (propElements.size() > 0) {
				    					curElement = propElements.get(0);
				    					if (curElement.startsWith("[") && curElement.endsWith("]")) {
				    						propElements.remove(0);
				    						continue;
				    					}
			    					}
									break;
								} catch (Exception ex) {
			    					IllegalStateException wrapper = new IllegalStateException("Error accessing array size: "+sizeExpr);
			    					wrapper.initCause(ex);
			    					throw wrapper;
								}
    						}
    						int[] sizes = new int[dims.size()];
    						for (int i = 0; i < dims.size(); i++) {
    							sizes[i] = dims.get(i);
    						}
    						// Array.newInstance with a dimensions array creates the nested arrays
    						// for all given levels.
    						targetObj = Array.newInstance(cls, sizes);
							// Clearing cls marks targetObj as the result; the same happens after a
							// constructor or static method call.
							cls = null;
    						break;
    					}
			    		if (curElement.length() == 0 || !Character.isUnicodeIdentifierStart(curElement.charAt(0)))
			    			throw new IllegalArgumentException("Invalid property expression");
    					propName = curElement;
    					continue;
    				} else {
    	    			// The constructor arguments come from the group's body parsed as a list
    	    			// literal, then AllianceClassUtil.newInstance creates the object.
    	    			List argList = (List)getListBodyValues(workflowInterpreter, curElement.substring(1, curElement.length()-1));
    	    			Object[] args = argList.toArray();
    					targetObj = AllianceClassUtil.newInstance(cls, args);
						cls = null;
					}
    			} else if (curElement.startsWith("(") && curElement.endsWith(")")) {
    				propElements.remove(0);
	    			List argList = (List)getListBodyValues(workflowInterpreter, curElement.substring(1, curElement.length()-1));
	    			Object[] args = argList.toArray();
					// A call element after a member name invokes the static method of that name
					// with the parsed arguments.
					targetObj = AllianceClassUtil.invokeMethod(null, cls, propName, args);
					targetObj = AllianceClassUtil.Void.getValue(targetObj);
					cls = null;
					propName = null;
    			}
    			// At most one member step is taken: once the class is followed by a constructor,
    			// array, member name or call, the loop stops and the remaining elements stay in
    			// propElements.
    			break;
    		} catch (IllegalAccessException ex) {
    			throw new IllegalArgumentException("Invalid property expression", ex);
    		} catch (InstantiationException ex) {
    			throw new IllegalArgumentException("Invalid property expression", ex);
    		} catch (InvocationTargetException ex) {
    			throw new IllegalArgumentException("Invalid property expression", ex);
    		} catch (NoSuchMethodException ex) {
    			throw new IllegalArgumentException("Invalid property expression", ex);
    		}
    	}
    	// If a class is still pending, the result is the Class itself when no member was named, or
    	// the member's value read through a PropertyAccessorImpl bound to that class.
    	if (cls != null) {
    		if (propName == null) 
    			targetObj = cls;
			else {
				if (propName.startsWith("[") && propName.endsWith("]")) {
					try {
						// A bracketed member name is computed from its expression, which must
						// yield a String.
						propName = (String)getProperty(workflowInterpreter, propName.substring(1, propName.length()-1));
					} catch (ClassCastException ex) {
						throw new IllegalArgumentException("Invalid property expression");
					}
	    		}
			    if ("class".equals(propName))
					targetObj = cls;
			    else {
			    	// The accessor is bound to the class rather than to an instance, so only
			    	// static properties are read.
			    	PropertyAccessorImpl clsAccessor = new PropertyAccessorImpl();
			    	clsAccessor.setObjectClass(cls);
			    	try {
				    	if (clsAccessor.hasGetProperty(propName)) {
							targetObj = clsAccessor.getPropertyByName(propName);
				    	} else if (propElements.size() > 0 && propElements.get(0).startsWith("[") && propElements.get(0).endsWith("]")) {
				    		// A following [index] element selects an indexed static getter and is
				    		// consumed.
				    		String indexName = propElements.remove(0);
				    		Object index = getProperty(workflowInterpreter, indexName.substring(1, indexName.length()-1));
							targetObj = clsAccessor.getIndexedPropertyByName(propName, index);
					    } else {
				    		throw new IllegalArgumentException("Invalid property expression");
					    }
			    	} catch (InvocationTargetException ex) {
			    		throw new IllegalArgumentException("Invalid property expression", ex);
					} catch (IntrospectionException ex) {
			    		throw new IllegalArgumentException("Invalid property expression", ex);
					} catch (NoSuchMethodException ex) {
			    		throw new IllegalArgumentException("Invalid property expression", ex);
					} catch (IllegalAccessException ex) {
			    		throw new IllegalArgumentException("Invalid property expression", ex);
					}
				}
			}
		}
		// If no class ever loaded, every element has been consumed and null is returned, so
		// hasPropertyValue answers false and getPropertyValue yields null.
		return targetObj;
	}

	/**
	 * Write-side counterpart of getClassProperty. It consumes the class name, an optional
	 * constructor or static method call, and an optional member name, then sets propValue on
	 * whatever the remaining elements reach.
	 */
	public static void setClassProperty(WorkflowInterpreter workflowInterpreter, List<String> propElements, Object propValue) throws RemoteException {
		Object targetObj = null;
    	String className = null;
    	String propName = null;
    	Class cls = null;
    	while (propElements.size() > 0) {
    		String curElement = propElements.get(0);
    		try {
        		if (cls == null) {
            		propElements.remove(0);
        			try {
        				className = className == null ? curElement : className+"."+curElement;
            			// Unlike the read side, classes are loaded with Class.forName and there is
            			// no java.lang shortcut, so class names must be fully qualified.
            			cls = Class.forName(className);
        			} catch (ClassNotFoundException e) {
        			}
        			continue;
        		} else if (propName == null) {
            		propElements.remove(0);
        			if (!curElement.startsWith("(") || !curElement.endsWith(")")) {
        				propName = curElement;
        				continue;
        			} else {
        				List argList = (List)getListBodyValues(workflowInterpreter, curElement.substring(1, curElement.length()-1));
        				Object[] args = argList.toArray();
		    			targetObj = AllianceClassUtil.newInstance(cls, args);
		    			cls = null;
        			}
        		} else if (curElement.startsWith("(") && curElement.endsWith(")")) {
            		propElements.remove(0);
    				List argList = (List)getListBodyValues(workflowInterpreter, curElement.substring(1, curElement.length()-1));
    				Object[] args = argList.toArray();
    				targetObj = AllianceClassUtil.invokeMethod(null, cls, propName, args);
    				targetObj = AllianceClassUtil.Void.getValue(targetObj);
    				cls = null;
    				propName = null;
        		}
    			break;
    		} catch (IllegalAccessException ex) {
    			throw new IllegalArgumentException("Invalid property expression", ex);
    		} catch (InstantiationException ex) {
    			throw new IllegalArgumentException("Invalid property expression", ex);
    		} catch (InvocationTargetException ex) {
    			throw new IllegalArgumentException("Invalid property expression", ex);
    		} catch (NoSuchMethodException ex) {
    			throw new IllegalArgumentException("Invalid property expression", ex);
    		}
    	}
    	// With no class pending, the value is set along the remaining path on the constructed or
    	// returned object; if no class ever loaded, that object is null and setBeanProperty
    	// rejects it.
    	if (cls == null) {
    		setBeanProperty(workflowInterpreter, targetObj, propElements, propValue);
		} else if (propName == null) {
 		    // A class with no member named is itself the target, so the path is applied to the
 		    // Class object.
 		    setBeanProperty(workflowInterpreter, cls, propElements, propValue);
		} else {
    		if (propName.startsWith("[") && propName.endsWith("]")) {
    			try {
    				propName = (String)getProperty(workflowInterpreter, propName.subSequence(1, propName.length()-1));
    			} catch (ClassCastException ex) {
    				throw new IllegalArgumentException("Invalid property expression");
    			}
    		}
		    if ("class".equals(propName)) {
		    	setBeanProperty(workflowInterpreter, cls, propElements, propValue);
		    } else {
		    	PropertyAccessorImpl clsAccessor = new PropertyAccessorImpl();
		    	clsAccessor.setObjectClass(cls);
		    	try {
			    	// A member name with nothing after it calls the static setter. Otherwise the
			    	// static value is read and the rest of the path is set on it, or a following
			    	// [index] selects an indexed static property that is set directly when it is
			    	// the last element.
			    	if (propElements.size() == 0) {
						clsAccessor.setPropertyByName(propName, propValue);
			    	} else if (clsAccessor.hasGetProperty(propName)) {
						targetObj = clsAccessor.getPropertyByName(propName);
						setBeanProperty(workflowInterpreter, targetObj, propElements, propValue);
			    	} else if (propElements.size() > 0 && propElements.get(0).startsWith("[") && propElements.get(0).endsWith("]")) {
			    		// The index element is consumed before deciding between a direct indexed
			    		// set and a further path.
			    		String indexName = propElements.remove(0);
			    		Object index = getProperty(workflowInterpreter, indexName.substring(1, indexName.length()-1));
			    		if (propElements.size() > 0) {
							targetObj = clsAccessor.getIndexedPropertyByName(propName, index);
							setBeanProperty(workflowInterpreter, targetObj, propElements, propValue);
			    		} else {
							clsAccessor.setIndexedPropertyByName(propName, index, propValue);
			    		}
				    } else {
			    		throw new IllegalArgumentException("Invalid property expression");
				    }
		    	} catch (IntrospectionException ex) {
		    		throw new IllegalArgumentException("Invalid property expression", ex);
				} catch (InvocationTargetException ex) {
		    		throw new IllegalArgumentException("Invalid property expression", ex);
				} catch (NoSuchMethodException ex) {
		    		throw new IllegalArgumentException("Invalid property expression", ex);
				} catch (IllegalAccessException ex) {
		    		throw new IllegalArgumentException("Invalid property expression", ex);
				}
	    	}
		}
	}

	/**
	 * Deletes a named property from the scope chosen by the evaluated target's prefix. The
	 * remainder after the prefix is passed as one name without splitting, so WORKFLOW.a.b removes
	 * the property named a.b rather than walking a path.
	 */
	public static void removeProperty(WorkflowInterpreter workflowInterpreter, String propertyTarget) throws RemoteException, IllegalArgumentException, IllegalStateException {
		// The instance and node are fetched before the target is evaluated, whichever scope
		// applies.
		WorkflowInstance workflowInstance = workflowInterpreter.getWorkflowInstance();
		WorkflowNodeReference node = workflowInterpreter.getCurrentWorkflowNodeReference();
		String fullTargetPropertyName = null;
		try {
			// The target must evaluate to a String; any other type becomes
			// IllegalArgumentException.
			fullTargetPropertyName = (String)getProperty(workflowInterpreter, propertyTarget);
			if (fullTargetPropertyName == null)
				throw new IllegalArgumentException("Target property name evaluates to 'null'.");
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("Target property mane does not evaluate to a property name: "+propertyTarget);
		}
		// NODE. cannot match INSTANCE.NODE. targets because startsWith compares from the first
		// character, so the branch order here is safe for them.
		if (fullTargetPropertyName.startsWith("WORKFLOW.")) {
			String targetPropertyName = fullTargetPropertyName.substring("WORKFLOW.".length());
			workflowInterpreter.getCurrentWorkflow().removeProperty(targetPropertyName);
		} else if (fullTargetPropertyName.startsWith("NODE.")) {
    		if (node == null)
    			throw new IllegalStateException(fullTargetPropertyName+": node is null");
			String targetPropertyName = fullTargetPropertyName.substring("NODE.".length());
			node.removeProperty(targetPropertyName);
		} else if (fullTargetPropertyName.startsWith("INSTANCE.NODE.")) {
			// INSTANCE.NODE. and INSTANCE.WORKFLOW. are tested before plain INSTANCE., which would
			// otherwise match them.
			String targetPropertyName = fullTargetPropertyName.substring("INSTANCE.NODE.".length());
			workflowInstance.removeProperty(node, targetPropertyName);
		} else if (fullTargetPropertyName.startsWith("INSTANCE.WORKFLOW.")) {
			String targetPropertyName = fullTargetPropertyName.substring("INSTANCE.WORKFLOW.".length());
			workflowInstance.getWorkflow().removeProperty(targetPropertyName);
		} else if (fullTargetPropertyName.startsWith("INSTANCE.")) {
			String targetPropertyName = fullTargetPropertyName.substring("INSTANCE.".length());
			workflowInstance.removeProperty(targetPropertyName);
		} else if (fullTargetPropertyName.startsWith("CONTEXT.NODE.")) {
			String targetPropertyName = fullTargetPropertyName.substring("CONTEXT.NODE.".length());
			workflowInterpreter.getCurrentContext().removeObjectProperty(node, targetPropertyName);
		} else if (fullTargetPropertyName.startsWith("CONTEXT.WORKFLOW.")) {
			String targetPropertyName = fullTargetPropertyName.substring("CONTEXT.WORKFLOW.".length());
			workflowInterpreter.getCurrentContextWorkflow().removeProperty(targetPropertyName);
        } else if (fullTargetPropertyName.startsWith("CONTEXT.")) {
            String targetPropertyName = fullTargetPropertyName.substring("CONTEXT.".length());
            workflowInterpreter.getCurrentContext().removeObjectProperty(targetPropertyName);
		} else if (fullTargetPropertyName.startsWith("INTERPRETER.NODE.")) {
			String targetPropertyName = fullTargetPropertyName.substring("INTERPRETER.NODE.".length());
			workflowInterpreter.removeProperty(node, targetPropertyName);
		} else if (fullTargetPropertyName.startsWith("INTERPRETER.")) {
			String targetPropertyName = fullTargetPropertyName.substring("INTERPRETER.".length());
			workflowInterpreter.removeProperty(targetPropertyName);
		} else {
			// There is no SYSTEM branch, so names with that prefix, like any other unprefixed
			// name, are removed from the interpreter's node properties.
			String targetPropertyName = fullTargetPropertyName;
			workflowInterpreter.removeNodeProperty(targetPropertyName);
		}
	}

	/**
	 * Inverse of getPropertyValueExpressionBody: "a.b" becomes "$a.b".
	 */
	public static String propertyValueExpression(String propertyName) {
    	return "$"+propertyName;
	}

	/**
	 * Splits a dotted path into elements: identifiers, (..) argument groups that may only follow
	 * an identifier, and [..] index groups that may follow an identifier, a group or another
	 * index. For example, a.b(1)[2].c gives a, b, (1), [2], c.
	 */
	public static List<String> parsePropertyElements(String property) throws ParseException {
		List<String> list = new ArrayList<String>();
		char ch;
		int pos = 0;
		// lasttok records what the previous element was; starting at '.' forces the path to begin
		// with an identifier.
		char lasttok = '.';
		while (pos < property.length()) {
			ch = property.charAt(pos);
			int lastpos = pos;
			switch (lasttok) {
			case '.':
				pos = parseIDElement(property, pos);
				list.add(property.substring(lastpos, pos));
				lasttok = 'a';
				break;
			// Case 'a' falls through to the ')' and ']' cases when no '(' follows, so an
			// identifier may also be followed by a dot or an index.
			case 'a':
				if (ch == '(') {
					pos = parseGroupedElement(property, pos, '(', ')');
					list.add(property.substring(lastpos, pos));
					lasttok = ')';
					break;
				}
			case ')':
			case ']':
				if (ch == '.') {
					pos++;
					lasttok = '.';
					break;
				} else if (ch == '[') {
					pos = parseGroupedElement(property, pos, '[', ']');
					list.add(property.substring(lastpos, pos));
					lasttok = ']';
					break;
				}
			default:
				throw new ParseException(property, pos);
			}
		}
		// An empty path or one ending with a dot leaves lasttok at '.', and either raises
		// ParseException.
		if (lasttok == '.')
			throw new ParseException(property, pos);
		return list;
	}

	/**
	 * Returns the index just past an identifier starting at pos, or throws if pos does not start
	 * one.
	 */
	private static int parseIDElement(String property, int pos) throws ParseException {
		if (pos >= property.length() || !Character.isUnicodeIdentifierStart(property.charAt(pos)))
			throw new ParseException(property, pos);
		do {
			pos++;
		} while (pos < property.length() && Character.isUnicodeIdentifierPart(property.charAt(pos)));
		return pos;
	}

	/**
	 * Returns the index just past the group that closes the one opened at pos. Only the group's
	 * own bracket kind nests; quotes hide brackets, and running off the end throws ParseException.
	 */
	private static int parseGroupedElement(String property, int pos, char startch, char endch) throws ParseException {
		if (pos >= property.length() || property.charAt(pos) != startch)
			throw new ParseException(property, pos);
		char quotech = 0;
		// level counts open brackets of this kind, so [a[1]] closes only at the outer ']'.
		int level = 1;
		while (true) {
			pos++;
			if (pos >= property.length())
				throw new ParseException(property, pos);
			char ch = property.charAt(pos);
			// A backslash skips the next character even inside quotes, so an escaped bracket or
			// quote never changes the state.
			if (ch == '\\') {
				// skip the escaped character
				pos++;
			} else if (quotech == 0) {
				if (ch == startch) {
					level++;
				} else if (ch == endch) {
					if (--level == 0)
						return pos+1;
				} else if (ch == '\'' || ch == '"') {
					quotech = ch;
				}
			} else if (ch == quotech) {
				quotech = 0;
			}
		}
	}
	
	/**
	 * Returns the end of the single element starting at startpos, or -1 when startpos is past the
	 * end or a group does not close properly. idxcount is the bracket depth: at depth zero only
	 * '.', '[' and '(' end a name, while inside a group ']' and ')' end it too. For "a.b[0]", the
	 * element at 0 ends at 1, the one at 2 ends at 3, and the one at 3 ends at 6.
	 */
	public static int parsePropertyElement(String s, int startpos, int idxcount) {
		int endpos = -1;
		if (startpos < s.length()) {
			if ("[(".indexOf(s.charAt(startpos)) >= 0) {
				char endch = s.charAt(startpos) == '[' ? ']' : ')';
				// A group starting with '$' is scanned element by element one level deeper until a
				// ']' is reached, stepping over the dots between elements.
				if (s.charAt(startpos+1) == '$') {
					endpos = startpos+1;
					if (endpos < s.length()) {
						while ((endpos = parsePropertyElement(s, endpos, idxcount+1)) >= 0) {
							if (endpos < s.length() && s.charAt(endpos) == ']')
								break;
							endpos += endpos < s.length() && s.charAt(endpos) == '.' ? 1 : 0;
						}
					}
				} else if (s.charAt(startpos+1) == '"' || s.charAt(startpos+1) == '\'') {
					// A quoted index ends after its closing quote, skipping escaped characters,
					// and the group must close immediately after it.
					char quotechar = s.charAt(startpos+1);
					for (int i = startpos+2; i < s.length(); i++) {
						char c = s.charAt(i);
						if (c == quotechar) {
							endpos = i+1;
							break;
						} else if (c == '\\') {
							i++;
						}
					}
				} else {
					// A plain group ends at the first closing character, with no nesting.
					endpos = s.indexOf(endch, startpos+1);
				}
				// The closing character must sit exactly at endpos; anything else marks the group
				// invalid with -1.
				if (endpos != -1) {
					if (endpos < s.length() && s.charAt(endpos) == endch) {
						endpos++;
					} else {
						endpos = -1;
					}
				}
			} else {
				// For a name, the end is the nearest delimiter, with missing delimiters counted as
				// infinitely far; if none is found, the name runs to the end of the string.
				int dotpos = s.indexOf('.', startpos+1);
				if (dotpos == -1) 
					dotpos = Integer.MAX_VALUE;
				int openBracketPos = s.indexOf('[', startpos+1);
				if (openBracketPos == -1) 
					openBracketPos = Integer.MAX_VALUE;
				int openParenPos = s.indexOf('(', startpos+1);
				if (openParenPos == -1) 
					openParenPos = Integer.MAX_VALUE;
				int openidxpos = Math.min(openBracketPos, openParenPos);
				int closeBracketPos = s.indexOf(']', startpos+1);
				// At depth zero, closing brackets and parentheses are ignored so that they do not
				// cut a top-level name short.
				if (idxcount == 0 || closeBracketPos == -1) 
					closeBracketPos = Integer.MAX_VALUE;
				int closeParenPos = s.indexOf(')', startpos+1);
				if (idxcount == 0 || closeParenPos == -1) 
					closeParenPos = Integer.MAX_VALUE;
				int closeidxpos = Math.min(closeBracketPos, closeParenPos);
				endpos = Math.min(dotpos, Math.min(openidxpos, closeidxpos));
				if (endpos == Integer.MAX_VALUE)
					endpos = s.length();
			}
		}
		return endpos;
	}
	
    /**
     * Expands {n} placeholders in a template from substitutions by index, working line by line. A
     * placeholder may carry a rewrite as {n:from?to}, where from is a regular expression applied
     * with String.replaceAll to the substitution's text. Text that is not a valid placeholder is
     * copied through unchanged, and a null template or null substitution array returns the
     * template as it is.
     */
    public static String format(String templateString, Object[] substitutions) throws IOException {
        if (templateString != null && substitutions != null) {
            int substitutionLength = substitutions.length;
            // The initial capacity allows about ten characters per substitution beyond the
            // template length; the buffer grows if more are needed.
            int bufferLength = templateString.length() + substitutionLength*10;
            StringBuffer buffer = new StringBuffer(bufferLength);
            java.io.StringReader sr = new java.io.StringReader(templateString);
            java.io.BufferedReader in = new java.io.BufferedReader(sr);
            String aline;
            // readLine drops line terminators. Each line is re-ended with '\n' and the last one is
            // removed below, so "a\r\nb" comes back as "a\nb" and a trailing newline on the
            // template is lost.
            while ((aline = in.readLine()) != null) {
                int fromIndex = 0;
                // fromIndex, not i, tracks progress through the line; i only bounds the number of
                // passes, and each pass consumes at least one '{'.
                for (int i = 0; i < aline.length(); i++) {
                	int openBrace = aline.indexOf('{', fromIndex);
                    if (openBrace == -1) {
                        buffer.append(aline.substring(fromIndex));
                        break;
                    } else {
                    	buffer.append(aline.substring(fromIndex, openBrace));
                    	fromIndex = openBrace+1;
                    	int closeBrace = aline.indexOf('}', fromIndex);
                    	int nextOpenBrace = aline.indexOf('{', fromIndex);
                    	// An opening brace with no closing brace after it is copied along with the
                    	// rest of the line.
                    	if (closeBrace == -1) {
                            buffer.append(aline.substring(openBrace));
                            break;
                        } else if (nextOpenBrace == -1 || nextOpenBrace >= closeBrace) {
	                        // The candidate is the trimmed text between the braces; a second '{'
	                        // before the '}' instead makes the first brace literal, so "{{0}"
	                        // yields "{" followed by the substitution.
	                        String prospect = aline.substring(fromIndex, closeBrace).trim();
	                        int prospectLength = prospect.length();
	                        StringBuffer [] fields = {new StringBuffer(), new StringBuffer(), new StringBuffer()};
	                        int fieldIndex = 0;
	                        boolean allDigits = true;
	                        char ch;
	                        char nextch;
	                        // Field 0 collects the index digits and ignores whitespace, ':' moves
	                        // to the pattern field, and '?' moves to the replacement field.
	                        for (int j = 0; j < prospectLength; j++) {
	                            ch = prospect.charAt(j);
	                            switch (fieldIndex) {
	                                case 0:
	                                    if (Character.isDigit(ch))
	                                        fields[fieldIndex].append(ch);
	                                    else if (Character.isWhitespace(ch))
	                                        continue;
	                                    else if (ch == ':')
	                                    	fieldIndex++;
	                                    else
	                                        allDigits = false;
	                                    break;
	                                case 1:
	                                    if (ch == '?')
	                                        fieldIndex++;
	                                    else if (ch == '\\') {
	                                        if (j+1 < prospectLength) {
	                                            nextch = prospect.charAt(j+1);
	                                            // An escaped '?' is kept as backslash-question so
	                                            // the pattern treats it literally, and any other
	                                            // escaped character is copied without its backslash.
	                                            if (nextch == '?')
	                                                fields[fieldIndex].append("\\?");
	                                            else
	                                                fields[fieldIndex].append(nextch);
	                                            j++;
	                                        } else
	                                            fields[fieldIndex].append(ch);
	                                    } else
	                                        fields[fieldIndex].append(ch);
	                                    break;
	                                case 2:
	                                    if (ch == '\\') {
	                                        if (j+1 < prospectLength) {
	                                            nextch = prospect.charAt(j+1);
	                                            if (nextch == '?')
	                                                fields[fieldIndex].append("\\?");
	                                            else
	                                                fields[fieldIndex].append(nextch);
	                                            j++;
	                                        } else
	                                            fields[fieldIndex].append(ch);
	                                    } else
	                                        fields[fieldIndex].append(ch);
	                                    break;
	                                default:
	                                    allDigits = false;
	                            }
	                        }
	                        // Any non-digit in the index field leaves the whole placeholder as
	                        // text.
	                        if (!allDigits) {
	                        	buffer.append("{"+prospect+"}");
	                        } else try {
	                            int sindex = Integer.valueOf(fields[0].toString().trim()).intValue();
	                            // An index out of range, or an empty index that fails to parse, is
	                            // copied back as text, and a null substitution produces nothing.
	                            // With the single substitution x, {0} gives x and {3} stays {3}.
	                            if (sindex < 0 || sindex >= substitutionLength || substitutions[sindex] != null) {
		                            if (sindex < 0 || sindex >= substitutionLength)
		                            	buffer.append("{"+prospect+"}");
		                            else if (fields[1].length() != 0) {
		                                String fromString = fields[1].toString().trim();
		                                String toString = fields[2].toString().trim();
		                                String svalue = substitutions[sindex].toString();
		                                // For example, with substitution "a-b" and placeholder
		                                // {0:-?+}, the pattern - is replaced by +, giving "a+b".
		                                String evalue = svalue.replaceAll(fromString, toString);
		                                buffer.append(evalue);
		                            } else
		                                buffer.append(substitutions[sindex].toString());
	                            }
	                        }
	                        catch (NumberFormatException ex) {
	                        	buffer.append("{"+prospect+"}");
	                        }
                    		fromIndex = closeBrace + 1;
	                    } else {
	                    	// Text from the literal brace up to the next '{' is copied, and
	                    	// scanning resumes at that next brace.
	                    	buffer.append(aline.substring(openBrace, nextOpenBrace));
	                    	fromIndex = nextOpenBrace;
	                    }
                    }
                }
                // Every line is ended with a newline here, including the last; the final one is
                // removed after the loop.
                buffer.append('\n');
            }
            in.close();
            sr.close();
            String expandedString = null;
            // Only a newline at the very end of the buffer is removed, so an empty template stays
            // empty.
            int lastNewLine = buffer.lastIndexOf("\n");
            int actualBufferLength = buffer.length();
            if (lastNewLine == actualBufferLength-1)
                expandedString = buffer.substring(0, lastNewLine);
            else
                expandedString = buffer.toString();
            return expandedString;
        } else
            return templateString;
    }
}
