/*
 * Runs the signal-generator settings dialog. onCreate builds the DisplayPresenter with this
 * fragment as its view. onCreateView then inflates the layout, binds the widgets, asks the
 * controller to lay out the stored wave type, and attaches one listener per control. A wave is
 * chosen through the radio group and two spinners, and each field edit is committed by its own
 * focus listener when focus leaves. Each of these paths writes to the controller or its
 * ChannelConfig model, and also to matching fields on the hosting DdsActivity, which hold the
 * values between openings. Three suppress flags make each handler skip its first callback after
 * setup.
 */
package app.dds.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import app.store.ChannelConfig;
import app.ui.control.DisplayPresenter;

import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.DdsActivity;

import java.text.DecimalFormat;

/**
 * Also serves as the checked-change listener for its own radio group. The separate focus and
 * toggle listener classes read and write its public fields directly, so renaming or re-typing a
 * field affects them too.
 */
public class DdsDialogFragment extends DialogFragment implements DisplayPresenter.DisplayView, RadioGroup.OnCheckedChangeListener {
    /**
     * Created in onCreate, which runs before onCreateView, so it already exists when onCreateView
     * calls applyLayout.
     */
    public DisplayPresenter controller;
    /**
     * Cast from the host activity, so the dialog can only be shown from a DdsActivity; any other
     * host throws ClassCastException in onCreateView. Every listener reads and writes the shared
     * wave, frequency, duty and output values here.
     */
    public DdsActivity ddsActivity;
    public String logTag = "DdsDialogFragment";

    //标志单选选择时不执行后续动作
    public boolean radioSuppressed;
    //标志频率选择时不执行后续动作
    public boolean frequencySuppressed;
    //标志任意波选择时不执行后续动作
    public boolean arbitrarilySuppressed;

    //标记选择波形的种类:方波/其他
    public int selectedWaveType = 0;
    //界面组件
    public CheckBox mathOnOffCheckBox;
    public RadioButton squareWaveRadioButton, sineRadioButton, trapezoidRadioButton, triangleRadioButton, arbitrarilyRadioButton;
    public RadioGroup signalTypeRadioGroup;
    public TableRow rangeTableRow, frequencyTableRow, yDisplacementTableRow, dutyCycleTableRow, arbitrarilyTableRow;
    //频率范围末端的maximum
    public TextView frequencyRangeTextView;
    public LinearLayout dutyCycleLinearLayout;
    //频率的范围格式输出
    public String frequencyRangeFormat = "( 0 ~ %sMHZ )";
    /**
     * Upper frequency limit, counted in the MHz unit. The spinner listener, clampFrequency and
     * FrequencyFocusListener all cap MHz values here, so 30 becomes 25.
     */
    public int maxFrequency = 25;
    //频率倍数
    public Spinner frequencySpinner, arbitrarilySpinner;
    //参数编辑框
    public EditText frequencyEditText, rangEditText, yOffsetEditText, dutyCycleEditText, risingEdgeEditText, highLevelEditText, fallingEdgeEditText;
    //界面消失时回调的监听
    public DialogInterface.OnDismissListener onDismissListener;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        //动态创建界面:layoutInflater + 资源id + viewGroup
        View dds_view = layoutInflater.inflate(R.layout.dds_dialog, viewGroup);

        // All three flags start raised, so the first callback each widget fires during setup is
        // swallowed. Each handler lowers its own flag after every call, so only one event is
        // skipped per raise.
        radioSuppressed = true;
        frequencySuppressed = true;
        arbitrarilySuppressed = true;
        ddsActivity = (DdsActivity) getActivity();
        //界面组件初始化
        mathOnOffCheckBox = dds_view.findViewById(R.id.math_dialog_on_off_checkbox);
        sineRadioButton = dds_view.findViewById(R.id.sine_radiobutton);
        squareWaveRadioButton = dds_view.findViewById(R.id.square_wave_radiobutton);
        trapezoidRadioButton = dds_view.findViewById(R.id.trapezoid_radiobutton);
        triangleRadioButton = dds_view.findViewById(R.id.triangle_radiobutton);
        arbitrarilyRadioButton = dds_view.findViewById(R.id.arbitrarily_radiobutton);
        signalTypeRadioGroup = dds_view.findViewById(R.id.signal_type_radiogroup);
        frequencyTableRow = dds_view.findViewById(R.id.frequency_tablerow);
        rangeTableRow = dds_view.findViewById(R.id.rang_tablerow);
        yDisplacementTableRow = dds_view.findViewById(R.id.y_displacement_tablerow);
        dutyCycleTableRow = dds_view.findViewById(R.id.duty_cycle_tablerow);
        arbitrarilyTableRow = dds_view.findViewById(R.id.arbitrarily_tablerow);
        dutyCycleLinearLayout = dds_view.findViewById(R.id.duty_cycle_linearlayout);

        // Attached before applyLayout, so any radio check made while laying out reaches
        // onCheckedChanged while radioSuppressed is still true and does nothing.
        signalTypeRadioGroup.setOnCheckedChangeListener(this);

        frequencySpinner = dds_view.findViewById(R.id.frequency_spinner);
        // The first item-selected event after this is skipped through frequencySuppressed. Later
        // unit changes re-send the field's number.
        frequencySpinner.setOnItemSelectedListener(frequencySelectListener);

        arbitrarilySpinner = dds_view.findViewById(R.id.arbitrarily_spinner);
        arbitrarilySpinner.setOnItemSelectedListener(arbitrarilySelectListener);

        frequencyEditText = dds_view.findViewById(R.id.frequency_edittext);
        rangEditText = dds_view.findViewById(R.id.rang_edittext);
        yOffsetEditText = dds_view.findViewById(R.id.y_edittext);
        dutyCycleEditText = dds_view.findViewById(R.id.duty_cycle_edittext);
        risingEdgeEditText = dds_view.findViewById(R.id.rising_edge_edittext);
        highLevelEditText = dds_view.findViewById(R.id.high_level_edittext);
        fallingEdgeEditText = dds_view.findViewById(R.id.falling_edge_edittext);
        frequencyRangeTextView = dds_view.findViewById(R.id.fre_min_max_textview);

        // Copies the stored index as is, so for an arbitrary channel this holds 4 to 7, not the 4
        // that onCheckedChanged uses. DutyCycleFocusListener only tests for 0.
        selectedWaveType = ddsActivity.waveTypeIndex;
        controller.applyLayout(ddsActivity.waveTypeIndex, ddsActivity.outputState);
        // applyLayout fires no radio event when the wave's button is already checked, so the
        // radio flag is cleared here rather than left for the user's first tap.
        radioSuppressed = false;

        // These listeners are attached after applyLayout, so changes made while laying out the
        // wave do not run them.
        mathOnOffCheckBox.setOnCheckedChangeListener(new MathToggleListener(this));
        frequencyEditText.setOnFocusChangeListener(new FrequencyFocusListener(this));
        rangEditText.setOnFocusChangeListener(new RangeFocusListener(this));
        yOffsetEditText.setOnFocusChangeListener(new YOffsetFocusListener(this));
        dutyCycleEditText.setOnFocusChangeListener(new DutyCycleFocusListener(this));
        risingEdgeEditText.setOnFocusChangeListener(new RisingEdgeFocusListener(this));
        highLevelEditText.setOnFocusChangeListener(new HighLevelFocusListener(this));
        fallingEdgeEditText.setOnFocusChangeListener(new RatioFocusListener(this));
        return dds_view;
    }

    /**
     * Picking a wave type first commits any pending field edit, turns the output on if it was off,
     * then selects the channel layout. Layout codes are square 0, triangle 1, sine 2 and trapezoid
     * 3. The arbitrary button reuses the last arbitrary channel kept in arbWaveType, while
     * selectedWaveType uses 4 for it.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (!radioSuppressed) {
            // Clearing focus first runs the focused field's listener, so a pending edit is
            // committed under the old wave type before the layout changes.
            clearEditTextFocus();
            if (!mathOnOffCheckBox.isChecked()) {
                // Checking the box runs MathToggleListener, which sets outputState to 1 before the
                // layout calls below read it.
                mathOnOffCheckBox.setChecked(true);
                ChannelConfig model = (ChannelConfig) controller.model;
                model.setOutputState(1);
            }
            // i is the id of the newly checked button. An id that is not listed changes nothing,
            // and the flag is still lowered below.
            switch (i) {
                case R.id.square_wave_radiobutton:
                    controller.setWaveTypeLayout(0, ddsActivity.outputState);
                    ddsActivity.waveTypeIndex = 0;
                    selectedWaveType = 0;
                    break;
                case R.id.sine_radiobutton:
                    controller.setWaveTypeLayout(2, ddsActivity.outputState);
                    ddsActivity.waveTypeIndex = 2;
                    selectedWaveType = 2;
                    break;
                case R.id.trapezoid_radiobutton:
                    controller.setWaveTypeLayout(3, ddsActivity.outputState);
                    ddsActivity.waveTypeIndex = 3;
                    selectedWaveType = 3;
                    break;
                case R.id.triangle_radiobutton:
                    controller.setWaveTypeLayout(1, ddsActivity.outputState);
                    ddsActivity.waveTypeIndex = 1;
                    selectedWaveType = 1;
                    break;
                case R.id.arbitrarily_radiobutton:
                    // arbWaveType holds the arbitrary channel (4 to 7) last chosen in the arbitrary
                    // spinner.
                    controller.setWaveTypeLayout(ddsActivity.arbWaveType, ddsActivity.outputState);
                    ddsActivity.waveTypeIndex = ddsActivity.arbWaveType;
                    selectedWaveType = 4;
                    break;
            }
        }

        // Lowered on every call, whether or not the event was acted on, so a raised flag
        // suppresses exactly one event.
        radioSuppressed = false;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Pending edits are committed through clearEditTextFocus only when a dismiss listener is
        // set. Without one, a field still holding focus is not committed on this path.
        if (onDismissListener != null) {
            clearEditTextFocus();
            onDismissListener.onDismiss(dialogInterface);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        controller = new DisplayPresenter(this);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, and theme 0 keeps the default theme.
        setStyle(1, 0);
    }

    //频率单位选择：0 HZ，1 KHZ，2 MHZ
    public AdapterView.OnItemSelectedListener frequencySelectListener = new AdapterView.OnItemSelectedListener() {

        // Re-sends the typed number under the newly chosen unit without converting it, so 5 with
        // MHz chosen means 5 MHz. Empty or partial text ("-", ".") counts as 1. In MHz the value
        // is capped at maxFrequency (30 becomes 25), and in Hz it is raised to at least 1.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            if (!frequencySuppressed) {
                String str = String.valueOf(frequencyEditText.getText());
                DecimalFormat fnum = new DecimalFormat("#0.000");
                float computeFrequency;
                if (notANumber(str)) {
                    computeFrequency = 1;
                } else {
                    computeFrequency = Float.parseFloat(str);
                }
                // position is the spinner index (0 Hz, 1 kHz, 2 MHz), as listed in the comment
                // above the listener.
                if (position == 2 && computeFrequency > maxFrequency)
                    computeFrequency = maxFrequency;
                if (position == 0 && computeFrequency < 1) {
                    computeFrequency = 1;
                }
                // The unit goes to the controller as the spinner index together with the number,
                // so no conversion is done here.
                controller.setFrequency(computeFrequency, position);
                // frequencyUnit keeps the unit index (0 Hz, 1 kHz, 2 MHz) and frequencyValue keeps the number in
                // that unit.
                ddsActivity.frequencyUnit = position;
                ddsActivity.frequencyValue = computeFrequency;
            }
            // Lowered on every call, so the first selection event after onCreateView is the only
            // one skipped.
            frequencySuppressed = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    //任意波选择：下标0~3对应通道4~7
    public AdapterView.OnItemSelectedListener arbitrarilySelectListener = new AdapterView.OnItemSelectedListener() {

        // Positions 0 to 3 pick channels 4 to 7. Both waveTypeIndex and arbWaveType are set, so pressing
        // the arbitrary radio button later returns to this channel.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // A position outside 0 to 3 leaves the channel unchanged. Only the flag is lowered.
            if (!arbitrarilySuppressed) {
                switch (position) {
                    case 0:
                        controller.setWaveType(4);
                        ddsActivity.waveTypeIndex = 4;
                        ddsActivity.arbWaveType = 4;
                        break;
                    case 1:
                        controller.setWaveType(5);
                        ddsActivity.waveTypeIndex = 5;
                        ddsActivity.arbWaveType = 5;
                        break;
                    case 2:
                        controller.setWaveType(6);
                        ddsActivity.waveTypeIndex = 6;
                        ddsActivity.arbWaveType = 6;
                        break;
                    case 3:
                        controller.setWaveType(7);
                        ddsActivity.waveTypeIndex = 7;
                        ddsActivity.arbWaveType = 7;
                }
            }
            // Lowered on every call, like the other two suppress flags.
            arbitrarilySuppressed = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Clears focus only from a field that has it. That fires the field's focus listener with
     * hasFocus false, which is where each value is parsed, clamped and stored, so callers use this
     * to commit a pending edit.
     */
    public final void clearEditTextFocus() {
        if (frequencyEditText.hasFocus()) frequencyEditText.clearFocus();
        if (rangEditText.hasFocus()) rangEditText.clearFocus();
        if (yOffsetEditText.hasFocus()) yOffsetEditText.clearFocus();
        if (dutyCycleEditText.hasFocus()) dutyCycleEditText.clearFocus();
        if (risingEdgeEditText.hasFocus()) risingEdgeEditText.clearFocus();
        if (highLevelEditText.hasFocus()) highLevelEditText.clearFocus();
        if (fallingEdgeEditText.hasFocus()) fallingEdgeEditText.clearFocus();
    }

    /**
     * True for field text that parseDouble can't read: empty, or partial input such as "-" or
     * ".". The dialog's listeners take it as an empty field.
     */
    public static boolean notANumber(String text) {
        try {
            // Double.parseDouble also accepts forms such as "1e3" or "Infinity", so those count as
            // numbers here.
            Double.parseDouble(text);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Acts only while the MHz unit (position 2) is selected. For example, 30 there sets the field,
     * frequencyValue and the controller to 25. Values within range, and any value in Hz or kHz,
     * are left as they are.
     */
    public final void clampFrequency() {
        if (frequencySpinner.getSelectedItemPosition() == 2) {
            String str = String.valueOf(frequencyEditText.getText());
            // Empty or partial text is replaced by the stored scale so parseFloat gets a number.
            if (notANumber(str)) str = "" + ddsActivity.frequencyValue;
            DecimalFormat fnum = new DecimalFormat("#0.000");
            // Float.parseFloat reads the string form of the stored float when the field was empty,
            // so this parse always receives a number.
            float computeFrequency = Float.parseFloat(str);
            if (computeFrequency > maxFrequency) {
                ddsActivity.frequencyValue = (float) maxFrequency;
                controller.setFrequency((float) maxFrequency, 2);
                frequencyEditText.setText("" + maxFrequency);
            }
        }
    }
}
