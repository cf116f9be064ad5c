package app.display;

import app.core.model.ProbeRatio;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ValueFormat {

    /**
     * If min is greater than max, the result is always max. A NaN val stays NaN.
     */
    public static float clamp(float val, float min, float max) {
        return Math.min(Math.max(val, min), max);
    }

    public static float remap(float val, float oldMin, float oldMax, float newMin, float newMax) {
        // Linear mapping, e.g. remap(5, 0, 10, 0, 100) = 50. If oldMin equals oldMax the division
        // gives Infinity or NaN.
        return (val - oldMin) / (oldMax - oldMin) * (newMax - newMin) + newMin;
    }



    /** Takes an 8-bit sample and stretches it symmetrically around
     *  an 8-bit baseline. Performs clamping to avoid wrapping.
     *
     *  @param sample An 8-bit sample
     *  @return scaled sample
     */
    public static short scaleSampleClamped(short sample) {
        // Move signal to origin.
        double doubleSample = (double) (sample - (short) 128);
        // Scale around origin and shift back.
        short scaled = (short) ((doubleSample * 1.25) + 128.5);

        // The cast truncates toward zero. Sample 0 gives -31.5, which becomes -31 and is clamped
        // to 0. Sample 255 gives 287.25, which becomes 287 and is clamped to 255.
        if(scaled < 0)
            scaled = 0;
        else if(scaled > 255)
            scaled = 255;

        return scaled;
    }

    /**
     * Same math as scaleSampleClamped without the clamp, so results fall outside 0..255: sample 0
     * gives -31 and sample 255 gives 287.
     */
    public static short scaleSampleRaw(short sample) {
        // Move signal to origin.
        double doubleSample = (double) (sample - (short) 128);
        // Scale around origin and shift back.
        short scaled = (short) ((doubleSample * 1.25) + 128.5);

        return scaled;
    }

    /**
     * Converts a ProbeRatio to a normal
     * scale factor.
     *
     * @param ratio User selected ratio.
     * @return The scale factor of the ratio.
     */
    public static int scaleFactor(final ProbeRatio ratio) {
        // Maps by ordinal position, so reordering the ProbeRatio constants changes the factors.
        // Any ordinal past 4 falls back to 1.
        switch(ratio.ordinal()) {
            case 0:
                return 1;
            case 1:
                return 10;
            case 2:
                return 100;
            case 3:
                return 1000;
            case 4:
                return 10000;
            default:
                return 1;
        }
    }

    /**
     * Formats a value in Hz to be more readable.
     *
     * @param freq The frequency in Hz.
     * @return A readable string representation of the frequency.
     */
    public static String formatFrequency(double freq) {
        final String[] prefixTable = new String[] {"GHz", "MHz", "kHz", "Hz"};

        // Normalize the frequency to GHz first, the largest prefix in the table.
        freq = freq / 1000 / 1000 / 1000;
        // Example: 2,500,000 Hz becomes 0.0025 GHz, then 2.5 in the loop, printed as "2.5 MHz".
        return formatScaled(freq, prefixTable, 1000, 2);
    }

    /**
     * Formats a value in seconds to be more readable.
     *
     * @param time The value in seconds.
     * @return A readable string representation of the value
     */
    public static String formatTime(double time) {
        final String[] prefixTable = new String[] {"s", "ms", "us", "ns"};

        return formatScaled(time, prefixTable, 1000, 2);
    }

    /**
     * Formats a scaled number
     *
     * @param value The number you want formatted, scaled to the base units.
     * @param prefixTable Array of the prefixes, ordered from the largest prefix to smallest.
     * @param scale The value which the prefixes increase/decrease in scaling. e.g. 1000
     * @param places The number of places we want to round too.
     * @return A pretty string representation of the number.
     */
    public static String formatScaled(double value, String[] prefixTable, double scale, int places) {
        int idx = 0;
        // Scales up until the magnitude reaches 1 or the smallest prefix is reached. Zero ends at
        // the smallest prefix ("0 ns"). Values of 1 or more are never scaled down, so
        // formatTime(120) gives "120 s".
        while(Math.abs(value) < 1 && idx < prefixTable.length - 1) {
            value *= scale;
            idx += 1;
        }

        // Optional digits, e.g. "#.##" for places = 2, so trailing zeros are dropped: 2.50 prints
        // as "2.5".
        StringBuilder pattern = new StringBuilder("#");
        if (places > 0) {
            pattern.append(".");
            for (int i = 0; i < places; i++)
                pattern.append("#");
        }

        DecimalFormat format = new DecimalFormat(pattern.toString());
        // HALF_UP instead of DecimalFormat's default HALF_EVEN, so 0.125 prints as "0.13" rather
        // than "0.12".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value) + " " + prefixTable[idx];
    }

    /**
     * Formats a decibel value.
     *
     * @param vRatio The value in decibels.
     * @return A string representation off the decibel.
     */
    public static String formatDecibels(double vRatio) {
        String dBValue;
        String sign;

        // The sign is kept apart so the magnitude alone picks the precision. -0.0 is not below 0,
        // so it gets no sign.
        if(vRatio < 0) {
            sign = "-";
        }
        else {
            sign = "";
        }

        vRatio = Math.abs(vRatio);
        if(vRatio < 10) {
            DecimalFormat format = new DecimalFormat("#.00");
            String digits = format.format(vRatio);
            String prefix = "";

            // "#.00" prints 0.5 as ".50"; the prefix makes it "0.50". 0.999 rounds to "1.00" and
            // gets none.
            if(!Character.isDigit(digits.charAt(0)))
                prefix = "0";


            dBValue = prefix + digits +" dB";
        }
        else if(vRatio < 100) {
            DecimalFormat format = new DecimalFormat("#.0");
            dBValue = format.format(vRatio) +" dB";
        }
        else {
            // The cast truncates, so 123.9 prints as "123 dB".
            dBValue = (int)vRatio  +" dB";
        }



        return sign + dBValue;
    }

    /* Lazily created shared permission helper. */
    public static PermissionHelper permissions;

    /**
     * Creates the helper on the first call and returns that instance afterwards, unless the public
     * field is reassigned.
     */
    public static PermissionHelper getPermissions(){
        if(permissions == null)
            permissions = new PermissionHelper();

        return permissions;
    }

}
