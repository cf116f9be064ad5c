/*
 * Holds one measurement result: its type, channel index, value and label.
 */
package app.core.model;

public class Measurement {
	public MeasureType type;
	public int index;
	public double value;
	public String label;

	public Measurement(int ch, MeasureType t) {
		index  = ch;
		type = t;
	}
}
