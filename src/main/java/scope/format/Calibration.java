/*
 * Converts vertical settings to units per division. Voltage scales use a 1-2-5 formula and then
 * apply the probe ratio, and VerticalScale values come from a fixed table.
 */
package scope.format;

import app.core.model.ProbeRatio;
import app.core.model.VoltageScale;
import app.display.ValueFormat;

public class Calibration {
	/**
	 * Volts per division at the probe: the scales run 10 mV, 20 mV, 50 mV, 100 mV ... in 1-2-5
	 * steps, so the ordinal picks 1, 2 or 5 by its remainder and the power of ten (in 10 mV) by its
	 * quotient; the probe ratio multiplies it.
	 */
	public static double voltsPerDivision(VoltageScale scale, ProbeRatio probe) {
		int index = scale.ordinal();
		double mantissa = index % 3 == 0 ? 1 : (index % 3 == 1 ? 2 : 5);
		// For example, ordinal 4 has remainder 1, which gives mantissa 2, and quotient 1, which
		// gives 10^1. That is 2 * 10 * 0.01 = 0.2 V per division before the probe factor is
		// applied.
		return mantissa * Math.pow(10, index / 3) * 0.01 * ValueFormat.scaleFactor(probe);
	}

	/** Units per division of every VerticalScale, in VerticalScale order (V, then dB). */
	public static final double[] factors = {
			0.001, 0.002, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5,
			1, 2, 5, 10, 20, 50, 100
	};
}
