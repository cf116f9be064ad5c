/*
 * Runs the DDS screen against a ScopeStandIn joined over Wi-Fi. Each test writes generator items
 * on standIn with set, then opens the main activity and waits for the scope to read. It taps the
 * DDS button, builds the started DdsActivity and waits for its first reading. waitFor advances
 * real time and the main looper together, so the screen's polls and standIn's replies both happen.
 * Results are read from the screen's views and from standIn.dds and standIn.arb. tearDown restores
 * the locale, destroys the DDS screen if one was opened, then the main activity, and closes the
 * device.
 */
package com.garnovo.idso1080.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import app.dds.dialog.DdsDialogFragment;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import garnovo.scope.ScopeManager;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.ScopeStandIn;

/**
 * The DDS screen against the stand-in scope on Wi-Fi: the generator's settings read and drawn, the
 * settings dialog writing them, and the arbitrary wave edited by dialog and by finger.
 */
@RunWith(GarnovoTestRunner.class)
public class DdsActivityTest {

    private ScopeStandIn standIn;
    private ActivityController<MainActivity> main;
    private ActivityController<DdsActivity> dds;
    /**
     * The default locale when the test object is built, put back in tearDown after a test switches
     * it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void joinTheScopesWifi() throws Exception {
        standIn = ScopeTestSupport.joinTheScopesWifi();
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        if (dds != null) {
            dds.pause().stop().destroy();
        }
        main.pause().stop().destroy();
        ScopeTestSupport.closeDevice(standIn);
    }

    /** Writes generator item `item` on the stand-in, as the scope's own panel would. */
    private void set(int item, int value) {
        // The item goes in one byte and the value in the three bytes after it, lowest first: 12345
        // is sent as 57, 48, 0.
        standIn.handle(new byte[] {0x55, 10, 2, 0, (byte) item, (byte) value, (byte) (value >> 8), (byte) (value >> 16), 0, 0});
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Five seconds of wall time; once they pass without done holding, the assertion fails with
        // the given text.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            // Sleeping lets standIn's and the device's threads work while the looper's clock moves
            // on by the same 50 ms.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);   // the 1.1 s poll runs on time
        }
    }

    /** The function bar's DDS button on the scope screen, then the DDS screen until its first reading. */
    private DdsActivity open() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The DDS button is tapped only once the device exists and is reading.
        waitFor("the scope", () -> ScopeManager.device != null && ScopeManager.device.readingEnabled);
        ((Button) main.get().findViewById(R.id.button_dds)).performClick();
        // Robolectric records the started intent without launching it, so the DDS screen is built
        // from that intent here.
        dds = Robolectric.buildActivity(DdsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        DdsActivity activity = dds.get();
        // The graph's values stay null until the screen's first reading arrives.
        waitFor("first reading", () -> activity.graphicView.values != null);
        return activity;
    }

    /** Types into a field and moves the focus away, which commits it. */
    private static void enter(EditText field, String text) {
        // The field must hold focus before the text changes so that clearing it afterwards is a
        // focus loss that commits the text; idling then runs whatever that posts.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        ShadowLooper.idleMainLooper();
    }

    /** On a phone whose decimal separator is a comma. */
    @Test
    public void screenShowsAndPollsTheGeneratorSettings() throws Exception {
        // Under the German locale the texts below still use points, as in 12.345KHZ and 3.0.
        Locale.setDefault(Locale.GERMANY);
        set(0, 0);                  // square
        set(1, 12345);              // Hz
        set(2, 1500);               // mV
        set(3, 500 | 1 << 16);      // -500 mV
        set(4, 25);                 // duty %
        DdsActivity activity = open();

        assertEquals("Square", activity.waveTypeText.getText().toString());
        assertTrue(activity.frequencyText.getText().toString(), activity.frequencyText.getText().toString().contains("12.345KHZ"));
        assertTrue(activity.amplitudeText.getText().toString(), activity.amplitudeText.getText().toString().contains("3.0"));
        // two periods, high 4 + 1.6 x (1.5 - 0.5), low 4 - 1.6 x (1.5 + 0.5), edges at 25 % of each
        assertEquals(Arrays.asList(0.0, 1.5, 1.5, 6.0, 6.0, 7.5, 7.5, 12.0), activity.graphicView.xValues);
        // Worked: with 1.5 V amplitude and -0.5 V offset, the high level is 4 + 1.6 x 1.0 = 5.6
        // and the low one is 4 - 1.6 x 2.0 = 0.8; points 0 and 2 are the first high and the first
        // low.
        assertEquals(5.6, activity.graphicView.values.get(0), 1e-6);
        assertEquals(0.8, activity.graphicView.values.get(2), 1e-6);

        set(1, 2000);
        // The screen's 1.1 s poll picks up the new 2000 Hz within waitFor's five seconds and shows
        // it as 2.0KHZ.
        waitFor("polled frequency", () -> activity.frequencyText.getText().toString().contains("2.0KHZ"));
    }

    @Test
    public void settingsDialogWritesEachSettingToTheGenerator() throws Exception {
        set(8, 1);
        DdsActivity activity = open();
        // Idling shows the settings dialog, whose fragment the activity keeps in settingsDialog.
        activity.settingsButton.performClick();
        ShadowLooper.idleMainLooper();
        DdsDialogFragment dialog = activity.settingsDialog;

        dialog.mathOnOffCheckBox.performClick();
        // Each change reaches standIn later, so its item is polled until it holds the expected
        // value; item 8 drops to 0 when output is turned off.
        waitFor("output off", () -> standIn.dds(8) == 0);
        dialog.triangleRadioButton.performClick();
        // Choosing the triangle sets item 0 to 1 and turns output back on.
        waitFor("ramp, output on", () -> standIn.dds(0) == 1 && standIn.dds(8) == 1);
        dialog.frequencyEditText.setText(".");      // a lone point under a new unit counts as 1
        dialog.frequencySpinner.setSelection(1);
        // The lone point under kHz gives 1 x 1000 = 1000 Hz on item 1.
        waitFor("1 kHz", () -> standIn.dds(1) == 1000);
        dialog.frequencyEditText.setText("0.5");
        dialog.frequencySpinner.setSelection(2);
        // 0.5 under MHz gives 0.5 x 1000000 = 500000 Hz.
        waitFor("0.5 MHz", () -> standIn.dds(1) == 500000);
        enter(dialog.yOffsetEditText, "-0.5");
        enter(dialog.rangEditText, "3");            // refused: amplitude + |offset| <= 2.5
        enter(dialog.dutyCycleEditText, "0.4");
        // The -0.5 V offset is stored like the one in set above, as 500 | 1 << 16. After the
        // refused 3, the amplitude is 2000 mV, which with |offset| 0.5 reaches the 2.5 limit. Ramp
        // duty 0.4 goes to item 5 as 40.
        waitFor("offset, amplitude, ramp duty", () -> standIn.dds(3) == (500 | 1 << 16) && standIn.dds(2) == 2000 && standIn.dds(5) == 40);
        enter(dialog.dutyCycleEditText, ".");       // a lone point keeps the duty
        assertEquals("0.4", dialog.dutyCycleEditText.getText().toString());

        dialog.squareWaveRadioButton.performClick();
        enter(dialog.dutyCycleEditText, "1.5");     // refused: at most 1
        // After the refused 1.5, square duty on item 4 stands at 100, that is 1 as a percentage.
        waitFor("square, duty", () -> standIn.dds(0) == 0 && standIn.dds(4) == 100);
        dialog.trapezoidRadioButton.performClick();
        enter(dialog.risingEdgeEditText, "0.5");
        enter(dialog.highLevelEditText, "0.3");
        enter(dialog.fallingEdgeEditText, "0.4");   // refused: the three add up to at most 1
        // Rising 50, high 30 and falling 20 are packed into bytes 0, 1 and 2 of item 6; the
        // refused 0.4 leaves falling at 20, the remainder that makes the three add up to 100.
        waitFor("trapezoid", () -> standIn.dds(0) == 3 && standIn.dds(6) == (50 | 30 << 8 | 20 << 16));
        dialog.arbitrarilyRadioButton.performClick();
        // Lets the radio button's posted work run before the spinner selection.
        ShadowLooper.idleMainLooper();
        dialog.arbitrarilySpinner.setSelection(2);
        // Spinner position 2 gives Arb3, item 0 value 6, one past the 5 that the next test uses
        // for Arb2.
        waitFor("Arb3", () -> standIn.dds(0) == 6);
    }

    @Test
    public void arbitraryWaveEditedByDialogAndByFingerIsUploaded() throws Exception {
        set(0, 5);                  // Arb2, which holds a sine
        DdsActivity activity = open();
        LineGraphicView graph = activity.graphicView;
        assertEquals("Arb2", activity.waveTypeText.getText().toString());
        // The arbitrary wave has 512 points; the sine's peak is a quarter of the way in, at 128,
        // and its trough 4 - 4 x 1 = 0 is at 384.
        assertEquals(512, graph.values.size());
        assertEquals(8.0, graph.values.get(128), 0.01);     // the sine's peak, 4 + 4 x 1
        assertEquals(0.0, graph.values.get(384), 0.01);

        activity.anywaveEditButton.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText index = edit.findViewById(R.id.edit_index);
        EditText voltage = edit.findViewById(R.id.edit_voltage);
        index.setText("10");
        voltage.setText("-0.5");
        edit.findViewById(R.id.textview_apply).performClick();
        // standIn.arb(1) is read as the open Arb2 wave; point 10 must reach -0.5 V within 1e-3.
        waitFor("point 10", () -> Math.abs(standIn.arb(1)[10] + 0.5) < 1e-3);
        // On the graph -0.5 V is 4 + 4 x -0.5 = 2.0, on the same scale as the sine's peak.
        assertEquals(2.0, graph.values.get(10), 1e-3);
        // Apply moves the index on by one, from 10 to 11.
        assertEquals("11", index.getText().toString());
        voltage.setText("1.5");                             // over the 1 V amplitude
        edit.findViewById(R.id.textview_apply).performClick();
        // 1.5 V exceeds the 1 V amplitude, so apply shows the error toast.
        assertEquals(activity.getString(R.string.dds_edit_point_error), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.textview_cancel).performClick();

        // a finger from a quarter of the width to the middle, at the top edge
        int right = graph.graphLeft + (graph.viewWidth - graph.graphLeft) / 13 * 12;
        long t = SystemClock.uptimeMillis();
        // The strokes run from right/4 to right/2, where right is graphLeft plus twelve
        // thirteenths of the span to viewWidth, in integer steps; y = 1 is just under the top
        // edge.
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right / 4f, 1, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, right / 2f, 1, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, right / 2f, 1, 0));
        // The stroke along the top must lift point 200 above 0.99 V of the 1 V amplitude, and the
        // upload is awaited on standIn.
        waitFor("drawn wave", () -> standIn.arb(1)[200] > 0.99f);

        // a finger from the left edge, left of the first point, to the middle at the bottom edge:
        // the stroke runs down from the first point to there
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 0, graph.getHeight(), 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, right / 2f, graph.getHeight(), 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, right / 2f, graph.getHeight(), 0));
        // Checked on the graph alone, without waiting for standIn.
        assertTrue(graph.values.get(200) < graph.values.get(0));
    }
}
