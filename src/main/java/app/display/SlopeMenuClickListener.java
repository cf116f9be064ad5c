/*
 * Opens the trigger slope popup directly below the clicked button, at the button's width. It wires
 * the popup's rising and falling buttons to the menu's shared slope handler. A click while the
 * popup is still showing is ignored.
 */
package app.display;

import android.graphics.Point;
import android.view.View;
import android.widget.Button;

import com.garnovo.idso1080.R;

public class SlopeMenuClickListener implements View.OnClickListener {
    public final QuickSettingsMenu menu;

    public SlopeMenuClickListener(QuickSettingsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // The early return keeps repeated taps from stacking several slope popups.
        if (menu.slopePopup != null && menu.slopePopup.isShowing()) return;

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        Point point = new Point();
        point.x = location[0];
        point.y = location[1];
        // Adding the button's height moves the popup's top edge to the button's bottom edge; for a
        // button at (40, 300) with height 60, it opens at (40, 360).
        menu.slopePopup = menu.showPopup(v
                , R.layout.trigger_quick_settings_slope
                , point.x, point.y + v.getHeight());

        View sweepMenu = menu.slopePopup.getContentView();
        ((Button) sweepMenu.findViewById(R.id.trigger_quick_settings_slope_rising)).setOnClickListener(menu.slopeClickListener);
        ((Button) sweepMenu.findViewById(R.id.trigger_quick_settings_slope_falling)).setOnClickListener(menu.slopeClickListener);
    }
}
