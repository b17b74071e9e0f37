package com.valranix.alliance.util;

import java.util.Arrays;

/** Utility class for performing computations on statistics
 * 
 *  <p>
 * 
 *  Utility methods for performing computations on statistical data.
 * 
 */
public final strictfp class StatUtil {
/** Reserved for Bessel function calculations **/
	protected static final double BESSEL_BIGNO = 1.0e10, BESSEL_BIGNI = 1.0e-10;
	/**
	 * BESSEL_ACC sets the starting order of the downward recurrences, and
	 * BESSEL_BIGNO/BESSEL_BIGNI rescale their terms to stay within double range.
	 */
	protected static final double BESSEL_ACC = 40.0;
	
/** Hidden constructor for preventing instantiation.
 */
	private StatUtil() {
	}
/** Returns a sorted array of the input dataset values
 */
	protected static double[] sorted(double[] dataset) {
		double[] sdataset = new double[dataset.length];
				
		// Sorts a copy so that the caller's array keeps its order.
		System.arraycopy(dataset, 0, sdataset, 0, dataset.length);
		Arrays.sort(sdataset);
		
		return sdataset;
	}
/** Returns the count of the unique values in a dataset of values
 * 
 *  <p>
 *
 *  @param dataset Input series of values.
 *  
 *  @return Count of unique values in the dataset.
 */
	public static int uniqueCount(double[] dataset) {
		double[] sdataset = sorted(dataset);
		int ucount = sdataset.length;
		
		for (int i = 1; i < sdataset.length; ++i) {
			// Sorting puts equal values next to each other, so each adjacent equal pair removes
			// one from the count. {2,1,2} sorts to {1,2,2} and gives 2. NaN never equals NaN, so
			// each NaN counts separately, while -0.0 and 0.0 compare equal and count once. An
			// empty dataset gives 0.
			if (sdataset[i - 1] == sdataset[i]) {
				--ucount;
			}
		}
		
		return ucount;
	}	
/** Returns the k-th largest value in a dataset of values.
 *  
 *  <p>
 *  
 *  @param k  A positive value representing the desired rank of the value, with 1 being the maximum, 2 the next larger value, and so on.
 *  
 *  @param dataset Input series of values.
 *	
 *  @return The value at position k in a descending-order sorted array of the input values.  
 *  <br>
 *	Throws {@code IllegalArgumentException} if the dataset is empty.
 */ 
	public static double largest(int k, double[] dataset) {
		if (dataset.length == 0) {
			throw new IllegalArgumentException("Empty dataset");
		}
		// Index N-k in ascending order, so k=1 is the maximum. {3,1,2} with k=1 reads index 2,
		// giving 3. A k outside 1..N throws ArrayIndexOutOfBoundsException.
		return sorted(dataset)[dataset.length - k];
	}
/** Returns the k-th smallest value in a dataset of values.
 *  
 *  <p>
 *  
 *  @param k  A positive value representing the desired rank of the value, with 1 being the minimum, 2 the next smaller value, and so on.
 *  
 *  @param dataset Input series of values.
 *	
 *  @return The value at position k in a ascending-order sorted array of the input values.  
 *  <br>
 *	Throws {@code IllegalArgumentException} if the dataset is empty.
 */ 
	public static double smallest(int k, double[] dataset) {
		// Rank k from the bottom is rank N-k+1 from the top. N=3, k=1 maps to largest(3), which is
		// index 0.
		return largest(dataset.length - k + 1, dataset);
	}
/** Returns the minimum value in a dataset.
 *  
 *  <p>
 *  
 * @param dataset   Input series of values, not null or empty.
 * 
 * @return The minimum value in the series of values.
 */
	public static double min(double[] dataset) {
		// Throws on an empty array. A NaN at index 0 stays the result, since every comparison with
		// it is false; NaN elsewhere is skipped.
		double min = dataset[0];

		for (int i = 1; i < dataset.length; ++i) {
			if (dataset[i] < min) {
				min = dataset[i];
			}
		}
		
		return min;
	}
/** Returns the maximum value in a dataset.
 *  
 *  <p>
 *  
 * @param dataset   Input series of values, not null or empty.
 * 
 * @return The maximum value in the series of values.
 */
	public static double max(double[] dataset) {
		// Same rules as min: throws on an empty array, and only a leading NaN is kept.
		double max = dataset[0];
		
		for (int i = 1; i < dataset.length; ++i) {
			if (dataset[i] > max) {
				max = dataset[i];
			}
		}
		
		return max;
	}
/** Returns the k-th smallest value in a dataset of values.
 *  
 *  <p>
 *  
 *  @param k  A positive value representing the desired rank of the value, with 1 being the minimum, 2 the next highest value, etc.
 *  
 *  @param dataset Input series of values.
 *	
 *  @return The value at position k in a sorted array of the input values.
 */    
    public static double orderstat(int k, double[] dataset) {
    	return sorted(dataset)[k - 1];
    }
/** Returns the range of values in a dataset of values.
 *  
 *  <p>
 *  
 *  @param dataset Input series of values.
 *  
 *  @return The range (max - min) of values in a dataset.
 */    
    public static double range(double[] dataset) {
    	double[] sdataset = sorted(dataset);
    	
    	return sdataset[sdataset.length - 1] - sdataset[0];
    }
/** Returns the geometric mean of a dataset of values, which for n values is the n-th root of the product of all values; 
 *  negative values are taken as their absolute values.
 *  
 *  <p>
 *  
 * @param dataset   Input series of values.
 * 
 * @return the geometric mean, or NaN if the dataset was empty.
 */
	public static double geomean(double[] dataset) {
		double gprod = 1.0;
		
		for (int i = 0; i < dataset.length; ++i) {
			gprod *= Math.abs(dataset[i]);
		}
		
		// Any zero value makes the result 0, and a long dataset can drive the product to infinity
		// or 0. {2,8} gives 16^(1/2) = 4. Empty gives pow(1.0, Infinity), which is NaN.
		return Math.pow(gprod, 1.0 / dataset.length);
	}
/** Returns the harmonic mean of a dataset of values, which for n values is n divided by the sum of the reciprocal of the absolute value of each value.
 *  
 *  <p>
 *  
 * @param dataset   Input series of values.
 * 
 * @return the harmonic mean, or NaN if the dataset was empty.
 */
	public static double harmean(double[] dataset) {
		double hsum = 0.0;

		for (int i = 0; i < dataset.length; ++i) {
			hsum += 1.0 / Math.abs(dataset[i]);
		}
		
		// {1,4} gives 2/1.25 = 1.6. A zero value makes hsum infinite and the result 0. Empty gives
		// 0/0.0, which is NaN.
		return dataset.length / hsum;
	}
/** Returns the median value of a dataset of values.
 *  
 *  <p>
 *  
 * @param dataset   Input series of values.
 * 
 * @return the median value.
 */
	public static double median(double[] dataset) {
		// Math.round rounds halves up, so an even N takes the upper middle value. N=4 gives
		// round(1.5) = 2, the third smallest.
		int q2 = (int) Math.round(0.5 * (dataset.length - 1));

		return sorted(dataset)[q2];
	}
/** Returns the interpolated median value of a dataset of values.
 *  
 *  <p>
 *
 *  The median or second quantile (Q<sub>2</sub>) is defined as the value in the dataset which divides the dataset into equal-sized halves.  Here
 *  half-interval values are interpolated as
 *  <br>
 *  n = intpart(0.5*(N-1)), R = 0.5*(N-1) % 1;
 *  <br>
 *  Q<sub>2</sub> = x<sub>n</sub> + if(n+1 &lt; N, R*(x<sub>n+1</sub> - x<sub>n</sub>), 0).
 *  
 * @param dataset   Input series of values.
 * 
 * @return the interpolated median value.
 */
	public static double interpMedian(double[] dataset) {
		double quantval, qdiff;
		int qi, qoff;
		double[] sdataset = sorted(dataset);

		qdiff = 0.5 * (sdataset.length - 1);
		qi = (int) qdiff;
		qoff = qi + 1;
		// Interpolates toward the next value. N=4 gives qdiff=1.5, halfway between x1 and x2. qoff
		// reaches N only when N=1.
		quantval = sdataset[qi] + (qoff == sdataset.length ? 0 : ((qdiff - qi) * (sdataset[qoff] - sdataset[qi])));
		return quantval;
	}
/** Returns the root mean square, computed as the square root of the arithmetic mean of the square of all values.
 * 
 * <p>
 * 
 * @param dataset   Input series of values.
 * 
 * @return the root mean square.
 */
	public static double rootmeansq(double[] dataset) {
		double rms = 0.0;

		for (int i = 0; i < dataset.length; ++i) {
			rms += (dataset[i] * dataset[i]);
		}
		
		// {3,4} gives sqrt(12.5) ≈ 3.54. Empty gives NaN.
		return Math.sqrt(rms / dataset.length);
	}
/** Returns the trimean value for a dataset, which is the mean value after excluding f fraction of values at the upper and lower ends 
 *  of the range.
 *  
 *  <p>
 *  
 * @param f	a fraction such that 0 <= f <= 1.0; the fraction of the upper and lower range to exclude from the mean value.
 * 
 * @param dataset   Input series of values.
 * 
 * @return the trimean value of the values.
 */
	public static double trimean(double f, double[] dataset) {
		if (f < 0.0 || f > 1.0) {
			return Double.NaN;
		}
		double[] sdataset = sorted(dataset);
		// Drops noff values from each end. N=10, f=0.5 gives round(2.5) = 3 and averages indices
		// 3..6.
		int noff = (int) Math.round((sdataset.length * f) / 2.0);
		int start = noff;
		int end = sdataset.length - noff;
		double tavg = 0.0;
		
		for (int i = start; i < end; ++i) {
			tavg += sdataset[i];
		}
		return tavg / (end - start);
	}
/** Returns the interquartile mean for a dataset, which is the trimean value after excluding the lowest and highest quartiles of the values.
 * 
 * <p>
 * 
 * @param dataset   Input series of values.
 * 
 * @return the interquartile mean value.
 */
	public static double interquartileMean(double[] dataset) {
		// f=0.5 trims about a quarter of the values from each end. N=8 averages indices 2..5.
		return trimean(0.5, dataset);
	}

	public static double interquartileRange(double[] dataset) {
		double[] sdataset = sorted(dataset);
		// Indices use N rather than N-1. N=4 gives 1 and 3. q3 is capped at the last index for N
		// below 3.
		int q1 = (int) Math.round(0.25 * sdataset.length);
		int q3 = Math.min((int) Math.round(0.75 * sdataset.length), sdataset.length - 1);
		
		return sdataset[q3] - sdataset[q1];
	}
	
	public static double interpInterquartileRange(double[] dataset) {
		double[] sdataset = sorted(dataset);
		double q1 = 0.25 * (sdataset.length - 1);
		int qi1 = (int) q1;
		// Reads the next index only when it is in range, as interpMedian does. N=5 gives
		// q1=1.0 and q3=3.0, so the result is x3-x1.
		double quart1 = sdataset[qi1] + (qi1 + 1 == sdataset.length ? 0 : ((q1 - qi1) * (sdataset[qi1 + 1] - sdataset[qi1])));
		double q3 = 0.75 * (sdataset.length - 1);
		int qi3 = (int) q3;
		double quart3 = sdataset[qi3] + (qi3 + 1 == sdataset.length ? 0 : ((q3 - qi3) * (sdataset[qi3 + 1] - sdataset[qi3])));
		
		return quart3 - quart1;
	}
	
	public static double interpInterquartileMean(double[] dataset) {
		double[] sdataset = sorted(dataset);
		double q1 = 0.25 * (sdataset.length - 1);
		int qi1 = (int) q1;
		double quart1 = sdataset[qi1] + (qi1 + 1 == sdataset.length ? 0 : ((q1 - qi1) * (sdataset[qi1 + 1] - sdataset[qi1])));
		double q3 = 0.75 * (sdataset.length - 1);
		int qi3 = (int) q3;
		double quart3 = sdataset[qi3] + (qi3 + 1 == sdataset.length ? 0 : ((q3 - qi3) * (sdataset[qi3 + 1] - sdataset[qi3])));
		
      	// This is the midpoint of Q1 and Q3, not the mean of the values between them.
      	return quart1 + (quart3 - quart1) / 2.0;
	}
	
	/** Returns the value of the dataset at the specified quartile n.  Here n is permitted to be in the range 0..4 representing
	 *  the Q<sub>0</sub>..Q<sub>4</sub> quartiles of the dataset, with Q<sub>2</sub> being the median value.
	 * 
	 * @param q	Quartile limit; valid intervals are 0 (minimum), 2 (median), 4 (maximum).
	 * @param dataset  Input series of values.
	 * @return Value of the dataset representing the specified quartile.
	 */
	public static double quartile(int q, double[] dataset) {
		return quantile(0.25 * q, dataset);
	}
	
	/** Returns the value of the dataset at the specified percentile n.  Here n is permitted to be in the range 0..100 representing
	 *  the Q<sub>0</sub>..Q<sub>100</sub> percentiles of the dataset, with Q<sub>50</sub> being the median value.
	 * 
	 * @param p	Percentile limit; valid intervals are 0 (minimum), 50 (median), 100 (maximum).
	 * @param dataset  Input series of values.
	 * @return Value of the dataset representing the specified percentile.
	 */
	public static double percentile(int p, double[] dataset) {
		return quantile(p / 100.0, dataset);
	}

	/** Returns the value of the dataset at the specified quantile q.  Here q must be in the range 0..1 representing 
	 *  the Q<sub>0</sub>..Q<sub>1</sub> quartiles of the dataset as a fraction, with Q<sub>0.5</sub> being the median value.
	 *  
	 * @param q Quantile limit: valid intervals are 0 (minimum), .5 (median), 1.0 (maximum).
	 * @param dataset  Input series of values.
	 * @return Value of the dataset representing the specified quartile.
	 */
	public static double quantile(double q, double[] dataset) {
		if (q < 0.0 || q > 1.0) {
			return Double.NaN;
		}
		// Nearest-rank index round((N-1)*q). N=5 with q=0.25 gives index 1.
		int qi = (int) Math.round((dataset.length - 1) * q);

		return sorted(dataset)[qi];
	}
	
	/** Returns the interpolated value of the dataset at the specified quartile n.  Here n is permitted to be in the range 0..4 representing
	 *  the Q<sub>0</sub>..Q<sub>4</sub> quartiles of the dataset, with Q<sub>2</sub> being the median value.
	 * 
	 *  Interpolation method:  QUANTILE = x0 + (T - O)*(x(n++) - x(n))
	 * 
	 * @param q	Quartile limit; valid intervals are 0 (minimum), 2 (median), 4 (maximum).
	 * @param dataset  Input series of values.
	 * @return Value of the dataset representing the specified quartile.
	 */
	public static double interpQuartile(int q, double[] dataset) {
		return interpQuantile(0.25 * q, dataset);
	}
	
	/** Returns the interpolated value of the dataset at the specified percentile n.  Here n is permitted to be in the range 0..100 representing
	 *  the Q<sub>0</sub>..Q<sub>100</sub> percentiles of the dataset, with Q<sub>50</sub> being the median value.
	 * 
	 * @param p	Percentile limit; valid intervals are 0 (minimum), 50 (median), 100 (maximum).
	 * @param dataset  Input series of values.
	 * @return Value of the dataset representing the specified percentile.
	 */
	
	public static double interpPercentile(int p, double[] dataset) {
		return interpQuantile(p / 100.0, dataset);
	}

	/** Returns the interpolated value of the dataset at the specified quantile value q, which is in the range 0 .. 1.  The values of the minimum, median,
	 * and maximum values have quantile q values of 0, 0.5, and 1.
	 * </p>
	 * The interpolation is as follows:  QUANTILE = x0 + (T - O)*(x(n++) - x(n))
	 * @param q  The quantile value of interest, in the range 0..1.
	 * @param dataset  Input series of values.
	 * @return Interpolated value of the dataset representing the specified quartile.
	 */
	public static double interpQuantile(double q, double[] dataset) {
		if (q < 0.0 || q > 1.0) {
			return Double.NaN;
		}
		double quantval, qdiff;
		int qi, qoff;
		double[] sdataset = sorted(dataset);

		qdiff = (sdataset.length - 1) * q;
		qi = (int) qdiff;
		qoff = qi + 1;
		// N=5 with q=0.3 gives qdiff=1.2, so x1 + 0.2*(x2-x1). q=1 makes qoff equal N, and the
		// guard stops it reading past the end.
		quantval = sdataset[qi] + (qoff == sdataset.length ? 0 : ((qdiff - qi) * (sdataset[qoff] - sdataset[qi])));

		return quantval;
	}
	
	public static int quartileRank(double q, double[] dataset) {
		return (int) Math.round(4.0 * quantileRank(q, dataset));
	}
	public static int percentileRank(double q, double[] dataset) {
		return (int) Math.round(100.0 * quantileRank(q, dataset));
	}
	
	public static double quantileRank(double q, double[] dataset) {
		double x = 1.0;
		
		double[] sdataset = sorted(dataset);
		double d = q - sdataset[0];
		// A q at or below the minimum ranks 0, except for a single-value dataset, which ranks 1.
		if (d <= 0.0) {
			return sdataset.length == 1 ? 1.0 : 0.0;
		}
		double lastd = d;
		for (int i = 1; i < sdataset.length; ++i) {
			d = sdataset[i] - q;
			if (d >= 0.0) {
				// Picks whichever neighbour is nearer to q; a tie goes to the upper one. Example
				// {10,20,30}, q=24: distances 4 and 6, so rank 1 / 2 = 0.5. When q is above the
				// maximum the loop never breaks and x stays 1.0.
				x = ((lastd < d ? i - 1 : i) / (double) (sdataset.length - 1));
				break;
			}
			lastd = -d;
		}
		
		return x;
	}
	
	public static double interpQuartileRank(double q, double[] dataset) {
		return 4.0 * interpQuantileRank(q, dataset);
	}
	public static double interpPercentileRank(double q, double[] dataset) {
		return 100.0 * interpQuantileRank(q, dataset);
	}
	
	public static double interpQuantileRank(double q, double[] dataset) {
		double x = 1.0;
		
		double[] sdataset = sorted(dataset);
		double d = q - sdataset[0];
		if (d <= 0.0) {
			return sdataset.length == 1 ? 1.0 : 0.0;
		}
		for (int i = 1; i < sdataset.length; ++i) {
			d = sdataset[i] - q;
			if (d >= 0.0) {
				// The first sorted value is below q (checked above) and sdataset[i] is at least q,
				// so the two neighbours differ and this never divides by zero. Example {10,20,30},
				// q=24: (2 - 6/10) / 2 = 0.7.
				x = (((double) i - (d / (sdataset[i] - sdataset[i-1]))) / (sdataset.length - 1));
				break;
			}
		}
		
		return x;
	}
/** Returns a standardized value of x, z = (x - &mu;)/&sigma;.  Returns {@code NaN} if &sigma; &lt;= 0.
 */    
	public static double standardize(double x, double mean, double stdev) {
		if (stdev <= 0.0) {
			return Double.NaN;
		}
		// x=12, mean=10, stdev=2 gives 1.
		return (x - mean) / stdev;
		
	}
/** Returns an approximation of the error function erf(x) = <big>(2/&radic;&pi;)</big> &middot;
 *  <big>&int;</big><small><sub>0<sup>x</sup></sub>e<sup>-&tau;<sup>2</sup></sup></small>d&tau;
 *  evaluated for the absolute value of x.
 */    
	public static double erf(double x) {
		// Works on |x|, so erf(-x) returns the same non-negative value as erf(x). The result lies
		// in [0, 1].
		x = Math.abs(x);
		double a = 0.14001228868666646;
		double ax2 = (a * x * x);
		double xpxp = x * x;
		
		return Math.sqrt(1 - Math.exp(-xpxp * (4 / Math.PI + ax2) / (1 + ax2)));
	}
/** Returns the complimentary error function, 1 - erf(x).
 * 
 * @param p positive probability value.
 * 
 * @return 1 - erf(p).
 */    
	public static double erfc(double p) {
		return(1.0d - erf(p));
	}
/** Inverse of the error function, erf<sup>-1</sup>(z), such that erf(erf<sup>-1</sup>(z)) = z.
 * 
 * @param p a probability value.
 * 
 * @return z such that erf(z) = p.
 */    
	public static double erfinv(double p) {
		if (p < 0 || p > 1.0) {
			return Double.NaN;
		}
		// Same constant as erf; the two closed forms must change together. p=0 returns 0 and p=1
		// returns infinity.
		double a = 0.14001228868666646;
		double t1 = (2 / (Math.PI * a));
		double t2 = Math.log(1 - p * p);
		double t3 = t2 / 2;
		
		return Math.sqrt(-t1 - t3 + Math.sqrt(Math.pow(t1 + t3, 2.0) - (t2 / a)));
	}
/** Methods for looking up the interval coefficient for a CDF interpolation.
 */    
	public static double intervalcoef(double p) {
		// Normal Confidence Intervals
		double xp = erfinv(p) * Math.sqrt(2.0);
		
		// p is compared with ==, so only an exactly equal double picks a literal coefficient.
		// confidence passes a computed 1.0 - alpha, and any value that differs in the last bit
		// keeps the erfinv approximation.
		if (p == 0.80) {
			xp = 1.28155;
		}
		else if (p == 0.90) {
			xp = 1.64485;
		}
		else if (p == 0.95) {
			xp = 1.959964;
		}
		else if (p == 0.99) {
			xp = 2.57583;
		}
		else if (p == 0.999) {
			xp = 3.29053;
		}
		
		return xp;
	}
/** Returns the confidence range of a dataset at the percent confidence level &alpha;.
 */    
	public static double confidence(double alpha, double stdev, int size) {
		if (stdev <= 0.0) {
			return Double.NaN;
		}
		
		if (size <= 0) {
			return Double.NaN;
		}
		// alpha is taken as a fraction, 0.05 rather than 5. Example: if the 0.95 coefficient is
		// used, stdev=2 and size=16 give 1.959964*2/4 ≈ 0.98.
		double conf = (intervalcoef(1.0 - alpha) * stdev) / Math.sqrt(size);
		
		return conf;
	}
/** Returns the sum of the values in an array.
 */    
	public static double sum(double[] dataset) {
		double sum = 0.0;
		
		for (int i = 0; i < dataset.length; ++i) {
			sum += dataset[i];
		}
		
		return sum;
	}
/** Returns the nearest value to q in a dataset.
 */    
	public static double nearest(double q, double[] dataset) {
		double d = Double.MAX_VALUE;
		double x = Double.NaN;
		
		for (int i = 0; i < dataset.length; ++i) {
			double newd = Math.abs(dataset[i] - q);
			
			// Ties keep the earliest value. NaN elements are never chosen, and an empty dataset
			// returns NaN.
			if (newd < d) {
				d = newd;
				x = dataset[i];
			}
		}
		
		return x;
	}
/** Returns the average value of the dataset.
 */    
	public static double avg(double[] dataset) {
		double sum = sum(dataset);
		
		return sum / dataset.length;
	}

/** Returns the average of the absolute deviation from the dataset mean for the dataset; for realization n<sub>i</sub> and mean &mu;,
 *  <br>
 *  Absolute Deviation = Sum(|&mu; - n<sub>i</sub>|) / size
 */    
	public static double avgdev(double[] dataset) {
		double sumdev = 0.0;
		double avg = avg(dataset);
		
		for (int i = 0; i < dataset.length; ++i) {
			sumdev += Math.abs(avg - dataset[i]);
		}
		
		return (sumdev) / dataset.length;
	}
/** Returns the sum of squares of the deviation from the dataset mean for the dataset; for realization n<sub>i</sub> and mean &mu;,
 *  <br>
 *  Sum of Squares of Deviation = Sum((n<sub>i</sub> - &mu;)<sup>2</sup>)
 */    
	public static double devsq(double[] dataset) {
		double devsq = 0.0;
		double avg = avg(dataset);
		
		for (int i = 0; i < dataset.length; ++i) {
			double dev = (dataset[i] - avg);
			
			devsq += dev * dev;
		}
		
		return devsq;
	}
/** Returns the variance of the deviation from the dataset mean for the population of the dataset.
 *  <br>
 *  σ<sup>2</sup> = Sum((x<sub>i</sub> - &mu;)<sup>2</sup>)/N
 */    
	public static double variancep(double[] dataset) {
		return devsq(dataset) / dataset.length;
	}

/** Returns the variance of the deviation from the dataset mean for the sampled subset of the dataset.
 *   <br>
 *  σ<sub>sample</sub><sup>2</sup> = Sum((x<sub>i</sub> - &mu;<sub>sample</sub>)<sup>2</sup>)/(N-1)
 */    
	public static double variance(double[] dataset) {
		// N=1 gives 0/0, which is NaN.
		return (devsq(dataset)) / (dataset.length - 1);
	}
/** Returns the population standard deviation value for a dataset, computed using the n formula.
 *  <br>
 * @param dataset array of values
 * @return population-wide standard deviation
 * @see #stdev(double[]) 
 */
	public static double stdevp(double[] dataset) {
		return Math.sqrt(variancep(dataset));
	}

/** Returns the sample standard deviation, computed using the n-1 formula.
 * 
 * <br>
 * @param dataset array of double values
 * @return standard deviation of the sample subset of the dataset
 */
	public static double stdev(double[] dataset) {
		return Math.sqrt(variance(dataset));
	}
/** Coefficient of variation for a dataset (aka relative standard deviation)
 * Or coefficient of variation, which is stdevp/avg for the set.
 * @return ratio of the dataset's deviation as a fraction of the avg.
 */
	public static double coefvarp(double[] dataset) {
		// A zero mean gives infinity or NaN.
		return stdevp(dataset) / avg(dataset);
	}

	public static double coefvar(double[] dataset) {
		return stdev(dataset) / avg(dataset);
	}
	
	
	/** Skew for a dataset, &gamma;<sub>1</sub>.
	 */
	public static double skew(double[] dataset) {
		if (dataset.length < 3) {
			return Double.NaN;
		}
		double skw = 0.0;
		double avg = avg(dataset);
		double sampsdev = stdev(dataset);
		
		for (int i = 0; i < dataset.length; ++i) {
			skw += Math.pow((dataset[i] - avg) / sampsdev, 3);
		}
		
		// The divisor (N-1)(N-2) is double arithmetic and needs N of at least 3, which the guard
		// above enforces.
		return skw * dataset.length / ((dataset.length - 1.0) * (dataset.length - 2)) ;
	}	
	public static double kurtosis(double[] dataset) {
		if (dataset.length < 4) {
			return Double.NaN;
		}
		double krt = 0.0;
		double avg = avg(dataset);
		double sampsdev = stdev(dataset);
		
		for (int i = 0; i < dataset.length; ++i) {
			krt += Math.pow((dataset[i] - avg) / sampsdev, 4);
		}
		
		// The length products are double arithmetic, so they stay in range for large N.
		return dataset.length * (dataset.length + 1.0) * krt / ((dataset.length - 1.0) * (dataset.length - 2) * (dataset.length - 3)) -
		 (3.0 * Math.pow(dataset.length - 1, 2)) / ((dataset.length - 2.0) * (dataset.length - 3));
	}	
/** Returns the hypergeometric probability P(X=x) given a sample size n<sub>s</sub> of the population M<sub>t</sub>, and the probability of
 * 	sampling the observed sample M<sub>s</sub> of a sample size M<sub>ns</sub>; equal to f(x) = C(K,x)*C(N-K,n-x) / C(N,n)
 */    
	public static double hypgeomdist(long sample_s, long number_sample, long population_s, long number_population) {
		long n = population_s;
		long k = sample_s;
		if (n < 0 || k < 0) {
			return Double.NaN;
		}
		
		// Each term is C(a,b) = a!/((a-b)!b!). Example: sample_s=2, number_sample=4,
		// population_s=5, number_population=10 gives C(5,2)*C(5,2)/C(10,4) = 100/210 ≈ 0.476.
		double Mxcomb = MathUtil.fact(n) / (MathUtil.fact(n - k) * MathUtil.fact(k));
		n = number_population - population_s;
		k = number_sample - sample_s;
		
		if (n < 0 || k < 0) {
			return Double.NaN;
		}
		double NMnxcomb = MathUtil.fact(n) / (MathUtil.fact(n - k) * MathUtil.fact(k));
		n = number_population;
		k = number_sample;
		if (n < 0 || k < 0) {
			return Double.NaN;
		}
		double Nncomb = MathUtil.fact(n) / (MathUtil.fact(n - k) * MathUtil.fact(k));
	
		return Mxcomb * NMnxcomb / Nncomb;
	}
	
/** Returns the modified Bessel function of the first kind of order 0.
 */    
	
	protected static double besseli0(double x) {
		double bessel_value;
		double ax = Math.abs(x);
		
		if (ax < 3.75) {
			double y = x / 3.75;
			y *= y;
			
			bessel_value = 1.0 + y * (3.5156229 + y * (3.0899424 + y * (1.2067492 +
				y * (0.2659732 + y * (0.0360768 + y * 0.0045813)))));		
		} else {
			double y = 3.75 / ax;
			
			bessel_value = (Math.exp(ax) / Math.sqrt(ax)) * (0.39894228 + y * (0.01328592 +
				y * (0.00225319 + y * (-0.00157565 + y * (0.00916281 +
				y * (-0.02057706 + y * (0.02635537 + y * (-0.01647633 +
				y * 0.00392377))))))));
		}
		
		return bessel_value;
	}

	protected static double besseli1(double x) {
		double bessel_value;
		double ax = Math.abs(x);
		
		if (ax < 3.75) {
			double y = x / 3.75;
			y *= y;
			
			bessel_value = ax * (0.5 + y * (0.87890594 + y * (0.51498869 + y * 
				(0.15084934 + y * (0.02658733 + y * (0.00301532 +
				y * 0.00032411))))));
		} else {
			double y = 3.75 / ax;
			
			bessel_value = 0.02282967 + y * (-0.02895312 + y * (0.01787654 -
				y * 0.00420059));
				
			bessel_value = 0.39894228 + y * (-0.03988024 + y * (-0.00362018 +
				y * (0.00163801 + y * (-0.01031555 + y * bessel_value))));
				
			bessel_value *= (Math.exp(ax) / Math.sqrt(ax));
		}
		bessel_value = x < 0 ? -bessel_value : bessel_value;
		
		return bessel_value;
	}

/** Returns the modified Bessel function of integer order n.
 */    
	public static double besseli(int n, double x) {
		double bessel_value;
		
		if (n < 0) {
			return Double.NaN;
		}
		if (x == 0) {
			return n == 0 ? 1.0 : 0.0;	/* I0(0) is 1, higher orders are 0 */
		}
		if (n == 0) {
			return besseli0(x);
		}
		if (n == 1) {
			return besseli1(x);
		}
		
		bessel_value = 0.0;

		double tox = 2.0d / Math.abs(x);
		double bip = 0;
		double bi = 1.0d;
		
		// Downward recurrence starts well above n, at 2*(n + (int) sqrt(BESSEL_ACC*n)); for n=2
		// that is 2*(2+8) = 20.
		for (int j = 2 * (n + (int) Math.sqrt(BESSEL_ACC * n)); j > 0; --j) {
			double bim = bip + j * tox * bi;
			bip = bi;
			bi = bim;
			// Rescales all running terms by the same factor, so the ratio used in the final
			// normalisation is unchanged.
			if (Math.abs(bi) > BESSEL_BIGNO) {
				bessel_value *= BESSEL_BIGNI;
				bi *= BESSEL_BIGNI;
				bip *= BESSEL_BIGNI;
			}
			if (j == n) {
				bessel_value = bip;
			}
		}
		
		
		// Normalises the unscaled recurrence result against I0(x).
		bessel_value *= (besseli(0, x) / bi);
		return x < 0 && (n % 2) == 1 ? -bessel_value : bessel_value;
	}

	protected static double besselj0(double x) {
		double bessel_value;
		double ax = Math.abs(x);
		
		if (ax < 8.0) {
			double y = x * x;
			double ans1 = 57568490574.0D + y * (-13362590354.0D + 
				y * (651619640.7D + y * (-11214424.18D + 
				y * (77392.33017D + y * (-184.9052456D)))));
			
			double ans2 = 57568490411.0D + y * (1029532985.0D + 
				y * (9494680.718D + y * (59272.64853D + y * (267.8532712D + y * 1.0D))));
			
			bessel_value = ans1 / ans2;		
		} else {
			double z = 8.0D / ax;
			double y = z * z;
			double xx = ax - 0.785398164D;
			
			double ans1 = 1.0D + y * (-0.001098628627D + y * (0.00002734510407D + 
				y * (-0.000002073370639D + y * 0.0000002093887211D)));
			
			double ans2 = -0.01562499995D + y * (0.0001430488765D + 
				y * (-0.000006911147651D + y * (0.0000007621095161D - 
				y * 0.00000009349351520D)));	
					
			bessel_value = Math.sqrt(0.636619772D / ax) * (Math.cos(xx) * ans1 - z * Math.sin(xx) * ans2);
		}
		
		return bessel_value;
	}

	protected static double besselj1(double x) {
		double bessel_value;
		double ax = Math.abs(x);
		
		if (ax < 8.0) {
			double y = x * x;
			double ans1 = x * (72362614232.0D + y * (-7895059235.0D + 
				y * (242396853.1D + y * (-2972611.439D + 
				y * (15704.48260D + y * (-30.16036606D))))));
			
			double ans2 = 144725228442.0D + y * (2300535178.0D + 
				y * (18583304.74D + y * (99447.43394D + y * (376.9991397D + y * 1.0D))));
				
			bessel_value = ans1 / ans2;		
		} else {
			double z = 8.0D / ax;
			double xx = ax - 2.356194491D;
			double y = z * z;
			
			double ans1 = 1.0D + y * (0.00183105D + y * (-0.00003516396496D + 
				y * (0.000002457520174D + y * (-0.000000240337019D))));
			
			double ans2 = 0.04687499995D + y * (-0.0002002690873D + 
				y * (0.000008449199096D + y * (-0.00000088228987D + 
				y * 0.000000105787412D)));
					
			bessel_value = Math.sqrt(0.636619772D / ax) * (Math.cos(xx) * ans1 - z * Math.sin(xx) * ans2);
			// Restores the odd sign for negative x; the small-x branch keeps it through the
			// leading factor x.
			if (x < 0) {
				bessel_value = -bessel_value;
			}
		}
		
		return bessel_value;
	}
/** Returns the Bessel function of integer order n.
 */    
	public static double besselj(int n, double x) {
		double bessel_value;
		
		if (n < 0) {
			return Double.NaN;
		}
		if (x == 0.0) {
			return n == 0 ? 1.0 : 0.0;	/* J0(0) is 1, higher orders are 0 */
		}
		if (n == 0) {
			return besselj0(x);
		}
		if (n == 1) {
			return besselj1(x);
		}
		
		bessel_value = 0.0;

		double ax = Math.abs(x);
		double tox = 2.0D / ax;
		
		// Upward recurrence from J0 and J1 is used only when |x| exceeds the order; otherwise the
		// downward branch runs.
		if (ax > n) {
			double bjm = besselj0(ax);
			double bj = besselj1(ax);
			
			for (int j = 1; j < n; ++j) {
				double bjp = j * tox * bj - bjm;
				bjm = bj;
				bj = bjp;
			}
			bessel_value = bj;
		} else {
			// m is forced even so that the alternating jsum flag adds every other order into sum.
			// For n=2: (2+8)/2 = 5, so m=10.
			int m = 2 * ((n + (int) Math.sqrt(BESSEL_ACC * n)) / 2);
			
			boolean jsum = false;
			double sum = 0.0D;
			double bjp = 0.0D;
			double bj = 1.0D;
			
			for (int j = m; j > 0; --j) {
				double bjm = j * tox * bj - bjp;
				bjp = bj;
				bj = bjm;
				if (Math.abs(bj) > BESSEL_BIGNO) {
					bj *= BESSEL_BIGNI;
					bjp *= BESSEL_BIGNI;
					bessel_value *= BESSEL_BIGNI;
					sum *= BESSEL_BIGNI;
				}
				if (jsum) {
					sum += bj;
				}
				jsum = !jsum;
				if (j == n) {
					bessel_value = bjp;
				}
			}
			// Normalisation sum of the downward recurrence; dividing by it fixes the arbitrary
			// starting value bj=1.
			sum = 2 * sum - bj;
			bessel_value /= sum;
		}
		
		// Odd orders change sign for negative x; the recurrence above ran on |x|.
		return x < 0 && (n % 2) == 1 ? -bessel_value : bessel_value;
	}
	
	protected static double bessely0(double x) {
		double bessel_value;
		
		if (x < 8.0D) {
			double y = x * x;
			
			double ans1 = -2957821389.0D + y * (7062834065.0D + 
				y * (-512359803.6D + y * (10879881.29D + 
				y * (-86327.92757D + y * 228.4622733D))));
			
			double ans2 = 40076544269.0D + y * (745249964.8D + 
				y * (7189466.438D + y * (47447.2647D + y * (226.1030244D + y * 1.0D))));
			

			// Needs x > 0; log(0) makes the result infinite, and negative x makes it NaN.
			bessel_value = ans1 / ans2 + 0.636619772D * besselj0(x) * Math.log(x);
					
		} else {
			double z = 8.0D / x;
			double y = z * z;
			double xx = x - 0.785398164D;
			
			double ans1 = 1.0D + y * (-0.001098628627D + y * (0.00002734510407D + 
				y * (-0.000002073370639D + y * 0.0000002093887211D)));
			
			double ans2 = -0.01562499995D + y * (0.0001430488765D + 
				y * (-0.000006911147651D + y * (0.0000007621095161D - 
				y * 0.0000000934945152D)));
			
			bessel_value = Math.sqrt(0.636619772D / x) * (Math.sin(xx) * ans1 + z * Math.cos(xx) * ans2);
					
		}
		
		return bessel_value;
	}

	protected static double bessely1(double x) {
		double bessel_value;
		
		if (x < 8.0D) {
			double y = x * x;
			
			double ans1 = x * (-0.4900604943e13D + y * (0.1275274390e13D + 
				y * (-0.5153438139e11D + y * (0.7349264551e9D + 
				y * (-0.4237922726e7D + y * 0.8511937935e4D)))));

			double ans2 = 0.2499580570e14D + y * (0.4244419664e12D + 
				y * (0.3733650367e10D + y * (0.2245904002e8D + 
				y * (0.1020426050e6D + y * (0.3549632885e3D + y)))));
			
			bessel_value = ans1 / ans2 + 0.636619772D * (besselj1(x) * Math.log(x) - 1.0d / x);
		} else {
			double z = 8.0D / x;
			double y = z * z;
			double xx = x - 2.356194491D;
			
			double ans1 = 1.0D + y * (0.00183105D + y * (-0.00003516396496D + 
				y * (0.000002457520174D + y * (-0.0000002403370190D))));
			
			double ans2 = 0.04687499995D + y * (-0.0002002690873D + 
				y * (0.000008449199096D + y * (-0.000000882289870D + 
				y * 0.000000105787412D)));
				
			bessel_value = Math.sqrt(0.636619772D / x) * (Math.sin(xx) * ans1 + z * Math.cos(xx) * ans2);
		}
		
		return bessel_value;
	}
	
/** Returns the Bessel function of the second kind of integer order n.
 */    
	public static double bessely(int n, double x) {
		if (n < 0) {
			return Double.NaN;
		}
		if (n == 0) {
			return bessely0(x);
		}
		if (n == 1) {
			return bessely1(x);
		}
		
		double tox = 2.0d / x;
		double by = bessely1(x);
		double bym = bessely0(x);
		
		for (int j = 1; j < n; ++j) {
			// Upward recurrence: Y(j+1) = (2j/x)Y(j) - Y(j-1).
			double byp = j * tox * by - bym;
			bym = by;
			by = byp;
		}
			
		return by;
	}
	
	protected static double besselk0(double x) {
		double bessel_value;
		
		if (x <= 2.0D) {
			double y = x * x / 4.0D;
			
			double ans1 = -0.57721566D + y * (0.42278420D + 
				y * (0.23069756D + y * (0.03488590D + 
				y * (0.00262698D + y * (0.00010750D + y * 0.00000740D)))));
				
			// Needs x > 0 for the log term.
			bessel_value = -Math.log(x / 2.0D) * besseli0(x) + ans1;			
		} else {
			double y = 2.0D / x;
			
			double ans1 = 1.25331414D + y * (-0.07832358D + 
				y * (0.02189568D + y * (-0.01062446D + 
				y * (0.00587872D + y * (-0.00251540D + y * 0.00053208D)))));
				
			bessel_value = (Math.exp(-x) / Math.sqrt(x)) * ans1;	
		}
		
		return bessel_value;
	}

	protected static double besselk1(double x) {
		double bessel_value;
		
		if (x <= 2.0D) {
			double y = x * x / 4.0D;
			
			double ans1 = 1.0D + y * (0.15443144D + 
				y * (-0.67278579D + y * (-0.18156897D + 
				y * (-0.01919402D + y * (-0.00110404D + 
				y * -0.00004686D)))));
				
			bessel_value = Math.log(x / 2.0D) * besseli1(x) + ans1 / x;			
		} else {
			double y = 2.0D / x;
			
			double ans1 = 1.25331414D + y * (0.23498619D + 
				y * (-0.03655620D + y * (0.01504268D + 
				y * (-0.00780353D + y * (0.00325614D + 
				y * -0.00068245D)))));
				
			bessel_value = (Math.exp(-x) / Math.sqrt(x)) * ans1;	
		}
		
		return bessel_value;
	}
	
/** Returns the modified Bessel function of the second kind of integer order n.
 */    
	static double besselk(int n, double x) {
		if (n < 0) {
			return Double.NaN;
		}
		if (n == 0) {
			return besselk0(x);
		}
		if (n == 1) {
			return besselk1(x);
		}
		
		double tox = 2.0d / x;
		double bkm = besselk0(x);
		double bk = besselk1(x);
		
		for (int j = 1; j < n; ++j) {
			// Upward recurrence: K(j+1) = K(j-1) + (2j/x)K(j).
			double bkp = bkm + j * tox * bk;
			bkm = bk;
			bk = bkp;
		}	
		return bk;
	}
	
	public static void main(String[] args) {
		double bi = besseli(1, 1.5D);
		System.out.println("bi = " + bi);
		double yn = bessely(1, 2.5D);
		System.out.println("by = " + yn);
		double jn = besselj(3, 1.9D);
		System.out.println("bj = " + jn);
		double kn = besselk(1, 1.0);
		System.out.println("bk = " + kn);
	}

}
