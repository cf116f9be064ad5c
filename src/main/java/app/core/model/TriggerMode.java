package app.core.model;

/**
 * 触发模式
 */
public enum TriggerMode {
	/**
	 * Auto runs without a trigger, Normal waits for one, and Single captures once.
	 */
	Auto,    /**    自动  */
	Normal, /**    普通  */
	Single; /**   单次   */
}
