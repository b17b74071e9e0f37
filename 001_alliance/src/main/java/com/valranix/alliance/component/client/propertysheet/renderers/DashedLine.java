/*
 * Wraps a float dash array for a line, where null means a solid line, and gives it a readable text
 * form and value equality. toString prints null as [SOLID] and otherwise as bracketed,
 * comma-separated numbers, with a static twin for raw arrays. equals compares arrays element by
 * element.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

public class 			
DashedLine
{
	/**
	 * Held by reference exactly as passed in, so later changes to the caller's array show through
	 * here.
	 */
	float[]	value = null;

	public
	DashedLine(final float[]	value)
	{
		this.value = value;
	}

	public float[]
	getValue()
	{
		return value;
	}

	@Override
	public String
	toString()
	{
		if (value == null) {
			return "[SOLID]";
		}

	String		rval = "[";
	boolean		first = true;

		// The first element is written without a separator and each later one is prefixed with ",
		// ". Example: {4.0f, 2.0f} gives "[4.0, 2.0]", and an empty array gives "[]".
		for (int i = 0; i < value.length; i++) {
			if (first) {
				rval += value[i];

				first = false;
			} else {
				rval += (", " + value[i]);
			}
		}
		rval += "]";

		return rval;
	}

	public static String
	toString(final float[]	avalue)
	{
		if (avalue == null) {
			return "[SOLID]";
		}

	String		rval = "[";
	boolean		first = true;

		for (int i = 0; i < avalue.length; i++) {
			if (first) {
				rval += avalue[i];

				first = false;
			} else {
				rval += (", " + avalue[i]);
			}
		}
		rval += "]";

		return rval;
	}

	@Override
	public boolean
	equals(final Object obj)
	{
	boolean 	rval = true;

		if (obj == null) {
			return false;
		}
	
		if (!(obj instanceof DashedLine)) {
			return false;
		}

	float	targetValue[] = ((DashedLine)obj).getValue();

		// Two nulls are equal, since both mean solid; a null and a non-null array are not.
		if (value == null && targetValue == null) {
			return true;
		} else if (value != null && targetValue == null) {
			return false;
		} else if (value == null && targetValue != null) {
			return false;
		}

		if (value.length != targetValue.length) {
			return false;
		}

		for (int i = 0; i < value.length; i++) {
			// Float != means NaN entries never match, while 0.0f and -0.0f count as equal.
			if (value[i] != targetValue[i]) {
				return false;
			}
		}

		return rval;
	}
}
