/*
 * Drives Menu > Cursor through MenuDriver. The first test covers the cross cursor readouts, the
 * trace cursor on CH1, CH2 and the FFT, and turning cursors off. The second test checks that roll
 * capture mode refuses both cursors and the trace type. Readouts are read through draw(), which
 * waits past the 500 ms gate and then draws the scope view once, so the text reflects the latest
 * state.
 */
package app.ui.cursormenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import app.core.model.CursorMode;
import app.menu.MenuDriver;
import app.store.ChannelConfig;
import app.ui.control.TriggerPresenter;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.MainFragment;
import com.garnovo.idso1080api.HtScopeView;
import garnovo.scope.ScopeManager;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Menu > Cursor on the demo device (500 mV/div, 500 us/div). */
@RunWith(GarnovoTestRunner.class)
public class CursorMenuTest {
    MenuDriver menu;
    MainFragment scope;

    @Before
    public void open() {
        menu = new MenuDriver();
        scope = menu.scope();
    }

    @After
    public void close() {
        menu.close();
    }

    void cursorSwitch() {
        ((CursorMenuFragment) menu.shown()).mCursorSwitch.performClick();
    }

    @Test
    public void crossReadoutsThenTraceOnEachSourceAndTheFft() throws InterruptedException {
        // Row 2 of the main menu is Cursor.
        menu.click(2);
        cursorSwitch();
        assertTrue(ScopeManager.isCursorEnabled());
        // the cursors appear a quarter from the frame's edges: 4 divisions of 500 mV apart, and 5
        // of 500 us; the readouts are ΔV, Δt and 1/Δt
        assertEquals("2 V  2.5 ms  400 Hz", scope.cursorInfoText.getText().toString());

        // Row 1 opens the type list, and its row 1 selects trace. The marker is then labelled with
        // the source channel's number.
        menu.click(1).click(1); // type: trace, on CH1
        assertEquals(CursorMode.TRACE, ScopeManager.device.cursorConfig.mode);
        assertEquals("1", scope.xRangeMarker.indicatorText);
        // held (as by a pinch in), the trace cursor dragged: the readout is CH1's value under it alone
        HtScopeView view = MainFragment.scopeView;
        float w = view.getWidth();
        // Hold is set through the fragment's onHoldChanged callback.
        scope.onHoldChanged(true);
        // three places a quarter of the 1 kHz sine's period apart, which can't all read the same
        Set<String> values = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Releases the marker at 30%, 35% and 40% of the view width.
            scope.onMarkerReleased(scope.xRangeMarker, w * (30 + 5 * i) / 100);
            assertFalse(readout(), readout().matches(".*-[0-9.]+ [kM]?Hz.*"));
            String value = draw();
            // After drawing, the readout is a single voltage in V or mV, possibly negative.
            assertTrue(value, value.matches("-?[0-9.]+ m?V"));
            values.add(value);
        }
        // Two or more distinct values show that the readout follows the cursor's position.
        assertTrue(values.toString(), values.size() > 1);
        menu.back();
        menu.click(0);
        // Row 0 of the cursor menu is the source list, where CH1 is checked at position 0.
        assertEquals(0, menu.list().getCheckedItemPosition()); // CH1
        menu.click(1);          // source: CH2
        assertEquals(1, ScopeManager.getSelectedChannel());
        assertEquals("2", scope.xRangeMarker.indicatorText);

        // Enabling the FFT makes the source list offer it as row 2.
        ChannelConfig.instance.setFftEnabled(true);
        menu.back();
        menu.click(0).click(2); // source: FFT
        assertTrue(ScopeManager.isCursorOnFft());
        assertEquals("F", scope.xRangeMarker.indicatorText);
        // the FFT dialog's trace max: bin 5, where CH1's 1 kHz sine peaks, is 5 * 200 kS/s / 1024
        new TriggerPresenter(null).moveCursorToPeak();
        // For the FFT source the cursor position reads -5 here, for bin 5.
        assertEquals(-5, ScopeManager.getTraceCursorX());
        String peak = draw();
        // 5 * 200000 / 1024 = 976.5625, which is shown as 976.56 Hz.
        assertTrue(peak, peak.endsWith(" 976.56 Hz"));
        menu.back();
        menu.click(0);
        // The source list still has the FFT checked, at position 2.
        assertEquals(2, menu.list().getCheckedItemPosition());
        // back to CH1: the FFT's trace cursor and hold end
        menu.click(0);
        // Choosing CH1 again puts the type back to cross and turns the trace cursor off.
        assertEquals(CursorMode.CROSS, ScopeManager.device.cursorConfig.mode);
        assertFalse(ScopeManager.device.traceCursor.enabled);

        menu.back();
        cursorSwitch();
        assertFalse(ScopeManager.isCursorEnabled());
        // With cursors off, the readout text is empty.
        assertEquals("", readout());
    }

    String readout() {
        return scope.cursorInfoText.getText().toString();
    }

    /** The readout after the scope view draws, past the readouts' 500 ms gate (on the wall clock). */
    String draw() throws InterruptedException {
        // The 510 ms wall-clock sleep passes the 500 ms gate, and idling then runs any posted
        // updates.
        Thread.sleep(510);
        ShadowLooper.idleMainLooper();
        // onDraw is called directly on a canvas backed by a bitmap the size of the view.
        MainFragment.scopeView.onDraw(new Canvas(Bitmap.createBitmap(MainFragment.scopeView.getWidth(),
                MainFragment.scopeView.getHeight(), Bitmap.Config.ARGB_8888)));
        return readout();
    }

    @Test
    public void rollModeRefusesCursorsAndTheTraceType() {
        // Row 1 of the capture mode list is Roll.
        menu.click(4).click(1); // capture mode: Roll
        menu.back();
        menu.click(2);
        cursorSwitch();
        // In roll mode the switch is turned back off, and a toast gives the reason.
        assertFalse(ScopeManager.isCursorEnabled());
        assertFalse(((CursorMenuFragment) menu.shown()).mCursorSwitch.isChecked());
        assertEquals(menu.menu.get().getString(R.string.scroll_mode_open_cursor_message), ShadowToast.getTextOfLatestToast());
        // Choosing the trace type is refused too: the mode stays cross, row 0 stays checked, and a
        // different toast appears.
        menu.click(1).click(1);
        assertEquals(CursorMode.CROSS, ScopeManager.device.cursorConfig.mode);
        assertEquals(0, menu.list().getCheckedItemPosition());
        assertEquals(menu.menu.get().getString(R.string.scroll_mode_select_trace_message), ShadowToast.getTextOfLatestToast());
    }
}
