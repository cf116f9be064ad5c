/*
 * Shows and edits a channel's FFT settings: on/off, source, window function, amplitude unit and
 * vertical scale, plus a button that moves the cursor to the spectrum peak. onCreate builds a
 * TriggerPresenter with this fragment as its view. onCreateView then reads the ChannelConfig
 * behind presenter.model to set each control before returning. Most listeners write their change
 * straight back to that ChannelConfig; the window spinner goes through presenter.setWindowFunction
 * instead. The scale list depends on the unit, so setScaleUnits swaps the spinner's adapter
 * between the Vrms and dBrms arrays, and scale positions are offset by 12 for dBrms.
 */
package app.dds.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.garnovo.idso1080.R;

import app.store.ChannelConfig;
import app.ui.control.TriggerPresenter;
import app.core.model.AmplitudeUnit;
import app.core.model.VerticalScale;
import app.core.model.WindowFunction;

public class FftDialog extends DialogFragment implements TriggerPresenter.TriggerView {

    /**
     * Created in onCreate, so it exists before onCreateView and the listeners use it. Its model is
     * cast to ChannelConfig throughout.
     */
    public TriggerPresenter presenter;
    public CheckBox onOffCheckBox;
    public Spinner sourceSpinner, windowSpinner, unitSpinner, verticalScaleSpinner;
    public Button maxValButton;
    /**
     * False until the unit spinner's first selection callback; it tells that first callback apart
     * from later user changes.
     */
    public boolean unitInitialized;

    public CompoundButton.OnCheckedChangeListener onOffListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            ((ChannelConfig) presenter.model).setFftEnabled(value);
        }
    };

    public AdapterView.OnItemSelectedListener sourceListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            ((ChannelConfig) presenter.model).setSourceIndex(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    public AdapterView.OnItemSelectedListener windowListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The position is passed on unchanged, so the entries must follow WindowFunction
            // order. onCreateView relies on that order when it sets the initial position from the ordinal.
            presenter.setWindowFunction(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    public AdapterView.OnItemSelectedListener unitListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position 0 maps to Vrms and any other position to dBrms. onCreateView selects the
            // position from the unit's ordinal, the reverse of this mapping.
            AmplitudeUnit unit = i == 0 ?  AmplitudeUnit.Vrms :  AmplitudeUnit.dBrms;
            ((ChannelConfig) presenter.model).setAmplitudeUnit(unit);
            // The first callback reports the selection made while the dialog is built, when onCreateView
            // has already loaded the scale list. Only later unit changes replace it.
            if (unitInitialized) setScaleUnits(i);
            unitInitialized = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    public AdapterView.OnItemSelectedListener scaleListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Example: with unit dBrms, spinner position 3 selects VerticalScale.values()[15];
            // with Vrms it selects values()[3].
            VerticalScale scale;
            // dBrms scales follow the 12 Vrms scales
            if (((ChannelConfig) presenter.model).getAmplitudeUnit() == AmplitudeUnit.Vrms) scale = VerticalScale.values()[i];
            else scale = VerticalScale.values()[i + 12];
            ((ChannelConfig) presenter.model).setVerticalScale(scale);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fft_dialog, container);

        onOffCheckBox = view.findViewById(R.id.fft_dialog_on_off_checkbox);
        onOffCheckBox.setOnCheckedChangeListener(onOffListener);
        onOffCheckBox.setPadding(8, 8, 8, 8);
        sourceSpinner = view.findViewById(R.id.fft_dialog_source_spinner);
        sourceSpinner.setOnItemSelectedListener(sourceListener);
        windowSpinner = view.findViewById(R.id.fft_dialog_window_spinner);
        windowSpinner.setOnItemSelectedListener(windowListener);
        unitSpinner = view.findViewById(R.id.fft_dialog_unit_spinner);
        unitSpinner.setOnItemSelectedListener(unitListener);
        verticalScaleSpinner = view.findViewById(R.id.fft_dialog_vertical_scale_spinner);
        verticalScaleSpinner.setOnItemSelectedListener(scaleListener);
        maxValButton = view.findViewById(R.id.traceMaxValBtn);

        // The listener keeps a reference to this dialog and reaches the presenter through it at
        // click time.
        maxValButton.setOnClickListener(new TraceMaxClickListener(this));

        // fill the controls with the current model state
        ChannelConfig model = (ChannelConfig) presenter.model;
        boolean enabled = model.isFftEnabled();
        // The casts assume presenter.view is an FftDialog whose controls were found above.
        FftDialog fftView = (FftDialog) presenter.view;
        // The check is set only when it differs from the model, because setChecked with a new
        // value fires onOffListener, which writes the value back.
        if (fftView.onOffCheckBox.isChecked() != enabled) {
            fftView.onOffCheckBox.setChecked(enabled);
        }
        int source = model.getSourceIndex();
        fftView = (FftDialog) presenter.view;
        if (fftView.sourceSpinner.getSelectedItemPosition() != source) {
            fftView.sourceSpinner.setSelection(source);
        }
        WindowFunction windowFunction = model.getWindowFunction();
        fftView = (FftDialog) presenter.view;
        int window = windowFunction.ordinal();
        if (fftView.windowSpinner.getSelectedItemPosition() != window) {
            fftView.windowSpinner.setSelection(window);
        }
        AmplitudeUnit unit = model.getAmplitudeUnit();
        VerticalScale scale = model.getVerticalScale();
        int unitIndex = unit.ordinal();
        fftView = (FftDialog) presenter.view;
        if (fftView.unitSpinner.getSelectedItemPosition() != unitIndex) {
            fftView.unitSpinner.setSelection(unitIndex);
            fftView.setScaleUnits(unitIndex);
        }
        ((FftDialog) presenter.view).setScaleUnits(unitIndex);
        // Turns the model's scale into a position in the loaded list: a dBrms scale with ordinal
        // 15 becomes position 3, the inverse of scaleListener's offset.
        int scaleIndex = unit == AmplitudeUnit.Vrms ? scale.ordinal() : scale.ordinal() - 12;
        ((FftDialog) presenter.view).setVerticalScale(scaleIndex);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the view exists, because onCreateView reads presenter.model and
        // presenter.view.
        presenter = new TriggerPresenter(this);
        setStyle(1, 0);
    }

    @Override
    public void setVerticalScale(int index) {
        // setSelection is skipped when the position already matches.
        if (verticalScaleSpinner.getSelectedItemPosition() != index) {
            verticalScaleSpinner.setSelection(index);
        }
    }

    /**
     * unit is a spinner position: 0 loads the Vrms list and any other value loads the dBrms list.
     * A new adapter replaces the list and its selection, so in onCreateView the units are loaded
     * first and the scale is chosen after.
     */
    public void setScaleUnits(int unit) {
        ArrayAdapter<CharSequence> scaleAdapter;
        if (unit == 0) scaleAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.fft_vertical_scale_vrms, android.R.layout.simple_spinner_item);
        else scaleAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.fft_vertical_scale_dbrms, android.R.layout.simple_spinner_item);
        scaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        verticalScaleSpinner.setAdapter(scaleAdapter);
    }
}
