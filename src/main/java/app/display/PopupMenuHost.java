/*
 * Shared state and helpers for a channel's quick-settings popups. Click listeners call showPopup,
 * store the window in couplingPopup or probePopup, and bind each option button. Picking an option
 * copies its text onto couplingButton or probeButton and dismisses the matching popup. When a
 * listener is set, it also sends the setting for this channel to the device reached through that
 * listener.
 */
package app.display;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.store.ChannelConfig;
import app.core.model.Coupling;
import app.core.model.ProbeRatio;

import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.MainFragment;

public class PopupMenuHost {

    /**
     * Marker interface. The bind methods cast any listener to MainFragment.SettingsHandler to
     * reach the device.
     */
    public interface PopupListener {}

    public View anchor;
    public Context context;
    public int channel;
    public Coupling channelSetting;
    public ProbeRatio probeRatio;

    /**
     * With null, choosing an option still updates the button text and closes the popup, but sends
     * nothing.
     */
    public PopupListener listener;

    public PopupWindow settingsPopup;
    public PopupWindow probePopup;
    public PopupWindow couplingPopup;

    public Button couplingButton;
    public Button probeButton;

    public PopupMenuHost(View anchor, Context context, int channel, Coupling channelSetting, ProbeRatio probeRatio) {
        this.anchor = anchor;
        this.context = context;
        this.channel = channel;
        this.channelSetting = channelSetting;
        this.probeRatio = probeRatio;
    }

    /**
     * Shows the popup with the given view's width, or with wrapped content when that view is null.
     */
    public final PopupWindow showPopup(View v, int layout, int x, int y) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout's root must be a LinearLayout or the cast throws. Inflating with no parent
        // drops the root's own layout params.
        LinearLayout popupContainer = (LinearLayout) inflater.inflate(layout, null);

        PopupWindow window;
        if (v == null) {
            window = new PopupWindow(popupContainer, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            window = new PopupWindow(popupContainer, v.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // A transparent background; without a background, outside taps do not dismiss
        // the window on older Android releases.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // NO_GRAVITY treats x and y as offsets from the top-left corner.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        return window;
    }

    /**
     * Installs a click handler on one coupling option. The option's view id selects AC, DC or GND.
     */
    public final void bindCouplingButton(Button couplingBtn) {
        couplingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // couplingButton and couplingPopup are read at click time, not at bind time, so
                // both must be set before an option is clicked.
                couplingButton.setText(((Button) v).getText());

                couplingPopup.dismiss();

                Coupling couplerSetting = null;
                switch (v.getId()) {
                    case R.id.coupling_layout_ac:
                        couplerSetting = Coupling.AC;
                        break;
                    case R.id.coupling_layout_dc:
                        couplerSetting = Coupling.DC;
                        break;
                    case R.id.coupling_layout_gnd:
                        couplerSetting = Coupling.GND;
                        break;
                }

                // An unknown view id leaves the setting null, so only the text is copied.
                if (listener != null && couplerSetting != null) {
                    MainFragment.SettingsHandler settingsHandler = (MainFragment.SettingsHandler) listener;
                    ChannelConfig config = (ChannelConfig) settingsHandler.outer.controller.device;
                    config.setCoupling(channel, couplerSetting);
                }
            }
        });
    }

    /**
     * Same flow as bindCouplingButton, for the probe ratios X1 through X10000, using probeButton
     * and probePopup.
     */
    public final void bindProbeButton(Button probeRatioBtn) {
        probeRatioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                probeButton.setText(((Button) v).getText());
                probePopup.dismiss();

                ProbeRatio selection = null;
                switch (v.getId()) {
                    case R.id.probe_layout_x1:
                        selection = ProbeRatio.X1;
                        break;
                    case R.id.probe_layout_x10:
                        selection = ProbeRatio.X10;
                        break;
                    case R.id.probe_layout_x100:
                        selection = ProbeRatio.X100;
                        break;
                    case R.id.probe_layout_x1000:
                        selection = ProbeRatio.X1000;
                        break;
                    case R.id.probe_layout_x10000:
                        selection = ProbeRatio.X10000;
                        break;
                }

                // The listener must be a MainFragment.SettingsHandler whose outer controller's
                // device is a ChannelConfig, or the casts throw.
                if (listener != null && selection != null) {
                    MainFragment.SettingsHandler settingsHandler = (MainFragment.SettingsHandler) listener;
                    ChannelConfig config = (ChannelConfig) settingsHandler.outer.controller.device;
                    config.setProbeRatio(channel, selection);
                }
            }
        });
    }
}
