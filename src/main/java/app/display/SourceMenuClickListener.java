/*
 * Opens the trigger source popup directly below the clicked button, at the button's width. It
 * attaches the menu's shared source handler to the channel 1 and channel 2 buttons. The handler
 * maps those buttons to channel indexes 0 and 1. A click while the popup is still showing is
 * ignored.
 */
package app.display;

import android.graphics.Point;
import android.view.View;
import android.widget.Button;

import com.garnovo.idso1080.R;

public class SourceMenuClickListener implements View.OnClickListener {
    public final QuickSettingsMenu menu;

    public SourceMenuClickListener(QuickSettingsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // The early return keeps repeated taps from stacking several source popups.
        if (menu.sourcePopup != null && menu.sourcePopup.isShowing()) return;

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        Point point = new Point();
        point.x = location[0];
        point.y = location[1];
        menu.sourcePopup = menu.showPopup(v,
                R.layout.trigger_quick_settings_source,
                point.x,
                point.y + v.getHeight());

        // The handlers are attached only after showPopup returns, because the buttons exist only
        // in the freshly inflated content view.
        View sweepMenu = menu.sourcePopup.getContentView();
        ((Button) sweepMenu.findViewById(R.id.trigger_quick_settings_source_ch1)).setOnClickListener(menu.sourceClickListener);
        ((Button) sweepMenu.findViewById(R.id.trigger_quick_settings_source_ch2)).setOnClickListener(menu.sourceClickListener);
    }
}
