package app.core.model;

/**
 * Probe attenuation ratios, in ascending order from 1:1 to 10000:1.
 */
public enum ProbeRatio {
	X1,     /**探头分压比---1*/
	X10,    /**探头分压比---10*/
	X100,   /**探头分压比---100*/
	X1000,  /**探头分压比---1000*/
	X10000; /**探头分压比---10000*/
}
