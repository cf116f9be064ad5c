/*
 * Lists vertical scale steps in ascending order, first in volts from 1 mV to 5 V, then in
 * decibels.
 */
package app.core.model;

public enum VerticalScale {
	VerticalS1mV,
	VerticalS2mV,
	VerticalS5mV,
	VerticalS10mV,
	VerticalS20mV,
	VerticalS50mV,
	VerticalS100mV,
	VerticalS200mV,
	VerticalS500mV,
	VerticalS1V,
	VerticalS2V,
	VerticalS5V,
	VerticalS1dB,
	VerticalS2dB,
	VerticalS5dB,
	VerticalS10dB,
	VerticalS20dB,
	VerticalS50dB,
	VerticalS100dB
}
