/*
 * When the dialog closes, the DDS activity's controller refreshes first and then the reading
 * dialog is shown again.
 */
package app.display;

import android.content.DialogInterface;

import com.garnovo.idso1080.views.DdsActivity;

public class DdsDismissListener implements DialogInterface.OnDismissListener {

    public final DdsActivity activity;

    public DdsDismissListener(DdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.controller.refresh();
        activity.showReadingDialog();
    }
}
