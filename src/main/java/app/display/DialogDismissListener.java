package app.display;

import android.view.View;

import a.b.h.a.k;

import com.garnovo.idso1080.views.DdsActivity;

public class DialogDismissListener implements View.OnClickListener {

    public final k dialog;

    public DialogDismissListener(DdsActivity activity, k dialog) {
        this.dialog = dialog;
    }

    /**
     * Each click dismisses the dialog given to the constructor.
     */
    public void onClick(View v) {
        dialog.dismiss();
    }
}
