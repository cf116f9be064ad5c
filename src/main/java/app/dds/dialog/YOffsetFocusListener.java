package app.dds.dialog;

import android.util.Log;
import android.view.View;

import app.store.ChannelConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class YOffsetFocusListener implements View.OnFocusChangeListener {

    public final DdsDialogFragment dialog;

    public YOffsetFocusListener(DdsDialogFragment dialog) {
        this.dialog = dialog;
    }


    /**
     * On focus loss, clamps the offset so its absolute value plus the amplitude stays within 2.5,
     * keeping its sign. Amplitude 2.0 with offset -0.8 gives -0.5. Both are rounded to two
     * decimals, and empty fields fall back to the stored amplitude and y offset.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            String strRang = String.valueOf(dialog.rangEditText.getText());
            String strYOffset = String.valueOf(dialog.yOffsetEditText.getText());
            if (DdsDialogFragment.notANumber(strRang)) strRang = "" + dialog.ddsActivity.amplitude;
            if (DdsDialogFragment.notANumber(strYOffset)) strYOffset = "" + dialog.ddsActivity.yOffset;
            DecimalFormat fnum = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            double rangNum = Double.parseDouble(strRang);
            double yOffsetNum = Double.parseDouble(strYOffset);
            rangNum = Double.parseDouble(fnum.format(rangNum));
            yOffsetNum = Double.parseDouble(fnum.format(yOffsetNum));

            yOffsetNum = Double.parseDouble(fnum.format(yOffsetNum));
            double num = Math.abs(yOffsetNum);
            num = Double.parseDouble(fnum.format(num));
            Log.i(dialog.logTag, "rangNum:" + rangNum + " yOffsetNum:" + yOffsetNum);
            //偏移绝对值与幅度之和不超过2.5，保留符号
            if (num > 2.5 - rangNum) {
                if (yOffsetNum < 0) yOffsetNum = rangNum - 2.5;
                else yOffsetNum = 2.5 - rangNum;
            }
            yOffsetNum = Double.parseDouble(fnum.format(yOffsetNum));
            dialog.yOffsetEditText.setText("" + yOffsetNum);
            ChannelConfig model = (ChannelConfig) dialog.controller.model;
            // The model takes the offset times 1000 as a short, so -0.5 becomes -500. The offset
            // itself is kept in ddsActivity.yOffset.
            model.setOffset((short) (int) ((float) yOffsetNum * 1000.0F));
            dialog.ddsActivity.yOffset = yOffsetNum;
        }
    }
}
