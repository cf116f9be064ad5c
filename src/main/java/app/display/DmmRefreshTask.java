package app.display;

import app.store.ChannelConfig;

import com.garnovo.idso1080.views.DmmActivity;

/**
 * Reposts itself every 399 ms, even before initialisation, so it keeps running until removed from
 * refreshHandler.
 */
public class DmmRefreshTask implements Runnable {

    public final DmmActivity activity;

    public DmmRefreshTask(DmmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isInitialized) {
            // Below 5 errors, only the status is polled. At 5 or more, the buffer is refreshed,
            // DMM mode sent again, lastDmmType restored after a reconnect, and the counter reset.
            if (activity.errorCount < 5) {
                ChannelConfig config = (ChannelConfig) activity.controller.device;
                config.requestDmmData();
            } else {
                ((ChannelConfig) activity.controller.device).clearData();
                activity.controller.setWorkMode(1);

                if (activity.reconnected) {
                    activity.reconnected = false;
                    ChannelConfig config = (ChannelConfig) activity.controller.device;
                    config.setDmmType(activity.lastDmmType);
                }

                activity.errorCount = 0;
            }
        }

        activity.refreshHandler.postDelayed(this, 399);
    }
}
