/*
 * A dialog for the reference channel, with an on/off checkbox, voltage and timebase spinners, a
 * seek bar, and save and load buttons. onCreate builds the ControlPanelPresenter with this
 * fragment as its view, and onCreateView then needs it. Spinner picks write a new enum value into
 * the reference Channel held by the ChannelConfig model and pass that channel to applyRefSettings.
 * Checkbox changes go out to the model's listeners, and seek bar progress goes to
 * notifyChannelChanged. setVoltage and setTimebase are the ControlPanelView callbacks that move
 * the spinners.
 */
package app.dds.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import app.core.model.TimeBase;
import app.core.model.VoltageScale;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import app.ui.control.ControlPanelPresenter;
import app.display.PermissionHelper;
import app.display.ValueFormat;
import garnovo.scope.Channel;
import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.MainFragment;
import com.garnovo.idso1080api.HtScopeView;

public class RefDialogFragment extends DialogFragment implements View.OnClickListener, ControlPanelPresenter.ControlPanelView {
    /**
     * The view fields stay null until onCreateView assigns them, so the ControlPanelView setters
     * can only run after inflation.
     */
    public CheckBox onOffCheckBox;
    public Spinner voltageSpinner;
    public Spinner timebaseSpinner;
    public SeekBar seekBar;

    public ControlPanelPresenter presenter;

    public PermissionHelper permissionHelper;
    /**
     * Read once from MainFragment's static field when this fragment is created.
     */
    public HtScopeView scopeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ref_dialog, container);
        root.findViewById(R.id.ref_dialog_save_button).setOnClickListener(this);
        root.findViewById(R.id.ref_dialog_load_button).setOnClickListener(this);
        voltageSpinner = root.findViewById(R.id.ref_dialog_voltage_spinner);
        timebaseSpinner = root.findViewById(R.id.ref_dialog_timebase_spinner);
        onOffCheckBox = root.findViewById(R.id.ref_dialog_on_off_checkbox);
        onOffCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        voltageSpinner.setOnItemSelectedListener(itemSelectedListener);
        timebaseSpinner.setOnItemSelectedListener(itemSelectedListener);
        seekBar = root.findViewById(R.id.ref_dialog_seek_bar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Listeners are attached before this refresh, so selections set here reach them. They
        // return early when the value already matches the reference channel, so the refresh does not
        // re-apply settings. This relies on presenter having been set in onCreate().
        presenter.refreshView();
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ControlPanelPresenter(this);
        permissionHelper = ValueFormat.getPermissions();
        scopeView = MainFragment.scopeView;
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ref_dialog_save_button: {
                // The save dialog below opens straight after this call, whatever the permission
                // request leads to.
                presenter.requestStoragePermission();

                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    RefSaveDialog refSaveDialog = new RefSaveDialog();
                    // The save dialog is given a SaveDataCallback that wraps this fragment as its
                    // listener.
                    refSaveDialog.listener = new SaveDataCallback(this);
                    refSaveDialog.show(fragmentManager, "ref_save_dialog");
                }
                break;
            }
            case R.id.ref_dialog_load_button: {
                presenter.requestStoragePermission();
                // The load dialog goes on the activity's fragment manager, while the save dialog
                // goes on the manager that hosts this fragment.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm != null) {
                    LoadDataDialog loadDataDialog = LoadDataDialog.newInstance("rfc");
                    loadDataDialog.show(fm, "ref_load_dialog");
                }
                break;
            }
        }
    }

    @Override
    public void setTimebase(int timebase) {
        // A negative index, such as -1, leaves the spinner where it is, so setSelection never gets
        // a position below zero.
        if (timebase < 0) {
            return;
        }
        timebaseSpinner.setSelection(timebase);
    }

    @Override
    public void setVoltage(int voltage) {
        if (voltage < 0) {
            return;
        }
        voltageSpinner.setSelection(voltage);
    }

    /**
     * The enabled flag is not written here; only the model's listeners are told. If the checkbox
     * is set to the value the channel already has, nothing is sent.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            ChannelConfig model = (ChannelConfig) presenter.model;
            // Notify listeners only when the ref on/off state actually changes
            if (model.getRefChannel().enabled != b) {
                for (UsbCallbacks.UsbStateListener listener : model.listeners) {
                    listener.onRefEnabledChanged(b);
                }
                // Refreshes after the listeners have run, so the dialog shows whatever state they
                // left.
                presenter.refreshView();
            }
        }
    };

    public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // One listener serves both spinners, and the view id tells them apart.
            if (adapterView.getId() == voltageSpinner.getId()) {
                Channel settings = ((ChannelConfig) presenter.model).getRefChannel();
                // The spinner position is used directly as a VoltageScale ordinal, so the spinner
                // entries must follow VoltageScale.values() order. An equal ordinal skips the
                // update, which stops echoes from setVoltage.
                if (settings != null && i != settings.primaryRange.ordinal()) {
                    // The reference channel is changed in place, then handed back to applyRefSettings.
                    settings.primaryRange = VoltageScale.values()[i];
                    ChannelConfig model = (ChannelConfig) presenter.model;
                    model.applyRefSettings(model.getRefChannel());
                }
            } else if (adapterView.getId() == timebaseSpinner.getId()) {
                Channel settings = ((ChannelConfig) presenter.model).getRefChannel();
                // Same rule as voltage. Position 3 becomes TimeBase.values()[3], and
                // applyRefSettings is skipped when that ordinal is already set.
                if (settings != null && i != settings.timeBaseAlt.ordinal()) {
                    settings.timeBaseAlt = TimeBase.values()[i];
                    ChannelConfig model = (ChannelConfig) presenter.model;
                    model.applyRefSettings(model.getRefChannel());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // b is the from-user flag, so progress set from code does not call the presenter.
            if (b) {
                presenter.notifyChannelChanged(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sends the final position again on release, even if it was already sent during the
            // drag.
            presenter.notifyChannelChanged(seekBar.getProgress());
        }
    };
}
