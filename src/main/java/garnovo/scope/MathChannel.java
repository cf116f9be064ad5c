/*
 * Builds a derived trace sample by sample from two device channels joined by one arithmetic
 * operator, and writes scaled, clamped levels into its own samples. The sources are indices into
 * ScopeManager.device.channels, so compute does nothing without a device, or while this channel or
 * either source is disabled.
 */
package garnovo.scope;

import app.core.model.MathOperator;
import scope.format.Calibration;

public class MathChannel extends Channel  {
	
	public MathOperator operator = MathOperator.Add;
	public int sourceA;
	public int sourceB;

	public void compute() {
		if (!enabled) return;
		if (getSourceA() == null) return;
		if (getSourceB() == null) return;
		if (!getSourceA().enabled) return;
		if (!getSourceB().enabled) return;
		
		// Only source A's count bounds the loop; source B is read at the same indices.
		int sampleCount = getSourceA().sampleCount;
		boolean refreshComplete = ScopeManager.isRunning();
		
		for (int i=0; i < sampleCount; i++) {
			float v = 0;
			boolean overflowed = false;
			switch (operator) {
				case Add:
					v = getSourceA().voltageAt(i, refreshComplete) 
					  + getSourceB().voltageAt(i, refreshComplete);
					break;
				case Subtract:
					v = getSourceA().voltageAt(i, refreshComplete) 
					  - getSourceB().voltageAt(i, refreshComplete);
					break;
				case Multiply:
					v = getSourceA().voltageAt(i, refreshComplete) 
					* getSourceB().voltageAt(i, refreshComplete);
					break;
				case Divide:
					if (getSourceB().voltageAt(i, refreshComplete) != 0) {
						v = getSourceA().voltageAt(i, refreshComplete)
						/ getSourceB().voltageAt(i, refreshComplete);
					}
					else {
						// A zero divisor marks the sample as overflowed, and it is written as 255
						// without scaling.
						overflowed = true;
					}
					break;
			}
			
			if (overflowed) {
				v = 255;
			}
			else {
				// Converts the volts result to levels at 31 per division of this channel's range
				// and gain; e.g. 2 V at 1 V per division gives 62.
				double multiplier = 31.0/Calibration.voltsPerDivision(primaryRange, primaryGain);
				v = (int) (v * multiplier);
			}
			// Clamped to -255 to 255 before narrowing to short.
			v = (int) Math.max(-255, Math.min(255, v));
			samples[i] = (short) v;		
		}
		this.sampleCount = sampleCount;
	}
	
	public final Channel getSourceA() {
		if (ScopeManager.device != null) { 
			return ScopeManager.device.channels[sourceA];
		} else return null;
	}
	
	public final Channel getSourceB() {
		if (ScopeManager.device !=null) {
			return ScopeManager.device.channels[sourceB];
		} else return null;
	}
	
	
	/**
	 * Only 0 and 1 are accepted; any other value leaves the source unchanged.
	 */
	public void setSourceA(int source) {
		if (source < 0) return;
		if (source > 1) return;
		sourceA = source;
	}
	public void setOperator(MathOperator operator2) {
		this.operator = operator2;
	}
	public void setSourceB(int source2) {
		if (source2 < 0) return;
		if (source2 > 1) return;
		sourceB = source2;
		
	}
	
}
