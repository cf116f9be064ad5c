package app.ui.cursormenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.model.CursorMode;
import app.menu.MenuDriver;
import app.store.ChannelConfig;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.MainFragment;
import garnovo.scope.ScopeManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    public void crossReadoutsThenTraceOnEachSourceAndTheFft() {
        menu.click(2);
        cursorSwitch();
        assertTrue(ScopeManager.isTriggerPending());
        // the cursors appear a quarter from the frame's edges: 4 divisions of 500 mV apart, and 5
        // of 500 us; the readouts are ΔV, Δt and 1/Δt
        assertEquals("2 V  2.5 ms  400 Hz", scope.cursorInfoText.getText().toString());

        menu.click(1).click(1); // type: trace, on CH1
        assertEquals(CursorMode.TRACE, ScopeManager.device.transferHelper.mode);
        assertEquals("1", scope.xRangeMarker.indicatorText);
        menu.back();
        menu.click(0);
        assertEquals(0, menu.list().getCheckedItemPosition()); // CH1
        menu.click(1);          // source: CH2
        assertEquals(1, ScopeManager.getSelectedChannel());
        assertEquals("2", scope.xRangeMarker.indicatorText);

        ChannelConfig.instance.setFftEnabled(true);
        menu.back();
        menu.click(0).click(2); // source: FFT
        assertTrue(ScopeManager.isTriggerArmed());
        assertEquals("F", scope.xRangeMarker.indicatorText);
        menu.back();
        menu.click(0);
        assertEquals(2, menu.list().getCheckedItemPosition());

        menu.back();
        cursorSwitch();
        assertFalse(ScopeManager.isTriggerPending());
    }

    @Test
    public void rollModeRefusesCursorsAndTheTraceType() {
        menu.click(4).click(1); // capture mode: Roll
        menu.back();
        menu.click(2);
        cursorSwitch();
        assertFalse(ScopeManager.isTriggerPending());
        assertFalse(((CursorMenuFragment) menu.shown()).mCursorSwitch.isChecked());
        assertEquals(menu.menu.get().getString(R.string.scroll_mode_open_cursor_message), ShadowToast.getTextOfLatestToast());
        menu.click(1).click(1);
        assertEquals(CursorMode.CROSS, ScopeManager.device.transferHelper.mode);
        assertEquals(0, menu.list().getCheckedItemPosition());
        assertEquals(menu.menu.get().getString(R.string.scroll_mode_select_trace_message), ShadowToast.getTextOfLatestToast());
    }
}
