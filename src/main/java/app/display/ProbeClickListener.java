/*
 * Opens the probe-ratio popup under the tapped view and binds its five ratio buttons, X1 through
 * X10000, to the shared PopupMenuHost. The host stores the popup and sends the chosen ratio. Taps
 * while the popup is still showing are ignored, since a new window is built only when none exists
 * or the last one has closed.
 */
package app.display;

import android.graphics.Point;
import android.view.View;
import android.widget.Button;

import com.garnovo.idso1080.R;

public class ProbeClickListener implements View.OnClickListener {

    public final PopupMenuHost host;

    public ProbeClickListener(PopupMenuHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.probePopup == null || !host.probePopup.isShowing()) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);

            Point point = new Point();
            point.x = location[0];
            point.y = location[1];

            // The y offset adds the view's height so the popup opens directly beneath it.
            host.probePopup = host.showPopup(v, R.layout.ch_quick_settings_probe, point.x, point.y + v.getHeight());

            View view = host.probePopup.getContentView();

            Button x1Button = view.findViewById(R.id.probe_layout_x1);
            host.bindProbeButton(x1Button);

            Button x10Button = view.findViewById(R.id.probe_layout_x10);
            host.bindProbeButton(x10Button);

            Button x100Button = view.findViewById(R.id.probe_layout_x100);
            host.bindProbeButton(x100Button);

            Button x1000Button = view.findViewById(R.id.probe_layout_x1000);
            host.bindProbeButton(x1000Button);

            Button x10000Button = view.findViewById(R.id.probe_layout_x10000);
            host.bindProbeButton(x10000Button);
        }
    }
}
