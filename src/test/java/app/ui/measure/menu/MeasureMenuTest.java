/*
 * Drives the Measure menu through MenuDriver: it picks CH2 as the source, adds a frequency and a
 * voltage measurement, and reads their values from ScopeManager. It checks what the scope view
 * draws for them, then clears them. drawnTexts renders the view onto a throwaway canvas that
 * records only the strings passed to drawText.
 */
package app.ui.measure.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import app.core.model.MeasureType;
import app.core.model.Measurement;
import app.menu.MenuDriver;
import app.store.ChannelConfig;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.MainFragment;
import garnovo.scope.ScopeManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Menu > Measure on the demo device (CH2: a 1 kHz square of 1 Vpp). */
@RunWith(GarnovoTestRunner.class)
public class MeasureMenuTest {
    MenuDriver menu;

    @Before
    public void open() {
        menu = new MenuDriver();
        menu.click(1);
        assertTrue(menu.shown() instanceof MeasureMenuFragment);
    }

    @After
    public void close() {
        menu.close();
    }

    /** The texts the scope view draws. */
    static List<String> drawnTexts() {
        List<String> texts = new ArrayList<>();
        // An 800x480 bitmap gives onDraw a real canvas, and the override keeps the strings instead
        // of drawing them; only the drawText(String, float, float, Paint) overload is caught, so
        // text drawn through other overloads is not listed.
        MainFragment.scopeView.onDraw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void addsMeasurementsOnTheSourceShownWithTheirValuesAndClears() {
        menu.click(0).click(1); // Source: CH2
        // The chosen source is stored as index 1, CH2, and the source list shows that same item
        // checked.
        assertEquals(1, ChannelConfig.instance.getSelectedMeasure());
        assertEquals(1, menu.list().getCheckedItemPosition());
        menu.back();
        menu.click(1).click(1); // time measurement: Freq
        // Freq is already listed, so the same click again adds nothing and shows a toast instead.
        menu.click(1);          // a second time: refused
        assertEquals(menu.menu.get().getString(R.string.measure_item_exised), ShadowToast.getTextOfLatestToast());
        menu.back();
        menu.click(2).click(2); // voltage measurement: Vpp

        // The test keeps this reference and later expects Clear to have emptied it.
        List<Measurement> items = ScopeManager.getMeasurements();
        assertEquals(2, items.size());
        Measurement freq = items.get(0), vpp = items.get(1);
        assertEquals(MeasureType.Freq, freq.type);
        assertEquals(MeasureType.Vpp, vpp.type);
        // Index 1 is the CH2 source chosen above.
        assertEquals(1, freq.index);
        MenuDriver.await("measured", () -> freq.label != null && vpp.label != null);
        assertEquals(1000, freq.value, 20);
        // The 1 kHz, 1 Vpp square gives about 1000 Hz within 20 Hz and 1.0 V within 0.1 V.
        assertEquals(1.0, vpp.value, 0.1);
        List<String> texts = drawnTexts();
        assertTrue(texts.toString(), texts.contains("CH2:Freq = " + freq.label));
        assertTrue(texts.toString(), texts.contains("CH2:Vpp = " + vpp.label));

        menu.back();
        menu.click(3);          // Clear
        assertTrue(items.isEmpty());
        assertTrue(menu.shown() instanceof MeasureMenuFragment);
        // After Clear the view draws no text with the CH2: prefix.
        assertTrue(drawnTexts().stream().noneMatch(t -> t.startsWith("CH2:")));
    }
}
