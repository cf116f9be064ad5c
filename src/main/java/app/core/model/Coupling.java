package app.core.model;

/**
 * AC blocks the DC component, DC passes everything, and GND grounds the input.
 */
public enum Coupling {
	AC, /**交流耦合     */
	DC, /**直流耦合     */
	GND;/** 接地    */
}
