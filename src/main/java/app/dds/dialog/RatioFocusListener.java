/*
 * Checks the three trapezoid duty fields whenever a watched field loses focus. It reads the rise,
 * high and fall fractions and puts the values stored on ddsActivity in place of unusable text. It
 * rounds each value to two decimals and cuts the fall part so the total stays at most 1. It then
 * writes the fall value back to its field, sends all three to the dialog's DisplayPresenter and
 * keeps the fall value on ddsActivity.
 */
package app.dds.dialog;

import android.view.View;

import app.ui.control.DisplayPresenter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RatioFocusListener implements View.OnFocusChangeListener {

    public final DdsDialogFragment dialog;

    public RatioFocusListener(DdsDialogFragment ddsDialog) {
        dialog = ddsDialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            String risingString = String.valueOf(dialog.risingEdgeEditText.getText());
            String pulseString = String.valueOf(dialog.highLevelEditText.getText());
            String fallingString = String.valueOf(dialog.fallingEdgeEditText.getText());
            // An empty or partial field ("-", ".") falls back to the value stored on ddsActivity.
            if (DdsDialogFragment.notANumber(risingString)) {
                risingString = "" + dialog.ddsActivity.riseDuty;
            }
            if (DdsDialogFragment.notANumber(pulseString)) {
                pulseString = "" + dialog.ddsActivity.highDuty;
            }
            if (DdsDialogFragment.notANumber(fallingString)) {
                fallingString = "" + dialog.ddsActivity.fallDuty;
            }
            // rounds to two decimals; a fixed locale keeps the output parseable
            DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            double rising = Double.parseDouble(risingString);
            double pulse = Double.parseDouble(pulseString);
            double falling = Double.parseDouble(fallingString);
            // DecimalFormat rounds half-even by default. So 0.456 becomes 0.46, and 0.125 becomes
            // 0.12 rather than 0.13.
            rising = Double.parseDouble(df.format(rising));
            pulse = Double.parseDouble(df.format(pulse));
            falling = Double.parseDouble(df.format(falling));
            // the three parts may not add up to more than 1
            if (rising + pulse + falling > 1) {
                // Only the fall part is cut back. Example: rising 0.4, pulse 0.5 and falling 0.3
                // add up to 1.2, so falling becomes 1 − 0.9 = 0.1. With rising 0.7 and pulse 0.6,
                // the result is below zero and is clamped to 0, while rising and pulse pass
                // through as they are.
                falling = Math.max(0, app.util.AppUtils.sub(1.0, app.util.AppUtils.add(rising, pulse)));
            }
            // Only the fall field is rewritten. The rise and high fields keep the text the user
            // typed, even when rounding changed the value that was sent.
            dialog.fallingEdgeEditText.setText("" + falling);
            DisplayPresenter ddsController = dialog.controller;
            float fallingValue = (float) falling;
            ddsController.setTrapezoidDuty((float) rising, (float) pulse, fallingValue);
            dialog.ddsActivity.fallDuty = fallingValue;
        }
    }
}
