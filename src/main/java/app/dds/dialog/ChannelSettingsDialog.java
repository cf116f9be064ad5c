/*
 * Shows a settings dialog for two channels. In it the user picks the current channel, turns each
 * channel on or off, and sets the current channel's bandwidth limit and voltage division. Every
 * change is written into the ChannelConfig that the ModePresenter holds as its model. onCreate
 * reads the starting channel from the arguments and builds the presenter. onCreateView binds the
 * views, highlights that channel, copies the stored enabled states into the switches, calls
 * updateMode once and only then sets ready. While ready is false, selection changes only recolour
 * the rows; once it is true, each selection also calls presenter.updateMode.
 */
package app.dds.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import app.ui.control.ModePresenter;
import app.store.ChannelConfig;

import com.garnovo.idso1080.R;

public class ChannelSettingsDialog extends DialogFragment implements View.OnClickListener, ModePresenter.ModeView {

    /**
     * Built in onCreate with this dialog as its view. Its model is cast to ChannelConfig and its
     * view back to this dialog.
     */
    public ModePresenter presenter;

    /**
     * Index 0 holds the channel 1 view and index 1 the channel 2 view; both arrays stay null until
     * onCreateView fills them.
     */
    public Switch[] channelSwitches = new Switch[2];
    public Switch bwLimitSwitch;
    public LinearLayout[] channelLayouts = new LinearLayout[2];
    public Spinner voltageSpinner;

    /**
     * The channel that the spinner and the bandwidth switch write to. It is set from the arguments
     * and then by updateChannelSelection.
     */
    public int channelIndex = 0;
    /**
     * Stays false while onCreateView sets things up, so that switch callbacks fired during setup
     * neither change the selection nor call updateMode.
     */
    public boolean ready = false;

    // called when the dialog is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set before the dialog is created. If the key is missing, getInt
        // gives 0, so channel 1 is selected.
        channelIndex = getArguments().getInt("channelIndex");
        presenter = new ModePresenter(this);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, and theme 0 keeps the default theme.
        setStyle(1, 0);
    }

    // creates the dialog's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.channel_settings_dialog, container);

        LinearLayout ch1Layout = (LinearLayout) v.findViewById(R.id.ch1Layout);
        ch1Layout.setOnClickListener(ch1ClickListener);
        channelLayouts[0] = ch1Layout;
        LinearLayout ch2Layout = (LinearLayout) v.findViewById(R.id.ch2Layout);
        ch2Layout.setOnClickListener(ch2ClickListener);
        channelLayouts[1] = ch2Layout;

        Switch ch1Switch = (Switch) v.findViewById(R.id.ch1Switch);
        channelSwitches[0] = ch1Switch;
        ch1Switch.setOnCheckedChangeListener(ch1CheckListener);
        Switch ch2Switch = (Switch) v.findViewById(R.id.ch2Switch);
        channelSwitches[1] = ch2Switch;
        ch2Switch.setOnCheckedChangeListener(ch2CheckListener);

        voltageSpinner = (Spinner) v.findViewById(R.id.voltage_div_spinner);
        voltageSpinner.setOnItemSelectedListener(spinnerListener);

        bwLimitSwitch = (Switch) v.findViewById(R.id.bwLimit);
        bwLimitSwitch.setOnCheckedChangeListener(bwLimitListener);

        // Runs while ready is false, so it only recolours; updateMode is called explicitly further
        // down.
        updateChannelSelection(channelIndex);

        ModePresenter presenter = this.presenter;
        boolean ch0Enabled = ((ChannelConfig) presenter.model).isChannelEnabled(0);
        boolean ch1Enabled = ((ChannelConfig) presenter.model).isChannelEnabled(1);
        ChannelSettingsDialog settingsDialog = (ChannelSettingsDialog) presenter.view;
        // presenter.view is this dialog. setChecked calls the check listeners only when the state
        // actually changes; they then write the same value back to the model, and because ready is
        // false they leave the selection alone.
        if (settingsDialog.getActivity() != null) {
            settingsDialog.channelSwitches[0].setChecked(ch0Enabled);
            settingsDialog.channelSwitches[1].setChecked(ch1Enabled);
        }
        this.presenter.updateMode(channelIndex);

        // From here on, row clicks and enable switches also trigger presenter.updateMode.
        ready = true;

        return v;
    }

    @Override
    public void onClick(View v) {

    }

    public View.OnClickListener ch1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectChannel(ChannelSettingsDialog.this, 0);
        }
    };

    public View.OnClickListener ch2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectChannel(ChannelSettingsDialog.this, 1);
        }
    };

    public static void selectChannel(ChannelSettingsDialog channelSettingsDialog, int channelIndex) {
        channelSettingsDialog.updateChannelSelection(channelIndex);
    }

    /**
     * Any value other than 0 is treated as channel 2. The chosen row gets white text on light blue
     * and the other row gets grey text on white. Example: channel 1 makes index 1 the blue row and
     * index 0 the grey one.
     */
    public final void updateChannelSelection(int channel) {
        this.channelIndex = channel;
        if (channel == 0) {
            channelSwitches[0].setTextColor(getResources().getColor(android.R.color.white));
            channelSwitches[1].setTextColor(getResources().getColor(android.R.color.darker_gray));
            channelLayouts[0].setBackground(getResources().getDrawable(android.R.color.holo_blue_light));
            channelLayouts[1].setBackground(getResources().getDrawable(android.R.color.white));
        } else {
            channelSwitches[1].setTextColor(getResources().getColor(android.R.color.white));
            channelSwitches[0].setTextColor(getResources().getColor(android.R.color.darker_gray));
            channelLayouts[1].setBackground(getResources().getDrawable(android.R.color.holo_blue_light));
            channelLayouts[0].setBackground(getResources().getDrawable(android.R.color.white));
        }

        if (ready) {
            presenter.updateMode(channelIndex);
        }
    }

    /**
     * Once ready, toggling channel 1 also makes it the selected channel, so the spinner and
     * bandwidth switch then act on it.
     */
    public CompoundButton.OnCheckedChangeListener ch1CheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ((ChannelConfig) presenter.model).setChannelEnabled(0, isChecked);
            if (ready) {
                updateChannelSelection(0);
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener ch2CheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ((ChannelConfig) presenter.model).setChannelEnabled(1, isChecked);
            if (ready) {
                updateChannelSelection(1);
            }
        }
    };

    /**
     * Stores the limit for whichever channel is selected when the switch changes.
     */
    public CompoundButton.OnCheckedChangeListener bwLimitListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ((ChannelConfig) presenter.model).setBandwidthLimit(channelIndex, isChecked);
        }
    };

    /**
     * The spinner position is passed unchanged as the voltage division for the selected channel.
     */
    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            ((ChannelConfig) presenter.model).setVoltageDiv(channelIndex, i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

}
