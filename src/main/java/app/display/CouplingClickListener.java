/*
 * Opens the coupling popup under the tapped view and binds its AC, DC and GND buttons to the
 * shared PopupMenuHost, which keeps the popup and applies the choice. A new popup is built only
 * when none exists or the last one has stopped showing, so taps while it is open do nothing.
 */
package app.display;

import android.graphics.Point;
import android.view.View;
import android.widget.Button;

import com.garnovo.idso1080.R;

public class CouplingClickListener implements View.OnClickListener {

    public final PopupMenuHost host;

    public CouplingClickListener(PopupMenuHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.couplingPopup == null || !host.couplingPopup.isShowing()) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);

            Point point = new Point();
            point.x = location[0];
            point.y = location[1];

            // Screen coordinates are passed because showPopup places the window with NO_GRAVITY.
            // Adding the view's height puts the popup's top edge just below the tapped view.
            host.couplingPopup = host.showPopup(v, R.layout.ch_quick_settings_coupling, point.x, point.y + v.getHeight());

            View view = host.couplingPopup.getContentView();
            Button acButton = view.findViewById(R.id.coupling_layout_ac);
            host.bindCouplingButton(acButton);

            Button dcButton = view.findViewById(R.id.coupling_layout_dc);
            host.bindCouplingButton(dcButton);

            Button gndButton = view.findViewById(R.id.coupling_layout_gnd);
            host.bindCouplingButton(gndButton);
        }
    }
}
