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
     * The checkbox state maps to 1 when on and 0 when off, both in outputState and in the model
     * output state. The wave-change handler reads outputState right after checking this box.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        dialog.ddsActivity.outputState = checked ? 1 : 0;
        ChannelConfig model = (ChannelConfig) dialog.controller.model;
        model.setOutputState(checked ? 1 : 0);
    }
}
