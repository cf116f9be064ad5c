/*
 * Both methods return the code unchanged, with no scaling or offset, so Normal, Scan and Roll
 * reads give identical levels for the same code.
 */
package garnovo.app.data;

/**
 * Maps the scope's ADC codes (0..255) to display levels. The scope applies the channel's
 * Y position itself, so a code is its level; a negative result means no sample.
 */
public class ValueMapper {

    /** A code read in Normal or Scan mode. */
    public static short toNormalValue(short code) {
        return code;
    }

    /** A code read in Roll mode. */
    public static short toRollValue(short code) {
        return code;
    }
}
