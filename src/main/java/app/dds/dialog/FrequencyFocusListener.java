/*
 * Commits the frequency field when it loses focus. The typed number is read in the spinner's
 * current unit, then moved to the unit where it reads from 1 up to 1000. MHz is capped at
 * maxFrequency, and anything under 1 Hz becomes 1 Hz. The result is rounded to three decimals,
 * written back to the field, sent to the controller, and stored on DdsActivity as a unit index
 * plus value.
 */
package app.dds.dialog;

import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 频率 焦点监听
 */
public class FrequencyFocusListener implements View.OnFocusChangeListener {

    public final DdsDialogFragment dialog;

    public FrequencyFocusListener(DdsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            Log.i(dialog.logTag, "频率失去焦点");
            // The unit the typed number is in, read before this method changes the selection.
            int spinnerScale = dialog.frequencySpinner.getSelectedItemPosition();
            String str = String.valueOf(dialog.frequencyEditText.getText());
            // An empty or partial field falls back to the stored scale, read in the currently
            // selected unit.
            if (DdsDialogFragment.notANumber(str)) str = "" + dialog.ddsActivity.frequencyValue;
            double result = 0;
            DecimalFormat fnum = new DecimalFormat("#0.000", DecimalFormatSymbols.getInstance(Locale.US));
            double computeFrequency = Double.parseDouble(str);
            //HZ、KHZ、MHZ
            switch (spinnerScale) {
                // Hz input. For example, 2500 selects kHz and becomes 2.5, and 30000000 with a
                // limit of 25 selects MHz and becomes 25. Zero and negative values fall into the
                // first branch and become 1 Hz.
                case 0:
                    if (computeFrequency < 1) {
                        dialog.frequencySpinner.setSelection(0);
                        computeFrequency = 1;
                    } else if (computeFrequency >= 1 && computeFrequency < 1000) {
                        dialog.frequencySpinner.setSelection(0);
                    } else if (computeFrequency >= 1000 && computeFrequency < 1000000) {
                        dialog.frequencySpinner.setSelection(1);
                        computeFrequency = computeFrequency / 1000;
                    } else if (computeFrequency >= 1000000 && computeFrequency < (1000000 * dialog.maxFrequency)) {
                        dialog.frequencySpinner.setSelection(2);
                        computeFrequency = computeFrequency / 1000000;
                    } else if (computeFrequency >= (1000000 * dialog.maxFrequency)) {
                        dialog.frequencySpinner.setSelection(2);
                        computeFrequency = dialog.maxFrequency;
                    }
                    break;
                // kHz input. For example, 0.5 selects Hz and becomes 500, while anything under
                // 0.001 kHz becomes 1 Hz.
                case 1:
                    if (computeFrequency < 0.001) {
                        dialog.frequencySpinner.setSelection(0);
                        computeFrequency = 1;
                    } else if (computeFrequency >= 0.001 && computeFrequency < 1) {
                        dialog.frequencySpinner.setSelection(0);
                        computeFrequency = computeFrequency * 1000;
                    } else if (computeFrequency >= 1 && computeFrequency < 1000) {
                        dialog.frequencySpinner.setSelection(1);
                    } else if (computeFrequency >= 1000 && computeFrequency < (1000 * dialog.maxFrequency)) {
                        dialog.frequencySpinner.setSelection(2);
                        computeFrequency = computeFrequency / 1000;
                    } else if (computeFrequency >= (1000 * dialog.maxFrequency)) {
                        dialog.frequencySpinner.setSelection(2);
                        computeFrequency = dialog.maxFrequency;
                    }
                    break;
                // MHz input. For example, 0.2 selects kHz and becomes 200, and 0.0005 selects Hz
                // and becomes 500.
                case 2:
                    if (computeFrequency < 0.000001) {
                        dialog.frequencySpinner.setSelection(0);
                        computeFrequency = 1;
                    } else if (computeFrequency >= 0.000001 && computeFrequency < 0.001) {
                        dialog.frequencySpinner.setSelection(0);
                        computeFrequency = computeFrequency * 1000000;
                    } else if (computeFrequency >= 0.001 && computeFrequency < 1) {
                        dialog.frequencySpinner.setSelection(1);
                        computeFrequency = computeFrequency * 1000;
                    } else if (computeFrequency >= 1 && computeFrequency < dialog.maxFrequency) {
                        dialog.frequencySpinner.setSelection(2);
                    } else if (computeFrequency >= dialog.maxFrequency) {
                        dialog.frequencySpinner.setSelection(2);
                        computeFrequency = dialog.maxFrequency;
                    }
                    break;
            }
            // Formats with US symbols so parseDouble always sees a dot as the separator. For
            // example, 1.23456 becomes 1.235.
            result = Double.parseDouble(fnum.format(computeFrequency));
            // Changing the spinner above can also fire frequencySelectListener, which reads this
            // field's text. Writing the converted number here keeps that path sending the same
            // value under the new unit.
            dialog.frequencyEditText.setText("" + result);
            // Reads the position again because setSelection above may have moved it, so the
            // controller and frequencyUnit get the unit the result is expressed in.
            dialog.controller.setFrequency((float) result, dialog.frequencySpinner.getSelectedItemPosition());
            dialog.ddsActivity.frequencyUnit = dialog.frequencySpinner.getSelectedItemPosition();
            dialog.ddsActivity.frequencyValue = (float) result;
        }
    }
}
