/*
 * Exercises the main menu through MenuDriver: it chooses capture modes, chooses a memory depth
 * whose rows are enabled by run state and channel count, and leaves submenus by back button, swipe
 * and system back. Rows are addressed by position, so the tests depend on the row order. Here 1 is
 * Measure, 2 Cursor, 3 Display, 4 capture mode, 5 memory depth and 6 About.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import app.core.model.DisplayMode;
import app.menu.capture.CaptureModeMenuFragment;
import app.store.ChannelConfig;
import app.ui.cursormenu.CursorMenuFragment;
import app.ui.memorydepth.MemoryDepthFragment;
import app.ui.measure.menu.MeasureMenuFragment;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.MainFragment;
import garnovo.scope.ScopeManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The main menu on the demo device: capture mode, memory depth, and going back. */
@RunWith(GarnovoTestRunner.class)
public class MainMenuTest {
    /**
     * A new driver is made for each test and closed after it, so no activity or device state
     * carries over.
     */
    MenuDriver menu;

    @Before
    public void open() {
        menu = new MenuDriver();
        assertTrue(menu.shown() instanceof MainMenuFragment);
    }

    @After
    public void close() {
        menu.close();
    }

    @Test
    public void captureModeNormalRollScan() {
        // Row 4 opens the capture mode list, whose first row starts checked.
        menu.click(4);
        assertTrue(menu.shown() instanceof CaptureModeMenuFragment);
        assertEquals(0, menu.list().getCheckedItemPosition());
        // The modes are visited as Roll, Scan and then Normal, so the test ends in the mode it
        // started in. Each mode's list position equals its ordinal.
        DisplayMode[] modes = {DisplayMode.Roll, DisplayMode.Scan, DisplayMode.Normal};
        for (DisplayMode mode : modes) {
            menu.click(mode.ordinal());
            assertEquals(mode, ScopeManager.getAcquireMode());
            // The view picks up the new mode on a later frame, so it is polled rather than
            // asserted at once.
            MenuDriver.await("the view in " + mode, () -> MainFragment.scopeView.viewPort.displayMode == mode);
        }
    }

    @Test
    public void memoryDepthRowsFollowRunAndChannels() {
        menu.click(5);
        assertTrue(menu.shown() instanceof MemoryDepthFragment);
        ListAdapter rows = menu.list().getAdapter();
        // Position 3 is the starting depth of 3072 samples.
        assertEquals(3, menu.list().getCheckedItemPosition()); // 3072
        assertTrue(rows.isEnabled(3));
        assertFalse("6144 with both channels on", rows.isEnabled(4));

        // Once CH2 is off, the 6144 row becomes enabled. The adapter is queried again without
        // reopening the list.
        ChannelConfig.instance.setChannelEnabled(1, false);
        assertTrue(rows.isEnabled(4));
        menu.click(4);
        assertEquals(6144, ScopeManager.getMemoryDepth());
        MenuDriver.await("6144 samples in the view", () -> MainFragment.scopeView.viewPort.traces[0].sampleCount == 6144);

        // Stopping acquisition with the run button disables every depth row.
        menu.main.get().findViewById(R.id.runButton).performClick();
        assertFalse(ScopeManager.device.running);
        for (int i = 0; i < rows.getCount(); i++) {
            assertFalse("row " + i + " while stopped", rows.isEnabled(i));
        }
    }

    @Test
    public void backButtonAndSwipeGoBackAndAnEmptyStackClosesTheMenu() {
        // Row 3 is left out here and tested below, because it is not left by its back button.
        for (int row : new int[] {0, 1, 2, 4, 5, 6}) {
            menu.click(row);
            // A leftward drag covers x 100, 50 and 0 and must not go back.
            menu.swipe(-100); // leftwards: stays
            assertFalse("row " + row, menu.shown() instanceof MainMenuFragment);
            // A tap at x 10 has no move between down and up. It must not be read as the rightward
            // swipe that goes back.
            menu.tap(10);     // left of that swipe's last move: a tap, it stays
            assertFalse("row " + row + " tap", menu.shown() instanceof MainMenuFragment);
            // A rightward drag covers x 100, 150 and 200 and returns to the main menu.
            menu.swipe(100);
            assertTrue("row " + row + " swiped", menu.shown() instanceof MainMenuFragment);
            menu.click(row);
            menu.backButton();
            assertTrue("row " + row + " back button", menu.shown() instanceof MainMenuFragment);
        }
        menu.click(3);   // Display goes back by a swipe alone
        menu.swipe(-100);
        menu.tap(10);
        assertFalse(menu.shown() instanceof MainMenuFragment);
        menu.swipe(100);
        assertTrue(menu.shown() instanceof MainMenuFragment);
        // the submenus of Measure (source, time, voltage) and Cursor (source, type)
        int[][] paths = {{1, 0}, {1, 1}, {1, 2}, {2, 0}, {2, 1}};
        // Each path opens Measure or Cursor and then one of its submenus. The swipe and the back
        // button each return one level, to the parent, and the system back then returns to the
        // main menu.
        for (int[] path : paths) {
            menu.click(path);
            menu.swipe(-100);
            menu.tap(10);
            assertFalse(menu.shown() instanceof MeasureMenuFragment || menu.shown() instanceof CursorMenuFragment);
            menu.swipe(100);
            assertTrue(menu.shown() instanceof MeasureMenuFragment || menu.shown() instanceof CursorMenuFragment);
            menu.click(path[1]);
            menu.backButton();
            assertTrue(menu.shown() instanceof MeasureMenuFragment || menu.shown() instanceof CursorMenuFragment);
            menu.back();
            assertTrue(menu.shown() instanceof MainMenuFragment);
        }
        // With the main menu shown and nothing left to pop, back finishes the menu activity.
        menu.back();
        assertTrue(menu.menu.get().isFinishing());
    }
}
