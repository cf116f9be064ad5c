/*
 * Formats a voltage as V or mV text through ValueFormat with factor 1000.
 */
package scope.format;

import app.display.ValueFormat;

public class VoltageFormatter {
	public static String formatVolts(double voltage, int decimalPlaces ) {
		String[] units = {"V", "mV"};
		return ValueFormat.formatScaled(voltage, units, 1000.0, decimalPlaces);
	}
}
