/*
 * Lets the user turn the math channel on or off and pick its two sources, its voltage scale and
 * its operator. All of these live in the ChannelConfig behind a ControlsPresenter. onCreate
 * creates the presenter with this fragment as its view. onCreateView binds the checkbox and four
 * spinners to their listeners, then asks the presenter to refresh the controls. Each listener
 * writes its change to the model, stores the math channel again through setMathChannel and calls
 * refreshControls.
 */
package app.dds.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.garnovo.idso1080.R;

import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import app.ui.control.ControlsPresenter;
import garnovo.scope.Channel;
import garnovo.scope.MathChannel;
import app.core.model.MathOperator;
import app.core.model.VoltageScale;

public class MathDialog extends DialogFragment implements ControlsPresenter.ControlsView {

    public CheckBox onOffCheckBox;
    public Spinner sourceASpinner, sourceBSpinner, voltageSpinner, operationSpinner;

    public ControlsPresenter presenter;

    public CompoundButton.OnCheckedChangeListener onOffListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            ChannelConfig model = (ChannelConfig) presenter.model;
            // Acts only when the value differs from the math channel's current state, so setting
            // the box to the state the model already has does nothing.
            if (model.getMathChannel().enabled != value) {
                // Every channel in mathChannels gets the same state, not only the one returned by
                // getMathChannel.
                for (Channel channel : model.mathChannels) {
                    channel.setEnabled(value);
                }
                // The scope screen shows or hides the math trace and its marker.
                for (UsbCallbacks.UsbStateListener listener : model.listeners) {
                    listener.onMathEnabledChanged(value);
                }
                presenter.refreshControls();
            }
        }
    };

    public AdapterView.OnItemSelectedListener sourceAListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            ChannelConfig model = (ChannelConfig) presenter.model;
            model.setMathSourceA(i);
            // After the source index changes, the current math channel is passed back to
            // setMathChannel; the voltage listener and the operator listener end with the same
            // step.
            model.setMathChannel(model.getMathChannel());
            presenter.refreshControls();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    public AdapterView.OnItemSelectedListener sourceBListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            ChannelConfig model = (ChannelConfig) presenter.model;
            model.setMathSourceB(i);
            model.setMathChannel(model.getMathChannel());
            presenter.refreshControls();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    public AdapterView.OnItemSelectedListener voltageListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The spinner position indexes VoltageScale directly, so the entries must follow enum
            // order. A position past the last constant throws ArrayIndexOutOfBoundsException.
            VoltageScale voltage = VoltageScale.values()[i];
            ChannelConfig model = (ChannelConfig) presenter.model;
            model.setMathVoltageScale(voltage);
            model.setMathChannel(model.getMathChannel());
            presenter.refreshControls();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    public AdapterView.OnItemSelectedListener operationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // As with the voltage spinner, the position indexes MathOperator directly, so the
            // entries must follow enum order.
            MathOperator operator = MathOperator.values()[i];
            MathChannel channel = ((ChannelConfig) presenter.model).getMathChannel();
            // Unlike the other spinners, an unchanged operator skips both the model write and the
            // refresh.
            if (channel.operator != operator) {
                channel.setOperator(operator);
                ((ChannelConfig) presenter.model).setMathChannel(channel);
                presenter.refreshControls();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.math_dialog, container);

        onOffCheckBox = view.findViewById(R.id.math_dialog_on_off_checkbox);
        onOffCheckBox.setOnCheckedChangeListener(onOffListener);
        onOffCheckBox.setPadding(8, 8, 8, 8);
        sourceASpinner = view.findViewById(R.id.math_dialog_source_a_spinner);
        sourceBSpinner = view.findViewById(R.id.math_dialog_source_b_spinner);
        voltageSpinner = view.findViewById(R.id.math_dialog_voltage_spinner);
        operationSpinner = view.findViewById(R.id.math_dialog_operation_spinner);
        sourceASpinner.setOnItemSelectedListener(sourceAListener);
        sourceBSpinner.setOnItemSelectedListener(sourceBListener);
        voltageSpinner.setOnItemSelectedListener(voltageListener);
        operationSpinner.setOnItemSelectedListener(operationListener);

        // Called once every listener is attached and every control field is assigned.
        presenter.refreshControls();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the presenter exists before onCreateView calls refreshControls; style 1
        // is DialogFragment.STYLE_NO_TITLE.
        presenter = new ControlsPresenter(this);
        setStyle(1, 0);
    }

}
