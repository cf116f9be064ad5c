/*
 * Lists time-per-division settings in ascending order, from 5 ns to 500 s, and steps to a
 * neighbour by ordinal.
 */
package app.core.model;

/**
 * 1ns=10的-9次方（秒）  0.000000001秒
 * 1us=10的-6次方（秒）   0.000001s  0.001ms
 * 1ms=10的-3次方（秒）   0.001s      1ms
 */
public enum TimeBase {
	Tdiv5ns,
	Tdiv10ns,
	Tdiv20ns,
	Tdiv50ns,
	Tdiv100ns,
	Tdiv200ns,
	Tdiv500ns,
	Tdiv1us,
	Tdiv2us,
	Tdiv5us,
	Tdiv10us,
	Tdiv20us,
	Tdiv50us,
	Tdiv100us,
	Tdiv200us,
	Tdiv500us,
	Tdiv1ms,
	Tdiv2ms,
	Tdiv5ms,
	Tdiv10ms,
	Tdiv20ms,
	Tdiv50ms,
	Tdiv100ms,
	Tdiv200ms,
	Tdiv500ms,
	Tdiv1s,     /** 1 秒/格   */
	Tdiv2s,
	Tdiv5s,
	Tdiv10s,
	Tdiv20s,
	Tdiv50s,
	Tdiv100s,
	Tdiv200s,
	Tdiv500s;   /**500秒/格    */

	/**
	 * Returns the next slower setting; at Tdiv500s the index is pulled back so it stays there
	 * instead of wrapping.
	 */
	public TimeBase next()
	{
		TimeBase[] values = values();
		int index = this.ordinal() + 1;
		if (index >= values.length) index = values.length - 1;
		return values[index];
	}
	/**
	 * Returns the next faster setting, stopping at Tdiv5ns.
	 */
	public TimeBase previous()
	{
		TimeBase[] values = values();
		int index = this.ordinal() - 1;
		if (index < 0) index =  0;
		return values[index];
	}
}
