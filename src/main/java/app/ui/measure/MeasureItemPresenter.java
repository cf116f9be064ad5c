/*
 * Adds a measurement picked by its row in the vertical menu to the shared ChannelConfig, and shows
 * a toast when addMeasure reports it already existed.
 */
package app.ui.measure;

import android.widget.Toast;

import app.ui.measure.menu.MeasureVerticalMenuFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import app.core.model.MeasureType;

import com.garnovo.idso1080.R;

public class MeasureItemPresenter {

    public interface MeasureItemView {}

    public final MeasureItemView view;
    public UsbCallbacks store;

    public MeasureItemPresenter(MeasureItemView view) {
        this.view = view;
        this.store = ChannelConfig.instance;
    }

    public void addMeasureItemFromList(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        // Unlike the horizontal menu, rows map straight to MeasureType ordinals with no offset, so
        // row 0 adds the first declared type.
        MeasureType measure = MeasureType.values()[position];
        ChannelConfig config = (ChannelConfig) store;
        boolean exists = config.addMeasure(measure);

        if (exists) {
            MeasureVerticalMenuFragment v = (MeasureVerticalMenuFragment) view;
            Toast.makeText(v.getContext(), R.string.measure_item_exised, Toast.LENGTH_SHORT).show();
        }
    }
}
