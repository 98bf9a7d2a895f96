/*
 * Filters a stream of samples one at a time by convolving them with a fixed set of coefficients
 * held in a circular delay line. A filter is built either from a caller's coefficient array or
 * from an index into FILTERCOEFS, whose 17 entries line up with the display names in FILTERS. Both
 * constructors size the delay line to the coefficient count. Each getOutputSample call writes the
 * new sample over the oldest one and returns the weighted sum, so an instance keeps state between
 * calls and must be fed samples in order. setAll may be called first to fill the delay line with a
 * starting value.
 */
package lansatix;

/**
 * A finite impulse response (FIR) filter.
 */
public class FirFilter {
	/**
	 * Number of taps: it equals both the coefficient count and the delay line size, and it bounds
	 * count.
	 */
	private int length;// coefficients length
	/**
	 * Ring buffer of the last length input samples; a new one starts as all zeros.
	 */
	private double[] delayLine; // delay line
	private double[] impulseResponse; // filter coefficients
	/**
	 * Slot where the next sample is written, kept in 0..length-1; during a calculation it marks
	 * the newest sample.
	 */
	private int count = 0; // delay line step

	// PREDEFINED FILTER COEFS:
	public static final double[] COEFS_NONE = new double[] { 1D };
	/**
	 * Each table is symmetric around its middle entry. The 20C tables have 21 entries, the 10C
	 * tables and the 2000HZ table have 11, the 6C tables have 7 and the 4C tables have 5.
	 */
	public static final double[] COEFS_100HZ_20C_RECT = new double[] { 0.022753311, 0.028993106, 0.035176776, 0.04113533,
			0.04670226, 0.051719215, 0.056041516, 0.059543118, 0.062121063, 0.063699104, 0.06423039, 0.063699104,
			0.062121063, 0.059543118, 0.056041516, 0.051719215, 0.04670226, 0.04113533, 0.035176776, 0.028993106,
			0.022753311 };
	public static final double[] COEFS_200HZ_20C_RECT = new double[] { 0.0033818597, 0.0124234, 0.02246367, 0.033055082,
			0.043695744, 0.053859316, 0.06302726, 0.07072115, 0.07653281, 0.08015044, 0.08137851, 0.08015044,
			0.07653281, 0.07072115, 0.06302726, 0.053859316, 0.043695744, 0.033055082, 0.02246367, 0.0124234,
			0.0033818597 };
	public static final double[] COEFS_400HZ_20C_RECT = new double[] { -0.030293157, -0.02829744, -0.019221997,
			-0.0030124, 0.0193269, 0.04580766, 0.07369222, 0.09985515, 0.12121821, 0.13519147, 0.14005072, 0.13519147,
			0.12121821, 0.09985515, 0.07369222, 0.04580766, 0.0193269, -0.0030124, -0.019221997, -0.02829744,
			-0.030293157 };
	public static final double[] COEFS_800HZ_20C_RECT = new double[] { 0.02957678, 0.020629404, -0.0037399598,
			-0.032643687, -0.049545266, -0.039429873, 0.0037446895, 0.07286569, 0.14901221, 0.20813608, 0.23039551,
			0.20813608, 0.14901221, 0.07286569, 0.0037446895, -0.039429873, -0.049545266, -0.032643687, -0.0037399598,
			0.020629404, 0.02957678 };
	public static final double[] COEFS_2000HZ_20C_RECT = new double[] { 0.0072930693, 0.06657169, -0.06275301,
			-0.07948592, 0.2788791, 0.5411101, 0.2788791, -0.07948592, -0.06275301, 0.06657169, 0.0072930693 };
	public static final double[] COEFS_100HZ_20C_BLACKMAN = new double[] { 4.835647e-11, 0.0002444539, 0.0015573463,
			0.001734551, -0.005722676, -0.021622032, -0.025171159, 0.020460786, 0.12769483, 0.24916258, 0.3033224,
			0.24916258, 0.12769483, 0.020460786, -0.025171159, -0.021622032, -0.005722676, 0.001734551, 0.0015573463,
			0.0002444539, 4.835647e-11 };
	public static final double[] COEFS_200HZ_20C_BLACKMAN = new double[] { 3.678451e-10, 4.6572095e-05, 0.0014763433,
			0.0037106997, -0.0010190534, -0.019549375, -0.033767235, 0.0035020595, 0.11915375, 0.26224142, 0.32826135,
			0.26224142, 0.11915375, 0.0035020595, -0.033767235, -0.019549375, -0.0010190534, 0.0037106997, 0.0014763433,
			4.6572095e-05, 3.678451e-10 };
	public static final double[] COEFS_400HZ_20C_BLACKMAN = new double[] { 2.9938374e-10, -0.0003104577, -0.00013051365,
			0.004121432, 0.007976422, -0.007250068, -0.040523168, -0.030031133, 0.09357609, 0.28349575, 0.37815136,
			0.28349575, 0.09357609, -0.030031133, -0.040523168, -0.007250068, 0.007976422, 0.004121432, -0.00013051365,
			-0.0003104577, 2.9938374e-10 };
	public static final double[] COEFS_50HZ_10C_RECT = new double[] { 0.066025764, 0.08000857, 0.09191853, 0.10101115,
			0.106710225, 0.108651444, 0.106710225, 0.10101115, 0.09191853, 0.08000857, 0.066025764 };
	public static final double[] COEFS_100HZ_10C_RECT = new double[] { 0.059629038, 0.07688497, 0.09195003, 0.10365464,
			0.11107385, 0.113614954, 0.11107385, 0.10365464, 0.09195003, 0.07688497, 0.059629038 };
	public static final double[] COEFS_200HZ_10C_RECT = new double[] { 0.04463006, 0.06899838, 0.091605335, 0.109924056,
			0.12184895, 0.12598634, 0.12184895, 0.109924056, 0.091605335, 0.06899838, 0.04463006 };
	public static final double[] COEFS_400HZ_10C_RECT = new double[] { 0.00676939, 0.044965003, 0.08746475, 0.1261602,
			0.15319394, 0.16289347, 0.15319394, 0.1261602, 0.08746475, 0.044965003, 0.00676939 };
	public static final double[] COEFS_800HZ_10C_RECT = new double[] { -0.059815556, -0.03795492, 0.038162056,
			0.14550947, 0.23935223, 0.27653807, 0.23935223, 0.14550947, 0.038162056, -0.03795492, -0.059815556 };
	public static final double[] COEFS_50HZ_10C_HANN = new double[] { -0.0039288625, -0.015678396, 0.004849865,
			0.105561174, 0.24941538, 0.31956178, 0.24941538, 0.105561174, 0.004849865, -0.015678396, -0.0039288625 };
	public static final double[] COEFS_100HZ_10C_HANN = new double[] { -0.0035558217, -0.01733399, -0.0013165991,
			0.10108469, 0.25521436, 0.33181477, 0.25521436, 0.10108469, -0.0013165991, -0.01733399, -0.0035558217 };
	public static final double[] COEFS_200HZ_10C_HANN = new double[] { -0.0024259589, -0.0193782, -0.013531117,
			0.09051673, 0.26624528, 0.35714656, 0.26624528, 0.09051673, -0.013531117, -0.0193782, -0.0024259589 };
	public static final double[] COEFS_400HZ_10C_HANN = new double[] { 0.0007298526, -0.01781145, -0.035295382,
			0.06303615, 0.28415126, 0.40912455, 0.28415126, 0.06303615, -0.035295382, -0.01781145, 0.0007298526 };
	public static final double[] COEFS_800HZ_10C_HANN = new double[] { 0.004172022, 0.0027223134, -0.0524023,
			-0.008186486, 0.29475957, 0.50747013, 0.29475957, -0.008186486, -0.0524023, 0.0027223134, 0.004172022 };
	public static final double[] COEFS_10HZ_6C_HANN = new double[] { -0.015062092, -0.010265761, 0.2679496, 0.51475656,
			0.2679496, -0.010265761, -0.015062092 };
	public static final double[] COEFS_10HZ_6C_RECT = new double[] { 0.11343428, 0.1419671, 0.16086239, 0.16747247,
			0.16086239, 0.1419671, 0.11343428 };
	public static final double[] COEFS_10HZ_4C_HANN = new double[] { -0.038839657, 0.15122254, 0.7751244, 0.15122254,
			-0.038839657 };
	public static final double[] COEFS_10HZ_4C_RECT = new double[] { 0.16247846, 0.21812291, 0.23879723, 0.21812291,
			0.16247846 };
	/** available FIR Filters, index matches FILTERCOEFS */
	public static final String[] FILTERS = new String[] { "none", "10HZ, Rect (default)", "---------", "10HZ, Rect",
			"10HZ, Hann", "---------", "50HZ, Rect", "100HZ, Rect", "200HZ, Rect", "400HZ, Rect", "800HZ, Rect",
			"---------", "50HZ, Hann", "100HZ, Hann", "200HZ, Hann", "400HZ, Hann", "800HZ, Hann" };
	/** predefined FIR Filter coefficients, index matches FILTERS */
	public static final double[][] FILTERCOEFS = new double[][] { COEFS_NONE, COEFS_10HZ_6C_RECT, COEFS_NONE,
			COEFS_10HZ_6C_RECT, COEFS_10HZ_6C_HANN, COEFS_NONE, COEFS_50HZ_10C_RECT, COEFS_100HZ_10C_RECT,
			COEFS_200HZ_10C_RECT, COEFS_400HZ_10C_RECT, COEFS_800HZ_10C_RECT, COEFS_NONE, COEFS_50HZ_10C_HANN,
			COEFS_100HZ_10C_HANN, COEFS_200HZ_10C_HANN, COEFS_400HZ_10C_HANN, COEFS_800HZ_10C_HANN };

	/**
	 * FIR Constructor
	 * 
	 * @param coeffs
	 *          the FIR filter coefficients
	 */
	public FirFilter(final double coeffs[]) {
		// The array is stored, not copied, so later changes to the caller's array change the
		// output. An empty array gives length 0, and the first getOutputSample call then throws
		// ArrayIndexOutOfBoundsException.
		this.length = coeffs.length; // get order
		this.impulseResponse = coeffs; // use coefficients

		// Until length samples have been fed, the older taps read these zeros instead of real
		// input, unless setAll is called first.
		this.delayLine = new double[this.length]; // allocate mem
	}

	/**
	 * predefined FIR Constructor
	 * 
	 * @param type
	 *          index into the predefined FIR filter coefficients
	 */
	public FirFilter(final int type) {
		// type must be 0..16; any other value throws ArrayIndexOutOfBoundsException. The separator
		// rows 2, 5 and 11 map to COEFS_NONE, a single tap of 1 that returns each input unchanged.
		this.length = FILTERCOEFS[type].length; // get order
		this.impulseResponse = FILTERCOEFS[type]; // use coefficients

		this.delayLine = new double[this.length]; // allocate mem
	}

	/**
	 * preload with first value
	 * 
	 * @param val
	 *          the FIR filter value to preload of all fields
	 */
	public void setAll(final double val) {
		// Filling every slot makes the sum start as if val had always been the input. With a
		// constant input equal to val, the first output is already val times the sum of the
		// coefficients. count is left unchanged.
		for (int i = 0; i < this.delayLine.length; i++) {
			this.delayLine[i] = val;
		}
	}

	/**
	 * Calculate and return filter output.
	 * 
	 * @param x
	 *          new input sample
	 * @return filter output sample
	 */
	public double getOutputSample(final double x) {
		// The slot at count holds the sample written length calls ago, which is the oldest one.
		this.delayLine[this.count] = x; // add new input to delay line

		double acc = 0.0; // accumulate FIR

		// Walks backwards from the newest sample, so impulseResponse[i] multiplies the input from
		// i calls ago. Example: with length 3 and count 1, the loop reads slots 1, 0, then wraps
		// to 2.
		int j = this.count; // tmp index
		for (int i = 0; i < this.length; i++) {
			acc += this.impulseResponse[i] * this.delayLine[j--]; // calculate FIR

			// The wrap is checked right after the decrement, so j never indexes -1.
			if (j < 0) { // check for wrap
				j = this.length - 1;
			}
		}

		// Advancing after the sum leaves count on the slot that holds the oldest sample for the
		// next call.
		if (++this.count >= this.length) { // update counter
			this.count = 0; // wrap counter
		}

		return acc; // return filter result
	}

}
