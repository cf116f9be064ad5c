/*
 * Adds a measurement picked in the horizontal menu to the shared ChannelConfig, and shows a toast
 * when it was already present.
 */
package app.ui.measure;

import android.widget.Toast;

import app.ui.measure.menu.MeasureHorizontalMenuFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import app.core.model.MeasureType;

import com.garnovo.idso1080.R;

public class MeasureAddPresenter {

    public interface MeasureAddView {}

    public final MeasureAddView view;
    public final UsbCallbacks store = ChannelConfig.instance;

    public MeasureAddPresenter(MeasureAddView view) {
        this.view = view;
    }

    public void addMeasureItem(int index) {
        // Negative indexes, such as no selection, are ignored.
        if (index < 0) {
            return;
        }

        // Menu rows start at MeasureType.Period, so index 0 adds Period and index n adds the type
        // n places after it. An index past the enum's end throws.
        MeasureType measure = MeasureType.values()[index + MeasureType.Period.ordinal()];

        ChannelConfig config = (ChannelConfig) store;
        boolean exists = config.addMeasure(measure);

        if (exists) {
            MeasureHorizontalMenuFragment v = (MeasureHorizontalMenuFragment) view;
            Toast.makeText(v.getContext(), R.string.measure_item_exised, Toast.LENGTH_SHORT).show();
        }
    }
}
