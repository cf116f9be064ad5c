package app.display;

import android.content.DialogInterface;

import app.store.ChannelConfig;

import com.garnovo.idso1080.views.DmmActivity;

public class DmmDismissListener implements DialogInterface.OnDismissListener {

    public final DmmActivity activity;

    public DmmDismissListener(DmmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The type is sent only when chosenDmmType differs from dmmType. This requires
        // controller.device to be a ChannelConfig.
        if (activity.chosenDmmType != activity.dmmType) {
            ((ChannelConfig) activity.controller.device).setDmmType(activity.chosenDmmType);
        }
    }

}
