/*
 * Handles the DDS edit-point button. It reads a value and a point index from two fields and clamps
 * both, and it passes the point to the controller only if no clamping was needed. On success it
 * shows a toast and moves the index field to the next point, wrapping from 511 to 0, so repeated
 * taps edit consecutive points. Focus always returns to the index field.
 */
package app.display;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.DdsActivity;

public class DdsEditListener implements View.OnClickListener {

    public final DdsActivity activity;
    public final EditText valueField;
    public final EditText indexField;

    public DdsEditListener(DdsActivity activity, EditText valField, EditText indexField) {
        this.activity = activity;
        this.valueField = valField;
        this.indexField = indexField;
    }

    public void onClick(View v) {
        boolean judge = true;

        float value = Float.parseFloat(valueField.getText().toString());

        double amplitude = activity.amplitude;

        // The value is clamped to the range -amplitude to amplitude. A clamped value is written
        // back to the field and rejects the edit: with amplitude 2.5 and input 3, the field shows
        // 2.5 and no point is sent.
        if (value < (float) (-1 * amplitude)) {
            judge = false;
            value = (float) (-1 * amplitude);
            valueField.setText("" + value);
        }

        if (value > (float) (activity.amplitude)) {
            judge = false;
            value = (float) activity.amplitude;
            valueField.setText("" + value);
        }

        int position = Integer.parseInt(indexField.getText().toString());
        // The level is the value normalised by amplitude, which puts it in -1..1. For example,
        // amplitude 2.5 and value 1.25 give level 0.5.
        float level = (float) (value / activity.amplitude);

        // An index above 511 is reset to 511 and also rejects the edit, so the error toast is
        // shown.
        if (position > 511) {
            judge = false;
            position = 511;
            indexField.setText("511");
        }

        if (judge) {
            activity.controller.editPoint(activity.waveTypeIndex, position, level, activity.arbData);
            String string = activity.getResources().getString(R.string.dds_edit_point_success);
            // The placeholders are replaced as plain text, not formatted: %s becomes the position
            // and %d becomes the value.
            String msg = string.replace("%s", position + "").replace("%d", value + "");
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            EditText editText = indexField;
            int i = position;

            if (i == 511) {
                editText.setText("0");
            } else {
                editText.setText((i + 1) + "");
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.dds_edit_point_error), Toast.LENGTH_LONG).show();
        }

        indexField.setFocusable(true);
        indexField.setFocusableInTouchMode(true);
        indexField.requestFocus();
        indexField.findFocus();
    }
}
