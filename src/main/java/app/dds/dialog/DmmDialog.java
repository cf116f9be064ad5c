/*
 * Lets the user pick one of eleven meter modes from four radio groups and records the pick on the
 * hosting DmmActivity. onCreateView wires every group to onCheckedChanged and then checks the
 * button matching activity.dmmType, so the starting choice goes through the same handler as a user
 * tap. onCheckedChanged is the one place that keeps the choice exclusive: for each known button it
 * clears the other three groups with their listeners detached, re-checks the pressed button and
 * stores the mode index. onDismiss passes the dismissal on to whatever listener the caller put in
 * dismissListener.
 */
package app.dds.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.DmmActivity;

/**
 * The four radio groups act as one exclusive choice of eleven measurement modes. Checking a button
 * in any group clears the other three, and the mode index, 0 to 10, is written to
 * activity.chosenDmmType.
 */
public class DmmDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Optional callback set by the caller; onDismiss calls it after the fragment's own dismissal
     * handling and skips it when null.
     */
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * currentGroup holds modes 0 to 2, dcGroup 3 to 5, acGroup 6 to 8 and miscGroup 9 and 10, as
     * both switches map them. All four are assigned in onCreateView and are null before it runs.
     */
    public RadioGroup dcGroup, acGroup, miscGroup, currentGroup;
    /**
     * Host activity cast from getActivity(). The dialog reads its dmmType for the first check and
     * writes its chosenDmmType on every recognised selection. If the host is not a DmmActivity,
     * the cast throws ClassCastException.
     */
    public DmmActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dmm_dialog, container);
        activity = ((DmmActivity) getActivity());
        currentGroup = view.findViewById(R.id.rg_type_1);
        dcGroup = view.findViewById(R.id.rg_type_2);
        acGroup = view.findViewById(R.id.rg_type_3);
        miscGroup = view.findViewById(R.id.rg_type_4);
        // The listeners are attached before the initial check below, so that check also runs
        // onCheckedChanged and writes the matching index to chosenDmmType.
        currentGroup.setOnCheckedChangeListener(this);
        dcGroup.setOnCheckedChangeListener(this);
        acGroup.setOnCheckedChangeListener(this);
        miscGroup.setOnCheckedChangeListener(this);
        // dmmType uses the same 0 to 10 numbering as chosenDmmType in onCheckedChanged. A value
        // outside that range leaves every group unchecked.
        switch (activity.dmmType) {
            case 0:
                currentGroup.check(R.id.rb_aci_a);
                break;
            case 1:
                currentGroup.check(R.id.rb_dci_a);
                break;
            case 2:
                currentGroup.check(R.id.rb_aci_ma);
                break;
            case 3:
                dcGroup.check(R.id.rb_dci_ma);
                break;
            case 4:
                dcGroup.check(R.id.rb_dcv_mv);
                break;
            case 5:
                dcGroup.check(R.id.rb_dcv_v);
                break;
            case 6:
                acGroup.check(R.id.rb_acv_v);
                break;
            case 7:
                acGroup.check(R.id.rb_capacitance);
                break;
            case 8:
                acGroup.check(R.id.rb_resistance);
                break;
            case 9:
                miscGroup.check(R.id.rb_on_off);
                break;
            case 10:
                miscGroup.check(R.id.rb_diode);
                break;
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, so the dialog has no title bar; theme 0 keeps
        // the default theme for that style.
        setStyle(1, 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the eleven button ids below are handled; any other id, including -1 from a cleared
        // group, falls through and leaves chosenDmmType unchanged. Example: checking
        // rb_capacitance clears currentGroup, dcGroup and miscGroup, keeps acGroup's check and
        // sets chosenDmmType to 7.
        switch (checkedId) {
            case R.id.rb_aci_a:
                // Each clearCheck runs with that group's listener removed, so clearing does not
                // call back into this method with checkedId -1. The listener is put back right
                // after, so the group still reacts to the next tap.
                dcGroup.setOnCheckedChangeListener(null);
                dcGroup.clearCheck();
                dcGroup.setOnCheckedChangeListener(this);
                acGroup.setOnCheckedChangeListener(null);
                acGroup.clearCheck();
                acGroup.setOnCheckedChangeListener(this);
                miscGroup.setOnCheckedChangeListener(null);
                miscGroup.clearCheck();
                miscGroup.setOnCheckedChangeListener(this);
                // Re-checks the pressed button after the other groups are cleared, so its group
                // ends up holding the only check among the four.
                currentGroup.check(R.id.rb_aci_a);
                // Index 0 matches case 0 in onCreateView, so reopening the dialog with dmmType 0
                // restores this button.
                activity.chosenDmmType = 0;
                break;
            case R.id.rb_dci_a:
                dcGroup.setOnCheckedChangeListener(null);
                dcGroup.clearCheck();
                dcGroup.setOnCheckedChangeListener(this);
                acGroup.setOnCheckedChangeListener(null);
                acGroup.clearCheck();
                acGroup.setOnCheckedChangeListener(this);
                miscGroup.setOnCheckedChangeListener(null);
                miscGroup.clearCheck();
                miscGroup.setOnCheckedChangeListener(this);
                currentGroup.check(R.id.rb_dci_a);
                activity.chosenDmmType = 1;
                break;
            case R.id.rb_aci_ma:
                dcGroup.setOnCheckedChangeListener(null);
                dcGroup.clearCheck();
                dcGroup.setOnCheckedChangeListener(this);
                acGroup.setOnCheckedChangeListener(null);
                acGroup.clearCheck();
                acGroup.setOnCheckedChangeListener(this);
                miscGroup.setOnCheckedChangeListener(null);
                miscGroup.clearCheck();
                miscGroup.setOnCheckedChangeListener(this);
                currentGroup.check(R.id.rb_aci_ma);
                activity.chosenDmmType = 2;
                break;
            // From here the pressed button is in dcGroup, so currentGroup takes dcGroup's place
            // among the groups that are cleared.
            case R.id.rb_dci_ma:
                currentGroup.setOnCheckedChangeListener(null);
                currentGroup.clearCheck();
                currentGroup.setOnCheckedChangeListener(this);
                acGroup.setOnCheckedChangeListener(null);
                acGroup.clearCheck();
                acGroup.setOnCheckedChangeListener(this);
                miscGroup.setOnCheckedChangeListener(null);
                miscGroup.clearCheck();
                miscGroup.setOnCheckedChangeListener(this);
                dcGroup.check(R.id.rb_dci_ma);
                activity.chosenDmmType = 3;
                break;
            case R.id.rb_dcv_mv:
                currentGroup.setOnCheckedChangeListener(null);
                currentGroup.clearCheck();
                currentGroup.setOnCheckedChangeListener(this);
                acGroup.setOnCheckedChangeListener(null);
                acGroup.clearCheck();
                acGroup.setOnCheckedChangeListener(this);
                miscGroup.setOnCheckedChangeListener(null);
                miscGroup.clearCheck();
                miscGroup.setOnCheckedChangeListener(this);
                dcGroup.check(R.id.rb_dcv_mv);
                activity.chosenDmmType = 4;
                break;
            case R.id.rb_dcv_v:
                currentGroup.setOnCheckedChangeListener(null);
                currentGroup.clearCheck();
                currentGroup.setOnCheckedChangeListener(this);
                acGroup.setOnCheckedChangeListener(null);
                acGroup.clearCheck();
                acGroup.setOnCheckedChangeListener(this);
                miscGroup.setOnCheckedChangeListener(null);
                miscGroup.clearCheck();
                miscGroup.setOnCheckedChangeListener(this);
                dcGroup.check(R.id.rb_dcv_v);
                activity.chosenDmmType = 5;
                break;
            // acGroup buttons, modes 6 to 8: currentGroup, dcGroup and miscGroup are cleared.
            case R.id.rb_acv_v:
                currentGroup.setOnCheckedChangeListener(null);
                currentGroup.clearCheck();
                currentGroup.setOnCheckedChangeListener(this);
                dcGroup.setOnCheckedChangeListener(null);
                dcGroup.clearCheck();
                dcGroup.setOnCheckedChangeListener(this);
                miscGroup.setOnCheckedChangeListener(null);
                miscGroup.clearCheck();
                miscGroup.setOnCheckedChangeListener(this);
                acGroup.check(R.id.rb_acv_v);
                activity.chosenDmmType = 6;
                break;
            case R.id.rb_capacitance:
                currentGroup.setOnCheckedChangeListener(null);
                currentGroup.clearCheck();
                currentGroup.setOnCheckedChangeListener(this);
                dcGroup.setOnCheckedChangeListener(null);
                dcGroup.clearCheck();
                dcGroup.setOnCheckedChangeListener(this);
                miscGroup.setOnCheckedChangeListener(null);
                miscGroup.clearCheck();
                miscGroup.setOnCheckedChangeListener(this);
                acGroup.check(R.id.rb_capacitance);
                activity.chosenDmmType = 7;
                break;
            case R.id.rb_resistance:
                currentGroup.setOnCheckedChangeListener(null);
                currentGroup.clearCheck();
                currentGroup.setOnCheckedChangeListener(this);
                dcGroup.setOnCheckedChangeListener(null);
                dcGroup.clearCheck();
                dcGroup.setOnCheckedChangeListener(this);
                miscGroup.setOnCheckedChangeListener(null);
                miscGroup.clearCheck();
                miscGroup.setOnCheckedChangeListener(this);
                acGroup.check(R.id.rb_resistance);
                activity.chosenDmmType = 8;
                break;
            // miscGroup buttons, modes 9 and 10: the other three groups are cleared.
            case R.id.rb_on_off:
                currentGroup.setOnCheckedChangeListener(null);
                currentGroup.clearCheck();
                currentGroup.setOnCheckedChangeListener(this);
                dcGroup.setOnCheckedChangeListener(null);
                dcGroup.clearCheck();
                dcGroup.setOnCheckedChangeListener(this);
                acGroup.setOnCheckedChangeListener(null);
                acGroup.clearCheck();
                acGroup.setOnCheckedChangeListener(this);
                miscGroup.check(R.id.rb_on_off);
                activity.chosenDmmType = 9;
                break;
            case R.id.rb_diode:
                currentGroup.setOnCheckedChangeListener(null);
                currentGroup.clearCheck();
                currentGroup.setOnCheckedChangeListener(this);
                dcGroup.setOnCheckedChangeListener(null);
                dcGroup.clearCheck();
                dcGroup.setOnCheckedChangeListener(this);
                acGroup.setOnCheckedChangeListener(null);
                acGroup.clearCheck();
                acGroup.setOnCheckedChangeListener(this);
                miscGroup.check(R.id.rb_diode);
                activity.chosenDmmType = 10;
                break;
        }
    }
}
