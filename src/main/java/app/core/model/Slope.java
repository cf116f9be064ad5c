package app.core.model;

/**
 * Trigger edge direction.
 */
public enum Slope {
	Rising,   /**上升边     */
	Falling;  /**下降边     */
}
