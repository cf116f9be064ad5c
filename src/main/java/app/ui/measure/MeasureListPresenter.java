/*
 * Keeps the measure-source list in step with the selected measure in the shared ChannelConfig.
 * selectMeasureItem stores a new selection and then resyncs the list. syncChecked clears every row
 * before checking the stored one.
 */
package app.ui.measure;

import app.ui.measure.menu.MeasureSourceMenuFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;

public class MeasureListPresenter {

    public interface MeasureListView {}

    public MeasureListView view;
    public UsbCallbacks store = ChannelConfig.instance;

    public MeasureListPresenter(MeasureListView view) {
        this.view = view;
    }

    public void syncChecked() {
        int selected = ((ChannelConfig) store).getSelectedMeasure();
        MeasureSourceMenuFragment v = (MeasureSourceMenuFragment) view;
        for (int i = 0; i < v.listView.getCount(); i++) {
            v.listView.setItemChecked(i, false);
        }
        v.listView.setItemChecked(selected, true);
    }

    public void selectMeasureItem(int index) {
        // Negative indexes change nothing.
        if (index < 0) {
            return;
        }
        ChannelConfig config = (ChannelConfig) store;
        config.selectMeasure(index);
        syncChecked();
    }
}
