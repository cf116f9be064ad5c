package app.core.model;

/**
 * dBrms makes the cursor readout show 20 * log10 of the RMS volts.
 */
public enum AmplitudeUnit {
	Vrms,   /**有效值    */
	dBrms;  /**dB 值    */
}
