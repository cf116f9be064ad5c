package app.dds.dialog;

import android.widget.CompoundButton;

import app.store.ChannelConfig;

/**
 * Math 开关监听器
 */
public class MathToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final DdsDialogFragment dialog;

    public MathToggleListener(DdsDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * The checkbox state maps to 1 when on and 0 when off, both in pointCount and in the model
     * output state. The wave-change handler reads pointCount right after checking this box.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        dialog.ddsActivity.pointCount = checked ? 1 : 0;
        ChannelConfig model = (ChannelConfig) dialog.controller.model;
        model.setOutputState(checked ? 1 : 0);
    }
}
