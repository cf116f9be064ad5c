package app.core.model;

/**
 * Spectrum window shapes. Rectangle applies no tapering.
 */
public enum WindowFunction {
	Rectangle, /**矩形窗    */
	Hanning,    /**汉宁窗    */
	Hamming,    /**海明窗    */
	Blackman;   /**布拉克曼窗    */
}
