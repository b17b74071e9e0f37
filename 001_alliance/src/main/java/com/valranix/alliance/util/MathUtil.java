package com.valranix.alliance.util;

/**
 * strictfp makes the floating-point results identical on every platform.
 */
public strictfp final class MathUtil {	
	
	
	//  No instances of this class
	private MathUtil() {}

	/** Returns cotangent of a number. */
	public static double cot(double a) {
	    return 1.0 / Math.tan(a);
	}

	/** Returns secant of a number. */
	public static double sec(double a) {
	    return 1.0 / Math.cos(a);
	}

	/** Returns cosecant of a number. */
	public static double csc(double a) {
	    return 1.0 / Math.sin(a);
	}

	/** Returns inverse cotangent of a number. */
	public static double acot(double a) {
	    // acot(0) is pi/2, and negative input gives a result between -pi/2 and 0.
	    return Math.atan(1.0 / a);
	}

	/** Returns inverse cotangent of a number. */
	public static double acot2(double a, double b) {
	    // a takes the x role and b the y role of atan2.
	    return Math.atan2(b, a);
	}

	/** Returns inverse secant of a number. */
	public static double asec(double a) {
	    return Math.acos(1.0 / a);
	}

	/** Returns inverse cosecant of a number. */
	public static double acsc(double a) {
	    return Math.asin(1.0 / a);
	}

	/** Returns hyperbolic sine of a number. */
	public static double sinh(double a) {
	    // exp overflows for |a| above about 709, so there sinh and cosh become infinite.
	    return (Math.exp(a) - Math.exp(-a)) / 2.0;
	}

	/** Returns hyperbolic cosine of a number. */
	public static double cosh(double a) {
	    return (Math.exp(a) + Math.exp(-a)) / 2.0;
	}

	/** Returns hyperbolic tangent of a number. */
	public static double tanh(double a) {
	    double c = cosh(a);
	    return Double.isInfinite(c) ? sign(a) : sinh(a) / c;
	}

	/** Returns hyperbolic cotangent of a number. */
	public static double coth(double a) {
	    return 1.0 / tanh(a);
	}

	/** Returns hyperbolic secant of a number. */
	public static double sech(double a) {
	    return 1.0 / cosh(a);
	}

	/** Returns hyperbolic cosecant of a number. */
	public static double csch(double a) {
	    return 1.0 / sinh(a);
	}

	/** Returns inverse hyperbolic sine of a number. */
	public static double asinh(double a) {
	    return Math.log( a + Math.sqrt(a * a + 1.0) );
	}

	/** Returns inverse hyperbolic cosine of a number. */
	public static double acosh(double a) {
	    // Defined for a >= 1; smaller input gives NaN.
	    return Math.log( a + Math.sqrt(a * a - 1.0) );
	}

	/** Returns inverse hyperbolic tangent of a number. */
	public static double atanh(double a) {
	    // Defined for |a| < 1; an input of 1 or -1 gives an infinite result.
	    return (Math.log(1.0 + a) - Math.log(1.0 - a)) / 2.0;
	}

	/** Returns inverse hyperbolic cotangent of a number. */
	public static double acoth(double a) {
	    return Math.log((a + 1.0) / (a - 1.0)) / 2.0;
	}

	/** Returns inverse hyperbolic secant of a number. */
	public static double asech(double a) {
	    return Math.log( 1.0 / a + Math.sqrt(1.0 / (a * a) - 1.0) );
	}

	/** Returns inverse hyperbolic cosecant of a number. */
	public static double acsch(double a) {
	    return Math.log( 1.0 / a + Math.sqrt(1.0 / (a * a) + 1.0) );
	}

	/** Returns base 10 log of a number. */
	public static double log10(double a) {
	    return Math.log(a) / Math.log(10.0);
	}

	/** Returns the sign of a number.
	 *
	 * @param a A number
	 *
	 * @return -1 if the number is less than 0, otherwise 1
	 */
	public static double sign(double a) { 
		// Zero and -0.0 both give 1.
		return (a < 0.0 ? -1.0 : 1.0);
	}

	public static long sign(long a) {
		return (a < 0 ? -1 : 1);
	}

	/** Returns the supplied number rounded to the next
	 * highest even integer.
	 */
	public static double even(double a)
	{
		double r = Math.round(a);
		// Rounds first, then moves odd values away from zero. Example: 2.6 rounds to 3 and gives
		// 4, and -3 gives -4.
		return r + r % 2.0;
	}

	/** Returns the supplied number rounded to the next
	 * highest even integer.
	 */
	public static long even(long a)
	{
		// a % 2 takes the sign of a, so 3 gives 4 and -3 gives -4.
		return a + a % 2;
	}

	/** Returns the supplied number rounded to the next
	 * highest odd integer.
	 */
	public static double odd(double a)
	{
		double r = Math.round(a);
		// Even values move one step away from zero, and 0 gives 1 because sign(0) is 1. Example: 2
		// gives 3 and -2 gives -3.
		return (r % 2.0 == 0.0 ? r + sign(r) : r);
	}

	/** Returns the supplied number rounded to the next
	 * highest odd integer.
	 */
	public static long odd(long a)
	{
		return (a % 2 == 0 ? a + sign(a) : a);
	}

	/** Returns the number truncated to specified decimal places.
	 * The equivalent of calling <code>MathUtil.trunc(a,0)</code>.
	 * @param a The number to truncate
	 * @return The number truncated
	 */
	public static double trunc(double a)
	{
		return trunc(a, 0);
	}

	/** Returns the supplied number truncated to the specified number of
	 * decimal places.
	 * @param a The number to truncate
	 * @param places Number of decimal places 
	 * @return The number truncamted
	 */

	public static double trunc(double a, long places)
	{
		double pow10 = Math.pow(10, places);
		// Truncates toward zero, so trunc(-1.25, 1) is -1.2, while trunc(1.257, 2) is 1.25.
		// Negative places also work: trunc(1234, -2) is 1200.
		return ((a < 0.0 ? Math.ceil(a * pow10) : Math.floor(a * pow10)) / pow10);
	}

	/** Returns the supplied number truncated to the specified number of
	 * decimal places.
	 * @param a The number to truncate
	 * @param places Number of decimal places 
	 * @return The number truncated
	 */

	public static double trunc(double a, double places)
	{
		// Fractional places are floored first, so 2.7 counts as 2.
		double pow10 =  Math.pow(10,Math.floor(places));
		return ((a < 0.0 ? Math.ceil(a * pow10) : Math.floor(a * pow10)) / pow10);
	}

	/** Calculates the value of the Fibonacci series for the given
	 * number of terms.
	 *
	 * The Fibonacci series is
	 *
	 * f(n) = f(n-1) + f(n-2)
	 * f(2) = 0
	 * f(1) = 1
	 *
	 * @param a The number of terms to calculate
	 *
	 * @return The value of the Fibonacci series after <code>a</code> terms,
	 * not including the seed values
	 */
	public static double fibonacci(double a)
	{
		if (a < 0)
			return Double.NaN;

		double f1 = 0.0;
		double f2 = 1.0;
		a = Math.floor(a);
		// Returns 0, 1, 1, 2, 3 for a = 0 to 4; fractional counts are floored.
		while (a > 0)
		{
			double f = f1 + f2 ;
			f1 = f2;
			f2 = f;
			a -= 1.0;
		}
		return f1;
	}

	/** Calculates the value of the Fibonacci series for the given
	 * number of terms.
	 *
	 * The Fibonacci series is
	 *
	 * f(n) = f(n-1) + f(n-2)
	 * f(2) = 0
	 * f(1) = 1
	 *
	 * @param a The number of terms to calculate
	 *
	 * @return The value of the Fibonacci series after <code>a</code> terms,
	 * not including the seed values
	 */

	public static long fibonacci(long a)
	{
		long f1 = 0;
		long f2 = 1;
		// Negative a returns 0 here, where the double version returns NaN. Results are exact up to
		// a = 92; from 93 the long wraps.
		while (a > 0)
		{
			long f = f1 + f2;
			f1 = f2;
			f2 = f;
			a -= 1;
		}
		return f1;
	}

	/** Calculates the value of the Lucas series for the given
	 * number of terms.
	 *
	 * The Lucas series is
	 *
	 * f(n) = f(n-1) + f(n-2)
	 * f(2) = 1
	 * f(1) = 3
	 *
	 * @param a The number of terms to calculate
	 *
	 * @return The value of the series after <code>a</code> terms, not
	 * including the seed values
	 */
	public static double lucas(double a)
	{
		if (a < 0)
			return Double.NaN;
		a = Math.floor(a);
		if (a == 0)
			return 0.0;

		double luc1 = 1.0;
		double luc2 = 3.0;
		// Returns 0, 1, 3, 4, 7 for a = 0 to 4.
		while (a > 1)
		{
			double luc = luc1 + luc2;
			luc1 = luc2;
			luc2 = luc;
			a -= 1;
		}
		return luc1;
	}

	/** Calculates the value of the Lucas series for the given
	 * number of terms.
	 *
	 * The Lucas series is
	 *
	 * f(n) = f(n-1) + f(n-2)
	 * f(2) = 1
	 * f(1) = 3
	 *
	 * @param a The number of terms to calculate
	 *
	 * @return The value of the series after <code>a</code> terms, not
	 * including the seed values
	 */
	public static long lucas(long a)
	{
		// Negative a returns 0 here, where the double version returns NaN.
		if (a <= 0)
			return 0;

		long luc1 = 1;
		long luc2 = 3;
		while (a > 1)
		{
			long luc = luc1 + luc2;
			luc1 = luc2;
			luc2 = luc;
			a -= 1;
		}
		return luc1;
	}

	public static long fact(long a)
	{
		// Factorials above 20 do not fit in a long
		if (a < 0)
			return 0;
		else if (a > 20)
		{
			// The result is capped rather than overflowing; negative a has already returned 0.
			return Long.MAX_VALUE;
		}

		long f = 1;
		while (a > 1)
			f *= a--;
		return f;
	}

	public static double fact(double a)
	{
		if (a < 0.0)
			return Double.NaN;

		double f = 1.0;
		a = Math.floor(a);
		// Above 170 the product overflows to infinity; fractional input is floored.
		while (a > 1.0)
			f *= a--;
		return f;
	}

	public static double perm(double n, double k)
	{
		n = Math.floor(n);
		k = Math.floor(k);
		// k above n makes fact(n - k) NaN, so the result is NaN.
		return fact(n) / fact(n - k);
	}

	public static long perm(long n, long k)
	{
		// k above n gives 0, since the product then includes 0.
		long perm = 1;
		for (long i = n; i > n - k; i--)
			perm *= i;
		return perm;
	}

	public static double comb(double n, double k)
	{
		// Example: comb(5, 2) is perm 20 over 2, giving 10.
		return perm(n, k) / fact(k);
	}

	public static long comb(long n, long k)
	{
		return perm(n, k) / fact(k);
	}
	
	public static void main(String[] args) {
		
		
	}

}
