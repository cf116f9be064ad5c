/*
 * Click handler for the FFT dialog's button; it asks the dialog's presenter to move the cursor to
 * the peak.
 */
package app.dds.dialog;

import android.view.View;

public class TraceMaxClickListener implements View.OnClickListener {

    public final FftDialog dialog;

    public TraceMaxClickListener(FftDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.presenter.moveCursorToPeak();
    }
}
