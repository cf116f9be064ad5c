/*
 * Drives the File menu through MenuDriver against the scope device in ScopeManager, with
 * ChannelConfig's store path pointed at a fresh temporary folder for each test. A save writes one
 * channel to a CSV file in that folder. A load reads the first listed file back into CH1, stops
 * acquisition and redraws the scope view. The tests check the file text, the loaded samples, the
 * view and the status bar. Each test opens the menu in setup and closes it afterwards, when the
 * default locale is also put back.
 */
package app.ui.filemenu;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import app.menu.MenuDriver;
import app.core.model.VoltageScale;
import app.store.ChannelConfig;
import com.garnovo.idso1080.R;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.views.MainFragment;
import com.garnovo.idso1080.views.StatusBarFragment;
import garnovo.scope.Channel;
import garnovo.scope.ScopeManager;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Menu > File on the demo device, with the app's store path in a temporary folder. */
@RunWith(GarnovoTestRunner.class)
public class FileMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    MenuDriver menu;
    /**
     * The default locale when the test object is built, restored after each test because a test
     * may switch to a comma decimal separator.
     */
    final Locale locale = Locale.getDefault();

    @Before
    public void open() {
        // Set before the menu is built, with a trailing separator, so every save and load of the
        // test goes to the temporary folder that the rule removes afterwards.
        ChannelConfig.instance.storePath = folder.getRoot().getPath() + File.separator;
        menu = new MenuDriver();
        menu.click(0);
        assertTrue(menu.shown() instanceof FileMenuFragment);
    }

    @After
    public void close() {
        Locale.setDefault(locale);
        menu.close();
    }

    static AlertDialog dialog() {
        // Runs pending main-thread work first, so that a dialog posted by the last click is shown
        // before the latest dialog is fetched.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so the work that the positive button posts on the main thread is done before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Saved and loaded on a phone whose decimal separator is a comma. */
    @Test
    public void savesCh2AsCsvAndLoadsTheFileIntoCh1() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        // Save: the storage permission is asked, then the channel is picked
        menu.click(0);
        // The first click must have requested exactly the storage write permission; granting it on
        // the next line lets the save go on to its channel dialog.
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(menu.menu.get()).getLastRequestedPermission().requestedPermissions));
        shadowOf(menu.menu.get().getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        AlertDialog save = dialog();
        // Item 1 of the channel list is CH2; performItemClick picks it without needing a row view.
        save.getListView().performItemClick(null, 1, 1);
        ok(save);
        String[] files = folder.getRoot().list();
        assertEquals(1, files.length);
        assertTrue(files[0].endsWith(".csv"));
        File file = new File(folder.getRoot(), files[0]);
        // The follow-up dialog's message ends with the full path of the file just written.
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith(file.getPath()));
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("#CLOCK=0.000500000", lines.get(0));
        assertEquals("#SIZE=3072", lines.get(1));
        // Four header lines, then one line per sample: 3072 samples make 3076 lines, with sample i
        // on line i + 4.
        assertEquals(3072 + 4, lines.size());

        // Load: the files listed by extension, the first one read into CH1, acquisition stopped
        menu.click(1);
        AlertDialog load = dialog();
        // The load dialog lists the saved name first, and OK loads that first entry.
        assertEquals(files[0], load.getListView().getAdapter().getItem(0));
        ok(load);
        assertFalse(ScopeManager.device.running);
        float[] volts = ScopeManager.device.convertToVolts(0);
        assertEquals(3072, volts.length);
        for (int i = 0; i < volts.length; i++) {
            // Each CH1 volt value matches the first column of its data line within 0.02 V, even
            // though the file was written under the German locale.
            assertEquals(Float.parseFloat(lines.get(4 + i).split(",")[0]), volts[i], 0.02f);
        }
        // the scope view draws the loaded square as CH1, CH2 off
        MenuDriver.await("CH1 loaded in the view", () -> MainFragment.scopeView.viewPort.traces[0].sampleCount == 3072
                && !MainFragment.scopeView.viewPort.traces[1].enabled);
        Channel ch1 = ScopeManager.device.channels[0];
        // The view's trace holds the same first 3072 raw samples as the device's CH1.
        assertArrayEquals(Arrays.copyOf(ch1.samples, 3072),
                Arrays.copyOf(MainFragment.scopeView.viewPort.traces[0].samples, 3072));

        // a hand-written ramp at 1 ms and 1 V/div: the screen takes its settings on the first load
        StringBuilder ramp = new StringBuilder("#CLOCK=0.001000000\n#SIZE=1000\n#PROBE=0\n#VOLTDIV=6\n");
        for (int i = 0; i < 1000; i++) {
            // Sample i is -1.5 + 3.0 x i / 999, running from -1.5 at i = 0 to 1.5 at i = 999;
            // append(double) writes a point whatever the locale.
            ramp.append(-1.5 + 3.0 * i / 999).append(",0,0\n");
        }
        // Overwrites the saved file, so the load list's first entry is now the ramp.
        Files.write(file.toPath(), ramp.toString().getBytes());
        menu.click(1);
        ok(dialog());
        // The status bar fragment belongs to the main activity and is found by its id in the
        // support fragment manager.
        StatusBarFragment bar = (StatusBarFragment) menu.main.get().getSupportFragmentManager()
                .findFragmentById(R.id.topStatusBarFragment);
        assertEquals("CH1 1 V", bar.channelButtons[0].getText().toString());
        assertEquals("1ms", bar.timeBaseSpinner.getSelectedItem().toString());
        assertEquals(VoltageScale.Vdiv1V, MainFragment.scopeView.viewPort.traces[0].primaryRange);
        assertEquals(128, menu.scope().ch1Marker.getPosition(), 0.5f);
    }

    @Test
    public void loadingWithNoCsvSavedLoadsNothing() {
        // Granted before the click, so the load goes straight to its dialog, which lists no CSV
        // file in the empty folder.
        shadowOf(menu.menu.get().getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        menu.click(1);
        // OK on an empty list loads nothing: the device keeps running and CH2 stays on, unlike
        // after a real load.
        ok(dialog());
        assertTrue(ScopeManager.device.running);
        assertTrue(ScopeManager.device.channels[1].enabled);
    }

    @Test
    public void aDisabledChannelIsRefusedAndTheDialogStays() {
        // CH2 is turned off before the save, so it has no data to write.
        ScopeManager.device.channels[1].setEnabled(false);
        shadowOf(menu.menu.get().getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        menu.click(0);
        AlertDialog save = dialog();
        save.getListView().performItemClick(null, 1, 1);
        ok(save);
        assertEquals(menu.menu.get().getString(R.string.not_data), ShadowToast.getTextOfLatestToast());
        // The refused save leaves its dialog open and writes no file.
        assertTrue(save.isShowing());
        assertEquals(0, folder.getRoot().list().length);
    }
}
