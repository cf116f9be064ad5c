package app.dds.dialog;

import android.util.Log;
import android.view.View;

import app.store.ChannelConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 幅度 焦点监听
 */
public class RangeFocusListener implements View.OnFocusChangeListener {

    public final DdsDialogFragment dialog;

    public RangeFocusListener(DdsDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * On focus loss, limits the amplitude so that amplitude plus the offset's absolute value stays
     * within 2.5. Both are rounded to two decimals. For example, offset -1.0 with amplitude 2.0
     * gives 1.5. Empty fields fall back to the stored amplitude and y offset.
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
            yOffsetNum = Math.abs(Double.parseDouble(fnum.format(yOffsetNum)));
            Log.i(dialog.logTag, "rangNum:" + rangNum + " yOffsetNum:" + yOffsetNum);
            //幅度与偏移之和不超过2.5
            if (rangNum > (2.5 - yOffsetNum))
                rangNum = (2.5 - yOffsetNum);
            rangNum = Double.parseDouble(fnum.format(rangNum));
            dialog.rangEditText.setText("" + rangNum);
            ChannelConfig model = (ChannelConfig) dialog.controller.model;
            // The model takes the value times 1000 as a short, so 1.5 becomes 1500.
            model.setAmplitude((short) (int) ((float) rangNum * 1000.0F));
            dialog.ddsActivity.amplitude = rangNum;
        }
    }
}
