/*
 * Converts time bases to seconds per division with a 1-2-5 formula. It also caches the result for
 * every TimeBase in an array that is filled once when the class loads.
 */
package scope.format;

import app.core.model.TimeBase;

public class ScaleMath {
	/**
	 * Seconds per division: the time bases run 5 ns, 10 ns, 20 ns, 50 ns ... in 1-2-5 steps, so
	 * ordinal + 2 picks 1, 2 or 5 by its remainder and the power of ten (in ns) by its quotient.
	 */
	public static double toSeconds(TimeBase timeBase) {
		// The +2 offset puts ordinal 0 on index 2, which gives 5 * 10^0 ns = 5 ns. Ordinal 1 lands
		// on index 3, which gives 1 * 10^1 ns = 10 ns.
		int index = timeBase.ordinal() + 2;
		double mantissa = index % 3 == 0 ? 1 : (index % 3 == 1 ? 2 : 5);
		return mantissa * Math.pow(10, index / 3) * 1E-9;
	}

	/** Seconds per division of every TimeBase, in TimeBase order. */
	public static final double[] timeBaseValues = new double[TimeBase.values().length];

	static {
		// The array field is declared above this block, so it is already allocated when this loop
		// fills it.
		for (TimeBase timeBase : TimeBase.values())
			timeBaseValues[timeBase.ordinal()] = toSeconds(timeBase);
	}
}
