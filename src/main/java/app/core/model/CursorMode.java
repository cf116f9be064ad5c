package app.core.model;

/**
 * CROSS is a free crosshair cursor. TRACE follows the waveform.
 */
public enum CursorMode {
	CROSS,   /**十字光标    */
	TRACE;  /**轨迹光标    */
}
