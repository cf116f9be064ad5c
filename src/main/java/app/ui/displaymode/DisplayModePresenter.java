package app.ui.displaymode;

import app.ui.memorydepth.MemoryDepthFragment;
import app.store.ChannelConfig;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;

public class DisplayModePresenter {

    public interface DisplayModeView {}

    public DisplayModeView view;

    public DisplayModePresenter(DisplayModeView view) {
        this.view = view;
        ChannelConfig store = ChannelConfig.instance;
    }

    /**
     * Returns 0 while no device is attached.
     */
    public int getDisplayMode() {
        int result = 0;
        GarnovoDevice h = ScopeManager.device;
        if (h != null) {
            result = h.countActiveChannels();
        }
        return result;
    }

    /**
     * Maps the current memory depth to a list row. Any depth other than the five listed falls back
     * to row 0.
     */
    public void updateSelection() {
        final int depth = ScopeManager.getMemoryDepth();

        int item = 0;
        // The int depth is widened for these double comparisons, which is exact for whole values
        // like 1536.
        if (depth == 1536.0) {
            item = 0;
        } else if (depth == 2048) {
            item = 1;
        } else if (depth == 2560.0) {
            item = 2;
        } else if (depth == 3072) {
            item = 3;
        } else if (depth == 6144) {
            item = 4;
        }

        MemoryDepthFragment v = (MemoryDepthFragment) view;
        for (int i = 0; i < v.listView.getCount(); i++) {
            v.listView.setItemChecked(i, false);
        }
        v.listView.setItemChecked(item, true);
    }

    /**
     * Inverse of updateSelection: rows 0..4 give 1536, 2048, 2560, 3072 and 6144. Any other index
     * keeps 1536.
     */
    public void applyDisplayValue(int index) {
        double depth = 1536.0;
        if (index == 0) {
            depth = 1536.0;
        } else if (index == 1) {
            depth = 2048.0;
        } else if (index == 2) {
            depth = 2560.0;
        } else if (index == 3) {
            depth = 3072.0;
        } else if (index == 4) {
            depth = 6144.0;
        }
        ScopeManager.setMemoryDepth((int)depth);
    }

    public boolean isRunning() {
        return ScopeManager.isRunning();
    }
}
