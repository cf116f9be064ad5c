/*
 * Opens the trigger sweep popup directly below the clicked button, at the button's width. It
 * attaches the menu's shared sweep handler to its Auto, Normal and Single buttons. That handler is
 * the only one that commits the change and refreshes ScopeManager. A click while the popup is
 * still showing is ignored.
 */
package app.display;

import android.graphics.Point;
import android.view.View;
import android.widget.Button;

import com.garnovo.idso1080.R;

public class SweepMenuClickListener implements View.OnClickListener {
    public final QuickSettingsMenu menu;

    public SweepMenuClickListener(QuickSettingsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // The early return keeps repeated taps from stacking several sweep popups.
        if (menu.sweepPopup != null && menu.sweepPopup.isShowing()) return;

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        Point point = new Point();
        point.x = location[0];
        point.y = location[1];
        // Offsetting y by the button's height places the popup under the button rather than over
        // it.
        menu.sweepPopup = menu.showPopup(v
                , R.layout.trigger_quick_settings_sweep
                , point.x, point.y + v.getHeight());

        // Each of the three mode buttons shares one listener, which tells them apart by view id.
        View sweepMenu = menu.sweepPopup.getContentView();
        ((Button) sweepMenu.findViewById(R.id.trigger_quick_settings_sweep_auto)).setOnClickListener(menu.sweepClickListener);
        ((Button) sweepMenu.findViewById(R.id.trigger_quick_settings_sweep_normal)).setOnClickListener(menu.sweepClickListener);
        ((Button) sweepMenu.findViewById(R.id.trigger_quick_settings_sweep_single)).setOnClickListener(menu.sweepClickListener);
    }
}
