/*
 * Click listener that closes the given alert dialog. The activity argument is accepted but not
 * kept.
 */
package app.display;

import android.view.View;

import android.support.v7.app.AlertDialog;

import com.garnovo.idso1080.views.DdsActivity;

public class DialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DialogDismissListener(DdsActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
