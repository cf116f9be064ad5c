/*
 * Derives each TimeBase and VoltageScale value from its enum name and checks ScaleMath and
 * Calibration against it. valueOf parses a name such as Tdiv500us into 500e-6.
 */
package scope.format;

import static org.junit.Assert.assertEquals;

import app.core.model.ProbeRatio;
import app.core.model.TimeBase;
import app.core.model.VoltageScale;
import org.junit.Test;

/**
 * The time base and V/div rules match every setting's name (the 1-2-5 series), and the time base
 * table that loaded CSV files are matched against holds the same values.
 */
public class ScaleRulesTest {

    private static double valueOf(String name, String prefix) {
        // The trailing letters are the unit. For Vdiv500mV this leaves 500 and mV, so the scale is
        // 1e-3 and the result is 0.5; Tdiv1s gets scale 1.
        String number = name.substring(prefix.length()).replaceAll("[a-zA-Z]+$", "");
        String unit = name.substring(prefix.length() + number.length());
        double scale = unit.startsWith("n") ? 1e-9 : unit.startsWith("u") ? 1e-6 : unit.startsWith("m") ? 1e-3 : 1;
        return Double.parseDouble(number) * scale;
    }

    @Test
    public void rulesFollowTheSettingNames() {
        for (TimeBase timeBase : TimeBase.values()) {
            double seconds = valueOf(timeBase.name(), "Tdiv");
            assertEquals(timeBase.name(), seconds, ScaleMath.toSeconds(timeBase), seconds * 1e-9);
            // The table entry is compared with the value rounded to 9 decimals, so entries need
            // only match to the nanosecond.
            assertEquals(timeBase.name(), Double.parseDouble(String.format(java.util.Locale.ROOT, "%.9f", seconds)),
                    ScaleMath.timeBaseValues[timeBase.ordinal()], 1e-9);
        }
        for (VoltageScale scale : VoltageScale.values()) {
            double volts = valueOf(scale.name(), "Vdiv");
            assertEquals(scale.name(), volts, Calibration.voltsPerDivision(scale, ProbeRatio.X1), volts * 1e-9);
            // An x1000 probe must multiply volts per division by exactly 1000.
            assertEquals(scale.name(), volts * 1000, Calibration.voltsPerDivision(scale, ProbeRatio.X1000), volts * 1e-6);
        }
    }
}
