package app.core.model;

/**
 * Operators used by MathChannel.compute. Divide by zero gives full-scale 255.
 */
public enum MathOperator {
	Add,           /**A + B    */
	Subtract,      /** A - B    */
	Multiply,      /**A * B    */
	Divide;        /** A / B    */
}
