package app.dds.dialog;

import android.view.View;

import app.store.ChannelConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DutyCycleFocusListener implements View.OnFocusChangeListener {

    public final DdsDialogFragment dialog;

    public DutyCycleFocusListener(DdsDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Duty is a fraction rounded to two decimals and capped at 1. The model receives it as a
     * percentage, so 0.25 becomes 25. Square (type 0) writes the model's square duty and squareDuty, and
     * every other type writes the model's triangle duty and rampDuty. An empty or partial field falls back
     * to squareDuty for square or rampDuty for the others.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            String str = String.valueOf(dialog.dutyCycleEditText.getText());
            if (DdsDialogFragment.notANumber(str) && dialog.selectedWaveType == 0)
                str = "" + dialog.ddsActivity.squareDuty;
            else if (DdsDialogFragment.notANumber(str))
                str = "" + dialog.ddsActivity.rampDuty;
            DecimalFormat fnum = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            double duty = Double.parseDouble(str);
            duty = Double.parseDouble(fnum.format(duty));
            if (duty > 1) duty = 1;
            dialog.dutyCycleEditText.setText("" + duty);
            if (dialog.selectedWaveType == 0) {
                ChannelConfig model = (ChannelConfig) dialog.controller.model;
                model.setDutyCycle((short) (int) (100.0F * (float) duty));
                dialog.ddsActivity.squareDuty = (float) duty;
            } else {
                ChannelConfig model = (ChannelConfig) dialog.controller.model;
                model.setTriangleDutyCycle((short) (int) (100.0F * (float) duty));
                dialog.ddsActivity.rampDuty = (float) duty;
            }
        }
    }
}
