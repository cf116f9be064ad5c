/*
 * Turns the signal-generator settings a scope device reports into x and y point lists for a plot,
 * and sends edits to arbitrary-wave points back to the device. scopeListener maps scope events to
 * view calls, and onDdsSettings hands the raw integer settings to buildWaveform. buildWaveform
 * scales those settings, range-checks them and builds two periods of the chosen wave shape. It
 * then either passes the result to view.drawWave or asks the device to clear and re-read its
 * settings. The public step, segments and scale fields set the plot geometry and are read on every
 * build.
 */
package app.controller;

import android.content.Context;

import garnovo.scope.ScopeListener;
import garnovo.scope.ScopeManager;
import app.store.UsbCallbacks;
import app.store.ChannelConfig;
import app.util.StringUtil;

import com.garnovo.idso1080.views.LineGraphicView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps no wave data between calls; each buildWaveform call starts from new point lists.
 */
public class WaveController {
    /**
     * The constructor does not check the type, so a device that is not a ChannelConfig is accepted
     * and then fails with ClassCastException at the first refresh, editPoint or rejected build.
     */
    public final UsbCallbacks device;
    public final WaveCallback view;

    /**
     * In this class, scopeListener calls the lifecycle methods, and editPoint and buildWaveform
     * call setArbData and drawWave; getLabel and isReady are never called here.
     */
    public interface WaveCallback {
        void start();
        void stop();
        void clear();
        void pause();
        void resume();
        void save();
        String getLabel();
        boolean isReady();
        /**
         * In this class it receives 512 y values, each 4 × value + 4, together with the array they
         * came from; no x values are passed.
         */
        void setArbData(ArrayList<Double> scopeX, float[] imageX);
        /**
         * buildWaveform passes result true only when every range check passed; it passes false
         * only for waveType -10, which falls to the default case and so arrives with empty point
         * lists and an empty type name.
         */
        void drawWave(String frequency, double amplitude, LineGraphicView.DrawMode drawMode, ArrayList<Double> xValues,
                      ArrayList<Double> yValues, String waveType,
                      int waveTypeIndex, float frequencyValue, int frequencyUnit, double yOffset,
                      float squareDuty,
                      float riseDuty, float highDuty, float fallDuty,
                      float rampDuty, int outputState, float[] arbData, boolean result);
    }

    /**
     * Vertical base of the plot: the explicit points in buildWaveform put a level v at step +
     * scale × v, so with step 4 and scale 1.6 a level of 1.0 lands at 5.6 and -1.0 at 2.4. It is
     * also passed to every StringUtil call.
     */
    public int step = 4;
    /**
     * Width of one period in plot units: the ramp, square and trapezium x values run from 0 to
     * segments for the first period and on to 2 × segments for the second. The sine x values, the
     * arbitrary-wave spacing and the 6.0f literal in one trapezium branch are fixed for a value of
     * 6 and do not follow this field.
     */
    public int segments = 6;
    /**
     * Plot units per unit of level, where a level is an amplitude or offset after division by
     * 1000; see step for the mapping.
     */
    public double scale = 1.6;

    // Forwards scope events to the waveform builder and the view
    public ScopeListener scopeListener = new ScopeListener() {
        @Override
        public void onDdsSettings(short waveType, long frequency, short amplitude, short offset, short squareDuty, short rampDuty,
                                 short trapRiseDuty, short trapHighDuty, short trapFallDuty, short ddsSwitch, float[] arbData) {
            // Renames as it forwards: rampDuty becomes symmetry; trapRiseDuty, trapHighDuty and
            // trapFallDuty become rise, topTime and fallTime; ddsSwitch becomes outputState.
            // waveType widens from short to int.
            buildWaveform(waveType, frequency, amplitude, offset, squareDuty, rampDuty, trapRiseDuty, trapHighDuty, trapFallDuty, ddsSwitch, arbData);
        }

        @Override
        public void onStart() {
            // In this class the view is resumed only from onWifiConnected.
            view.pause();
        }

        @Override
        public void onInitialized() {
            // start runs before save, so save always sees a started view.
            view.start();
            view.save();
        }

        @Override
        public void onDisconnected() {
            // Only the view is cleared; the device and the layout fields are left as they are.
            view.clear();
        }

        @Override
        public void onWifiConnected() {
            view.resume();
        }

        @Override
        public void onLoadingSettings() {
            // In this class only onInitialized calls view.start again after this stop.
            view.stop();
        }

        // This and the callbacks below it are no-ops, so config, mode, meter, refresh and busy
        // events do not reach the view through this controller.
        @Override
        public void onConfigChanged() {}

        @Override
        public void onWorkModeChanged(int workMode) {}

        @Override
        public void onDmmReading(int dmmType, double value, int overflow) {}

        @Override
        public void onDataRefresh() {}

        @Override
        public void onAutoSetEnded() {}

        @Override
        public void onNoAnswer() {}

        @Override
        public void onBusy() {}

        @Override
        public void onRefresh() {}

        @Override
        public void onComplete() {}
    };

    /**
     * configDevice must be a ChannelConfig, because refresh, editPoint and buildWaveform cast to it.
     */
    public WaveController(UsbCallbacks configDevice, WaveCallback configCallback, Context context) {
        device = configDevice;
        view = configCallback;
    }

    /**
     * Nothing is returned; buildWaveform issues the same read after it rejects a set of settings.
     */
    public void refresh() {
        ((ChannelConfig) device).readDdsSettings();
    }


    /**
     * point is the index in arbData to overwrite with value. Outside 0..511 it
     * matches no index, so nothing is changed and every point comes from arbData as it was.
     * arbData is edited in place before it is sent, so the caller's array holds the new value.
     */
    public void editPoint(int waveType, int point, float value, float[] arbData) {
        // The device gets the wave type minus 4, its arbitrary slot. For example, type 4 sends slot 0.
        int slot = waveType - 4;
        // Holds y values in the same 4 × value + 4 form that buildWaveform uses for arbitrary
        // waves, so an edited curve matches a full redraw. For example, value 0.5 at point 10 puts
        // 6.0 at index 10.
        ArrayList<Double> fData = new ArrayList<>();

        // Always walks 512 points, so arbData needs at least 512 entries or reading arbData[i]
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 512; i++) {
            if (point == i) {
                fData.add((double) (value * 4 + 4));
                // The write happens before setArbWave, so the device receives the edited array. It
                // runs only when point equals a loop index, so an out-of-range point never indexes
                // the array.
                arbData[point] = value;

            } else {
                fData.add((double) (arbData[i] * 4 + 4));
            }
        }
        ((ChannelConfig) device).setArbWave(arbData, slot);
        // The view gets the y list and the edited array after the device has been sent that array.
        view.setArbData(fData, arbData);

    }

    public void setReportedWorkType(short workType) {
        // This is a static call on ScopeManager, so its effect is not tied to this controller's
        // device or view.
        ScopeManager.setReportedWorkType(workType);
    }

    /**
     * Takes the raw integers from onDdsSettings. Frequency is in the unit shown as HZ. Amplitude
     * and offset are divided by 1000. Duty, symmetry, rise, topTime and fallTime are hundredths of
     * a period, so 50 means 0.5. waveType picks the shape: 0 is square, 1 ramp, 2 sine, 3
     * trapezium and 4 to 7 the arbitrary slots. A failed range check only clears isNoError, so the
     * shape is still built.
     */
    public final void buildWaveform(int waveType, long frequency, short amplitude, short offset, short duty, short symmetry,
                                    short rise, short topTime, short fallTime, short outputState, float[] arbData) {
        LineGraphicView.DrawMode drawMode = LineGraphicView.DrawMode.Line;
        String wordDesc = "";
        float scope_fre = frequency;
        // Both formats use US symbols, so they always write a dot, which Float.parseFloat needs; a
        // locale with a decimal comma would otherwise make the round trip throw
        // NumberFormatException. decimalFormat keeps 2 places and decimalFormat1 keeps 3.
        DecimalFormat decimalFormat= new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        DecimalFormat decimalFormat1= new DecimalFormat("#0.000", DecimalFormatSymbols.getInstance(Locale.US));
        Double.parseDouble(decimalFormat1.format(frequency));
        String freDesc = "";
        int freDomain = 0;
        // Picks the display unit: 12345 gives scope_fre 12.345 with KHZ and freDomain 1, and
        // 1500000 gives 1.5 with MHZ and 2. Values below 1000, negative values and values of
        // 1000000000 or more keep the raw value with HZ and freDomain 0; the last two also fail
        // the range check below.
        if (frequency >= 1000 && frequency < 1000000) {
            scope_fre = frequency / 1000f;
            scope_fre = Float.parseFloat(decimalFormat1.format(scope_fre));
            freDesc = "KHZ";
            freDomain = 1;
        } else if (frequency >= 1000000 && frequency < 1000000000) {
            scope_fre = frequency / 1000000f;
            scope_fre = Float.parseFloat(decimalFormat1.format(scope_fre));
            freDesc = "MHZ";
            freDomain = 2;
        } else {
            freDesc = "HZ";
            freDomain = 0;
        }

        // Valid frequencies are 0 to 25000000 inclusive; the checks after this can only turn the
        // flag false, never back to true.
        boolean isNoError = frequency >= 0 && frequency <= 25000000;
        // Uses the float's string form, so 500 shows as 500.0HZ and 12345 as 12.345KHZ.
        freDesc =  scope_fre + freDesc;
        // Divides by 1000 and rounds half up to 2 places, so 1234 gives 1.23 and 1500 gives 1.5;
        // the range check uses the raw value, 0 to 2500.
        double scope_amplitude_volt = new BigDecimal(amplitude / 1000f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (amplitude < 0 || amplitude > 2500) {
            isNoError = false;
        }
        // Same conversion, but the offset may be negative and is valid from -2500 to 2500.
        double scope_offset = new BigDecimal(offset / 1000f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (offset < -2500 || offset > 2500) {
            isNoError = false;
        }
        // Turns hundredths into a fraction of one period, so 25 gives 0.25; 0 and 100 become
        // exactly 0.0 and 1.0, which the square case compares with ==.
        float float_duty = Float.parseFloat(decimalFormat.format(duty / 100f));
        if (duty < 0 || duty > 100) {
            isNoError = false;
        }

        // The three trapezium parts are each fractions of a period, and their raw sum may not pass
        // 100: 20, 30 and 20 are valid, while 50, 40 and 20 are not.
        float float_rise = Float.parseFloat(decimalFormat.format(rise / 100f));
        float float_topTime = Float.parseFloat(decimalFormat.format(topTime / 100f));
        float float_fallTime = Float.parseFloat(decimalFormat.format(fallTime / 100f));
        if (rise < 0 || topTime < 0 || fallTime < 0 || (rise + topTime + fallTime) > 100) {
            isNoError = false;
        }

        // Sets where the ramp turns within a period: 50 gives 0.5, which puts the turn at x 3 when
        // segments is 6.
        float float_symmetry = Float.parseFloat(decimalFormat.format(symmetry / 100f));
        if (symmetry < 0 || symmetry > 100) {
            isNoError = false;
        }
        // Both lists start empty. The arbitrary-wave case inserts into wavePtsVolt at index i
        // without replacing the list, which works only because the list is still empty there, and
        // the default case sends both lists empty.
        ArrayList<Double> wavePtsInDots = new ArrayList<>();
        ArrayList<Double> wavePtsVolt = new ArrayList<>();
        switch (waveType) {
            case 2:
                wordDesc = "Sine";
                wavePtsInDots = new ArrayList<>();
                // Nine fixed x values, 0 to 12 in steps of 1.5, span two periods only while
                // segments is 6.
                for (double ydots_i = 0; ydots_i <=8; ydots_i++) {
                    wavePtsInDots.add(1.5 * ydots_i);
                }
                wavePtsVolt = new ArrayList<>();
                // Each StringUtil call gets wavePtsVolt as its last argument; high levels are
                // given as offset + amplitude and low levels as amplitude − offset, the same forms
                // the explicit points elsewhere turn into step + scale × level and step − scale ×
                // level.
                StringUtil.addAbove(scale, scope_offset, step, step, step, step, wavePtsVolt);
                StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                StringUtil.addAbove(scale, scope_offset, step, step, step, step, wavePtsVolt);
                StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                StringUtil.addAbove(scale, scope_offset, step, step, step, step, wavePtsVolt);
                StringUtil.addAbove(scope_offset + scope_amplitude_volt, scale, step, step, step, step, wavePtsVolt);
                StringUtil.addAbove(scale, scope_offset, step, step, step, step, wavePtsVolt);
                StringUtil.addBelow(scope_amplitude_volt - scope_offset, scale, step, step, step, step, wavePtsVolt);
                StringUtil.addAbove(scale, scope_offset, step, step, step, step, wavePtsVolt);

                drawMode = LineGraphicView.DrawMode.Curve;
                break;
            case 1:
                wordDesc = "Ramp";
                // Gives x values for two ramp periods with the turn at segments × symmetry;
                // symmetry 0.5 gives 0, 3, 6, 9, 12.
                wavePtsInDots.add(0d);
                wavePtsInDots.add((double) (segments * float_symmetry));
                wavePtsInDots.add(segments * 1d);
                wavePtsInDots.add((double) (segments * 1 + segments * float_symmetry));
                wavePtsInDots.add(segments * 2d);
                wavePtsVolt = new ArrayList<>();

                StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);

                StringUtil.addAbove(scope_offset + scope_amplitude_volt, scale, step, step, step, step, wavePtsVolt);
                StringUtil.addBelow(scope_amplitude_volt - scope_offset, scale, step, step, step, step, wavePtsVolt);

                drawMode = LineGraphicView.DrawMode.Line;
                break;
            case 0:
                wordDesc = "Square";
                wavePtsInDots.add(0d);
                // With duty 0 or 1 there is no edge inside a period, so x is just 0, segments and
                // 2 × segments. Otherwise each edge gets two equal x values, so the line jumps
                // straight up or down; duty 0.25 gives 0, 1.5, 1.5, 6, 6, 7.5, 7.5, 12.
                if (float_duty == 0.0f || float_duty == 1.0f) {
                    wavePtsInDots.add((double) segments);
                } else {
                    wavePtsInDots.add((double) (segments * float_duty));
                    wavePtsInDots.add((double) (segments * float_duty));
                    wavePtsInDots.add(segments * 1d);
                    wavePtsInDots.add(segments * 1d);
                    wavePtsInDots.add((double) (segments * 1 + segments * float_duty));
                    wavePtsInDots.add((double) (segments * 1 + segments * float_duty));
                }
                wavePtsInDots.add(segments * 2d);

                wavePtsVolt = new ArrayList<>();
                // Builds a constant low level: with amplitude 1.0, offset 0, step 4 and scale 1.6,
                // offset_temp is 1.0 and the end point is 4 − 1.6 = 2.4.
                if (float_duty == 0.0f) {
                    double offset_temp = scope_amplitude_volt - scope_offset;
                    wavePtsVolt.add(step - scale * offset_temp);
                    StringUtil.addBelow(scale, offset_temp, step, step, step, step, wavePtsVolt);
                    wavePtsVolt.add(step - offset_temp * scale);

                } else if (float_duty == 1.0f) {
                    // Builds a constant high level; the final point is step + scale × (offset +
                    // amplitude), which is 5.6 for amplitude 1.0 and offset 0.
                    StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                    StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                    double offset_temp = scope_offset + scope_amplitude_volt;
                    wavePtsVolt.add(offset_temp * scale + step);

                } else {

                    StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                    StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                    StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                    StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                    StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                    // The explicit points fix the high and low levels at the edges; with amplitude
                    // 1.0 and offset 0 they are 5.6 and 2.4.
                    double offset_temp = scope_offset + scope_amplitude_volt;
                    wavePtsVolt.add(offset_temp * scale + step);
                    StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                    wavePtsVolt.add(step - (scope_amplitude_volt - scope_offset) * scale);
                }
                drawMode = LineGraphicView.DrawMode.Line;
                break;
            case 3:
                wordDesc = "Trapezia";
                // The x positions depend on which trapezium parts are zero and on whether the
                // parts overrun the period. The y section below tests the same conditions in the
                // same order, so a change to one branch test must be made in both places.
                wavePtsInDots = new ArrayList<>();
                if (float_rise == 0.0f) {
                    // With no rise, top or fall, x holds only 0 and 2 × segments.
                    if (float_topTime == 0.0f && float_fallTime == 0.0f) {
                        wavePtsInDots.add(0d);
                        wavePtsInDots.add(segments * 2d);
                    } else if (float_topTime == 0.0f && float_fallTime != 0.0f) {
                        // Models an instant rise with no top, where the fall ends at segments ×
                        // fall and the pattern repeats one period on; fall 0.5 gives 0, 3, 6, 6,
                        // 9, 12.
                        wavePtsInDots.add(0d);
                        wavePtsInDots.add((double) (segments * float_fallTime));
                        wavePtsInDots.add(segments * 1d);
                        wavePtsInDots.add(segments * 1d);
                        wavePtsInDots.add((double) (segments * 1 + segments * float_fallTime));
                        wavePtsInDots.add(segments * 2d);
                    } else if (float_topTime != 0.0f) {
                        // Top plus fall overruns the period, so the fall is cut off at the period
                        // end; top 0.6 and fall 0.8 give about 0, 3.6, 6, 6, 9.6, 12. This test
                        // comes before the top == 1 test, so top 1 with any positive fall lands
                        // here.
                        if ((float_topTime + float_fallTime) > 1) {
                            wavePtsInDots.add(0d);
                            wavePtsInDots.add((double) (segments * float_topTime));
                            wavePtsInDots.add(segments * 1d);
                            wavePtsInDots.add(segments * 1d);
                            wavePtsInDots.add((double) (segments * 1 + segments * float_topTime));
                            wavePtsInDots.add(segments * 2d);
                        } else if (float_topTime == 1.0f) {
                            // Reached only when top plus fall is at most 1, so with top 1 the fall
                            // cannot be positive; x spans the whole two periods with no inner
                            // point.
                            wavePtsInDots.add(0d);
                            wavePtsInDots.add(segments * 2d);
                        } else {
                            // Here everything fits within the period: top 0.3 and fall 0.2 give
                            // about 0, 1.8, 3.0, 6, 6, 7.8, 9.0, 12.
                            wavePtsInDots.add(0d);
                            wavePtsInDots.add((double) (segments * float_topTime));
                            wavePtsInDots.add((double) (segments * float_fallTime + segments * float_topTime));
                            wavePtsInDots.add(segments * 1d);
                            wavePtsInDots.add(segments * 1d);
                            wavePtsInDots.add((double) (segments * float_topTime + segments));
                            wavePtsInDots.add((double) (segments * float_fallTime + segments * float_topTime + segments));
                            wavePtsInDots.add(segments * 2d);
                        }
                    }
                } else {
                    // Rise plus top fill the period, so no x value marks a fall; rise 0.4 gives
                    // about 0, 2.4, 6, 6, 8.4, 12.
                    if ((float_rise + float_topTime) >= 1.0f) {
                        wavePtsInDots.add(0d);
                        wavePtsInDots.add((double) (segments * float_rise));
                        wavePtsInDots.add(1 * segments * 1d);
                        wavePtsInDots.add(1 * segments * 1d);
                        wavePtsInDots.add((double) (1 * segments + segments * (float_rise)));
                        wavePtsInDots.add(1 * segments * 2d);
                    } else if ((float_rise + float_topTime + float_fallTime) > 1) {
                        // The literal 6.0f has to stay equal to segments. The other x values in
                        // this branch use segments. Example: rise 0.2 and top 0.4 give rise_dots
                        // 1.2 and top_dots 3.6.
                        float rise_dots = float_rise * 6.0f;
                        float top_dots = 6.0f * float_topTime + rise_dots;
                        wavePtsInDots.add(0d);
                        wavePtsInDots.add((double) rise_dots);
                        wavePtsInDots.add((double) top_dots);
                        wavePtsInDots.add(segments * 1d);
                        wavePtsInDots.add(segments * 1d);
                        wavePtsInDots.add((double) (segments + rise_dots));
                        wavePtsInDots.add((double) (segments + top_dots));
                        wavePtsInDots.add(1 * segments * 2d);
                    } else {
                        // All three parts fit with time left at the end of the period: rise 0.2,
                        // top 0.3 and fall 0.2 give about 0, 1.2, 3.0, 4.2, 6, 7.2, 9.0, 10.2, 12.
                        // Only one point sits at segments, so the second rise starts straight from
                        // the point before it.
                        wavePtsInDots.add(0d);
                        wavePtsInDots.add((double) (segments * float_rise));
                        wavePtsInDots.add((double) (segments * float_topTime + segments * float_rise));
                        wavePtsInDots.add((double) (segments * float_fallTime + (segments * float_topTime + segments * float_rise)));
                        wavePtsInDots.add(segments * 1d);
                        wavePtsInDots.add((double) (segments * float_rise + segments));
                        wavePtsInDots.add((double) (segments * float_topTime + segments * float_rise + segments));
                        wavePtsInDots.add((double) (segments * float_fallTime + (segments * float_topTime + segments * float_rise) + segments));
                        wavePtsInDots.add(1 * segments * 2d);
                    }
                }
                wavePtsVolt = new ArrayList<>();
                if (float_rise == 0.0f) {
                    if (float_topTime == 0.0f && float_fallTime == 0.0f) {
                        // offset_temp is amplitude − offset, so the last point is the low level,
                        // step − scale × offset_temp.
                        double offset_temp = scope_amplitude_volt - scope_offset;
                        StringUtil.addLevel(scale, offset_temp, step, step, wavePtsVolt);
                        wavePtsVolt.add(step - offset_temp * scale);
                    } else if (float_topTime == 0.0f && float_fallTime != 0.0f) {
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                        StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        // The last two explicit points are the low level and then the high level;
                        // amplitude 1.0 and offset 0 give 2.4 and then 5.6.
                        wavePtsVolt.add(step - (scope_amplitude_volt - scope_offset) * scale);
                        wavePtsVolt.add((scope_offset + scope_amplitude_volt) * scale + step);

                    } else if (float_topTime != 0.0f) {
                        if ((float_topTime + float_fallTime) > 1) {
                            StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                            StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                            double offset_temp = scope_offset + scope_amplitude_volt;
                            // Level reached when the fall is cut off at the end of the period
                            double offset_right_temp = offset_temp * scale + step
                                    - scale * scope_amplitude_volt * 2.0 * (double) (1.0f - float_topTime) / float_fallTime;
                            // Example: with amplitude 1.0, offset 0, top 0.6 and fall 0.8, (1 −
                            // 0.6) / 0.8 = 0.5 of the fall is completed, so the drop is 1.6 × 1.0
                            // × 2 × 0.5 = 1.6 and the level is 5.6 − 1.6 = 4.0. The factor 2 ×
                            // amplitude is the span from offset − amplitude to offset + amplitude,
                            // and the value is added again for the second period.
                            wavePtsVolt.add(offset_right_temp);
                            StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                            StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                            wavePtsVolt.add(offset_right_temp);
                        } else if (float_topTime == 1.0f) {
                            double offset_temp = scope_offset + scope_amplitude_volt;
                            // Both points sit at the high level, step + scale × (offset +
                            // amplitude).
                            wavePtsVolt.add(scale * offset_temp + step);
                            wavePtsVolt.add(offset_temp * scale + step);

                        } else {
                            StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                            StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                            StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                            StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                            StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                            StringUtil.addAbove(scope_offset + scope_amplitude_volt, scale, step, step, step, step, wavePtsVolt);
                            StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                            wavePtsVolt.add(step - (scope_amplitude_volt - scope_offset) * scale);
                        }
                    }
                } else {
                    // Tests the same conditions in the same order as the rise-first x branches.
                    if ((float_rise + float_topTime) >= 1.0f) {
                        StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        StringUtil.addBelow(scope_amplitude_volt - scope_offset, scale, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        double offset_temp = scope_offset + scope_amplitude_volt;
                        // The final point fixes the high level at the end of the second period.
                        wavePtsVolt.add(offset_temp * scale + step);
                    } else if ((float_rise + float_topTime + float_fallTime) > 1) {
                        StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        double offset_temp = scope_offset + scope_amplitude_volt;
                        // Level reached when the fall is cut off at the end of the period
                        double offset_to_zero = offset_temp * scale + step
                                - scale * scope_amplitude_volt * 2.0 * (double) (1.0f - float_rise - float_topTime) / float_fallTime;
                        // Example: with amplitude 1.5, offset 0, rise 0.2, top 0.4 and fall 0.6,
                        // about 0.4 / 0.6 of the fall is completed, so the drop is about 1.6 × 1.5
                        // × 2 × 2/3 = 3.2 from a high of 6.4, which leaves about 3.2. The same
                        // value ends the second period.
                        wavePtsVolt.add(offset_to_zero);
                        StringUtil.addBelow(scope_amplitude_volt - scope_offset, scale, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        wavePtsVolt.add(offset_to_zero);

                    } else {
                        StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                        StringUtil.addBelow(scale, scope_amplitude_volt - scope_offset, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scale, scope_offset + scope_amplitude_volt, step, step, step, step, wavePtsVolt);
                        StringUtil.addAbove(scope_offset + scope_amplitude_volt, scale, step, step, step, step, wavePtsVolt);
                        // Ends at the low level, step − scale × (amplitude − offset).
                        double offset_temp = scope_amplitude_volt - scope_offset;
                        StringUtil.addLevel(scale, offset_temp, step, step, wavePtsVolt);
                        wavePtsVolt.add(step - offset_temp * scale);
                    }
                }

                drawMode = LineGraphicView.DrawMode.Line;
                break;
            case 5:
            case 4:
            case 6:
            case 7:
                ArrayList<Double> fData = new ArrayList<>();
                for (int i = 0; i < 256; i++) {
                    fData.add(0d);
                }
                // The label follows waveType, so 4 is Arb1 and 7 is Arb4; this matches the minus-4
                // slot numbering that editPoint sends to the device.
                if (waveType == 4) {
                    wordDesc = "Arb1";
                } else if (waveType == 5) {
                    wordDesc = "Arb2";
                } else if (waveType == 6) {
                    wordDesc = "Arb3";
                } else if (waveType == 7) {
                    wordDesc = "Arb4";
                }
                wavePtsInDots = new ArrayList<>();
                // 512 x values from 0 to 0.0234375 × 511 ≈ 11.98, just short of 2 × segments with
                // segments at 6. arbData must hold at least 512 entries.
                for (double ydots_i = 0; ydots_i <512; ydots_i++) {
                    // Each step is 0.0234375, which is 12 / 512.
                    wavePtsInDots.add(0.0234375 * ydots_i);
                }
                // Each stored value v becomes 4 × v + 4, so 0 plots at 4 and 0.5 at 6; the literal
                // 4s do not follow step or scale and match the form editPoint uses.
                for (int i = 0; i < 512; i++) {
                    wavePtsVolt.add(i, 4 * (double) arbData[i] + 4);
                }
                drawMode = LineGraphicView.DrawMode.Line;
                break;
            default:
                wordDesc = "";
                isNoError = false;
                break;
        }


        // When any check failed, the built lists are dropped for every waveType except -10.
        // Otherwise every range check passed and waveType is 0 to 7, since any other value fails
        // in the default case.
        if (!isNoError) {
            // -10 is not a case of the switch, so this call always carries empty lists, an empty
            // type name and false as its last argument.
            if (waveType == -10) {
                view.drawWave(freDesc, scope_amplitude_volt, drawMode, wavePtsInDots,
                        wavePtsVolt, wordDesc, waveType, scope_fre, freDomain,
                        scope_offset,
                        float_duty, float_rise, float_topTime, float_fallTime, float_symmetry, outputState, arbData, isNoError);
            } else {
                // Invalid parameters: reset the device instead of drawing
                ((ChannelConfig) device).clearData();
                ((ChannelConfig) device).readDdsSettings();
            }
        } else {

            // The outputState value is passed in the arb_offset slot of drawWave.
            view.drawWave(freDesc, scope_amplitude_volt, drawMode, wavePtsInDots,
                    wavePtsVolt, wordDesc, waveType, scope_fre, freDomain,
                    scope_offset,
                    float_duty, float_rise, float_topTime, float_fallTime, float_symmetry, outputState, arbData, isNoError);
        }
    }

}
