/*
 * Tests the Display menu's FFT, math and reference dialogs. It builds the main activity with the
 * demo device, opens the menu activity and clicks into Display, then drives the dialog widgets
 * directly. It checks both the device objects and the scope view's traces. setUp waits for the
 * first CH1 frame, and tearDown destroys both activities, closes the device, clears the static
 * reference and drops ChannelConfig listeners. Several checks stop acquisition between frames, so
 * the view keeps one whole frame that can be compared sample by sample.
 */
package app.scope.ui.view.menu.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import app.core.model.MathOperator;
import app.core.model.ProbeRatio;
import app.core.model.TimeBase;
import app.core.model.VerticalScale;
import app.core.model.VoltageScale;
import app.core.model.WindowFunction;
import app.dds.dialog.FftDialog;
import app.dds.dialog.LoadDataDialog;
import app.dds.dialog.MathDialog;
import app.dds.dialog.RefDialogFragment;
import app.dds.dialog.RefSaveDialog;
import app.store.ChannelConfig;
import app.ui.toggle.ModePresenter;
import app.ui.toggle.TogglePresenter;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.MainActivity;
import com.garnovo.idso1080.views.MainFragment;
import com.garnovo.idso1080.views.menus.MainMenuActivity;
import com.garnovo.idso1080api.HtScopeView;
import garnovo.scope.Channel;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.MathChannel;
import garnovo.scope.ScopeManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Menu > Display with the demo device: the FFT, math and reference dialogs as a user drives them, and what
 * the scope view is given to draw.
 */
@RunWith(GarnovoTestRunner.class)
public class DisplayMenuFragmentTest {

    private ActivityController<MainActivity> main;
    /**
     * This is set only once a dialog is opened, which is why tearDown checks it for null.
     */
    private ActivityController<MainMenuActivity> menu;
    private HtScopeView view;

    @Before
    public void setUp() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        view = MainFragment.scopeView;
        // Every test assumes that at least one CH1 frame has arrived before it starts.
        await("demo frames", () -> view.viewPort.traces[0].sampleCount > 0);
    }

    @After
    public void tearDown() {
        if (menu != null) menu.pause().stop().destroy();
        main.pause().stop().destroy();
        // The device is closed and its static reference cleared, because it is shared state that
        // outlives the activities.
        ScopeManager.device.close();
        ScopeManager.device = null;
        // Listeners registered by this test's activities would otherwise stay on the singleton.
        ChannelConfig.instance.listeners.clear();
    }

    /**
     * Unlike MenuDriver.await, this sleeps before idling the looper and times out after 5000 ms of
     * wall time.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void clickRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    /** Menu > Display > row: the dialog that row opens. */
    @SuppressWarnings("unchecked")
    private <T> T openDisplayDialog(int row, String tag) {
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        // Row 3 of the main menu opens Display, and the second click picks the dialog's row there.
        clickRow(menu.get().findViewById(R.id.main_menu_list_view), 3);
        clickRow(menu.get().findViewById(R.id.display_menu_list_view), row);
        // The dialog is found by its fragment tag. The cast is to whatever type the caller
        // assigns.
        return (T) menu.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Stops acquisition between two frames, so that the view keeps the last whole frame. */
    private static void stopBetweenFrames() throws InterruptedException {
        GarnovoDevice device = ScopeManager.device;
        // Holding dataLock while stopping is what places the stop between frames. The sleep then
        // lets work already posted reach the view before the looper is idled.
        synchronized (device.dataLock) {
            device.setRunning(false);
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fftDialogShowsTheSpectrumAndTraceMaxFindsItsPeak() throws InterruptedException {
        FftDialog dialog = openDisplayDialog(0, "fft_dialog");
        GarnovoDevice device = ScopeManager.device;
        dialog.onOffCheckBox.performClick();
        dialog.windowSpinner.setSelection(WindowFunction.Hanning.ordinal());
        dialog.verticalScaleSpinner.setSelection(VerticalScale.VerticalS200mV.ordinal());
        ShadowLooper.idleMainLooper();
        // Turning FFT on and choosing the window and scale reach device.fft once the looper idles.
        assertTrue(device.fft.ready);
        assertEquals(WindowFunction.Hanning, device.fft.window);
        assertEquals(VerticalScale.VerticalS200mV, device.fft.overlay);

        // CH1's 1 kHz sine lies in bin 1 kHz * 1024 / rate
        int bin = (int) Math.round(1000 * device.fft.bufferSize / device.getSampleRate());
        // The bin's magnitude rises above 10 only after a spectrum with the sine in it has been
        // computed.
        await("spectrum", () -> device.fft.fftOutput[bin] > 10);
        // Menu > Cursor: cursors on, source FFT; then trace max
        new TogglePresenter(null).applyToggle(true);
        new ModePresenter(null).onModeSelected(2);
        dialog.maxValButton.performClick();

        // The view draws bin i at x = startX + i * width / 512, at level getMeasuredValue(i); it puts
        // the trace cursor at x pixels, and the highest bin is the peak, at the sine's 0.354 Vrms on
        // 200 mV/div above the 128 line
        View screen = main.get().getWindow().getDecorView();
        // Measuring and laying out at 1280x720 gives the view a size, so drawing can place the
        // trace cursor in pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1280, 720);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Converts the pixel x back to a bin with (x - startX) * 512 / grid width, rounded.
        assertEquals(bin, Math.round((ScopeManager.getTraceCursorX() - view.getStartX()) * 512 / view.grid.width));
        // The search starts at bin 1, so the DC bin is left out.
        int highest = 1;
        for (int i = 1; i < 512; i++) {
            if (ScopeManager.getMeasuredValue(i) > ScopeManager.getMeasuredValue(highest)) highest = i;
        }
        assertEquals(bin, highest);
        // 0.354 V at 200 mV/div is 1.77 divisions, and 1.77 * 31 is about 54.9 codes above 128, or
        // about 182.9. Six codes of slack are allowed.
        assertEquals(128 + 0.354 / 0.2 * 31, ScopeManager.getMeasuredValue(bin), 6);

        // in dBrms, on a phone whose decimal separator is a comma, the peak is off the 0 dB line
        dialog.unitSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        // The default locale is switched to one with a decimal comma and restored in finally, so
        // other tests keep their locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The vertical range value cast to short must differ from the peak's level while the
            // German locale is in force.
            assertNotEquals((short) ScopeManager.getVerticalRange(), ScopeManager.getMeasuredValue(bin));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void mathDialogShowsTheTraceOfItsSourcesAndOperator() throws InterruptedException {
        MathDialog dialog = openDisplayDialog(1, "math_dialog");
        MainFragment fragment = (MainFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        // The math marker stays hidden until math is switched on.
        assertEquals(View.INVISIBLE, fragment.firstYMarker.getVisibility());

        dialog.onOffCheckBox.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(view.viewPort.mathTrace.enabled);
        assertEquals(View.VISIBLE, fragment.firstYMarker.getVisibility());

        // CH2 - CH1 at 1 V/div; both channels are at 500 mV/div, so a code of difference is half a code
        dialog.sourceASpinner.setSelection(1);
        dialog.sourceBSpinner.setSelection(0);
        dialog.operationSpinner.setSelection(MathOperator.Subtract.ordinal());
        dialog.voltageSpinner.setSelection(VoltageScale.Vdiv1V.ordinal());
        ShadowLooper.idleMainLooper();
        assertEquals(MathOperator.Subtract, view.viewPort.mathTrace.operator);
        assertEquals(VoltageScale.Vdiv1V, view.viewPort.mathTrace.primaryRange);
        // The sleep lets a frame computed with the new operator and scale reach the view before
        // acquisition stops.
        Thread.sleep(300);
        stopBetweenFrames();

        Channel ch1 = view.viewPort.traces[0];
        Channel ch2 = view.viewPort.traces[1];
        Channel math = view.viewPort.mathTrace;
        assertEquals(ch1.sampleCount, math.sampleCount);
        for (int i = 0; i < math.sampleCount; i++) {
            // Each source is taken relative to its own offset, and the difference is halved. For
            // example, CH2 at +40 codes and CH1 at +10 give 0.5 * 30 = 15.
            float expected = 0.5f * ((ch2.samples[i] - ch2.primaryOffset) - (ch1.samples[i] - ch1.primaryOffset));
            // One code of slack allows for rounding.
            assertEquals("sample " + i, expected, math.samples[i], 1);
        }

        // CH2 x CH1 through x1000 probes at 10 mV/div: far past the screen, the trace stops at +-255
        for (Channel source : ScopeManager.device.channels) {
            // Both sources get x1000 probes, so their product far exceeds what 10 mV/div can show.
            source.secondaryGain = ProbeRatio.X1000;
        }
        dialog.operationSpinner.setSelection(MathOperator.Multiply.ordinal());
        dialog.voltageSpinner.setSelection(VoltageScale.Vdiv10mV.ordinal());
        ShadowLooper.idleMainLooper();
        MathChannel product = ScopeManager.device.mathChannel;
        // Calling compute directly makes the product reflect the new probe ratio and scale without
        // waiting for a frame.
        product.compute();
        int saturated = 0;
        for (int i = 0; i < product.sampleCount; i++) {
            float volts = product.getSourceA().voltageAt(i, false) * product.getSourceB().voltageAt(i, false);
            // Only samples whose true product exceeds 1 in magnitude are checked, and each must be
            // clipped to 255 or -255 according to its sign.
            if (Math.abs(volts) > 1) {
                assertEquals("sample " + i, volts > 0 ? 255 : -255, product.samples[i]);
                saturated++;
            }
        }
        // At least one sample must have clipped, or the loop checked nothing.
        assertTrue(saturated > 0);
    }

    /** The .rfc files in the store folder (listFiles gives null when there is none). */
    private static List<String> rfcFiles() {
        // A null listing becomes an empty list, so callers can compare lists and call removeAll.
        String[] names = ChannelConfig.instance.listFiles("rfc");
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    @Test
    public void refDialogSavesLoadsAndDrawsTheReference() throws InterruptedException {
        RefDialogFragment dialog = openDisplayDialog(2, "ref_dialog");
        // The voltage spinner stays disabled until a reference is loaded.
        assertFalse(dialog.voltageSpinner.isEnabled());
        stopBetweenFrames();
        Channel ch1 = ScopeManager.device.channels[0];

        // Save CH1 as .rfc, after CH2, which is off, was refused and the save cancelled
        List<String> files = rfcFiles();
        ScopeManager.device.channels[1].setEnabled(false);
        dialog.getView().findViewById(R.id.ref_dialog_save_button).performClick();
        ShadowLooper.idleMainLooper();
        RefSaveDialog refused = (RefSaveDialog) menu.get().getSupportFragmentManager().findFragmentByTag("ref_save_dialog");
        refused.getView().findViewById(R.id.ref_save_data_dialog_ch2).performClick();
        refused.getView().findViewById(R.id.ref_save_data_dialog_ok_button).performClick();
        refused.getView().findViewById(R.id.ref_save_data_dialog_cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        // The refused and cancelled save left the set of .rfc files unchanged.
        assertEquals(files, rfcFiles());
        dialog.getView().findViewById(R.id.ref_dialog_save_button).performClick();
        ShadowLooper.idleMainLooper();
        RefSaveDialog save = (RefSaveDialog) menu.get().getSupportFragmentManager().findFragmentByTag("ref_save_dialog");
        save.getView().findViewById(R.id.ref_save_data_dialog_ch1).performClick();
        save.getView().findViewById(R.id.ref_save_data_dialog_ok_button).performClick();
        ShadowLooper.idleMainLooper();
        // Diffing the listings from before and after isolates the one new file, whatever files
        // were already there.
        List<String> before = files;
        files = rfcFiles();
        files.removeAll(before);
        assertEquals(1, files.size());
        String saved = files.get(0);
        // The confirmation alert's message ends with the saved file's name.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(saved));

        // Load it as the reference: the view gets CH1's trace about the 128 line
        dialog.getView().findViewById(R.id.ref_dialog_load_button).performClick();
        ShadowLooper.idleMainLooper();
        LoadDataDialog load = (LoadDataDialog) menu.get().getSupportFragmentManager().findFragmentByTag("ref_load_dialog");
        // The saved file is picked by its index in the dialog's file list and then confirmed with
        // the positive button.
        shadowOf((AlertDialog) load.getDialog()).clickOnItem(Arrays.asList(load.fileNames).indexOf(saved));
        ((AlertDialog) load.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Channel ref = view.viewPort.refTrace;
        assertTrue(ref.enabled);
        assertEquals(ch1.sampleCount, ref.sampleCount);
        for (int i = 0; i < ref.sampleCount; i++) {
            // Each reference sample equals CH1's sample minus CH1's offset truncated to an int.
            assertEquals("sample " + i, ch1.samples[i] - (int) ch1.primaryOffset, ref.samples[i]);
        }
        assertTrue(dialog.onOffCheckBox.isChecked());
        assertTrue(dialog.voltageSpinner.isEnabled());

        // V/div, time base and position of the reference
        dialog.voltageSpinner.setSelection(VoltageScale.Vdiv2V.ordinal());
        dialog.timebaseSpinner.setSelection(TimeBase.Tdiv1ms.ordinal());
        ShadowLooper.idleMainLooper();
        assertEquals(VoltageScale.Vdiv2V, ref.primaryRange);
        assertEquals(TimeBase.Tdiv1ms, ref.timeBaseAlt);
        // Setting the progress alone does not move the reference. The stop-tracking callback
        // applies it, so the test calls that callback by hand.
        dialog.seekBar.setProgress(1000);
        dialog.seekBarListener.onStopTrackingTouch(dialog.seekBar);
        assertEquals(1000, view.getRefViewPortPos());

        // Unchecking the box turns the reference trace off.
        dialog.onOffCheckBox.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ref.enabled);
    }
}
