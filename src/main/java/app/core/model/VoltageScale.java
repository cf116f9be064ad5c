/*
 * Lists volts-per-division settings from 10 mV to 10 V in ascending order, with stepping to either
 * neighbour that stops at the ends.
 */
package app.core.model;

public enum VoltageScale {
	Vdiv10mV,  /**    10mV/div    */
	Vdiv20mV,  /**    20mV/div    */
	Vdiv50mV,  /**    50mV/div    */
	Vdiv100mV,  /**    100 mV/div    */
	Vdiv200mV,  /**    200mV/div    */
	Vdiv500mV,   /**   500mV/div    */
	Vdiv1V,      /**   1 V/div     */
	Vdiv2V,      /**   2V/div      */
	Vdiv5V,      /**   5V/div      */
	Vdiv10V;     /** 10 V/div       */
	
	/**
	 * Moves one step coarser; from Vdiv10V the index equals the length and is pulled back, so it
	 * stays.
	 */
	public VoltageScale next()
	{
		VoltageScale[] values = values();
		int index = this.ordinal() + 1;
		if (index == values.length) index = values.length - 1;
		return values[index];
	}
	/**
	 * Moves one step finer, stopping at Vdiv10mV.
	 */
	public VoltageScale previous()
	{
		VoltageScale[] values = values();
		int index = this.ordinal() - 1;
		if (index < 0) index =  0;
		return values[index];
	}
}
