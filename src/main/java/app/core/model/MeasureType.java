/*
 * Names the measurements a channel can report, from voltage levels to timing and duty cycle.
 */
package app.core.model;

public enum MeasureType {
	Vmax,
	Vmin,
	Vpp,
	Vtop,
	Vbase,
	Vmid,
	Vrms,
	Vamp,
	Vmean,
	Vcmean,
	Vpre,
	Vover,
	Period,
	Freq,
	RiseT,
	FallT,
	PositiveDuty,     /**+ Duty  */
	NegativeDuty,     /** - Duty    */
	PositivePulseWidth,
	NegativePulseWidth,
	PeriodCount;
}
