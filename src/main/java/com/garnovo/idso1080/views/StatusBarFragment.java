/*
 * Runs the oscilloscope status bar: per-channel reading buttons, a time base spinner, a run/stop
 * toggle, a trigger indicator, an autoset button and a menu button. onCreateView wires the views
 * and then builds a ReadingController with this fragment as its view and ChannelConfig.instance as
 * its model. User actions write to the model through presenter.model and call
 * presenter.listener.onConfigChanged(). Controller callbacks such as showReading and setStopped
 * post their view changes to the UI thread through getActivity(). refreshReadings and
 * resetReadings share the dialog field to show and then dismiss the autoset wait dialog.
 */
package com.garnovo.idso1080.views;

import android.support.v4.app.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.controller.ReadingController;
import app.store.ChannelConfig;
import app.dds.dialog.ChannelSettingsDialog;

import garnovo.scope.ScopeManager;

import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.menus.MainMenuActivity;

public class StatusBarFragment extends Fragment implements View.OnClickListener, ReadingController.ReadingView {

    /**
     * Index 0 holds the CH1 button and index 1 the CH2 button; showReading and setChannelEnabled
     * index it by channel, so channel must be 0 or 1.
     */
    public Button channelButtons[] = new Button[2];
    public TimeBaseSpinner timeBaseSpinner;

    public ToggleButton runToggle;
    public TextView triggerStatusView;
    public Button autoButton;
    public Button menuButton;

    public ReadingController presenter;
    public TextView timebasePrefixView;
    public Context context;
    public AlertDialog dialog;

    /**
     * Set once, when the fragment is constructed; timeBaseSelectedListener measures its 2000 ms
     * grace period from this time.
     */
    public long createdAtMillis = System.currentTimeMillis();

    public StatusBarFragment() {
    }

    public AdapterView.OnItemSelectedListener timeBaseSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent,  View view, int position, long id)
        {
            // Ignore time base selections during the first two seconds after creation.
            long currentTime = System.currentTimeMillis();
            // Example: created at t=1000 ms, a selection at t=2500 gives 1500 < 2000 and is
            // dropped; one at t=3200 gives 2200 and reaches the model.
            if(currentTime - createdAtMillis<2000){
                return;
            }
            ((ChannelConfig) presenter.model).setTimeBase(position);
            presenter.listener.onConfigChanged();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent){
            return ;
        }
    };

    /**
     * Tapping the prefix label opens the spinner's popup through TimeBaseSpinner.performClick,
     * which rebuilds the adapter first.
     */
    public View.OnClickListener timeBasePrefixClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            timeBaseSpinner.performClick();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.status_bar_frag, container, false);

        Button window = rootView.findViewById(R.id.ch1Button);
        window.setOnClickListener(this);
        channelButtons[0] = window;

        window = rootView.findViewById(R.id.ch2Button);
        window.setOnClickListener(this);
        channelButtons[1] = window;

        timeBaseSpinner = rootView.findViewById(R.id.statusBarTimeBase);
        timeBaseSpinner.setOnItemSelectedListener(timeBaseSelectedListener);

        this.timebasePrefixView = rootView.findViewById(R.id.timebasePrefix);
        this.timebasePrefixView.setOnClickListener(timeBasePrefixClickListener);

        // This first adapter comes from the same array that TimeBaseSpinner.performClick loads;
        // that method replaces the adapter each time the popup opens.
        ArrayAdapter<CharSequence> timeBaseAdapter
                = ArrayAdapter.createFromResource(this.getContext(), R.array.timebase_string_array, R.layout.timebase_spinner_item);
        timeBaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeBaseSpinner.setAdapter(timeBaseAdapter);

        runToggle = rootView.findViewById(R.id.runButton);
        runToggle.setOnClickListener(this);
        triggerStatusView = rootView.findViewById(R.id.triggerStatusTextView);
        // Runs before presenter exists; it only touches the trigger view, and it returns early if
        // getActivity() is null.
        setTriggered(false);

        Button runButton = rootView.findViewById(R.id.runButton);
        runButton.setOnClickListener(this);
        autoButton = rootView.findViewById(R.id.autoButton);
        autoButton.setOnClickListener(this);
        Button menu = rootView.findViewById(R.id.menuButton);
        menu.setOnClickListener(this);

        menuButton = rootView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this);

        // presenter is assigned only here, after every view is wired; onClick, the spinner
        // listener and handleUsbIntent all dereference it, so they need onCreateView to have run.
        this.presenter = new ReadingController(this, ChannelConfig.instance);
        return rootView;
    }

    /**
     * On a USB attach intent, registers the controller's listener and stateListener with the
     * model; any other action, including a null one, does nothing.
     */
    public void handleUsbIntent(Intent intent) {
        String action = intent.getAction();

        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            ReadingController controller = this.presenter;
            ((ChannelConfig) controller.model).addListener(controller.listener);
            ((ChannelConfig) controller.model).listeners.add(controller.stateListener);
        }
    }

    @Override
    public void onClick(View v) {
        ChannelSettingsDialog newFragment;
        switch (v.getId()) {
            case R.id.runButton:
                ((ChannelConfig) presenter.model).toggleRun();
                if (((ChannelConfig) presenter.model).isStopped()) {
                    ((ChannelConfig) presenter.model).clearData();
                    presenter.view.clearReadings();
                    ScopeManager.stopAcquisition();
                    ScopeManager.setSampling(false);
                }
                presenter.listener.onConfigChanged();
                break;
            case R.id.autoButton:
                // A press while autoset is already running returns without restarting it or
                // opening a second wait dialog.
                if (((ChannelConfig) presenter.model).isAutosetRunning()) {
                    return;
                }
                ((ChannelConfig) presenter.model).startAutoset();
                // In this fragment refreshReadings shows the non-cancelable autoset wait dialog.
                presenter.view.refreshReadings();
                break;
            case R.id.ch1Button:
                newFragment = new ChannelSettingsDialog();
                Bundle ch1extra = new Bundle();
                // ChannelSettingsDialog reads "channelIndex" to pick the channel it edits: 0 for
                // CH1 and 1 for CH2. Both channels use the same tag.
                ch1extra.putInt("channelIndex", 0);
                newFragment.setArguments(ch1extra);
                newFragment.show(this.getActivity().getSupportFragmentManager(), "ref_dialog");
                break;
            case R.id.ch2Button:
                newFragment = new ChannelSettingsDialog();
                Bundle ch2extra = new Bundle();
                ch2extra.putInt("channelIndex", 1);
                newFragment.setArguments(ch2extra);
                newFragment.show(this.getActivity().getSupportFragmentManager(), "ref_dialog");
                break;
            case R.id.menuButton:
                // In this fragment updateReadings opens MainMenuActivity.
                presenter.view.updateReadings();
        }
    }

    @Override
    public void resetReadings() {
        // Nulling the field makes a second call a no-op until refreshReadings creates another
        // dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // refreshReadings builds its AlertDialog from this stored context.
        this.context = context;
    }

    @Override
    public void showReading(String reading, int channel) {
        // With getActivity() null nothing is posted and the update is dropped.
        if(getActivity()==null){
            return;
        }
        // runOnUiThread runs the update at once on the UI thread and posts it from any other
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelButtons[channel].setText(reading);
            }
        });
    }

    @Override
    public void setStopped(boolean stopped) {
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toggle's checked state mirrors stopped, so checked means stopped; it is set
                // only when it differs.
                if (!(runToggle.isChecked() == stopped))
                    runToggle.setChecked(stopped);
            }
        });
    }

    @Override
    public void setChannelEnabled(boolean enabled, int channel) {
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An enabled CH1 uses colorCha and any other enabled channel uses colorChb; a
                // disabled channel uses channelOpenColor.
                if (enabled) {
                    if (channel == 0) {
                        channelButtons[channel].setTextColor(getResources()
                                .getColor(R.color.colorCha));
                    }else{
                        channelButtons[channel].setTextColor(getResources()
                                .getColor(R.color.colorChb));
                    }
                } else {
                    channelButtons[channel].setTextColor(getResources()
                            .getColor(R.color.channelOpenColor));
                }
            }
        });
    }

    @Override
    public void setTimeBase(int index) {
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-selecting the current index is skipped. A new index goes through
                // timeBaseSelectedListener, which writes it back to the model and calls
                // onConfigChanged once the 2000 ms grace period has passed.
                if (timeBaseSpinner.getSelectedItemPosition() == index){
                    return;
                }
                timeBaseSpinner.setSelection(index);
            }
        });
    }

    @Override
    public void setTriggered(boolean triggered) {
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because getActivity() can become null between posting and running.
                if(getActivity()==null){
                    return;
                }
                // When triggered, the valid text colour sits on the rounded_corner drawable;
                // otherwise the invalid text colour sits on a flat background colour.
                if (triggered) {
                    triggerStatusView.setTextColor(getResources()
                            .getColor(R.color.status_bar_valid_color));
                    triggerStatusView.setBackground(getResources()
                            .getDrawable(R.drawable.rounded_corner));

                } else {
                    triggerStatusView.setTextColor(getResources()
                            .getColor(R.color.status_bar_invalid_color));
                    triggerStatusView.setBackgroundColor(getResources()
                            .getColor(R.color.status_bar_invalid_bk_color));
                }
            }
        });
    }

    @Override
    public void clearReadings() {

        // No null check on getActivity() here, unlike the other callbacks.
        MainFragment mainFragment = (MainFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        // Requires the activity to host a MainFragment under R.id.mainFragment; the cast assumes
        // that type.
        mainFragment.clearReadings();
    }

    @Override
    public void setEnabled(final boolean enabled) {

        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the autoset button is enabled or disabled here; the other status bar
                // controls are left as they are.
                if (!(autoButton.isEnabled() == enabled))
                    autoButton.setEnabled(enabled);
            }
        });
    }

    @Override
    public void refreshReadings() {
        // Non-cancelable, so it stays up until resetReadings() dismisses it; each call replaces the stored
        // reference.
        dialog = new AlertDialog.Builder(this.context)
                .setMessage(R.string.autoset_wait)
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void updateReadings() {
        // Starts MainMenuActivity from the hosting activity; the menu button reaches this through
        // presenter.view.updateReadings().
        Intent intent = new Intent(getActivity(), MainMenuActivity.class);
        this.startActivity(intent);
    }
}
