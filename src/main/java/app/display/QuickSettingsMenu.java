/*
 * Builds the trigger quick-settings popups and applies the choices made in them to the device
 * configuration. The three *MenuClickListener classes open a popup through showPopup, store it in
 * the matching field, and attach one of the shared click handlers to its buttons. When a button is
 * clicked, its handler copies that button's text onto the matching main button and dismisses the
 * popup. It then maps the button id to a trigger mode, channel or slope and writes that value to
 * the controller's device. The controller is reached through the listener, which must be set for
 * any change to apply.
 */
package app.display;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.controller.MainController;
import app.core.model.Slope;
import app.core.model.TriggerMode;
import app.store.ChannelConfig;
import garnovo.scope.ScopeManager;

import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.MainFragment;

public class QuickSettingsMenu {
    public Context context;
    public View anchor;
    public PopupWindow mainPopup;
    /**
     * Each popup field is null until its menu first opens; the click listeners check isShowing on
     * it to avoid opening a second copy.
     */
    public PopupWindow sweepPopup;
    public PopupWindow sourcePopup;
    public PopupWindow slopePopup;
    public final TriggerMode sweepMode;
    public final int channel;
    public final Slope slope;
    /**
     * These buttons must be assigned before any popup choice is clicked, because the handlers
     * write the chosen label into them without a null check.
     */
    public Button sweepButton;
    public Button sourceButton;
    public Button slopeButton;
    /**
     * Setting this field is what enables the handlers; if it is left null, a choice still changes
     * the button label but does not reach the device.
     */
    public SettingsListener listener;

    public QuickSettingsMenu(View anchor, Context context, TriggerMode sweepMode, int channel, Slope slope) {
        this.anchor = anchor;
        this.context = context;
        this.sweepMode = sweepMode;
        this.channel = channel;
        this.slope = slope;
    }

    /**
     * The inflated layout's root must be a LinearLayout, or the cast fails; the popup takes the
     * width of v when v is given, otherwise it wraps its content.
     */
    public final PopupWindow showPopup(View v, int layout, int x, int y) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        LinearLayout menuLayout = (LinearLayout) inflater.inflate(layout, null);

        PopupWindow window;
        if(v == null)
            window = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            window = new PopupWindow(menuLayout, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable, together with the background drawable set below, lets
        // a tap outside the popup dismiss it.
        window.setOutsideTouchable(true);
        window.setFocusable(true);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // x and y are screen coordinates because NO_GRAVITY is used; the callers pass the clicked
        // button's screen position.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        return window;
    }

    public View.OnClickListener sweepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sweepButton.setText(((Button)v).getText());
            sweepPopup.dismiss();

            TriggerMode newMode = null;
            switch (v.getId()) {
                case R.id.trigger_quick_settings_sweep_auto:
                    newMode = TriggerMode.Auto;
                    break;
                case R.id.trigger_quick_settings_sweep_single:
                    newMode = TriggerMode.Single;
                    break;
                case R.id.trigger_quick_settings_sweep_normal:
                    newMode = TriggerMode.Normal;
                    break;
            }

            // Unknown ids leave newMode null and nothing is applied. The listener must be a
            // MainFragment.TriggerSettingsListener or the cast throws.
            if(listener != null && newMode != null) {
                // After the mode is set, it is committed and ScopeManager is refreshed; the source
                // and slope handlers do neither.
                MainController controller = ((MainFragment.TriggerSettingsListener) listener).outer.controller;
                ((ChannelConfig) controller.device).setTriggerMode(newMode);
                ((ChannelConfig) controller.device).commit();
                ScopeManager.refresh();
            }
        }
    };

    public View.OnClickListener sourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sourceButton.setText(((Button)v).getText());
            sourcePopup.dismiss();

            // -1 marks an unrecognised id; otherwise ch1 maps to channel 0 and ch2 to channel 1.
            int newChannel = -1;
            switch (v.getId()) {
                case R.id.trigger_quick_settings_source_ch1:
                    newChannel = 0;
                    break;
                case R.id.trigger_quick_settings_source_ch2:
                    newChannel = 1;
                    break;
            }

            // The channel is changed before the level is read, so the stored level for the new
            // channel is applied to the active trigger.
            if(listener != null && newChannel != -1) {
                MainController controller = ((MainFragment.TriggerSettingsListener) listener).outer.controller;
                ((ChannelConfig) controller.device).setTriggerChannel(newChannel);
                // Re-apply the trigger level stored for the newly selected channel.
                float level = ((ChannelConfig) controller.device).getTriggerLevel(newChannel);
                ((ChannelConfig) controller.device).setTriggerLevel(level);
            }
        }
    };

    public View.OnClickListener slopeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            slopeButton.setText(((Button)v).getText());
            slopePopup.dismiss();

            // A null slope from an unknown id skips the device update, but the label has already
            // been changed by then.
            Slope newSlope = null;
            switch (v.getId()) {
                case R.id.trigger_quick_settings_slope_rising:
                    newSlope = Slope.Rising;
                    break;
                case R.id.trigger_quick_settings_slope_falling:
                    newSlope = Slope.Falling;
                    break;
            }

            if(listener != null && newSlope != null)
                ((ChannelConfig) ((MainFragment.TriggerSettingsListener) listener).outer.controller.device).setTriggerSlope(newSlope);
        }
    };

    /**
     * This interface is empty; the handlers reach the controller only by downcasting it to
     * MainFragment.TriggerSettingsListener.
     */
    public interface SettingsListener {

    }
}
