/*
 * Maps the memory depth to and from the five rows of the depth list: 1536, 2048, 2560, 3072 and
 * 6144. It also exposes the active channel count and the run state from ScopeManager.
 * updateSelection needs the view to be a MemoryDepthFragment.
 */
package app.ui.displaymode;

import app.ui.memorydepth.MemoryDepthFragment;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;

public class DisplayModePresenter {

    public interface DisplayModeView {}

    public DisplayModeView view;

    public DisplayModePresenter(DisplayModeView view) {
        this.view = view;
    }

    /**
     * Returns 0 when no device is attached.
     */
    public int getActiveChannelCount() {
        int result = 0;
        GarnovoDevice device = ScopeManager.device;
        if (device != null) {
            result = device.countActiveChannels();
        }
        return result;
    }

    public void updateSelection() {
        final int depth = ScopeManager.getMemoryDepth();

        // A depth outside the table falls back to row 0. For example, 4096 checks the 1536 row.
        int item = 0;
        if (depth == 1536) {
            item = 0;
        } else if (depth == 2048) {
            item = 1;
        } else if (depth == 2560) {
            item = 2;
        } else if (depth == 3072) {
            item = 3;
        } else if (depth == 6144) {
            item = 4;
        }

        MemoryDepthFragment fragment = (MemoryDepthFragment) view;
        for (int i = 0; i < fragment.listView.getCount(); i++) {
            fragment.listView.setItemChecked(i, false);
        }
        fragment.listView.setItemChecked(item, true);
    }

    public void setMemoryDepth(int index) {
        // Indexes outside 0..4 fall back to 1536, so ScopeManager is always given one of the five
        // depths.
        int depth = 1536;
        if (index == 0) {
            depth = 1536;
        } else if (index == 1) {
            depth = 2048;
        } else if (index == 2) {
            depth = 2560;
        } else if (index == 3) {
            depth = 3072;
        } else if (index == 4) {
            depth = 6144;
        }
        ScopeManager.setMemoryDepth(depth);
    }

    public boolean isRunning() {
        return ScopeManager.isRunning();
    }
}
