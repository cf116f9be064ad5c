/*
 * Registers as a LineGraphicView action-up listener that holds the DDS activity. It declares no
 * methods of its own.
 */
package app.display;

import com.garnovo.idso1080.views.DdsActivity;
import com.garnovo.idso1080.views.LineGraphicView;

public class LineGraphicListener implements LineGraphicView.ActionUpListener {

    public final DdsActivity activity;

    public LineGraphicListener(DdsActivity activity) {
        this.activity = activity;
    }
}
