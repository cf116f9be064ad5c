package app.dds.dialog;

import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class HighLevelFocusListener implements View.OnFocusChangeListener {

    public final DdsDialogFragment dialog;

    public HighLevelFocusListener(DdsDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Rising, high and falling are fractions that together must not exceed 1. Each is rounded to
     * two decimals first (0.456 becomes 0.46), so the sum check sees what the fields show. Empty
     * or partial fields fall back to riseDuty, highDuty and fallDuty (as the device reports them).
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            String strRising = String.valueOf(dialog.risingEdgeEditText.getText());
            String strHigh = String.valueOf(dialog.highLevelEditText.getText());
            String strFall = String.valueOf(dialog.fallingEdgeEditText.getText());
            if (DdsDialogFragment.notANumber(strRising)) strRising = "" + dialog.ddsActivity.riseDuty;
            if (DdsDialogFragment.notANumber(strHigh)) strHigh = "" + dialog.ddsActivity.highDuty;
            if (DdsDialogFragment.notANumber(strFall)) strFall = "" + dialog.ddsActivity.fallDuty;
            DecimalFormat fnum = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            double rising = Double.parseDouble(strRising);
            double high = Double.parseDouble(strHigh);
            double fall = Double.parseDouble(strFall);

            rising = Double.parseDouble(fnum.format(rising));
            high = Double.parseDouble(fnum.format(high));
            fall = Double.parseDouble(fnum.format(fall));
            double targets = rising + high + fall;
            //三项之和超过1时，由另两项重新算出高电平
            if (targets > 1) high = Math.max(0, app.util.AppUtils.sub(1.0, app.util.AppUtils.add(rising, fall)));
            // Only the high field is rewritten and stored (in highDuty). Rising and fall go to the
            // controller as read.
            dialog.highLevelEditText.setText("" + high);
            dialog.controller.setTrapezoidDuty((float) rising, (float) high, (float) fall);
            dialog.ddsActivity.highDuty = (float) high;
        }
    }
}
