/*
 * Opens the DMM screen from the main activity's function bar, either with a ScopeStandIn joined
 * over Wi-Fi or with Wi-Fi off. It checks the reading display, the record list, the chart, the
 * function dialog, Clear, Save and the chart's double tap. open fakes a running-task list with
 * DmmActivity on top and builds the main activity. On Wi-Fi it waits for the scope's own start,
 * then builds the started DmmActivity from its intent. await advances wall time and the main
 * looper together so the meter poll runs, while the Wi-Fi-off tests feed readings straight into
 * the controller's listener. tearDown destroys the screen if there is one, then the main activity,
 * and closes the device.
 */
package com.garnovo.idso1080.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import com.github.mikephil.charting.data.Entry;
import garnovo.scope.DemoGarnovoDevice;
import garnovo.scope.ScopeManager;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.ScopeStandIn;

/**
 * The DMM screen opened from the function bar against the stand-in scope on Wi-Fi: it polls the
 * stand-in's meter and shows each reading; the function dialog sets the meter's function; Clear,
 * Save and the chart's double tap.
 */
@RunWith(GarnovoTestRunner.class)
public class DmmActivityTest {
    private ScopeStandIn standIn;
    private ActivityController<MainActivity> main;
    private ActivityController<DmmActivity> screen;

    /** Starts the app with the stand-in (or, without one, with Wi-Fi off) and taps DMM in the function bar. */
    private DmmActivity open(boolean wifi) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        if (wifi) {
            standIn = ScopeTestSupport.joinTheScopesWifi();
        } else {
            // With Wi-Fi off, the readings in a test come from direct listener calls.
            wifiManager.setWifiEnabled(false);
        }
        // the screen's "is it on top" checks read the running tasks
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // DmmActivity is set as the top activity of the single task that the shadow
        // ActivityManager reports.
        task.topActivity = new ComponentName(app, DmmActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        main = Robolectric.buildActivity(MainActivity.class).setup();
        // On Wi-Fi, DMM is tapped only after the scope reads with no data listener left, so the
        // scope's start is over before the meter begins.
        if (wifi) {
            // the scope's own start (settings read back, then its first reads) runs before the meter
            await(() -> ScopeManager.device != null && ScopeManager.device.readingEnabled && ScopeManager.device.dataListeners.isEmpty());
        }
        main.get().findViewById(R.id.button_dmm).performClick();
        // Robolectric records the started intent without launching it, so the screen is built from
        // that intent here.
        screen = Robolectric.buildActivity(DmmActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        return screen.get();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        main.pause().stop().destroy();
        ScopeTestSupport.closeDevice(standIn);
    }

    /** Runs the main looper (the 399 ms poll, the readings) in step with the clock until done, 5 s at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Stops at the deadline without failing; the callers assert afterwards if they need to.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // 20 ms of real sleep for the threads, matched by 20 ms of looper time, so the 399 ms
            // poll fires on schedule.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static void awaitRecords(DmmActivity dmm, int count) throws InterruptedException {
        await(() -> dmm.records.size() >= count);
        // Fails with the record count when fewer than count records arrived in time.
        assertTrue("records " + dmm.records.size(), dmm.records.size() >= count);
    }

    /** Record row index as the RecyclerView shows it: "No Time Value". */
    private static String row(DmmActivity dmm, int index) {
        RecyclerView list = dmm.recyclerView;
        // Laying the list out at 400x2000 makes it bind rows; without a layout findViewByPosition
        // would have no view to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
        View item = list.getLayoutManager().findViewByPosition(index);
        return ((TextView) item.findViewById(R.id.textview_no)).getText() + " "
                + ((TextView) item.findViewById(R.id.textview_time)).getText() + " "
                + ((TextView) item.findViewById(R.id.textview_value)).getText();
    }

    private static float lastChartPoint(DmmActivity dmm) {
        List<Entry> entries = dmm.chart.data.dataSets[0].entries;
        // The data set must hold 181 entries; index 180 is the last of them.
        assertEquals(181, entries.size());
        return entries.get(180).getY();
    }

    @Test
    public void showsTheMetersReadings() throws Exception {
        DmmActivity dmm = open(true);
        awaitRecords(dmm, 2);
        // the stand-in's meter starts on DC V reading 3.3 V (drifting by 2 %)
        float value = Float.parseFloat(dmm.valueText.getText().toString());
        // 3.3 V within 0.07, which covers the 2 % drift of 0.066 V.
        assertEquals(3.3, value, 0.07);
        assertEquals(View.INVISIBLE, dmm.negativeValueText.getVisibility());
        assertEquals("V", dmm.valueUnitText.getText().toString());
        assertEquals("DC", dmm.dmmTypeText.getText().toString());
        assertEquals("[-600.0V~600.0V]", dmm.minMaxText.getText().toString());
        assertEquals(0, dmm.rangeView.currentValue);
        // Row 0 is record number 1, timed within the first ten seconds to the millisecond, with a
        // 3.x V value.
        assertTrue(row(dmm, 0), row(dmm, 0).matches("1 00:00:0\\d\\.\\d{3} 3\\.\\d+V"));
        assertEquals(3.3, lastChartPoint(dmm), 0.07);
        // The x-axis label at the last index reads as two pairs of two digits.
        assertTrue(dmm.chart.getXAxis().getFormattedLabel(180).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void functionDialogSetsTheMeter() throws Exception {
        DmmActivity dmm = open(true);
        awaitRecords(dmm, 1);
        dmm.findViewById(R.id.button_type).performClick();
        ShadowLooper.idleMainLooper();
        // Picks the diode button inside the dialog, then dismisses the dialog.
        dmm.typeDialog.getDialog().findViewById(R.id.rb_diode).performClick();
        dmm.typeDialog.dismiss();
        await(() -> dmm.dmmTypeText.getText().toString().equals(dmm.getString(R.string.dmm_diode)));
        // Diode is meter function 10 on standIn.
        assertEquals(10, standIn.dmmFunction());
        assertEquals(dmm.getString(R.string.dmm_diode), dmm.dmmTypeText.getText().toString());
        // the new function's readings start new records: the stand-in's diode drop of 0.65 V
        float value = Float.parseFloat(dmm.valueText.getText().toString());
        // 0.65 V within 0.015.
        assertEquals(0.65, value, 0.015);
        assertEquals("[0.0V~1.5V]", dmm.minMaxText.getText().toString());
        // the text rounds the reading to three decimals, so the bar is the step of a reading
        // within half a thousandth of it
        int lowest = (int) ((value - 0.0005f) / 1.5f * 60), highest = (int) ((value + 0.0005f) / 1.5f * 60);
        int bar = dmm.rangeView.currentValue;
        assertTrue(bar + " for " + value, bar >= lowest && bar <= highest);
        assertTrue(row(dmm, 0), row(dmm, 0).matches("1 \\S+ 0\\.6\\d+V"));
    }

    @Test
    public void clearSaveAndDoubleTap() throws Exception {
        DmmActivity dmm = open(true);
        awaitRecords(dmm, 2);
        dmm.findViewById(R.id.button_clear).performClick();
        // Clear empties the records, the list's adapter and the chart's data set together.
        assertEquals(0, dmm.records.size());
        assertEquals(0, dmm.recyclerView.getAdapter().getItemCount());
        assertEquals(0, dmm.chart.data.dataSets[0].entries.size());

        // Waits for two new records before saving, so the file has data lines.
        awaitRecords(dmm, 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dmm.findViewById(R.id.button_save).performClick();
        // The dialog's message ends with the saved file's path, taken from its first separator
        // onward.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        String path = message.substring(message.indexOf(File.separator));
        List<String> lines = Files.readAllLines(new File(path).toPath());
        assertEquals("NO,Time,Value", lines.get(0));
        // One header line plus one line per record.
        assertEquals(dmm.records.size() + 1, lines.size());
        assertEquals(dmm.records.get(1).name + "," + dmm.records.get(1).label + "," + dmm.records.get(1).unit, lines.get(2));

        // The first double tap hides the time value and number layouts; the second shows them
        // again.
        doubleTap(dmm.chart);
        assertEquals(View.GONE, dmm.timeValueLayout.getVisibility());
        assertEquals(View.GONE, dmm.timeNumLayout.getVisibility());
        doubleTap(dmm.chart);
        assertEquals(View.VISIBLE, dmm.timeValueLayout.getVisibility());
        assertEquals(View.VISIBLE, dmm.timeNumLayout.getVisibility());
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Two 50 ms presses at one point, 150 ms apart, fall inside the default double-tap
        // timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 50, 50, 0));
        // Idles so that anything the gesture posts is done before the checks.
        ShadowLooper.idleMainLooper();
    }

    /** Wi-Fi on but no scope on it: the meter's screen and function dialog leave the scope screen's demo running. */
    @Test
    public void withNoScopeTheDemoStays() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ScopeManager.device != null);
        main.get().findViewById(R.id.button_dmm).performClick();
        screen = Robolectric.buildActivity(DmmActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.button_type).performClick();
        ShadowLooper.idleMainLooper();
        screen.get().typeDialog.getDialog().findViewById(R.id.rb_diode).performClick();
        screen.get().typeDialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(ScopeManager.device instanceof DemoGarnovoDevice);
    }

    /** Readings as the connector hands them on (function, value, valid): a negative one and a capacitance under 1000 nF. */
    @Test
    public void signAndSmallCapacitance() throws Exception {
        DmmActivity dmm = open(false);
        // Function 5 with -3.3: the value text drops the sign, which negativeValueText shows
        // instead, while the record keeps it.
        dmm.controller.listener.onDmmReading(5, -3.3, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dmm.negativeValueText.getVisibility());
        assertEquals("3.3", dmm.valueText.getText().toString());
        assertEquals("-3.3V", dmm.records.get(0).unit);

        // 2.2e-7 F is 220 nF, below 1000 nF, so it is shown in nF with one decimal and charted as
        // 220.
        dmm.controller.listener.onDmmReading(7, 2.2e-7, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("220.0", dmm.valueText.getText().toString());
        assertEquals("nF", dmm.valueUnitText.getText().toString());
        assertEquals("220.0nF", dmm.records.get(0).unit);
        assertEquals(220, lastChartPoint(dmm), 0.001);
    }

    /** Two milliamp readings before the screen runs, on a phone whose decimal separator is a comma. */
    @Test
    public void milliampReadingsQueuedTogetherOnACommaLocale() throws Exception {
        DmmActivity dmm = open(false);
        // This test sets the locale itself and restores it in finally, since tearDown here does
        // not.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Both readings are handed over before the looper runs, so the screen handles them
            // queued together.
            dmm.controller.listener.onDmmReading(2, 0.0123, 1);
            dmm.controller.listener.onDmmReading(2, 0.0123, 1);
            // The queued readings are handled here, while the comma locale is still in force.
            ShadowLooper.idleMainLooper();
        } finally {
            Locale.setDefault(locale);
        }
        // 0.0123 is shown as 12.3, with a point despite the comma locale.
        assertEquals("12.3", dmm.valueText.getText().toString());
        assertEquals(2, dmm.records.size());
        // Both queued records carry the same unit text.
        assertEquals(dmm.records.get(0).unit, dmm.records.get(1).unit);
    }
}
